/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.rcp.ui.shelf;

/**
 * A workbench window with shelf pages (only in the client's Notes edition).
 */
public interface IWorkbenchWindowWithShelfPages
{
  ShelfPage getShelfPage(String id);
}
