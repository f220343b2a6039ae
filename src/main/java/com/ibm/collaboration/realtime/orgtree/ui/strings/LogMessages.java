/*
 * Holds the org tree UI's log message texts as public static strings, filled once from a localized
 * properties bundle when the class is first loaded. Callers read the fields directly.
 */
package com.ibm.collaboration.realtime.orgtree.ui.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	/**
	 * Base name of the properties bundle, resolved as a file at this package path.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.orgtree.ui.strings.logmessages";

	public static String warn_NoService;
	public static String warn_NoServiceFactory;
	public static String warn_Unrecognized_OrgNode_Type;
	public static String info_LookupInProgress;
	public static String warn_ServiceNotSupported;
	public static String warn_ParentNotFound;
	public static String warn_ParentNotFoundReason;
	public static String warn_NoChild;
	public static String warn_NoPathReason;
	public static String update_directory_data;
	
	public static String subscribe_widget;
	public static String unsubscribe_widget;
	public static String double_click;
	public static String tree_selection;
	public static String not_query_path_by_no_service;
	public static String not_query_path_by_not_logged_in;
	public static String query_root;
	public static String lookup_root;
	public static String event_received;
	public static String ancestor_found;
		
	static {
		// Binds each public static String field to the bundle key with the same name, so renaming
		// a field without renaming its key leaves that field without its text.
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
