package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubEvent;
import com.ibm.collaboration.realtime.imhub.ImHubEventListener;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.ToolTipHandler;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.orgtree.OrgNode;
import com.ibm.collaboration.realtime.orgtree.OrgTreeService;
import com.ibm.collaboration.realtime.orgtree.OrgTreeServiceEvent;
import com.ibm.collaboration.realtime.orgtree.OrgTreeServiceListener;
import com.ibm.collaboration.realtime.orgtree.RemoteOrgTreeService;
import com.ibm.collaboration.realtime.orgtree.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.ActivityEvent;
import org.eclipse.ui.activities.IActivityListener;
import org.eclipse.ui.progress.UIJob;

/**
 * Shows one community's org tree in a JFace TreeViewer. Model changes may come from any thread, so
 * TreeViewer access is routed through asyncExec or a UIJob. Expand and collapse of OrgWidgets is
 * tracked through this class's ITreeViewerListener methods.
 */
public class OrgTreeViewer implements ITreeViewerListener {
    public static final String LIVENAME_CONTEXT_ORG_TREE ="OrgTree";
    public TreeViewer treeViewer;//活动部件所使用的treeviewr控件
    private LiveNameContextMenu liveNamesCtxMenu;//livename 上下文菜单
    private ToolTipHandler toolTipHandler;
    private OrgTreeServiceAdapter orgTreeSvcAdapter;//负责视图服务
    private MessageEventMgr messageEventMgr;//监听resetuser 和消息处理器事件
    private CommunityAdapter commAdapter;//社区
    private OrgTreeActivityAdapter activityAdapter;
    private boolean isOrgTreeActivityEnabled;
    private CommunityInternal community;
    private SubscribeManager subscribeManager;
    /**
     * Widgets waiting for the delayed refresh. Both producers and the job synchronize on this
     * list. A widget may appear more than once.
     */
    private ArrayList<OrgWidget> toBeRefreshed = new ArrayList<OrgWidget>();
    
    
    private static final Logger logger = Logger.getLogger(OrgTreeViewer.class.getPackage().getName());
    private final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
    
