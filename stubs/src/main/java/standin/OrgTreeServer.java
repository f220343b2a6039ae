/*
 * Stand-in for the messaging client's org-tree server: answers every query from the directory
 * data file (DirectoryFile), later, in a system Job, with an event to the service's listeners.
 */
package standin;

import com.ibm.collaboration.realtime.orgtree.OrgNode;
import com.ibm.collaboration.realtime.orgtree.OrgTreeCacheProvider;
import com.ibm.collaboration.realtime.orgtree.OrgTreeService;
import com.ibm.collaboration.realtime.orgtree.OrgTreeServiceEvent;
import com.ibm.collaboration.realtime.orgtree.OrgTreeServiceFactory;
import com.ibm.collaboration.realtime.orgtree.OrgTreeServiceListener;
import com.ibm.collaboration.realtime.orgtree.RemoteOrgTreeService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The org-tree service factory: one service (with its listeners) per session, one cache.
 */
public class OrgTreeServer implements OrgTreeServiceFactory
{
  private static final Logger logger = Logger.getLogger(OrgTreeServer.class.getName());

  private final Map<Object, Service> services = new HashMap<Object, Service>();
  private final OrgTreeCache cache;

  public OrgTreeServer()
  {
    this(new OrgTreeCache());
  }

  OrgTreeServer(OrgTreeCache cache)
  {
    this.cache = cache;
  }

  public synchronized OrgTreeService getOrgTreeService(Object session)
  {
    return services.computeIfAbsent(session, s -> new Service());
  }

  public OrgTreeCacheProvider getOrgTreeCacheProvider()
  {
    return cache;
  }

  /** @return event 1 with the root and its first level, or 2. */
  OrgTreeServiceEvent root(Object src)
  {
    DirectoryFile.Entry r = DirectoryFile.get().getRoot();
    if (r == null)
    {
      return new OrgTreeServiceEvent(src, 2, null, null, null, "The directory has no root"); //$NON-NLS-1$
    }
    OrgNode n = cache.newNode(r, false);
    n.setAttribute("retChildren", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    for (DirectoryFile.Entry c : r.children)
    {
      n.addChild(node(c));
    }
    return new OrgTreeServiceEvent(src, 1, null, n, null, null);
  }

  /** @return event 3 with the children of the node, or 4. */
  OrgTreeServiceEvent children(Object src, String nodeId)
  {
    DirectoryFile.Entry e = DirectoryFile.get().find(nodeId);
    if (e == null || e.is("unavailable")) //$NON-NLS-1$
    {
      return new OrgTreeServiceEvent(src, 4, nodeId, null, null, (e == null ? "Unknown node " : "Unavailable node ") + nodeId); //$NON-NLS-1$ //$NON-NLS-2$
    }
    OrgNode[] kids = new OrgNode[e.children.size()];
    for (int i = 0; i < kids.length; i++)
    {
      kids[i] = node(e.children.get(i));
    }
    return new OrgTreeServiceEvent(src, 3, nodeId, null, kids, null);
  }

  /**
   * @return event 5 with the contact's node, its parents up to a top-level node (not the root)
   * each holding just the next one down, or 6.
   */
  OrgTreeServiceEvent path(Object src, String contactId)
  {
    DirectoryFile.Entry e = DirectoryFile.get().findByContactId(contactId);
    if (e == null || e.parent == null)
    {
      return new OrgTreeServiceEvent(src, 6, contactId, null, null, "Not in the directory"); //$NON-NLS-1$
    }
    OrgNode person = cache.newNode(e, false);
    OrgNode n = person;
    for (DirectoryFile.Entry p = e.parent; p.parent != null; p = p.parent)
    {
      if (p.is("unavailable")) //$NON-NLS-1$
      {
        return new OrgTreeServiceEvent(src, 6, contactId, null, null, "Path crosses unavailable node " + p.id); //$NON-NLS-1$
      }
      OrgNode up = cache.newNode(p, false);
      up.addChild(n);
      n = up;
    }
    return new OrgTreeServiceEvent(src, 5, contactId, person, null, null);
  }

  /** @return event 7 with the version of the directory, or 8. */
  OrgTreeServiceEvent version(Object src)
  {
    String v = DirectoryFile.get().getVersion();
    return new OrgTreeServiceEvent(src, v != null ? 7 : 8, null, null, null, v != null ? v : "No version"); //$NON-NLS-1$
  }

  /**
   * A node for an entry. Unless unavailable, a container or display-container group, or a node
   * saved expanded (then also expanded="true"), comes with its children and retChildren="true".
   */
  private OrgNode node(DirectoryFile.Entry e)
  {
    boolean open = !e.is("unavailable") //$NON-NLS-1$
      && (cache.isExpanded(e.id) || e.is("container") || e.is("displayContainer")); //$NON-NLS-1$ //$NON-NLS-2$
    OrgNode n = cache.newNode(e, open);
    if (open)
    {
      n.setAttribute("retChildren", "true"); //$NON-NLS-1$ //$NON-NLS-2$
      for (DirectoryFile.Entry c : e.children)
      {
        n.addChild(node(c));
      }
    }
    return n;
  }

  /**
   * The service of one session.
   */
  private class Service implements RemoteOrgTreeService
  {
    private final CopyOnWriteArrayList<OrgTreeServiceListener> listeners = new CopyOnWriteArrayList<OrgTreeServiceListener>();

    public void queryRoot(boolean fromCache)
    {
      answer("queryRoot", () -> root(this)); //$NON-NLS-1$
    }

    public void queryChildren(String nodeId, boolean fromCache)
    {
      answer("queryChildren " + nodeId, () -> children(this, nodeId)); //$NON-NLS-1$
    }

    public void queryPathByContactId(String contactId, boolean fromCache)
    {
      answer("queryPath " + contactId, () -> path(this, contactId)); //$NON-NLS-1$
    }

    public void queryOrgTreeServiceVersion()
    {
      answer("queryVersion", () -> version(this)); //$NON-NLS-1$
    }

    public void addOrgTreeServiceListener(OrgTreeServiceListener listener)
    {
      listeners.addIfAbsent(listener);
    }

    public void removeOrgTreeServiceListener(OrgTreeServiceListener listener)
    {
      listeners.remove(listener);
    }

    public boolean containsOrgTreeServiceListener(OrgTreeServiceListener listener)
    {
      return listeners.contains(listener);
    }

    /** Computes the answer in a system job and sends it to every listener. */
    private void answer(String name, Supplier<OrgTreeServiceEvent> query)
    {
      Job job = new Job("OrgTreeServer " + name) //$NON-NLS-1$
      {
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
          OrgTreeServiceEvent ev = query.get();
          String desc = name + ": " + OrgTreeServiceEvent.getEventTypeDesc(ev.getType()); //$NON-NLS-1$
          logger.fine(desc);
          for (OrgTreeServiceListener l : listeners)
          {
            try
            {
              l.handleOrgTreeServiceEvent(ev);
            }
            catch (RuntimeException e)
            {
              logger.log(Level.WARNING, "Listener failed on " + desc, e); //$NON-NLS-1$
            }
          }
          return Status.OK_STATUS;
        }
      };
      job.setSystem(true);
      job.schedule();
    }
  }
}
