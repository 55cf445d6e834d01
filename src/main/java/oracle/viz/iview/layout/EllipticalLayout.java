package oracle.viz.iview.layout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Node;

/**
 * <p>Lays out nodes on concentric ellipses (rings) around a single "focus" node.
 * Each node is placed on the ring matching its number of hops from the focus node,
 * at an angle inside the sector allotted to its parent. A node's sector is a share
 * of its parent's sector proportional to the node's subtree size.</p>
 *
 * <p>calculateBeforeLayout() sets numRingsToDraw from the depth of the NodeContainer,
 * layoutNodes() computes the coordinates, and drawBufferBeforeNodes() draws the rings.</p>
 */
public class EllipticalLayout extends LayoutManager {
    private final static boolean debug = false;    
    
    // a handle on the LayoutDesc
    EllipticalLayoutDesc layoutD = null;
    
/**
 * The number of rings that this layout will draw.  
 * It is calculated in the method calculateBeforeLayout().
 */
    int numRingsToDraw = 0;
    
    // Calculated in getBoundingRectForBufferBeforeNodes(), used in drawBufferBeforeNodes().
    int halfWidth = 0;
    int halfHeight = 0;
    int radiusWidth = 0;
    int radiusHeight = 0;
    
    // zoom factor of the last layout, used to scale the rings
    double lastZoom = 1;           
    
/**
 * Constructor.
 * 
 */
    public EllipticalLayout (TopologyDesc topD) {
        super(topD);             
        layoutD = new EllipticalLayoutDesc();
        super.layoutD = layoutD;
    }
    
    private static void log(String s) {
        System.out.println("EllipticalLayout: " + s);
    }    
    
    private void calculateBeforeLayout(NodeContainer nodeC) {
        if (nodeC != null) {
            // populate rings data structures
            int drawLevels = nodeC.getDepth() + 1;  // make so draws a focus ring too
            numRingsToDraw = drawLevels;
        } 
    }
    
