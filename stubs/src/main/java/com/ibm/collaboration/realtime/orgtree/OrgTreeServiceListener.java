/*
 * Stand-in for the messaging client's org-tree service: receives the answers to the queries.
 */
package com.ibm.collaboration.realtime.orgtree;

/**
 * Listener of org-tree service events (called off the UI thread).
 */
public interface OrgTreeServiceListener
{
  void handleOrgTreeServiceEvent(OrgTreeServiceEvent event);
}
