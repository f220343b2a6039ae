package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;

/**
 * 
 * Adapter class for the CommunityListener interface.
 * 
 */

public class CommunityAdapter implements CommunityListener {

	/**
	 * Handler for login events
	 * @param communityEvent
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent communityEvent) {

	}

	/**
	 * Handler for lifecycle events
	 * @param communityEvent
	 */
	public void handleCommunityLifecycleEvent( CommunityLifecycleEvent communityEvent) {

	}

	/**
	 * Handler for service events
	 * @param communityEvent
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent communityEvent) {

	}

	/**
	 * Handler for status events
	 * @param communityEvent
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent communityEvent) {

	}
}
