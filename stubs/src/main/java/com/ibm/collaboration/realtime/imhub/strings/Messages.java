/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.imhub.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Strings of the client's hub.
 */
public final class Messages extends NLS
{
  private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.imhub.strings.messages"; //$NON-NLS-1$

  public static String addToContactList;
  public static String contactListImportWarning;
  public static String contactListSize;
  public static String addcontact_dialog_messagebox_message8;

  static
  {
    initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages()
  {
  }
}
