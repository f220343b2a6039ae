/*
 * Stand-in for the messaging client's org-tree service: the cache of the nodes handed out and
 * of their expanded state.
 */
package com.ibm.collaboration.realtime.orgtree;

/**
 * Org-tree cache.
 */
public interface OrgTreeCacheProvider
{
  /** Writes the cache (the expanded nodes) for the next start. */
  void saveCache();

  /** Drops the whole cache. */
  void resetCache();

  /** Drops the descendants of a node. */
  void removeChildrenFromCache(String nodeId);
}
