/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base of the client's UI plug-ins.
 */
public abstract class RtcUIPlugin extends AbstractUIPlugin
{
}
