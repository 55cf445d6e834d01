/*
 * A LayoutNode is one placed occurrence of a data node in a LayoutNodeContainer. It holds a
 * position, its own zoom factor, an eight-slot table of keyboard bindings, and a NodeDesc that
 * supplies its measurements. The constructors resolve that NodeDesc through setupThisNodeDesc. The
 * first layout node for a data id takes the data node's own descriptor. Later layout nodes for the
 * same data id each get a separate copy, held in an array stored on the data node. setCoords can
 * also keep the container's bounding rectangle current, and getLinkCoords derives link anchor
 * points from the NodeDesc measurements.
 */
package oracle.viz.iview.layout;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import oracle.viz.iview.InternalTopUtil;
import oracle.viz.iview.types.ContentAttribute;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.util.DoubleDimension;
import oracle.viz.nodenet.Node;
import oracle.viz.util.iview.InternalInteger;

/**
 *  LayoutNode is the i-view client level representation of
 *  a single node of a flow-chart.
 */
public class LayoutNode {

    /**
     * Opaque identifier handed in by the creator and returned unchanged by getVizId; the copy
     * constructor carries it over.
     */
    private Object vizId;

    /**
     * Node origin in layout space; getLinkCoords adds it to every anchor offset, and setCoords
     * compares it against the container's bounding rectangle edges.
     */
    private double x, y;

    /**
     * Data node this layout node draws; it also carries the CHILD_NODEDESC_ARRAY and
     * CHILD_NODEDESC_INDEX attributes that let several layout nodes share it.
     */
    private Node dataNode;

    /**
     * One slot per KEYBINDING_* index, 0 through 7; a slot with no binding stays null.
     */
    private Object[] keyboardBindings = new Object[8];

    /**
     * Marks a node as a dummy; set through setDummy and copied by the protected constructor.
     */
    private boolean isDummy;



    /**
     * Per-node scale factor, 1.0 for nodes built by the public constructor; getLinkCoords
     * multiplies most offsets by it, while measurements themselves are taken at the container's
     * zoom factor.
     */
    private double zoomFactor;

    /**
     * Carried over from the original node by the protected constructor; nothing else in this class
     * reads or writes it.
     */
    protected boolean copied;

    /**
     * Descriptor that supplies this node's measurements; it is either the data node's own
     * descriptor or a per-node copy created or reused by setupThisNodeDesc.
     */
    protected NodeDesc myNodeDesc;

    /**
     * Owning container; its topD feeds descriptor lookup, its data id set decides whether this is
     * the first layout node for a data id, and it owns the bounding rectangle and zoom factor.
     */
    protected LayoutNodeContainer lnodeC;

    // support for several layout nodes sharing one data node

    protected static Object CHILD_NODEDESC_ARRAY = new InternalInteger(3);


    /**
     * Attribute keys stored on the shared data node: the array of per-layout-node descriptor
     * copies, and the index of the next slot in that array to hand out.
     */
    protected static Object CHILD_NODEDESC_INDEX = new InternalInteger(4);
    /**
     * Group parent reference, copied as is by the protected constructor; not otherwise touched in
     * this class.
     */
    protected LayoutNode groupParent = null;


    private static final boolean debug = false;

  /**
   * Key bindings to other nodes.  Keyboard bindings allow nodes to be
   * linked with other nodes according to direction, link-child, link-parent,
   * subgraph enter, subgraph exit.
   * Bindings have an associated geometric relative location, so they
   * are associated with index values.
   * If a particular index does not have a binding established,
   * a null node will be used for that index/geometric location.
   * These index values can be used as direct indexes into an 8 element array.
   */
    public static final int KEYBINDING_UP = 0;

    public static final int KEYBINDING_DOWN = 1;

    public static final int KEYBINDING_LEFT = 2;

    public static final int KEYBINDING_RIGHT = 3;

    public static final int KEYBINDING_LINK_CHILD = 4;

    public static final int KEYBINDING_LINK_PARENT = 5;

    public static final int KEYBINDING_SUBGRAPH_ENTER = 6;

    public static final int KEYBINDING_SUBGRAPH_EXIT = 7;


