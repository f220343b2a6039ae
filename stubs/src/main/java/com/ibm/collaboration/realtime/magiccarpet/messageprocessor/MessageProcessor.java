/*
 * Stand-in for the messaging client's API (the client that loads the org tree plug-in is not
 * available): only the members the plug-in calls, plus what the stand-in needs to work.
 */
package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers the client's message events to the listeners registered for their type. The host
 * starts it once the workbench is up.
 */
public class MessageProcessor
{
  private static final MessageProcessor instance = new MessageProcessor();
  private static final List<MessageProcessorListener> processorListeners = new CopyOnWriteArrayList<MessageProcessorListener>();
  private static volatile boolean started;
  private final Map<String, List<MessageEventAdapter>> listeners = new ConcurrentHashMap<String, List<MessageEventAdapter>>();

  public static MessageProcessor getInstance()
  {
    return instance;
  }

  public static boolean isStarted()
  {
    return started;
  }

  public static void addMessageProcessorListener(MessageProcessorListener listener)
  {
    processorListeners.add(listener);
  }

  public static void removeMessageProcessorListener(MessageProcessorListener listener)
  {
    processorListeners.remove(listener);
  }

  /**
   * Starts the processor and tells its listeners (event type 1).
   */
  public void start()
  {
    started = true;
    MessageProcessorEvent event = new MessageProcessorEvent(1);
    for (MessageProcessorListener l : processorListeners)
    {
      l.handleMessageProcessorEvent(event);
    }
  }

  public void registerEventListener(String type, MessageEventAdapter listener)
  {
    listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<MessageEventAdapter>()).add(listener);
  }

  public void deRegisterEventListener(String type, MessageEventAdapter listener)
  {
    List<MessageEventAdapter> list = listeners.get(type);
    if (list != null)
    {
      list.remove(listener);
    }
  }

  /**
   * Delivers the event to the listeners of its type.
   * @return whether a listener handled it.
   */
  public boolean post(MessageEvent event)
  {
    boolean handled = false;
    List<MessageEventAdapter> list = listeners.get(event.getType());
    if (list != null)
    {
      for (MessageEventAdapter l : list)
      {
        handled |= l.handleMessageEvent(event);
      }
    }
    return handled;
  }
}
