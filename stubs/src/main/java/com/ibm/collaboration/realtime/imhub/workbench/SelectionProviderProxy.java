/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * A site's selection provider that hands on to a delegate.
 */
public class SelectionProviderProxy
{
  private ISelectionProvider delegate;

  public void setSelectionProviderDelegate(ISelectionProvider delegate)
  {
    this.delegate = delegate;
  }

}
