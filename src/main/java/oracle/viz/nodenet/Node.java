package oracle.viz.nodenet;

import java.util.Iterator;
import java.util.Vector;

/**
 * A node of the graph: its data id, its type, an attribute table with Object keys and the
 * links that come in and go out. Instances come from InternalNetUtil.createNode.
 */
public class Node extends AttributeHolder
{
  Object dataId;
  NodeType type;
  /**
   * Filled and emptied through InternalNetUtil.addLink, removeLink and removeAllLinks.
   */
  Vector linksIn = new Vector();
  Vector linksOut = new Vector();

  Node(Object dataId, NodeType type)
  {
    this.dataId = dataId;
    this.type = type;
  }

  /**
   * The id the node was created with.
   */
  public Object getDataId()
  {
    return dataId;
  }

  /**
   * Returns the node type, or null for a node made without one.
   */
  public NodeType getType()
  {
    return type;
  }

  /**
   * The number of links that end at this node.
   */
  public int getLinksInCount()
  {
    return linksIn.size();
  }

  /**
   * The number of links that start at this node.
   */
  public int getLinksOutCount()
  {
    return linksOut.size();
  }

  /**
   * Iterates over the links that end at this node.
   */
  public Iterator getLinksInIterator()
  {
    // Iterates over the live Vector, so adding or removing links during the iteration makes next()
    // throw ConcurrentModificationException.
    return linksIn.iterator();
  }

  /**
   * Iterates over the links that start at this node.
   */
  public Iterator getLinksOutIterator()
  {
    return linksOut.iterator();
  }
}
