package oracle.viz.nodenet;

import java.util.Iterator;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;

/**
 * Creates the graph objects for a data source and keeps each node's link lists. Every object
 * made here carries its data source under DataSource.DS_PTR_KEY.
 */
public class InternalNetUtil
{
  /**
   * The DS_PTR_KEY attribute lets code that holds only the object reach its data source.
   */
  public static Node createNode(Object nodeId, NodeType nodeType, DataSource ds)
  {
    Node n = new Node(nodeId, nodeType);
    n.setAttribute(DataSource.DS_PTR_KEY, ds);
    return n;
  }

  public static NodeType createNodeType(Object nodeTypeId, NodeType parentType, DataSource ds)
  {
    NodeType nt = new NodeType(nodeTypeId, parentType);
    nt.setAttribute(DataSource.DS_PTR_KEY, ds);
    return nt;
  }

  public static LinkType createLinkType(Object linkTypeId, LinkType parentType, DataSource ds)
  {
    LinkType lt = new LinkType(linkTypeId, parentType);
    lt.setAttribute(DataSource.DS_PTR_KEY, ds);
    return lt;
  }

  /**
   * The link is not yet in any node's lists; addLink puts it there.
   */
  public static Link createLink(Node srcNode, Node destNode, LinkType linkType, DataSource ds)
  {
    // To be counted by getLinksOutCount of srcNode and by getLinksInCount of destNode, the link
    // needs two addLink calls, one per end.
    Link l = new Link(srcNode, destNode, linkType);
    l.setAttribute(DataSource.DS_PTR_KEY, ds);
    return l;
  }

  /**
   * The node's out-links when outLinks is true, else its in-links.
   */
  private static Vector links(Node node, boolean outLinks)
  {
    return outLinks ? node.linksOut : node.linksIn;
  }

  /**
   * Adds the link to the node's out-links when outLink is true, else to its in-links.
   */
  public static void addLink(Node node, Link link, boolean outLink)
  {
    // Vector keeps duplicates, so adding the same link twice lists it twice.
    links(node, outLink).addElement(link);
  }

  public static void removeLink(Node node, Link link, boolean outLink)
  {
    // Removes only the first equal entry, and does nothing when the link is absent.
    links(node, outLink).removeElement(link);
  }

  /**
   * Clears the node's out-links when outLinks is true, else its in-links.
   */
  public static void removeAllLinks(Node node, boolean outLinks)
  {
    // The links stay in the lists of the nodes at their other ends.
    links(node, outLinks).removeAllElements();
  }

  /**
   * True when some out-link of the node is not a group link.
   */
  public static boolean hasRealLinksOut(Node node)
  {
    Iterator iter = node.getLinksOutIterator();
    while (iter.hasNext())
      {
        // A node whose out-links are all group links gives false. A link with a null type throws
        // NullPointerException.
        if (!((Link) iter.next()).getType().isGroupType())
          return true;
      }
    return false;
  }
}
