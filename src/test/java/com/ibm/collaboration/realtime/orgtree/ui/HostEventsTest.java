/*
 * Exercises how the org tree view reacts to host events: removing and re-adding the community,
 * signing out and in from the window's menu, the ResetUser message, and turning the org tree
 * activity off and on. It also checks the data the tree's drag source gives for people and groups.
 * All tests share one static community and may leave it removed or signed out, or leave a
 * dialog-closing timer running. restoreHost undoes each of these after every test, so the tests
 * can run in any order.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.im.community.CommunityMgr;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.junit.After;
import org.junit.Test;

import standin.CommunityImpl;

/**
 * Host events (community added and removed, login, reset user, the org tree activity) and
 * dragging people and groups out of the tree.
 */
public class HostEventsTest extends OrgTreeTestCase
{
  /**
   * Workbench activity id that setActivity adds to or removes from the enabled set.
   */
  private static final String ACTIVITY = "com.ibm.sametime.orgtree.activity"; //$NON-NLS-1$
  /**
   * One community instance shared by every test, so removing it and adding it back registers the
   * same object that restoreHost later looks up by id.
   */
  private static final CommunityImpl COMMUNITY = community();

  private final CommunityMgr mgr = CommunityUtil.getCommunityMgr();
  /**
   * Timer runnable started by closeMessageDialogs; kept so restoreHost can cancel it.
   */
  private Runnable dialogCloser;

  @Test
  public void hostEventsResetTheView() throws Exception
  {
    OrgTreeViewPart part = reopenView();
    Tree tree = waitForTree(part).getTree();
    // Removing the view's own community replaces the tree with the login-needed message naming its
    // host, and adding it back brings the tree back in the same part.
    mgr.removeCommunity(COMMUNITY);
    waitForMessage(part, NLS.bind(Messages.loginNeeded, COMMUNITY.getHost()));
    mgr.addCommunity(COMMUNITY);
    waitForTree(part);

    // sign-out from the window's menu: an unloaded node gets the offline marker; sign-in loads it
    runMenuItem("Sign Out"); //$NON-NLS-1$
    // Confirms that the menu item reached the community before the offline behaviour is checked.
    assertFalse(COMMUNITY.isLoggedIn());
    TreeItem sales = item(tree, "Sales"); //$NON-NLS-1$
    setExpanded(sales, true);
    // Sales was never loaded, so expanding it while signed out gives it an OfflineQueryMarker as
    // its first child instead of people; signing in then loads Judy Jones.
    waitUntil(() -> ((OrgWidget) sales.getData()).getChildren()[0] instanceof OfflineQueryMarker);
    runMenuItem("Sign In"); //$NON-NLS-1$
    waitUntil(() -> item(tree, "Judy Jones") != null); //$NON-NLS-1$

    // ResetUser must empty the tree and clear the viewer's input entirely.
    assertTrue(MessageProcessor.getInstance().post(new MessageEvent(MessageEventConstants.ResetUser)));
    waitUntil(() -> tree.getItemCount() == 0);
    assertNull(part._viewer.getTreeViewer().getInput());

    // Turning the activity off and then on loads the root again, whose first top-level item is
    // Engineering.
    setActivity(false);
    setActivity(true);
    assertEquals("Engineering", waitForTree(part).getTree().getItem(0).getText()); //$NON-NLS-1$
  }

  @Test
  public void removingAnotherHostsCommunityKeepsTheTree() throws Exception
  {
    OrgTreeViewPart part = reopenView();
    TreeViewer viewer = waitForTree(part);
    Object input = viewer.getInput();
    // A community with a different host: adding and removing it must leave the same input object
    // in place and the tree panel on top of the stack.
    CommunityImpl other = new CommunityImpl("community:other.example.com", "other.example.com"); //$NON-NLS-1$ //$NON-NLS-2$
    mgr.addCommunity(other);
    mgr.removeCommunity(other);
    runUI(300);
    assertSame(input, viewer.getInput());
    assertSame(part._treePanel, part._stack.topControl);
  }

