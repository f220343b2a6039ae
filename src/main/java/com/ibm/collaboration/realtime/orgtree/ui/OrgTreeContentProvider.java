/*
 * Adapts the OrgWidget model to a JFace tree viewer. Each method hands off to the element's own
 * OrgWidget methods. Any element that is not an OrgWidget reads as a leaf with no parent and no
 * children.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provide content based on model objects.
 */
public class OrgTreeContentProvider implements ITreeContentProvider
{

  /** Empty array. */
  private static Object[] EMPTY_ARRAY = new Object[0];

  /** {@inheritDoc} */
  public Object[] getChildren(Object parentElement)
  {
    // Starts from the shared empty array rather than null, so a non-OrgWidget parent yields zero
    // children.
    Object[] children = EMPTY_ARRAY;
    if (parentElement instanceof OrgWidget)
    {
      children = ((OrgWidget) parentElement).getChildren();
    }
    return children;
  }
  
  /** {@inheritDoc} */
  public Object getParent(Object element)
  {
    Object pElement = null;
    if (element instanceof OrgWidget)
    {
      pElement = ((OrgWidget) element).getParent();
    }
    return pElement;
  }

  /** {@inheritDoc} */
  public boolean hasChildren(Object element)
  {
    boolean hasChildren = false;
    if (element instanceof OrgWidget)
    {
      hasChildren = ((OrgWidget) element).hasChildren();
    }
    return hasChildren;
  }

  /** {@inheritDoc} */
  public Object[] getElements(Object inputElement)
  {
    // The viewer input is treated as a parent, and its children become the top-level rows; an
    // input that is not an OrgWidget gives an empty tree.
    return getChildren(inputElement);
  }

  /** {@inheritDoc} */
  public void dispose()
  {
    // Nothing to do.
  }
  
  /** {@inheritDoc} */
  public void inputChanged(Viewer v, Object oldInput, Object newInput)
  {
    // Nothing to do.
  }
}
