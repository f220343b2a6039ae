/*
 * Stand-in for the messaging client's community (its server connection is not available): one
 * community on the host of the setting defaultOrgTreeHost, logged in at start or after the setting
 * loginDelay (ms); signIn and signOut raise the login events a real connection raises.
 */
package standin;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.orgtree.OrgTreeServiceFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The community of the stand-in.
 */
public class CommunityImpl implements CommunityInternal
{
  private final String id;
  private final String host;
  private final List<CommunityListener> listeners = new CopyOnWriteArrayList<CommunityListener>();
  private volatile boolean loggedIn;
  private OrgTreeServer orgTreeServer;

  public CommunityImpl(String id, String host)
  {
    this.id = id;
    this.host = host;
  }

  /**
   * @return the community on the host of the setting defaultOrgTreeHost.
   */
  public static CommunityImpl createDefault()
  {
    String host = Settings.getString("defaultOrgTreeHost", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
    return new CommunityImpl("community:" + host, host); //$NON-NLS-1$
  }

  /**
   * Logs in now, or after the setting loginDelay (ms) when it is above 0.
   */
  public void loginAfterDelay()
  {
    long delay = Settings.getLong("loginDelay", 0L); //$NON-NLS-1$
    if (delay <= 0)
    {
      loggedIn = true;
      return;
    }
    Job job = new Job("login " + host) //$NON-NLS-1$
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        signIn();
        return Status.OK_STATUS;
      }
    };
    job.setSystem(true);
    job.schedule(delay);
  }

  /**
   * Logs in and raises the login event (type 1).
   */
  public void signIn()
  {
    setLoggedIn(true);
  }

  /**
   * Logs out and raises the logout event (type 2).
   */
  public void signOut()
  {
    setLoggedIn(false);
  }

  private void setLoggedIn(boolean in)
  {
    loggedIn = in;
    CommunityLoginEvent event = new CommunityLoginEvent(in ? 1 : 2, this);
    for (CommunityListener l : listeners)
    {
      l.handleCommunityLoginEvent(event);
    }
  }

  public boolean isLoggedIn()
  {
    return loggedIn;
  }

  public Object getRtcSession()
  {
    return this;
  }

  public synchronized Object getService(String type)
  {
    if (OrgTreeServiceFactory.SERVICE_TYPE.equals(type))
    {
      if (orgTreeServer == null)
      {
        orgTreeServer = new OrgTreeServer();
      }
      return orgTreeServer;
    }
    return null;
  }

  public String getId()
  {
    return id;
  }

  public String getHost()
  {
    return host;
  }

  public String getAlias()
  {
    return host;
  }

  public void addListener(CommunityListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(CommunityListener listener)
  {
    listeners.remove(listener);
  }

  @Override
  public String toString()
  {
    return id;
  }
}
