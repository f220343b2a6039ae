/*
 * Stand-in for the messaging client's contact list (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.people.PrivateGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ContactListFile;

/**
 * The user's contact list: its root groups, saved to a file in the instance area.
 */
public class BuddyListMgr
{
  private static BuddyListMgr instance;
  private final List<PrivateGroup> rootGroups = new CopyOnWriteArrayList<PrivateGroup>();
  private final List<Runnable> saveListeners = new CopyOnWriteArrayList<Runnable>();

  public static synchronized BuddyListMgr getInstance()
  {
    if (instance == null)
    {
      instance = new BuddyListMgr();
      instance.rootGroups.addAll(ContactListFile.load());
    }
    return instance;
  }

  public void addRootGroup(PrivateGroup group)
  {
    rootGroups.add(group);
  }

  public PrivateGroup[] getRootGroups()
  {
    return rootGroups.toArray(new PrivateGroup[0]);
  }

  /**
   * Writes the contact list to its file and tells the listeners (the contacts view).
   */
  public void saveBuddyList()
  {
    ContactListFile.save(getRootGroups());
    for (Runnable r : saveListeners)
    {
      r.run();
    }
  }

  public void addSaveListener(Runnable listener)
  {
    saveListeners.add(listener);
  }

  public void removeSaveListener(Runnable listener)
  {
    saveListeners.remove(listener);
  }
}
