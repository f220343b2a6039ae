/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag-and-drop transfer of people and groups (an Object[] of Person and Group). On the wire each
 * person is a line "P contactId communityId" and each group a line "G name" followed by a line
 * "M contactId communityId" for each of its people, fields separated by tabs; a dropped group
 * arrives as a new private group.
 */
public class PersonGroupTransfer extends ByteArrayTransfer
{
  private static final String TYPE_NAME = "person_group_transfer"; //$NON-NLS-1$
  private static final int TYPE_ID = registerType(TYPE_NAME);
  private static final PersonGroupTransfer instance = new PersonGroupTransfer();

  public static PersonGroupTransfer getInstance()
  {
    return instance;
  }

  protected int[] getTypeIds()
  {
    return new int[] { TYPE_ID };
  }

  protected String[] getTypeNames()
  {
    return new String[] { TYPE_NAME };
  }

  protected void javaToNative(Object object, TransferData transferData)
  {
    StringBuilder sb = new StringBuilder();
    for (Object o : (Object[]) object)
    {
      if (o instanceof Group)
      {
        sb.append("G\t").append(((Group) o).getName()).append('\n');
        for (Person p : ((Group) o).getPersons())
        {
          appendPerson(sb, "M", p); //$NON-NLS-1$
        }
      }
      else if (o instanceof Person)
      {
        appendPerson(sb, "P", (Person) o); //$NON-NLS-1$
      }
    }
    super.javaToNative(sb.toString().getBytes(StandardCharsets.UTF_8), transferData);
  }

  private static void appendPerson(StringBuilder sb, String kind, Person p)
  {
    sb.append(kind).append('\t').append(p.getContactId()).append('\t').append(p.getCommunityId()).append('\n');
  }

  protected Object nativeToJava(TransferData transferData)
  {
    byte[] bytes = (byte[]) super.nativeToJava(transferData);
    if (bytes == null)
    {
      return null;
    }
    List<Object> result = new ArrayList<Object>();
    PrivateGroup group = null;
    for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) //$NON-NLS-1$
    {
      String[] f = line.split("\t"); //$NON-NLS-1$
      if (f[0].equals("G")) //$NON-NLS-1$
      {
        group = GroupUtil.getNewPrivateGroup();
        group.setName(f.length > 1 ? f[1] : ""); //$NON-NLS-1$
        result.add(group);
      }
      else if (f.length > 2)
      {
        Person p = PeopleUtil.getPerson(f[1], f[2], true);
        if (f[0].equals("M") && group != null) //$NON-NLS-1$
        {
          group.addPerson(p);
        }
        else
        {
          result.add(p);
        }
      }
    }
    return result.toArray();
  }
}
