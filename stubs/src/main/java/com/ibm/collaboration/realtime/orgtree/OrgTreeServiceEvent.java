/*
 * Stand-in for the messaging client's org-tree service: the answer to a query, sent to the
 * service's listeners.
 */
package com.ibm.collaboration.realtime.orgtree;

import java.util.EventObject;

/**
 * An org-tree answer. Types: 1 root ok, 2 no org view, 3 children ok, 4 children failed,
 * 5 path ok, 6 path failed, 7 version ok, 8 version failed.
 */
public class OrgTreeServiceEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private static final String[] DESC = {"unknown", "queryRootSuccess", "noOrgView", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    "queryChildrenSuccess", "queryChildrenFailure", "queryPathSuccess", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    "queryPathFailure", "versionSuccess", "versionFailure"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  private final int type;
  private final String id;
  private final OrgNode node;
  private final OrgNode[] nodes;
  private final String text;

  /**
   * @param source the service
   * @param type the event type
   * @param id the parent node id (3, 4) or the contact id (5, 6)
   * @param node the root node (1) or the contact's node with its path (5)
   * @param nodes the children (3)
   * @param text the reason (2, 4, 6, 8) or the version (7)
   */
  public OrgTreeServiceEvent(Object source, int type, String id, OrgNode node, OrgNode[] nodes, String text)
  {
    super(source);
    this.type = type;
    this.id = id;
    this.node = node;
    this.nodes = nodes == null ? new OrgNode[0] : nodes;
    this.text = text;
  }

  public int getType()
  {
    return type;
  }

  public static String getEventTypeDesc(int type)
  {
    return DESC[type > 0 && type < DESC.length ? type : 0] + " (" + type + ")"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  public OrgNode getRootNode()
  {
    return type == 1 ? node : null;
  }

  public String getParentNodeId()
  {
    return type == 3 || type == 4 ? id : null;
  }

  /** @return the children (never null). */
  public OrgNode[] getOrgNodes()
  {
    return nodes;
  }

  public String getContactId()
  {
    return type == 5 || type == 6 ? id : null;
  }

  public String getReason()
  {
    return type == 7 ? null : text;
  }

  public OrgNode getOrgNodeWithPath()
  {
    return type == 5 ? node : null;
  }

  public String getOrgTreeServiceVersion()
  {
    return type == 7 ? text : null;
  }

  @Override
  public String toString()
  {
    return getEventTypeDesc(type) + " " + (id != null ? id : node) + (text != null ? ": " + text : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
