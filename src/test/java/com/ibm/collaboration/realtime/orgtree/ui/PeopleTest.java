/*
 * Tests the view's handling of people rows inside the workbench. Each test reopens the view
 * through open() and drives the tree with SWT events that it sends itself: selection, scroll bar,
 * mouse move, default selection and expand. It then polls with waitUntil until the view's delayed
 * subscribe or refresh work shows in the rows. A row counts as subscribed when its OrgPerson
 * returns a non-null person from getPerson(false). The delays are static, so the @Before shortens
 * them to 50 ms for every view and the @After puts them back and collapses the tree.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ChatAction;
import standin.PersonImpl;

/**
 * Presence of the people in view, directory info, the hover card and double-click.
 */
public class PeopleTest extends OrgTreeTestCase
{
  private OrgTreeViewPart part;
  private Tree tree;

  @Before
  public void shortDelays()
  {
    // Static values shared by every view, so 50 ms keeps each waitUntil loop short.
    SubscribeManager.DELAY = 50;
    OrgTreeViewer.REFRESH_DELAY = 50;
  }

  @After
  public void restoreDelaysAndCollapse()
  {
    // Restored because static fields outlive this class and would carry the 50 ms delays into
    // later test classes in the same run.
    SubscribeManager.DELAY = 1000;
    OrgTreeViewer.REFRESH_DELAY = 1000;
    if (part != null)
    {
      ((ActionContributionItem) part._toolbarManager.getItems()[0]).getAction().run();
      // Lets the collapse events dispatch before the next test reopens the view.
      runUI(100);
    }
  }

  private void open() throws Exception
  {
    part = reopenView();
    // waitForTree returns only once the first level is shown, so item() lookups of top-level rows
    // succeed right after open().
    tree = waitForTree(part).getTree();
  }

  private OrgPerson person(String label)
  {
    // item() searches only top-level rows and rows under expanded items, so the label must be
    // loaded and visible or this throws a NullPointerException.
    return (OrgPerson) item(tree, label).getData();
  }

  private boolean subscribed(String label)
  {
    TreeItem i = item(tree, label);
    // A row not found yet counts as not subscribed, so waitUntil can poll before the row exists.
    return i != null && ((OrgPerson) i.getData()).getPerson(false) != null;
  }

  private void expand(String label, String child)
  {
    // setExpanded sends the tree's own Expand event, but the child row can appear only after later
    // UI runs, so the method polls for it.
    setExpanded(item(tree, label), true);
    waitUntil(() -> item(tree, child) != null);
  }

  /** Selects the item as a click does (the tree's selection event). */
  private void select(String label)
  {
    Event e = new Event();
    e.item = item(tree, label);
    // Setting the selection from code sends no Selection event, so the event is sent by hand for
    // the view's listener.
    tree.setSelection((TreeItem) e.item);
    tree.notifyListeners(SWT.Selection, e);
  }

  /** Scrolls the tree as its scroll bar does. */
  private void scrollTo(String label)
  {
    // setTopItem only scrolls; the scroll-bar Selection event sent next is what makes the view see
    // the new set of visible rows.
    tree.setTopItem(item(tree, label));
    tree.getVerticalBar().notifyListeners(SWT.Selection, new Event());
  }

  private void mouseMove(TreeItem item)
  {
    Rectangle b = item.getBounds();
    Event e = new Event();
    // The point is 2 px in from the row's left edge and at half its height. Example: bounds y=40
    // and height=18 give y=49, inside that row.
    e.x = b.x + 2;
    e.y = b.y + b.height / 2;
    tree.notifyListeners(SWT.MouseMove, e);
  }

  /** @return Zoe's person, subscribed anew by the view (the people service forgot the old one). */
  private PersonInternal freshZoe() throws Exception
  {
    // Once the people service forgets Zoe, the reopened view has to subscribe her again, so the
    // person returned here is new and has no earlier directory info.
    PeopleUtil.getPeopleService().remove(PeopleUtil.getPerson("zoe@example.com", null, false), false); //$NON-NLS-1$
    open();
    waitUntil(() -> subscribed("Zoe Zimmer")); //$NON-NLS-1$
    return person("Zoe Zimmer").getPerson(false); //$NON-NLS-1$
  }

