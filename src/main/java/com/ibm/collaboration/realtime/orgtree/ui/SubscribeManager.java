/*
 * Keeps subscriptions for org tree people in step with what the user can see. Each pass gathers
 * the people in on-screen rows, plus the selected entries and their direct child people. It
 * unsubscribes tracked people no longer in that set, then subscribes new ones and refreshes their
 * directory info. Clicks and tree selection run a pass at once, while scrolling, resizing, moving
 * and expand or collapse only schedule a UI job DELAY ms later. The tracked list changes only
 * through personSubscribed and personUnsubscribed; passes read it but never edit it.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

public class SubscribeManager {

    private final static Logger logger = Logger.getLogger(SubscribeManager.class.getPackage().getName());

    /**
     * Milliseconds the buffered job waits before running a pass.
     */
    protected static long DELAY = 1000;

    protected OrgTreeViewer otv;
    protected FastListener fastListener;
    protected SlowListener slowListener;
    protected VisibilityTest vt;
    protected BufferEventJob bufferEventJob;
    /**
     * People currently treated as subscribed; each method that touches it is synchronized on this
     * manager.
     */
    protected ArrayList<OrgPerson> subscribedOrgPerson = new ArrayList<OrgPerson>();

    /**
     * Scratch lists cleared and refilled on every pass by getToBeAdded and getToBeRemoved, then
     * read right after by the matching doScheduled method.
     */
    protected ArrayList<OrgPerson> toSubscribe = new ArrayList<OrgPerson>();
    protected ArrayList<OrgPerson> toUnsubscribe = new ArrayList<OrgPerson>();

    public SubscribeManager(OrgTreeViewer otv) {
        this.otv = otv;
        init();
    }

    protected void init() {
        // The viewer's control must be a Tree, or this cast fails.
        final Tree tree = (Tree) otv.getTreeViewer().getControl();

        vt = new VisibilityTest(otv.getTreeViewer());

        // Listeners and bufferEventJob are created only when the tree is still alive.
        if (!tree.isDisposed()) {

            bufferEventJob = new BufferEventJob("buffer event job");

            fastListener = new FastListener();
            slowListener = new SlowListener();

            tree.addMouseListener(fastListener);
            tree.addSelectionListener(fastListener);
            tree.addControlListener(slowListener);
            tree.addTreeListener(slowListener);
            // Scrollbar drags go to the slow listener, so scrolling is buffered instead of running
            // a pass on every step.
            tree.getVerticalBar().addSelectionListener(slowListener);

            tree.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    // slowListener doubles as a flag: it is nulled after removal, so a repeated
                    // dispose notification does nothing.
                    if (null != slowListener) {
                        tree.removeMouseListener(fastListener);
                        tree.removeSelectionListener(fastListener);
                        tree.removeControlListener(slowListener);
                        tree.removeTreeListener(slowListener);
                        tree.getVerticalBar().removeSelectionListener(slowListener);
                        slowListener = null;
                    }
                }
            });
        }
    }

    /**
     * Duplicate reports are ignored, so each person is held at most once.
     */
    public synchronized void personSubscribed(OrgPerson op) {
        if (!subscribedOrgPerson.contains(op)) {
            subscribedOrgPerson.add(op);
        }
    }

    public synchronized void personUnsubscribed(OrgPerson op) {
        if (subscribedOrgPerson.contains(op)) {
            subscribedOrgPerson.remove(op);
        }
    }

    /**
     * A selected group adds only its direct child people, not the group itself; a selected person
     * adds itself plus its direct child people. Duplicates occur when a person and its parent are
     * both selected, and handleEvent drops them while merging. A non-structured selection yields
     * an empty list.
     */
    public ArrayList<OrgPerson> getSelectionWithChildren() {
        ArrayList<OrgPerson> children = new ArrayList<OrgPerson>();

        final ISelection selection = otv.getTreeViewer().getSelection();

        if (!(selection instanceof StructuredSelection)) {
            return children;
        }

        Object[] selected = ((StructuredSelection) selection).toArray();

        for (Object element : selected) {
            if (element instanceof OrgGroup) {
                OrgGroup og = (OrgGroup) element;
                for (OrgWidget child : og.getChildren()) {
                    if (child instanceof OrgPerson) {
                        children.add((OrgPerson)child);
                    }
                }
            }
            else if (element instanceof OrgPerson) {
                children.add((OrgPerson)element);
                for (OrgWidget child : ((OrgPerson) element).getChildren()) {
                    if (child instanceof OrgPerson) {
                        children.add((OrgPerson)child);
                    }
                }
            }
        }

        return children;
    }

    private void debugVisibleItems(TreeItem[] items) {
        StringBuffer buffer = new StringBuffer("Visible items in Org Tree:");
        for (TreeItem treeItem : items) {
            buffer.append("\n\t" + treeItem.getText());
        }

        if (items.length == 0) {
            buffer.append("\tempty");
        }

        logger.finest(buffer.toString());
    }

    public void requestRefreshSubscription() {
        bufferEvent();
    }

    protected void bufferEvent() {
        // Cancelling a sleeping job and rescheduling it restarts the wait, so a burst of scroll or
        // resize events produces one pass DELAY ms after the last of them.
        if (Job.SLEEPING == bufferEventJob.getState()) {
            bufferEventJob.cancel();
        }

        bufferEventJob.schedule(DELAY);
    }

    /**
     * Runs on the UI thread, either straight from FastListener or from BufferEventJob.
     */
    protected void handleEvent() {

        TreeItem[] visibleItems = vt.getAllVisibleItems();

        if (logger.isLoggable(Level.FINEST)) {
            debugVisibleItems(visibleItems);
        }

        ArrayList<OrgPerson> visibleOrgPersons = getOrgPersonFromTreeItem(visibleItems);

        ArrayList<OrgPerson> selection = getSelectionWithChildren();

        // Selected people and their children stay subscribed even when scrolled off screen.
        // Example: visible {A, B}, selected {B, C}, subscribed {A, D} gives the set {A, B, C}; D
        // is unsubscribed, and B and C are subscribed.
        for (OrgPerson op : selection) {
            if (!visibleOrgPersons.contains(op)) {
                visibleOrgPersons.add(op);
            }
        }

        // Removal runs before addition. Each step fills its scratch list in one synchronized call
        // and acts on it in another, so the lock is released in between.
        boolean toBeRemoved = getToBeRemoved(visibleOrgPersons);
        if (toBeRemoved) {
            doScheduledUnsubscribe();
        }

        boolean toBeAdded = getToBeAdded(visibleOrgPersons);
        if (toBeAdded) {
            doScheduledSubscribe();
        }
    }

    private ArrayList<OrgPerson> getOrgPersonFromTreeItem(TreeItem[] visibleItems) {
        ArrayList<OrgPerson> visibleOrgPerson = new ArrayList<OrgPerson>();
        for (TreeItem item : visibleItems) {
            // Rows whose data is not an OrgPerson, such as groups, are left out.
            Object data = item.getData();
            if (data instanceof OrgPerson) {
                visibleOrgPerson.add((OrgPerson) data);
            }
        }
        return visibleOrgPerson;
    }

    private synchronized boolean getToBeAdded(ArrayList<OrgPerson> visibleOrgPerson) {
        boolean changed = false;

        toSubscribe.clear();

        for (OrgPerson op : visibleOrgPerson) {
            // Anyone in the set who is not yet tracked is queued; the return value tells
            // handleEvent whether there is any work.
            if (!subscribedOrgPerson.contains(op)) {
                toSubscribe.add(op);
                changed = true;
            }
        }

        return changed;
    }

    private synchronized boolean getToBeRemoved(ArrayList<OrgPerson> visibleOrgPerson) {
        boolean changed = false;

        toUnsubscribe.clear();

        // The loop only collects. The unsubscribe calls later walk toUnsubscribe, not
        // subscribedOrgPerson.
        for (OrgPerson op : subscribedOrgPerson) {
            if (!visibleOrgPerson.contains(op)) {
                toUnsubscribe.add(op);
                changed = true;
            }
        }

        return changed;
    }

    private synchronized void doScheduledSubscribe() {

        for (OrgPerson op : toSubscribe) {
            op.subscribe(true);
        }
        // The copy is needed because an ArrayList<OrgPerson> is not an ArrayList<OrgWidget>.
        // Directory info is refreshed once for the whole batch, and subscribedOrgPerson is not
        // changed here.
        OrgTreeUtil.refreshDirectoryInfo(new ArrayList<OrgWidget>(toSubscribe));

    }

    private synchronized void doScheduledUnsubscribe() {

        for (OrgPerson op : toUnsubscribe) {
            op.unsubscribe(true);
        }

    }

    /**
     * Direct user actions: clicks and selection changes run a pass immediately on the UI thread.
     */
    class FastListener extends MouseAdapter implements SelectionListener {

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            handleEvent();
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            handleEvent();
        }

        @Override
        public void mouseDown(MouseEvent e) {
            super.mouseDown(e);
            handleEvent();
        }
    }

    /**
     * Layout, expansion and scroll changes, which can arrive in bursts, only schedule the buffered
     * pass. Its selection methods are registered on the vertical scrollbar, not on the tree.
     */
    class SlowListener implements ControlListener, TreeListener, SelectionListener {

        public void controlMoved(ControlEvent e) {
            bufferEvent();
        }

        public void controlResized(ControlEvent e) {
            bufferEvent();
        }

        public void treeCollapsed(TreeEvent e) {
            bufferEvent();
        }

        public void treeExpanded(TreeEvent e) {
            bufferEvent();
        }

        public void widgetDefaultSelected(SelectionEvent e) {
            bufferEvent();
        }

        public void widgetSelected(SelectionEvent e) {
            bufferEvent();
        }

    }

    /**
     * A UIJob, so the buffered handleEvent runs on the display thread, where SWT allows the tree
     * to be read.
     */
    class BufferEventJob extends UIJob {

        public BufferEventJob(String name) {
            super(name);
        }

        public IStatus runInUIThread(IProgressMonitor monitor) {

            handleEvent();

            return Status.OK_STATUS;
        }

    }
}
