package oracle.viz.nodenet;

import java.util.Hashtable;

/**
 * A node type: its id, the type it derives from and an attribute table. Instances come from
 * InternalNetUtil.createNodeType.
 */
public class NodeType
{
  Object nodeTypeId;
  NodeType parentType;
  Hashtable attributes = new Hashtable();

  NodeType(Object nodeTypeId, NodeType parentType)
  {
    this.nodeTypeId = nodeTypeId;
    this.parentType = parentType;
  }

  public NodeType getParentType()
  {
    return parentType;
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
