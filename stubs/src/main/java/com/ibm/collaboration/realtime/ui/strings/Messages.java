/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.ui.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Strings of the client.
 */
public final class Messages extends NLS
{
  private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.ui.strings.messages"; //$NON-NLS-1$

  /** The client's name. */
  public static String sametime;

  static
  {
    initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages()
  {
  }
}
