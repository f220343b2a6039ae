package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.swt.graphics.Image;

/**
 * A marker to mark a node whose children are being retrieved.
 * 
 *
 */
public class RetrievalMarker extends Marker {
	/**
	 * OrgWidget adds and removes this marker by class, so removeRetrievalMarker matches this exact
	 * class, not TYPE_DESC.
	 */
	private final static String TYPE_DESC = "RetrievalMarker"; //$NON-NLS-1$

	@Override
	public String getTypeDesc() {
		return TYPE_DESC;
	}

	@Override
	public Image getImage() {
		return ImageCache.getImage(OrgTreeActivator.getDefault(), "images/retrieving_16.png"); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return Messages.nodeRetrieving; 
	}
}
