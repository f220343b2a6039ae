/*
 * Custom-draws tree rows whose data is an OrgPerson by handling the SWT owner-draw events
 * MeasureItem, EraseItem and PaintItem for the viewer's tree. Measuring widens person rows to fit
 * the person's image, or a 31x16 slot when there is none, plus a gap. Erasing stops the native
 * foreground for those rows and, for selected rows, fills its own selection rectangle with
 * per-platform offsets. Painting then draws the image and name at per-platform indents; the mode
 * chooses the macOS selection offsets and, in MODE_MAC_IMAGE_INDENT, narrows the image slot.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A painter to draw the tree item.
 * The mode adjusts the selection and image placement:
 * MODE_EXTENDED_STATUS or MODE_MAC_IMAGE_INDENT.
 * 
 * All the modes will draw custom items.
 * 
 *
 */
public class PaintListener implements Listener {
	TreeViewer viewer;
	/**
	 * Gap in pixels between the image slot and the name; measuring and painting share it so the
	 * row width matches the drawn text.
	 */
	static int span = 10;
	/**
	 * Compared by equality rather than as a bit mask, so exactly one mode constant is expected.
	 */
	int mode = 0;

	public static final int MODE_EXTENDED_STATUS = 0x01;
	public static final int MODE_MAC_IMAGE_INDENT = 0x02;

	public PaintListener(TreeViewer viewer, int mode) {
		super();
		this.viewer = viewer;
		this.mode = mode;
	}

	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.MeasureItem:
			measureItem(event);
			break;
		case SWT.PaintItem:
			paintItem(event);
			break;
		case SWT.EraseItem:
			eraseItem(event);
			break;
		}
	}

	protected void measureItem(Event event) {
		if (event.item.getData() instanceof OrgPerson) {
			OrgPerson person = (OrgPerson) event.item.getData();
			Image icon = person.getImage();
			Rectangle shiftbounds = null;
			if (icon != null) {
				shiftbounds = icon.getBounds();
			} else {
				// With no image the slot is 16*2-1 = 31 by 16. Example: a 16x16 icon adds 16 + 10
				// = 26 to the width and makes the row at least 18 high.
				shiftbounds = new Rectangle(0, 0, 16 * 2 - 1, 16);
			}
			event.width += shiftbounds.width + span;
			event.height = Math.max(event.height, shiftbounds.height + 2);

		}
	}

	// the customized paint
	protected void paintItem(Event event) {
		if (event.item.getData() instanceof OrgPerson) {
			OrgPerson person = (OrgPerson) event.item.getData();
			Image icon = person.getImage();
			Rectangle shiftbounds = null;
			if (icon != null) {
				shiftbounds = icon.getBounds();
			} else {
				shiftbounds = new Rectangle(0, 0, 16 * 2 - 1, 16);
			}
			// In this mode the text is placed as if the image were 15 pixels wide, whatever its
			// real width.
			if (mode == MODE_MAC_IMAGE_INDENT) {
				shiftbounds.width = 15;
			}

			// We are doing the image/text shift here
			int indent = 0;
			// Shifts drawing left by 25 pixels on macOS Leopard and by 23 on Linux; other
			// platforms draw at event.x.
			if (OSUtils.isMacLeopard()) {
				indent = -20 - 5;
			} else if (OSUtils.isLinux()) {
				indent = -17 - 6;
			}

			int x = event.x + indent;
			// Centres the image vertically: a 20-high row with a 16-high image gives y_span 2, and
			// a slot taller than the row gives 0 instead of a negative offset.
			int y_span = Math.max(0, (event.height - shiftbounds.height) / 2);
			int y = event.y + y_span;

			if (icon != null) {
				event.gc.drawImage(icon, x, y);
			}
			String text = person.getName();
			// The name is drawn transparently at the image's y, past the image slot and the span
			// gap.
			event.gc.drawText(text, x + shiftbounds.width + span, y, true);
		}
	}

	// background erasing
	protected void eraseItem(Event event) {
		TreeItem item = (TreeItem) event.item;
		// we will handle the drawing by ourself
		if (item.getData() instanceof OrgPerson) {
			// Clearing FOREGROUND keeps SWT from drawing the default text and image, which
			// paintItem draws instead.
			event.detail &= ~SWT.FOREGROUND;
		}
		// Unselected rows keep the native background.
		if ((event.detail & SWT.SELECTED) == 0) {
			// nothing to do
			return;
		}

		int shift = 0;
		GC gc = event.gc;
		Rectangle clientArea = item.getBounds();
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();

		// Selection colours are applied only while the tree has focus; otherwise the rectangle is
		// filled with whatever background the GC already has.
		if (viewer.getTree().isFocusControl()) {
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
		}

		// shift the selection rectangle per platform
		if (OSUtils.isWin32()) {
			if (item.getData() instanceof OrgPerson)
				clientArea.x += 20;
			else
				clientArea.x += 3;
		} else if (OSUtils.isLinux()) {
			if (item.getData() instanceof OrgPerson)
				clientArea.x -= 17;
		} else if (OSUtils.isMac()) {
			if (item.getData() instanceof OrgPerson) {
				// image
				if (((OrgPerson) item.getData()).getImage() != null) {
					switch (mode) {
					case MODE_EXTENDED_STATUS:
						clientArea.x += 20;
						break;
					case MODE_MAC_IMAGE_INDENT:
						clientArea.x += 4;
						break;
					}
				} else {
					// no image
					switch (mode) {
					case MODE_EXTENDED_STATUS:
						clientArea.x += 42;
						break;
					case MODE_MAC_IMAGE_INDENT:
						clientArea.x += 24;
						break;
					}
				}

			} else {
				// Non-person rows on macOS start 32 pixels further left, and shift adds the same
				// 32 to the width below so the right edge stays in place.
				clientArea.x -= 32;
				shift += 32;
			}
		}

		// The width covers only the item text plus 3 pixels, not the whole row.
		clientArea.width = gc.textExtent(item.getText()).x + 3;
		clientArea.width += shift;

		gc.fillRectangle(clientArea);

		// Colours are restored before SELECTED is cleared from the event; clearing it keeps the
		// native highlight from being drawn over this one.
		gc.setForeground(oldForeground);
		gc.setBackground(oldBackground);

		// remove the select in the event,
		event.detail &= ~SWT.SELECTED;
	}
}
