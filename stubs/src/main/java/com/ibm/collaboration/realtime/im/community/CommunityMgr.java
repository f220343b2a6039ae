/*
 * Stand-in for the messaging client's community API (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.im.community;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the communities and tells its listeners when one is added (lifecycle type 1) or
 * removed (type 3).
 */
public class CommunityMgr
{
  private final Map<String, CommunityInternal> communities = new ConcurrentHashMap<String, CommunityInternal>();
  private final List<CommunityListener> listeners = new CopyOnWriteArrayList<CommunityListener>();

  public void addCommunityListener(CommunityListener listener)
  {
    listeners.add(listener);
  }

  public void removeCommunityListener(CommunityListener listener)
  {
    listeners.remove(listener);
  }

  public CommunityInternal getCommunity(String id)
  {
    return id == null ? null : communities.get(id);
  }

  public CommunityInternal[] getCommunities()
  {
    return communities.values().toArray(new CommunityInternal[0]);
  }

  public void addCommunity(CommunityInternal community)
  {
    communities.put(community.getId(), community);
    fire(new CommunityLifecycleEvent(1, community));
  }

  public void removeCommunity(CommunityInternal community)
  {
    communities.remove(community.getId());
    fire(new CommunityLifecycleEvent(3, community));
  }

  private void fire(CommunityLifecycleEvent event)
  {
    for (CommunityListener l : listeners)
    {
      l.handleCommunityLifecycleEvent(event);
    }
  }
}
