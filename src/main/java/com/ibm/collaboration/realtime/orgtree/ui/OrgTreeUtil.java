package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.orgtree.OrgNode;
import com.ibm.collaboration.realtime.orgtree.OrgTreeCacheProvider;
import com.ibm.collaboration.realtime.orgtree.OrgTreeService;
import com.ibm.collaboration.realtime.orgtree.OrgTreeServiceFactory;
import com.ibm.collaboration.realtime.orgtree.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.OrgTreeSvcUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;

/**
 * Utility class for OrgTree service.
 */
public class OrgTreeUtil
{

  /** Logger reference. */
  private final static Logger    logger = Logger.getLogger(OrgTreeUtil.class.getPackage().getName());
  /** Active org tree viewer. */
  private static OrgTreeViewer   activeOrgTreeViewer;
  /** Directory info timestamp. */
  public static final String     ORG_TREE_REFRESH_TIMESTAMP = "orgTreeRefreshTimestamp";
  
  /** Cache provider. */
  private static OrgTreeCacheProvider orgTreeCacheProvider;
  
  /**
   * Return the OrgTree service for specified community. Returns null if the community
   * is null or not logged in.
   * Note: The cache provider of the first service factory found is cached as well.
   * @param community The community.
   * @return The service.
   */
  public static OrgTreeService getOrgTreeService(Community community)
  {
    // Null comes back for a null community, a community that is not logged in, or any failure
    // below.
    OrgTreeService orgTreeSvc = null;
    if (community != null && community.isLoggedIn())
    {
      try
      {
        OrgTreeServiceFactory orgTreeServiceFactory = getOrgTreeServiceFactory(community);
        // If the factory lookup returned null, this call throws. The failure is caught below and
        // logged as no service.
        orgTreeSvc = orgTreeServiceFactory.getOrgTreeService(community.getRtcSession());
        
        // Only the first factory's cache provider is kept, and it then serves every community. A
        // later community's provider is never stored.
        if (orgTreeCacheProvider == null)
        {
          // Note: This is cached and used for all communities.
          orgTreeCacheProvider = orgTreeServiceFactory.getOrgTreeCacheProvider();
        }
      }
      catch (Exception e)
      {
        if (logger.isLoggable(Level.WARNING))
        {
          logger.log(Level.WARNING, LogMessages.warn_NoService, e);
        }
      }
    }
    return orgTreeSvc;
  }
  
  /**
   * Return the service factory.
   * @param community The community.
   * @return The service factory.
   */
  public static OrgTreeServiceFactory getOrgTreeServiceFactory(Community community)
  {
    OrgTreeServiceFactory orgTreeServiceFactory = null;
    try
    {
      // Any lookup failure is logged and turned into a null return.
      orgTreeServiceFactory = (OrgTreeServiceFactory) community.getService(OrgTreeServiceFactory.SERVICE_TYPE);
    }
    catch (Exception e)
    {
      if (logger.isLoggable(Level.WARNING))
      {
        logger.log(Level.WARNING, LogMessages.warn_NoServiceFactory, e);
      }
    }
    return orgTreeServiceFactory;
  }
  
  /////////////////
  // Cache Utils //
  /////////////////
  
  /**
   * OrgTree cache has been updated and should be saved.
   */
  public static void updateOrgTreeCache()
  {
    // If no provider, we are done.
    if (orgTreeCacheProvider != null)
    {
      // Without a provider nothing can be saved, so no job is scheduled.
      scheduleSaveOrgTreeCacheJob(); 
    }
  }
  
  /**
   * Save cache after delay.
   */
  private synchronized static void scheduleSaveOrgTreeCacheJob()
  {
    // Synchronized so that finding, cancelling and rescheduling the single save job cannot
    // interleave between callers.
    SaveOrgTreeCacheJob job = getSaveOrgTreeCacheJob();
    // Each update pushes the save back to 2000 ms after the latest call. For example, updates at 0
    // ms and 1500 ms give one save at about 3500 ms.
    job.schedule(2000);
  }
  