    /**
     * Highest valid index into keyboardBindings; the binding getter and setter accept only
     * 0..KEYBINDING_MAX_INDEX.
     */
    public static final int KEYBINDING_MAX_INDEX = 7;

    /**
     * Position starts at (0,0) and zoomFactor at 1.0. Fields must be assigned before
     * setupThisNodeDesc runs, because that method reads lnodeC and registers this node on the
     * chosen descriptor.
     */
    public LayoutNode(LayoutNodeContainer lnodeC, Node dataNode, Object vizId) {
        this.lnodeC = lnodeC;
        this.dataNode = dataNode;
        zoomFactor = 1.0;
        this.vizId = vizId;
        setupThisNodeDesc(dataNode);
    }

    /**
     * Builds a node for another container from an existing one, copying position, flags, zoom and
     * group parent.
     */
    protected LayoutNode(LayoutNodeContainer lnodeC, LayoutNode origNode) {
        this.lnodeC = lnodeC;
        dataNode = origNode.getDataNode();
        vizId = origNode.getVizId();
        x = origNode.getCoordX();
        y = origNode.getCoordY();
        isDummy = origNode.isDummy();
        zoomFactor = origNode.getZoomFactor();
        groupParent = origNode.groupParent;
        copied = origNode.copied;
        // The array reference is assigned, not cloned, so both nodes share one binding table:
        // setKeyboardBinding(dataId, index) on either node is seen by the other, while
        // setKeyboardBinding(Object[]) replaces the table for one node only.
        keyboardBindings = origNode.keyboardBindings;
        // Descriptors are not copied; the node resolves its own through the container it now
        // belongs to, so it may get a separate descriptor copy when the data id is already present
        // there.
        setupThisNodeDesc(dataNode);
    }

