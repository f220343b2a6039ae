/*
 * Stand-in for the messaging client's start (the client is not available): an Eclipse
 * application that connects the community and opens a workbench window with the org tree view
 * beside a small contacts view.
 */
package standin;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The client's application.
 */
public class HostApplication implements IApplication
{
  public Object start(IApplicationContext context) throws Exception
  {
    // the community connects (now, or after the login delay) from the start
    CommunityUtil.getCommunityMgr();
    Display display = PlatformUI.createDisplay();
    try
    {
      int rc = PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor());
      return rc == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
    }
    finally
    {
      display.dispose();
    }
  }

  public void stop()
  {
    if (!PlatformUI.isWorkbenchRunning())
    {
      return;
    }
    final IWorkbench workbench = PlatformUI.getWorkbench();
    final Display display = workbench.getDisplay();
    display.syncExec(() -> {
      if (!display.isDisposed())
      {
        workbench.close();
      }
    });
  }
}