  /**
   * Return save cache settings job.
   * @return Save cache settings job.
   */
  private static SaveOrgTreeCacheJob getSaveOrgTreeCacheJob()
  {
    SaveOrgTreeCacheJob job = null;
    // Pending saves are found by the plugin instance as job family, which belongsTo() matches.
    Job[] jobs = Job.getJobManager().find(OrgTreeActivator.getDefault());
    for (Job tmpJob : jobs)
    {
      if (tmpJob instanceof SaveOrgTreeCacheJob)
      {
        job = (SaveOrgTreeCacheJob) tmpJob;
        // An existing job is cancelled and reused rather than duplicated, so at most one save job
        // is pending.
        job.cancel();
        break;
      }
    }
    if (job == null)
    {
      job = new SaveOrgTreeCacheJob();
    }
    return job;
  }
  
  /**
   * Save org tree cache.
   */
  private static class SaveOrgTreeCacheJob extends Job
  {
    /**
     * Save OrgTree cache job constructor.
     */
    SaveOrgTreeCacheJob()
    {
      super("SaveOrgTreeCacheJob");
      // System jobs run without showing in the progress UI.
      setSystem(true);
    }
  
    /** {@inheritDoc} */
    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
      // The provider is read again at run time because the job runs after a delay.
      if (orgTreeCacheProvider != null)
      {
        orgTreeCacheProvider.saveCache();
      }
      return Status.OK_STATUS;
    }
    
