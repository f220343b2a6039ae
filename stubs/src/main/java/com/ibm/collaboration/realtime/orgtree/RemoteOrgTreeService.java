/*
 * Stand-in for the messaging client's org-tree service: a service backed by a server that
 * also reports its version.
 */
package com.ibm.collaboration.realtime.orgtree;

/**
 * An org-tree service with a server version.
 */
public interface RemoteOrgTreeService extends OrgTreeService
{
  /** Answers with event 7 (the version) or 8 (failed). */
  void queryOrgTreeServiceVersion();
}
