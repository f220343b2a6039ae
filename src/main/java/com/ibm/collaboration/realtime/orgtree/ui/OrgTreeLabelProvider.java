/*
 * Supplies the image, text, colour and font for each org tree row. Image and text come straight
 * from the OrgWidget. Colour and font depend on the element type, and for an OrgPerson on a status
 * code. That code comes from the person instance if one is returned, or else from the status
 * cached on the widget.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.people.PersonInternal;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Provide labels based on model objects.
 */
public class OrgTreeLabelProvider extends LabelProvider implements IColorProvider, IFontProvider
{
  /** {@inheritDoc} */
  @Override
  public Image getImage(Object element)
  {
    Image image = null;
    if (element instanceof OrgWidget)
    {
      image = ((OrgWidget) element).getImage();
    }
    return image;
  }
  
  /** {@inheritDoc} */
  @Override
  public String getText(Object element)
  {
    String text = null;
    if (element instanceof OrgWidget)
    {
      text = ((OrgWidget) element).getName();
    }
    return text;
  }

  /** {@inheritDoc} */
  public Color getBackground(Object element)
  {
    // Return null for default system color.
    return null;
  }

  /** {@inheritDoc} */
  public Color getForeground(Object element)
  {
    /*
     * In a high-contrast theme, use default coloring.
     */
    if (Display.getDefault().getHighContrast())
    {
      // Returning null lets the high-contrast system colours apply, so no status colouring is
      // shown.
      return null;
    }
    
    Color color = null;
    if (element instanceof OrgPerson)
    {
      PersonInternal pp = ((OrgPerson) element).getPerson(false);
      // With no person instance, this falls back to the widget's cached status, so
      // offline-looked-up entries still get coloured.
      int status = (pp == null) ? ((OrgPerson) element).getCachedStatus() : pp.getStatus(); 
      // Codes share colours: 1 and 6 use the online colour; 2, 5, 7 and 10 use away; 3 and 8 use
      // DnD; 4 uses not-using; 0 uses offline; -2 uses invalid; -1 uses unknown. Any other code
      // leaves null, which means the default foreground.
      if (status == 1)
      {
        color = ImHub.getDefault().getColorOnline();
      }
      else if (status == 6)
      {
        color = ImHub.getDefault().getColorOnline();
      }
      else if (status == 2)
      {
        color = ImHub.getDefault().getColorAway();
      }
      else if (status == 7)
      {
        color = ImHub.getDefault().getColorAway();
      }
      else if (status == 5)
      {
        color = ImHub.getDefault().getColorAway();
      }
      else if (status == 10)
      {
        color = ImHub.getDefault().getColorAway();
      }
      else if (status == 4)
      {
        color = ImHub.getDefault().getColorNotUsing();
      }
      else if (status == 3)
      {
        color = ImHub.getDefault().getColorDnD();
      }
      else if (status == 8)
      {
        color = ImHub.getDefault().getColorDnD();
      }
      else if (status == 0)
      {
        color = ImHub.getDefault().getColorOffline();
      }
      else if (status == -2)
      {
        color = ImHub.getDefault().getColorInvalid();
      }
      else if (status == -1)
      {
        color = ImHub.getDefault().getColorUnknown();
      }
    }
    else if (element instanceof OrgGroup)
    {
      color = ImHub.getDefault().getColorGroup();
    }
    else if (element instanceof Marker)
    {
      // Marker elements are drawn in system gray so they stand apart from person and group rows.
      color = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
    }
    return color; 
  }

  /** {@inheritDoc} */
  public Font getFont(Object element)
  {
    // Normal text font is the default for every element not matched below.
    Font font = ImHub.getDefault().getTextFont();
    if (element instanceof OrgGroup)
    {
      font = ImHub.getDefault().getBoldTextFont();
    }
    else if (element instanceof OrgPerson)
    {
      PersonInternal pp = ((OrgPerson) element).getPerson(false);
      // Uses the same status lookup as getForeground, so keep the two in step.
      int status = (pp == null) ? ((OrgPerson) element).getCachedStatus() : pp.getStatus(); 
      // Bold is used only for codes 1 and 6, the same codes getForeground paints in the online
      // colour. For example, status 2 keeps the normal font.
      if (status == 1 || status == 6)
      {
        font = ImHub.getDefault().getBoldTextFont();
      }
    }
    return font;
  }
}
