package oracle.viz.iview.layout;

import java.awt.Point;
import java.util.Enumeration;

import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Node;

/**
 * <p>Title: ManualLayout</p>
 *
 * <p>Description: A LayoutManager for use with a NodeManager, which provides
 * the ability to specify actual coordinates for Nodes.</p>
 */

public class ManualLayout extends LayoutManager {

  private ManualLayoutDesc layoutD = new ManualLayoutDesc();
  private static final boolean debug = false;

  private void log(String s) {
    System.out.println("ManualLayout: " + s);
  }

  /*
   * Default point to use where no coordinate has explicitly
   * been set for a Node
   */
  protected static Point defaultPoint = new Point(0, 0);

  public ManualLayout( TopologyDesc topD) {

    super(topD);

    /*
     * (super) LayoutManager.layoutD is what is encapsulated with the
     * topology description.  layoutD is local to ManualLayout; this
     * constructor links the super class LayoutDesc to the sub-class
     * descriptor.
     */
    super.layoutD = layoutD; // the super class LayoutDesc instance
  }

  /**
   * Provide the node coordinates for a node container <b>nodeC</b>
   * based on the attribute set during the construction of the
   * application Topology (dataset).
   * @param nodeC data node container
   * @return layout node container
   */
  public LayoutNodeContainer layoutNodes(NodeContainer nodeC) {
    // Focus, secondary foci, depth and enclosing group come from nodeC; an empty result is
    // returned when there is no focus.
    LayoutNodeContainer retNodeC = new LayoutNodeContainer(topD, nodeC);

    if (retNodeC.getFocus() == null) {
      return retNodeC;
    }

    Enumeration nodeIdEnum = nodeC.getVizIdEnumeration();
    while (nodeIdEnum.hasMoreElements()) {

      Object vizId = nodeIdEnum.nextElement();
      // Every viz id is expected to map to a data node; a null node throws on getAttribute.
      Node n = nodeC.getDataNodeByVizId(vizId);

      LayoutNode ln = new LayoutNode(retNodeC, n, vizId);

      // Coordinates are the upper-left corner from POSITION_KEY; a missing value or one that is
      // not a Point falls back to (0, 0).
      Object pointObj = n.getAttribute(ManualLayoutDesc.POSITION_KEY);
      Point p;
      if (pointObj != null && pointObj instanceof Point) {
        p = (Point)pointObj;
      } else {
        // The shared static Point is used for every unplaced node; changing it moves them all.
        p = defaultPoint;
      }
      ln.setCoords(p.x, p.y);
      retNodeC.addLayoutNode(ln);
    }


    /*
     * Apply the link source/destination locations of this layout
     * to the default link desc.
     */
    LinkDesc defLinkD = topD.getDefaultLinkDesc();
    defLinkD.setAttribute(SRCLOC, layoutD.getLinkSourceLocation());
    defLinkD.setAttribute(DESTLOC, layoutD.getLinkDestLocation());

    return retNodeC;
  }

  /**
   * Layout Descriptor Object for ManualLayout
   */

  public static class ManualLayoutDesc extends LayoutDesc {

    Integer linkSourceLoc;
    Integer linkDestLoc;

    /**
     * POSITION_KEY is the key for retrieving Position information for
     * node attributes.
     */
    public static final String POSITION_KEY = "ManualLayout.Position_key";


    protected ManualLayoutDesc() {
      // Both link ends default to LOC_CENTER_FULL until changed.
      setLinkSourceLocation(LOC_CENTER_FULL);
      setLinkDestLocation(LOC_CENTER_FULL);
    }

    /**
     * Return the Coordinates used in the ManualLayout algorithm for Node n
     * @param n Node to look up Coordinates for
     * @return The Coordinates for Node n
     * @see #setNodePosition
     */
    public Point getNodePosition(Node n) {
      // Gives null when no position was set, and throws ClassCastException if the attribute is not
      // a Point.
      return (Point)n.getAttribute(POSITION_KEY);
    }

    /**
     * Set the Coordinates used in the ManualLayout algorithm for Node n
     * @param n Node to set Coordinates for
     * @param nodePos the Point describing the upper-left corner of the node's bounding box
     * @see #getNodePosition
     */
    public void setNodePosition(Node n, Point nodePos) {
      n.setAttribute(POSITION_KEY, nodePos);
    }

    /**
     * Get how the graph will be positioned in the scope given the
     * graph's node position attributes.
     *
     * @return alignment constant for this layout
     * @see #setAlignment
     */
    public int getAlignment() {
      return alignment;
    }

    /**
     * Set how the graph will be positioned in the scope given the
     * graph's node position attributes.
     * @param align alignment constant for this layout
     * @see #getAlignment
     * @see #setAlignmentPoint(int, int)
     */
    public void setAlignment(int align) {
      this.alignment = align;
    }

    /**
     * Explicitly set the Point in which the graph aligns itself in the
     * scope viewport.
     * @param x Horizontal coordinate of the alignment point
     * @param y Y coordinate of the alignment point
     * @see #getAlignmentPoint
     * @see #setAlignment(int)
     */
    public void setAlignmentPoint(int x, int y) {
      // Alignment 0 marks an explicit point; a later setAlignment call replaces it.
      alignPoint.setLocation(x, y);
      alignment = 0;
    }

    /**
     * Get the Point in which the graph aligns itself in the
     * scope viewport.
     * @return alignment Point
     * @see #setAlignmentPoint
     * @see #setAlignment
     */
    public Point getAlignmentPoint() {
      // The stored Point itself is returned, so changes made by a caller change this descriptor.
      return alignPoint;
    }

    /**
     * Set the location on the link's source Node in which
     * a link is anchored.
     * @param sourceLoc Link source location constant for all links on this scope
     * @see LayoutManager for a list of location constants
     * @see #setLinkDestLocation
     * @see #getLinkSourceLocation
     */
    public void setLinkSourceLocation(Integer sourceLoc) {
      linkSourceLoc = sourceLoc;
    }

    /**
     * Set the location on the link's destination Node in which
     * a link is anchored.
     * @param destLoc Link destination location constant for all links on this scope
     * @see LayoutManager for a list of location constants
     * @see #setLinkSourceLocation
     * @see #getLinkDestLocation
     */
    public void setLinkDestLocation(Integer destLoc) {
      linkDestLoc = destLoc;
    }

    /**
     * The location specified for the link's source Node in which
     * a link is anchored.
     * @return link's source location constant
     * @see LayoutManager for a list of location constants
     * @see #getLinkDestLocation
     * @see #setLinkSourceLocation
     */
    public Integer getLinkSourceLocation() {
      return linkSourceLoc;
    }

    /**
     * The location specified for the link's destination Node in which
     * a link is anchored.
     * @return link's destination location constant
     * @see LayoutManager for a list of location constants
     * @see #getLinkSourceLocation
     * @see #setLinkDestLocation
     */
    public Integer getLinkDestLocation() {
      return linkDestLoc;
    }
  }
}