    /**
     * Returns the rectangle covered by the rings around the focus node,
     * or null if there is no focus node or rings are not drawn.
     * Also sets the ring center and radii used by drawBufferBeforeNodes().
     */
    public Rectangle2D.Double getBoundingRectForBufferBeforeNodes(LayoutNodeContainer lnodeC, int rootX,
        int rootY, double zoomFactor) {
            
        // make sure have a focus node
        if ((lnodeC == null) || (lnodeC.getFocus() == null) || (!layoutD.getDrawRings())) {
            return null;
        }
        
        // get focus measurements, width and height
        LayoutNode ln = lnodeC.getLayoutNode(lnodeC.getFocus());        
        double lnWidth = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor, Boolean.FALSE);
        double lnHeight = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, Boolean.FALSE);        
        
        // find half way point
        halfWidth = (int) Math.round(rootX + (lnWidth / 2.0));
        halfHeight = (int) Math.round(rootY + (lnHeight / 2.0));        

         // adjust rings for zoom factor difference since last time
        double zoomAdjust = zoomFactor / lastZoom;
        radiusWidth = (int) Math.round(layoutD.getHorzLevelSpacing() * zoomAdjust);
        radiusHeight = (int) Math.round(layoutD.getVertLevelSpacing() * zoomAdjust);
        
        // find upper-left rectangle in which the outermost ring will be drawn
        // use numRingsToDraw minus 1 since first will be around one node (itself)
        return new Rectangle2D.Double(halfWidth - (radiusWidth * (numRingsToDraw - 1)),
            halfHeight - (radiusHeight * (numRingsToDraw - 1)), radiusWidth * (numRingsToDraw - 1) * 2,
            radiusHeight * (numRingsToDraw - 1) * 2);        
    }
    
    /**
     * Draws the concentric rings around the focus node, if rings are enabled.
     */
    public void drawBufferBeforeNodes(Graphics2D buffer, LayoutNodeContainer lnodeC,
        int rootX, int rootY, double zoomFactor) {
            
        // make sure have a focus node
        if ((lnodeC == null) || (lnodeC.getFocus() == null)) {
            return;
        }
        
        // see if should draw rings
        if (!layoutD.getDrawRings()) {
            return;
        }
        
        // draw concentric circles around focus node
        if (layoutD.getAntiAliasRings()) {
            buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
            buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);        
        }
        buffer.setColor(layoutD.getRingColor());
        // This call is made for its side effect of refreshing halfWidth, halfHeight and the radii
        // before the ovals are drawn.
        getBoundingRectForBufferBeforeNodes(lnodeC, rootX, rootY, zoomFactor);
        // Ring 0 would have zero size, so drawing starts at ring 1.
        for (int i = 1; i < numRingsToDraw; i++) {
            buffer.drawOval(halfWidth - (radiusWidth * i), halfHeight - (radiusHeight * i), radiusWidth * i * 2, radiusHeight * i * 2);
        }
    }
    
    private void setInOutLinkCoords() {    
        // draw all links from center of parent to center of child
        topD.getDefaultLinkDesc().setAttribute(LayoutManager.SRCLOC, LayoutManager.LOC_CENTER_INNER);
        topD.getDefaultLinkDesc().setAttribute(LayoutManager.DESTLOC, LayoutManager.LOC_CENTER_INNER);            
    }
    
    private static class EllipticalLayoutNode extends LayoutNode {
        public EllipticalLayoutNode (EllipticalLayout outer, LayoutNodeContainer lnodeC, Node dataNode, Object vizId) {
            super(lnodeC, dataNode, vizId);
            level = 0;
            theta = 0;
            allottedAngle = 0;
            alreadyProcessed = false;
            subtreeSize = 0;
            subtreeProcessed = false;
            subtreePlaced = false;
            this.outer = outer;
        }
    
        private final EllipticalLayout outer;
        
        int level;
        double theta;                   // angle at which placed at a given level
        double allottedAngle;           // angular share of the parent's sector
        boolean alreadyProcessed;
        double subtreeSize;
        boolean subtreeProcessed;
        /**
         * This flag is separate from alreadyProcessed: it is used during subtree sizing, while
         * alreadyProcessed is used during placement.
         */
        boolean subtreePlaced;          // true once counted in a parent's subtree size
    }

