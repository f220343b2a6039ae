/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people;

import com.ibm.rcp.realtime.livenames.LiveName;

/**
 * A person of a community, with presence status.
 */
public interface Person extends LiveName
{
  String getContactId();

  String getCommunityId();

  int getStatus();

  boolean isExternal();
}
