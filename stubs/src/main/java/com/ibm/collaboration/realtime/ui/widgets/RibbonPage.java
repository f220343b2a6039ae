/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * The page of a window that shows the client's views.
 */
public class RibbonPage
{
  private final IWorkbenchWindow window;

  private RibbonPage(IWorkbenchWindow window)
  {
    this.window = window;
  }

  public static RibbonPage getInstance(IWorkbenchWindow window)
  {
    return window == null ? null : new RibbonPage(window);
  }

  public void showView(String viewId) throws PartInitException
  {
    window.getActivePage().showView(viewId);
  }
}
