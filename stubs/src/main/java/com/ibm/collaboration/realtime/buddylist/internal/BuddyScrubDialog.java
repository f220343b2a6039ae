/*
 * Stand-in for the messaging client's contact list (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog where the user trims the contact list (plain stand-in: it tells the list's size).
 */
public class BuddyScrubDialog extends Dialog
{
  public BuddyScrubDialog(Shell parentShell)
  {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Remove Contacts"); //$NON-NLS-1$
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite area = (Composite) super.createDialogArea(parent);
    new Label(area, SWT.WRAP).setText("Your contact list holds " //$NON-NLS-1$
        + BuddyListSizeHelper.getInstance().getContactListPersonCount() + " contacts."); //$NON-NLS-1$
    return area;
  }
}
