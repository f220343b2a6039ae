/*
 * Stand-in for the messaging client's private group (a group of the user's contact list).
 */
package standin;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A group of the contact list: people and sub-groups.
 */
public class PrivateGroupImpl implements PrivateGroup
{
  private static final AtomicInteger counter = new AtomicInteger();

  private final String id = "private:" + counter.incrementAndGet(); //$NON-NLS-1$
  private final List<Person> persons = new CopyOnWriteArrayList<Person>();
  private final List<PrivateGroupImpl> subGroups = new CopyOnWriteArrayList<PrivateGroupImpl>();
  private volatile String name = ""; //$NON-NLS-1$
  private volatile PrivateGroupImpl parent;

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getType()
  {
    return "private"; //$NON-NLS-1$
  }

  public Person[] getPersons()
  {
    return persons.toArray(new Person[0]);
  }

  public int getPersonCount()
  {
    return persons.size();
  }

  /**
   * Adds the person unless a person with the same contact id is in the group.
   */
  public void addPerson(Person person)
  {
    for (Person p : persons)
    {
      if (p.getContactId().equals(person.getContactId()))
      {
        return;
      }
    }
    persons.add(person);
  }

  public void addSubGroup(PrivateGroup group)
  {
    ((PrivateGroupImpl) group).parent = this;
    subGroups.add((PrivateGroupImpl) group);
  }

  public PrivateGroupImpl[] getSubGroups()
  {
    return subGroups.toArray(new PrivateGroupImpl[0]);
  }

  public PrivateGroupImpl getParent()
  {
    return parent;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
