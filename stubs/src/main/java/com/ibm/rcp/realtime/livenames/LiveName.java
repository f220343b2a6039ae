/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.rcp.realtime.livenames;

/**
 * A name shown live (with presence) in the client.
 */
public interface LiveName
{
  String getDisplayName();

  /** @return the text of the name's hover card. */
  String getHoverText();
}
