/*
 * Stand-in for the messaging client's community API (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * Empty CommunityListener.
 */
public class CommunityListenerAdapter implements CommunityListener
{
  public void handleCommunityLoginEvent(CommunityLoginEvent event)
  {
  }

  public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event)
  {
  }

  public void handleCommunityServiceEvent(CommunityServiceEvent event)
  {
  }

  public void handleCommunityStatusEvent(CommunityStatusEvent event)
  {
  }
}
