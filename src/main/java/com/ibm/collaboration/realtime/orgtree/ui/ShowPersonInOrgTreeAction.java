/*
 * Reveals a single selected person in the org tree view. selectionChanged enables it only when
 * exactly one person is selected. When an org tree viewer is open, it also requires that the
 * viewer's community is present and logged in, that the person is not external, and that the
 * community ids match unless OrgTreeActivator lets them differ. run opens the view if needed, then
 * over two queued UI-thread steps brings the view forward, reveals the person and focuses the
 * tree. showOrgView picks the shelf page or the ribbon page depending on the platform.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.ui.widgets.RibbonPage;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.ui.shelf.IWorkbenchWindowWithShelfPages;
import com.ibm.rcp.ui.shelf.ShelfPage;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.Workbench;

public class ShowPersonInOrgTreeAction extends LiveNameActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate {
    
    /**
     * Named after the package, so Logger.getLogger hands back the same logger that
     * SubscribeManager uses.
     */
    private static Logger logger = Logger.getLogger(ShowPersonInOrgTreeAction.class.getPackage().getName());
    
    public void init(IWorkbenchWindow window) {
    }

    
    public void run(IAction action) {
        // Kept final so the queued Runnables below can still read persons[0] after run has
        // returned.
        final Person[] persons = getSelectedPersons();
        
        if (persons.length == 1) {
            
            // The view is opened here only when no viewer exists yet; the queued step below acts
            // after that opening has been processed.
            if (OrgTreeUtil.getActiveOrgTreeViewer() == null) {
                showOrgView();
            }
            
            // Display.getCurrent() is null off the UI thread, so run must be called on the UI
            // thread. If the viewer is still missing when this step runs, nothing further happens.
            Display.getCurrent().asyncExec(new Runnable() {
                public void run() {
                    if (OrgTreeUtil.getActiveOrgTreeViewer() != null) {
                        // Shown again even though the viewer exists, to bring the view forward;
                        // the person is revealed one queued step later, after showView has
                        // returned.
                        showOrgView();
                        Display.getCurrent().asyncExec(new Runnable() {
                            public void run() {
                                // Looked up afresh because the active viewer may have changed
                                // between the two queued steps.
                                OrgTreeViewer orgTreeViewer = OrgTreeUtil.getActiveOrgTreeViewer();
                                if (orgTreeViewer != null) {
                                    orgTreeViewer.showPersonInOrgTree(persons[0]);
                                    orgTreeViewer.getTreeViewer().getControl().setFocus();
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    
    protected void showOrgView() {
        try {
            
            IWorkbenchWindow window = Workbench.getInstance().getActiveWorkbenchWindow();

            // In Notes the view opens on the right shelf page, reached by adapting the window;
            // elsewhere it opens through the window's RibbonPage.
            if (PlatformUtil.isNotes()) {
                IAdapterManager adapterManager = Platform.getAdapterManager();
                IWorkbenchWindowWithShelfPages shelfPages = (IWorkbenchWindowWithShelfPages) adapterManager
                    .getAdapter(window, IWorkbenchWindowWithShelfPages.class);

                ShelfPage shelfPage = shelfPages.getShelfPage("RIGHT");

                if (shelfPage != null) {
                    shelfPage.showView("com.ibm.collaboration.realtime.orgtree.ui.OrgTreeViewPart", null, 1);
                }
            } else {
                RibbonPage page = RibbonPage.getInstance(window);

                if (page != null) {
                    page.showView("com.ibm.collaboration.realtime.orgtree.ui.OrgTreeViewPart");
                }
            }


        } catch (Exception e) {
            // Any failure to open the view is logged as a warning and swallowed, so run still
            // queues its follow-up steps.
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }
    
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        
        Person[] persons = getSelectedPersons();
        // A null result is handled here as well; two or more selected people also disable the
        // action.
        if (persons == null || persons.length != 1) {
            action.setEnabled(false);
            return;
        }
        
        String communityId = persons[0].getCommunityId();
        
        // With no org tree open there is nothing to check against, so the action stays enabled and
        // run opens the view itself.
        OrgTreeViewer viewer = OrgTreeUtil.getActiveOrgTreeViewer();
        
        if (null != viewer) {
            Community community = viewer.getCommunity();
            if (null != community) {
                // Example: a person in community a while the viewer shows b is disabled when the
                // must-match flag is true; if the flag is false, the person falls through to the
                // login and external checks.
                if (!communityId.equals(community.getId()) && OrgTreeActivator.contactCommunityMustMatchOrgTreeCommunity()) {
                    action.setEnabled(false);
                }
                else {
                    if (community.isLoggedIn()) {
                        // With a logged-in community, only non-external persons enable the action.
                        action.setEnabled(!persons[0].isExternal());
                    }
                    else {
                        action.setEnabled(false);
                    }
                }
            }
            else {
                action.setEnabled(false);
            }
        }
        else {
            action.setEnabled(true);
        }
        
    }

    public void init(IAction action) {
    }

    public void dispose() {
    }

    /**
     * The event is ignored; this behaves exactly like run.
     */
    public void runWithEvent(IAction action, Event event) {
        run(action);
    }
    
}
