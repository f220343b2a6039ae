/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.internal.contacts.search;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Directory data held in a map.
 */
public class DirectoryInfoImpl implements DirectoryInfo
{
  private final Map<String, Object> values = new HashMap<String, Object>();

  public synchronized Object get(String key)
  {
    return values.get(key);
  }

  public synchronized void put(String key, Object value)
  {
    values.put(key, value);
  }
}
