/*
 * Models one node of the org tree for display: it wraps an OrgNode from the data layer together
 * with a community id, a parent link and a lazily created child list. Subclasses supply the type
 * description and image, and marker subclasses act as placeholder children for retrieval, offline
 * query, peer and failure states. Children are keyed by node id, so adding a child whose id is
 * already present only updates the parent link. The expanded flag and other attributes live on the
 * wrapped OrgNode, so they are ignored, and expansion reads as false, when that node is null.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.orgtree.OrgNode;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * The general presentation class for org node in the tree
 * 
 *
 */
public abstract class OrgWidget {
	/**
	 * Zero-length result that getChildren returns when no child list exists yet, so callers never
	 * receive null.
	 */
	protected static OrgWidget[] EMPTY_ARRAY = new OrgWidget[0];
	public static final String ATTR_EXPANDED = "expanded"; //$NON-NLS-1$

	// the actual data object
	protected OrgNode orgNode;
	/**
	 * Set by addChild and cleared by removeChild; getPath walks it up to the root.
	 */
	protected OrgWidget parent;
	/**
	 * Stays null until the first addChild; readers treat null as having no children.
	 */
	protected ArrayList<OrgWidget> children;
	/**
	 * Changes to children, and the copies getChildren makes, lock on this object rather than on the
	 * list itself.
	 */
	protected Object childrenMutex = new Object();
	protected String communityId;

	public OrgWidget(OrgNode orgNode, String communityId) {
		this.orgNode = orgNode;
		this.communityId = communityId;
	}

	public OrgNode getOrgNode() {
		return orgNode;
	}