  @Test
  public void resetUserThenNewLoginShowsTheTreeWithoutCachedState() throws Exception
  {
    Tree tree = waitForTree(reopenView()).getTree();
    // Engineering is expanded so there is cached state; after sign-out, reset user and sign-in,
    // the new tree must show it collapsed, both as an item and as a widget.
    setExpanded(item(tree, "Engineering"), true); //$NON-NLS-1$
    COMMUNITY.signOut();
    OrgTreeViewPart part = reopenView();
    waitForMessage(part, NLS.bind(Messages.loginNeeded, COMMUNITY.getHost()));
    assertTrue(MessageProcessor.getInstance().post(new MessageEvent(MessageEventConstants.ResetUser)));
    COMMUNITY.signIn();
    TreeItem eng = item(waitForTree(part).getTree(), "Engineering"); //$NON-NLS-1$
    // Gives any deferred restore of expanded state time to run, so the asserts below cannot pass
    // merely by coming too early.
    runUI(300);
    assertFalse(eng.getExpanded());
    assertFalse(((OrgWidget) eng.getData()).isExpanded());
  }

  @Test
  public void closedViewNoLongerResetsOnCommunityEvents() throws Exception
  {
    Tree tree = waitForTree(reopenView()).getTree();
    setExpanded(item(tree, "Engineering"), true); //$NON-NLS-1$
    waitUntil(() -> item(tree, "Platform") != null); //$NON-NLS-1$
    // Once the view is hidden, the community events below must reach no view; Platform reappearing
    // on reopen without any expand shows the cached expanded state survived.
    page().hideView(page().findView(OrgTreeViewPart.VIEW_ID));
    mgr.removeCommunity(COMMUNITY);
    mgr.addCommunity(COMMUNITY);
    runUI(300);
    // the closed view reset nothing: the expanded state is still cached
    Tree reopened = waitForTree(reopenView()).getTree();
    waitUntil(() -> item(reopened, "Platform") != null); //$NON-NLS-1$
    // Drops the Engineering expansion this test left cached, so later tests start collapsed.
    OrgTreeUtil.resetOrgTreeCache();
  }

  @Test
  public void disabledActivityStopsTheLifecycleResets() throws Exception
  {
    OrgTreeViewPart part = reopenView();
    TreeViewer viewer = waitForTree(part);
    Object input = viewer.getInput();
    // With the activity off, removing the community leaves the input and the visible panel as they
    // were, and enabling the activity again does not replace the input either.
    setActivity(false);
    mgr.removeCommunity(COMMUNITY);
    runUI(300);
    assertSame(input, viewer.getInput());
    assertSame(part._treePanel, part._stack.topControl);
    mgr.addCommunity(COMMUNITY);
    setActivity(true);
    runUI(300);
    assertSame(input, viewer.getInput());
  }

  @Test
  public void draggingPeopleAndGroupsSetsTheirData() throws Exception
  {
    Tree tree = waitForTree(reopenView()).getTree();
    DragSource source = (DragSource) tree.getData(DND.DRAG_SOURCE_KEY);
    // The order matters: PersonGroupTransfer comes first, then TextTransfer.
    assertArrayEquals(new Transfer[] { PersonGroupTransfer.getInstance(), TextTransfer.getInstance() }, source.getTransfer());
    String[] message = new String[1];
    // The closer records the text of any add-to-contact-list message dialog, so the test can tell
    // which drags raised one.
    dialogCloser = closeMessageDialogs(message);

    TreeItem zoe = item(tree, "Zoe Zimmer"); //$NON-NLS-1$
    select(zoe);
    Object[] data = drag(source);
    // Dragging a person node gives exactly that node's Person as the first datum.
    assertSame(((OrgPerson) zoe.getData()).getPerson(), data[0]);

    TreeItem sales = item(tree, "Sales"); //$NON-NLS-1$
    setExpanded(sales, true);
    waitUntil(() -> item(tree, "Judy Jones") != null); //$NON-NLS-1$
    select(sales);
    data = drag(source);
    // Sales, once loaded, holds one person, so its group has a count of 1 and no message follows.
    assertEquals("Sales", ((Group) data[0]).getName()); //$NON-NLS-1$
    assertEquals(1, ((Group) data[0]).getPersonCount());
    runUI(300);
    assertNull(message[0]);

    // Facilities gives a group with no one in it: no dialog is open when the drag returns, but the
    // noContact message arrives later.
    select(item(tree, "Facilities")); //$NON-NLS-1$
    data = drag(source);
    assertEquals("Facilities", ((Group) data[0]).getName()); //$NON-NLS-1$
    assertNull(message[0]);
    waitUntil(() -> message[0] != null);
    assertEquals(Messages.noContact, message[0]);
  }

