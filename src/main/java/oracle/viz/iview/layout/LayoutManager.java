package oracle.viz.iview.layout;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.TopologyDesc;

/**
 * Layout managers lay-out (possibly partial) graphs.  To define a
 * new layout manager for a visualization, extend LayoutManager and
 * implement layoutNodes.<p>
 *
 */

public abstract class LayoutManager {

    //
    // attributes for children to use.
    protected TopologyDesc topD = null;
    /**
     * Every manager gets a fresh LayoutDesc from the constructor, so this is non-null after
     * construction; subclasses read and change it through getLayoutDesc.
     */
    protected LayoutDesc   layoutD = null;

    /**
     * Used for children of group's nodes, to define a "bounding
     * rect" for the group's laid out children.
     **/
     public static final NodeAttribute CALLOUT_LN_FOR_DIMS    = InternalDescUtil.createNodeAttribute("CalloutLNForDims");

    /**
     * Used for parents and children of children, to define that the
     * child should use its parents
     **/
    public static final NodeAttribute USE_THIS_NODED_FOR_DIMS = InternalDescUtil.createNodeAttribute("UseThisNodeDForDims");

    /**
     * Used for parents and children, to define that the
     * parent will be used to number order the children.
     **/
    public static final NodeAttribute LAYOUTNODE =  InternalDescUtil.createNodeAttribute("LayoutNode");

    /**
     * Used to designate the source location for a secondary focus-link for drawing.
     * Designate a rect relative to the bounding rect of the source node.
     * Only one can be specified.  The layout manager is free to ignore.
     **/
    public static final LinkAttribute SRCLOC  = InternalDescUtil.createLinkAttribute("SourceLocation");
    /**
     * Used to designate the destination location for a secondary focus-link for drawing.
     * Designate a rect relative to the bounding rect of the source node.
     * Only one can be specified.  The layout manager is free to ignore.
     **/
    public static final LinkAttribute DESTLOC  = InternalDescUtil.createLinkAttribute("DestinationLocation");

    //
    // Location codes
    //
    public static final Integer LOC_TOP_CENTER_FULLWIDTH = new Integer(0);
    /**
     * Each pair names one location code two ways: the older name gives the edge first, and the
     * FULL/INNER name gives horizontal then vertical placement. Aliases share the same Integer
     * object, so a reference comparison sees them as the same code.
     */
    public static final Integer LOC_CENTERFULL_TOPFULL = LOC_TOP_CENTER_FULLWIDTH;

    public static final Integer LOC_TOP_CENTER_INNERWIDTH = new Integer(1);
    /**
     * Unlike its neighbours this is not an alias of 1 but a separate code, 23.
     */
    public static final Integer LOC_CENTERFULL_TOPINNER = new Integer(23);

    public static final Integer LOC_LEFT_CENTER_FULLHEIGHT = new Integer(2);
    public static final Integer LOC_LEFTFULL_CENTERFULL = LOC_LEFT_CENTER_FULLHEIGHT;

    public static final Integer LOC_LEFT_CENTER_INNERHEIGHT = new Integer(3);
    public static final Integer LOC_LEFTFULL_CENTERINNER = LOC_LEFT_CENTER_INNERHEIGHT;

    public static final Integer LOC_RIGHT_CENTER_FULLHEIGHT = new Integer(4);
    public static final Integer LOC_RIGHTFULL_CENTERFULL = LOC_RIGHT_CENTER_FULLHEIGHT;

    public static final Integer LOC_RIGHT_CENTER_INNERHEIGHT = new Integer(5);
    public static final Integer LOC_RIGHTFULL_CENTERINNER = LOC_RIGHT_CENTER_INNERHEIGHT;

    public static final Integer LOC_BOTTOM_CENTER_FULLWIDTH = new Integer(6);
    public static final Integer LOC_CENTERFULL_BOTTOMFULL = LOC_BOTTOM_CENTER_FULLWIDTH;

    public static final Integer LOC_BOTTOM_CENTER_INNERWIDTH = new Integer(7);
    /**
     * Likewise a separate code, 25, not an alias of 7.
     */
    public static final Integer LOC_CENTERFULL_BOTTOMINNER = new Integer(25);

