/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.imhub;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Hover help: shows the text kept under "TIP_TEXT" on the tree item under the mouse (else on the
 * control itself), and hides it when the mouse leaves or moves.
 */
public class ToolTipHandler
{
  private final ToolTip tip;

  public ToolTipHandler(Shell shell)
  {
    tip = new ToolTip(shell, SWT.BALLOON);
  }

  public void activateHoverHelp(final Control control)
  {
    Listener listener = new Listener()
    {
      public void handleEvent(Event event)
      {
        if (event.type != SWT.MouseHover)
        {
          tip.setVisible(false);
          return;
        }
        Widget item = control instanceof Tree ? ((Tree) control).getItem(new Point(event.x, event.y)) : null;
        Object text = item instanceof TreeItem ? item.getData("TIP_TEXT") : control.getData("TIP_TEXT"); //$NON-NLS-1$ //$NON-NLS-2$
        if (text != null)
        {
          tip.setMessage(text.toString());
          tip.setLocation(control.toDisplay(event.x + 8, event.y + 16));
          tip.setVisible(true);
        }
      }
    };
    control.addListener(SWT.MouseHover, listener);
    control.addListener(SWT.MouseExit, listener);
    control.addListener(SWT.MouseMove, listener);
    control.addListener(SWT.MouseDown, listener);
  }

  public void dispose()
  {
    tip.dispose();
  }
}
