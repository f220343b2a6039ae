/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.util;

import org.eclipse.core.runtime.Platform;

/**
 * Operating system tests.
 */
public final class OSUtils
{
  private OSUtils()
  {
  }

  public static boolean isLinux()
  {
    return Platform.OS_LINUX.equals(Platform.getOS());
  }

  public static boolean isMac()
  {
    return Platform.OS_MACOSX.equals(Platform.getOS());
  }

  public static boolean isMacLeopard()
  {
    return isMac() && System.getProperty("os.version", "").startsWith("10.5"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  public static boolean isWin32()
  {
    return Platform.OS_WIN32.equals(Platform.getOS());
  }
}
