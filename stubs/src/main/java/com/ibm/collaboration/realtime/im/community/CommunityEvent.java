/*
 * Stand-in for the messaging client's community API (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * A community event: its type and community.
 */
public abstract class CommunityEvent
{
  private final int type;
  private final Community community;

  protected CommunityEvent(int type, Community community)
  {
    this.type = type;
    this.community = community;
  }

  public int getType()
  {
    return type;
  }

  public Community getCommunity()
  {
    return community;
  }
}
