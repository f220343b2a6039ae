/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

/**
 * The people service.
 */
public interface PeopleService
{
  /** Drops the person from the people the service watches. */
  void remove(Person person, boolean notify);

  /** Replaces the person's directory info. */
  void resetDirectoryInfo(DirectoryInfo info, PersonInternal person, boolean notify);
}
