package com.ibm.collaboration.realtime.orgtree.ui;

import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.osgi.service.prefs.BackingStoreException;

import standin.CommunityImpl;

/**
 * Base of the tests that run inside the workbench: opens the org tree view as a user does, waits
 * while the UI runs, and sets settings in the instance scope (cleared after each test).
 */
public abstract class OrgTreeTestCase
{
  /** Qualifier of the client's settings. */
  protected static final String CLIENT = "com.ibm.collaboration.realtime"; //$NON-NLS-1$

  /**
   * The exceptions the workbench logged during the test: one thrown in a UI runnable or listener
   * is logged, not thrown.
   */
  protected final List<Throwable> logged = new ArrayList<Throwable>();
  private final ILogListener logListener = (status, plugin) -> {
    if (status.getException() != null)
    {
      logged.add(status.getException());
    }
  };

  protected static IWorkbenchPage page()
  {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
  }

  protected static CommunityImpl community()
  {
    return (CommunityImpl) CommunityUtil.getDefaultCommunity();
  }

  /**
   * Closes the org tree view if it is open and opens it again.
   */
  protected static OrgTreeViewPart reopenView() throws Exception
  {
    IViewPart old = page().findView(OrgTreeViewPart.VIEW_ID);
    if (old != null)
    {
      runUI(200);
      page().hideView(old);
    }
    OrgTreeViewPart part = (OrgTreeViewPart) page().showView(OrgTreeViewPart.VIEW_ID);
    waitUntil(() -> part._messageLabel != null);
    return part;
  }

  /**
   * Runs the UI until the condition holds; fails after 10 s.
   */
  protected static void waitUntil(BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean())
    {
      assertTrue("timed out", System.currentTimeMillis() < end); //$NON-NLS-1$
      runUI(20);
    }
  }

  /**
   * Runs the UI for that many ms.
   */
  protected static void runUI(long ms)
  {
    Display display = Display.getCurrent();
    long end = System.currentTimeMillis() + ms;
    do
    {
      while (display.readAndDispatch())
      {
        // dispatch
      }
      try
      {
        Thread.sleep(5);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
    while (System.currentTimeMillis() < end);
  }

  /**
   * Waits until the view shows its tree with a first level.
   */
  protected static TreeViewer waitForTree(OrgTreeViewPart part)
  {
    waitUntil(() -> part._stack.topControl == part._treePanel && part._viewer.getTreeViewer().getTree().getItemCount() > 0);
    return part._viewer.getTreeViewer();
  }

  /**
   * Waits until the view shows its message panel with that text.
   */
  protected static void waitForMessage(OrgTreeViewPart part, String text)
  {
    waitUntil(() -> part._stack.topControl == part._messagePanel && text.equals(part._messageLabel.getText()));
  }

  /**
   * @return the tree item of the top-level or loaded node with that label.
   */
  protected static TreeItem item(Tree tree, String label)
  {
    return find(tree.getItems(), label);
  }

  private static TreeItem find(TreeItem[] items, String label)
  {
    for (TreeItem i : items)
    {
      if (label.equals(i.getText()))
      {
        return i;
      }
      TreeItem found = i.getExpanded() ? find(i.getItems(), label) : null;
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  /**
   * Expands or collapses the item as a user's click does (the tree's own expand event).
   */
  protected static void setExpanded(TreeItem item, boolean expanded)
  {
    Event e = new Event();
    e.item = item;
    item.getParent().notifyListeners(expanded ? SWT.Expand : SWT.Collapse, e);
    item.setExpanded(expanded);
    runUI(50);
  }

  protected static void setPref(String qualifier, String key, String value)
  {
    InstanceScope.INSTANCE.getNode(qualifier).put(key, value);
  }

  @Before
  public void listenToLog()
  {
    Platform.addLogListener(logListener);
  }

  @After
  public void stopListeningToLog()
  {
    Platform.removeLogListener(logListener);
  }

  @After
  public void clearPrefs() throws BackingStoreException
  {
    InstanceScope.INSTANCE.getNode(CLIENT).clear();
    InstanceScope.INSTANCE.getNode(OrgTreeActivator.BUNDLE_ID).clear();
  }
}
