/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.imhub;

/**
 * Event of the hub; type 1: the hub is ready.
 */
public class ImHubEvent
{
  private final int type;

  public ImHubEvent(int type)
  {
    this.type = type;
  }

  public int getType()
  {
    return type;
  }
}
