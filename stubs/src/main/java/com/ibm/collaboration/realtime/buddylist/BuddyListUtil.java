/*
 * Stand-in for the messaging client's contact list (the client that loads the org tree plug-in
 * is not available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.buddylist;

import com.ibm.collaboration.realtime.people.actions.PersonAction;

import standin.ChatAction;

/**
 * Contact list helpers.
 */
public final class BuddyListUtil
{
  private BuddyListUtil()
  {
  }

  /**
   * @return the client's action of that id (the stand-in has the chat action), or null.
   */
  public static PersonAction getPersonAction(String id)
  {
    return ChatAction.ID.equals(id) ? new ChatAction() : null;
  }
}
