package com.ibm.collaboration.realtime.orgtree.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Custom viewer sorter.
 */
public class OrgTreeSorter extends ViewerSorter
{
  /**
   * Return category value for sorting.
   * @param obj Object.
   * @return Category value.
   */
  public int category(Object obj)
  {
    /*
     * Sort nodes by category.
     * 0 - Other
     * 1 - OrgGroup
     * 2 - OrgPerson
     * 3 - PeerMarker
     */
    int category = 0;
    if (obj instanceof OrgWidget)
    {
      OrgWidget oWidget = (OrgWidget) obj;
      if (oWidget instanceof OrgGroup)
      {
        category = 1;
      }
      else if (oWidget instanceof OrgPerson)
      {
        category = 2;
      }
      else if (oWidget instanceof PeerMarker)
      {
        category = 3;
      }
    }
    return category;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(Viewer viewer, Object e1, Object e2)
  {
    // Categories run from 0 to 3, so the subtraction cannot overflow. Groups sort before persons,
    // and persons before peer markers.
    int c1 = category(e1);
    int c2 = category(e2);
    if (c1 != c2)
    {
      return (c1 - c2);
    }
    // Elements of the same category compare as equal. No name ordering is applied within a
    // category.
    return 0;
  }
}
