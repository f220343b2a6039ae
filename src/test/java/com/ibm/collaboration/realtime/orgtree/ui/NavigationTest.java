/*
 * Tests expanding and collapsing org nodes: the retrieving, failure and offline markers, saving
 * expanded ids to the cache file and restoring them, reset and the service version from the view
 * menu, and refreshing a node from the context menu. Before and after each test, clearCache
 * cancels the bundle's pending jobs and resets the cache, so no save or expanded node carries over
 * between tests. The helpers drive the tree, the menus and the dialogs through SWT events, the way
 * a user would. One test also checks that children can be read safely while another thread changes
 * them.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.im.community.CommunityMgr;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.CommunityImpl;
import standin.OrgTreeCache;

/**
 * Expand and collapse (markers, offline nodes, the saved cache), reset, the service version and
 * refreshing a container node.
 */
public class NavigationTest extends OrgTreeTestCase
{
  /**
   * Cache file in the workspace's instance location; cached() reads its lines as the saved ids.
   */
  private static final File CACHE = new File(Platform.getInstanceLocation().getURL().getFile(), OrgTreeCache.FILE_NAME);

  /** No pending save and no expanded node left from another test, or for the next one. */
  @Before
  @After
  public void clearCache()
  {
    // Cancels the jobs of the activator's family first, so a save still pending from the last test
    // cannot rewrite the file after the reset.
    Job.getJobManager().cancel(OrgTreeActivator.getDefault());
    OrgTreeUtil.resetOrgTreeCache();
  }

  @Test
  public void expandShowsRetrievingThenChildrenAndSavesExpandedState() throws Exception
  {
    Tree tree = waitForTree(reopenView()).getTree();
    TreeItem eng = item(tree, "Engineering"); //$NON-NLS-1$
    Event e = new Event();
    e.item = eng;
    // The Expand event goes out before the item is expanded, as SWT sends it; right after it, the
    // only child is the retrieving marker, and the real children replace it later.
    tree.notifyListeners(SWT.Expand, e);
    eng.setExpanded(true);
    assertEquals(Messages.nodeRetrieving, eng.getItem(0).getText());
    waitUntil(() -> item(tree, "Platform") != null); //$NON-NLS-1$
    OrgWidget engW = (OrgWidget) eng.getData();
    assertTrue(engW.isExpanded());
    // After Quality is expanded, "qa" must take at least 1900 ms to appear in the file, so the
    // save is deferred. Once it is written, "eng" is in the file too.
    long start = System.currentTimeMillis();
    setExpanded(item(tree, "Quality"), true); //$NON-NLS-1$
    waitUntil(() -> cached().contains("qa")); //$NON-NLS-1$
    assertTrue(System.currentTimeMillis() - start >= 1900);
    assertTrue(cached().contains("eng")); //$NON-NLS-1$
    // Collapsing clears the widget's flag at once, but "eng" leaves the file only on a later save.
    setExpanded(eng, false);
    assertFalse(engW.isExpanded());
    waitUntil(() -> !cached().contains("eng")); //$NON-NLS-1$
  }

  @Test
  public void unavailableNodeShowsFailureMarker() throws Exception
  {
    Tree tree = waitForTree(reopenView()).getTree();
    setExpanded(item(tree, "Sales"), true); //$NON-NLS-1$
    waitUntil(() -> item(tree, "APAC") != null); //$NON-NLS-1$
    TreeItem apac = item(tree, "APAC"); //$NON-NLS-1$
    setExpanded(apac, true);
    // APAC cannot be loaded, so its only child is the marker with the noChildrenHintNodeLable
    // text.
    waitUntil(() -> apac.getItemCount() == 1 && Messages.noChildrenHintNodeLable.equals(apac.getItem(0).getText()));
  }

