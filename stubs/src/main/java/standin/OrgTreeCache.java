/*
 * Stand-in for the messaging client's org-tree cache: the nodes the server hands out report to
 * it when the plug-in sets their "expanded" attribute, and it keeps the ids of the expanded ones.
 * saveCache writes them, one a line, to orgtree-cache.txt in the instance area; the next start
 * reads them back.
 */
package standin;

import com.ibm.collaboration.realtime.orgtree.OrgNode;
import com.ibm.collaboration.realtime.orgtree.OrgTreeCacheProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

/**
 * The org-tree cache provider.
 */
public class OrgTreeCache implements OrgTreeCacheProvider, OrgNode.AttributeListener
{
  /** Name of the cache file in the instance area. */
  public static final String FILE_NAME = "orgtree-cache.txt"; //$NON-NLS-1$
  private static final String EXPANDED = "expanded"; //$NON-NLS-1$
  private static final Logger logger = Logger.getLogger(OrgTreeCache.class.getName());

  private final File file;
  private final Set<String> expanded = Collections.synchronizedSet(new LinkedHashSet<String>());

  /** Cache saved in the instance area. */
  public OrgTreeCache()
  {
    this(new File(Platform.getInstanceLocation().getURL().getFile(), FILE_NAME));
  }

  /** Cache saved in the given file. */
  OrgTreeCache(File file)
  {
    this.file = file;
    try
    {
      if (file.isFile())
      {
        expanded.addAll(Files.readAllLines(file.toPath()));
      }
    }
    catch (IOException e)
    {
      logger.log(Level.WARNING, "Cannot read " + file, e); //$NON-NLS-1$
    }
  }

  /** Makes a node that reports to this cache; applyExpanded sets "expanded" when it was saved so. */
  OrgNode newNode(DirectoryFile.Entry e, boolean applyExpanded)
  {
    OrgNode n = new OrgNode(e.id, e.name, e.type, e.contactId);
    n.getAttributes().putAll(e.attributes);
    if (applyExpanded && isExpanded(e.id))
    {
      n.setAttribute(EXPANDED, "true"); //$NON-NLS-1$
    }
    n.setAttributeListener(this);
    return n;
  }

  public boolean isExpanded(String nodeId)
  {
    return expanded.contains(nodeId);
  }

  public void attributeChanged(OrgNode node, String name, String value)
  {
    if (EXPANDED.equals(name) && Boolean.parseBoolean(value))
    {
      expanded.add(node.getId());
    }
    else if (EXPANDED.equals(name))
    {
      expanded.remove(node.getId());
    }
  }

  public void saveCache()
  {
    try
    {
      file.getParentFile().mkdirs();
      synchronized (expanded)
      {
        Files.write(file.toPath(), new ArrayList<String>(expanded));
      }
    }
    catch (IOException e)
    {
      logger.log(Level.WARNING, "Cannot write " + file, e); //$NON-NLS-1$
    }
  }

  public void resetCache()
  {
    expanded.clear();
    file.delete();
  }

  public void removeChildrenFromCache(String nodeId)
  {
    Set<String> ids = new HashSet<String>();
    DirectoryFile.Entry e = DirectoryFile.get().find(nodeId);
    for (DirectoryFile.Entry c : e == null ? Collections.<DirectoryFile.Entry>emptyList() : e.children)
    {
      collect(c, ids);
    }
    expanded.removeAll(ids);
  }

  private static void collect(DirectoryFile.Entry e, Set<String> ids)
  {
    ids.add(e.id);
    for (DirectoryFile.Entry c : e.children)
    {
      collect(c, ids);
    }
  }
}
