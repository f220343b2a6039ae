/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.magiccarpet;

/**
 * A message of the client's message processor.
 */
public class MessageEvent
{
  private final String type;

  public MessageEvent(String type)
  {
    this.type = type;
  }

  public String getType()
  {
    return type;
  }

  /** @return whether this event is of that type. */
  public boolean matches(String eventType)
  {
    return type.equals(eventType);
  }
}
