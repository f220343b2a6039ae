/*
 * A marker node labelled with the offline hint message. It has no image and reports
 * "OfflineQueryMarker" as its type description.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;

import org.eclipse.swt.graphics.Image;

public class OfflineQueryMarker extends Marker {
    
    private static final String TYPE_DESC = "OfflineQueryMarker";

    public String getTypeDesc() {
        return TYPE_DESC;
    }

    public Image getImage() {
        return null;
    }

    public String getName() {
        return Messages.offlineHintNodeLable;
    }
}
