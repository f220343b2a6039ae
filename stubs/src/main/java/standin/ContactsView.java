/*
 * Stand-in for the messaging client's contact list view (the client is not available): the
 * contact list's groups and people, with a context menu registered with the part site so that
 * plug-in contributions on people appear.
 */
package standin;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

/**
 * The contacts view.
 */
public class ContactsView extends ViewPart
{
  /** Id of the view. */
  public static final String ID = "standin.ContactsView"; //$NON-NLS-1$

  private TreeViewer viewer;
  private final Runnable refresher = () -> {
    if (viewer != null && !viewer.getControl().isDisposed())
    {
      viewer.getControl().getDisplay().asyncExec(() -> {
        if (!viewer.getControl().isDisposed())
        {
          viewer.refresh();
          viewer.expandAll();
        }
      });
    }
  };

  @Override
  public void createPartControl(Composite parent)
  {
    viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    viewer.setContentProvider(new ITreeContentProvider()
    {
      public Object[] getElements(Object input)
      {
        return ((BuddyListMgr) input).getRootGroups();
      }

      public Object[] getChildren(Object element)
      {
        if (!(element instanceof PrivateGroupImpl))
        {
          return new Object[0];
        }
        PrivateGroupImpl group = (PrivateGroupImpl) element;
        List<Object> children = new ArrayList<Object>(Arrays.asList(group.getSubGroups()));
        children.addAll(Arrays.asList(group.getPersons()));
        return children.toArray();
      }

      public Object getParent(Object element)
      {
        return element instanceof PrivateGroupImpl ? ((PrivateGroupImpl) element).getParent() : null;
      }

      public boolean hasChildren(Object element)
      {
        return getChildren(element).length > 0;
      }
    });
    viewer.setLabelProvider(new LabelProvider()
    {
      @Override
      public String getText(Object element)
      {
        return element instanceof Person ? ((Person) element).getDisplayName() : element.toString();
      }
    });
    viewer.setInput(BuddyListMgr.getInstance());
    viewer.expandAll();
    getSite().setSelectionProvider(viewer);
    ContactsDropListener.install(viewer.getControl());
    MenuManager menu = new MenuManager("#PopupMenu"); //$NON-NLS-1$
    menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
    getSite().registerContextMenu(menu, viewer);
    BuddyListMgr.getInstance().addSaveListener(refresher);
  }

  /**
   * @return the tree viewer of the contact list.
   */
  public TreeViewer getViewer()
  {
    return viewer;
  }

  @Override
  public void setFocus()
  {
    viewer.getControl().setFocus();
  }

  @Override
  public void dispose()
  {
    BuddyListMgr.getInstance().removeSaveListener(refresher);
    super.dispose();
  }
}
