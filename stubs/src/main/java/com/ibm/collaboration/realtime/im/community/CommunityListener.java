/*
 * Stand-in for the messaging client's community API (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * Listener of community events.
 */
public interface CommunityListener
{
  void handleCommunityLoginEvent(CommunityLoginEvent event);

  void handleCommunityLifecycleEvent(CommunityLifecycleEvent event);

  void handleCommunityServiceEvent(CommunityServiceEvent event);

  void handleCommunityStatusEvent(CommunityStatusEvent event);
}
