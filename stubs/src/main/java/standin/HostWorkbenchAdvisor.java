/*
 * Stand-in for the messaging client's workbench advisor (the client is not available): its window,
 * with the Community menu (Sign In, Sign Out) that logs the default community in and out.
 */
package standin;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the client's window on its perspective and starts the message processor.
 */
public class HostWorkbenchAdvisor extends WorkbenchAdvisor
{
  @Override
  public String getInitialWindowPerspectiveId()
  {
    return HostPerspective.ID;
  }

  @Override
  public void initialize(IWorkbenchConfigurer configurer)
  {
    configurer.setSaveAndRestore(false);
  }

  @Override
  public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(final IWorkbenchWindowConfigurer configurer)
  {
    return new WorkbenchWindowAdvisor(configurer)
    {
      @Override
      public void preWindowOpen()
      {
        configurer.setInitialSize(new Point(900, 700));
        configurer.setShowStatusLine(false);
        configurer.setTitle("Instant Messaging"); //$NON-NLS-1$
      }

      @Override
      public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars)
      {
        return new ActionBarAdvisor(actionBars)
        {
          @Override
          protected void fillMenuBar(IMenuManager menuBar)
          {
            MenuManager menu = new MenuManager("&Community", "community"); //$NON-NLS-1$ //$NON-NLS-2$
            menu.add(new SignAction("Sign &In", true)); //$NON-NLS-1$
            menu.add(new SignAction("Sign &Out", false)); //$NON-NLS-1$
            menuBar.add(menu);
          }
        };
      }
    };
  }

  /**
   * Signs the default community in (its login event, type 1) or out (type 2), unless it already is.
   */
  private static class SignAction extends Action
  {
    private final boolean in;

    SignAction(String text, boolean in)
    {
      super(text);
      this.in = in;
    }

    @Override
    public void run()
    {
      CommunityImpl community = (CommunityImpl) CommunityUtil.getDefaultCommunity();
      if (community != null && community.isLoggedIn() != in)
      {
        if (in)
        {
          community.signIn();
        }
        else
        {
          community.signOut();
        }
      }
    }
  }

  @Override
  public void postStartup()
  {
    MessageProcessor.getInstance().start();
    System.out.println("HOST READY"); //$NON-NLS-1$
    String ms = System.getProperty("host.autoclose"); //$NON-NLS-1$
    if (ms != null)
    {
      getWorkbenchConfigurer().getWorkbench().getDisplay().timerExec(Integer.parseInt(ms),
          () -> getWorkbenchConfigurer().getWorkbench().close());
    }
  }
}
