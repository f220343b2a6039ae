/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The client's shared images (its art is not available: blank placeholders).
 */
public class ImageMgr
{
  private static final ImageMgr instance = new ImageMgr();
  private Image groupImage;

  public static ImageMgr getInstance()
  {
    return instance;
  }

  public synchronized Image getGroupImage()
  {
    if (groupImage == null)
    {
      groupImage = new Image(Display.getDefault(), 16, 16);
    }
    return groupImage;
  }
}
