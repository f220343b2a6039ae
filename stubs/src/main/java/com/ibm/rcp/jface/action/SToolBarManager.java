/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The client's tool bar manager.
 */
public class SToolBarManager extends ToolBarManager
{
  public SToolBarManager()
  {
    super(SWT.FLAT);
  }

  public Control createControl2(Composite parent)
  {
    return createControl(parent);
  }

  public Control getControl2()
  {
    return getControl();
  }
}
