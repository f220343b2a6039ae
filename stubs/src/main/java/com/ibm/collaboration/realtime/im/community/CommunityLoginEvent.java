/*
 * Stand-in for the messaging client's community API (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * Community login event; type: 1 logged in, 2 logged out.
 */
public class CommunityLoginEvent extends CommunityEvent
{
  public CommunityLoginEvent(int type, Community community)
  {
    super(type, community);
  }
}
