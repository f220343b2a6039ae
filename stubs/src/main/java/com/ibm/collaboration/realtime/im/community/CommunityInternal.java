/*
 * Stand-in for the messaging client's community API (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * A community with its listeners.
 */
public interface CommunityInternal extends Community
{
  String getAlias();

  void addListener(CommunityListener listener);

  void removeListener(CommunityListener listener);
}
