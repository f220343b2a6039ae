/*
 * Stand-in for the messaging client's contact list as a drop target (the client is not available):
 * people and groups dragged in as PersonGroupTransfer data join the contact list.
 */
package standin;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Adds dropped people to the group under the pointer (or the group of the person under it, else
 * the first group) and dropped groups that hold people as new groups, then saves the contact list.
 */
public class ContactsDropListener extends DropTargetAdapter
{
  /**
   * Makes the contact list's tree a drop target for people and groups.
   */
  public static void install(Control tree)
  {
    DropTarget target = new DropTarget(tree, DND.DROP_COPY);
    target.setTransfer(PersonGroupTransfer.getInstance());
    target.addDropListener(new ContactsDropListener());
  }

  /**
   * Copies: the people stay in the tree they are dragged from.
   */
  @Override
  public void dragEnter(DropTargetEvent event)
  {
    event.detail = event.operations & DND.DROP_COPY;
  }

  @Override
  public void dragOperationChanged(DropTargetEvent event)
  {
    dragEnter(event);
  }

  @Override
  public void drop(DropTargetEvent event)
  {
    if (!(event.data instanceof Object[]))
    {
      return;
    }
    BuddyListMgr list = BuddyListMgr.getInstance();
    PrivateGroup target = null;
    for (TreeItem i = (TreeItem) event.item; i != null && target == null; i = i.getParentItem())
    {
      target = i.getData() instanceof PrivateGroup ? (PrivateGroup) i.getData() : null;
    }
    if (target == null && list.getRootGroups().length > 0)
    {
      target = list.getRootGroups()[0];
    }
    for (Object o : (Object[]) event.data)
    {
      if (o instanceof PrivateGroup && ((PrivateGroup) o).getPersonCount() > 0)
      {
        list.addRootGroup((PrivateGroup) o);
      }
      else if (o instanceof Person && target != null)
      {
        target.addPerson((Person) o);
      }
    }
    list.saveBuddyList();
  }
}
