/*
 * Supplies the fixed "..." label, type description and cached icon for a peer placeholder child;
 * OrgWidget.removePeerMarker finds it by this exact class, so subclasses would not be removed.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.swt.graphics.Image;

/**
 * A marker to mark a peer node.
 * 
 *
 */
public class PeerMarker extends Marker {
	private final static String TYPE_DESC = "PeerMarker"; //$NON-NLS-1$

	@Override
	public String getTypeDesc() {
		return TYPE_DESC;
	}

	@Override
	public Image getImage() {
		return ImageCache.getImage(OrgTreeActivator.getDefault(), "images/generic_contact_pair_16.png"); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return "..."; //$NON-NLS-1$
	}
}
