/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.ui.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Images of plug-in bundles, created once per bundle and path.
 */
public final class ImageCache
{
  private static final Map<String, Image> images = new ConcurrentHashMap<String, Image>();

  private ImageCache()
  {
  }

  /**
   * @return the image at that path inside the plug-in's bundle, or null when it is missing.
   */
  public static Image getImage(AbstractUIPlugin plugin, String path)
  {
    if (plugin == null)
    {
      return null;
    }
    String id = plugin.getBundle().getSymbolicName();
    return images.computeIfAbsent(id + "/" + path, key -> { //$NON-NLS-1$
      ImageDescriptor d = AbstractUIPlugin.imageDescriptorFromPlugin(id, path);
      return d == null ? null : d.createImage();
    });
  }
}
