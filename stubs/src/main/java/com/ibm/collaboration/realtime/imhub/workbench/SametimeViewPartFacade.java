/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Base of the client's views. The parent control keeps the part site (for the live name context
 * menu), and the view menu holds the client's own item, as the client's views do.
 */
public abstract class SametimeViewPartFacade extends ViewPart
{
  /** Id of the client's own view menu item. */
  public static final String HIDE_VIEW_ID = "com.ibm.collaboration.realtime.imhub.workbench.hideView"; //$NON-NLS-1$

  public abstract void createPartControlFull(Composite parent);

  @Override
  public final void createPartControl(Composite parent)
  {
    parent.setData(LiveNameContextMenu.SITE_KEY, getSite());
    Action hide = new Action("Hide View") //$NON-NLS-1$
    {
      @Override
      public void run()
      {
        getSite().getPage().hideView(SametimeViewPartFacade.this);
      }
    };
    hide.setId(HIDE_VIEW_ID);
    getViewSite().getActionBars().getMenuManager().add(hide);
    createPartControlFull(parent);
  }

  /**
   * @return the proxy that is the site's selection provider, or null when the view sets its own.
   */
  public SelectionProviderProxy getSelectionProviderProxy()
  {
    return null;
  }
}
