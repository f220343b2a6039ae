/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.rcp.ui.shelf;

/**
 * A shelf page of a window.
 */
public interface ShelfPage
{
  void showView(String id, String secondaryId, int mode);
}
