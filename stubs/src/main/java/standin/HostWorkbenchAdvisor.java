/*
 * Stand-in for the messaging client's workbench advisor (the client is not available).
 */
package standin;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import org.eclipse.swt.graphics.Point;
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
    };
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
