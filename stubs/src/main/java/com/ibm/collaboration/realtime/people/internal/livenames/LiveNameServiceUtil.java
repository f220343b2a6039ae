/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

/**
 * Gives the live name service.
 */
public final class LiveNameServiceUtil
{
  private static final LiveNameServiceImpl service = new LiveNameServiceImpl();

  private LiveNameServiceUtil()
  {
  }

  public static LiveNameServiceImpl getLiveNameService()
  {
    return service;
  }
}
