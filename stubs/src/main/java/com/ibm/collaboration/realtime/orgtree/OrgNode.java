/*
 * Stand-in for the messaging client's org-tree service: a node of the company directory tree
 * (an org group or a person) as the org-tree server hands it to its listeners.
 */
package com.ibm.collaboration.realtime.orgtree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An org group (type 1) or a person (type 2) with its attributes and the children sent with it.
 */
public class OrgNode
{
  /** Told of every setAttribute call (the server's cache keeps the expanded state so). */
  public interface AttributeListener
  {
    void attributeChanged(OrgNode node, String name, String value);
  }

  private final String id;
  private final String name;
  private final int type;
  private final String contactId;
  private final Map<String, String> attributes = new ConcurrentHashMap<String, String>();
  private final List<OrgNode> children = new ArrayList<OrgNode>();
  private OrgNode parent;
  private volatile AttributeListener listener;

  public OrgNode(String id, String name, int type, String contactId)
  {
    this.id = id;
    this.name = name;
    this.type = type;
    this.contactId = contactId;
  }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  /** @return 1 for an org group, 2 for a person. */
  public int getType()
  {
    return type;
  }

  public String getContactId()
  {
    return contactId;
  }

  public Object getAttribute(String key)
  {
    return key == null ? null : attributes.get(key);
  }

  /** Sets an attribute; a null value removes it. */
  public void setAttribute(String key, String value)
  {
    if (value == null)
    {
      attributes.remove(key);
    }
    else
    {
      attributes.put(key, value);
    }
    AttributeListener l = listener;
    if (l != null)
    {
      l.attributeChanged(this, key, value);
    }
  }

  /** @return the live attribute map. */
  public Map<String, String> getAttributes()
  {
    return attributes;
  }

  public synchronized OrgNode[] getChildren()
  {
    return children.toArray(new OrgNode[children.size()]);
  }

  public synchronized boolean hasChildren()
  {
    return !children.isEmpty();
  }

  /** Adds a child and makes this node its parent. */
  public synchronized void addChild(OrgNode child)
  {
    children.add(child);
    child.parent = this;
  }

  public OrgNode getParent()
  {
    return parent;
  }

  public void setAttributeListener(AttributeListener listener)
  {
    this.listener = listener;
  }

  @Override
  public String toString()
  {
    return name + " [" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
