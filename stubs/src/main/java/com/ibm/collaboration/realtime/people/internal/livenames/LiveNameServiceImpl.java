/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.GroupActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;

/**
 * The live name service: action filters per context and context menus.
 */
public class LiveNameServiceImpl
{
  public LiveNameActionFilter getLiveNameActionFilter(String context)
  {
    return new LiveNameActionFilter(context);
  }

  public GroupActionFilter getGroupActionFilter(String context)
  {
    return new GroupActionFilter(context);
  }

  public LiveNameContextMenu createLiveNameContextMenu()
  {
    return new LiveNameContextMenu();
  }
}
