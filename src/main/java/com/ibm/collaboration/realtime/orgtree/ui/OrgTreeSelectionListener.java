package com.ibm.collaboration.realtime.orgtree.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Tree selection listener for org tree panel.
 */
public class OrgTreeSelectionListener implements IDoubleClickListener, ISelectionChangedListener
{
  
  /** {@inheritDoc} */
  public void doubleClick(DoubleClickEvent event)
  {
    OrgWidget[] widgets = getSelectedOrgWidgets(event.getSelection());
    if (widgets != null
      && widgets.length > 0)
    {
      // Not implemented yet.
    }
  }

  /** {@inheritDoc} */
  public void selectionChanged(SelectionChangedEvent event)
  {
    OrgWidget[] widgets = getSelectedOrgWidgets(event.getSelection());
    if (widgets != null
      && widgets.length > 0)
    {
      // Not implemented yet.
    }
  }

  /**
   * Return array of currently-selected org widgets.
   * @param selection Selection.
   * @return Array of org widgets.
   */
  private OrgWidget[] getSelectedOrgWidgets(ISelection selection)
  {
    // A non-structured selection returns null. Callers check for both null and an empty array.
    OrgWidget[] widgets = null;
    if (selection instanceof StructuredSelection)
    {
      // Every selected element must be an OrgWidget, because the list is copied into an OrgWidget
      // array.
      widgets = (OrgWidget[]) ((StructuredSelection) selection).toList().toArray(new OrgWidget[0]);
    }
    return widgets;
  }
}
