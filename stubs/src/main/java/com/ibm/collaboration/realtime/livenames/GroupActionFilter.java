/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.livenames;

import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;

/**
 * Action filter of groups in one context.
 */
public class GroupActionFilter extends LiveNameActionFilter
{
  public GroupActionFilter(String context)
  {
    super(context);
  }
}
