/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.imhub;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Hub helpers.
 */
public final class ImHubUtil
{
  private ImHubUtil()
  {
  }

  /**
   * @return the shell of the active workbench window, else the active shell.
   */
  public static Shell getShell()
  {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
    {
      window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
    }
    return window != null ? window.getShell() : Display.getDefault().getActiveShell();
  }
}
