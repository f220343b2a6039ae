package com.ibm.collaboration.realtime.orgtree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ContactListFile;
import standin.ContactsView;
import standin.PersonImpl;
import standin.PrivateGroupImpl;

/**
 * Retrieving peers, adding an org group, adding org people and showing a contact in the org tree.
 */
public class ContactListTest extends OrgTreeTestCase
{
  private static final String ADD_GROUP = "Add Group to Contact List..."; //$NON-NLS-1$
  private static final String SHOW = "Show in Organization Tree"; //$NON-NLS-1$
  private static final String LIMIT = "contactListSizeLimit"; //$NON-NLS-1$

  private Tree tree;
  /** The dialogs seen: title, then the texts of their labels and fields, one a line. */
  private final List<String> seen = new ArrayList<String>();
  private final Deque<Function<Shell, String>> steps = new ArrayDeque<Function<Shell, String>>();
  private final Set<Shell> done = new HashSet<Shell>();
  private boolean ended;

  @Before
  public void openTree() throws Exception
  {
    OrgTreeUtil.resetOrgTreeCache();
    tree = waitForTree(reopenView()).getTree();
    poll();
  }

  @After
  public void resetTree()
  {
    ended = true;
    OrgTreeUtil.resetOrgTreeCache();
  }

  @Test
  public void addOrgGroupMakesPrivateGroupWithItsPeople() throws Exception
  {
    setPref(CLIENT, LIMIT, "-1"); //$NON-NLS-1$
    select(open("Platform", "Bob Baker")); //$NON-NLS-1$ //$NON-NLS-2$
    answer(s -> "OK"); //$NON-NLS-1$
    click(tree, ADD_GROUP);
    assertTrue(seen.get(0).contains("\nPlatform")); //$NON-NLS-1$
    String g = savedGroup(0, "Platform"); //$NON-NLS-1$
    assertTrue(g.contains("alice@example.com") && g.contains("bob@example.com")); //$NON-NLS-1$ //$NON-NLS-2$
    runUI(100);
    assertNotNull(item(contacts().getTree(), "Platform")); //$NON-NLS-1$
  }

  @Test
  public void emptyOrgGroupShowsNoContactMessage() throws Exception
  {
    select(item(tree, "Facilities")); //$NON-NLS-1$
    answer(s -> "OK"); //$NON-NLS-1$
    click(tree, ADD_GROUP);
    assertEquals(Messages.title1 + "\n" + Messages.noContact, seen.get(0)); //$NON-NLS-1$
    assertNull(savedGroup(0, "Facilities")); //$NON-NLS-1$
  }

  @Test
  public void limitPassedConfirmsThenScrubsWithoutAdding() throws Exception
  {
    TreeItem platform = open("Platform", "Bob Baker"); //$NON-NLS-1$ //$NON-NLS-2$
    select(platform);
    String before = saved();
    int count = BuddyListSizeHelper.getInstance().getContactListPersonCount();
    setPref(CLIENT, LIMIT, String.valueOf(count));
    String warning = NLS.bind(com.ibm.collaboration.realtime.imhub.strings.Messages.contactListImportWarning, count);
    answer(s -> "OK", s -> "OK"); //$NON-NLS-1$ //$NON-NLS-2$
    click(tree, ADD_GROUP);
    assertTrue(seen.get(0).endsWith(warning));
    assertTrue(seen.get(1).startsWith("Remove Contacts")); //$NON-NLS-1$
    select(item(tree, "Bob Baker")); //$NON-NLS-1$
    answer(s -> "Cancel"); //$NON-NLS-1$
    click(tree, Messages.addToContactList);
    runUI(200);
    assertEquals(3, seen.size());
    assertTrue(seen.get(2).endsWith(warning));
    assertEquals(before, saved());
  }