/**
 * Converts a NodeContainer object in the data domain into a LayoutNodeContainer
 * object in the visual domain holding the coordinates of each node.
 * <p>Nodes are first grouped into levels by a breadth-first walk from the focus node.
 * Then the subtree size of each node is calculated (see getRadialSubtreeSize()).
 * The focus node is centered in the view with a full 360 degree sector; each link node gets
 * a share of its parent's sector proportional to its subtree size and is placed at the
 * middle of that share, on the ellipse for its level. The bounding rectangle of all
 * nodes is stored in the returned container.</p>
 */
    public LayoutNodeContainer layoutNodes (NodeContainer nodeC) {       
        
        calculateBeforeLayout(nodeC);
    
        LayoutNodeContainer retNodeC = new LayoutNodeContainer(topD, nodeC);
        
        Object focusVizId = retNodeC.getFocus();        
    
        if (focusVizId == null) {
            return retNodeC;
        }        
                     
        NodeDesc defNodeD = topD.getDefaultNodeDesc();
        
        // This is set on the default node description before any layout node is created.
        defNodeD.setAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS, Boolean.FALSE);
    
        Vector levelBucket = new Vector(); // one vector of nodes per level
        Vector thisLevel = new Vector();
        Vector nextLevel = null;
            
        int curLevel = 0;
            
        //create a node to be drawn
        Node focusNode = nodeC.getDataNodeByVizId(focusVizId);
        EllipticalLayoutNode lnode = new EllipticalLayoutNode(this, retNodeC, focusNode, focusVizId);
        lnode.level = curLevel;
        retNodeC.addLayoutNode(lnode);
        thisLevel.add(lnode); // start the process, focus node is 0 level
        
        int i = 0;
        Enumeration eenum = null;
        Iterator iter2 = null;            
        
        while (thisLevel.size() > 0) {
            curLevel++;  // start at level 1, level 0 is focus node
            nextLevel = new Vector();
            eenum = thisLevel.elements();        
            while (eenum.hasMoreElements()) {
                lnode = (EllipticalLayoutNode) eenum.nextElement();                
               
                // for each node, put on nextLevel its next nodes that it links to
                Enumeration linkInfoEnum = nodeC.getVizLinksOut(lnode.getVizId());
                Object linkNodeId = null;
                while (linkInfoEnum.hasMoreElements()) {
                    Object[] linkInfo = (Object[]) linkInfoEnum.nextElement();
                    linkNodeId = linkInfo[0];
                    // if already on list, don't put on nextLevel and don't bother adding to layout node list
                    // as already has an id
                    if (retNodeC.getLayoutNode(linkNodeId) == null) {                
                        EllipticalLayoutNode linkNode = new EllipticalLayoutNode(this, retNodeC, 
                            nodeC.getDataNodeByVizId(linkNodeId), linkNodeId);                        
                        linkNode.setCoords(0, 0);
                        linkNode.level = curLevel;
                        nextLevel.add(linkNode);
                        retNodeC.addLayoutNode(linkNode);                            
                    } // end null position check
                } // end retNodeC links loop
            } // end thisLevel loop
            // Each level is stored only after it has been fully expanded. The loop ends on the
            // first empty level, so the count of stored levels is curLevel, and the deepest stored
            // level is curLevel - 1.
            levelBucket.addElement(thisLevel);   // keep for subtree calculations and placement
            thisLevel = nextLevel;
        } // end while size > 0 loop
        // don't need last empty level
        int maxLevel = curLevel - 1;
            
        // This must run after the breadth-first walk, because sizes are summed from the deepest
        // level up and depend on the final level of each node.
        getRadialSubtreeSize(levelBucket, nodeC, retNodeC, new Hashtable(), new Hashtable());
        
        setInOutLinkCoords();            
          
        double zoomFactor = topD.getZoomFactor();
        // This zoom is stored so that a later call to getBoundingRectForBufferBeforeNodes() can
        // scale the ring spacing by zoomFactor / lastZoom.
        lastZoom = zoomFactor;        
        
        double xCoord = 0;
        double yCoord = 0;
        double rootxCoord = 0;
        double rootyCoord = 0; 
            
        // bounding rect
        Rectangle2D.Double boundingRect = new Rectangle2D.Double();
        
       // get default root
       lnode = (EllipticalLayoutNode) retNodeC.getLayoutNode(focusVizId);
        
        // The focus node owns the full 360 degree sector with theta 0, so its first child's slice
        // starts at -180 degrees.
        lnode.alreadyProcessed = true;
        lnode.theta = 0;
        lnode.allottedAngle = 360;
        
        double maxNodeWidth = 0;
        double maxNodeHeight = 0;
        double z_w = 0;
        double z_h = 0;
        
        double lnodeWidth = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor, Boolean.FALSE);
        double lnodeHeight = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, Boolean.FALSE);

        // even for root, need full for upper-left coords         
        double lnodeFullWidth = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
        double lnodeFullHeight = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);

        double outerNorth = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE);
        double outerWest = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE);  
        
        // The focus node is centered in the view, using the topology measurements 2 and 3 as the
        // view width and height.
        rootxCoord = (topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) - lnodeWidth) / 2.0;
        rootyCoord = (topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) - lnodeHeight) / 2.0;      
        
        lnode.setCoords(rootxCoord, rootyCoord);
        
        // The bounding box starts from the focus node's full extent, including its outer west and
        // north margins, and grows as each node is placed.
        double minXAcrossAllLvls = lnode.getCoordX() - outerWest;
        double maxXAcrossAllLvls = minXAcrossAllLvls + lnodeFullWidth;

        double minYAcrossAllLvls = lnode.getCoordY() - outerNorth;
        double maxYAcrossAllLvls = minYAcrossAllLvls + lnodeFullHeight;
           
        double linkMaxNodeWidth = -1;
        double linkMaxNodeHeight = -1;
        double linkMaxOuterWidth = -1;
        double linkMaxOuterHeight = -1;
                    
        EllipticalLayoutNode curNode = null;
        EllipticalLayoutNode linkNode = null;
            
        eenum = null;
        iter2 = null;
            
        // Only the out links of the first two levels are measured, that is, the nodes on levels 1
        // and 2. Spacing becomes the largest of their widths or heights times the factor. For
        // example, a widest node of 40 with factor 2.5 gives a spacing of 100. The cast truncates
        // the result.
        if (layoutD.getProportionalLevelSpacing()) {
            // only the nodes linked from the first two levels are measured
            for (i = 0; (i < levelBucket.size()) && (i <= 1); i++) {
                thisLevel = (Vector) levelBucket.elementAt(i);
                eenum = thisLevel.elements();
                while (eenum.hasMoreElements()) {
                    curNode = (EllipticalLayoutNode) eenum.nextElement();
                    double allottedAngleUsedSoFar = 0;
                    Enumeration linkInfoEnum = retNodeC.getVizLinksOut(curNode.getVizId());
                    while (linkInfoEnum.hasMoreElements()) {
                        Object[] linkInfo = (Object[]) linkInfoEnum.nextElement();
                        linkNode = (EllipticalLayoutNode) retNodeC.getLayoutNode(linkInfo[0]);
                        
                        double linkNodeWidth = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor, Boolean.FALSE);
                        double linkNodeHeight = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, Boolean.FALSE);                            
                        if (linkNodeWidth > maxNodeWidth) {
                            maxNodeWidth = linkNodeWidth;
                        }
                        if (linkNodeHeight > maxNodeHeight) {
                            maxNodeHeight = linkNodeHeight;
                        }                            
                    } // end level's node's out links loop
                } // end level's loop
            } // end levels loop
            
            z_w = maxNodeWidth * layoutD.getProportionalLevelSpacingFactor();
            z_h = maxNodeHeight * layoutD.getProportionalLevelSpacingFactor();
            layoutD.setHorzLevelSpacing((int) z_w);
            layoutD.setVertLevelSpacing((int) z_h);                            
        }            
                        
        for (i = 0; i < levelBucket.size(); i++) {
            double lastNodesTheta = 0;
            double lastAllottedAngle = 0;
            
            thisLevel = (Vector) levelBucket.elementAt(i);
            eenum = thisLevel.elements();
            
            while (eenum.hasMoreElements()) {
                curNode = (EllipticalLayoutNode) eenum.nextElement(); // we know that already processed                    
                
                double allottedAngleUsedSoFar = 0;  // part of curNode's sector already given to its link nodes
                // use out links, look at all unprocessed ones
                Enumeration linkInfoEnum = retNodeC.getVizLinksOut(curNode.getVizId());
                while (linkInfoEnum.hasMoreElements()) {
                    Object[] linkInfo = (Object[]) linkInfoEnum.nextElement();
                    linkNode = (EllipticalLayoutNode) retNodeC.getLayoutNode(linkInfo[0]);
                    // A node reached by several out links is placed only once, by the first node
                    // in level order that visits it. The focus node is marked processed
                    // beforehand, so links back to it are skipped.
                    if (linkNode.alreadyProcessed) {
                        continue;
                    }    
                    // The child's share is proportional to its subtree size: a parent with 360
                    // degrees and subtree size 6 gives a child of size 2 a sector of 120 degrees.
                    // If the parent's subtreeSize is still 0, the division yields NaN or infinity,
                    // which then flows into theta and the coordinates.
                    linkNode.allottedAngle = (curNode.allottedAngle * linkNode.subtreeSize) / curNode.subtreeSize;
                    // A zero share happens when the child's subtreeSize was never added, for
                    // example when another parent on the same level counted it first. Such a child
                    // still gets the width of one node's share so it does not collapse onto its
                    // neighbor.
                    if (linkNode.allottedAngle == 0) {
                        linkNode.allottedAngle = curNode.allottedAngle / curNode.subtreeSize;
                    } 
                    
                    // The sector starts at the parent's theta minus half its allotted angle, and
                    // each child takes the next slice in link order, centered on the slice. For
                    // example, a parent at theta 90 with 120 degrees, and a first child of 40
                    // degrees, puts that child at 90 - 60 + 0 + 20 = 50 degrees.
                    linkNode.theta = curNode.theta - (curNode.allottedAngle / 2.0) + allottedAngleUsedSoFar + (linkNode.allottedAngle / 2.0);                                                      

                    double linkNodeWidth = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor, Boolean.FALSE);
                    double linkNodeHeight = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, Boolean.FALSE);                            

                    // Positions are measured from the view center, not from the focus node's
                    // coordinates. The radius is level times the level spacing, so level 2 with
                    // horizontal spacing 20 lies 40 pixels out along cos(theta). Half the node
                    // width is subtracted so the node's center, not its corner, sits on the
                    // ellipse.
                    xCoord = (int) ((topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 2.0) + 
                        (linkNode.level * layoutD.getHorzLevelSpacing() * Math.cos(UtilFunctions.toRadians(linkNode.theta)))) - (linkNodeWidth / 2.0);
                    yCoord = (int) ((topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 2.0) + 
                        (linkNode.level * layoutD.getVertLevelSpacing() * Math.sin(UtilFunctions.toRadians(linkNode.theta)))) - (linkNodeHeight / 2.0);                
                    
                    linkNode.setCoords(xCoord, yCoord);
                    lastNodesTheta = linkNode.theta;
                    lastAllottedAngle = linkNode.allottedAngle;
                    allottedAngleUsedSoFar += lastAllottedAngle;                
                    // add to x,y box
                    
                    lnodeFullWidth = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
                    lnodeFullHeight = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);                        
                    
                    outerNorth = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE);
                    outerWest = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE);
                    
                    // For the outermost ring, the largest node size and margins are recorded. The
                    // radius adjustment below uses them to keep those nodes inside the view.
                    if (linkNode.level == maxLevel) {       // is last level
                        double outerEast = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_EAST_WIDTH, zoomFactor, Boolean.FALSE);
                        double outerSouth = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT, zoomFactor, Boolean.FALSE);
                        linkMaxNodeWidth = Math.max(linkNodeWidth, linkMaxNodeWidth);
                        linkMaxNodeHeight = Math.max(linkNodeHeight, linkMaxNodeHeight);
                        linkMaxOuterWidth = Math.max(linkMaxOuterWidth, outerWest);
                        linkMaxOuterWidth = Math.max(linkMaxOuterWidth, outerEast);
                        linkMaxOuterHeight = Math.max(linkMaxOuterHeight, outerNorth);
                        linkMaxOuterHeight = Math.max(linkMaxOuterHeight, outerSouth);
                    }
                    
                    double linkNodeCoord = xCoord - outerWest;
                    if (linkNodeCoord < minXAcrossAllLvls) {
                        minXAcrossAllLvls = linkNodeCoord;
                    }
                    linkNodeCoord += lnodeFullWidth;
                    if (linkNodeCoord > maxXAcrossAllLvls) {
                        maxXAcrossAllLvls = linkNodeCoord;
                    }
                        
                    linkNodeCoord = yCoord - outerNorth;
                    if (linkNodeCoord < minYAcrossAllLvls) {
                        minYAcrossAllLvls = linkNodeCoord;
                    }
                    linkNodeCoord += lnodeFullHeight;
                    if (linkNodeCoord > maxYAcrossAllLvls) {  
                        maxYAcrossAllLvls = linkNodeCoord;
                    }                                        
                    linkNode.alreadyProcessed = true;
                } // end links loop
            } // end this level's node loop                
        } // end levels loop
        
        // The level spacing is recomputed so that the outermost counted ring plus the overhang of
        // its nodes fits within the zoomed view. The nodes are then placed again with the new
        // spacing.
        if (layoutD.autoAdjustRadii) {
            double radiusWidth = layoutD.getHorzLevelSpacing();
            double radiusHeight = layoutD.getVertLevelSpacing();
                        
            // find distance past last ring from ring-to-node to outer of the last ring's nodes
            double maxHorzDistancePastLastRing = 0;
            double maxVertDistancePastLastRing = 0;
            
            maxHorzDistancePastLastRing = (linkMaxNodeWidth / 2.0) + linkMaxOuterWidth;
            maxVertDistancePastLastRing = (linkMaxNodeHeight / 2.0) + linkMaxOuterHeight;
            
            if (numRingsToDraw > 1) {
                
                // leave out the focus ring and the rings not to be counted
                int numRingsToCount = numRingsToDraw - layoutD.getAutoRadiusNotCount() - 1;
                if (numRingsToCount < 1) {
                    numRingsToCount = 1;
                }
                
                // The new spacing is (zoomed width - 2 * overhang) / (2 * rings). For example, a
                // width of 800 with an overhang of 50 over 3 rings gives (800 - 100) / 6, which
                // rounds to 117.
                double newHorzLevelSpacing = ((topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) * zoomFactor) - (maxHorzDistancePastLastRing * 2)) / (2 * numRingsToCount);
                layoutD.setHorzLevelSpacing((int) Math.round(newHorzLevelSpacing));                    

                double newVertLevelSpacing = ((topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) * zoomFactor) - (maxVertDistancePastLastRing * 2)) / (2 * numRingsToCount);
                layoutD.setVertLevelSpacing((int) Math.round(newVertLevelSpacing));                                       

                // reposition all nodes with the new spacing, origin level as well
                eenum = null;
                // The bounding box is only extended here, never reset, so it still holds the
                // extents from the first placement as well.
                for (i = 0; i < levelBucket.size(); i++) {
                    thisLevel = (Vector) levelBucket.elementAt(i);
                    eenum = thisLevel.elements();
                    while (eenum.hasMoreElements()) {
                        curNode = (EllipticalLayoutNode) eenum.nextElement();
                        
                        double curNodeWidth = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor, Boolean.FALSE);
                        double curNodeHeight = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, Boolean.FALSE);    
                        // even for root, need full for upper-left coords         
                        double curNodeFullWidth = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
                        double curNodeFullHeight = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);
                        outerNorth = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE);
                        outerWest = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE);                        

                        xCoord = (int) ((topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 2.0) + 
                            (curNode.level * layoutD.getHorzLevelSpacing() * Math.cos(UtilFunctions.toRadians(curNode.theta)))) - (curNodeWidth / 2.0);
                        yCoord = (int) ((topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 2.0) + 
                            (curNode.level * layoutD.getVertLevelSpacing() * Math.sin(UtilFunctions.toRadians(curNode.theta)))) - (curNodeHeight / 2.0);                

                        curNode.setCoords(xCoord, yCoord);
                        
                        // add to x,y box
                        double curNodeCoords = xCoord - outerWest;
                        if (curNodeCoords < minXAcrossAllLvls) {
                            minXAcrossAllLvls = curNodeCoords;
                        }
                        curNodeCoords += curNodeFullWidth;
                        if (curNodeCoords > maxXAcrossAllLvls) {
                            maxXAcrossAllLvls = curNodeCoords;
                        }     

                        curNodeCoords = yCoord - outerNorth;
                        if (curNodeCoords < minYAcrossAllLvls) {
                            minYAcrossAllLvls = curNodeCoords;
                        }
                        curNodeCoords += curNodeFullHeight;
                        if (curNodeCoords > maxYAcrossAllLvls) {  
                            maxYAcrossAllLvls = curNodeCoords;
                        }                                                                
                    } // end nodes at this level loop
                } // end levels loop
                
            } // end numRingsToDraw > 1 check
            
        } // end if layoutD.autoAdjustRadii
        
        retNodeC.setZoomFactor(zoomFactor);        
        
        boundingRect.x = minXAcrossAllLvls;
        boundingRect.y = minYAcrossAllLvls;        
        boundingRect.width = maxXAcrossAllLvls - minXAcrossAllLvls;
        boundingRect.height = maxYAcrossAllLvls - minYAcrossAllLvls;
        
        retNodeC.setBoundingRect(boundingRect);

        return retNodeC;
    }

    // good for debugging, text dump of each layer to console
    private void printLevelBucket(Vector levelBucket) {
        for (int i = 0; i < levelBucket.size(); i++) {
            log("Level " + i);
            Vector lev = (Vector) levelBucket.elementAt(i);
            Enumeration eenum = lev.elements();
            EllipticalLayoutNode ln = null;
            while (eenum.hasMoreElements()) {
                ln = (EllipticalLayoutNode) eenum.nextElement();
                log("-> id = " + ln.getVizId() + ", level = " + ln.level);
            }        
        }              
    }

    // good for debugging, text dump of each layer to console
    private void printSubtreeSizes(Vector levelBucket) {
        for (int i = 0; i < levelBucket.size(); i++) {
            log("Level " + i);
            Vector lev = (Vector) levelBucket.elementAt(i);
            Enumeration eenum = lev.elements();
            EllipticalLayoutNode ln = null;
            while (eenum.hasMoreElements()) {
                ln = (EllipticalLayoutNode) eenum.nextElement();
                log("-> id = " + ln.getVizId() + ", subtreesize = " + ln.subtreeSize);
            }
            log("=== after subtree calculation ===");
        }       
    }      
    
    /**
     * Calculates the subtree size of every node, from the deepest level up.
     * Nodes on the deepest level count 1; other nodes add up the sizes of the
     * deeper link nodes not yet counted by another node, and count at least 1.
     */
    private void getRadialSubtreeSize(Vector levelBucket, NodeContainer nodeC, 
        LayoutNodeContainer lNodeC, Hashtable alreadyProcessed, Hashtable placed) {     //levelBucket must be ordered by level.
    
        int numLevels = levelBucket.size() - 1;
        EllipticalLayoutNode curNode = null;
        EllipticalLayoutNode linkNode = null;
        Vector lev = null;
        Enumeration eenum = null;
        
        // The last level is at least the focus level, because the breadth-first walk always stores
        // the focus level before it stops. levelBucket is therefore never empty when this is
        // called from layoutNodes().
        lev = (Vector) levelBucket.elementAt(numLevels);  
        eenum = lev.elements();
        while (eenum.hasMoreElements()) {
            curNode = (EllipticalLayoutNode) eenum.nextElement();                
            curNode.subtreeSize = 1;  // accounts for self as well
        }
        
        // When only the focus level exists, numLevels becomes -1 and the loop below does not run.
        numLevels--;
        for (int i = numLevels; i >= 0; i--) {
            lev = (Vector) levelBucket.elementAt(i);  
            eenum = lev.elements();
            
            while (eenum.hasMoreElements()) {
                curNode = (EllipticalLayoutNode) eenum.nextElement();

                Object[] linkInfo = null;
                Object linkNodeId = null;
                
                // add up the subtree sizes of its children        
                Enumeration linkInfoEnum = lNodeC.getVizLinksOut(curNode.getVizId());
                boolean hadChildren = false;
                while (linkInfoEnum.hasMoreElements()) {
                    hadChildren = true;
                    linkInfo = (Object[]) linkInfoEnum.nextElement();
                    
                    linkNodeId = linkInfo[0];
                    linkNode = (EllipticalLayoutNode) lNodeC.getLayoutNode(linkNodeId);
                    
                    // Only links to deeper levels count, so links back up or across the same level
                    // never add to the size. The subtreePlaced flag makes each child count toward
                    // exactly one parent, the first one visited on its parent level, so no subtree
                    // is counted twice.
                    if ((linkNode.level > curNode.level) && (linkNode.subtreePlaced == false)) {
                        // linkNode is a child not yet counted by another node
                        linkNode.subtreePlaced = true;
                        curNode.subtreeSize += linkNode.subtreeSize;
                        continue;
                    }
                    // A node whose out links all go up or sideways still counts itself as 1. A
                    // node that had counted children keeps their summed size, which already
                    // exceeds 0.
                    if (curNode.subtreeSize == 0) {
                        curNode.subtreeSize = 1;  // accounts for self as well
                    }
                }
                // A node with no out links at all never enters the loop above, so it is set to 1
                // here.
                if (!hadChildren) {
                    curNode.subtreeSize = 1;  // accounts for self as well
                }
            } 
        } 
    }

    /**
     * Returns whether the rings are antialiased.
     */
    public boolean setDrawBufferAntiAlias() {
        return layoutD.getAntiAliasRings();
    }
    
    /**
     * Sets whether the rings are antialiased.
     */
    public void setDrawBufferAntiAlias(boolean antiAlias) {
        layoutD.setAntiAliasRings(antiAlias);
    }    

