/*
 * Stand-in for the messaging client's contact list storage: the list is a text file in the
 * instance area (-data folder); the first start reads the starting list named by the setting
 * initialContactList. One line a group ("G", depth, name) or a person ("P", contact id,
 * community id, external flag), tab-separated; a person belongs to the group above it.
 */
package standin;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * Reads and writes the contact list.
 */
public final class ContactListFile
{
  private ContactListFile()
  {
  }

  /**
   * @return the contact list file in the instance area.
   */
  public static File getFile()
  {
    return new File(Platform.getInstanceLocation().getURL().getPath(), "contacts.txt"); //$NON-NLS-1$
  }

  /**
   * @return the root groups of the saved list, else of the starting list, else none.
   */
  public static List<PrivateGroup> load()
  {
    File file = getFile();
    if (!file.exists())
    {
      file = new File(Settings.getString("initialContactList", "stubs/contacts.txt")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    List<PrivateGroup> roots = new ArrayList<PrivateGroup>();
    if (!file.exists())
    {
      return roots;
    }
    List<PrivateGroupImpl> path = new ArrayList<PrivateGroupImpl>();
    try
    {
      for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
      {
        String[] f = line.split("\t"); //$NON-NLS-1$
        if (f[0].equals("G") && f.length > 2) //$NON-NLS-1$
        {
          int depth = Math.min(Integer.parseInt(f[1]), path.size());
          PrivateGroupImpl group = new PrivateGroupImpl();
          group.setName(f[2]);
          path.subList(depth, path.size()).clear();
          if (depth == 0)
          {
            roots.add(group);
          }
          else
          {
            path.get(depth - 1).addSubGroup(group);
          }
          path.add(group);
        }
        else if (f[0].equals("P") && f.length > 1 && !path.isEmpty()) //$NON-NLS-1$
        {
          String communityId = f.length > 2 ? f[2] : CommunityUtil.getDefaultCommunity().getId();
          PersonImpl p = (PersonImpl) PeopleUtil.getPerson(f[1], communityId, true);
          p.setExternal(f.length > 3 && Boolean.parseBoolean(f[3]));
          path.get(path.size() - 1).addPerson(p);
        }
      }
    }
    catch (IOException e)
    {
      System.err.println("Cannot read the contact list " + file + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return roots;
  }

  /**
   * Writes the groups to the contact list file.
   */
  public static void save(PrivateGroup[] roots)
  {
    StringBuilder sb = new StringBuilder();
    for (PrivateGroup g : roots)
    {
      append(sb, (PrivateGroupImpl) g, 0);
    }
    try
    {
      Files.write(getFile().toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e)
    {
      System.err.println("Cannot save the contact list: " + e); //$NON-NLS-1$
    }
  }

  private static void append(StringBuilder sb, PrivateGroupImpl group, int depth)
  {
    sb.append("G\t").append(depth).append('\t').append(group.getName()).append('\n'); //$NON-NLS-1$
    for (Person p : group.getPersons())
    {
      sb.append("P\t").append(p.getContactId()).append('\t').append(p.getCommunityId()) //$NON-NLS-1$
          .append('\t').append(p.isExternal()).append('\n');
    }
    for (PrivateGroupImpl sub : group.getSubGroups())
    {
      append(sb, sub, depth + 1);
    }
  }
}