  @Test
  public void addOrgPeopleToAGroupOfTheContactList() throws Exception
  {
    open("Platform", "Bob Baker"); //$NON-NLS-1$ //$NON-NLS-2$
    select(item(tree, "Alice Archer"), item(tree, "Bob Baker")); //$NON-NLS-1$ //$NON-NLS-2$
    answer(s -> {
      org.eclipse.swt.widgets.List groups = controls(s, org.eclipse.swt.widgets.List.class).get(0);
      groups.select(Arrays.asList(groups.getItems()).indexOf("Friends")); //$NON-NLS-1$
      return "OK"; //$NON-NLS-1$
    }, s -> "OK"); //$NON-NLS-1$
    click(tree, Messages.addToContactList);
    assertTrue(seen.get(1).endsWith(com.ibm.collaboration.realtime.imhub.strings.Messages.addcontact_dialog_messagebox_message8));
    String g = savedGroup(0, "Friends"); //$NON-NLS-1$
    assertTrue(g.contains("bob@example.com") && g.contains("zoe@elsewhere.example")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Test
  public void addOrgPeopleWithNoSubscribedPersonOpensNoDialog() throws Exception
  {
    open("Platform", "Bob Baker"); //$NON-NLS-1$ //$NON-NLS-2$
    TreeItem bob = item(tree, "Bob Baker"); //$NON-NLS-1$
    select(bob);
    ((OrgPerson) bob.getData()).unsubscribe(false);
    click(tree, Messages.addToContactList);
    assertTrue(seen.isEmpty());
    assertTrue(logged.toString(), logged.isEmpty());
  }

  @Test
  public void newGroupIsNestedOnlyWhenAddAsIsChecked() throws Exception
  {
    open("Platform", "Bob Baker"); //$NON-NLS-1$ //$NON-NLS-2$
    select(item(tree, "Bob Baker")); //$NON-NLS-1$
    for (String name : new String[] { "Nested", "Root" }) //$NON-NLS-1$ //$NON-NLS-2$
    {
      answer(s -> {
        controls(s, org.eclipse.swt.widgets.List.class).get(0).select(0);
        controls(s, Text.class).stream().filter(Text::isVisible).findFirst().get().setText(name);
        controls(s, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get()
            .setSelection(name.equals("Nested")); //$NON-NLS-1$
        return "OK"; //$NON-NLS-1$
      }, s -> "OK"); //$NON-NLS-1$
      click(tree, Messages.addToContactList);
    }
    assertTrue(savedGroup(1, "Nested").contains("bob@example.com")); //$NON-NLS-1$ //$NON-NLS-2$
    assertTrue(savedGroup(0, "Root").contains("bob@example.com")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Test
  public void showContactOpensTheViewAndSelectsThePerson() throws Exception
  {
    page().hideView(page().findView(OrgTreeViewPart.VIEW_ID));
    assertTrue(click(contacts(), contact("alice@example.com"), SHOW)); //$NON-NLS-1$
    waitUntil(() -> selectedName().equals("Alice Archer")); //$NON-NLS-1$
    tree = OrgTreeUtil.getActiveOrgTreeViewer().getTreeViewer().getTree();
    assertTrue(item(tree, "Engineering").getExpanded() && item(tree, "Platform").getExpanded()); //$NON-NLS-1$ //$NON-NLS-2$
    // the root's expanded state was set without an expand or collapse event for a marker that has no item
    assertTrue(logged.toString(), logged.isEmpty());
  }

  @Test
  public void peerNodeOfAnInsertedPathLoadsTheParentsChildren() throws Exception
  {
    click(contacts(), contact("alice@example.com"), SHOW); //$NON-NLS-1$
    waitUntil(() -> selectedName().equals("Alice Archer")); //$NON-NLS-1$
    TreeItem platform = item(tree, "Platform"); //$NON-NLS-1$
    assertEquals("Alice Archer ...", texts(platform)); //$NON-NLS-1$
    assertEquals("Platform ...", texts(item(tree, "Engineering"))); //$NON-NLS-1$ //$NON-NLS-2$
    select(platform.getItem(1));
    waitUntil(() -> texts(platform).equals("Alice Archer Bob Baker")); //$NON-NLS-1$
  }

  @Test
  public void contactNotInTheDirectoryGetsTheNoPathWarning() throws Exception
  {
    answer(s -> "OK"); //$NON-NLS-1$
    assertTrue(click(contacts(), contact("zoe@elsewhere.example"), SHOW)); //$NON-NLS-1$
    waitUntil(() -> !seen.isEmpty());
    assertEquals(Messages.title2 + "\n" + NLS.bind(Messages.noPathWarning, "zoe@elsewhere.example"), seen.get(0)); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Test
  public void contactOfAnotherCommunityNeedsThePreferenceOff() throws Exception
  {
    PrivateGroupImpl partners = new PrivateGroupImpl();
    partners.setName("Partners"); //$NON-NLS-1$
    partners.addPerson(new PersonImpl("judy@example.com", "community:partner.example")); //$NON-NLS-1$ //$NON-NLS-2$
    BuddyListMgr.getInstance().addRootGroup(partners);
    BuddyListMgr.getInstance().saveBuddyList();
    runUI(100);
    Person judy = contact("judy@example.com"); //$NON-NLS-1$
    assertFalse(click(contacts(), judy, SHOW));
    setPref(OrgTreeActivator.BUNDLE_ID, OrgTreeActivator.PREF_CONTACT_COMMUNITY_MUST_MATCH_ORGTREE_COMMUNITY, "false"); //$NON-NLS-1$
    assertTrue(click(contacts(), judy, SHOW));
    waitUntil(() -> selectedName().equals("Judy Jones")); //$NON-NLS-1$
  }

  /** Expands the loaded group with that label and waits for that child. */
  private TreeItem open(String label, String child)
  {
    if (item(tree, label) == null)
    {
      open("Engineering", label); //$NON-NLS-1$
    }
    setExpanded(item(tree, label), true);
    waitUntil(() -> item(tree, child) != null);
    return item(tree, label);
  }

  /** Selects the items as a click does (the tree's own selection event). */
  private static void select(TreeItem... items)
  {
    items[0].getParent().setSelection(items);
    Event e = new Event();
    e.item = items[0];
    items[0].getParent().notifyListeners(SWT.Selection, e);
    runUI(50);
  }

  /** @return the labels of the item's children, space-separated. */
  private static String texts(TreeItem item)
  {
    StringBuilder sb = new StringBuilder();
    for (TreeItem i : item.getItems())
    {
      sb.append(sb.length() > 0 ? " " : "").append(i.getText()); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return sb.toString();
  }

  private String selectedName()
  {
    TreeItem[] sel = OrgTreeUtil.getActiveOrgTreeViewer().getTreeViewer().getTree().getSelection();
    return sel.length == 1 ? sel[0].getText() : ""; //$NON-NLS-1$
  }

  private static TreeViewer contacts()
  {
    return ((ContactsView) page().findView(ContactsView.ID)).getViewer();
  }

  private static Person contact(String contactId)
  {
    for (PrivateGroup g : BuddyListMgr.getInstance().getRootGroups())
    {
      for (Person p : g.getPersons())
      {
        if (p.getContactId().equals(contactId))
        {
          return p;
        }
      }
    }
    return null;
  }

  /** Selects the person in the contacts view and clicks the menu item if enabled; @return enabled. */
  private static boolean click(TreeViewer viewer, Person person, String text)
  {
    viewer.setSelection(new StructuredSelection(person), true);
    return click(viewer.getControl(), text);
  }

  /**
   * Shows the control's context menu as SWT does and clicks its item with that text if enabled.
   * @return true when the item was there and enabled.
   */
  private static boolean click(Control control, String text)
  {
    Menu menu = control.getMenu();
    menu.notifyListeners(SWT.Show, new Event());
    MenuItem found = null;
    for (MenuItem i : menu.getItems())
    {
      assertFalse("Add to Contacts...".equals(i.getText())); //$NON-NLS-1$ stock item hidden
      found = text.equals(i.getText()) ? i : found;
    }
    menu.notifyListeners(SWT.Hide, new Event());
    assertNotNull(text, found);
    boolean enabled = found.isEnabled();
    if (enabled)
    {
      found.notifyListeners(SWT.Selection, new Event());
    }
    runUI(100);
    return enabled;
  }

  /** Adds steps that answer the next dialogs in turn (see poll). */
  @SafeVarargs
  private final void answer(Function<Shell, String>... answers)
  {
    steps.addAll(Arrays.asList(answers));
  }

  /**
   * Until the test ends, gives each dialog that opens to the next step: the step gets its shell
   * (recorded in seen) and gives the label of the button to press. A dialog with no step left, or
   * whose button is disabled, is closed.
   */
  private void poll()
  {
    if (ended)
    {
      return;
    }
    Display.getCurrent().timerExec(50, this::poll);
    for (Shell s : Display.getCurrent().getShells())
    {
      if (!s.isDisposed() && s.isVisible() && s.getData() instanceof Dialog && done.add(s))
      {
        StringBuilder sb = new StringBuilder(s.getText());
        for (Control c : controls(s, Control.class))
        {
          String t = c instanceof Label ? ((Label) c).getText() : c instanceof Text ? ((Text) c).getText() : ""; //$NON-NLS-1$
          sb.append(t.isEmpty() ? "" : "\n" + t); //$NON-NLS-1$ //$NON-NLS-2$
        }
        seen.add(sb.toString());
        String label = steps.isEmpty() ? "" : steps.poll().apply(s); //$NON-NLS-1$
        for (Button b : controls(s, Button.class))
        {
          if (label.equals(b.getText()) && b.isEnabled())
          {
            b.notifyListeners(SWT.Selection, new Event());
            return;
          }
        }
        s.close();
        return;
      }
    }
  }

  private static <T> List<T> controls(Composite parent, Class<T> type)
  {
    List<T> list = new ArrayList<T>();
    for (Control c : parent.getChildren())
    {
      if (type.isInstance(c))
      {
        list.add(type.cast(c));
      }
      if (c instanceof Composite)
      {
        list.addAll(controls((Composite) c, type));
      }
    }
    return list;
  }

  /** @return the saved contact list. */
  private static String saved() throws Exception
  {
    File f = ContactListFile.getFile();
    return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : ""; //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** @return the saved lines of the group with that depth and name up to the next group, or null. */
  private static String savedGroup(int depth, String name) throws Exception
  {
    String s = saved();
    int i = s.indexOf("G\t" + depth + "\t" + name + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    int j = s.indexOf("G\t", i + 1); //$NON-NLS-1$
    return i < 0 ? null : s.substring(i, j < 0 ? s.length() : j);
  }
}
