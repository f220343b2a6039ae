/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.util;

import standin.Settings;

/**
 * What edition the client runs as, and its display options.
 */
public final class PlatformUtil
{
  private PlatformUtil()
  {
  }

  /** @return false: the stand-in is the stand-alone client, not one embedded in another host. */
  public static boolean isNotes()
  {
    return false;
  }

  /** @return the setting extendedStatus (default false). */
  public static boolean isExtendedStatusEnabled()
  {
    return Settings.getBoolean("extendedStatus", false); //$NON-NLS-1$
  }
}
