/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.Group;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The groups the client knows, by id.
 */
public class GroupService
{
  private final Map<String, Group> groups = new ConcurrentHashMap<String, Group>();

  public void cacheGroup(Group group)
  {
    if (group.getId() != null)
    {
      groups.put(group.getId(), group);
    }
  }

  public void addGroups(Group[] newGroups)
  {
    for (Group g : newGroups)
    {
      cacheGroup(g);
    }
  }
}
