/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.magiccarpet;

/**
 * Listener of message events; handles none by default.
 */
public class MessageEventAdapter
{
  /** @return true when the event was handled. */
  public boolean handleMessageEvent(MessageEvent event)
  {
    return false;
  }
}