  /** Answers change a node's children on the service's thread while the tree reads them. */
  @Test
  public void childrenReadWhileAnAnswerChangesThemAreWhole() throws Exception
  {
    // A PeerMarker serves here only as an OrgWidget with a child array. For 500 ms the other
    // thread adds and removes markers while this thread reads every child, and a null child would
    // show that a half-changed array was read.
    OrgWidget node = new PeerMarker();
    AtomicBoolean done = new AtomicBoolean();
    Thread answers = new Thread(() -> {
      while (!done.get())
      {
        node.addRetrievalMarker();
        node.addPeerMarker();
        node.removeRetrievalMarker();
        node.removePeerMarker();
      }
    });
    answers.start();
    try
    {
      for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;)
      {
        for (OrgWidget child : node.getChildren())
        {
          assertNotNull(child);
        }
      }
    }
    finally
    {
      done.set(true);
      // Joining makes sure the thread stops before the test ends.
      answers.join();
    }
  }

  @Test
  public void offlineMarkerIsQueriedAgainOnLogin() throws Exception
  {
    Tree tree = waitForTree(reopenView()).getTree();
    expandOfflineThenSignIn(tree);
    waitUntil(() -> item(tree, "Platform") != null); //$NON-NLS-1$
  }

  @Test
  public void offlineNodeIsCollapsedOnLoginWithoutLookupOfflineQueries() throws Exception
  {
    // With offline lookups off, signing in collapses the offline node and puts a RetrievalMarker
    // back as its first child, so the next expand loads it normally.
    setPref(OrgTreeActivator.BUNDLE_ID, OrgTreeActivator.PREF_LOOKUP_OFFLINE_QUERIES, "false"); //$NON-NLS-1$
    Tree tree = waitForTree(reopenView()).getTree();
    TreeItem eng = expandOfflineThenSignIn(tree);
    waitUntil(() -> !eng.getExpanded());
    assertTrue(((OrgWidget) eng.getData()).getChildren()[0] instanceof RetrievalMarker);
    setExpanded(eng, true);
    waitUntil(() -> item(tree, "Platform") != null); //$NON-NLS-1$
  }

  /**
   * Expands Engineering while the community is signed out, checks the offline marker, signs in.
   */
  private static TreeItem expandOfflineThenSignIn(Tree tree)
  {
    TreeItem eng = item(tree, "Engineering"); //$NON-NLS-1$
    // The finally block signs the community in again even if the wait fails, so later tests find
    // it signed in.
    community().signOut();
    try
    {
      setExpanded(eng, true);
      waitUntil(() -> eng.getItemCount() == 1 && Messages.offlineHintNodeLable.equals(eng.getItem(0).getText()));
    }
    finally
    {
      community().signIn();
    }
    return eng;
  }

  @Test
  public void expandedNodesComeBackFromTheCacheOfANewService() throws Exception
  {
    // a second connection to the org-tree server: its service and cache start anew from the file
    CommunityImpl fresh = new CommunityImpl("restarted", "restarted.example"); //$NON-NLS-1$ //$NON-NLS-2$
    CommunityMgr mgr = CommunityUtil.getCommunityMgr();
    mgr.addCommunity(fresh);
    // The new community logs in after a delay, so the view opened below starts on the default
    // host.
    fresh.loginAfterDelay();
    try
    {
      Tree tree = waitForTree(reopenView()).getTree();
      setExpanded(item(tree, "Engineering"), true); //$NON-NLS-1$
      waitUntil(() -> item(tree, "Quality") != null); //$NON-NLS-1$
      setExpanded(item(tree, "Quality"), true); //$NON-NLS-1$
      waitUntil(() -> cached().contains("qa")); //$NON-NLS-1$
      // Pointing the default host at the new community makes the reopened view use a new service,
      // whose cache is read from the file. Engineering comes back expanded; Platform, which was
      // never expanded, stays collapsed.
      setPref(CLIENT, "defaultOrgTreeHost", fresh.getHost()); //$NON-NLS-1$
      Tree restored = waitForTree(reopenView()).getTree();
      waitUntil(() -> item(restored, "Carol Chen") != null); //$NON-NLS-1$
      assertTrue(item(restored, "Engineering").getExpanded()); //$NON-NLS-1$
      assertFalse(item(restored, "Platform").getExpanded()); //$NON-NLS-1$
    }
    finally
    {
      // Removes the host preference and the extra community, then reopens the view so later tests
      // see the default tree.
      InstanceScope.INSTANCE.getNode(CLIENT).remove("defaultOrgTreeHost"); //$NON-NLS-1$
      mgr.removeCommunity(fresh);
      waitForTree(reopenView());
    }
  }

  @Test
  public void resetFromViewMenuClearsCacheAndReloadsRoot() throws Exception
  {
    OrgTreeViewPart part = reopenView();
    TreeViewer viewer = waitForTree(part);
    setExpanded(item(viewer.getTree(), "Engineering"), true); //$NON-NLS-1$
    waitUntil(() -> item(viewer.getTree(), "Platform") != null); //$NON-NLS-1$
    Object input = viewer.getInput();
    // The version item stays hidden without its preference. Reset must install a new input and
    // show the initialization message, and because the cache is cleared, Engineering comes back
    // collapsed.
    List<String> items = viewMenu(part, Messages.refreshTree);
    assertFalse(items.contains("OrgTree Service Version")); //$NON-NLS-1$
    waitUntil(() -> viewer.getInput() != null && viewer.getInput() != input && Messages.initialization.equals(part._messageLabel.getText()));
    TreeItem eng = item(viewer.getTree(), "Engineering"); //$NON-NLS-1$
    runUI(200);
    assertFalse(eng.getExpanded());
  }

  @Test
  public void serviceVersionFromViewMenuShowsServerVersion() throws Exception
  {
    // This preference is what adds the version action to the view menu.
    setPref(OrgTreeActivator.BUNDLE_ID, OrgTreeActivator.PREF_SHOW_ORGTREE_SVC_VERSION_ACTION, "true"); //$NON-NLS-1$
    OrgTreeViewPart part = reopenView();
    waitForTree(part);
    String[] message = new String[1];
    answerDialog(message);
    viewMenu(part, "OrgTree Service Version"); //$NON-NLS-1$
    waitUntil(() -> message[0] != null);
    // answerDialog records the text as the dialog title, ": ", then the first non-empty label.
    assertEquals(com.ibm.collaboration.realtime.ui.strings.Messages.sametime + ": OrgTree Service Version: 1.0 (stand-in)", //$NON-NLS-1$
      message[0]);
  }

  @Test
  public void refreshFromContextMenuReloadsEditedData() throws Exception
  {
    // The directory data is copied to a temporary file that the view reads from, so the test can
    // edit it. The edit later inserts a Tools group just before the qa group.
    File data = File.createTempFile("directory", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
    data.deleteOnExit();
    String xml = new String(Files.readAllBytes(Paths.get("stubs/directory.xml")), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
    Files.write(data.toPath(), xml.getBytes("UTF-8")); //$NON-NLS-1$
    setPref(CLIENT, "orgTreeDataFile", data.getPath()); //$NON-NLS-1$
    TreeViewer viewer = waitForTree(reopenView());
    Tree tree = viewer.getTree();
    // The checks below: a root person such as Zoe gets no Refresh item at all, EMEA shows it
    // disabled, and a person under the loaded Platform shows it enabled.
    assertNull(refreshItem(viewer, "Zoe Zimmer")); //$NON-NLS-1$
    setExpanded(item(tree, "Sales"), true); //$NON-NLS-1$
    setExpanded(item(tree, "Engineering"), true); //$NON-NLS-1$
    waitUntil(() -> item(tree, "EMEA") != null && item(tree, "Platform") != null); //$NON-NLS-1$ //$NON-NLS-2$
    assertFalse(refreshItem(viewer, "EMEA").getEnabled()); //$NON-NLS-1$
    setExpanded(item(tree, "Platform"), true); //$NON-NLS-1$
    waitUntil(() -> item(tree, "Alice Archer") != null); //$NON-NLS-1$
    assertTrue(refreshItem(viewer, "Alice Archer").getEnabled()); //$NON-NLS-1$
    setExpanded(item(tree, "Quality"), true); //$NON-NLS-1$
    Files.write(data.toPath(), xml.replace("<group id=\"qa\"", "<group id=\"tools\" name=\"Tools\"/><group id=\"qa\"") //$NON-NLS-1$ //$NON-NLS-2$
      .getBytes("UTF-8")); //$NON-NLS-1$
    MenuItem refresh = refreshItem(viewer, "Engineering"); //$NON-NLS-1$
    assertTrue(refresh.getEnabled());
    // Refreshing Engineering reads the edited file again: Tools appears, and Quality, expanded
    // before, is no longer expanded.
    refresh.notifyListeners(SWT.Selection, new Event());
    waitUntil(() -> item(tree, "Tools") != null); //$NON-NLS-1$
    assertFalse(((OrgWidget) item(tree, "Quality").getData()).isExpanded()); //$NON-NLS-1$
  }

  /**
   * Selects the node with that label, shows the tree's context menu as a right click does and
   * returns its Refresh item (null when not shown).
   */
  private static MenuItem refreshItem(TreeViewer viewer, String label)
  {
    // The node is selected through the viewer with its data, and the menu gets a Show event so its
    // items match the selection.
    viewer.setSelection(new StructuredSelection(item(viewer.getTree(), label).getData()));
    Menu menu = viewer.getTree().getMenu();
    menu.notifyListeners(SWT.Show, new Event());
    for (MenuItem i : menu.getItems())
    {
      if ("Refresh".equals(i.getText())) //$NON-NLS-1$
      {
        return i;
      }
    }
    return null;
  }

  /**
   * Opens the view menu through its tool item, as a user does, and selects the item with that
   * text. @return the texts of the menu's items.
   */
  private static List<String> viewMenu(OrgTreeViewPart part, String select)
  {
    // Walks up from the part's parent to the CTabFolder that holds the view's tool bar.
    Composite folder = part._partParent;
    while (!(folder instanceof CTabFolder))
    {
      folder = folder.getParent();
    }
    MenuManager manager = (MenuManager) part.getViewSite().getActionBars().getMenuManager();
    List<String> texts = new ArrayList<String>();
    // The timer is queued before the click because clicking the tool item shows the menu. The
    // assertion right after the click relies on the timer having run by then: it hides the menu,
    // records every item's text and selects the one that matches.
    Display.getCurrent().timerExec(100, () -> {
      Menu menu = manager.getMenu();
      menu.setVisible(false);
      for (MenuItem i : menu.getItems())
      {
        texts.add(i.getText());
        if (select.equals(i.getText()))
        {
          i.notifyListeners(SWT.Selection, new Event());
        }
      }
    });
    find(folder, ToolItem.class, i -> "View Menu".equals(i.getToolTipText())).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
    assertTrue(texts.contains(select));
    return texts;
  }

  /**
   * Waits (in the UI loop, 10 s at most) for a message dialog, puts "title: message" in text[0]
   * and presses OK.
   */
  private static void answerDialog(String[] text)
  {
    Display display = Display.getCurrent();
    // The check runs every 50 ms and gives up 10 s after this call.
    long end = System.currentTimeMillis() + 10000;
    display.timerExec(50, new Runnable()
    {
      public void run()
      {
        for (Shell s : display.getShells())
        {
          if (s.getData() instanceof MessageDialog)
          {
            // The dialog's message is taken from its first label with non-empty text.
            text[0] = s.getText() + ": " + find(s, Label.class, l -> !l.getText().isEmpty()).getText(); //$NON-NLS-1$
            find(s, Button.class, b -> "OK".equals(b.getText())).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
            return;
          }
        }
        if (System.currentTimeMillis() < end)
        {
          display.timerExec(50, this);
        }
      }
    });
  }

  /**
   * @return the first control (or tool item) of that class inside c that matches.
   */
  @SuppressWarnings("unchecked")
  private static <T> T find(Control c, Class<T> type, Predicate<T> match)
  {
    if (type.isInstance(c) && match.test((T) c))
    {
      return (T) c;
    }
    // Tool items are not controls, so a tool bar's items are tested one by one, and only when the
    // tool bar is visible.
    if (c instanceof ToolBar && type == ToolItem.class)
    {
      for (ToolItem i : ((ToolBar) c).getItems())
      {
        if (c.isVisible() && match.test((T) i))
        {
          return (T) i;
        }
      }
    }
    // A control that is not a Composite has no children to search.
    for (Control k : c instanceof Composite ? ((Composite) c).getChildren() : new Control[0])
    {
      T found = find(k, type, match);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  /**
   * @return the ids in the saved cache file (none when there is no file).
   */
  private static List<String> cached()
  {
    try
    {
      // A missing file counts as no ids; a read error fails the test.
      return CACHE.exists() ? Files.readAllLines(CACHE.toPath()) : Collections.<String>emptyList();
    }
    catch (java.io.IOException e)
    {
      throw new AssertionError(e);
    }
  }
}
