/*
 * Stand-in for the messaging client's perspective (the client is not available).
 */
package standin;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The contacts view with the org tree view beside it.
 */
public class HostPerspective implements IPerspectiveFactory
{
  /** Id of the perspective. */
  public static final String ID = "standin.perspective"; //$NON-NLS-1$
  /** Id of the org tree view. */
  public static final String ORG_TREE_VIEW_ID = "com.ibm.collaboration.realtime.orgtree.ui.OrgTreeViewPart"; //$NON-NLS-1$

  public void createInitialLayout(IPageLayout layout)
  {
    layout.setEditorAreaVisible(false);
    layout.addView(ContactsView.ID, IPageLayout.LEFT, 0.4f, layout.getEditorArea());
    layout.addView(ORG_TREE_VIEW_ID, IPageLayout.RIGHT, 0.4f, ContactsView.ID);
  }
}
