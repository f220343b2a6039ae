package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.BundleContext;

/**
 * Activator for org tree plugin.
 */
public class OrgTreeActivator extends RtcUIPlugin
{
  /** Plugin ID. */
  public static final String BUNDLE_ID = "com.ibm.collaboration.realtime.orgtree";
  /** Delay after login before querying for root node. */
  public static final String PREF_QUERY_ROOT_POST_LOGIN_DELAY = "queryRootJobPostLoginDelay";
  /** Look up offline queries. */
  public static final String PREF_LOOKUP_OFFLINE_QUERIES = "lookupOfflineQueries";
  /** Refresh directory info from org tree node data. */
  public static final String PREF_REFRESH_DIR_INFO = "refreshDirectoryInfo";
  /** Delay before refreshing directory info. */
  public static final String PREF_REFRESH_DIR_INFO_DELAY = "refreshDirectoryInfoDelay";
  /** Show 'reset org tree' action. */
  public static final String PREF_SHOW_RESET_ORGTREE_ACTION = "showResetOrgTreeAction";
  /** Show 'org tree service version info' action. */
  public static final String PREF_SHOW_ORGTREE_SVC_VERSION_ACTION = "showOrgTreeSvcVersionAction";
  /** Contact community must match the org tree community. */
  public static final String PREF_CONTACT_COMMUNITY_MUST_MATCH_ORGTREE_COMMUNITY = "contactCommunityMustMatchOrgTreeCommunity";
  /** No sort. */
  public static final String PREF_NO_SORT = "noSort";
  
  /** Plugin instance reference. */
  private static OrgTreeActivator plugin;

  /** {@inheritDoc} */
  @Override
  public void start(BundleContext context) throws Exception
  {
    // The shared reference is set only after the superclass start returns, so getDefault() returns
    // null until startup has completed.
    super.start(context);
    plugin = this;
  }
  
  /** {@inheritDoc} */
  @Override
  public void stop(BundleContext context) throws Exception
  {
    // The reference is cleared before the superclass stop, so callers of getDefault() see null
    // while shutdown is running.
    plugin = null;
    super.stop(context);
  }
  
  /**
   * Return default instance of this plugin.
   * @return Default instance reference.
   */
  public static OrgTreeActivator getDefault()
  {
    // Returns null before start and after stop. Pending cache-save jobs are found through this
    // instance.
    return plugin;
  }
  
  /**
   * Whether the contact community must match the org tree community.
   * Default is true.
   */
  public static boolean contactCommunityMustMatchOrgTreeCommunity()
  {
    // The null lookup order searches the default scopes. An unset preference gives true.
    IPreferencesService pService = Platform.getPreferencesService();
    return pService.getBoolean(BUNDLE_ID, PREF_CONTACT_COMMUNITY_MUST_MATCH_ORGTREE_COMMUNITY, true, null);
  }
}
