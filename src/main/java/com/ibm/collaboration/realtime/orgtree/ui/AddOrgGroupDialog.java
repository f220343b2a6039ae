package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.addpartnerwizard.AddGroupDialog;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog used to create a new group or add contacts to and existing one.
 * 
 */

public class AddOrgGroupDialog extends AddGroupDialog {
	
	/**
	 * May be null; every use checks for it first.
	 */
	OrgGroup		orgGroup;

	/**
	 * Constructor
	 * @param parentShell
	 * @param orgGroup
	 */
	public AddOrgGroupDialog(Shell parentShell, OrgGroup orgGroup) {
		super(parentShell);
		this.orgGroup = orgGroup;
		
		setAddSubGroupOnOpen();
		 
	}
	
	 
	/**
	 * Dialog layout
	 */
	protected Control createDialogArea(Composite parent) {
		// The superclass must build the widgets first, because the fields used below are set
		// there.
		Control c = super.createDialogArea(parent);
		
		// Disable searching for an existing group
		searchForAGroupButton.setEnabled(false);

		
		if (orgGroup != null) {
			groupTextName.setText(orgGroup.getName());
			// Puts the caret after the prefilled org group name.
			groupTextName.setSelection(groupTextName.getText().length());
		}		
		
		return c;
	}
	
	/**
	 * Enables the OK button when a group name is already filled in.
	 */	
	protected void createButtonsForButtonBar(Composite parent) {
	
		super.createButtonsForButtonBar(parent);

		// Runs after the superclass creates okButton. OK is enabled when the name was prefilled.
		if(groupTextName.getText().length() > 0)
			okButton.setEnabled(true);
		
		
	}
	
	/**
	 * Populate the contact in the group for the current selection
	 * @param group
	 */
	protected void prepopulateContact(PrivateGroup group) {
		
		// Copies every person of the org group into the new private group. An empty group adds
		// nobody.
		if ( orgGroup != null )  {
			
			Person[] persons = orgGroup.getGroup().getPersons();
			if ( persons == null || persons.length == 0 )
				return;
			
			// add persons to group
			for (int i = 0; i < persons.length; i++) {
				group.addPerson(persons[i]);
			}
		}
		
	}


}
