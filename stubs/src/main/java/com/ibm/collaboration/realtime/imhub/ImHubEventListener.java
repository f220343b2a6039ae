/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.imhub;

/**
 * Listener of hub events.
 */
public interface ImHubEventListener
{
  void handleImHubEvent(ImHubEvent event);
}
