package oracle.viz.nodenet;

import java.util.Hashtable;

/**
 * A directed link from a source node to a destination node, with its type and an attribute
 * table. Instances come from InternalNetUtil.createLink.
 */
public class Link
{
  Node srcNode;
  Node destNode;
  LinkType type;
  Hashtable attributes = new Hashtable();

  Link(Node srcNode, Node destNode, LinkType type)
  {
    this.srcNode = srcNode;
    this.destNode = destNode;
    this.type = type;
  }

  public Node getSrcNode()
  {
    return srcNode;
  }

  public Node getDestNode()
  {
    return destNode;
  }

  public LinkType getType()
  {
    return type;
  }

  public Object getAttribute(Object key)
  {
    return attributes.get(key);
  }

  /**
   * A null value removes the attribute.
   */
  public void setAttribute(Object key, Object value)
  {
    if (value == null)
      attributes.remove(key);
    else
      attributes.put(key, value);
  }
}
