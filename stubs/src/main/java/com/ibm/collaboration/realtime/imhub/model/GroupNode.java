/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.people.Group;

/**
 * A group as an element of the client's viewers.
 */
public class GroupNode
{
  private final Group group;

  public GroupNode(Group group)
  {
    this.group = group;
  }

  public Group getGroup()
  {
    return group;
  }

  @Override
  public String toString()
  {
    return group.getName();
  }
}
