/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.contacts.search;

/**
 * A person's directory data, by key (Title, MailAddress, Telephone, ...).
 */
public interface DirectoryInfo
{
  Object get(String key);

  void put(String key, Object value);
}
