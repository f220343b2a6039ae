package com.ibm.collaboration.realtime.orgtree.ui;

/**
 * Base of the placeholder nodes shown in place of a node's children (retrieving, offline,
 * failure, peers). A marker has no org node, so it has no node id and is never matched by id.
 */
public abstract class Marker extends OrgWidget {

	public Marker() {
		super(null, null);
	}
}
