/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.PersonImpl;

/**
 * Gives one person per contact id, with name and status from the directory data file.
 */
public final class PeopleUtil
{
  private static final Map<String, PersonImpl> people = new ConcurrentHashMap<String, PersonImpl>();

  private static final PeopleService service = new PeopleService()
  {
    public void remove(Person person, boolean notify)
    {
      people.remove(person.getContactId(), person);
    }

    public void resetDirectoryInfo(DirectoryInfo info, PersonInternal person, boolean notify)
    {
      ((PersonImpl) person).setDirectoryInfo(info);
    }
  };

  private PeopleUtil()
  {
  }

  public static PersonInternal getPerson(String contactId, String communityId, boolean create)
  {
    return people.computeIfAbsent(contactId, id -> new PersonImpl(id, communityId));
  }

  public static PeopleService getPeopleService()
  {
    return service;
  }
}
