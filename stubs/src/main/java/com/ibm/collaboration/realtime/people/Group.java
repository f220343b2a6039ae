/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people;

/**
 * A group of people.
 */
public interface Group
{
  String getId();

  String getName();

  /** @return "private" for the user's own groups. */
  String getType();

  Person[] getPersons();

  int getPersonCount();
}
