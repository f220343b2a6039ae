/*
 * Handles adding an org-tree group to the contact list. It reads the first selected element and
 * stops unless it is an OrgGroup, and it shows an information box when that group holds no
 * persons. It then enforces the contact-list size limit before opening AddOrgGroupDialog for the
 * group. getPersons calls getOrgGroup again, so both read the same current selection.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.addpartnerwizard.AddGroupDialog;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyScrubDialog;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;

public class AddOrgGroupAction extends GroupActionDelegate {

	@Override
	public void run(IAction action)
	{
		
		OrgGroup orgGroup = getOrgGroup();
		
		if ( orgGroup == null )
			return;
		
		Person[] persons = getPersons();

		if (persons.length == 0) {
			
			MessageDialog.openInformation( 
					ImHubUtil.getShell(), 
					Messages.title1, 
					Messages.noContact
				);
			
			return;
		}

		// A limit of -1 means no cap. For example, with a limit of 100, 95 contacts already listed
		// and 10 persons in the group, 105 > 100 triggers the warning.
		if (BuddyListSizeHelper.getInstance().limitContactListSize()) {
			int limit = BuddyListSizeHelper.getInstance().getContactListSizeLimit();
			
			if ( -1 != limit && 
		         (BuddyListSizeHelper.getInstance().getContactListPersonCount() + persons.length) > limit ) {

				String message = 
					NLS.bind
				     (com.ibm.collaboration.realtime.imhub.strings.Messages.contactListImportWarning, limit);
				
				
				// The scrub dialog opens only if the user confirms. Either way the method returns,
				// so nothing is added while the limit would be exceeded.
				if (MessageDialog.openConfirm(ImHubUtil.getShell(),
						com.ibm.collaboration.realtime.imhub.strings.Messages.contactListSize, message))
					new BuddyScrubDialog(ImHubUtil.getShell()).open();
				
				return;
			}
		}

		
		AddGroupDialog addGroupDialog = new AddOrgGroupDialog(ImHubUtil.getShell(), orgGroup);
		
		addGroupDialog.open();

	}
	
	/**
	 * Returns the group selected. 
	 * @return The selected group.
	 */
	protected OrgGroup getOrgGroup() 
	{
		ISelection selection = getSelection();
		if ( selection != null && selection instanceof StructuredSelection ) {
			
			Object obj = ((StructuredSelection)selection).getFirstElement();
	
			// Only the first selected element is considered, so a multiple selection acts on its
			// first item.
			if ( obj != null && obj instanceof OrgGroup )
				return (OrgGroup)obj;
		}
		
		return null;

	}

	/**
	 * Returns the group's contacts
	 * 
	 * @return The org group's contacts.
	 */
	protected Person[] getPersons() 
	{
		OrgGroup orgGroup = getOrgGroup();
		if ( orgGroup == null )
			return new Person[0];
	
		// The group is the OrgGroup's EmbeddedGroup, whose persons are rebuilt from the node's
		// OrgPerson children on each call.
		Group group = orgGroup.getGroup();
		return group.getPersons();		
	}
}
