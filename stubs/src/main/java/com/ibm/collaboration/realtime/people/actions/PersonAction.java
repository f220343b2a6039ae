/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people.actions;

import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.action.Action;

/**
 * An action on people, such as starting a chat.
 */
public abstract class PersonAction extends Action
{
  private Person[] persons = new Person[0];

  public void setPersons(Person[] persons)
  {
    this.persons = persons;
  }

  protected Person[] getPersons()
  {
    return persons;
  }
}
