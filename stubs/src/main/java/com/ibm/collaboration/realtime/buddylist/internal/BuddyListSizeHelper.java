/*
 * Stand-in for the messaging client's contact list (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.people.PrivateGroup;

import java.util.HashSet;
import java.util.Set;

import standin.PrivateGroupImpl;
import standin.Settings;

/**
 * Counts the contact list's people against the limit of the setting contactListSizeLimit
 * (-1: no limit).
 */
public class BuddyListSizeHelper
{
  private static final BuddyListSizeHelper instance = new BuddyListSizeHelper();

  public static BuddyListSizeHelper getInstance()
  {
    return instance;
  }

  /** @return true: the client limits the size of the contact list. */
  public boolean limitContactListSize()
  {
    return true;
  }

  public int getContactListSizeLimit()
  {
    return Settings.getInt("contactListSizeLimit", -1); //$NON-NLS-1$
  }

  /** @return the number of different people in the contact list. */
  public int getContactListPersonCount()
  {
    Set<String> ids = new HashSet<String>();
    for (PrivateGroup g : BuddyListMgr.getInstance().getRootGroups())
    {
      count((PrivateGroupImpl) g, ids);
    }
    return ids.size();
  }

  private static void count(PrivateGroupImpl group, Set<String> ids)
  {
    for (com.ibm.collaboration.realtime.people.Person p : group.getPersons())
    {
      ids.add(p.getContactId());
    }
    for (PrivateGroupImpl sub : group.getSubGroups())
    {
      count(sub, ids);
    }
  }
}