    /**
     *  construct a new nodedesc for this node, or possibly retrieve a previously allocated
     *  nodedesc from the client side node.
     */
    protected void setupThisNodeDesc(Node dataNode) {
        // Descriptor for the data node, looked up through the container's top-level descriptor:
        // its data source and its default node descriptor. When this lookup returns the same
        // object for repeated calls, the sharing scheme below works on that one shared descriptor.
        NodeDesc realNodeD =
            InternalTopUtil.getNodeDesc(InternalDescUtil.getDataSource(lnodeC.topD),
                                        lnodeC.topD.getDefaultNodeDesc(),
                                        dataNode);



        if (dataNode == null)
            System.out.println("null data node");

        // When insertDataId returns true, this node uses the shared descriptor directly and the
        // next-slot index on the data node is reset to 0. A reset index makes later nodes reuse
        // existing array copies from slot 0 instead of growing the array.
        if (lnodeC.insertDataId(dataNode.getDataId())) {
            myNodeDesc = realNodeD;
            dataNode.setAttribute(CHILD_NODEDESC_INDEX, new Integer(0));
        } else {
            // A layout node registered on the shared descriptor is the first node for this data
            // id, and it is still using that shared descriptor.
            LayoutNode firstLN =
                (LayoutNode)(realNodeD.getAttribute(LayoutManager.LAYOUTNODE));
            // When a first node exists, it must also be moved onto a private copy, so two slots
            // are needed. Clearing LAYOUTNODE on the shared descriptor means this happens only
            // once: later siblings find null and need one slot each.
            boolean fixFirst = (firstLN != null);
            if (fixFirst) realNodeD.setAttribute(LayoutManager.LAYOUTNODE,
                                                 null);

            // The array and index live on the data node, so every layout node of that data node
            // sees the same slot allocation state.
            NodeDesc[] nodeDArr =
                (NodeDesc[])dataNode.getAttribute(CHILD_NODEDESC_ARRAY);
            Integer nodeDIdxBoxed =
                (Integer)dataNode.getAttribute(CHILD_NODEDESC_INDEX);
            int addNodeDescs = 1;
            if (fixFirst) {
                addNodeDescs = 2;
            }

            int nodeDIdx;
            // With no array yet, allocation starts from an empty array at slot 0, and any stored
            // index is ignored.
            if (null == nodeDArr) {
                nodeDArr = new NodeDesc[0];
                nodeDIdx = 0;
            } else {
                nodeDIdx = nodeDIdxBoxed.intValue();
            }

            // Slots nodeDIdx .. nodeDIdx+addNodeDescs-1 must already exist. Example: length 3,
            // index 0, add 2 gives 1 < 3, so slots 0 and 1 are reused. Length 2, index 2, add 1
            // gives 2 < 2, which is false, so the array grows.
            if (nodeDIdx + addNodeDescs - 1 < nodeDArr.length) {
                // have sufficient capacity in the array.
                myNodeDesc = nodeDArr[nodeDIdx];

                // Reused copies keep old attributes from an earlier pass, so they are cleared
                // before use. LAYOUTNODE is set again afterwards, at the end of the method.
                InternalDescUtil.clearAttributes(myNodeDesc);



                // The first node takes the slot right after this node's slot. It is pointed back
                // at itself here, because the clear just wiped its LAYOUTNODE attribute.
                if (fixFirst) {
                    ++nodeDIdx;
                    firstLN.myNodeDesc = nodeDArr[nodeDIdx];
                    InternalDescUtil.clearAttributes(firstLN.myNodeDesc);
                    firstLN.myNodeDesc.setAttribute(LayoutManager.LAYOUTNODE,
                                                          firstLN);
                }
            } else {
                // The array grows to exactly nodeDIdx + addNodeDescs, and existing copies are kept
                // at their indexes. Trace: first node A uses the shared descriptor. Second node B
                // has fixFirst true, empty array and index 0, so it gets size 2, slot 0 for B and
                // slot 1 for A, and the index becomes 2. Third node C has add 1, so it gets size 3
                // and slot 2.
                NodeDesc[] tArr =
                    new NodeDesc[nodeDIdx + addNodeDescs];
                System.arraycopy(nodeDArr, 0, tArr, 0, nodeDArr.length);

                if (tArr[nodeDIdx] != null) System.err.println(" NODEIDX is not null *!*!*!!*!*");

                // New copies are created from the shared descriptor, so a copy starts from that
                // descriptor's settings.
                tArr[nodeDIdx] =
                        InternalDescUtil.createNodeDesc(realNodeD);
                myNodeDesc = tArr[nodeDIdx];
                if (fixFirst) {
                    ++nodeDIdx;
                    tArr[nodeDIdx] =
                            InternalDescUtil.createNodeDesc(realNodeD);
                    firstLN.myNodeDesc = tArr[nodeDIdx];
                    firstLN.myNodeDesc.setAttribute(LayoutManager.LAYOUTNODE,
                                                          firstLN);

                }
                // The grown array is written back to the data node so the next sibling sees the
                // new capacity; the reuse branch needs no write because the array already exists.
                nodeDArr = tArr;
                dataNode.setAttribute(CHILD_NODEDESC_ARRAY, nodeDArr);
            }
            // The stored index always points just past the last slot handed out, which makes it
            // the next free slot for the following sibling.
            ++nodeDIdx;

            dataNode.setAttribute(CHILD_NODEDESC_INDEX,
                                  new Integer(nodeDIdx));

        }


        // Every descriptor maps back to its layout node. For the first node this mark sits on the
        // shared descriptor, which is how a later sibling finds it through LAYOUTNODE. This step
        // must come after any clearAttributes call, or the mark would be erased.
        myNodeDesc.setAttribute(LayoutManager.LAYOUTNODE, this);


    }

    /**
     * Writes a message prefixed with the class name to standard output.
     */
    private void log(String s) {
        System.out.println("LayoutNode: " + s);
    }

    public void setVizId(Object vizId) {
        this.vizId = vizId;
    }

    /**
     * Moves the node without touching the container's bounding rectangle.
     */
    public void setCoords(double x, double y) {
       setCoords(x,y,false);
    }



