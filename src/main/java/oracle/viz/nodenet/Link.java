package oracle.viz.nodenet;

/**
 * A directed link from a source node to a destination node, with its type and an attribute
 * table. Instances come from InternalNetUtil.createLink.
 */
public class Link extends AttributeHolder
{
  Node srcNode;
  Node destNode;
  LinkType type;

  /**
   * Package-private, so links are made only inside this package; nothing here reassigns the fields
   * afterwards.
   */
  Link(Node srcNode, Node destNode, LinkType type)
  {
    this.srcNode = srcNode;
    this.destNode = destNode;
    this.type = type;
  }

  /**
   * The node the link starts at.
   */
  public Node getSrcNode()
  {
    return srcNode;
  }

  /**
   * The node the link ends at.
   */
  public Node getDestNode()
  {
    return destNode;
  }

  /**
   * The type of the link.
   */
  public LinkType getType()
  {
    return type;
  }
}
