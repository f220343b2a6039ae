/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.PrivateGroup;

import standin.PrivateGroupImpl;

/**
 * Group helpers.
 */
public final class GroupUtil
{
  private static final GroupService service = new GroupService();

  private GroupUtil()
  {
  }

  public static GroupService getGroupService()
  {
    return service;
  }

  public static PrivateGroup getNewPrivateGroup()
  {
    return new PrivateGroupImpl();
  }
}