    /**
     * With setBounding true, the container's bounding rectangle is grown in place where possible.
     * It is rebuilt only when a node that defined an edge moves inward, because another node may
     * now define that edge.
     */
    public void setCoords(double x, double y, boolean setBounding) {

        if (setBounding) {

            // A null rectangle means none has been computed yet, so the container's full
            // computation is used instead of the incremental path.
            Rectangle2D.Double boundingRect = lnodeC.getBoundingRect();

            if(boundingRect != null) {

                // Direction of the move on each axis, taken from the old position before it is
                // overwritten; a zero delta leaves that axis of the rectangle unchanged.
                double xDir = x - this.x;
                double yDir = y - this.y;



                boolean recomputeNeeded = false;
                boolean oldxMin = false;
                boolean oldxMax = false;
                boolean oldyMin = false;
                boolean oldyMax = false;

                // Uses the container's zoom factor, not this node's field, so extents match the
                // units of the bounding rectangle.
                double zoomFactor = lnodeC.getZoomFactor();
                double width = myNodeDesc.getMeasurement(
                                       NodeDesc.MEASUREMENT_FULL_WIDTH,
                                       zoomFactor, Boolean.FALSE);

                double height = myNodeDesc.getMeasurement(
                                        NodeDesc.MEASUREMENT_FULL_HEIGHT,
                                        zoomFactor, Boolean.FALSE);

                // is the node we're moving on the border?
                if (this.x == boundingRect.x) oldxMin = true;
                // Edge tests use exact double equality of the old position plus full extent
                // against the rectangle's sides. Example: rect x=0, width=100; a node at x=80 with
                // width 20 lies on the max x edge.
                if (this.x + width == boundingRect.x+boundingRect.width) oldxMax = true;
                if (this.y == boundingRect.y) oldyMin = true;
                if (this.y + height == boundingRect.y+boundingRect.height) oldyMax = true;



                // assign new x and y
                this.x = x;
                this.y = y;

                // Moving off an edge toward the inside may shrink the rectangle, which an
                // incremental update cannot do. Example: a node on the min x edge with xDir > 0
                // forces a full recompute.
                if ((oldxMin && xDir > 0) || (oldyMin && yDir > 0) ||
                    (oldxMax && xDir < 0) || (oldyMax && yDir < 0))
                    recomputeNeeded = true;


                if (recomputeNeeded) {
                    // Runs after the new position has been stored, so the recompute sees the moved
                    // node.
                    lnodeC.computeBoundingRect();
                } else {
                    // Rightward growth adds the move distance. Example: the max edge node at x=80
                    // with width 20 moves to x=90, so xDir=10 and width becomes 110.
                    if (xDir > 0) {
                      if (oldxMax) {
                        boundingRect.width += xDir;
                      } else {
                        if ((x + width) > (boundingRect.x + boundingRect.width)) {
                         boundingRect.width += xDir;
                         }
                      }
                    } else if (xDir < 0) {
                      if (oldxMin) {
                          // Growing to the left moves the rect origin and widens the rect by the
                          // same amount, so the right edge stays put.
                          boundingRect.width += boundingRect.x - this.x;
                          boundingRect.x = this.x;
                      } else {
                        if (x < boundingRect.x) {
                          boundingRect.width += boundingRect.x - this.x;
                          boundingRect.x = this.x;
                        }
                      }
                    }
                    // The vertical axis mirrors the horizontal one: downward moves extend the
                    // height, and upward moves shift y and enlarge the height by the same amount.
                    if (yDir > 0) {
                      if (oldyMax) {
                        boundingRect.height += yDir;
                      } else {
                        if ((y + height) > (boundingRect.y + boundingRect.height)) {
                          boundingRect.height += yDir;
                        }
                      }
                    } else if (yDir < 0) {
                      if (oldyMin) {
                        // The top edge is handled like the left edge: y is moved and the height
                        // grows by the same amount.
                        boundingRect.height += boundingRect.y - this.y;
                        boundingRect.y = this.y;
                      } else {
                        if (y < boundingRect.y) {
                          boundingRect.height += boundingRect.y - this.y;
                          boundingRect.y = this.y;
                        }
                      }
                    }
                }

            } else {

                // compute if boundingRect == null
                lnodeC.computeBoundingRect();

            }


        } else {
            // if not to compute bounding rect
            this.x = x;
            // Only the position changes on this path; the container's rectangle may no longer
            // match until it is recomputed.
            this.y = y;

        }

    }

