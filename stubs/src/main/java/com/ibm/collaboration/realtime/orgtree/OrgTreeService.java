/*
 * Stand-in for the messaging client's org-tree service: the queries the plug-in sends. Every
 * answer comes later, as an OrgTreeServiceEvent to the listeners.
 */
package com.ibm.collaboration.realtime.orgtree;

/**
 * Asynchronous org-tree queries.
 */
public interface OrgTreeService
{
  /** Answers with event 1 (root and first level) or 2 (no org view). */
  void queryRoot(boolean fromCache);

  /** Answers with event 3 (children of nodeId) or 4 (failed, with a reason). */
  void queryChildren(String nodeId, boolean fromCache);

  /** Answers with event 5 (path from a top-level node down to the contact) or 6 (failed). */
  void queryPathByContactId(String contactId, boolean fromCache);

  void addOrgTreeServiceListener(OrgTreeServiceListener listener);

  void removeOrgTreeServiceListener(OrgTreeServiceListener listener);

  boolean containsOrgTreeServiceListener(OrgTreeServiceListener listener);
}
