/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people;

/**
 * A group of the user's contact list.
 */
public interface PrivateGroup extends Group
{
  void setName(String name);

  void addPerson(Person person);

  void addSubGroup(PrivateGroup group);
}