  @Test
  public void visiblePeopleShowTheirStatusAndFollowItsChanges() throws Exception
  {
    open();
    waitUntil(() -> subscribed("Zoe Zimmer")); //$NON-NLS-1$
    TreeItem zoe = item(tree, "Zoe Zimmer"); //$NON-NLS-1$
    ImHub hub = ImHub.getDefault();
    // The colour follows the status only after the subscription's update reaches the row, so the
    // test polls instead of asserting at once.
    waitUntil(() -> hub.getColorOnline().equals(zoe.getForeground(0)));
    assertEquals(hub.getBoldTextFont().getFontData()[0], zoe.getFont(0).getFontData()[0]);
    PersonImpl p = (PersonImpl) person("Zoe Zimmer").getPerson(false); //$NON-NLS-1$
    assertSame(p.getStatusImage(), zoe.getImage());
    try
    {
      // In the assertions below, status 3 gives the DnD colour, the plain text font and a new
      // status image.
      p.setStatus(3);
      runUI(50);
      assertEquals(hub.getColorDnD(), zoe.getForeground(0));
      assertEquals(hub.getTextFont().getFontData()[0], zoe.getFont(0).getFontData()[0]);
      assertSame(p.getStatusImage(), zoe.getImage());
    }
    finally
    {
      // The person belongs to the people service, so the online status is put back even if an
      // assertion fails, for the tests that follow.
      p.setStatus(1);
    }
    // a selected group's people are subscribed at once, though it is collapsed
    expand("Engineering", "Quality"); //$NON-NLS-1$ //$NON-NLS-2$
    // Quality stays collapsed here; selecting it is enough to subscribe its people.
    select("Quality"); //$NON-NLS-1$
    // Quality has two people in the directory data that the test reads.
    OrgWidget[] people = ((OrgWidget) item(tree, "Quality").getData()).getChildren(); //$NON-NLS-1$
    assertEquals(2, people.length);
    for (OrgWidget w : people)
    {
      assertNotNull(((OrgPerson) w).getPerson(false));
    }
  }

  @Test
  public void unknownAndUnlistedStatusColours() throws Exception
  {
    open();
    waitUntil(() -> subscribed("Zoe Zimmer")); //$NON-NLS-1$
    TreeItem zoe = item(tree, "Zoe Zimmer"); //$NON-NLS-1$
    PersonImpl p = (PersonImpl) person("Zoe Zimmer").getPerson(false); //$NON-NLS-1$
    try
    {
      // Status -1 gives the unknown colour; an unlisted value such as 42 falls back to the tree's
      // own foreground.
      p.setStatus(-1);
      waitUntil(() -> ImHub.getDefault().getColorUnknown().equals(zoe.getForeground(0)));
      p.setStatus(42);
      waitUntil(() -> tree.getForeground().equals(zoe.getForeground(0)));
    }
    finally
    {
      p.setStatus(1);
    }
  }

  @Test
  public void scrolledOutPeopleAreUnsubscribedButNotTheSelectedOne() throws Exception
  {
    open();
    expand("Engineering", "Quality"); //$NON-NLS-1$ //$NON-NLS-2$
    expand("Quality", "Frank Fox"); //$NON-NLS-1$ //$NON-NLS-2$
    // The tree is shrunk to three rows, so scrolling pushes rows out of view. Example: an item
    // height of 20 gives a 60 px tree.
    tree.setSize(tree.getSize().x, 3 * tree.getItemHeight());
    scrollTo("Carol Chen"); //$NON-NLS-1$
    waitUntil(() -> subscribed("Carol Chen") && subscribed("Frank Fox")); //$NON-NLS-1$ //$NON-NLS-2$
    // The selected row has to stay subscribed after it is scrolled out of view.
    select("Carol Chen"); //$NON-NLS-1$
    scrollTo("Zoe Zimmer"); //$NON-NLS-1$
    // Frank Fox leaves the view while Zoe comes in, so one is unsubscribed and the other
    // subscribed.
    waitUntil(() -> subscribed("Zoe Zimmer") && !subscribed("Frank Fox")); //$NON-NLS-1$ //$NON-NLS-2$
    assertTrue(subscribed("Carol Chen")); //$NON-NLS-1$
    // The parent's layout restores the tree's size after it was shrunk by hand.
    tree.getParent().layout(true);
  }

  @Test
  public void rowsIndentedPastTheEdgeOfANarrowViewAreSubscribed() throws Exception
  {
    open();
    expand("Engineering", "Quality"); //$NON-NLS-1$ //$NON-NLS-2$
    // The width ends at Quality's left edge, so its children, indented further, start past the
    // right edge; they still count as visible rows.
    tree.setSize(item(tree, "Quality").getBounds().x, tree.getSize().y); //$NON-NLS-1$
    expand("Quality", "Frank Fox"); //$NON-NLS-1$ //$NON-NLS-2$
    waitUntil(() -> subscribed("Frank Fox")); //$NON-NLS-1$
    tree.getParent().layout(true);
  }