	/**
	 * Milliseconds. Each delayed request restarts this wait.
	 */
	protected static long REFRESH_DELAY = 1000L;
	UIJob delayedRefreshUIJob = new UIJob("delayedRefreshUIJob") {

		public IStatus runInUIThread(IProgressMonitor monitor) {
			// Producers in doDelayedRefresh block on this lock while the refreshes run. Entries
			// added after the drain starts wait for the next run.
			synchronized (toBeRefreshed) {
				Tree tree = getTree();
				// When the tree is gone, the job returns without touching the pending list.
				if (tree == null || tree.isDisposed())
					return Status.OK_STATUS;
				
				if (! toBeRefreshed.isEmpty())
				{
					for (OrgWidget widget : toBeRefreshed)
					{
						treeViewer.refresh(widget);
					}
					toBeRefreshed.clear();
				}
			}
			return Status.OK_STATUS;
		}
	};
	   private boolean hookedSelectionListeners;
    /**
     * Create this OrgTreeViewer in the container Composite
     * 
     * @param composite
     *            is the Composite to draw this OrgTreeViewer on.
     */
	public void create(Composite composite) 
	{
		// Registered as the active viewer before any widget or listener exists.
		OrgTreeUtil.setActiveOrgTreeViewer(this);

		isOrgTreeActivityEnabled = true;
		// init - 设置label provider & content provider
		treeViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.setContentProvider(new OrgTreeContentProvider());
		treeViewer.setLabelProvider(new OrgTreeLabelProvider());
		// Expand and collapse events drive lazy child queries and the stored expanded state.
		treeViewer.addTreeListener(this);

		// sort unless the 'noSort' preference is set:
		boolean noSort = Platform.getPreferencesService().getBoolean(
				"com.ibm.collaboration.realtime.orgtree", "noSort", false, null); //$NON-NLS-1$ //$NON-NLS-2$
		// Read once at creation.
		if (! noSort)
		{
			treeViewer.setSorter(new OrgTreeSorter());
		}

		OrgTreeSelectionListener orgTreeSelectionListener = new OrgTreeSelectionListener();
		treeViewer.addDoubleClickListener(orgTreeSelectionListener);
		treeViewer.addSelectionChangedListener(orgTreeSelectionListener);

		initPainterListener();

		// 创建livename上下文菜单
		createLiveNameContextMenu();

		// 树节点的悬停提示
		createHoverBizCard();

		// 树的销毁
		composite.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e)
				{
					// 解除和chat之间的连接
					// 销毁orgTreeserviceAdapter
					// 销毁消息事件manager
					// 销毁livename

					if (treeViewer != null)
					{
						ImHub.getDefault().unhookSelectionListeners(treeViewer);
					}
					disposeOrgTreeServiceAdapter();
					disposeMsgEventMgr();
					disposeLiveNameContextMenu();
					disposeHoverBizCard();
					// stop listening for community lifecycle and activity events
					CommunityUtil.getCommunityMgr().removeCommunityListener(commAdapter);
					PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getActivity( "com.ibm.sametime.orgtree.activity" ).removeActivityListener(activityAdapter);
				}});

		// 允许UI拖动（和chat相关）
		enableDragSupport();
		// 挂钩选择监听器 和 chat相关
		hookSelectionListeners();

		// 初始化一切
		initMsgEventMgr();
		initCommunityAdapter();
		initOrgTreeActivityAdapter();
		// Must precede the next call, which does nothing while no adapter exists. If no community
		// is available, only the login message is shown.
		initOrgTreeServiceAdapter();
		setInitialTreeViewerInput(false);

		// subsribeMgr
		subscribeManager = new SubscribeManager(this);

	}
	/**
	 * 监听选择事件
	 */
	private void hookSelectionListeners()
	{
		if (! hookedSelectionListeners)
		{
			// false means ImHub could not take the listeners yet. A one-shot ImHub listener then
			// retries once on event type 1 and removes itself.
			hookedSelectionListeners = ImHub.getDefault().hookupSelectionListeners(treeViewer);
			if (! hookedSelectionListeners)
			{
				// 创建一个IM事件监听器
				// 当ImHub注册完成后，让OrgTreeViewer尝试重新挂钩选择监听器
				ImHub.getDefault().addImHubEventListener(new ImHubEventListener(){
					public void handleImHubEvent(ImHubEvent event)
					{
						if (1 == event.getType())
						{
							ImHub.getDefault().hookupSelectionListeners(treeViewer);
							ImHub.getDefault().removeImHubEventListener(this);
						}
					}});
			}
		}
	}
	/**
	 * Initialize the painter listeners.
	 */
	private void initPainterListener()
	{
		PaintListener listener = null;
		if (PlatformUtil.isExtendedStatusEnabled())//窗口显示状态
		{
			// Extended status takes precedence over the Mac check. Only one PaintListener is ever
			// added.
			listener = new PaintListener (treeViewer, PaintListener.MODE_EXTENDED_STATUS);
		}
		else if (OSUtils.isMac())//Mac 系列系统
		{
			listener = new PaintListener (treeViewer, PaintListener.MODE_MAC_IMAGE_INDENT);
		}
		if (listener != null)
		{
			treeViewer.getTree().addListener(SWT.MeasureItem, listener);
			treeViewer.getTree().addListener(SWT.PaintItem, listener);
			treeViewer.getTree().addListener(SWT.EraseItem, listener);// removes the highlight
		}

		// 非linux平台的UI painter
		if (! OSUtils.isLinux())
		{
			// This listener is added even when the PaintListener above also handles EraseItem.
			treeViewer.getTree().addListener (SWT.EraseItem, new Listener()
			{
				public void handleEvent(Event event)
				{
					// paint overlay behind selector border
					if ((event.detail & SWT.SELECTED) != 0)
					{
						GC gc = event.gc;
						TreeItem node = (TreeItem) event.item;

						Rectangle rect = node.getBounds ();// The bounds rectangle is relative to the parent widget.

						// save colors to be safe
						Color oldBackground = gc.getBackground();
						Color oldForeground = gc.getForeground();

						// Without focus, the fill uses whatever background the GC already has.
						if (OrgTreeViewer.this.treeViewer.getTree().isFocusControl())
						{
							gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
							gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
						}

						// Example: bounds x=20, width=80 and text 120 px wide fill from x=21 with
						// width max(82, 122) = 122, so the highlight covers the whole label even
						// past the item bounds.
						int length = gc.textExtent(node.getText()).x;
						gc.fillRectangle(rect.x + 1, rect.y, Math.max(rect.width + 2, length + 2), rect.height);

						// restore colors
						gc.setForeground(oldForeground);
						gc.setBackground(oldBackground);
						// Clearing SELECTED keeps SWT from drawing its own selection over this
						// fill.
						event.detail &= ~SWT.SELECTED; // indicate selection rectangle has been drawn
					};
				}
			});
		}
	}

	/**
	 * Create the meta data provider
	 * 使用org tree service adapter 創建一個元數據提供者
	 */
	private void initOrgTreeServiceAdapter() 
	{
		// alrady initialized?
		if (orgTreeSvcAdapter == null) 
		{
			// getCommunity may also set the viewer's community field to the default org tree
			// community.
			CommunityInternal community = getCommunity();
			if (community != null) 
			{
				orgTreeSvcAdapter = new OrgTreeServiceAdapter(community);
			} 
			else 
			{
				String defaultOrgTreeHost = getDefaultOrgTreeHostPref();
				OrgTreeViewPart.showMessage(NLS.bind(Messages.loginNeeded, defaultOrgTreeHost));
			}
		}
	}

    /**
     * Dispose the org tree service adapter
     */
    private void disposeOrgTreeServiceAdapter()
    {
        if (orgTreeSvcAdapter != null)
        {
            orgTreeSvcAdapter.dispose();
            orgTreeSvcAdapter = null;
        }
    }

    /**
     * Create the message event manager (for resetUser events)
     */
    private void initMsgEventMgr()
    {
        // alrady initialized?
        if (messageEventMgr == null)
        {
            // Created before registration, which may happen later from the MessageProcessor
            // listener. When the processor has not started, the listener removes itself first and
            // registers on event type 1, so registration happens once.
            messageEventMgr = new MessageEventMgr();
            // already started ImMessageProcessor?
            if (! MessageProcessor.isStarted())
            {
                // wait for the message processor to start before registering the message event listener
                MessageProcessor.addMessageProcessorListener(new MessageProcessorListener()
                {
                    public void handleMessageProcessorEvent(MessageProcessorEvent event)
                    {
                        if (1 == event.getType())
                        {
                            MessageProcessor.removeMessageProcessorListener(this);
                            registerMessageEventListener();
                        }
                    }
                });
            }
            else
            {
                // directly register the message event listener
                registerMessageEventListener();
            }
        }
    }

    /**
     * Register the message event listener
     */
    private void registerMessageEventListener()
    {
        // register for the 'user reset' event
        MessageProcessor.getInstance().registerEventListener(
            MessageEventConstants.ResetUser, messageEventMgr);
    }

    /**
     * Create the community adapter (for community lifecycle events)
     */
    private void initCommunityAdapter()
    {
        if (commAdapter == null)
        {
            commAdapter = new CommunityAdapter();
        }
    }

    /**
     * Create the org tree activity adapter (to detect when the user reveals or hiddes the orgtree tool)
     */
    private void initOrgTreeActivityAdapter()
    {
        if (activityAdapter == null)
        {
            activityAdapter = new OrgTreeActivityAdapter();
            PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getActivity( "com.ibm.sametime.orgtree.activity" ).addActivityListener(activityAdapter);
        }
    }

    /**
     * Dispose the message event manager
     */
    private void disposeMsgEventMgr()
    {
        if (messageEventMgr != null)
        {
            MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ResetUser, messageEventMgr);
            messageEventMgr= null;
        }
    }

    /**
     * Create the livename context menu
     */
    private void createLiveNameContextMenu() 
    {
        // create context menu
        liveNamesCtxMenu = LiveNameServiceUtil.getLiveNameService().createLiveNameContextMenu();
        liveNamesCtxMenu.registerContextMenu(LIVENAME_CONTEXT_ORG_TREE, treeViewer.getTree(), treeViewer).addMenuListener(new LiveNameMenuListener());
    }

    /**
     * Dispose the livename context menu
     */
    private void disposeLiveNameContextMenu() 
    {
        if (liveNamesCtxMenu != null) 
        {
            liveNamesCtxMenu.dispose();
        }
        liveNamesCtxMenu = null;
    }

    /**
     * Create the hover-over business card
     */
    private void createHoverBizCard()
    {
        toolTipHandler = new ToolTipHandler(treeViewer.getTree().getShell());
        // enable hover help
        toolTipHandler.activateHoverHelp(treeViewer.getTree());
        treeViewer.getTree().addMouseMoveListener(new MouseMoveListener()
        {
            
            public void mouseMove(MouseEvent e)
            {
                TreeItem item = treeViewer.getTree().getItem(new Point(e.x,e.y));
                if (item != null && item.getData() instanceof OrgPerson) {
                    OrgPerson orgP = (OrgPerson)item.getData();
                    // The following lines rely on getPerson() returning a person after
                    // subscribe(true).
                    if (orgP.getPerson() == null){
                    	orgP.subscribe(true);
                    }
                    // Tip data goes on the TreeItem for people and peer markers, but is cleared on
                    // the Tree itself for anything else.
                    item.setData("TIP_TEXT", orgP.getPerson().getHoverText());
                    item.setData("TIP_PERSON", orgP.getPerson());
                } else if (item != null && item.getData() instanceof PeerMarker) {
                	item.setData("TIP_TEXT", Messages.showPeers);
                }
                else {
                    treeViewer.getTree().setData("TIP_TEXT", null);
                    treeViewer.getTree().setData("TIP_PERSON", null);
                }
            }
        });
    }

    /**
     * Dispose the hover-over business card
     */
    private void disposeHoverBizCard()
    {
        if (toolTipHandler != null)
        {
            toolTipHandler.dispose();
        }
        toolTipHandler = null;
    }

    /**
     * define data types to support for drag-n-drop
     */
    private void enableDragSupport()
    {
        DragSource source = new DragSource(treeViewer.getTree(), DND.DROP_COPY | DND.DROP_MOVE);
        source.setTransfer(new Transfer[] { PersonGroupTransfer.getInstance(), TextTransfer.getInstance() });
        source.addDragListener(new DragSourceAdapter()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.dnd.DragSourceAdapter#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
             */
            public void dragSetData(DragSourceEvent event)
            {
                // Only person and group data is filled here. This listener sets no data for
                // TextTransfer requests.
                if (PersonGroupTransfer.getInstance().isSupportedType(event.dataType))
                {
                    ISelection selection = treeViewer.getSelection();
                    if (selection!= null && selection instanceof StructuredSelection)
                    {
                        // Becomes true if any person is dragged, or any group with at least one
                        // person. Other widget types are left out of the data.
                        boolean nonEmptyGroups = false;
                        ArrayList<Object> list = new ArrayList<Object>();
                        Object[] sel = ((StructuredSelection)selection).toArray();
                        for (Object object : sel)
                        {
                            if (object instanceof OrgPerson) {
                                list.add(((OrgPerson) object).getPerson());
                                nonEmptyGroups = true;
                            }
                            else if (object instanceof OrgGroup) {
                                list.add(((OrgGroup) object).getGroup());
                                if (((OrgGroup) object).getGroup().getPersonCount() > 0)
                                {
                                    nonEmptyGroups = true;
                                }
                            }
                        }
                        event.data = list.toArray();
                        // The data is still set. The dialog runs as a UIJob 100 ms later instead
                        // of inside the drag callback.
                        if (! nonEmptyGroups)
                        {
                            UIJob job = new UIJob("show empty group warning")
                            {
								public IStatus runInUIThread(IProgressMonitor monitor)
                                {
                                    MessageDialog.openInformation(ImHubUtil.getShell(), Messages.title1, Messages.noContact);
                                    return Status.OK_STATUS;
                                }
                            };
                            job.schedule(100);
                        }
                    }
                }
            }
        });
    }
    
    public SubscribeManager getSubscribeManager() {
        return subscribeManager;
    }
    
    /**
     * Trigger the retrieval process of the company root node
     */
    protected void setInitialTreeViewerInput(boolean reset)
    {
        // The reset flag is passed on as the fromCache argument of the root query. Nothing happens
        // while no adapter exists.
        if (orgTreeSvcAdapter != null)
        {
            // trigger retrieval of root node
            orgTreeSvcAdapter.queryRoot(reset);
        }
    }

    /**
     * Set the tree-viewer's input (root node) from any thread
     * @param rootWidget - the new root widget
     * @param resetNodeState - when true, the expanded state of the tree nodes is
     * initialized after the input has been set.
     */
    private void setTreeViewerInput(final OrgWidget rootWidget, final boolean resetNodeState)
    {
        Tree tree= getTree();
        if (tree != null && ! tree.isDisposed())
        {
            tree.getDisplay().asyncExec(new Runnable()
            {
                public void run()
                {
                    // Checked again inside the runnable because the tree can be disposed between
                    // scheduling and execution. A null input empties the tree.
                    if (treeViewer != null && ! treeViewer.getTree().isDisposed())
                    {
                        treeViewer.setInput(rootWidget);
                        if (resetNodeState)
                        {
                            // Runs in the same runnable right after setInput, so the items for the
                            // new input already exist.
                            initExpandedState();
                        }
                    }
                }
            });
        }
    }

    /**
     * Initialize (reset) the expanded state of all tree nodes
     */
    public void initExpandedState()
    {
        if (treeViewer != null && treeViewer.getTree() != null)
        {
            // Only the top-level items are read. Recursion then follows the widget model, not the
            // TreeItems.
            TreeItem[] items = treeViewer.getTree().getItems();
            for (int i = 0; i < items.length; i++)
            {
                OrgWidget orgW = (OrgWidget)items[i].getData();
                if (orgW != null) {
                    initExpandedState(orgW);
                }
            }
        }
    }

    /**
     * Apply the expanded state of the specified widget (and all its children)
     * to the tree. Expanded widgets lose their retrieval marker.
     * @param orgW - the widget to start with
     */
    public void initExpandedState(OrgWidget orgW)
    {
        // An expanded widget is taken as loaded, so its retrieval marker is removed. Each call
        // queues its own asyncExec, so n widgets queue n runnables.
        if (orgW.isExpanded())
        {
            orgW.removeRetrievalMarker();
            setExpandedState(orgW, true);
        }
        else
        {
            setExpandedState(orgW, false);
        }
        // recurse
        OrgWidget[] children = orgW.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            initExpandedState(children[i]);
        }
    }

    /**
     * Update the user interface
     * @param orgWidget - the OrgWidget to update
     * @param instantUpdate - true if the widget is to be updated, false if the update may be deferred
     */
    public void refreshUI(OrgWidget orgWidget, boolean instantUpdate)
    {
        if (instantUpdate)
        {
            doInstantRefresh(orgWidget);
        }
        else
        {
            doDelayedRefresh(orgWidget);
        }
    }

    /**
     * Update the user interface
     * @param orgWidget - the OrgWidget to update
     */
    private void doInstantRefresh(final OrgWidget orgWidget)
    {
        if (orgWidget != null)
        {
            Tree tree= getTree();
            if (tree != null && ! tree.isDisposed())
            {
                tree.getDisplay().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        treeViewer.refresh(orgWidget);
                    }
                });
            }
        }
    }

    /**
     * Update the user interface (delayed)
     * @param widget - the OrgWidget to update
     */
    private void doDelayedRefresh(OrgWidget widget)
    {
    	if (widget == null) return;
       synchronized (toBeRefreshed)
		{
			toBeRefreshed.add(widget);
		}
		
		// If the job is still waiting, it is cancelled and rescheduled, so each new request
		// restarts the full delay. A burst of requests therefore collapses into one refresh after
		// the last one. For example, requests at 0, 600 and 1200 ms produce a single refresh at
		// about 2200 ms. If the job is already running, schedule queues one more run, which picks
		// up widgets added in the meantime.
		if (Job.SLEEPING == delayedRefreshUIJob.getState())
        {
			delayedRefreshUIJob.cancel();
        }
		delayedRefreshUIJob.schedule(REFRESH_DELAY);
    }

    /**
     * Refresh the specified container widget.
     * This means to remove all it's children, add a new {@link RetrievalMarker}
     * and query the children again.
     * @param widget - the container widget
     */
    public void refreshContainerWidget(OrgWidget widget)
    {
    	// Order matters: children are cleared and a marker is shown first, then the node's cached
    	// children are dropped, and only then are the children queried again.
    	if (widget == null) return;

        widget.removeChildren();
        widget.addRetrievalMarker();
        
        refreshUI(widget, true);

        OrgTreeUtil.removeChildrenFromOrgTreeCache(widget.getOrgNode().getId());
        orgTreeSvcAdapter.queryChildren(widget, true);
    }

    /**
     * Set the new expanded state for the TreeItem corresponding to the specified OrgWidget
     * from any thread
     * @param orgWidget - the OrgWidget
     * @param expand - true to expand, false to collapse
     */
    private void setExpandedState(final OrgWidget orgWidget, final boolean expand)
    {
        if (orgWidget != null)
        {
            Tree tree= getTree();
            if (tree != null && ! tree.isDisposed())
            {
                tree.getDisplay().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        treeViewer.setExpandedState(orgWidget, expand);
                        treeViewer.refresh(orgWidget);
                        // notify the tree's expand/collapse listeners
                        Event event = new Event();
                        event.item = treeViewer.testFindItem(orgWidget);
                        event.widget = treeViewer.getTree();

                        // TreeViewer.setExpandedState does not fire expand or collapse events
                        // itself. Raising SWT.Expand or SWT.Collapse on the Tree reaches the
                        // listeners registered on it, including the viewer's own, so treeExpanded
                        // or treeCollapsed of this class runs and records the state or queries
                        // children. A widget with no item yet (under a collapsed node) raises none.
                        if (event.item != null)
                            treeViewer.getTree().notifyListeners(expand? SWT.Expand : SWT.Collapse, event);
                    }
                });
            }
        }
    }

    /**
     * Find the OrgWidget with the specified node ID
     * @param nodeId - the node ID to find the OrgWidgets for
     * @return the OrgWidget or null, if the not could not be found
     */
    private OrgWidget findOrgWidget(String nodeId)
    {
        // The search starts at the input's children, so the input's own id never matches. It is
        // depth-first, the first match wins, and a null id gives null.
        OrgWidget found = null;
        if (nodeId != null)
        {
            OrgWidget rootWidget = (OrgWidget)treeViewer.getInput();
            if (rootWidget != null)
            {
                OrgWidget[] topNodes = rootWidget.getChildren();
                if (topNodes != null)
                {
                    for (int i = 0; i < topNodes.length; i++)
                    {
                        found = doFindOrgWidget(topNodes[i], nodeId);
                        if (found != null)
                        {
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Find the OrgWidget with the specified node ID in a subtree
     * @param orgW - the OrgWidget to start searching
     * @param nodeId - the node ID to find the OrgWidgets for
     * @return the OrgWidget or null, if the not could not be found
     */
    private OrgWidget doFindOrgWidget(OrgWidget orgW, String nodeId)
    {
        OrgWidget found = null;
        if (! nodeId.equals(orgW.getNodeId()))
        {
            OrgWidget[] children = orgW.getChildren();
            for (int i = 0; i < children.length; i++)
            {
                found = doFindOrgWidget(children[i], nodeId);
                if (found != null)
                {
                    break;                    
                }
            }
        }
        else
        {
            found = orgW;
        }
        return found;
    }

    /**
     * Find all OrgWidget with the specified Class type.
     * @param widgetType - the OrgWidget class type to be found
     * @return the list of OrgWidgets
     */
    private ArrayList<OrgWidget> getOrgWidgetsByType(Class<?> widgetType)
    {
        ArrayList<OrgWidget> list = new ArrayList<OrgWidget>();
        // find all widgets with the specified type
        OrgWidget rootWidget = (OrgWidget)treeViewer.getInput();
        if (rootWidget != null)
        {
            OrgWidget[] topNodes = rootWidget.getChildren();
            if (topNodes != null)
            {
                for (int i = 0; i < topNodes.length; i++)
                {
                    collectOrgWidgetsByType(topNodes[i], widgetType, list);
                }
            }
        }
        return list;
    }

    /**
     * Find all OrgWidget with the specified Class type in a subtree.
     * @param orgW - the OrgWidget to start searching
     * @param widgetType - the OrgWidget class type to be found
     * @param list - the list of OrgWidgets. This is where all matching subwidgets are added to.
     */
    private void collectOrgWidgetsByType(OrgWidget orgW, Class<?> widgetType, ArrayList<OrgWidget> list)
    {
        // Exact class equality: subclasses of widgetType are not collected.
        if (orgW.getClass().equals(widgetType))
        {
            list.add(orgW);
        }
        // recurse
        OrgWidget[] children = orgW.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            collectOrgWidgetsByType(children[i], widgetType, list);
        }
    }

    /**
     * Insert an OrgNode branch below the parent widget.
     * @param parentWidget - the parent widget. This method will
     * create the OrgWidgets for each OrgNode and set the parent-child
     * relations.
     * @param node - the OrgNode. This must the widget's OrgNode or one of its descendants.
     * @param refreshUI - reveal and select the end point of the branch
     */
    private void insertOrgNodeBranch(final OrgWidget parentWidget, OrgNode node, final boolean refreshUI)
    {
        // Walks down the returned OrgNode path one level per call. Existing widgets are matched by
        // node id and reused, so a branch already on screen is not duplicated. Only at the end
        // point, a node without children, is the UI refreshed and the end point revealed.
        OrgNode[] children = node.getChildren();
        if (children.length > 0)
        {
            for (int i = 0; i < children.length; i++)
            {
                OrgNode orgNode = children[i];
                // check if widget already exists
                OrgWidget widget = parentWidget.getChild(orgNode.getId());
                if (widget == null)
                {
                    // community here is the viewer's field, not the adapter's.
                    widget = OrgTreeUtil.createOrgWidget(orgNode, community.getId());
                    // remove the retrieval marker
                    OrgWidget[] parentChildren = parentWidget.getChildren();
                    // When the parent shows only a retrieval marker, its real children were never
                    // loaded. The marker is swapped for a peer marker so the parent shows the path
                    // child plus an entry that fetches the remaining peers on selection.
                    if (parentChildren.length == 1 && parentChildren[0] instanceof RetrievalMarker)
                    {
                        parentWidget.removeRetrievalMarker();
                        parentWidget.addPeerMarker();
                    }
                    parentWidget.addChild(widget);
                }
                insertOrgNodeBranch(widget, orgNode, refreshUI);
            }
        }
        else
        {
            final Tree tree  = getTree();
            if (tree != null && ! tree.isDisposed())
            {
                tree.getDisplay().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        // refresh all ancestors in the TreeViewer
                        OrgWidget widget = parentWidget.getParent();
                        while (widget != null)
                        {
                            treeViewer.refresh(widget);
                            widget = widget.getParent();
                        }
                        if (refreshUI)
                        {
                            treeViewer.reveal(parentWidget);
                            // expand the tree
                            widget = parentWidget.getParent();
                            while (widget != null)
                            {
                                // SWT.Expand is raised for every ancestor up to the root, so each
                                // one passes through treeExpanded and is marked expanded.
                                Event event = new Event();
                                event.item = treeViewer.testFindItem(widget);
                                event.widget = treeViewer.getTree();

                                treeViewer.getTree().notifyListeners(SWT.Expand, event);
                                widget = widget.getParent();
                            }
                            treeViewer.setSelection(new StructuredSelection(parentWidget));
                            // now that the parent's siblings are revealed in the tree,
                            // update the subscription
                            subscribeManager.requestRefreshSubscription();
                        }
                    }
                });
            }
        }
    }

    /**
     * Return the treeviewer's tree
     * @return the Tree or null if this OrgTreeViewer has not been created
     */
    private Tree getTree()
    {
        Tree tree = null;
        if (treeViewer != null)
        {
            tree = (treeViewer.getTree());
        }
        return tree;
    }

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

    /**
     * Reset data when the user changes the community.
     * Leave the org tree empty until a community is selected
     * or the default company is set up.
     * @param community the community to set up, may be null
     */
	public synchronized void resetCommunity(CommunityInternal community)
	{
		// 销毁旧的orgTreeserviceadapter 
		disposeOrgTreeServiceAdapter();
		// 重置orgTree的本地缓存
		OrgTreeUtil.resetOrgTreeCache();
		// 设置一个空的input，使人员树为空
		setTreeViewerInput(null, false);
		
		// 现在设置给指定的社区，根据defaultOrgTreeHost
		if(community==null){
			community = OrgTreeUtil.getDefaultOrgTreeCommunity();
		}
		this.community = community;

		if (community != null){
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind("Resetting orgtree community to [{0}]", community.getAlias())); //$NON-NLS-1$
				
			}
			//创建所需的adapter
			initOrgTreeServiceAdapter();
			// 开始获得根节点
			setInitialTreeViewerInput(true);
		}else{
			String defaultOrgTreeHost = getDefaultOrgTreeHostPref();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind("No orgtree community found, defaultOrgTreeHost community {0} does not exist", defaultOrgTreeHost)); //$NON-NLS-1$
				
			}
			OrgTreeViewPart.showMessage(NLS.bind(Messages.loginNeeded, defaultOrgTreeHost));
		}
	}

    /**
     * Query the org tree service version.
     * Only a remote org tree service is queried.
     */
    protected void queryOrgTreeServiceVersion()
    {
        if (orgTreeSvcAdapter != null)
        {
            // trigger retrieval of the service version
            orgTreeSvcAdapter.queryOrgTreeServiceVersion();
        }
    }

    /**
     * Return the defaultOrgTreeHost preference
     * @return String
     */
    private String getDefaultOrgTreeHostPref()
    {
        return Platform.getPreferencesService().getString("com.ibm.collaboration.realtime", "defaultOrgTreeHost", null, null); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public CommunityInternal getCommunity()
    {
        // Lazily falls back to the default org tree community and caches it in the field.
        if (community == null)
        {
            community = OrgTreeUtil.getDefaultOrgTreeCommunity();
        }
        return community;
    }


    /**
     * Listen to {@TreeExpansionEvent}s and store the collapsed state in the widget.
     */
    public void treeCollapsed(TreeExpansionEvent e)
    {
        if (e.getElement() instanceof OrgWidget)
        {
            OrgWidget orgW = (OrgWidget)e.getElement();
            // if the current state is 'offline query', reset it to 'retrieval marker' 
            // (because we may be online again)
            OrgWidget[] kids = orgW.getChildren();
            // The offline marker is turned back into a retrieval marker on collapse, so the next
            // expand sends a real query.
            if (kids.length == 1 && kids[0] instanceof OfflineQueryMarker)
            {
                orgW.removeOfflineQueryMarker();
                orgW.addRetrievalMarker();
                refreshUI(orgW, false);
            }
            orgW.setExpanded(false);
            OrgTreeUtil.updateOrgTreeCache();
        }
    }

    /**
     * Listen to {@TreeExpansionEvent}s, store the expanded state in the widget
     * and query the children if they have not been retrieved yet.
     */
    public void treeExpanded(TreeExpansionEvent e)
    {
        if (e.getElement() instanceof OrgWidget)
        {
            OrgWidget orgW = (OrgWidget)e.getElement();
            orgW.setExpanded(true);
            OrgWidget[] kids = orgW.getChildren();
            // A query is started only when the single child is a marker. While still offline,
            // queryChildren leaves an existing OfflineQueryMarker in place; it only converts a
            // RetrievalMarker.
            if (kids.length == 1)
            {
                if (kids[0] instanceof RetrievalMarker)
                {
                    orgTreeSvcAdapter.queryChildren(orgW, false);
                }
                else if (kids[0] instanceof OfflineQueryMarker)
                {
                    orgTreeSvcAdapter.queryChildren(orgW, false);
                }
            }
            else
            {
                OrgTreeUtil.updateOrgTreeCache();
            }
        }
    }

    /**
     * Query the Org Tree server for the tree path for the person,
     * and on successful resolution of that path, show the person in the OrgTree UI
     * 
     * @param person the required person
     * 
     */
    public void showPersonInOrgTree(Person person)
    {
        orgTreeSvcAdapter.showPersonInOrgTree(person);
    }


	/**
	 * Inner class to adapt to OrgTree service events.
	 * See {@OrgTreeServiceListener}
	 */
	private class OrgTreeServiceAdapter implements OrgTreeServiceListener, CommunityListener  {
		boolean queryRootNeeded; // when true a queryRootJob is scheduled on the next CommunityLoginEvent
		CommunityInternal community;
		/** Hashtable<nodeId, OrgWidget> - the list of OrgWidgets on which lookup is in progress */
		Hashtable<String, OrgWidget> inProgressChildrenLookups = new Hashtable<String, OrgWidget>();
		boolean isDisposed;

		/**
		 * Constructor - register myself as listener of the community
		 *
		 * @param community
		 */
		private OrgTreeServiceAdapter(CommunityInternal community)
		{
			this.community = community;
			community.addListener(this);
		}

		public void handleCommunityStatusEvent(CommunityStatusEvent event)
		{
			// ignore
		}

		public void handleCommunityServiceEvent(CommunityServiceEvent event)
		{
			// ignore
		}

		/**
		 * The community login event.
		 * Queries the root node if still needed and replaces all 'query offline' markers
		 * by 'retrieval' markers.
		 */
		public void handleCommunityLoginEvent(CommunityLoginEvent event)
		{
			if (1 == event.getType())
			{
				// queryRootNeeded is set by queryRoot while logged out. It is cleared before the
				// job is scheduled, so repeated login events schedule only one root query.
				if (queryRootNeeded) {
					queryRootNeeded = false;
					OrgTreeViewPart.showMessage(Messages.initialization);
					scheduleQueryRootJob();
				}
				removeOfflineQueryMarkers();
			}
		}

		public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event)
		{
			// ignore
		}

		/*
		 * Remove all OfflineQueryMarkers from the tree.
		 */
		private void removeOfflineQueryMarkers()
		{
			// The markers are collected first and the parents are changed afterwards, so the
			// widget tree is not modified while it is being walked.
			ArrayList<OrgWidget> list = getOrgWidgetsByType(OfflineQueryMarker.class);
			for (Iterator<OrgWidget> iterator = list.iterator(); iterator.hasNext();)
			{
				OrgWidget orgW = iterator.next();
				OrgWidget parent = orgW.getParent();
				parent.removeOfflineQueryMarker();
				// addChild is used here rather than addRetrievalMarker, which the offline branch
				// of queryChildren uses.
				parent.addChild(new RetrievalMarker());
				boolean lookupOfflineQueries = Platform.getPreferencesService().getBoolean(
						"com.ibm.collaboration.realtime.orgtree", "lookupOfflineQueries", true, null); //$NON-NLS-1$ //$NON-NLS-2$
				// Read once per marker. The default, true, re-queries every node that was expanded
				// while offline. Otherwise the node is collapsed, and the next expand will query
				// it.
				if (lookupOfflineQueries)
				{
					queryChildren(parent, false);
					refreshUI(parent, true);
				}
				else	// set unexpanded state
				{
					setExpandedState(parent, false);
				}
			}
		}

		/**
		 * Query the Org Tree server for the tree path for the person,
		 * and on successful resolution of that path, show the person in the OrgTree UI
		 * 
		 * @param person the required person
		 * 
		 */
		private void showPersonInOrgTree(Person person)
		{
			// do not query the OrgTree community for a person coming from a different community if necessary
			CommunityInternal community = CommunityUtil.getCommunity( person.getCommunityId() );
			// && binds tighter than ||, so this reads as (community matches) || (matching not
			// required). When the activator does not require a match, a person from any community,
			// or one with no known community, is looked up in this adapter's community.
			if (community != null && community.equals(this.community) || ! OrgTreeActivator.contactCommunityMustMatchOrgTreeCommunity())
			{
				if (this.community.isLoggedIn())
				{
					OrgTreeService orgTreeService = getOrgTreeService();
					if (orgTreeService != null)
					{
						orgTreeService.queryPathByContactId(person.getContactId(), false);
					}
					else
					{
						if (logger.isLoggable(Level.FINE))
							logger.fine(NLS.bind(LogMessages.not_query_path_by_no_service, person, this.community.getAlias()));
					}
				}
				else
				{
					if (logger.isLoggable(Level.FINE))
						logger.fine(NLS.bind(LogMessages.not_query_path_by_not_logged_in, person, this.community.getAlias()));
				}
			}
		}

		/**
		 * Schedule a job that queries the root node
		 */
		private void scheduleQueryRootJob()
		{
			Job queryRootJob = new Job("QueryRootJob") //$NON-NLS-1$
			{
				public IStatus run(IProgressMonitor monitor)
				{
					if (logger.isLoggable(Level.FINE))
						logger.fine(LogMessages.query_root);
					doQueryRoot(false);
					return Status.OK_STATUS;
				}
			};
			// The delay is in milliseconds and defaults to 0.
			long postLoginDelay = Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.orgtree", "queryRootJobPostLoginDelay", 0L, null); //$NON-NLS-1$ //$NON-NLS-2$
			queryRootJob.schedule(postLoginDelay);
		}

		private void dispose()
		{
			isDisposed = true;
			// getOrgTreeService registers this adapter if it is missing, and the next call removes
			// it again. After dispose, the adapter is neither a service nor a community listener.
			OrgTreeService orgTreeService= getOrgTreeService();
			if (orgTreeService != null)
			{
				orgTreeService.removeOrgTreeServiceListener(this);
			}
			community.removeListener(this);
		}

		private OrgTreeService getOrgTreeService()
		{
			OrgTreeService service = OrgTreeUtil.getOrgTreeService(community);
			// The contains check keeps the adapter from being added twice, since this runs on
			// every service lookup.
			if (service != null && ! service.containsOrgTreeServiceListener(this))
			{
				service.addOrgTreeServiceListener(this);
			}
			return service;
		}

		private synchronized void queryRoot(boolean fromCache)
		{
			// While logged out, the query is deferred to the next login event through
			// queryRootNeeded.
			if (community.isLoggedIn()) 
				doQueryRoot(fromCache); 
			else {
				queryRootNeeded = true;
				OrgTreeViewPart.showMessage(NLS.bind(Messages.loginNeeded, community.getHost()));
			}
		}

		private void doQueryRoot(boolean fromCache)
		{
			OrgTreeService orgTreeService= getOrgTreeService();
			if (orgTreeService != null){
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.lookup_root, community.getAlias()));
				}
				// query the root node
				orgTreeService.queryRoot(fromCache);
			}else
				OrgTreeViewPart.showMessage(NLS.bind(Messages.notSupportedForCommunity, community.getHost()));
		}

		private void queryChildren(OrgWidget orgW, boolean fromCache)
		{
			if (community.isLoggedIn())
			{
				OrgTreeService orgTreeService= getOrgTreeService();
				if (orgTreeService != null)
				{
					String parentNodeId = orgW.getNodeId();
					if (parentNodeId != null)
					{
						OrgWidget inProgressW = inProgressChildrenLookups.get(parentNodeId);
						if (inProgressW == null)
						{
							inProgressChildrenLookups.put(parentNodeId, orgW);

							// start async lookup
							orgTreeService.queryChildren(orgW.getNodeId(), fromCache);
						} else {
							if (logger.isLoggable(Level.INFO))
								logger.info(NLS.bind(LogMessages.info_LookupInProgress, orgW));
						}
					}
				}
				else
				{
					logger.warning(NLS.bind(LogMessages.warn_ServiceNotSupported, community.getHost()));
				}
			}
			else // not logged in - if still unexpanded, remove retrieval markers and add 'query offline' marker
			{
				OrgWidget[] kids = orgW.getChildren();
				// Only an unexpanded node, one whose sole child is a retrieval marker, is turned
				// into an offline node. Loaded nodes are left alone.
				if (kids.length == 1 && kids[0] instanceof RetrievalMarker)
				{
					Tree tree= getTree();
					if (tree != null && ! tree.isDisposed())
					{
						orgW.removeRetrievalMarker();
						orgW.addOfflineQueryMarker();
						refreshUI(orgW, true);
					}
				}
			}
		}

		/**
		 * Query the org tree service version.
		 * Only a remote org tree service is queried.
		 */
		private void queryOrgTreeServiceVersion()
		{
			OrgTreeService orgTreeService= getOrgTreeService();
			if (orgTreeService instanceof RemoteOrgTreeService)
			{
				((RemoteOrgTreeService)orgTreeService).queryOrgTreeServiceVersion();
			}
		}

		/**
		 * The OrgTree backing service event handler.
		 */
		public void handleOrgTreeServiceEvent(OrgTreeServiceEvent ev)
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.event_received, OrgTreeServiceEvent.getEventTypeDesc(ev.getType())));
			}
			// Types follow the inline comments. Any other type is ignored.
			switch (ev.getType())
			{
			case 1: // query root success
				handleQueryRootSuccess(ev);
				break;
			case 3: // query children success
				handleQueryChildrenSuccess(ev);
				break;
			case 4: // query children failure
				handleQueryChildrenFailure(ev);
				break;
			case 5: // query path success
				handleQueryPathSuccess(ev);
				break;
			case 6: // query path failure
				String warning = NLS.bind(LogMessages.warn_NoPathReason, ev.getContactId(), ev.getReason());
				handleQueryPathFailure(ev.getContactId(), warning);
				break;
			case 7: // service version success
				handleOrgTreeServiceVersionSuccess(ev);
				break;
			case 8: // service version failure
				handleOrgTreeServiceVersionFailure(ev);
				break;
			case 2: // no org view
				OrgTreeViewPart.showMessage(Messages.noOrgView);
				break;
			}
		}

		private void handleQueryRootSuccess(OrgTreeServiceEvent ev)
		{
			// Results may still arrive after a community switch has disposed this adapter. They
			// are dropped here.
			if (isDisposed)
				return;
			// create the tree model and set it as the tree's input
			OrgWidget rootW = OrgTreeUtil.createTreeModel(ev.getRootNode(), community.getId());
			setTreeViewerInput(rootW, true);
			OrgTreeViewPart.showTree();
		}

		private void handleQueryChildrenSuccess(OrgTreeServiceEvent ev)
		{
			if (isDisposed)
				return;
			String parentNodeId = ev.getParentNodeId();
			// The entry is removed even when the tree is already disposed, so the node can be
			// queried again later. A result for an unknown id is only logged.
			OrgWidget orgW = inProgressChildrenLookups.remove(parentNodeId);
			if (orgW != null)
			{
				Tree tree= getTree();
				if (tree != null && ! tree.isDisposed())
				{
					// remove RetrievalMarker to signal that we got the children
					orgW.removeRetrievalMarker();
					orgW.removePeerMarker();
					OrgNode[] kids = ev.getOrgNodes();
					// An empty result leaves the node with no children at all, since both markers
					// were removed above.
					if (kids.length > 0)
					{
						orgW.addChildren(OrgTreeUtil.createTreeModel(kids, community.getId()));
					}
					refreshUI(orgW, true);

					// update the subscription
					subscribeManager.requestRefreshSubscription();
				}
			}
			else
			{
				logger.warning(NLS.bind(LogMessages.warn_ParentNotFound, parentNodeId));
			}
		}

		/**
		 * No isDisposed check here, so the lookup entry is always released.
		 */
		private void handleQueryChildrenFailure(OrgTreeServiceEvent ev)
		{
			String parentNodeId = ev.getParentNodeId();
			logger.warning(NLS.bind(LogMessages.warn_NoChild, parentNodeId, ev.getReason()));
			OrgWidget orgW = inProgressChildrenLookups.remove(parentNodeId);
			if (orgW != null)
			{
				Tree tree= getTree();
				if (tree != null && ! tree.isDisposed())
				{
					// replace the RetrievalMarker by a failure marker
					orgW.removeRetrievalMarker();
					orgW.addFailureMarker();
					refreshUI(orgW, true);
				}
			}
		}

		/**
		 * Display the tree-path around the person specified by the event. Ensure no work
		 * is done if the tree has been disposed of.
		 * <p/>
		 * The topmost ancestor of the returned path is looked up in the existing tree
		 * and the path is inserted below it. If the ancestor is not found, the
		 * query is handled as a failure.
		 */
		private void handleQueryPathSuccess(OrgTreeServiceEvent ev)
		{
			// check disposal first  
			if (isDisposed)
				return;
			Tree tree= getTree();
			if (tree == null || tree.isDisposed())
				return;

			OrgNode orgNodeForTreePath = ev.getOrgNodeWithPath();

			// find the corresponding subtree
			String failureReason = null;
			// Climbs to the topmost node of the returned path. That node must already exist among
			// the displayed widgets, searched from the top nodes down, or the whole path is
			// reported as a failure.
			OrgNode ancestor = orgNodeForTreePath;
			OrgNode parent = null;
			while ((parent = ancestor.getParent()) != null)
			{
				ancestor = parent;
			};
			
			// find the corresponding org widget in the orgWidget model
			OrgWidget ancestorW = findOrgWidget(ancestor.getId());
			if (ancestorW != null)
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(NLS.bind(LogMessages.ancestor_found, ancestor, orgNodeForTreePath));
				}
				// insert the new branch, true = expand the tree upwards and select the person
				insertOrgNodeBranch(ancestorW, ancestor, true);
				return;
			}
			else
			{
				// triggers warning message below
				failureReason =  NLS.bind(LogMessages.warn_ParentNotFoundReason,ancestor, orgNodeForTreePath);
			}

			handleQueryPathFailure(ev.getContactId(), failureReason);
		}

		/**
		 * Handle a failure to acquire the path for the requested person.  This will
		 * be reported through a dialogue showing the user no-path message.
		 * 
		 * @param contactId The contact Id for whom no path was found
		 * @param failureReason the reason as acquired from the query path failure call
		 */
		private void handleQueryPathFailure(String contactId, String failureReason)
		{
			// Various error messages possible
			if (failureReason != null)
			{
				logger.warning(failureReason);
			}
			
			// Tell the user through a dialogue
			final Tree tree= getTree();
			if (tree == null || tree.isDisposed())
				return;
			tree.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					if (treeViewer != null && ! treeViewer.getTree().isDisposed())
					{
						// show 'path not found' message
						Person p = PeopleUtil.getPerson(contactId, community.getId(), false);
						MessageDialog.openWarning(tree.getShell(), Messages.title2,
								NLS.bind(Messages.noPathWarning, p.getDisplayName()));
					}
				}
			});
		}

		/**
		 * Display the org tree service version.
		 */
		private void handleOrgTreeServiceVersionSuccess(OrgTreeServiceEvent ev)
		{
			// check disposal first
			if (isDisposed)
				return;
			final Tree tree= getTree();
			if (tree == null || tree.isDisposed())
				return;
			
			tree.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					if (treeViewer != null && ! treeViewer.getTree().isDisposed())
					{
						{
							// show the service version
							MessageDialog.openInformation(tree.getShell(), com.ibm.collaboration.realtime.ui.strings.Messages.sametime, 
								NLS.bind("OrgTree Service Version: {0}", ev.getOrgTreeServiceVersion()));//$NON-NLS-1$
						}
					}
				}
			});
		}

		/**
		 * Handle OrgTree Service Version query failures.
		 * <p/>Currently not implemented.
		 */
		private void handleOrgTreeServiceVersionFailure(OrgTreeServiceEvent ev)
		{
		}
	}


    /**
     * Inner class to reset the org tree data when the current user is reset.
     */
    private class MessageEventMgr extends MessageEventAdapter
    {
        public boolean handleMessageEvent(MessageEvent msgEvent)
        {
            boolean eventHandled = false;
            // is this an IM 'reset user' Message Event?
            if (msgEvent.matches(MessageEventConstants.ResetUser))
            {
                // Only the field is cleared. The adapter stays, and getCommunity will pick the
                // default community again on next use. Returns true only for ResetUser.
                community = null;
                setTreeViewerInput(null, false);
                OrgTreeUtil.resetOrgTreeCache();
                eventHandled = true;
            }
            return eventHandled;
        }
    }
    /**
     * Community adapter to listen for community lifecycle events.
     */
    private class CommunityAdapter extends CommunityListenerAdapter
    {
        private CommunityAdapter()
        {
            // register for community events
            CommunityUtil.getCommunityMgr().addCommunityListener(this);
        }

        public void handleCommunityLifecycleEvent(CommunityLifecycleEvent ev)
        {
            // On type 1, a reset happens only while no community is set. On type 3, it happens
            // only when a community is set and the event's host equals defaultOrgTreeHost. Both
            // are skipped while the org tree activity is disabled.
            if (1 == ev.getType())
            {
                if (isOrgTreeActivityEnabled)
                {
                    if (community == null)
                    {
                        resetCommunity(null);
                    }
                }
            }
            else if (3 == ev.getType())
            {
                if (community != null)
                {
                    if (isOrgTreeActivityEnabled)
                    {
                        if (communityMatchesDefaultOrgTreeHost(ev))
                        {
                            resetCommunity(null);
                        }
                    }
                }
            }
        }

        private boolean communityMatchesDefaultOrgTreeHost(CommunityLifecycleEvent ev)
        {
            boolean result = false;
            String defaultHost = Platform.getPreferencesService().getString("com.ibm.collaboration.realtime", "defaultOrgTreeHost", null, null); //$NON-NLS-1$ //$NON-NLS-2$
            if (defaultHost != null)
            {
                Community removedCommunity = ev.getCommunity();
                // Case-insensitive host comparison; for example "ABC" and "abc" match. A missing
                // preference gives false.
                if (defaultHost.toLowerCase().compareTo(removedCommunity.getHost().toLowerCase()) == 0)
                {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Listens to the <code>com.ibm.sametime.orgtree.activity</code> activity to detect
     * when the org tree UI is revealed or hidden.
     */
    private class OrgTreeActivityAdapter implements IActivityListener
    {
        public void activityChanged(ActivityEvent event)
        {
            // The reset runs in a system Job off the UI thread. setTreeViewerInput and
            // resetCommunity route tree changes through asyncExec.
            if (event.getActivity().isEnabled())
            {
                isOrgTreeActivityEnabled = true;
                if (community == null)
                {
                    logger.finest("Resetting orgtree community because orgtree UI has been revealed because com.ibm.sametime.orgtree.activity has been set to true"); //$NON-NLS-1$
                    Job initOrgTreeUIJob = new Job("OrgTreeUiActivityEnabledJob") //$NON-NLS-1$
                    {
                        public IStatus run(IProgressMonitor monitor)
                        {
                            OrgTreeViewPart.showMessage(Messages.initialization);
                            setTreeViewerInput(null, false);
                            resetCommunity(null);
                            return Status.OK_STATUS;
                        }
                    };
                    initOrgTreeUIJob.setSystem(true);
                    initOrgTreeUIJob.schedule();
                }
            }
            else
            {
                logger.finest("The orgtree UI has been hidden because com.ibm.sametime.orgtree.activity has been set to false"); //$NON-NLS-1$
                isOrgTreeActivityEnabled = false;
            }
        }
    }
    private class OrgTreeSelectionListener implements IDoubleClickListener, ISelectionChangedListener
    {
        public void doubleClick(DoubleClickEvent event)
        {
            OrgWidget[] orgWidgets = getSelectedOrgWidgets(event.getSelection());
            if (logger.isLoggable(Level.FINEST))
            {
                debugSelection(LogMessages.double_click, orgWidgets);
            }

            // Only a single selection acts. Expandable nodes are toggled through setExpandedState,
            // which also raises the expand event. People open a chat.
            if (orgWidgets.length == 1)
            {

                if (treeViewer.isExpandable(orgWidgets[0]))
                {
                    boolean expanded = treeViewer.getExpandedState(orgWidgets[0]);
                    setExpandedState(orgWidgets[0], ! expanded);
                }
                else if (orgWidgets[0] instanceof OrgPerson)
                {
                	PersonAction action = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction"); //$NON-NLS-1$
                    action.setPersons(new Person[] {((OrgPerson) orgWidgets[0]).getPerson()});
                    action.run();
                }
            }
        }

        public void selectionChanged(SelectionChangedEvent event)
        {
            OrgWidget[] orgWidgets = getSelectedOrgWidgets(event.getSelection());
            if (logger.isLoggable(Level.FINEST))
            {
                debugSelection(LogMessages.tree_selection, orgWidgets);
            }
            // Selecting a peer marker queries the whole child list of its parent again. Repeat
            // selections are absorbed by the in-progress lookup table.
            if (orgWidgets.length == 1 && orgWidgets[0] instanceof PeerMarker)
            {
            	// handle the 'Retrieve Peers' click action - query the parent's children
               	OrgWidget parentW = orgWidgets[0].getParent();
            	orgTreeSvcAdapter.queryChildren(parentW, false);
            }
            // check for retrieval markers
            for (int i = 0; i < orgWidgets.length; i++)
            {
                if (OrgTreeUtil.isContainerWidget(orgWidgets[i]))
                {
                    OrgWidget[] children = orgWidgets[i].getChildren();
                    // Only the first child is checked for a retrieval marker.
                    if (children != null && children.length > 0 && children[0] instanceof RetrievalMarker)
                    {
                        orgTreeSvcAdapter.queryChildren(orgWidgets[i], false);
                    }
                }
            }
        }

        private void debugSelection(String text, OrgWidget[] sel)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(text);
            for (int i = 0; i < sel.length; i++)
            {
                sb.append(lineSeparator);
                // Entries are numbered from 1, one per line, e.g. "text", "1) a", "2) b".
                sb.append(i+1);
                sb.append(") ");//$NON-NLS-1$
                sb.append(sel[i]);
            }
            logger.finest(sb.toString());

        }

        /**
         * Every element of a structured selection is cast to OrgWidget. Any other selection gives
         * the empty array, so callers can test length directly.
         */
        private OrgWidget[] getSelectedOrgWidgets(ISelection sel)
        {
            OrgWidget[] widgets = OrgWidget.EMPTY_ARRAY;
            if (sel instanceof StructuredSelection)
            {
                StructuredSelection structSel = (StructuredSelection)sel;
                Object[] selArray = structSel.toArray();
                widgets = new OrgWidget[selArray.length];
                for (int i = 0; i < selArray.length; i++)
                {
                    widgets[i] = (OrgWidget)selArray[i];
                }
            }
            return widgets;
        }

    }
}