    public static final Integer LOC_FULL_TOP_LEFT = new Integer(8);
    public static final Integer LOC_LEFTFULL_TOPFULL = LOC_FULL_TOP_LEFT;

    public static final Integer LOC_FULL_TOP_RIGHT = new Integer(9);
    public static final Integer LOC_RIGHTFULL_TOPFULL = LOC_FULL_TOP_RIGHT;

    public static final Integer LOC_FULL_BOTTOM_LEFT = new Integer(10);
    public static final Integer LOC_LEFTFULL_BOTTOMFULL = LOC_FULL_BOTTOM_LEFT;

    public static final Integer LOC_FULL_BOTTOM_RIGHT = new Integer(11);
    public static final Integer LOC_RIGHTFULL_BOTTOMFULL = LOC_FULL_BOTTOM_RIGHT;

    public static final Integer LOC_INNER_TOP_LEFT = new Integer(12);
    public static final Integer LOC_LEFTINNER_TOPINNER = LOC_INNER_TOP_LEFT;
    /**
     * The INNERONLY forms are separate codes from the matching inner corners 12 to 15.
     */
    public static final Integer LOC_LEFTINNER_TOPINNER_INNERONLY = new Integer(30);

    public static final Integer LOC_INNER_TOP_RIGHT = new Integer(13);
    public static final Integer LOC_RIGHTINNER_TOPINNER = LOC_INNER_TOP_RIGHT;
    public static final Integer LOC_RIGHTINNER_TOPINNER_INNERONLY = new Integer(34);

    public static final Integer LOC_INNER_BOTTOM_LEFT = new Integer(14);
    public static final Integer LOC_LEFTINNER_BOTTOMINNER = LOC_INNER_BOTTOM_LEFT;
    public static final Integer LOC_LEFTINNER_BOTTOMINNER_INNERONLY = new Integer(31);

    public static final Integer LOC_INNER_BOTTOM_RIGHT = new Integer(15);
    public static final Integer LOC_RIGHTINNER_BOTTOMINNER = LOC_INNER_BOTTOM_RIGHT;
    public static final Integer LOC_RIGHTINNER_BOTTOMINNER_INNERONLY = new Integer(35);

    public static final Integer LOC_CENTER_FULL = new Integer(16);
    public static final Integer LOC_CENTERFULL_CENTERFULL = LOC_CENTER_FULL;

    public static final Integer LOC_CENTER_INNER = new Integer(17);
    public static final Integer LOC_CENTERINNER_CENTERINNER = LOC_CENTER_INNER;
    public static final Integer LOC_CENTERINNER_CENTERINNER_INNERONLY = new Integer(38);

    public static final Integer LOC_INNER_LEFT_CENTER_INNERHEIGHT = new Integer(18);
    /**
     * Here the INNERONLY name is the alias of the older code, and the plain inner name gets a new
     * number, the reverse of the corner pattern.
     */
    public static final Integer LOC_LEFTINNER_CENTERINNER_INNERONLY = LOC_INNER_LEFT_CENTER_INNERHEIGHT;
    public static final Integer LOC_LEFTINNER_CENTERINNER = new Integer(28);
    public static final Integer LOC_LEFTINNER_CENTERFULL = new Integer(29);

    public static final Integer LOC_INNER_RIGHT_CENTER_INNERHEIGHT = new Integer(19);
    public static final Integer LOC_RIGHTINNER_CENTERINNER_INNERONLY = LOC_INNER_RIGHT_CENTER_INNERHEIGHT;
    public static final Integer LOC_RIGHTINNER_CENTERINNER = new Integer(26);
    public static final Integer LOC_RIGHTINNER_CENTERFULL = new Integer(27);

