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
}
