/*
 * Finds the tree rows currently inside the tree's client area, in display order. Starting at the
 * top item, it walks depth-first through descendants, then later siblings, then the later siblings
 * of each ancestor. The walk stops at the first row whose top edge lies outside the area.
 * Zero-height children are skipped along with their subtrees, but a zero-height sibling ends the
 * walk. Each helper returns true once a stop point is reached, which ends the whole search.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class VisibilityTest {

	TreeViewer treeViewer;

	public VisibilityTest(TreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}

	public TreeItem[] getAllVisibleItems() {

	    final Tree tree = treeViewer.getTree();

	    // A disposed tree, or one with no top item, gives an empty array.
	    if (tree.isDisposed()) {
	        return new TreeItem[0];
	    }

		Rectangle clientArea = tree.getClientArea();

		TreeItem topItem = tree.getTopItem();

		if (topItem == null) {
			return new TreeItem[0];
		}

		ArrayList<TreeItem> visibleItems = new ArrayList<TreeItem>();

		visibleItems.add(topItem);

		boolean allVisibleItemFound = getVisibleChildren(topItem, clientArea, visibleItems);

		if (!allVisibleItemFound) {
			// topItem's subtree ended inside the area, so the walk continues with its later
			// siblings.
			allVisibleItemFound = getVisibleSiblings(topItem, clientArea, visibleItems);
		}

		if (!allVisibleItemFound) {
			// In display order, an ancestor's later siblings come next. Example: if topItem is the
			// last child of group G, the walk continues with G's next sibling, then with the next
			// sibling of G's parent, until a walk reaches the bottom edge or no ancestor is left.
			TreeItem parent = topItem.getParentItem();
			while (parent != null) {
				if (getVisibleSiblings(parent, clientArea, visibleItems)) {
					break;
				}
				parent = parent.getParentItem();
			}
		}

		TreeItem[] result = new TreeItem[visibleItems.size()];
		visibleItems.toArray(result);

		return result;
	}

	private boolean getVisibleChildren(TreeItem item, Rectangle clientArea, ArrayList<TreeItem> visibleItems) {

		if (item == null) {
			return false;
		}

		TreeItem[] items = item.getItems();

		if (items == null) {
			return false;
		}

		for (int i = 0; i < items.length; i++) {

			// Recursion happens only inside this check, so a zero-height child's whole subtree is
			// skipped.
			if (isItemVisible(items[i])) {

				if (!isItemInBounds(items[i], clientArea)) {
					// The first child lying below the area ends the entire search.
					return true;
				}

				visibleItems.add(items[i]);

				if (getVisibleChildren(items[i], clientArea, visibleItems)) {
					return true;
				}
			}

		}

		return false;
	}

	private boolean getVisibleSiblings(TreeItem item, Rectangle clientArea, ArrayList<TreeItem> visibleItems) {
		TreeItem sibling = item;
		while (null != (sibling = getNextSibling(sibling))) {

			if (isItemVisible(sibling)) {

				if (!isItemInBounds(sibling, clientArea)) {
					return true;
				}

				visibleItems.add(sibling);
			}
			else {
				// A zero-height sibling ends the walk, the same as one below the area.
				return true;
			}

			// A sibling's descendants come before the next sibling in display order.
			boolean childInBounds = getVisibleChildren(sibling, clientArea, visibleItems);

			if (childInBounds) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the top edge is tested, so a row cut off at the bottom still counts as in bounds, and
	 * so does a row scrolled or indented out of sight horizontally.
	 */
	private boolean isItemInBounds(TreeItem item, Rectangle clientArea) {
		Rectangle itemBounds = item.getBounds();
		return itemBounds.y >= clientArea.y && itemBounds.y < clientArea.y + clientArea.height;
	}

	private boolean isItemVisible(TreeItem item) {
		if (item.getBounds().height > 0) {
			return true;
		}
		return false;
	}

	private TreeItem getNextSibling(TreeItem item) {

		if (item == null) {
			return null;
		}

		TreeItem parentItem = item.getParentItem();

		// root level
		if (parentItem == null) {
			// Root items have no parent item, so their index comes from the Tree itself.
			Tree tree = item.getParent();

			int index = tree.indexOf(item);

			// An item its parent doesn't list has no next sibling.
			if (index == -1) {
				return null;
			}

			if ((index + 1) < tree.getItemCount()) {
				return tree.getItem(index + 1);
			}

			return null;
		}

		{
			int index = parentItem.indexOf(item);

			if (index == -1) {
				return null;
			}

			if ((index + 1) < parentItem.getItemCount()) {
				return parentItem.getItem(index + 1);
			}

			return null;
		}

	}

}
