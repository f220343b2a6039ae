/*
 * Stand-in for the messaging client's contact list dialogs (the client that loads the org tree
 * plug-in is not available): plain JFace dialogs with the fields the plug-in uses.
 */
package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import standin.PrivateGroupImpl;

/**
 * Adds a person to a group of the contact list: an existing group from the list, or a new group
 * named in the dialog (nested under the selected group when "add as" is checked).
 */
public class AddPartnerToGroupDialog extends Dialog
{
  protected Label nickNameLabel;
  protected Text nickNameText;
  protected ListViewer groupViewer;
  protected Text groupNameText;
  protected Button addAsAButton;
  private final Person person;

  public AddPartnerToGroupDialog(Shell parentShell, Person person)
  {
    super(parentShell);
    this.person = person;
  }

  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Add Contact"); //$NON-NLS-1$
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite area = (Composite) super.createDialogArea(parent);
    // one column, each label above its field: the org person dialog disposes the nickname label
    area.setLayout(new GridLayout(1, false));
    nickNameLabel = new Label(area, SWT.NONE);
    nickNameLabel.setText("Nickname:"); //$NON-NLS-1$
    nickNameText = new Text(area, SWT.BORDER);
    nickNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    nickNameText.setText(person.getDisplayName());
    new Label(area, SWT.NONE).setText("Group:"); //$NON-NLS-1$
    groupViewer = new ListViewer(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
    groupViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    groupViewer.setContentProvider(ArrayContentProvider.getInstance());
    List<GroupNode> nodes = new ArrayList<GroupNode>();
    for (PrivateGroup g : BuddyListMgr.getInstance().getRootGroups())
    {
      addNodes((PrivateGroupImpl) g, nodes);
    }
    groupViewer.setInput(nodes);
    new Label(area, SWT.NONE).setText("New group:"); //$NON-NLS-1$
    groupNameText = new Text(area, SWT.BORDER);
    groupNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    addAsAButton = new Button(area, SWT.CHECK);
    addAsAButton.setText("Add the new group as a sub-group of the selected group"); //$NON-NLS-1$
    addAsAButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    return area;
  }

  private static void addNodes(PrivateGroupImpl group, List<GroupNode> nodes)
  {
    nodes.add(new GroupNode(group));
    for (PrivateGroupImpl sub : group.getSubGroups())
    {
      addNodes(sub, nodes);
    }
  }

  /**
   * Adds the person to the selected group and saves the contact list.
   */
  @Override
  protected void okPressed()
  {
    GroupNode node = (GroupNode) ((IStructuredSelection) groupViewer.getSelection()).getFirstElement();
    if (node != null && node.getGroup() instanceof PrivateGroup)
    {
      ((PrivateGroup) node.getGroup()).addPerson(person);
      BuddyListMgr.getInstance().saveBuddyList();
    }
    super.okPressed();
  }

  /**
   * Tells the user that the add went through.
   */
  protected void throwSuccessDialog(String message)
  {
    MessageDialog.openInformation(getShell(), getShell().getText(), message);
  }
}
