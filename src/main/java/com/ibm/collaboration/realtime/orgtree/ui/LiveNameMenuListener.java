/*
 * Adjusts the org-tree context menu just before it shows. The refresh-container item is made
 * visible only when the selected OrgPerson is a container widget. When the stock add-user item is
 * present, it is hidden, and the shared AddOrgPersonAction plus a separator are inserted ahead of
 * the first item that has an id.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 *  Menu listener that adjusts the org tree context menu items.
 */
public class LiveNameMenuListener implements IMenuListener {

	/**
	 * Dynamically updates the VISIBILITY of action items.
	 */
	public void menuAboutToShow(IMenuManager menu) {

		if (menu != null ) {
			
			IContributionItem item = menu.find(
				"com.ibm.collaboration.realtime.orgtree.ui.RefreshContainerWidgetAction");

			if ( item != null ) {
				OrgPerson orgPerson = getSelectedOrgPerson();
				// When nothing, or something other than an OrgPerson, is selected, the item's
				// visibility is left unchanged.
				if ( orgPerson != null ) 
					item.setVisible(OrgTreeUtil.isContainerWidget(orgPerson));
			}
			
			item = menu.find("com.ibm.collaboration.realtime.imhub.actions.AddUserToListDelegate");
			if (item != null) {
				item.setVisible(false);
				insertAddMenu(menu);
			}


		}
	}
	
	/**
	 * Get current selected OrgPerson.
	 * 
	 * @return The selected OrgPerson.
	 */
	protected OrgPerson getSelectedOrgPerson() { 

		OrgTreeViewer	viewer = OrgTreeUtil.getActiveOrgTreeViewer();
		if ( viewer == null )
			return null;
		
		ISelection selection = viewer.getTreeViewer().getSelection();
		
		if ( selection instanceof StructuredSelection ) {

			Object obj = ((StructuredSelection)selection).getFirstElement();

			if ( obj instanceof OrgPerson )
				return (OrgPerson)obj;
		}	
		
		return null;
	}
	
	/**
	 * insertBefore needs an id, so the anchor is the first item with a non-null id. For items
	 * [unnamed, "a", "b"] the result is action, separator, "a", "b". If no item has an id, nothing
	 * is inserted.
	 */
	private void insertAddMenu(IMenuManager menu) {
		int insertionPoint = -1;
		IContributionItem[] items = menu.getItems();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				IContributionItem item = items[i];
				if (item.getId() != null) {
					insertionPoint = i;
					break;
				}
			}
		}
		
		if (insertionPoint != -1) {
			IContributionItem item = items[insertionPoint];
			String id = item.getId();
			menu.insertBefore(id, AddOrgPersonAction.getInstance());
			// This is inserted before the same id after the action, so the separator lands between
			// the action and the anchor.
			menu.insertBefore(id, new Separator());
		}
	}

}
