/*
 * Stand-in for the messaging client's contact list dialogs (the client that loads the org tree
 * plug-in is not available): plain JFace dialogs with the fields the plug-in uses.
 */
package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Adds a group to the contact list. On OK a new private group with the typed name is created,
 * prepopulateContact fills it, and it is added to the contact list, which is saved.
 */
public class AddGroupDialog extends Dialog
{
  protected Button searchForAGroupButton;
  protected Text groupTextName;
  protected Button okButton;
  private boolean addSubGroupOnOpen;

  public AddGroupDialog(Shell parentShell)
  {
    super(parentShell);
  }

  /**
   * Opens the dialog on a new group of the user's own (not a search for a public group).
   */
  public void setAddSubGroupOnOpen()
  {
    addSubGroupOnOpen = true;
  }

  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText(addSubGroupOnOpen ? "Add a Group" : "Add a Public Group"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite area = (Composite) super.createDialogArea(parent);
    area.setLayout(new GridLayout(2, false));
    new Label(area, SWT.NONE).setText("Group name:"); //$NON-NLS-1$
    groupTextName = new Text(area, SWT.BORDER);
    groupTextName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    groupTextName.addModifyListener(e -> {
      if (okButton != null)
      {
        okButton.setEnabled(groupTextName.getText().trim().length() > 0);
      }
    });
    searchForAGroupButton = new Button(area, SWT.PUSH);
    searchForAGroupButton.setText("Search for a Group..."); //$NON-NLS-1$
    return area;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    super.createButtonsForButtonBar(parent);
    okButton = getButton(IDialogConstants.OK_ID);
    okButton.setEnabled(false);
  }

  /**
   * Fills the new group before it is added; nothing here.
   */
  protected void prepopulateContact(PrivateGroup group)
  {
  }

  @Override
  protected void okPressed()
  {
    PrivateGroup group = GroupUtil.getNewPrivateGroup();
    group.setName(groupTextName.getText().trim());
    prepopulateContact(group);
    BuddyListMgr.getInstance().addRootGroup(group);
    GroupUtil.getGroupService().addGroups(new Group[] { group });
    BuddyListMgr.getInstance().saveBuddyList();
    super.okPressed();
  }
}