  /** Leaves the community registered and signed in and the activity enabled. */
  @After
  public void restoreHost()
  {
    if (dialogCloser != null)
    {
      // timerExec with a negative delay cancels the pending run, which stops the closer from
      // rescheduling itself.
      Display.getCurrent().timerExec(-1, dialogCloser);
    }
    // A test may have removed the community or signed it out; it is re-added only when missing and
    // signed in only when signed out.
    if (CommunityUtil.getCommunity(COMMUNITY.getId()) == null)
    {
      mgr.addCommunity(COMMUNITY);
    }
    if (!COMMUNITY.isLoggedIn())
    {
      COMMUNITY.signIn();
    }
    setActivity(true);
    runUI(300);
  }

  private static void setActivity(boolean enabled)
  {
    IWorkbenchActivitySupport support = PlatformUI.getWorkbench().getActivitySupport();
    Set<String> ids = new HashSet<String>(support.getActivityManager().getEnabledActivityIds());
    // add and remove return true only when the set actually changes, so the workbench is updated
    // only for a real change.
    if (enabled ? ids.add(ACTIVITY) : ids.remove(ACTIVITY))
    {
      support.setEnabledActivityIds(ids);
    }
  }

  /** Selects the item as a click does. */
  private static void select(TreeItem item)
  {
    Tree tree = item.getParent();
    tree.setSelection(item);
    // Sending the event with its item set, after setSelection, is what lets the viewer's selection
    // listeners see the new selection as they would after a click.
    Event e = new Event();
    e.item = item;
    tree.notifyListeners(SWT.Selection, e);
    runUI(50);
  }

  /**
   * Asks the tree's drag source for the PersonGroupTransfer data, as a drop does.
   */
  private static Object[] drag(DragSource source) throws Exception
  {
    // DNDEvent is not visible from here, so it is loaded with SWT's class loader and built through
    // its no-argument constructor by reflection. dataType is set to PersonGroupTransfer's first
    // type, so the DragSetData listener answers for that transfer.
    Class<?> type = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DragSource.class.getClassLoader()); //$NON-NLS-1$
    Constructor<?> c = type.getDeclaredConstructor();
    c.setAccessible(true);
    Event e = (Event) c.newInstance();
    Field dataType = type.getField("dataType"); //$NON-NLS-1$
    dataType.setAccessible(true);
    dataType.set(e, PersonGroupTransfer.getInstance().getSupportedTypes()[0]);
    e.widget = source;
    e.doit = true;
    source.notifyListeners(DND.DragSetData, e);
    // The listener leaves an Object[] in e.data; the cast depends on that.
    return (Object[]) e.data;
  }

  /** Selects the item of the window's Community menu with that label. */
  private static void runMenuItem(String label)
  {
    for (MenuItem top : page().getWorkbenchWindow().getShell().getMenuBar().getItems())
    {
      Menu menu = top.getMenu();
      if (menu != null)
      {
        // The Show event lets menus that fill their items on show build them before they are read.
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem i : menu.getItems())
        {
          // Mnemonic markers are dropped, so an item labelled "Sign &Out" matches "Sign Out".
          if (label.equals(i.getText().replace("&", ""))) //$NON-NLS-1$ //$NON-NLS-2$
          {
            i.notifyListeners(SWT.Selection, new Event());
            runUI(100);
            return;
          }
        }
      }
    }
    // No top-level menu held the label, so the test fails with that label as its message.
    throw new AssertionError(label);
  }

  private static String labels(Composite c)
  {
    String text = ""; //$NON-NLS-1$
    for (Control child : c.getChildren())
    {
      // Label texts are joined depth first with no separator, for comparison with a whole message.
      text += child instanceof Label ? ((Label) child).getText() : child instanceof Composite ? labels((Composite) child) : ""; //$NON-NLS-1$
    }
    return text;
  }

  /** Closes each add-to-contact-list message dialog that opens and keeps its text. */
  private static Runnable closeMessageDialogs(String[] message)
  {
    Display display = Display.getCurrent();
    Runnable closer = new Runnable()
    {
      public void run()
      {
        for (Shell s : display.getShells())
        {
          // Only message dialogs titled title1 are closed; any other dialog is left open.
          if (s.getData() instanceof MessageDialog && Messages.title1.equals(s.getText()))
          {
            message[0] = labels(s);
            s.close();
          }
        }
        // Reschedules itself every 20 ms until restoreHost cancels it.
        display.timerExec(20, this);
      }
    };
    display.timerExec(20, closer);
    return closer;
  }
}