  @Test
  public void extendedStatusSettingPaintsPeopleRows() throws Exception
  {
    // Set in the client's qualifier; the inherited clearPrefs removes it after the test.
    setPref(CLIENT, "extendedStatus", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    open();
    Event e = new Event();
    e.item = item(tree, "Zoe Zimmer"); //$NON-NLS-1$
    // The view's MeasureItem listener fills in the size; the extended status needs at least 26 ×
    // 18.
    tree.notifyListeners(SWT.MeasureItem, e);
    assertTrue(e.width >= 26 && e.height >= 18);
  }

  @Test
  public void subscribedPeopleTakeDirectoryInfoFromTheirNodes() throws Exception
  {
    setPref(OrgTreeActivator.BUNDLE_ID, OrgTreeActivator.PREF_REFRESH_DIR_INFO, "true"); //$NON-NLS-1$
    PersonInternal zoe = freshZoe();
    waitUntil(() -> zoe.getDirectoryInfo() != null);
    // These values come from Zoe's node in the directory data.
    assertEquals("CEO", zoe.getDirectoryInfo().get("Title")); //$NON-NLS-1$ //$NON-NLS-2$
    assertEquals("555-0100", zoe.getDirectoryInfo().get("Telephone")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Test
  public void directoryInfoOffDelayedOrAtOnce() throws Exception
  {
    PersonInternal zoe = freshZoe();
    runUI(200);
    // With the refresh setting at its default, no directory info arrives even after 200 ms.
    assertNull(zoe.getDirectoryInfo());
    setPref(OrgTreeActivator.BUNDLE_ID, OrgTreeActivator.PREF_REFRESH_DIR_INFO, "true"); //$NON-NLS-1$
    // A delay of -1 makes the info arrive at once: it is present as soon as freshZoe returns.
    setPref(OrgTreeActivator.BUNDLE_ID, OrgTreeActivator.PREF_REFRESH_DIR_INFO_DELAY, "-1"); //$NON-NLS-1$
    assertNotNull(freshZoe().getDirectoryInfo());
    // With a 600 ms delay the info is still missing at 200 ms and arrives later, within
    // waitUntil's 10 s limit.
    setPref(OrgTreeActivator.BUNDLE_ID, OrgTreeActivator.PREF_REFRESH_DIR_INFO_DELAY, "600"); //$NON-NLS-1$
    PersonInternal later = freshZoe();
    runUI(200);
    assertNull(later.getDirectoryInfo());
    waitUntil(() -> later.getDirectoryInfo() != null);
  }

  @Test
  public void hoverShowsPersonCardAndPeerHint() throws Exception
  {
    open();
    TreeItem zoe = item(tree, "Zoe Zimmer"); //$NON-NLS-1$
    // The mouse-move listener stores the tip text and the person on the hovered item.
    mouseMove(zoe);
    PersonInternal p = person("Zoe Zimmer").getPerson(false); //$NON-NLS-1$
    assertEquals(p.getHoverText(), zoe.getData("TIP_TEXT")); //$NON-NLS-1$
    assertSame(p, zoe.getData("TIP_PERSON")); //$NON-NLS-1$
    TreeItem eng = item(tree, "Engineering"); //$NON-NLS-1$
    mouseMove(eng);
    // Group rows get no tip text.
    assertNull(eng.getData("TIP_TEXT")); //$NON-NLS-1$
    // Showing Bob in the tree adds a "..." row, whose tip is the show-peers hint.
    part._viewer.showPersonInOrgTree(PeopleUtil.getPerson("bob@example.com", community().getId(), false)); //$NON-NLS-1$
    waitUntil(() -> item(tree, "...") != null); //$NON-NLS-1$
    mouseMove(item(tree, "...")); //$NON-NLS-1$
    assertEquals(Messages.showPeers, item(tree, "...").getData("TIP_TEXT")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Test
  public void doubleClickTogglesGroupAndChatsWithPerson() throws Exception
  {
    open();
    doubleClick("Engineering"); //$NON-NLS-1$
    waitUntil(() -> item(tree, "Platform") != null); //$NON-NLS-1$
    doubleClick("Engineering"); //$NON-NLS-1$
    waitUntil(() -> !item(tree, "Engineering").getExpanded()); //$NON-NLS-1$
    // The collapse reaches the model node too, not only the tree item.
    assertFalse(((OrgWidget) item(tree, "Engineering").getData()).isExpanded()); //$NON-NLS-1$
    // Cleared so that the assertion sees only this double-click's chat.
    ChatAction.lastChatContactId = null;
    doubleClick("Zoe Zimmer"); //$NON-NLS-1$
    assertEquals("zoe@example.com", ChatAction.lastChatContactId); //$NON-NLS-1$
  }

  private void doubleClick(String label)
  {
    // Selects first, as a real double-click does, since the view may act on the selection in its
    // default-selection handler.
    select(label);
    Event e = new Event();
    e.item = item(tree, label);
    tree.notifyListeners(SWT.DefaultSelection, e);
    runUI(50);
  }
}
