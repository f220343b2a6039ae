/*
 * Stand-in for the messaging client's community API (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.im.community;

import java.util.ArrayList;
import java.util.List;

import standin.CommunityImpl;

/**
 * Finds communities. The stand-in has one community at start, on the host of the setting
 * defaultOrgTreeHost, logged in at once or after the setting loginDelay (ms).
 */
public final class CommunityUtil
{
  private static CommunityMgr mgr;
  private static String defaultCommunityId;

  private CommunityUtil()
  {
  }

  public static synchronized CommunityMgr getCommunityMgr()
  {
    if (mgr == null)
    {
      mgr = new CommunityMgr();
      CommunityImpl community = CommunityImpl.createDefault();
      defaultCommunityId = community.getId();
      mgr.addCommunity(community);
      community.loginAfterDelay();
    }
    return mgr;
  }

  public static String[] getCommunityIdsByHost(String host)
  {
    List<String> ids = new ArrayList<String>();
    for (CommunityInternal c : getCommunityMgr().getCommunities())
    {
      if (c.getHost().equalsIgnoreCase(host))
      {
        ids.add(c.getId());
      }
    }
    return ids.toArray(new String[ids.size()]);
  }

  public static CommunityInternal getCommunity(String id)
  {
    return getCommunityMgr().getCommunity(id);
  }

  public static boolean isDefaultCommunity(String id)
  {
    getCommunityMgr();
    return id != null && id.equals(defaultCommunityId);
  }

  public static CommunityInternal getDefaultCommunity()
  {
    return getCommunityMgr().getCommunity(defaultCommunityId);
  }
}
