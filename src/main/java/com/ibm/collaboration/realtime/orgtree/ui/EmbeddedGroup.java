/*
 * A read-only GroupInternal view over an OrgWidget, so an org-tree node can be passed wherever a
 * people Group is expected. Name, description, id and image come from the widget. Persons are
 * gathered on each call from the widget's OrgPerson children, and the counts are derived from that
 * array. Setters, listener and property methods do nothing, the parent is null and the type is the
 * fixed string "private".
 */
package com.ibm.collaboration.realtime.orgtree.ui;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.Person;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class EmbeddedGroup implements GroupInternal
{
  protected OrgWidget widget;
  
  /**
   * Shared by all instances and returned whenever no child yields a person, so nothing is
   * allocated in that case.
   */
  private static Person[] EMPTY_PERSON_ARRAY = new Person[0];


  public EmbeddedGroup(OrgWidget widget) {
    this.widget = widget;
  }
  
  public void addPropertyChangeListener(PropertyChangeListener listener) 
  {
    
  }
  
  public boolean containsPerson(Person person) 
  {
    return false;
  }
  
  public String getDescription() 
  {
    return widget.getName();
  }
  
  public String getId() 
  {
    return widget.getNodeId();
  }
  
  public Image getImage() 
  {
    return widget.getImage();
  }
  
  public String getName() 
  {
    return widget.getName();
  }
  
  public int getNumberOnlineChildren() 
  {
    return getOnlinePersonCount();
  }
  
  /**
   * Counts persons whose status is above zero. For example, statuses 0, 1 and 3 give a count of 2.
   */
  public int getOnlinePersonCount() 
  {
    Person[]  persons = getPersons();
    int       count = 0;
    
    for (Person p : persons) {
      if (p.getStatus() > 0)
        count++;
    }
    
    return count;
  }
  
  public Group getParentGroup() 
  {
    return null;
  }
  
  public int getPersonCount() 
  {
    return getPersons().length;
  }
  
  /**
   * Rebuilt on every call, so the result follows the widget's current children. The list is
   * allocated only once the first person is found. Non-OrgPerson children and children with a null
   * person are skipped.
   */
  public Person[] getPersons() 
  {
    Person[] persons = EMPTY_PERSON_ARRAY;
    
    OrgWidget[] children = widget.getChildren();
    if (children != null && children.length > 0) {
      
      ArrayList<Person>  personList = null;
      
      for (int i = 0; i < children.length; i++) {
        if (children[i] instanceof OrgPerson) {
          Person p = ((OrgPerson)children[i]).getPerson();
          if (p != null) {
            if (personList == null)
              personList = new ArrayList<Person>();
            personList.add(p);
          }
        }
      }
      
      if (personList != null)
        persons = personList.toArray(new Person[personList.size()]);
      
      return persons;
    }
    
    
    return persons;
  }
  
  public Object getProperty(String name) 
  {
    return null;
  }

  public String getType() 
  {
    // Every instance reports "private", whatever the underlying node is.
    return "private";
  }
  
  public boolean isExpanded() 
  {
    return false;
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener) 
  {}
  
  public void setDescription(String string) 
  {}
  
  public void setExpanded(boolean state) 
  {}
  
  public void setName(String pcName) 
  {}
  
  public void setProperty(String name, Object value) 
  {}

  public Object getData(String key)
  {
    return null;
  }

  public void setData(String key, Object obj)
  {}
  
  public void sort()
  {}

}
