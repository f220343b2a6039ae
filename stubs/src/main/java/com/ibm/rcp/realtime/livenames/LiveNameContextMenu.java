/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.rcp.realtime.livenames;

import com.ibm.collaboration.realtime.livenames.PersonSelection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * The client's context menu for live names: rebuilt each time it is shown with the client's
 * stock add-user item (when a person is selected) and an "additions" group, and registered with
 * the part site that holds the control, so that plugin.xml contributions appear.
 */
public class LiveNameContextMenu
{
  /** Id of the client's stock add-user item. */
  public static final String ADD_USER_ID = "com.ibm.collaboration.realtime.imhub.actions.AddUserToListDelegate"; //$NON-NLS-1$
  /** Key of the part site in the data of a part's parent control. */
  public static final String SITE_KEY = IWorkbenchPartSite.class.getName();

  private MenuManager menuManager;

  public MenuManager registerContextMenu(String id, Control control, final ISelectionProvider provider)
  {
    menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
    menuManager.setRemoveAllWhenShown(true);
    menuManager.addMenuListener(manager -> fill(manager, provider.getSelection()));
    control.setMenu(menuManager.createContextMenu(control));
    IWorkbenchPartSite site = findSite(control);
    if (site != null)
    {
      site.registerContextMenu(site.getId() + "." + id, menuManager, provider); //$NON-NLS-1$
    }
    return menuManager;
  }

  private void fill(IMenuManager manager, ISelection selection)
  {
    Action addUser = new Action("Add to Contacts...") //$NON-NLS-1$
    {
      // the client's own add-user dialog: not part of the stand-in
    };
    addUser.setId(ADD_USER_ID);
    if (hasPerson(selection))
    {
      manager.add(addUser);
    }
    manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
  }

  /** @return true when a person (a live name) is selected: the stock add-user item adds people. */
  private static boolean hasPerson(ISelection selection)
  {
    if (selection instanceof IStructuredSelection)
    {
      for (Object o : ((IStructuredSelection) selection).toArray())
      {
        if (o instanceof PersonSelection || o instanceof LiveName)
        {
          return true;
        }
      }
    }
    return false;
  }

  private static IWorkbenchPartSite findSite(Control control)
  {
    for (Composite c = control.getParent(); c != null; c = c.getParent())
    {
      if (c.getData(SITE_KEY) instanceof IWorkbenchPartSite)
      {
        return (IWorkbenchPartSite) c.getData(SITE_KEY);
      }
    }
    return null;
  }

  public void dispose()
  {
    if (menuManager != null)
    {
      menuManager.dispose();
      menuManager = null;
    }
  }
}
