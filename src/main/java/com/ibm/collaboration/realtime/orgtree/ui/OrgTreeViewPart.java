/*
 * Hosts the org tree view as two stacked panels and shows one at a time through a StackLayout: a
 * wrapping message label, and a toolbar above the org tree. createPartControlFull builds both
 * panels, starts on the message panel, prepares the menu actions and registers the tree viewer as
 * the selection provider. The static showMessage and showTree methods reach the most recently
 * constructed part through a shared static field. They schedule UI jobs under one scheduling rule,
 * so panel switches requested from any thread run on the UI thread in the order they were
 * scheduled. Menu actions are created from preferences up front and inserted into the view menu
 * the first time it opens.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.imhub.workbench.SametimeViewPartFacade;
import com.ibm.collaboration.realtime.imhub.workbench.SelectionProviderProxy;
import com.ibm.collaboration.realtime.orgtree.ui.strings.Messages;
import com.ibm.rcp.jface.action.SToolBarManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.UIJob;

/**
 * 
 * The primary org tree view class. Switches between a message panel and
 * the org tree panel.
 * 
 *
 */
@SuppressWarnings("restriction")
public class OrgTreeViewPart extends SametimeViewPartFacade {
	// The ID of the primary view.
	public final static String VIEW_ID = "com.ibm.collaboration.realtime.orgtree.ui.OrgTreeViewPart"; //$NON-NLS-1$

	/**
	 * Menu contribution id of the reset action; fillShelfMenu also uses it as the anchor for
	 * placing the version action right after it.
	 */
	private static final String RESET_ORGTREE_ACTION_ID = "ResetOrgTreeAction"; //$NON-NLS-1$
	private static final String ORGTREE_SVC_VERSION_ACTION_ID = "OrgTreeServiceVersionAction"; //$NON-NLS-1$
	/**
	 * Overwritten by each constructor call, so it refers to the newest part; showMessage and
	 * showTree do nothing while it is null.
	 */
	private static OrgTreeViewPart _currentPart = null;
	/**
	 * The message and tree jobs share this rule. Jobs with one rule run one at a time and in the
	 * order they were scheduled, so a message shown before a query cannot land over that query's
	 * tree.
	 */
	private static final ISchedulingRule PANEL_RULE = new ISchedulingRule() {
		// Containing and conflicting only with itself means only jobs that carry PANEL_RULE are
		// serialized against each other; jobs with other rules are unaffected.
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	protected Composite _partParent;
	protected Composite _messagePanel;
	protected Composite _treePanel;
	protected SToolBarManager _toolbarManager;
	protected OrgTreeViewer _viewer;
	protected Label _messageLabel;
	/**
	 * Layout of _partParent; topControl decides which of _messagePanel and _treePanel is visible,
	 * and a change shows only after _partParent.layout() runs.
	 */
	protected StackLayout _stack;
	/**
	 * Enabled only while some node is expanded; the tree listener and the action's own run method
	 * keep it in step.
	 */
	private Action collapseAll;
	/**
	 * resetAction and orgTreeSvcVersionAction stay null when their preference hides them, and
	 * fillShelfMenu checks each for null.
	 */
	private Action resetAction;
	private Action orgTreeSvcVersionAction;

	public OrgTreeViewPart() {
		super();
		// Each new part replaces the static reference, so later messages and tree switches go to
		// this instance.
		_currentPart = this;
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Order matters: the tree panel must exist before registerSelectionProvider reads _viewer, and
	 * both panels must already be children of parent when the stack layout picks one as
	 * topControl.
	 */
	@Override
	public void createPartControlFull(final Composite parent) {
		this._partParent = parent;
		this._messagePanel = new Composite(_partParent, SWT.NONE);
		this.createMessagePanel(_messagePanel);
		this._treePanel = new Composite(_partParent, SWT.NONE);
		this.createTreePanel(_treePanel);

		this._stack = new StackLayout();
		this._partParent.setLayout(_stack);
		// The view opens on the message panel; the tree appears only after showTree runs.
		this._stack.topControl = _messagePanel;

		// handle the menu. The fill shelf menu method prepares the menu
		// on the fly the first time it is shown.
		// 
		prepShelfMenu();
		// The listener removes itself during its first call, so the actions are inserted once
		// rather than again on every later opening of the menu.
		getViewSite().getActionBars().getMenuManager().addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillShelfMenu(manager);
				manager.removeMenuListener(this);
			}
		});

