/*
 * Stand-in for the messaging client's community API (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * A community: one server connection.
 */
public interface Community
{
  boolean isLoggedIn();

  /** @return the session object that services are asked for. */
  Object getRtcSession();

  /** @return the service of that type, or null. */
  Object getService(String type);

  String getId();

  String getHost();
}
