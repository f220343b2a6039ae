package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.addpartnerwizard.AddPartnerToGroupDialog;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog used to create a new group or add contacts to and existing one.
 * 
 */
public class AddOrgPersonDialog extends AddPartnerToGroupDialog {

    protected Person[] personsToAdd;

    /**
     * Constructor
     * 
     * @param parentShell
     * @param persons
     */
    public AddOrgPersonDialog(Shell parentShell, Person[] persons) {
        // persons must hold at least one element. The first one goes to the superclass and all of
        // them are added on OK.
        super(parentShell, persons[0]);
        this.personsToAdd = persons;
    }

    /**
     * Dialog layout
     */
    protected Control createDialogArea(Composite parent) {
        Control c = super.createDialogArea(parent);

        // Hides the nickname field and collapses its grid row to zero height so it takes no space.
        // The label is disposed, not just hidden.
        nickNameText.setEnabled(false);
        nickNameText.setVisible(false);
        Object layoutData = nickNameText.getLayoutData();

        if (layoutData instanceof GridData) {
            ((GridData) layoutData).heightHint = 0;
            ((GridData) layoutData).minimumHeight = 0;
            nickNameText.setLayoutData(layoutData);
        }

        nickNameLabel.dispose();
        return c;
    }

    /**
     * Sets the dialog title.
     */

    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);
        newShell.setText(Messages.addToContactList);
    }

    /**
     * when press ok do the corresponding operation according to the selection
     */

    protected void okPressed() {
        // Assumes the group viewer holds GroupNode elements. The result is null when nothing is
        // selected.
        GroupNode node = (GroupNode) ((StructuredSelection) groupViewer.getSelection())
                .getFirstElement();
        Group group = null;

        if (node != null) {
            group = node.getGroup();
        }

        // A non-empty name creates a new private group. It is nested under the selected group
        // when add-as is checked and that group's type is "private"; else it becomes a root group.
        if (groupNameText.getText() != null && groupNameText.getText().length() > 0) {
            PrivateGroup gp = GroupUtil.getNewPrivateGroup();
            gp.setName(groupNameText.getText());

            if (addAsAButton.getSelection() && group != null && "private".equals(group.getType())) {
                ((PrivateGroup) group).addSubGroup(gp);
            } else {
                BuddyListMgr.getInstance().addRootGroup(gp);
            }
            // The new group is registered with the group service and becomes the target for the
            // people.
            GroupUtil.getGroupService().addGroups(new Group[] { gp });
            group = gp;
        }

        // People are added only to a PrivateGroup, and the success message appears only then. The
        // buddy list is saved and the dialog closed in every case.
        if (group instanceof PrivateGroup && personsToAdd != null) {

            for (Person p : personsToAdd) {
                ((PrivateGroup) group).addPerson(p);
            }

            throwSuccessDialog(Messages.addcontact_dialog_messagebox_message8);
        }

        BuddyListMgr.getInstance().saveBuddyList();
        close();
    }

}
