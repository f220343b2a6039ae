/*
 * Tests what the view shows after reopenView: its first level with groups before people and their
 * styling, the login-needed message when signed out or when the host is unknown, the no-org-view
 * message for a directory without a root, and when the collapse-all toolbar action is enabled.
 * Settings set through setPref are cleared by the inherited @After, so each test starts from the
 * defaults.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/**
 * Opening the org tree view, and collapse all.
 */
public class ViewTest extends OrgTreeTestCase
{
  @Test
  public void viewShowsFirstLevelGroupsBeforePeople() throws Exception
  {
    // waitForTree returns once the first level is shown, so the items below are loaded.
    TreeViewer viewer = waitForTree(reopenView());
    TreeItem[] items = viewer.getTree().getItems();
    // Groups come first: the first item is a group that can expand, in the group colour and bold
    // font, and the last is a person.
    assertEquals("Engineering", items[0].getText()); //$NON-NLS-1$
    assertTrue(items[0].getData() instanceof OrgGroup);
    assertTrue(viewer.isExpandable(items[0].getData()));
    assertEquals(ImHub.getDefault().getBoldTextFont().getFontData()[0], items[0].getFont(0).getFontData()[0]);
    assertEquals(ImHub.getDefault().getColorGroup(), items[0].getForeground(0));
    TreeItem last = items[items.length - 1];
    assertEquals("Zoe Zimmer", last.getText()); //$NON-NLS-1$
    assertTrue(last.getData() instanceof OrgPerson);
  }

  @Test
  public void delayedLoginShowsLoginNeededThenTree() throws Exception
  {
    // Signing out before reopening makes the view start without a login.
    community().signOut();
    OrgTreeViewPart part = reopenView();
    waitForMessage(part, NLS.bind(Messages.loginNeeded, community().getHost()));
    // Set before loginAfterDelay is called; waitForTree then waits through the delay within its 10
    // s limit.
    setPref(CLIENT, "loginDelay", "300"); //$NON-NLS-1$ //$NON-NLS-2$
    community().loginAfterDelay();
    waitForTree(part);
  }

  @Test
  public void unknownHostShowsLoginNeededWithThatHost() throws Exception
  {
    // A host with no community behind it; the message names that host.
    setPref(CLIENT, "defaultOrgTreeHost", "nohost.example"); //$NON-NLS-1$ //$NON-NLS-2$
    OrgTreeViewPart part = reopenView();
    waitForMessage(part, NLS.bind(Messages.loginNeeded, "nohost.example")); //$NON-NLS-1$
  }

  @Test
  public void directoryWithoutRootShowsNoOrgView() throws Exception
  {
    // A directory file with no root node.
    setPref(CLIENT, "orgTreeDataFile", "stubs/directory-noroot.xml"); //$NON-NLS-1$ //$NON-NLS-2$
    OrgTreeViewPart part = reopenView();
    waitForMessage(part, Messages.noOrgView);
  }

  @Test
  public void collapseAllIsEnabledByAnExpansionAndCollapses() throws Exception
  {
    OrgTreeViewPart part = reopenView();
    Tree tree = waitForTree(part).getTree();
    // The first toolbar item is the collapse-all action.
    IAction collapseAll = ((ActionContributionItem) part._toolbarManager.getItems()[0]).getAction();
    // Disabled while nothing is expanded; the first expansion enables it.
    assertFalse(collapseAll.isEnabled());
    TreeItem eng = item(tree, "Engineering"); //$NON-NLS-1$
    setExpanded(eng, true);
    assertTrue(collapseAll.isEnabled());
    collapseAll.run();
    assertFalse(eng.getExpanded());
    assertFalse(collapseAll.isEnabled());
    assertFalse(((OrgWidget) eng.getData()).isExpanded());
  }
}
