/*
 * A single shared menu action adds the persons selected in the active org tree to the contact
 * list. run first checks the size limit against how many persons are selected, offering the scrub
 * dialog when the total would exceed it. It then opens AddOrgPersonDialog with those persons.
 * LiveNameMenuListener inserts this instance into the context menu.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyScrubDialog;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;

/**
 * to add the persons to be added to contact list
 */
public class AddOrgPersonAction extends Action {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static AddOrgPersonAction instance;

    /**
     * Protected so that callers obtain the action through getInstance.
     */
    protected AddOrgPersonAction() {

    }

    public static AddOrgPersonAction getInstance() {
        if (instance == null) {
            instance = new AddOrgPersonAction();
        }
        return instance;
    }

    /**
     * The label is read from Messages on each call instead of being stored as the action's text.
     */
    public String getText() {

        return Messages.addToContactList;
    }

    public void run() {

        if (BuddyListSizeHelper.getInstance().limitContactListSize()) {
            int limit = BuddyListSizeHelper.getInstance().getContactListSizeLimit();

            // The selection is read here and again below, so both reads see the tree as it is now.
            // For example, with a limit of 200, 198 contacts and 3 selected persons, 201 > 200
            // shows the warning and stops.
            if (-1 != limit
                    && (BuddyListSizeHelper.getInstance().getContactListPersonCount() + getSelectedPerson().length) > limit) {

                String message = NLS.bind(
                        com.ibm.collaboration.realtime.imhub.strings.Messages.contactListImportWarning,
                        limit);

                if (MessageDialog.openConfirm(ImHubUtil.getShell(),
                        com.ibm.collaboration.realtime.imhub.strings.Messages.contactListSize,
                        message))
                    new BuddyScrubDialog(ImHubUtil.getShell()).open();

                // The method returns whether or not the scrub dialog was opened, so no dialog for
                // adding persons appears.
                return;
            }
        }

        Person[] persons = getSelectedPerson();
        // The dialog passes the first person to its superclass, so it opens only when a
        // subscribed person is selected.
        if (persons.length == 0)
            return;
        AddOrgPersonDialog addPersonDialog = new AddOrgPersonDialog(ImHubUtil.getShell(),
                persons);
        addPersonDialog.open();
    }

    /**
     * Returns the person selected
     * 
     * @return Current selected Person.
     */

    protected Person[] getSelectedPerson() {

        // Collects persons in selection order and returns an empty array when there is no active
        // viewer or nothing matches.
        ArrayList<Person> list = new ArrayList<Person>();

        OrgTreeViewer viewer = OrgTreeUtil.getActiveOrgTreeViewer();
        if (viewer == null)
            return new Person[0];

        ISelection selection = viewer.getTreeViewer().getSelection();

        if (selection instanceof StructuredSelection) {

            Object[] elements = ((StructuredSelection) selection).toArray();

            for (Object obj : elements) {
                // Non-person elements are skipped. So are OrgPersons whose getPerson is null
                // because subscribe has not run or unsubscribe cleared it.
                if (obj instanceof OrgPerson) {
                    Person person = ((OrgPerson) obj).getPerson();
                    if (person != null)
                        list.add(person);
                }

            }

        }

        // The array is sized exactly to the list, so it has no trailing nulls.
        Person[] personArray = new Person[list.size()];
        list.toArray(personArray);

        return personArray;

    }

}