	public String getCommunityId() {
		return this.communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getNodeId() {
		String id = null;
		if (orgNode != null) {
			id = orgNode.getId();
		}
		return id;
	}

	public String getName() {
		String name = null;
		if (orgNode != null) {
			name = orgNode.getName();
		}
		return name;
	}

	public abstract String getTypeDesc();

	public abstract Image getImage();

	public boolean hasChildren() {
		if (this.children != null &&
				this.children.size() > 0) {
			return true;
		}
		return false;
	}

	public void addRetrievalMarker() {
		this.addChild(new RetrievalMarker());
	}

	public void removeRetrievalMarker() {
		this.removeMarker(RetrievalMarker.class);
	}

	public void addOfflineQueryMarker() {
		this.addChild(new OfflineQueryMarker());
	}

	public void removeOfflineQueryMarker() {
		this.removeMarker(OfflineQueryMarker.class);
	}

	public void addPeerMarker() {
		this.addChild(new PeerMarker());
	}

	public void removePeerMarker() {
		this.removeMarker(PeerMarker.class);
	}

	public void addFailureMarker() {
		this.addChild(new FailureMarker());
	}

	public void removeFailureMarker() {
		this.removeMarker(FailureMarker.class);
	}

	/**
	 * Matches the exact runtime class, so subclasses of markClass are not matched, and removes
	 * only the first match; two RetrievalMarker children need two calls.
	 */
	public void removeMarker(Class<?> markClass) {
		if (this.children != null) {
			synchronized (childrenMutex) {
				OrgWidget toRemove = null;
				for (OrgWidget w : this.children) {
					if (w.getClass().equals(markClass)) {
						toRemove = w;
						break;
					}
				}
				if (toRemove != null) {
					this.removeChild(toRemove);
				}
			}
		}
	}

	/**
	 * A widget not in the list is left untouched, including its parent link; a removed widget has
	 * its parent link cleared.
	 */
	public void removeChild(OrgWidget w) {
		if (this.children != null) {
			if (this.children.contains(w)) {
				synchronized (childrenMutex) {
					this.children.remove(w);
					w.setParent(null);
				}
			}
		}
	}

	/**
	 * Removes from a snapshot because removeChild edits the live list; Java monitors are
	 * reentrant, so removeChild taking childrenMutex again on the same thread does not block.
	 */
	public void removeChildren() {
		if (this.children != null) {
			synchronized (childrenMutex) {
				Object[] removes = this.children.toArray();
				for (int i = removes.length - 1; i >= 0; i--) {
					if (removes[i] instanceof OrgWidget) {
						this.removeChild((OrgWidget) removes[i]);
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Inserts each node at its own array index, so the new nodes come first in array order.
	 * Example: children [x] plus [a, b] gives [a, b, x]; if a is already present, a is skipped and
	 * b still goes to index 1.
	 */
	public void addChildren(OrgWidget[] nodes) {
		synchronized (childrenMutex) {
			for (int i = 0; i < nodes.length; i++) {
				this.addChild(nodes[i], i);
			}
		}
	}

	public void addChild(OrgWidget n) {
		this.addChild(n, -1);
	}

	public OrgWidget[] getChildren() {
		OrgWidget[] result = EMPTY_ARRAY;
		if (this.children != null) {
			synchronized (childrenMutex) {
				result = this.children.toArray(new OrgWidget[this.children.size()]);
			}
		}
		return result;
	}

	/**
	 * An idx outside 0..size, including the -1 passed by addChild(n), appends; with 2 children,
	 * both idx 2 and idx 5 append. The parent link is set even when a child with the same id is
	 * already present, and in that case the list keeps the existing widget.
	 */
	public void addChild(OrgWidget n, int idx) {
		synchronized (childrenMutex) {
			if (this.children == null) {
				this.children = new ArrayList<OrgWidget>();
			}

			// add to the children if it's not yet there
			if (!this.containsChild(n.getNodeId())) {
				if (idx >= 0 && idx <= this.children.size()) {
					this.children.add(idx, n);
				} else {
					this.children.add(n);
				}
			}

			// update parent
			n.setParent(this);
		}
	}

	/**
	 * Compares node ids rather than identities; a null id never matches, so a child with a null
	 * node id is always added.
	 */
	public boolean containsChild(String nodeId) {
		boolean contains = false;
		if (nodeId != null) {
			if (this.children != null &&
					this.children.size() > 0) {
				synchronized (childrenMutex) {
					for (OrgWidget n : this.children) {
						if (nodeId.equals(n.getNodeId())) {
							contains = true;
							break;
						}
					}
				}
			}
		}
		return contains;
	}

	/**
	 * Returns the first child with the given node id, or null when the id is null or no child
	 * matches.
	 */
	public OrgWidget getChild(String nodeId) {
		OrgWidget match = null;
		if (nodeId != null) {
			if (this.children != null &&
					this.children.size() > 0) {
				synchronized (childrenMutex) {
					for (OrgWidget n : this.children) {
						if (nodeId.equals(n.getNodeId())) {
							match = n;
							break;
						}
					}
				}
			}
		}
		return match;
	}

	public OrgWidget getParent() {
		return this.parent;
	}

	public void setParent(OrgWidget n) {
		this.parent = n;
	}

	public Object getAttribute(String att) {
		Object ret = null;
		if (this.orgNode != null) {
			ret = this.orgNode.getAttribute(att);
		}
		return ret;
	}

	/**
	 * Stored as the text "true" or "false" on the wrapped node; without a wrapped node the call
	 * does nothing.
	 */
	public void setExpanded(boolean expanded) {
		if (this.orgNode != null) {
			this.orgNode.setAttribute(ATTR_EXPANDED, String.valueOf(expanded));
		}
	}

	/**
	 * Boolean.parseBoolean reads a missing attribute, or any text other than "true" in any case,
	 * as false.
	 */
	public boolean isExpanded() {
		boolean expanded = false;
		if (this.orgNode != null) {
			expanded = Boolean.parseBoolean((String) this.orgNode.getAttribute(ATTR_EXPANDED));
		}
		return expanded;
	}

	/**
	 * Joins names from the root down with slashes; for example, "Dev" under "Eng" under root
	 * "Corp" gives "Corp/Eng/Dev". A null name is appended as the text "null".
	 */
	public String getPath() {
		String path = null;
		if (this.parent != null) {
			String parentPath = this.parent.getPath();
			StringBuilder builder = new StringBuilder();
			builder.append(parentPath);
			builder.append("/"); //$NON-NLS-1$
			builder.append(this.getName());
			path = builder.toString();
		} else {
			path = this.getName();
		}
		return path;
	}

	@Override
	public String toString() {
		return new StringBuilder("OrgWidget [nodeId=").append(this.getNodeId()).append( //$NON-NLS-1$ 
				" type=").append(this.getTypeDesc()).append(" path=").append(this.getPath()).append( //$NON-NLS-1$ //$NON-NLS-2$ 
				"]" //$NON-NLS-1$
				).toString();
	}
}
