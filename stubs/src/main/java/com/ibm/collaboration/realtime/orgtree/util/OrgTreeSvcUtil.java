/*
 * Stand-in for the messaging client's org-tree service helpers. The directory data file marks
 * container and display-container groups with container="true" and displayContainer="true".
 */
package com.ibm.collaboration.realtime.orgtree.util;

import com.ibm.collaboration.realtime.orgtree.OrgNode;

/**
 * Org node helpers.
 */
public final class OrgTreeSvcUtil
{
  private OrgTreeSvcUtil()
  {
  }

  /** @return true for a group node with container="true". */
  public static boolean isContainerGroupNode(OrgNode node)
  {
    return isGroupWith(node, "container"); //$NON-NLS-1$
  }

  /** @return true for a group node with displayContainer="true". */
  public static boolean isDisplayContainerGroupNode(OrgNode node)
  {
    return isGroupWith(node, "displayContainer"); //$NON-NLS-1$
  }

  private static boolean isGroupWith(OrgNode node, String attr)
  {
    return node != null && node.getType() == 1 && Boolean.parseBoolean((String) node.getAttribute(attr));
  }
}
