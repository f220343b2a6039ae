/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.magiccarpet;

/**
 * Types of message events.
 */
public interface MessageEventConstants
{
  /** The current user was reset. */
  String ResetUser = "ResetUser"; //$NON-NLS-1$
}
