/*
 * Stand-in for the messaging client's community API (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * Community status event; type: the user's status changed.
 */
public class CommunityStatusEvent extends CommunityEvent
{
  public CommunityStatusEvent(int type, Community community)
  {
    super(type, community);
  }
}
