/*
 * Stand-in for the messaging client's org-tree server data: the company directory, an XML file
 * named by the setting orgTreeDataFile (read again when it changes). <directory version="..">
 * holds the root (its first <group> or <person>; none: no org view); a <group> holds groups and
 * people, a <person> those they manage. Attributes id, name, contactId, status; every other one
 * is a node attribute (Title, isParent, container, displayContainer, unavailable...).
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The parsed directory file.
 */
public final class DirectoryFile
{
  /** Setting: path of the data file (a relative one: to the working or install folder). */
  public static final String SETTING = "orgTreeDataFile"; //$NON-NLS-1$

  private static DirectoryFile current;

  private final File file;
  private final long modified, length;
  private Entry root;
  private String version;
  private final Map<String, Entry> byId = new HashMap<String, Entry>();
  private final Map<String, Entry> byContactId = new HashMap<String, Entry>();

  /**
   * A group (type 1) or person (type 2). Status: 1 online, 2 away, 3 do not disturb, 0 offline,
   * -1 unknown. Attributes: every other attribute of the element.
   */
  public static class Entry
  {
    public final String id, name, contactId;
    public final int type, status;
    public final Map<String, String> attributes;
    public final Entry parent;
    public final List<Entry> children = new ArrayList<Entry>();

    Entry(Element e, Entry parent)
    {
      Map<String, String> map = new LinkedHashMap<String, String>();
      NamedNodeMap attrs = e.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
      {
        map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
      }
      type = "person".equals(e.getTagName()) ? 2 : 1; //$NON-NLS-1$
      contactId = map.remove("contactId"); //$NON-NLS-1$
      name = map.remove("name"); //$NON-NLS-1$
      String i = map.remove("id"); //$NON-NLS-1$
      id = i != null ? i : contactId != null ? contactId : name;
      String s = map.remove("status"); //$NON-NLS-1$
      status = s == null ? -1 : Integer.parseInt(s.trim());
      attributes = Collections.unmodifiableMap(map);
      this.parent = parent;
    }

    /** @return true when the attribute is "true" (in any case). */
    public boolean is(String attribute)
    {
      return Boolean.parseBoolean(attributes.get(attribute));
    }

    @Override
    public String toString()
    {
      return name + " [" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /** Reads the file; a missing or broken one gives a directory without root. */
  DirectoryFile(File file)
  {
    this.file = file;
    modified = file.lastModified();
    length = file.length();
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
      Element doc = f.newDocumentBuilder().parse(file).getDocumentElement();
      version = doc.getAttribute("version"); //$NON-NLS-1$
      root = read(doc, null);
    }
    catch (Exception e)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, "Cannot read org directory " + file, e); //$NON-NLS-1$
    }
  }

  /** Reads the group/person elements in el as children of parent; without parent, the first. */
  private Entry read(Element el, Entry parent)
  {
    for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && ("group".equals(n.getNodeName()) || "person".equals(n.getNodeName()))) //$NON-NLS-1$ //$NON-NLS-2$
      {
        Entry e = new Entry((Element) n, parent);
        byId.putIfAbsent(e.id, e);
        if (e.contactId != null)
        {
          byContactId.putIfAbsent(e.contactId, e);
        }
        read((Element) n, e);
        if (parent == null)
        {
          return e;
        }
        parent.children.add(e);
      }
    }
    return null;
  }

  /** @return the directory of the file named by the setting, read again if the file changed. */
  public static synchronized DirectoryFile get()
  {
    // Outside a running platform (a throwaway check) the system property of that name is read.
    String path = Platform.getPreferencesService() == null ? System.getProperty(SETTING)
      : Settings.getString(SETTING, null);
    File f = new File(path != null ? path : "directory.xml"); //$NON-NLS-1$
    if (!f.isAbsolute() && !f.exists() && Platform.getInstallLocation() != null)
    {
      f = new File(Platform.getInstallLocation().getURL().getFile(), f.getPath());
    }
    if (current == null || !current.file.equals(f) || current.modified != f.lastModified()
      || current.length != f.length())
    {
      current = new DirectoryFile(f);
    }
    return current;
  }

  /** @return the root entry, or null when the file has none. */
  public Entry getRoot()
  {
    return root;
  }

  public Entry find(String nodeId)
  {
    return byId.get(nodeId);
  }

  public Entry findByContactId(String contactId)
  {
    return byContactId.get(contactId);
  }

  /** @return the version attribute of the directory element, or null. */
  public String getVersion()
  {
    return version == null || version.isEmpty() ? null : version;
  }
}