    /**
     * {@inheritDoc}
     * Lets pending save jobs be found by the plugin instance.
     */
    @Override
    public boolean belongsTo(Object family)
    {
      if (family instanceof OrgTreeActivator)
      {
        return true;
      }
      return false;
    }
  }
  
  /**
   * Reset org tree cache.
   */
  public static void resetOrgTreeCache()
  {
    if (orgTreeCacheProvider != null)
    {
      orgTreeCacheProvider.resetCache();
    }
  }
  
  /**
   * Remove specified node and all child nodes from cache.
   * @param nodeId The node id.
   */
  public static void removeChildrenFromOrgTreeCache(String nodeId)
  {
    if (orgTreeCacheProvider != null)
    {
      orgTreeCacheProvider.removeChildrenFromCache(nodeId);
    }
  }
  
  ////////////////////////////////
  // OrgTree Community Settings //
  ////////////////////////////////
  
  /**
   * Return default OrgTree community.
   */
  public static CommunityInternal getDefaultOrgTreeCommunity()
  {
    // Get default host.
    CommunityInternal community = null;
    IPreferencesService pService = Platform.getPreferencesService();
    // The host is read from the core realtime bundle's preferences, not from this plugin's own.
    String host = pService.getString("com.ibm.collaboration.realtime", "defaultOrgTreeHost", null, null);
    // A blank or unset host falls back to the system default community. A host with no matching
    // communities returns null instead.
    if (host != null
      && (host.trim().length() > 0))
    {
      String[] cids = CommunityUtil.getCommunityIdsByHost(host);
      if (cids != null)
      {
        if (cids.length == 1)
        {
          // Exact match - return the only community for host.
          community = CommunityUtil.getCommunity(cids[0]);
        }
        else if (cids.length > 1)
        {
          // Try to match default community for host.
          for (int iCount = 0; iCount < cids.length; iCount++)
          {
            CommunityInternal tmpCommunity = CommunityUtil.getCommunity(cids[iCount]); 
            // With several communities on one host, the community marked as default wins.
            // Otherwise the first ID is used.
            if (CommunityUtil.isDefaultCommunity(tmpCommunity.getId()))
            {
              community = tmpCommunity;
              break;
            }
          }
          // Fall back.
          if (community == null)
          {
            community = CommunityUtil.getCommunity(cids[0]);
          }
        }
      }
    }
    else
    {
      // Use system default.
      community = CommunityUtil.getDefaultCommunity();
    }
    return community;
  }
  
  //////////////////////
  // OrgTree TreeUtil //
  //////////////////////

  /**
   * Build and return widget tree model from org node array.
   * @param nodes OrgNode array.
   * @param contextId ID of context encapsulating tree (for instance, community id)
   * @return Widget array.
   */
  public static OrgWidget[] createTreeModel(OrgNode[] nodes, String contextId)
  {
    OrgWidget[] widgets = null;
    
    if (nodes != null)
    {
      // Build model tree as required.
      List<OrgWidget> widgetList = new ArrayList<OrgWidget>(nodes.length);
      for (int iCount = 0; iCount < nodes.length; iCount++)
      {
        // An unrecognized node yields null, and that null is still stored at its position. The
        // result array always has the same length as the input.
        widgetList.add(createTreeModel(nodes[iCount], contextId));
      }
      widgets = widgetList.toArray(new OrgWidget[widgetList.size()]);
    }
    return widgets;
  }
  
  /**
   * Build widget tree model from OrgNode tree.
   * Returns reference to widget equivalent of root node argument.
   * @param node Org node.
   * @param contextId ID of context encapsulating tree (for instance, community id)
   * @return Org widget representation of specified node.
   */
  public static OrgWidget createTreeModel(OrgNode node, String contextId)
  {
    OrgWidget widget = null;
    if (node != null)
    {
      widget = createOrgWidget(node, contextId);
      if (widget != null)
      {
        // Generate child widgets.
        OrgNode[] oNodes = node.getChildren();
        if (oNodes != null
          && oNodes.length > 0)
        {
          for (int iCount = 0; iCount < oNodes.length; iCount++)
          {
            // Recursion follows the node's children, so the tree depth bounds the stack depth.
            widget.addChild(createTreeModel(oNodes[iCount], contextId));
          }
        }
      }
    }
    return widget;
  }
  
  /**
   * Build and return org widget for specified opaque node.
   * @param node Org node.
   * @param contextId ID of context encapsulating tree (for instance, community id)
   * @return Widget.
   */
  public static OrgWidget createOrgWidget(OrgNode node, String contextId)
  {
    // Instantiate base widget class.
    OrgWidget widget = null;
    if (node != null)
    {
      // Type 1 is a group node.
      if (1 == node.getType())
      {
        widget = new OrgGroup(node, contextId);
        
        // Add retrieval marker in certain circumstances
        if (!OrgTreeSvcUtil.isContainerGroupNode(node)
          && !OrgTreeSvcUtil.isDisplayContainerGroupNode(node))
        {
          // A missing or non-"true" value means the children have not been retrieved yet. The
          // check ignores case, so "TRUE" also counts as retrieved.
          String refresh = (String) node.getAttribute("retChildren");
          if ((refresh == null)
            || !Boolean.valueOf(refresh).booleanValue())
          {
            // Children already present get a peer marker. Otherwise a retrieval marker stands in
            // until they are fetched.
            if (node.hasChildren())
            {
              widget.addPeerMarker();
            }
            else
            {
              widget.addRetrievalMarker();
            }
          }
        }
      }
      // Type 2 is a user node.
      else if (2 == node.getType())
      {
        widget = new OrgPerson(node, contextId);
        
        // Add retrieval marker when node creation indicates children.
        String isGroup = (String) node.getAttribute("isParent");
        String refresh = (String) node.getAttribute("retChildren");
        if (Boolean.parseBoolean(isGroup)
          && !Boolean.parseBoolean(refresh))
        {
          if (node.hasChildren())
          {
            widget.addPeerMarker();
          }
          else
          {
            widget.addRetrievalMarker(); 
          }
        }
      }
      else
      {
        // An unknown type produces no widget, and the method returns null.
        logger.warning(NLS.bind(LogMessages.warn_Unrecognized_OrgNode_Type, Integer.valueOf(node.getType())));
      }
    }
    return widget;
  }
  
  /**
   * Return true if specified widget is an org group or org widget when isParent 
   * attribute is set to true.
   * @param widget The org widget.
   * @return Return true if specified widget is an org group or org widget when isParent 
   * attribute is set to true.
   */
  public static boolean isContainerWidget(OrgWidget widget)
  {
    if (widget == null)
    {
      return false;
    }
    boolean retBoolean = false;
    if (widget instanceof OrgGroup)
    {
      retBoolean = true;
    }
    else if (widget instanceof OrgPerson)
    {
      // The attribute is compared as text, so only a value whose string form is "true", in any
      // case, marks the person as a container.
      Object isParent = ((OrgPerson) widget).getOrgNode().getAttribute("isParent");
      if (isParent != null
        && Boolean.parseBoolean(isParent.toString()))
      {
        retBoolean = true;
      }
    }
    return retBoolean;
  }
  
  /**
   * Return true if specified element is an org group or org widget when isParent 
   * attribute is set to true.
   * @param element The element.
   * @return Return true if specified element is an org group or org widget when isParent 
   * attribute is set to true.
   */
  public static boolean isContainerWidget(Object element)
  {
    // The instanceof test already rejects null.
    if (element == null
      || !(element instanceof OrgWidget))
    {
      return false;
    }
    return isContainerWidget((OrgWidget) element);
  }
  
  ///////////////////////////
  // Org Tree Viewer Stuff //
  ///////////////////////////
  
  /**
   * Return active tree viewer.
   * @return Org tree viewer.
   */
  public static OrgTreeViewer getActiveOrgTreeViewer()
  {
    return activeOrgTreeViewer;
  }
  
  /**
   * Set active tree viewer.
   * @param activeOrgTreeViewer Active tree viewer.
   */
  public static void setActiveOrgTreeViewer(OrgTreeViewer activeOrgTreeViewer)
  {
    // A single static slot holds the viewer. The last caller wins, and null clears it.
    OrgTreeUtil.activeOrgTreeViewer = activeOrgTreeViewer;
  }
  
  ////////////////////////////
  // Check for Dir Info Mod //
  ////////////////////////////
  
  /**
   * Perform background check of directory data and update
   * directory info as required.
   * @param orgWidgets List of org widgets.
   */
  public static void refreshDirectoryInfo(final List<OrgWidget> orgWidgets)
  {
    IPreferencesService pService = Platform.getPreferencesService();
    boolean refreshDirInfo = pService.getBoolean(OrgTreeActivator.BUNDLE_ID, OrgTreeActivator.PREF_REFRESH_DIR_INFO, false, null);
    // A delay of 0 (the default) schedules the job to run as soon as possible. Negative values run
    // the refresh on the calling thread.
    long refreshDelay = pService.getLong(OrgTreeActivator.BUNDLE_ID, OrgTreeActivator.PREF_REFRESH_DIR_INFO_DELAY, 0, null);
    
    // Schedule async update of directory info for user nodes.
    if (refreshDirInfo
      && orgWidgets != null
      && orgWidgets.size() > 0)
    {
      // Any value of -1 or less refreshes synchronously, before this method returns.
      if (refreshDelay <= -1)
      {
        // Here for preference setting '-1' (zero is default).
        // Update directory info immediately.
        for (int iCount = 0; iCount < orgWidgets.size(); iCount++)
        {
          refreshDirectoryInfo(orgWidgets.get(iCount));
        }
      }
      else
      {
        // Create and schedule the job to refresh dir info.
        Job job = new Job("refreshDirectoryInfoJob") //$NON-NLS-1$
        {
          /** {@inheritDoc} */
          protected IStatus run(IProgressMonitor monitor)
          {
            // Refresh dir info for OrgPerson instances.
            for (int iCount = 0; iCount < orgWidgets.size(); iCount++)
            {
              refreshDirectoryInfo(orgWidgets.get(iCount));
            }
            return Status.OK_STATUS;
          }
        };
  
        // Schedule it.
        job.setSystem(true);     
        // The delay is in milliseconds.
        job.schedule(refreshDelay);
      }
    }
  }
  
  /**
   * Check org node data against the person's directory data and update
   * directory info as required.
   * @param orgWidget OrgWidget instance.
   */
  private static void refreshDirectoryInfo(OrgWidget orgWidget)
  {
    // Only interested in persons that already have an instance.
    if (orgWidget instanceof OrgPerson)
    {
      PersonInternal pp = ((OrgPerson) orgWidget).getPerson(false);
      // The timestamp is set only after a real change. A person is therefore updated at most once
      // per instance, while unchanged persons are checked again on later calls.
      if ((pp != null)
        && (pp.getData(ORG_TREE_REFRESH_TIMESTAMP) == null))
      {
        // Check node data against directory info data.
        OrgNode oNode = orgWidget.getOrgNode();
        if (oNode != null)
        {
          DirectoryInfo dirInfo = (DirectoryInfo) pp.getDirectoryInfo();
          if (dirInfo == null)
          {
            // With no existing directory info, every mapped non-null attribute counts as a change.
            dirInfo = new DirectoryInfoImpl();
          }
          boolean modified = false;
          List<String> dirInfoModifiedTags = null;
          // The list of changed keys is built only when FINE logging is on. It exists solely for
          // the log message.
          if (logger.isLoggable(Level.FINE))
          {
            dirInfoModifiedTags = new ArrayList<String>();
          }
          Map attributes = oNode.getAttributes();
          if (attributes != null
            && attributes.size() > 0)
          {
            Iterator<String> attribKeys = attributes.keySet().iterator();
            while (attribKeys.hasNext())
            {
              String attribName = attribKeys.next();
              // Attributes with no directory mapping return null and are skipped.
              String key = getDirectoryInfoKey(attribName);
              if (key != null)
              {
                Object o = attributes.get(attribName);
                // Null node values never overwrite existing directory data. Equal values are not
                // counted as changes.
                if ((o != null)
                  && !o.equals(dirInfo.get(key)))
                {
                  dirInfo.put(key, o);
                  modified = true;
                  if (dirInfoModifiedTags != null)
                  {
                    dirInfoModifiedTags.add(key);
                  }
                }
              }
            }
          }
          if (modified)
          {
            if (dirInfoModifiedTags != null)
            {
              logger.fine(NLS.bind(LogMessages.update_directory_data, pp, dirInfoModifiedTags));
            }
            // The people service is called only when at least one key changed.
            PeopleUtil.getPeopleService().resetDirectoryInfo(dirInfo, pp, true);
            pp.setData(ORG_TREE_REFRESH_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
          }
        }
      }
    }
  }
  
  /**
   * Return corresponding DirectoryInfo key for specified OrgTree node attribute name.
   * @param key OrgTree node attribute name.
   * @return Corresponding DirectoryInfo key (possibly null).
   */
  private static String getDirectoryInfoKey(String key)
  {
    String dKey = null;

    // Matching ignores case but returns the directory's own spelling. For example, "mailaddress"
    // maps to "MailAddress".
    if ("Address".equalsIgnoreCase(key))
    {
      dKey = "Address";
    }
    else if ("Company".equalsIgnoreCase(key))
    {
      dKey = "Company";
    }
    else if ("LastName".equalsIgnoreCase(key))
    {
      dKey = "LastName";
    }
    else if ("MailAddress".equalsIgnoreCase(key))
    {
      dKey = "MailAddress";
    }
    else if ("Location".equalsIgnoreCase(key))
    {
      dKey = "Location";
    }
    else if ("Name".equalsIgnoreCase(key))
    {
      dKey = "Name";
    }
    else if ("Telephone".equalsIgnoreCase(key))
    {
      dKey = "Telephone";
    }
    else if ("Title".equalsIgnoreCase(key))
    {
      dKey = "Title";
    }
    else if ("Photo".equalsIgnoreCase(key))
    {
      dKey = "Photo";
    }
    else if ("PhotoType".equalsIgnoreCase(key))
    {
      dKey = "PhotoType";
    }
    // Null means the attribute has no directory counterpart.
    return dKey;
  }
}