    public static final Integer LOC_INNER_TOP_CENTER_INNERWIDTH= new Integer(20);
    public static final Integer LOC_CENTERINNER_TOPINNER_INNERONLY = LOC_INNER_TOP_CENTER_INNERWIDTH;
    public static final Integer LOC_CENTERINNER_TOPINNER = new Integer(22);
    /**
     * The inner-centre full-top name reuses code 1, so LOC_TOP_CENTER_INNERWIDTH and
     * LOC_CENTERINNER_TOPFULL are one location.
     */
    public static final Integer LOC_CENTERINNER_TOPFULL = LOC_TOP_CENTER_INNERWIDTH;

    public static final Integer LOC_INNER_BOTTOM_CENTER_INNERWIDTH= new Integer(21);
    public static final Integer LOC_CENTERINNER_BOTTOMINNER_INNERONLY = LOC_INNER_BOTTOM_CENTER_INNERWIDTH;
    public static final Integer LOC_CENTERINNER_BOTTOMINNER = new Integer(24);
    /**
     * The same for the bottom: code 7 serves both names.
     */
    public static final Integer LOC_CENTERINNER_BOTTOMFULL = LOC_BOTTOM_CENTER_INNERWIDTH;

    public static final Integer LOC_LEFTINNER_TOPFULL = new Integer(32);
    public static final Integer LOC_LEFTINNER_BOTTOMFULL = new Integer(33);
    public static final Integer LOC_RIGHTINNER_TOPFULL = new Integer(36);
    public static final Integer LOC_RIGHTINNER_BOTTOMFULL = new Integer(37);

    public static final Integer LOC_CENTERINNER_CENTERFULL = new Integer(39);
    public static final Integer LOC_LEFTFULL_TOPINNER = new Integer(40);
    public static final Integer LOC_LEFTFULL_BOTTOMINNER = new Integer(41);
    public static final Integer LOC_RIGHTFULL_TOPINNER = new Integer(42);
    public static final Integer LOC_RIGHTFULL_BOTTOMINNER = new Integer(43);
    public static final Integer LOC_CENTERFULL_CENTERINNER = new Integer(44);

    /**
     * Codes are not contiguous by group; 45 is the highest shown, so new codes need a number not
     * yet used here.
     */
    public static final Integer LOC_CENTER_EAST = new Integer(45);


    /**
     * Initiate a layout manager over a topology.
     *
     * @param topD a topology-desc to layout graphs over.
     **/
    public LayoutManager(TopologyDesc topD) {
	this.topD  = topD;
	// The descriptor is created here, so getLayoutDesc never returns null.
	this.layoutD  = new LayoutDesc();
    }

    public LayoutDesc getLayoutDesc() { return layoutD; }

    /**
     * Layout nodes in an environment.
     *
     * @return a LayoutNodeContainer of the laid-out nodes.
     **/
    public abstract LayoutNodeContainer layoutNodes(NodeContainer nContain);

    /**
     * Bounding rect of what is drawn before the nodes; none by default.
     */
    public  Rectangle2D.Double getBoundingRectForBufferBeforeNodes(LayoutNodeContainer nodeC, int rootX, int rootY, double zoomFactor) {
	// Null means nothing is drawn before the nodes; callers must handle it.
	return null;
    }
    // Draws behind the nodes; nothing by default.
    public  void  drawBufferBeforeNodes(Graphics2D buffer, LayoutNodeContainer nodeC, int rootX, int rootY, double zoomFactor) { }

    /**
     * Bounding rect of what is drawn after the nodes; none by default.
     */
    public  Rectangle2D.Double getBoundingRectForBufferAfterNodes(LayoutNodeContainer nodeC, int rootX, int rootY, double zoomFactor) {
	// Null means nothing is drawn after the nodes.
	return null;
    }
    // Draws over the nodes; nothing by default.
    public  void  drawBufferAfterNodes(Graphics2D buffer, LayoutNodeContainer nodeC, int rootX, int rootY, double zoomFactor) { }

    public boolean setDrawBufferAntiAlias() {
	// Despite the setter-like name this is a getter; the base class reports no antialiasing, and
	// its setter below ignores the argument, so subclasses must override both to support it.
	return false;
    }

    public void setDrawBufferAntiAlias(boolean antiAlias) { }



}