/**
 * The descriptor for an EllipticalLayout.
 */
    public static class EllipticalLayoutDesc extends LayoutDesc {
        boolean antiAliasRings = false;
        /**
         * A mid gray, 125 in each channel.
         */
        Color ringColor = new Color(125, 125, 125);  // light gray
    
        protected int betweenHorzLevelSpacing = 20;
        protected int betweenVertLevelSpacing = 20;
/**
 * If true, the level spacing is recalculated so that the nodes of the
 * outermost ring fit within the view.
 */            
        boolean autoAdjustRadii = false;
/**
 * Whether the rings are drawn, defaults to true.
 */
        boolean drawRings = true;
        int autoRadiusNotCount = 0;

/**
 * If true, then adjust the spacing between levels based on the maximum size of the nodes.
 * The spacing factor is applied to that size.
 */
         protected boolean proportionalLevelSpacing = true;
/**
 * Factor (multiple) to use on proportional level spacing.
 */
         protected double proportionalLevelSpacingFactor = 2.5;         
        
        EllipticalLayoutDesc() {
            super();
            setAlignment(LayoutDesc.ALIGN_CENTER);
        }        

/**
 * Number of rings left out of the count when the radii are adjusted automatically.
 */            
        public void setAutoRadiusNotCount(int autoRadiusNotCount) {
            this.autoRadiusNotCount = autoRadiusNotCount;
        }
        public int getAutoRadiusNotCount() {
            return autoRadiusNotCount;
        }        

        public void setDrawRings(boolean drawRings) {
            this.drawRings = drawRings;
        }
        public boolean getDrawRings() {
            return drawRings;
        }
        
        public void setAntiAliasRings(boolean antiAliasRings) {
            this.antiAliasRings = antiAliasRings;
        }
        public boolean getAntiAliasRings() {
            return antiAliasRings;
        }    
        
        public void setRingColor(Color ringColor) {
            this.ringColor = ringColor;
        }
        public Color getRingColor() {
            return ringColor;
        }        
        
        public void setHorzLevelSpacing(int horzSpacing) {
            this.betweenHorzLevelSpacing = horzSpacing;
        }

        public int getHorzLevelSpacing() {
            return this.betweenHorzLevelSpacing;
        }

/**
 * Turns on proportional level spacing with the given spacing factor.
 */        
         public void setProportionalLevelSpacing (double spacingFactor) {
             proportionalLevelSpacing = true;
             proportionalLevelSpacingFactor = spacingFactor;
         }
         
         public void setProportionalLevelSpacing() {
             proportionalLevelSpacing = true;
         }        
         
         public boolean getProportionalLevelSpacing() {
             return proportionalLevelSpacing;
         }
         
         public double getProportionalLevelSpacingFactor() {
             return proportionalLevelSpacingFactor;
         }         

        public void setVertLevelSpacing(int vertSpacing) {
            this.betweenVertLevelSpacing = vertSpacing;
        }

        public int getVertLevelSpacing() {
            return this.betweenVertLevelSpacing;
        }

        public void setAutoAdjustRadii(boolean autoAdjustRadii) {
            this.autoAdjustRadii = autoAdjustRadii;
        }

        public boolean getAutoAdjustRadii() {
            return autoAdjustRadii;
        }        
        
    }    
}
