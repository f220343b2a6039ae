/*
 * A marker node labelled with the no-children hint message. It has no image and reports
 * "FailureMarker" as its type description.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;

import org.eclipse.swt.graphics.Image;

public class FailureMarker extends Marker {
    
    private static final String TYPE_DESC = "FailureMarker";

    public String getTypeDesc() {
        return TYPE_DESC;
    }

    public Image getImage() {
        return null;
    }

    public String getName() {
        return Messages.noChildrenHintNodeLable;
    }
}