    /**
     * Replaces only the reference; the descriptor and its sharing slots stay those resolved for
     * the original data node.
     */
    public void setDataNode(Node dataNode) {
        this.dataNode = dataNode;
    }



    public void setDummy(boolean isDummy) {
        this.isDummy = isDummy;
    }

    public Object getVizId() {
        return vizId;
    }

    public double getCoordX() {
        return x;
    }

    public double getCoordY() {
        return y;
    }

    public Node getDataNode() {
        return dataNode;
    }

    /**
     * Returns the live table, so a caller's writes go straight into this node's bindings and into
     * any node copied from it.
     */
    public Object[] getKeyboardBinding() {
        return keyboardBindings;
    }

    /**
     * Out-of-range indexes return null, the same as an unbound slot.
     */
    public Object getKeyboardBinding(int index) {
        return ((index >= 0) && (index <= KEYBINDING_MAX_INDEX))
            ? keyboardBindings[index] : null;
    }

    /**
     * Replaces the table reference. The index getter and setter assume at least
     * KEYBINDING_MAX_INDEX+1 elements; a shorter array makes an in-range index throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setKeyboardBinding(Object[] nodeArray) {
       keyboardBindings = nodeArray;
    }

    /**
     * Stores a binding in one slot. An out-of-range index only prints a warning and leaves the
     * table unchanged.
     */
    public void setKeyboardBinding(Object dataId, int index) {
        if ((index >= 0) && (index <= KEYBINDING_MAX_INDEX)) {
            keyboardBindings[index] = dataId;
        } else {
            System.err.println("WARNING - invalid KEY BINDING " + index);
        }
    }

   /**
    * Returns the anchor point for the given link location,
    * offset by the node's position.
    */
    public Point2D.Double getLinkCoords(Integer linkLoc) {
        return getLinkCoords(linkLoc,true);
    }

