/*
 * Stand-in for the messaging client's person (its presence server is not available): name and
 * presence status come from the org directory data file; setStatus fires the "status" change a
 * presence update fires in the client. Status images are placeholders, a dot in the status
 * colour (the client's art is not available).
 */
package standin;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * A person of the stand-in.
 */
public class PersonImpl implements PersonInternal
{
  private static final Map<Integer, Image> statusImages = new ConcurrentHashMap<Integer, Image>();

  private final String contactId;
  private final String communityId;
  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
  private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
  private volatile String displayName;
  private volatile int status = -1;
  private volatile boolean external;
  private volatile DirectoryInfo directoryInfo;

  public PersonImpl(String contactId, String communityId)
  {
    this.contactId = contactId;
    this.communityId = communityId;
    this.displayName = contactId;
    DirectoryFile.Entry entry = DirectoryFile.get().findByContactId(contactId);
    if (entry != null)
    {
      displayName = entry.name;
      status = entry.status;
    }
  }

  public String getContactId()
  {
    return contactId;
  }

  public String getCommunityId()
  {
    return communityId;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName(String name)
  {
    displayName = name;
  }

  public int getStatus()
  {
    return status;
  }

  /**
   * Sets the presence status and fires the "status" property change.
   */
  public void setStatus(int newStatus)
  {
    int old = status;
    status = newStatus;
    changes.firePropertyChange("status", old, newStatus); //$NON-NLS-1$
  }

  public boolean isExternal()
  {
    return external;
  }

  public void setExternal(boolean external)
  {
    this.external = external;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    changes.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    changes.removePropertyChangeListener(listener);
  }

  public Image getStatusImage()
  {
    return statusImages.computeIfAbsent(status, s -> {
      Display display = Display.getDefault();
      Image drawn = new Image(display, 16, 16);
      GC gc = new GC(drawn);
      gc.setBackground(statusColor(s));
      gc.fillOval(3, 3, 10, 10);
      gc.dispose();
      // the corners stay clear, so the row's background shows around the dot
      ImageData imageData = drawn.getImageData();
      imageData.transparentPixel = imageData.getPixel(0, 0);
      drawn.dispose();
      return new Image(display, imageData);
    });
  }

  private static Color statusColor(int s)
  {
    ImHub hub = ImHub.getDefault();
    switch (s)
    {
      case 1:
        return hub.getColorOnline();
      case 2:
        return hub.getColorAway();
      case 3:
        return hub.getColorDnD();
      case 0:
        return hub.getColorOffline();
      default:
        return hub.getColorUnknown();
    }
  }

  /**
   * @return the name, then the title and mail address of the directory info, one a line.
   */
  public String getHoverText()
  {
    StringBuilder sb = new StringBuilder(displayName);
    DirectoryInfo info = directoryInfo;
    if (info != null)
    {
      for (String key : new String[] { "Title", "MailAddress" }) //$NON-NLS-1$ //$NON-NLS-2$
      {
        if (info.get(key) != null)
        {
          sb.append('\n').append(info.get(key));
        }
      }
    }
    return sb.toString();
  }

  public Object getData(String key)
  {
    return data.get(key);
  }

  public void setData(String key, Object value)
  {
    if (value == null)
    {
      data.remove(key);
    }
    else
    {
      data.put(key, value);
    }
  }

  public DirectoryInfo getDirectoryInfo()
  {
    return directoryInfo;
  }

  public void setDirectoryInfo(DirectoryInfo info)
  {
    directoryInfo = info;
  }

  @Override
  public String toString()
  {
    return displayName + " <" + contactId + ">"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
