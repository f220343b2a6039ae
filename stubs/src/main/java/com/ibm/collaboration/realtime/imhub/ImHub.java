/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.imhub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * The client's hub: presence colours and fonts, and the hooks of its viewers.
 */
public class ImHub
{
  private static final ImHub instance = new ImHub();
  private final List<ImHubEventListener> listeners = new CopyOnWriteArrayList<ImHubEventListener>();
  private final List<TreeViewer> hookedViewers = new CopyOnWriteArrayList<TreeViewer>();

  public static ImHub getDefault()
  {
    return instance;
  }

  private static Color color(int swtColor)
  {
    return Display.getDefault().getSystemColor(swtColor);
  }

  public Color getColorOnline()
  {
    return color(SWT.COLOR_DARK_GREEN);
  }

  public Color getColorAway()
  {
    return color(SWT.COLOR_DARK_YELLOW);
  }

  public Color getColorNotUsing()
  {
    return color(SWT.COLOR_DARK_CYAN);
  }

  public Color getColorDnD()
  {
    return color(SWT.COLOR_RED);
  }

  public Color getColorOffline()
  {
    return color(SWT.COLOR_GRAY);
  }

  public Color getColorInvalid()
  {
    return color(SWT.COLOR_DARK_RED);
  }

  public Color getColorUnknown()
  {
    return color(SWT.COLOR_DARK_MAGENTA);
  }

  public Color getColorGroup()
  {
    return color(SWT.COLOR_DARK_BLUE);
  }

  public Font getTextFont()
  {
    return JFaceResources.getDefaultFont();
  }

  public Font getBoldTextFont()
  {
    return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
  }

  /**
   * Hooks the client's selection listeners (chat, business card) to the viewer.
   * @return true when hooked.
   */
  public boolean hookupSelectionListeners(TreeViewer viewer)
  {
    hookedViewers.add(viewer);
    return true;
  }

  public void unhookSelectionListeners(TreeViewer viewer)
  {
    hookedViewers.remove(viewer);
  }

  public void addImHubEventListener(ImHubEventListener listener)
  {
    listeners.add(listener);
  }

  public void removeImHubEventListener(ImHubEventListener listener)
  {
    listeners.remove(listener);
  }
}
