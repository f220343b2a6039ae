/*
 * Stand-in for the messaging client's workbench advisor (the client is not available): its window,
 * with the Community menu that raises the client's host events: Sign In and Sign Out log the
 * default community in and out, Remove Community and Add Community remove and add it back, Reset
 * User posts the ResetUser message, and Organization Tree disables and enables the org tree activity.
 */
package standin;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityMgr;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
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
            menu.add(new Separator());
            menu.add(new CommunityAction("&Remove Community", false)); //$NON-NLS-1$
            menu.add(new CommunityAction("&Add Community", true)); //$NON-NLS-1$
            menu.add(new Action("Reset &User") //$NON-NLS-1$
            {
              @Override
              public void run()
              {
                MessageProcessor.getInstance().post(new MessageEvent(MessageEventConstants.ResetUser));
              }
            });
            menu.add(new Separator());
            menu.add(new ActivityAction());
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

  /**
   * Removes the default community from the community manager (its lifecycle event, type 3) or adds
   * it back (type 1), unless it already is.
   */
  private static class CommunityAction extends Action
  {
    private final CommunityInternal community = CommunityUtil.getDefaultCommunity();
    private final boolean add;

    CommunityAction(String text, boolean add)
    {
      super(text);
      this.add = add;
    }

    @Override
    public void run()
    {
      CommunityMgr mgr = CommunityUtil.getCommunityMgr();
      if (community != null && (mgr.getCommunity(community.getId()) == null) == add)
      {
        if (add)
        {
          mgr.addCommunity(community);
        }
        else
        {
          mgr.removeCommunity(community);
        }
      }
    }
  }

  /**
   * Disables and enables the org tree plug-in's activity, as the client's capability setting does;
   * checked at start when the activity is enabled.
   */
  private static class ActivityAction extends Action
  {
    private static final String ACTIVITY_ID = "com.ibm.sametime.orgtree.activity"; //$NON-NLS-1$

    ActivityAction()
    {
      super("Organization &Tree", IAction.AS_CHECK_BOX); //$NON-NLS-1$
      setChecked(support().getActivityManager().getActivity(ACTIVITY_ID).isEnabled());
    }

    private static IWorkbenchActivitySupport support()
    {
      return PlatformUI.getWorkbench().getActivitySupport();
    }

    @Override
    public void run()
    {
      Set<String> ids = new HashSet<String>(support().getActivityManager().getEnabledActivityIds());
      if (isChecked() ? ids.add(ACTIVITY_ID) : ids.remove(ACTIVITY_ID))
      {
        support().setEnabledActivityIds(ids);
      }
    }
  }

  @Override
  public void postStartup()
  {
    MessageProcessor.getInstance().start();
    System.out.println("HOST READY"); //$NON-NLS-1$
  }
}