    /**
     * Returns the anchor for linkLoc as an offset from the node origin, with the node's position
     * added only when addNodeCoords is true. Locations are matched by reference (==) against the
     * LayoutManager constants, so an equal but distinct Integer, or an unknown location, matches
     * no branch and yields (0,0).
     */
    public Point2D.Double getLinkCoords(Integer linkLoc,
                                        boolean addNodeCoords) {

        Point2D.Double p = new Point2D.Double();
        // Measurements are read at the container's zoom factor; most branches then scale them by
        // this node's own zoomFactor.
        double zoomFactor = lnodeC.getZoomFactor();

        // determine if we are dealing with a group node
        Boolean isNodeGroup = (Boolean)myNodeDesc.getAttribute(InternalDescUtil.NODE_GROUP);

        // Horizontal anchor to the east of the centre: half the centre width plus half the widths
        // of the active content at slots 1 and 22. Vertical anchor: inner north height plus half
        // the centre height.
        if (linkLoc == LayoutManager.LOC_CENTER_EAST) {
            double northHeight = myNodeDesc.getMeasurement(
                                         NodeDesc.MEASUREMENT_INNER_NORTH_HEIGHT,
                                         zoomFactor, Boolean.FALSE);
            double centerHeight = myNodeDesc.getMeasurement(
                                          NodeDesc.MEASUREMENT_CENTER_HEIGHT,
                                          zoomFactor, Boolean.FALSE);
            p.y = northHeight + (centerHeight / 2.0);

            double centerWidth = myNodeDesc.getMeasurement(
                                         NodeDesc.MEASUREMENT_CENTER_WIDTH,
                                         zoomFactor, Boolean.FALSE);

            // ContentType for the active content at slot 1; its getWidth supplies the icon widths
            // used for the east anchor.
            ContentType cType = (ContentType)myNodeDesc.getAttribute(1,
                                                                     true,
                                                                     ContentAttribute.ACTIVE_CONTENT);

            double centerIconWidth = cType.getWidth(myNodeDesc, 1, true);
            double centerEastIconWidth = cType.getWidth(myNodeDesc, 22, true);

            p.x = (centerWidth / 2.0) + (centerIconWidth / 2.0) + (centerEastIconWidth / 2.0);

        } else if (linkLoc == LayoutManager.LOC_CENTERFULL_CENTERFULL) {
            // The FULL horizontal positions are measured from the inner left edge, so the outer
            // west width is subtracted. Example with fullWidth 120, outerWest 10 and zoom 1:
            // centre = 60-10 = 50, right = 110, left = -10.
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE) / 2.0;
            p.x = (p.x - myNodeDesc.getMeasurement(
                              NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                              zoomFactor, Boolean.FALSE)) * this.zoomFactor;

            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE) /2.0;
            p.y = (p.y - myNodeDesc.getMeasurement(
                              NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                              zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if ((linkLoc == LayoutManager.LOC_CENTERINNER_CENTERINNER) ||
            (linkLoc == LayoutManager.LOC_CENTERINNER_CENTERINNER_INNERONLY)) {

            // Group nodes anchor at half the inner width and height on both axes.
            if (isNodeGroup == Boolean.TRUE) {
                p.x = (myNodeDesc.getMeasurement(
                              NodeDesc.MEASUREMENT_WIDTH,
                              zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;
                p.y = (myNodeDesc.getMeasurement(
                              NodeDesc.MEASUREMENT_HEIGHT,
                              zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;

            } else {
                double northHeight = myNodeDesc.getMeasurement(
                                             NodeDesc.MEASUREMENT_INNER_NORTH_HEIGHT,
                                             zoomFactor, Boolean.FALSE);
                double centerHeight = myNodeDesc.getMeasurement(
                                              NodeDesc.MEASUREMENT_CENTER_HEIGHT,
                                              zoomFactor, Boolean.FALSE);
                // Non-group nodes use the centre band, at inner north height plus half the centre
                // height, instead of half the full inner height.
                p.y = northHeight + (centerHeight / 2.0);
                p.x = (myNodeDesc.getMeasurement(
                              NodeDesc.MEASUREMENT_WIDTH,
                              zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;
            }
        } else if ((linkLoc == LayoutManager.LOC_CENTERFULL_TOPFULL)) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE) / 2.0;
            p.x = (p.x - myNodeDesc.getMeasurement(
                              NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                              zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            // The top of the full box lies above the inner top, so y is the negated outer north
            // height. Example: outerNorth 8 at zoom 1 gives y=-8.
            p.y = (-1 * myNodeDesc.getMeasurement(
                     NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                     zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_CENTERFULL_TOPINNER) {
            p.x = myNodeDesc.getMeasurement(
                     NodeDesc.MEASUREMENT_FULL_WIDTH,
                     zoomFactor, Boolean.FALSE) / 2.0;
            p.x = (p.x - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = 0;

        } else if ((linkLoc == LayoutManager.LOC_CENTERINNER_TOPINNER) ||
                   (linkLoc == LayoutManager.LOC_CENTERINNER_TOPINNER_INNERONLY)) {

            p.x = (myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_WIDTH,
                            zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;
            p.y = 0;
        } else if (linkLoc == LayoutManager.LOC_LEFTFULL_CENTERFULL) {
            // The left of the full box lies outside the inner left, so x is the negated outer west
            // width, while y is the centre of the full height relative to the inner top.
            p.x = (-1 * myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE) / 2.0;
            p.y = (p.y - myNodeDesc.getMeasurement(
                              NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                              zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_LEFTFULL_CENTERINNER) {
            p.x = (-1 * myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                            zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = (myNodeDesc.getMeasurement(
                         NodeDesc.MEASUREMENT_HEIGHT,
                         zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;
            // A group node with EMPTY outside content at slot 2 has its anchor pinned to the inner
            // left edge, x=0, instead of the outer west edge.
            if ((isNodeGroup == Boolean.TRUE) &&
                (myNodeDesc.getActiveNodeContentOutside(2) == ContentType.EMPTY)) {
                p.x = 0;
            }


        } else if ((linkLoc == LayoutManager.LOC_LEFTINNER_CENTERINNER) ||
                   (linkLoc == LayoutManager.LOC_LEFTINNER_CENTERINNER_INNERONLY)) {
            p.x = 0;
            p.y = (myNodeDesc.getMeasurement(
                         NodeDesc.MEASUREMENT_HEIGHT,
                         zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;

        } else if (linkLoc == LayoutManager.LOC_RIGHTFULL_CENTERFULL) {
            // The right full edge is the full width minus the outer west width, since offsets are
            // relative to the inner left.
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE) ;
            p.x = (p.x - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE) / 2.0;
            p.y = (p.y - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_RIGHTFULL_CENTERINNER) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE);
            p.x = (p.x - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = (myNodeDesc.getMeasurement(
                         NodeDesc.MEASUREMENT_HEIGHT,
                         zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;

        } else if ((linkLoc == LayoutManager.LOC_RIGHTINNER_CENTERINNER) ||
                   (linkLoc == LayoutManager.LOC_RIGHTINNER_CENTERINNER_INNERONLY)) {
            p.x = (myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_WIDTH,
                            zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = (myNodeDesc.getMeasurement(
                        NodeDesc.MEASUREMENT_HEIGHT,
                        zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;

        } else if (linkLoc == LayoutManager.LOC_CENTERFULL_BOTTOMFULL) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE) / 2.0;
            p.x = (p.x - myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                            zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE) ;
            p.y = (p.y - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_CENTERFULL_BOTTOMINNER) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE) / 2.0;
            p.x = (p.x - myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                            zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = (myNodeDesc.getMeasurement(
                         NodeDesc.MEASUREMENT_HEIGHT,
                         zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if ((linkLoc == LayoutManager.LOC_CENTERINNER_BOTTOMINNER) ||
                   (linkLoc == LayoutManager.LOC_CENTERINNER_BOTTOMINNER_INNERONLY)) {
            p.x = (myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_WIDTH,
                            zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;
            p.y = (myNodeDesc.getMeasurement(
                         NodeDesc.MEASUREMENT_HEIGHT,
                         zoomFactor, Boolean.FALSE)) * this.zoomFactor;
        } else if ((linkLoc == LayoutManager.LOC_LEFTINNER_TOPINNER) ||
                   (linkLoc == LayoutManager.LOC_LEFTINNER_TOPINNER_INNERONLY)) {
            p.x = 0;
            p.y = 0;
        } else if (linkLoc == LayoutManager.LOC_LEFTFULL_TOPFULL) {
            p.x = (-1 * myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = (-1 * myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if ((linkLoc == LayoutManager.LOC_RIGHTINNER_TOPINNER) ||
                   (linkLoc == LayoutManager.LOC_RIGHTINNER_TOPINNER_INNERONLY)) {
            p.x = (myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_WIDTH,
                            zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = 0;

        } else if (linkLoc == LayoutManager.LOC_RIGHTFULL_TOPFULL) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE);
            p.x = (p.x - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = (-1 * myNodeDesc.getMeasurement(
                     NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                     zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if ((linkLoc == LayoutManager.LOC_LEFTINNER_BOTTOMINNER) ||
                   (linkLoc == LayoutManager.LOC_LEFTINNER_BOTTOMINNER_INNERONLY)) {
            p.x = 0;
            p.y = myNodeDesc.getMeasurement(
                         NodeDesc.MEASUREMENT_HEIGHT,
                         zoomFactor, Boolean.FALSE) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_LEFTFULL_BOTTOMFULL) {
            p.x = (-1 * myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE);
            p.y = (p.y - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if ((linkLoc == LayoutManager.LOC_RIGHTINNER_BOTTOMINNER) ||
                   (linkLoc == LayoutManager.LOC_RIGHTINNER_BOTTOMINNER_INNERONLY)) {
            p.x = (myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_WIDTH,
                            zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = (myNodeDesc.getMeasurement(
                         NodeDesc.MEASUREMENT_HEIGHT,
                         zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_RIGHTFULL_BOTTOMFULL) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE);
            p.x = (p.x - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE);
            p.y = (p.y - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_LEFTINNER_CENTERFULL) {
            p.x = 0;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE) / 2.0;
            p.y = (p.y - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_RIGHTINNER_CENTERFULL) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_WIDTH,
                          zoomFactor, Boolean.FALSE) * this.zoomFactor;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE) / 2.0;
            p.y = (p.y - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_CENTERINNER_TOPFULL) {
            p.x = (myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_WIDTH,
                            zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;
            p.y = (-1 * myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            // As in the left-full case, a group with EMPTY outside content at slot 2 has its
            // anchor pinned to the inner top, y=0.
            if ((isNodeGroup == Boolean.TRUE) &&
                (myNodeDesc.getActiveNodeContentOutside(2) == ContentType.EMPTY)) {
                p.y = 0;
            }

        } else if (linkLoc == LayoutManager.LOC_CENTERINNER_BOTTOMFULL) {
            p.x = (myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_WIDTH,
                            zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE);
            p.y = (p.y - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_LEFTINNER_TOPFULL) {
            p.x = 0;
            p.y = (-1 * myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                            zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_LEFTINNER_BOTTOMFULL) {
            p.x = 0;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE);
            p.y = (p.y - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_RIGHTINNER_TOPFULL) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_WIDTH,
                          zoomFactor, Boolean.FALSE) * this.zoomFactor;
            p.y = (-1 * myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_RIGHTINNER_BOTTOMFULL) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_WIDTH,
                          zoomFactor, Boolean.FALSE) * this.zoomFactor;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE);
            p.y = (p.y - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_CENTERINNER_CENTERFULL) {
            p.x = (myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_WIDTH,
                            zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_HEIGHT,
                          zoomFactor, Boolean.FALSE) / 2.0;
            p.y = (p.y - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_LEFTFULL_TOPINNER) {
            p.x = (-1 * myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = 0;

        } else if (linkLoc == LayoutManager.LOC_LEFTFULL_BOTTOMINNER) {
            p.x = (-1 * myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_HEIGHT,
                          zoomFactor, Boolean.FALSE) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_RIGHTFULL_TOPINNER) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE);
            p.x = (p.x - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = 0;

        } else if (linkLoc == LayoutManager.LOC_RIGHTFULL_BOTTOMINNER) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE);
            p.x = (p.x - myNodeDesc.getMeasurement(
                             NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                             zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = myNodeDesc.getMeasurement(
                         NodeDesc.MEASUREMENT_HEIGHT,
                         zoomFactor, Boolean.FALSE) * this.zoomFactor;

        } else if (linkLoc == LayoutManager.LOC_CENTERFULL_CENTERINNER) {
            p.x = myNodeDesc.getMeasurement(
                          NodeDesc.MEASUREMENT_FULL_WIDTH,
                          zoomFactor, Boolean.FALSE) / 2.0;
            p.x = (p.x - myNodeDesc.getMeasurement(
                              NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                              zoomFactor, Boolean.FALSE)) * this.zoomFactor;
            p.y = (myNodeDesc.getMeasurement(
                         NodeDesc.MEASUREMENT_HEIGHT,
                         zoomFactor, Boolean.FALSE) * this.zoomFactor) / 2.0;

        }
        // add in the node's position if requested

        if(addNodeCoords) {
            // The position is added after scaling, so x and y are in layout units and are not
            // multiplied by zoomFactor.
            p.x += this.x;
            p.y += this.y;
        }

        return p;
    }

    public boolean isDummy() {
        return isDummy;
    }


    /**
     * Sets only this node's scale for getLinkCoords; measurements and bounding rectangle updates
     * still use the container's zoom factor.
     */
    public void setZoomFactor(double zoomFactor) {
      this.zoomFactor = zoomFactor;
    }

    public double getZoomFactor() {
       return this.zoomFactor;
    }

    /**
     * Returns either the data node's shared descriptor or this node's private copy, depending on
     * the order in which sibling nodes were built.
     */
    public NodeDesc getNodeDesc() {
       return myNodeDesc;
    }

    public LayoutNodeContainer getLayoutNodeContainer() {
       return lnodeC;
    }

    /**
     * Always returns a new (-1,-1) dimension, whatever the zoomFactor argument.
     */
    public DoubleDimension getNodeDims(double zoomFactor) {
        return new DoubleDimension(-1,-1);
    }
}