		IWorkbenchPartSite partSite = getSite();
		// With no site, no selection provider is registered.
		if (partSite != null) {
			registerSelectionProvider(partSite);
		}
	}

	/**
	 * Requires createTreePanel to have run, since it reads _viewer. When the facade supplies a
	 * selection provider proxy, the tree viewer becomes its delegate; otherwise the tree viewer is
	 * set on the site directly.
	 */
	protected void registerSelectionProvider(IWorkbenchPartSite partSite) {
		TreeViewer treeViewer = this._viewer.getTreeViewer();

		SelectionProviderProxy selectionProviderProxy = getSelectionProviderProxy();
		if (selectionProviderProxy != null) {
			selectionProviderProxy.setSelectionProviderDelegate(treeViewer);
		} else {
			partSite.setSelectionProvider(treeViewer);
		}
	}

	/**
	 * The label fills the panel inside a 5-pixel margin and wraps long text; label and panel share
	 * the list background colour so the margin blends in.
	 */
	protected void createMessagePanel(Composite messagePanel) {
		this._messageLabel = new Label(messagePanel, SWT.WRAP);
		_messageLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		FillLayout layout = new FillLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		messagePanel.setLayout(layout);
		messagePanel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	protected void createTreePanel(Composite treePanel) {
		_toolbarManager = new SToolBarManager();
		// The expanded elements are captured before collapsing, because after collapseAll the
		// viewer reports none; each one is then passed to _viewer.treeCollapsed so the viewer can
		// update its state for that node.
		collapseAll = new Action(Messages.collapseAllLable) {
			public void run() {
				if (_viewer != null) {
					if (_viewer.getTreeViewer() != null) {
						// remember the expanded nodes
						Object[] expandeds = _viewer.getTreeViewer().getExpandedElements();
						// collapse and disable
						_viewer.getTreeViewer().collapseAll();
						// Disabled right away since nothing is left expanded; treeExpanded enables
						// it again.
						setEnabled(false);

						// then notify the viewer for each previously expanded node
						for (int i = 0; i < expandeds.length; i++) {
							TreeExpansionEvent e = new TreeExpansionEvent(_viewer.getTreeViewer(), expandeds[i]);
							_viewer.treeCollapsed(e);
						}
					}
				}
			}
		};
		// Starts disabled because a newly built tree has nothing expanded.
		collapseAll.setEnabled(false);
		_toolbarManager.add(collapseAll);

		_toolbarManager.createControl2(treePanel);
		// Ties the toolbar manager's lifetime to its control, so the manager is disposed along
		// with the toolbar widget.
		_toolbarManager.getControl2().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				_toolbarManager.dispose();
			}
		});

		this._viewer = new OrgTreeViewer();
		this._viewer.create(treePanel);

		_viewer.getTreeViewer().addTreeListener(new ITreeViewerListener() {

			public void treeCollapsed(TreeExpansionEvent event) {
				// If all are collapsed then disable the collapseAll button.
				// Checked later in the UI thread, after the collapse is done.
				Display.getCurrent().asyncExec(new Runnable() {
					public void run() {
						// A null or empty array means the last open node was just collapsed;
						// collapsing one of several open nodes leaves the button enabled.
						Object[] all = _viewer.getTreeViewer().getExpandedElements();
						if (all == null ||
								all.length == 0) {
							collapseAll.setEnabled(false);
						}
					}
				});
			}

			public void treeExpanded(TreeExpansionEvent event) {
				// Any expansion means there is now something to collapse.
				collapseAll.setEnabled(true);
			}

		});

		treePanel.setLayout(new FormLayout());

		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		_toolbarManager.getControl2().setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		// The tree's top is attached to the toolbar's bottom edge, so it starts right below the
		// toolbar whatever the toolbar's height, and fills the rest of the panel.
		formData.top = new FormAttachment(_toolbarManager.getControl2(), 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		this._viewer.getTreeViewer().getTree().setLayoutData(formData);
	}

	/**
	 * Places the reset and version actions, followed by a separator, ahead of the first menu item
	 * that has an id, or appends them without a separator when no item has one. Example: for items
	 * [no id, "a", "b"], idx is 1, giving reset, version, separator, "a", "b".
	 */
	private void fillShelfMenu(IMenuManager manager) {
		IContributionItem[] itms = manager.getItems();
		// Stays -1 when no item carries an id, which includes an empty menu.
		int idx = -1;
		if (itms != null) {
			for (int i = 0; i < itms.length; i++) {
				if (itms[i].getId() != null) {
					idx = i;
					break;
				}
			}
		}
		if (idx != -1) {
			// add the items in front of the first item that has an ID
			String id = itms[idx].getId();
			if (resetAction != null) {
				manager.insertBefore(id, resetAction);
				// insertAfter finds its anchor by RESET_ORGTREE_ACTION_ID, so the reset action
				// must already be inserted. Without it the version action goes in on its own below.
				if (orgTreeSvcVersionAction != null) {
					manager.insertAfter(RESET_ORGTREE_ACTION_ID, orgTreeSvcVersionAction);
				}
				manager.insertBefore(id, new Separator());
			} else if (orgTreeSvcVersionAction != null) {
				manager.insertBefore(id, orgTreeSvcVersionAction);
				manager.insertBefore(id, new Separator());
			}
		} else {
			// no other items
			if (resetAction != null) {
				manager.add(resetAction);
			}
			if (orgTreeSvcVersionAction != null) {
				manager.add(orgTreeSvcVersionAction);
			}
		}
	}

	/**
	 * Creates each action only when its preference allows it, leaving the field null otherwise; it
	 * runs before the menu listener is added, so fillShelfMenu sees the final values.
	 */
	private void prepShelfMenu() {
		if (showResetOrgTreeAction()) {
			resetAction = new Action(Messages.refreshTree) {
				@Override
				public void run() {
					// The message job is scheduled before the reset, so under PANEL_RULE it runs
					// ahead of any showTree job that the reset schedules later.
					OrgTreeViewPart.showMessage(Messages.initialization);
					OrgTreeUtil.getActiveOrgTreeViewer().resetCommunity(null);
				}
			};
			resetAction.setId(RESET_ORGTREE_ACTION_ID);
		}
		if (showOrgTreeSvcVersionAction()) {
			orgTreeSvcVersionAction = new Action("OrgTree Service Version") //$NON-NLS-1$
			{
				@Override
				public void run() {
					OrgTreeUtil.getActiveOrgTreeViewer().queryOrgTreeServiceVersion();
				}
			};
			orgTreeSvcVersionAction.setId(ORGTREE_SVC_VERSION_ACTION_ID);
		}
	}

	/**
	 * Read from the orgtree plug-in preferences with the default lookup order; shown unless a
	 * preference sets it to false.
	 */
	private boolean showResetOrgTreeAction() {
		return Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.orgtree", //$NON-NLS-1$
				"showResetOrgTreeAction", //$NON-NLS-1$ 
				true, null);
	}

	/**
	 * Hidden unless a preference sets it to true.
	 */
	private boolean showOrgTreeSvcVersionAction() {
		return Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.orgtree", //$NON-NLS-1$
				"showOrgTreeSvcVersionAction", //$NON-NLS-1$ 
				false, null);
	}

	/**
	 * Callable from any thread, since the label update and the panel switch run in a UIJob. A null
	 * message, no current part, or a part whose message panel is not built yet is ignored.
	 */
	public static void showMessage(final String msg) {
		if (msg != null && _currentPart != null && _currentPart._messageLabel != null) {
			UIJob job = new UIJob("show message job") { //$NON-NLS-1$
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// The job may run after the view has closed, so a disposed label skips the
					// update.
					if (!_currentPart._messageLabel.isDisposed()) {
						_currentPart._messageLabel.setText(msg);
						_currentPart._stack.topControl = _currentPart._messagePanel;
						_currentPart._partParent.layout();
					}
					return Status.OK_STATUS;
				}
			};
			job.setRule(PANEL_RULE);
			job.schedule();
		}
	}

	/**
	 * Precondition: createPartControlFull has run for _currentPart, since the job reads
	 * _partParent without a null check.
	 */
	public static void showTree() {
		if (_currentPart == null) {
			return;
		}
		UIJob job = new UIJob("show tree job") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Skips the switch when the view's parent composite is already disposed.
				if (!_currentPart._partParent.isDisposed()) {
					_currentPart._stack.topControl = _currentPart._treePanel;
					_currentPart._partParent.layout();
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(PANEL_RULE);
		job.schedule();
	}
}
