/*
 * An org-tree person node that binds to a live Person only while subscribed and keeps its last
 * status and status image, so the tree can draw it afterwards. subscribe looks up the Person,
 * listens for its property changes and tells the active viewer's subscribe manager. unsubscribe
 * saves status and image, removes the listener and the person from the people service, and clears
 * the reference. Status, alert and image changes refresh this node in the viewer. Both calls are
 * synchronized on the node and return false when it is already in the requested state.
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.orgtree.OrgNode;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionFilter;

/**
 * represents an orgtree person
 */
public class OrgPerson extends OrgWidget
                       implements PropertyChangeListener,
                                  PersonSelection {

	/**
	 * Null while unsubscribed, so getPerson and getLiveName return null until subscribe runs.
	 */
	private PersonInternal person;
	private static final String TYPE_DESC = "OrgPerson";
  
	/**
	 * Stays 0 until a status is first copied from the person.
	 */
	private int cachedStatus = 0;
	private Image cachedImage = null;

  public OrgPerson(OrgNode orgNode, String communityId)
  {
    super(orgNode, communityId);
  }
  
  
  public String getTypeDesc() {
      return TYPE_DESC;
  }
  
  	/**
  	 * Returns the status image of this orgPerson.<br>
  	 */
	public Image getImage() {

		// While subscribed, the cache is refreshed from the live person. Otherwise the method
		// returns the image saved at the last change or unsubscribe, which is null if the node was
		// never subscribed.
		if (person != null) {
			cachedImage = person.getStatusImage();
		}

		return cachedImage;
	}
  
  /**
   * Subscribes to the person's live name updates.
   */
  public synchronized boolean subscribe(boolean notify) {
	  
	  boolean success = false;

	  // Acts only when not yet subscribed, so a repeated call does nothing and returns false.
	  if (person == null) {
		  success = true;
		  
		  person = PeopleUtil.getPerson(orgNode.getContactId(), communityId, 
								false);
		  // The live person's display name is set to this node's name.
		  person.setDisplayName(this.getName());
		  person.addPropertyChangeListener(this);
	  
		  // The viewer is notified only after the listener is attached, so later changes reach
		  // this node.
		  OrgTreeViewer viewer = OrgTreeUtil.getActiveOrgTreeViewer();
	  
		  if(viewer != null) {
	  
		      viewer.getSubscribeManager().personSubscribed(this);
	
		      // Force one update uniformly.
		      viewer.refreshUI(this, false);
		  }
	  }
	  
	  return success;
  }

  
  public synchronized boolean unsubscribe(boolean notify) {
	  
	  boolean success = false;
	  
	  if (person != null) {
		  success = true;
		  
		  // Status and image are copied before the reference is cleared, so getCachedStatus and
		  // getImage keep returning the last known values.
		  cachedStatus = person.getStatus();

		  // Save off the current status image in case we are asked to provide it.
		  cachedImage = person.getStatusImage();
		  
		  person.removePropertyChangeListener(this);
		  PeopleUtil.getPeopleService().remove(person, false);
		  person = null;
		  
		  // With notify false, the subscribe manager and the viewer are not told about the change.
		  if(notify) {
			  OrgTreeViewer viewer = OrgTreeUtil.getActiveOrgTreeViewer();
			  
			  if(viewer != null) {
			      viewer.getSubscribeManager().personUnsubscribed(this);
			      viewer.refreshUI(this, false);
			  }
		  }    
	  }
	  
	  return success;
  }
  
  public void propertyChange(PropertyChangeEvent event) {

    String propName = event.getPropertyName();
    
    // Only these three property names trigger a refresh. All other changes are ignored.
    if ( "status".equals(propName) ||
    	 "alerts".equals(propName) ||
    	 "statusImgKey".equals(propName) ) {

    	// Guards against the reference having been cleared by unsubscribe, in which case the
    	// cached values are left as they were.
    	if (person != null) {
    		// Rather than referencing the Person object, cache off the property 
	        // that are important to us.
	        cachedStatus = person.getStatus();
	        cachedImage = person.getStatusImage();
      }
    		

      /**
       * Indicate properly status for display and refresh. View, refresh properly
       * status.
       */

      OrgTreeViewer tViewer = OrgTreeUtil.getActiveOrgTreeViewer();
      if (tViewer != null) {
    	  tViewer.refreshUI(this, true);
      }
    }
  }

  public int getCachedStatus() {
	  return cachedStatus;
  }
  
  public Person getPerson() {
	  return getPerson(false);
  }
  
  /**
   * With subscribe true, the node subscribes (with notify) first, so a non-null person is
   * returned. The no-argument getPerson never subscribes.
   */
  public PersonInternal getPerson(boolean subscribe) 
  {    
    if(subscribe) {
      subscribe(true);
    }
    
    return person;
  } 
  
  /* (non-Javadoc)
   * @see com.ibm.rcp.realtime.livenames.LiveNameSelection#getLiveName()
   */
  public LiveName getLiveName() {
  	return getPerson();
  }
  
  /**
   * extension point for menu selection action
   */
  public Object getAdapter(Class adapter) {
		// Only IActionFilter is answered, with the live-name action filter registered for
		// "OrgTree". Any other adapter type yields null.
		LiveNameActionFilter filter = null;
		if (adapter.equals(IActionFilter.class)) {
			filter = LiveNameServiceUtil.getLiveNameService().getLiveNameActionFilter("OrgTree");
		}
		return filter;
	}
}
