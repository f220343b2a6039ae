/*
 * An org-tree group node that wraps itself in an EmbeddedGroup, built and cached with the group
 * service at construction, so group actions can read its persons. It shows the standard group
 * icon. For IActionFilter it supplies the live-name service's group action filter registered for
 * "OrgTree".
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.livenames.GroupActionFilter;
import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.orgtree.OrgNode;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceImpl;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.ui.ImageMgr;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionFilter;

/**
 * an org group
 */
public class OrgGroup extends OrgWidget implements GroupSelection
{
  private EmbeddedGroup    group;

  private static final String  TYPE_DESC = "OrgGroup";
  
  /**
   * constructor
   * 
   * @param orgNode
   * @param communityId
   */
  public OrgGroup(OrgNode orgNode, String communityId) 
  {
	  super(orgNode, communityId);
	  // Created only after super has set up the node, because EmbeddedGroup reads the widget's
	  // name, id and children through this object.
	  group = new EmbeddedGroup(this);
	  GroupUtil.getGroupService().cacheGroup(group); 
  }
  
  public String getTypeDesc() {
      return TYPE_DESC;
  }
  
	/**
	 * Returns the icon image of this org group.
	 */
	public Image getImage() {
		return ImageMgr.getInstance().getGroupImage();
	}
	
	public Object getAdapter(Class adapter) {
	  		
		GroupActionFilter filter = null;
		
		if (adapter.equals(IActionFilter.class)) {
			
			// The cast is needed because getGroupActionFilter is called on the implementation
			// class. Any other adapter type yields null.
			filter =((LiveNameServiceImpl)LiveNameServiceUtil.getLiveNameService()).getGroupActionFilter("OrgTree");
		}
		
		return filter;
	}
	
	public Group getGroup()
	{
	  return group;
	}
}
