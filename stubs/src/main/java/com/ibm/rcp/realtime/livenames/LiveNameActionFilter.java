/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.rcp.realtime.livenames;

import org.eclipse.ui.IActionFilter;

/**
 * Action filter of live names in one context; an attribute "context" matches that context.
 */
public class LiveNameActionFilter implements IActionFilter
{
  private final String context;

  public LiveNameActionFilter(String context)
  {
    this.context = context;
  }

  public boolean testAttribute(Object target, String name, String value)
  {
    return "context".equals(name) && context.equals(value); //$NON-NLS-1$
  }
}
