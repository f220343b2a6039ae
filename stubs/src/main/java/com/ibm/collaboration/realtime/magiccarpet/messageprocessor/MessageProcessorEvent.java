/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

/**
 * Event of the message processor; type 1: started.
 */
public class MessageProcessorEvent
{
  private final int type;

  public MessageProcessorEvent(int type)
  {
    this.type = type;
  }

  public int getType()
  {
    return type;
  }
}
