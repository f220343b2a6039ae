/*
 * Stand-in for the messaging client's org-tree service: the factory a community hands out
 * for its service type.
 */
package com.ibm.collaboration.realtime.orgtree;

/**
 * Gives the org-tree service of a session and the shared cache provider.
 */
public interface OrgTreeServiceFactory
{
  /** Service type under which a community serves this factory. */
  String SERVICE_TYPE = "com.ibm.collaboration.realtime.orgtree.OrgTreeServiceFactory"; //$NON-NLS-1$

  OrgTreeService getOrgTreeService(Object session);

  OrgTreeCacheProvider getOrgTreeCacheProvider();
}
