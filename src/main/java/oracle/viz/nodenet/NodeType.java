package oracle.viz.nodenet;

/**
 * A node type: its id, the type it derives from and an attribute table. Instances come from
 * InternalNetUtil.createNodeType.
 */
public class NodeType extends AttributeHolder
{
  Object nodeTypeId;
  NodeType parentType;

  /**
   * parentType is null for a type that derives from no other type.
   */
  NodeType(Object nodeTypeId, NodeType parentType)
  {
    this.nodeTypeId = nodeTypeId;
    this.parentType = parentType;
  }

  /**
   * The type this one derives from, or null.
   */
  public NodeType getParentType()
  {
    return parentType;
  }
}
