/*
 * Static helpers for layout code: access to LayoutDesc alignment settings, embedding a
 * hierarchical sub-layout inside a group node, copying node positions between two
 * LayoutNodeContainers, reading node measurements at a zoom factor, and printing containers and
 * link graphs to standard output. generateSubLayout lays out a temporary container, shifts the
 * result into the parent container through copyCoords, then grows the group node to the
 * sub-layout's size. The print routines recurse: printCon starts at the focus node, printNodeCon
 * prints a node and hands its outgoing links to printConHelper, which calls printNodeCon again for
 * each target.
 */
package oracle.viz.iview.layout;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Link;

public class InternalLayoutUtil {
  /**
   * Public static access to LayoutDesc's protected alignment getter; getAlignmentPoint below does
   * the same for the anchor point.
   */
  public static int getAlignment(LayoutDesc layoutD) {
    return layoutD.getAlignment(); 
  }
  public static Point getAlignmentPoint(LayoutDesc layoutD) {
    return layoutD.getAlignmentPoint(); 
  }
  public static void sortLinksFromNode(LayoutNodeContainer lNodeC, Object vizId) {
    lNodeC.sortLinksFromNode(vizId);
  }
  /**
   * Prints the link tree reachable from the container's focus node, starting at recursion level 0
   * so secondary focus nodes are printed too.
   */
  public static void printCon(LayoutNodeContainer retNodeC ) {
    printCon(retNodeC, retNodeC.getLayoutNode(retNodeC.getFocus()), 0);
  }
  protected static void printCon(LayoutNodeContainer retNodeC, LayoutNode n) {
    printCon(retNodeC, n, 0);
  }
  /*
    generate a sublayout, given an existing parent layout retNodeC and the forming layout tempNodeC, all the position of tempNodeC nodes are copied with an offset.
  */
  public static void generateSubLayout(LayoutNode n, LayoutNodeContainer tempNodeC, LayoutNodeContainer retNodeC, HierarchicalLayout HLayout, double zoomFactor) {

    // Runs the hierarchical layout on the temporary nodes; the returned container's coordinates
    // are relative to its own origin, not to n.
    LayoutNodeContainer hierNodeC = HLayout.layoutNodesInternal(tempNodeC, false);
    Rectangle2D.Double groupNodePartRect = InternalDescUtil.getLocationRect(n.getNodeDesc(), 18, true, zoomFactor, false);
    // The offset places the sub-layout at n's position plus the origin of its group part
    // rectangle, e.g. n at (100,50) with rect origin (4,20) gives (104,70), and after the extra x
    // shift below, (106,70).
    double offsetX = n.getCoordX() + groupNodePartRect.x;
    double offsetY = n.getCoordY() + groupNodePartRect.y;
    offsetX += 2.0;
    copyCoords(hierNodeC, retNodeC, offsetX, offsetY);
    // The bounding rect is taken from hierNodeC, whose coordinates copyCoords leaves unshifted;
    // only its width and height are used, so the offset does not affect the size given to the
    // group.
    hierNodeC.computeBoundingRect();
    Rectangle2D.Double hierNodeC_br = hierNodeC.getBoundingRect();
    GroupLayoutUtil.expandGroupChildrenSize(n, zoomFactor, hierNodeC_br.width, hierNodeC_br.height);
  }
  /*
    copy the nodes of lnodeCA into the matching nodes of lnodeCB, shifting the coordinates by the given offset.
  */
  protected static void copyCoords(LayoutNodeContainer lnodeCA, LayoutNodeContainer lnodeCB, double offsetX, double offsetY) {
    // Only ids present in both containers are touched; ids missing from lnodeCB are skipped, so
    // nothing is added to it.
    Enumeration nodeIdEnum = lnodeCA.getVizIdEnumeration ();
    while( nodeIdEnum.hasMoreElements() ) {
      Object nodeId = nodeIdEnum.nextElement();
      LayoutNode nodeA = lnodeCA.getLayoutNode(nodeId);
      LayoutNode nodeB  = lnodeCB.getLayoutNode(nodeId);
      if( (nodeA != null) && (nodeB != null) ) {
        // nodeB takes nodeA's NodeDesc reference itself, so the attribute writes below land on the
        // desc both nodes now share. Example: nodeA at (10,5) with offset (106,70) lands at
        // (116,75).
        nodeB.myNodeDesc = nodeA.myNodeDesc;
        nodeB.setCoords(nodeA.getCoordX()+offsetX, nodeA.getCoordY()+offsetY);
        nodeB.setKeyboardBinding( nodeA.getKeyboardBinding());
        nodeB.copied=true;
        nodeA.copied=true;
        // The two attribute writes sit between CoOff and CoOn on the same desc; they flag the node
        // to draw on top and set nest level 1.
        InternalDescUtil.CoOff(nodeB.getNodeDesc());
        nodeB.getNodeDesc().setAttribute(NodeAttribute.DRAWONTOP, Boolean.TRUE);
        nodeB.getNodeDesc().setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(1));
        InternalDescUtil.CoOn(nodeB.getNodeDesc());
      }
    }
  }
  /*
    copy the coordinates of the interior linked nodes in fromNodeC to the matching nodes in toNodeC.
  */
  protected static void copyCoords(LayoutNodeContainer fromNodeC, LayoutNodeContainer toNodeC) {
    // No offset here: matching nodes get identical coordinates, and only when the id exists in
    // both containers.
    Enumeration nodeIdEnum = fromNodeC.getVizIdEnumeration ();
    while( nodeIdEnum.hasMoreElements() ) {
      Object vizId = nodeIdEnum.nextElement();
      LayoutNode fromNode = fromNodeC.getLayoutNode(vizId);
      LayoutNode toNode  = toNodeC.getLayoutNode(vizId);
      if( (fromNode != null) && (toNode != null) ) {
        // The attribute is compared by reference with Boolean.TRUE, so only that exact instance
        // selects a node; an absent attribute skips it.
        if( fromNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_CHILD_INTERIOR_LINKED) == Boolean.TRUE) {
          toNode.setCoords(fromNode.getCoordX(), fromNode.getCoordY());
        }
      }
    }
  }
  /*
    dump layout container,
  */
  protected static void dumpLayoutContainer(LayoutNodeContainer lNodeC) {
    LayoutNode ln;

    System.out.println("");
    System.out.print(" Dumping LayoutNodeContainer ");
    // The header names the container's group node by data id, or prints null for a container with
    // no group node.
    ln = lNodeC.getGroupLayoutNode();
    if( ln == null )  System.out.println("null");
    else System.out.println(ln.getDataNode().getDataId());
    Enumeration nodeIdEnum = lNodeC.getVizIdEnumeration();
    while( nodeIdEnum.hasMoreElements() ) {
      Object vizId = nodeIdEnum.nextElement();
      LayoutNode curNode = lNodeC.getLayoutNode(vizId);
      if( curNode != null ) {
        System.out.println("  node: " +
                           curNode.getDataNode().getDataId() +
                           " (" +
                           curNode.getCoordX() + "," +
                           curNode.getCoordY() + ")");
      }
    }
  }
  /*
    print all the links from node
  */
  protected static void printAllNodeLinks(LayoutNodeContainer lnodeC) {
    Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();
    while( nodeIdEnum.hasMoreElements() ) {
      Object nodeId = nodeIdEnum.nextElement();
      // Each element of the link enumeration is an Object array holding the target viz id at index
      // 0 and the Link at index 1, as printAllNodeLinksHelper reads it.
      Enumeration linksOutEnum = lnodeC.getVizLinksOut(nodeId);
      LayoutNode linkNode = lnodeC.getLayoutNode(nodeId);
      if( linksOutEnum.hasMoreElements() ) {
        System.out.print("From node ");
        printFromNode(linkNode, nodeId);

        System.out.print(" to ");
        printAllNodeLinksHelper(lnodeC, linksOutEnum);
      }
      else {
        // Nodes without outgoing links are printed on one line marked Terminal.
        printFromNode(linkNode, nodeId);
        System.out.println(" (Terminal)");
      }
    }
  }
  /*
    print all the links to node, used by printAllNodeLinks
  */
  protected static void printAllNodeLinksHelper(LayoutNodeContainer retNodeC, Enumeration linksOutEnum) {
    while( linksOutEnum.hasMoreElements() ) {
      Object linkInfo[] = (Object [])linksOutEnum.nextElement();
      Object linkVizId = linkInfo[0];
      retNodeC.getDataNodeByVizId(linkVizId);
      Link link = (Link)linkInfo[1];
      LayoutNode linkNode = retNodeC.getLayoutNode(linkVizId);
      // A target id with no layout node in this container gets an error line instead of its
      // details.
      if( linkNode == null ) {
        System.out.println("printAllNodeLinksHelper: link Node is null " + linkVizId);
      }
      else {
        printToNode(linkNode, linkVizId);
      }
    }
    System.out.println("");
  }
  /*
    connection printing helper used by printCon methods
  */
  // rLevel is a recursion level counter. It keeps track of the number of recursive calls of this method
  protected static void printConHelper(LayoutNodeContainer retNodeC,
                                       Enumeration linksOutEnum,
                                       int rLevel) {
    while( linksOutEnum.hasMoreElements() ) {
      Object linkInfo[] = (Object [])linksOutEnum.nextElement();
      Object linkVizId = linkInfo[0];
      retNodeC.getDataNodeByVizId(linkVizId);
      Link link = (Link)linkInfo[1]; // not used here
      LayoutNode linkNode = retNodeC.getLayoutNode(linkVizId);
      if(linkNode != null) {
        printToNode(linkNode, linkVizId);
      }
      if( linkNode != null) {
        // Recurses into the target so the chain reachable from it is printed, each level indented
        // by dots in printNodeCon.
        printNodeCon(retNodeC, linkNode, rLevel++);
      }
    }
    System.out.println("");
  }
  /*
    Print node connections, used by printCon on each node
  */
  protected static void printNodeCon(LayoutNodeContainer retNodeC, LayoutNode n, int rLevel) {
    if(n == null ) return;
    Object vizId = n.getVizId();

    // print the options by recursion
    System.out.println("");
    // One dot per recursion level marks the depth, e.g. level 2 prints two dots before the node.
    for(int i = 0; i < rLevel; i++ ) {
      System.out.print(".");
    }
    // The node is looked up again by viz id, so a node not held by retNodeC prints the null
    // message from printNode.
    LayoutNode linkNodeFrom = retNodeC.getLayoutNode(vizId);
    printFromNode(linkNodeFrom, vizId);
    Enumeration linksOutEnum = retNodeC.getVizLinksOut(vizId);
    printConHelper(retNodeC, linksOutEnum, rLevel);
  }
  /*
    Print connections helper
  */

  // rLevel is a recursion level counter. It keeps track of the number of recursive calls of this method
  protected static void printCon(LayoutNodeContainer retNodeC, LayoutNode n , int rLevel) {
    printNodeCon(retNodeC, n, rLevel);
    // Secondary focus nodes are printed only at the top call (rLevel 0), each with its direct
    // links followed through printConHelper.
    if(retNodeC.getFocusSecondary() != null && rLevel == 0) {
      for(int i = 0; i < retNodeC.getFocusSecondary().size(); i++ ) {
        Object nodeVizId = retNodeC.getFocusSecondary().elementAt(i);
        LayoutNode linkNodeFrom = retNodeC.getLayoutNode(nodeVizId);
        printFromNode(linkNodeFrom, nodeVizId);

        Enumeration linksOutEnum = retNodeC.getVizLinksOut(nodeVizId);
        printConHelper(retNodeC, linksOutEnum, rLevel);
      }
    }
  }
  /*
    print from node.
  */
  protected static void printFromNode(LayoutNode linkNode, Object linkVizId) {
    printNode(linkNode, linkVizId, true);
  }
  /*
    print to node.
  */
  protected static void printToNode(LayoutNode linkNode, Object linkVizId) {
    printNode(linkNode, linkVizId, false);
  }
  /*
    to/from
  */
  protected static void printNode(LayoutNode linkNode, Object linkVizId, boolean from) {
    // A null node prints a message and nothing else; otherwise from selects the source format
    // (vizId, data id, coordinates) or the arrow format used for link targets, both without a
    // newline.
    if (linkNode == null) { System.out.println("printNode: Node is NULL "); return;}
    NodeDesc nd = linkNode.getNodeDesc();
    UtilFunctions.getNodeLabel(nd);
    if (from == true) {
      System.out.print("vizId " +
                       linkNode.getVizId() +
                       " (" +
                       linkNode.getDataNode().getDataId() +
                       ")" +
                       " (" +
                       linkNode.getCoordX() + "," +
                       linkNode.getCoordY() + ")"
                       );
    }
    else {
      System.out.print(" -> (" +
                       linkNode.getVizId() +
                       " " +
                       linkNode.getDataNode().getDataId() +
                       ")" +
                       " (" +
                       linkNode.getCoordX() + "," +
                       linkNode.getCoordY() + ")"
                       );
    }
  }

  /**
   * These measurement getters read the node's desc field directly and pass the zoom factor with
   * both Boolean flags false; inner width and full width come from different measurement codes.
   */
  protected static double getOuterWestWidth(LayoutNode n, double zoomFactor) {

    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE, Boolean.FALSE);
  }

  protected static double getOuterNorthHeight(LayoutNode n, double zoomFactor) {

    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE, Boolean.FALSE);
  }

  protected static double getOuterSouthHeight(LayoutNode n, double zoomFactor) {
    double retVal =  n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT, zoomFactor, Boolean.FALSE, Boolean.FALSE);
    return retVal;
  }

  protected static double getNodeWidthInner(LayoutNode n, double zoomFactor) {

    return (n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor, Boolean.FALSE, Boolean.FALSE));
  }

  protected static double getNodeWidth(LayoutNode n, double zoomFactor) {

    return (n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE, Boolean.FALSE));
  }

  protected static double getNodeHeight(LayoutNode n, double zoomFactor) {

    return (n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE, Boolean.FALSE));
  }


}
