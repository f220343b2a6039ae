/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the person actions contributed to live name menus; keeps the selection.
 */
public abstract class LiveNameActionDelegate implements IObjectActionDelegate
{
  private ISelection selection;

  public void setActivePart(IAction action, IWorkbenchPart targetPart)
  {
  }

  public void selectionChanged(IAction action, ISelection selection)
  {
    this.selection = selection;
  }

  /**
   * @return the persons in the selection, and the person of each PersonSelection.
   */
  protected Person[] getSelectedPersons()
  {
    List<Person> persons = new ArrayList<Person>();
    if (selection instanceof IStructuredSelection)
    {
      for (Object o : ((IStructuredSelection) selection).toArray())
      {
        Person p = o instanceof PersonSelection ? ((PersonSelection) o).getPerson() : null;
        if (o instanceof Person)
        {
          p = (Person) o;
        }
        if (p != null)
        {
          persons.add(p);
        }
      }
    }
    return persons.toArray(new Person[persons.size()]);
  }
}
