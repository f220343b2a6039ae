/*
 * Holds the org tree UI's user-visible texts, such as labels, hints, titles and warnings, as
 * static strings loaded from their own bundle on first use.
 */
package com.ibm.collaboration.realtime.orgtree.ui.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public final class Messages extends RtcMessages {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.orgtree.ui.strings.messages"; //$NON-NLS-1$

	/**
	 * The class has only static fields, so it is never instantiated.
	 */
	private Messages() {}

	public static String notSupportedForCommunity;
	public static String initialization;
	public static String collapseAllLable;
	public static String offlineHintNodeLable;
	public static String noChildrenHintNodeLable;
	public static String addToContactList;
	public static String noPathWarning;
	public static String nodeRetrieving;
	public static String noOrgView;
	public static String refreshTree;
	public static String noContact;
	public static String title1;
	public static String title2;
	public static String loginNeeded;
	public static String showPeers;
	
	static {
		// Keys are matched to field names, so spellings such as Lable must stay as they are in the
		// bundle.
		initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
