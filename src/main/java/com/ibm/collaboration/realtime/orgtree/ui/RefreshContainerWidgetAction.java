/*
 * Menu action that refreshes the selected org tree container widget through the active viewer.
 * selectionChanged enables it only when the first selected element is an OrgWidget that is a
 * container and not a display container group node; run repeats just the container test on the
 * selection from getSelection before refreshing.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.orgtree.util.OrgTreeSvcUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class RefreshContainerWidgetAction extends GroupActionDelegate {

	@Override
	public void run(IAction action) {
		ISelection sel = getSelection();
		if (sel != null && sel instanceof StructuredSelection)
		{
			Object obj = ((StructuredSelection) sel).getFirstElement();
			if(OrgTreeUtil.isContainerWidget(obj))
			{
				OrgTreeUtil.getActiveOrgTreeViewer().refreshContainerWidget((OrgWidget)obj);
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean enabled = false;
		if (selection != null && selection instanceof StructuredSelection)
		{
			Object obj = ((StructuredSelection) selection).getFirstElement();
			// Only the first element of a multiple selection decides enablement.
			if(obj instanceof OrgWidget && !OrgTreeSvcUtil.isDisplayContainerGroupNode(((OrgWidget)obj).getOrgNode()))
			{
				if(OrgTreeUtil.isContainerWidget(obj))
				{
					enabled = true;
				}
			}
		}
		action.setEnabled(enabled);
	}
}
