/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.graphics.Image;

/**
 * A person with its presence listeners, data and directory info. Properties fired: "status",
 * "alerts", "statusImgKey".
 */
public interface PersonInternal extends Person
{
  void setDisplayName(String name);

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  Image getStatusImage();

  Object getData(String key);

  void setData(String key, Object value);

  DirectoryInfo getDirectoryInfo();
}
