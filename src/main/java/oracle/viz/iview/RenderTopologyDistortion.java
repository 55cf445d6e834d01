package oracle.viz.iview;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;

/** 
*  This class is meant to draw a NodeLink Graph
*/

public class RenderTopologyDistortion extends RenderTopology {

    private static final boolean debug = false;

    private void log(String s){
	System.out.println("RenderTop: "+s);
    }

    protected static final String outsideThresholdKey = "outsideThreshold";
    protected static final String redrawKey = "redraw";
    protected static final String drawPartsKey = "drawParts";
    protected static final String transformedPtKey = "transformedPt";

    /** 
     * Default Constructor
     *  
     */
    public RenderTopologyDistortion() {
	super ();
    }

    /** 
     * Constructor
     *  
     * @param topD topDesc that holds topology attributes
     */
    public RenderTopologyDistortion (TopologyDesc topD) {
	setTopologyDesc(topD); 
    }

    /** 
     * Get the topDesc
     * 
     * @return topD topDesc that holds topology attributes
     */
    public TopologyDesc getTopologyDesc() { 
	return topD; 
    }
    
    /** 
     * set the topDesc
     * 
     * @param topD topDesc that holds topology attributes
     */
    public void setTopologyDesc(TopologyDesc topD) {
	this.topD = topD;
    }
    
    /**
     * Draw the link coming from one node in the Topology graph
     * @param buffer Graphics2D to use for drawing 
     * @param srcId id of the source node
     * @param destId id of the destination node
     * @param link the link
     * @param lnodeC the layoutNodeContainer that holds the graph information
     * @param rootX x coordinate of the top left of the graph
     * @param rootY y coordinate of the top left of the graph
     * @param nodePairToInfoVect Hashtable nodeOffset
     */
    protected void drawNodeLink(Graphics2D buffer, Object srcId, Object destId,
        Link link, LayoutNodeContainer lnodeC,
        int rootX, int rootY, double zoomFactor,
        Hashtable nodePairToInfoVect) {

        // Get src and destination Nodes
        LayoutNode srcNode = lnodeC.getLayoutNode(srcId);
        LayoutNode destNode = lnodeC.getLayoutNode(destId);

        LinkDesc linkD = Topology.getLinkDesc(
	    InternalDescUtil.getDataSource(topD),
	    topD.getDefaultLinkDesc(),
	    link);

	boolean antiAlias =
	    ((Boolean)linkD.getAttribute(LinkAttribute.ANTIALIAS)).booleanValue();
	if(antiAlias)
	    buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	    RenderingHints.VALUE_ANTIALIAS_ON);
	else
	    buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	    RenderingHints.VALUE_ANTIALIAS_OFF);

	// Dummy nodes keep their transformed point under a key suffixed with their id
	String srcTransformedPtKey = transformedPtKey;
	if (srcNode.isDummy()) srcTransformedPtKey += srcId;
	String destTransformedPtKey = transformedPtKey;
	if (destNode.isDummy()) destTransformedPtKey += destId;
	Point2D.Double srcpt = (Point2D.Double) srcNode.getNodeDesc().getUserAttribute(srcTransformedPtKey);
	Point2D.Double destpt = (Point2D.Double) destNode.getNodeDesc().getUserAttribute(destTransformedPtKey);
	// Nodes that have not yet been positioned by drawNodeContainer have no transformed point, so
	// no link is drawn for them.
	if(destpt == null || srcpt == null) { return; }
    // Get the link locations
    Integer srcLoc = (Integer) linkD.getAttribute(LayoutManager.SRCLOC);
    Integer destLoc = (Integer) linkD.getAttribute(LayoutManager.DESTLOC);
    

    // Get the coordinates of the link locations
    Point2D.Double src = srcNode.getLinkCoords(srcLoc, false);

    Point2D.Double dest = destNode.getLinkCoords(destLoc, false);

    // Final src and dest links to draw

	double x1 = srcpt.getX() + src.getX() + rootX;
	double y1 = srcpt.getY() + src.getY() + rootY;
	double x2 = destpt.getX() + dest.getX() + rootX;
	double y2 = destpt.getY() + dest.getY() + rootY;

    double _x1 = x1;
    double _y1 = y1;
    double _x2 = x2;
    double _y2 = y2;

    // The unit direction is computed here but is not used below. If both endpoints coincide, len
    // is 0 and dx and dy become NaN.
    double dx = _x1 - _x2;
    double dy = _y1 - _y2;
    double len = Math.sqrt(dx*dx + dy*dy);
    dx /= len;
    dy /= len;
    int linkThickness = 1;

    Integer numLinks = null;

    int numlinks = 0;
    int adjx = 0;
    int adjy = 0;
    String linkLabels[] =
        (String []) linkD.getAttribute(LinkAttribute.LABELS);
    Font labelFont = null;
    int textHeight = 0;
    // A null LABELS attribute gives an empty descent array.
    int labelsDescent[] = new int[linkLabels == null ? 0 : linkLabels.length];
    int cumulativeDescent = 0;
    int pad = (int) Math.round(5 * zoomFactor);
    boolean drawLabel =
        ((Boolean)linkD.getAttribute(LinkAttribute.DRAWLABEL)).booleanValue();
    Font new_f = null;
    FontRenderContext frc = null;
    if(drawLabel && linkLabels != null) {
        // Link has labels and the link labels are to be drawn
        // Determine the height of the text so that you can
        // allocate the appropriate space around the link
        // Determine # pixels between stacked labels
	
        boolean antiAliasLabel =
            ((Boolean)linkD.getAttribute(LinkAttribute.LABELANTIALIAS)).booleanValue();
        frc = new FontRenderContext(null, antiAliasLabel, true);
        Rectangle2D rect = null;
        LineMetrics lm = null;
        // determine the text height of each label
        // and how much space to leave in between them
        Font orig_f = (Font) linkD.getAttribute(LinkAttribute.LABELFONT);
        // The label font scales with zoom. At size 12 and zoom 0.5, round(6 - 0.5) gives 6. At
        // zoom 1, the size stays 12.
        int newsize = (int)Math.round((orig_f.getSize()*zoomFactor-0.5));
        new_f = new Font(orig_f.getName(),orig_f.getStyle(),newsize);
        for(int i=0; i < linkLabels.length; i++) {
            rect = new_f.getStringBounds(linkLabels[i],frc);
            lm = new_f.getLineMetrics(linkLabels[i],frc);
            // labelsDescent holds a running total of descent plus pad. Label i sits
            // cumulativeDescent - labelsDescent[i] above the line, so the last label touches the
            // line and earlier labels stack above it.
            if(i==0)
                labelsDescent[i] = Math.round(lm.getDescent()+pad);
            else
                labelsDescent[i] = 
                    Math.round(labelsDescent[i-1]+lm.getDescent()+pad);
        }
    } // end of determining width for labels

    // An empty or missing LABELS array leaves the descent at 0.
    if (labelsDescent.length > 0)
        cumulativeDescent = labelsDescent[labelsDescent.length - 1];

    //Draw the link
    buffer.setColor((Color)linkD.getAttribute(LinkAttribute.LINKCOLOR));

		// draw 1 line
		if(numLinks == null) {
		    numlinks = 1;
		    numLinks = new Integer(numlinks);
		    
		    boolean dottedLink =
			((Boolean)linkD.getAttribute(LinkAttribute.DOTTED)).booleanValue();
		    float dash1[] = { (float)3.5 };
		    float strokeWidth;
		    if(linkThickness <= 1) strokeWidth = (float)1.0;
		    else strokeWidth = linkThickness * (float)1.0;
		    BasicStroke linkStroke;
		    if(!dottedLink)
			linkStroke =
			    new BasicStroke(strokeWidth,
			    BasicStroke.CAP_BUTT,
			    BasicStroke.JOIN_MITER,
			    (float)10.0);
		    else
			linkStroke =
			    new BasicStroke(strokeWidth,
			    BasicStroke.CAP_BUTT,
			    BasicStroke.JOIN_MITER,
			    (float)10.0, dash1, (float)0.0);
		    Stroke saveStroke = buffer.getStroke();
		    buffer.setStroke(linkStroke);
		    buffer.drawLine((int)Math.round(x1),(int)Math.round(y1),
		    (int)Math.round(x2),(int)Math.round(y2));
		    buffer.setStroke(saveStroke);
		    
		}
	
	    // A dummy node carries the link through itself. The segment between its own source and
	    // destination locations is drawn so the bent link stays continuous.
	    if(srcNode.isDummy()){
		Point2D.Double linksrc = srcNode.getLinkCoords(srcLoc, false);
		Point2D.Double linkdest = srcNode.getLinkCoords(destLoc, false);
		int dx1 = (int)Math.round(srcpt.getX() + linkdest.x + rootX);
		int dy1 = (int)Math.round(srcpt.getY() + linkdest.y + rootY);
		int dx2 = (int)Math.round(srcpt.getX() + linksrc.x + rootX);
		int dy2 = (int)Math.round(srcpt.getY() + linksrc.y + rootY);
		boolean dottedLink =
		    ((Boolean)linkD.getAttribute(LinkAttribute.DOTTED)).booleanValue();
		float dash1[] = { (float)3.5 };
		float strokeWidth;
		if(linkThickness <= 1) strokeWidth = (float)1.0;
		else strokeWidth = linkThickness * (float)1.0;
		BasicStroke linkStroke;
		if(!dottedLink)
		    linkStroke =
			new BasicStroke(strokeWidth,
			BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER,
			(float)10.0);
		else
		    linkStroke =
			new BasicStroke(strokeWidth,
			BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER,
			(float)10.0, dash1, (float)0.0);
		Stroke saveStroke = buffer.getStroke();
		buffer.setStroke(linkStroke);
		buffer.drawLine(dx1,dy1,dx2,dy2);
		buffer.setStroke(saveStroke);
		
		
	    }
	    
	    // Draw the arrow at the destination end of the link
	boolean linkArrow = false;
	if(linkArrow && !destNode.isDummy() && numlinks == 1) {
	    drawLinkArrow(buffer,linkThickness+1,
		(int)Math.round(x1),(int)Math.round(y1),
		(int)Math.round(x2),(int)Math.round(y2),
		destNode,linkD);

	}

	// Finally draw the link labels, if any
	if(drawLabel && linkLabels != null) {
	    // determine if any of the labels actually have text strings
	    drawLabel = false;
	    for(int i=0; i < linkLabels.length; i++) {
		// Labels are drawn only if at least one of them is non-empty. Each element must be
		// non-null here.
		if(linkLabels[i].compareTo("") != 0) {
		    drawLabel = true; // at least one label
		}
	    }
	    if(drawLabel) {
		buffer.setColor((Color)linkD.getAttribute(LinkAttribute.LABELCOLOR));
		buffer.setFont(new_f);

		int orig_adjy = adjy;
		Rectangle2D rect = null;
		LineMetrics lm = null;
		int orig_adjx = adjx;
		// cur_label_pos is not read afterwards.
		int cur_label_pos = (linkLabels.length - 1) * -1;
		boolean rotate =
		    ((Boolean)linkD.getAttribute(LinkAttribute.LABELROTATE)).booleanValue();
		boolean antiAliasLabel =
		    ((Boolean)linkD.getAttribute(LinkAttribute.LABELANTIALIAS)).booleanValue();
		if(antiAliasLabel)
		    buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		else
		    buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_OFF);
		for(int i=0; i < linkLabels.length; i++) {
		    rect = new_f.getStringBounds(linkLabels[i],frc);
		    lm = new_f.getLineMetrics(linkLabels[i],frc);

			int textWidth = (int)Math.round(rect.getWidth());
			int halfTextWidth = textWidth / 2;
	
		    // Get midpoint of line
		    int midX = (int)Math.round(( (x2 - x1) / 2.0) + x1);
		    int midY = (int)Math.round(( (y2 - y1) / 2.0) + y1);
		    midX += adjx;
		    midY += adjy;

			int labelX = midX - halfTextWidth;
			    int labelY = midY - Math.round(cumulativeDescent - labelsDescent[i] + linkThickness);
				
				
			
		    int orig_midX = midX;
	
		    if(rotate) {
			// rotate the coordinate system so that it is parallel
			// to the line and center the text; the angle is flipped
			// by half a turn so the text is never upside down
			AffineTransform cachedTransform = null;
			cachedTransform = buffer.getTransform();
			double theta = Math.atan2(y2 - y1, x2 - x1);
			// If the angle points left, it is turned by a half turn so the rotated text never
			// reads upside down.
			if (theta < -1.5707963267948966D || theta > 1.5707963267948966D) {
				theta += 3.141592653589793D;
			}			// translate
			buffer.translate(midX,midY);
			// rotate
			buffer.rotate(theta);
			int temp = Math.round(cumulativeDescent - labelsDescent[i] + linkThickness);
			// draw label rotated around center point
				
			TextLayout tLayout =
			    new TextLayout(linkLabels[i], new_f, buffer.getFontRenderContext());
			// The coordinates are relative to the line midpoint after translate and rotate. The
			// label is centred horizontally and lifted by its stack offset.
			renderText(buffer, tLayout, new_f, linkLabels[i], -halfTextWidth, -temp);
	
			// restore original transformation
			buffer.setTransform(cachedTransform);
		    } else {
			TextLayout tLayout =
			    new TextLayout(linkLabels[i], new_f, buffer.getFontRenderContext());
			renderText(buffer, tLayout, new_f, linkLabels[i], labelX, labelY);
		    }
		}

	    }

	} // end of drawLabel check

     }

    int scaleFact = 5; // factor used to scale nodes outside threshold
    int centerX;
    int centerY;
    int threshWidth;
    int threshHeight;
    
    /**
     * Draw graph specified by the LayoutNodeContainer
     * @param buffer Graphics2D to use for drawing 
     * @param lnodeC the layoutNodeContainer that holds the graph information
     * Dummy nodes are not drawn.
     * @param rootX x coordinate of the top left of the graph
     * @param rootY y coordinate of the top left of the graph
     */
    public void drawNodeContainer(Graphics2D buffer, LayoutNodeContainer lnodeC, int rootX, int rootY,double zoomFactor) {
	if (lnodeC == null) { return; } 
	
	buffer.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
	Hashtable nodePairToInfoVect = new Hashtable();
	
	//Setup clipping 
	Rectangle clipRect = buffer.getClipBounds();
	
	double clipRectLeft=0,clipRectRight=0,clipRectTop=0,clipRectBottom=0;
	if ( clipRect == null) {
	    checkClipping = false;
	} else {
	    clipRectLeft = clipRect.x;
	    clipRectRight = clipRect.x+clipRect.width;
	    clipRectTop = clipRect.y;
	    clipRectBottom = clipRect.y+clipRect.height;
	}
	// Measurements 2 and 3 are read here as the topology width and height, by the names they are
	// assigned to. The threshold band is one third of the height on each side of the centre.
	centerX = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH)/2;
	centerY = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT)/2;
	threshWidth = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH)/3;
	threshHeight = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT)/3;
	double topologyHeight = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);
	
	nodePairToInfoVect.clear();
	
	// Draw the nodes in the container
	Vector drawNodesOnTop = new Vector();
	Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();		
	LayoutNode n;
	NodeDesc nodeD;
	boolean isDummy = false;
	while(nodeIdEnum.hasMoreElements()) {
	    Object nodeId = nodeIdEnum.nextElement();
	    n = lnodeC.getLayoutNode(nodeId);
	    
            isDummy = n.isDummy();
            
            // Dummy nodes keep their state under keys suffixed with their id
            String nodeOutsideThresholdKey = outsideThresholdKey;
            String nodeRedrawKey = redrawKey;
            String nodeDrawPartsKey = drawPartsKey;
            String nodeTransformedPtKey = transformedPtKey;
            if (isDummy) {
                nodeOutsideThresholdKey += nodeId;
                nodeRedrawKey += nodeId;
                nodeDrawPartsKey += nodeId;
                nodeTransformedPtKey += nodeId;
            }
	    
	    int nodeX1 = (int)Math.round(n.getCoordX())+rootX;
	    int nodeY1 = (int)Math.round(n.getCoordY())+rootY - centerY;
            // return top left coordinate of node		
            nodeD = n.getNodeDesc();
            
	    boolean drawOnTop = ((Boolean)nodeD.getAttribute(NodeAttribute.DRAWONTOP)).booleanValue();
            double dbl_leftEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,false);
            double dbl_rightEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,false);
            double dbl_topEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,false);
            double dbl_bottomEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,false);
	    
            dbl_leftEdge = n.getCoordX() - dbl_leftEdge;
            dbl_rightEdge = dbl_leftEdge + dbl_rightEdge;
            dbl_topEdge = n.getCoordY() - dbl_topEdge;
            dbl_bottomEdge = dbl_topEdge + dbl_bottomEdge;
	    
            int leftEdge = (int)Math.round(dbl_leftEdge)+rootX;
            int rightEdge = (int)Math.round(dbl_rightEdge)+rootX;
            
            int topEdge = (int)Math.round(dbl_topEdge)+rootY;
            int bottomEdge = (int)Math.round(dbl_bottomEdge)+rootY;
	    
            // determine if the node should be drawn -
            // although it is still necessary to draw the links
            // which connect to the node
            checkClipping = false;
            if(checkClipping &&
                (rightEdge < clipRectLeft ||
                leftEdge > clipRectRight ||
                bottomEdge < clipRectTop ||
                topEdge > clipRectBottom))
                continue;
		// now we add the dynamic node expansion
		// this will scale the nodes that fall outside of the threshold
		int nodeX = (int)Math.round(n.getCoordX())+rootX;
		int nodeY = (int)Math.round(n.getCoordY())+rootY - centerY;
		// At this point nodeY is measured from the vertical centre of the topology, because
		// centerY was subtracted above. Only the vertical axis is compressed; nodeX is never
		// changed.
		if(nodeY > threshHeight || nodeY < -threshHeight) {
			if(nodeY > threshHeight) {
				// Nodes beyond the threshold band keep only a fifth of their distance past it.
				// With threshHeight 100, scaleFact 5 and nodeY 350, the result is 100 + 250/5 =
				// 150. Integer division truncates toward zero, so the same rule mirrors on the
				// negative side.
				nodeY = threshHeight + ((nodeY - threshHeight) / scaleFact);
			} else if(nodeY < -threshHeight) {
					// This is the mirror of the branch above for nodes above the centre line. With
					// nodeY -350, the result is -100 + (-250/5) = -150.
					nodeY = -threshHeight + ((nodeY + threshHeight)/ scaleFact);
			}
		// set redraw flag to true if we were inside threshold in previous iteration
		if (nodeD.getUserAttribute(nodeDrawPartsKey) != null &&
			((Boolean)nodeD.getUserAttribute(nodeDrawPartsKey)).booleanValue())
	            nodeD.setUserAttribute(nodeRedrawKey, Boolean.TRUE);
            else
                nodeD.setUserAttribute(nodeRedrawKey, Boolean.FALSE);
	        nodeD.setUserAttribute(nodeDrawPartsKey, Boolean.FALSE);
		nodeD.setUserAttribute(nodeOutsideThresholdKey, Boolean.TRUE);
            } else {
		// set redraw flag to true if we were outside threshold in previous iteration
		if (nodeD.getUserAttribute(nodeDrawPartsKey) != null &&
			((Boolean)nodeD.getUserAttribute(nodeDrawPartsKey)).booleanValue())
	            nodeD.setUserAttribute(nodeRedrawKey, Boolean.FALSE);
            else
                nodeD.setUserAttribute(nodeRedrawKey, Boolean.TRUE);
	        nodeD.setUserAttribute(nodeDrawPartsKey, Boolean.TRUE);
		nodeD.setUserAttribute(nodeOutsideThresholdKey, Boolean.FALSE);
		}
		// This converts back from centre-relative to top-based coordinates before the point is
		// stored and drawn.
		nodeY += centerY;
		
		// The stored point excludes rootX and rootY. drawNodeLink adds root back, so links follow
		// the compressed positions rather than the layout coordinates. This must run before the
		// dummy skip below, or links through dummy nodes get no point and are not drawn.
		n.getNodeDesc().setUserAttribute(nodeTransformedPtKey,
		    new Point2D.Double(nodeX - rootX, nodeY - rootY));
						
                // Dummy nodes are not drawn
		if(isDummy) continue;
		if(drawOnTop) {
			// don't draw it now; draw it later, so the node
			// is drawn on top of the links to other nodes
			drawNodesOnTop.addElement(n);
		} else {
		drawNode(buffer, topD, nodeD, nodeX, nodeY, zoomFactor,n);
	    }
	}
	    // Finally, draw all the nodes whose "drawOnTop" attribute
	    // is true
	if(drawNodesOnTop.size() > 0) {
	    // Nodes drawn on top use the transformed point stored above, so they match their links.
	    Object drawNodesOnTopArray [] = drawNodesOnTop.toArray();
	    for (int i=0; i < drawNodesOnTopArray.length; i++) {
		n = (LayoutNode) drawNodesOnTopArray[i];
		nodeD = n.getNodeDesc();
		Point2D.Double pt = (Point2D.Double) nodeD.getUserAttribute(transformedPtKey);
		int nodeX = (int)Math.round(pt.getX())+rootX;
		int nodeY = (int)Math.round(pt.getY())+rootY;
		drawNode(buffer, topD, nodeD, nodeX, nodeY, zoomFactor,n);
	    }
	}		
	
	// Now, Draw all the links coming from the nodes
	long startTime = System.currentTimeMillis();	
	// Links are drawn after all nodes, so every node's transformed point has already been stored
	// for this pass.
	nodeIdEnum = lnodeC.getVizIdEnumeration();
	while(nodeIdEnum.hasMoreElements()) {
	    drawLinksFromNode(buffer,nodeIdEnum.nextElement(),
		lnodeC,rootX,rootY,zoomFactor,nodePairToInfoVect);
	}
    }
    
    /**
     * Draw node
     * @param buffer Graphics2D to use for drawing 
     * @param nodeId node being drawn
     * @param lnodeC the layoutNodeContainer that holds the graph information
     * @param offsetX x coordinate of the top left of the graph
     * @param offsetY x coordinate of the top left of the graph
     */
    protected void drawNode(Graphics2D buffer, Object nodeId, 
        LayoutNodeContainer lnodeC,
        int offsetX, int offsetY, double zoomFactor) {
	
	LayoutNode n = lnodeC.getLayoutNode(nodeId);
	
	if(n.isDummy()) return;
	
	NodeDesc nodeD = n.getNodeDesc();
	
	drawNode(buffer, topD, nodeD, offsetX, offsetY, zoomFactor,n);
    }    
    
    /**
     * Draw node
     * @param buffer Graphics2D to use for drawing 
     * @param topD TopD used to retrieve important attributes of this graph.
     * @param nodeD NodeD of node being drawn
     * @param nodeX x coordinate of the top left of the graph
     * @param nodeY y coordinate of the top left of the graph
     */
    
    protected void drawNode(Graphics2D buffer, TopologyDesc topD, NodeDesc nodeD, int nodeX, int nodeY, double zoomFactor, LayoutNode n) {
	
	//First determine if the cache image needs to be completely redrawn.
	//This could be necessary due to a high lighting state change or due.
	//to a change in zoomFactor.
	int fullWidth, fullHeight;
	int outerWestSpace, outerNorthSpace;
	int nonFullOuterWestSpace, nonFullOuterNorthSpace;
	Image cacheImage;
	Boolean highlight = (Boolean)nodeD.getAttribute(NodeAttribute.HIGHLIGHTED);
	
        // The redraw flag set by drawNodeContainer forces a rebuild even when zoom and highlight
        // are unchanged. This is how the parts appear and disappear when a node crosses the
        // threshold.
        if ((nodeD.getUserAttribute(redrawKey) != null && ((Boolean)nodeD.getUserAttribute(redrawKey)).booleanValue())
     || InternalDescUtil.mustRedrawCacheImage(nodeD, zoomFactor, highlight)) {
	    
	    outerWestSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor));
	    outerNorthSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor));
	    nonFullOuterWestSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,false));
	    nonFullOuterNorthSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,false));
	    fullWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor));
	    fullHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor));
	    
	    cacheImage =  InternalDescUtil.getAppearanceImage(nodeD, highlight);
	    int imageType = InternalDescUtil.getCacheImageType(nodeD);
	    // The cached image is reused if it is large enough and of the right type. It is replaced
	    // only when it is missing, too small or of a different type.
	    if (cacheImage == null || (cacheImage.getWidth(null) < (fullWidth ))
		|| (cacheImage.getHeight(null) < (fullHeight ))
		|| ((BufferedImage)cacheImage).getType() != imageType) {
		if(zoomFactor < 1.0) {
		    // if zoomFactor < 1.0, then we need to redraw cacheImage at greater size
		    // to generate a higher resolution image
    
		    cacheImage = new BufferedImage((int)Math.round(fullWidth/zoomFactor), (int)Math.round(fullHeight/zoomFactor), imageType);
		} else {
		    cacheImage = new BufferedImage(fullWidth, fullHeight, imageType);
		} 
	    } 
    
    
	    Graphics2D buf = ((BufferedImage)cacheImage).createGraphics();
	    
		
	    if(imageType == BufferedImage.TYPE_INT_ARGB) {
		// need to clear image first
		buf.setColor((Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
		// The Clear composite wipes an ARGB image to full transparency, so the old cached pixels
		// do not show through. SrcOver is then restored for the drawing that follows.
		buf.setComposite(AlphaComposite.Clear);
		buf.fillRect(0,0,fullWidth,fullHeight);
		buf.setComposite(AlphaComposite.SrcOver);
	    } else {
		buf.setColor((Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
		buf.fillRect(0,0,fullWidth,fullHeight);
	    }
    
	    InternalDescUtil.setAppearanceImage(nodeD, highlight, cacheImage);
	    
	    //Fill node background
	    InternalDescUtil.drawNodeBackground(nodeD, buf,
		 outerWestSpace, outerNorthSpace,zoomFactor, highlight);
	    
	    //set horizontal true
	    boolean horizontal = true;
	    boolean isBusLayout = false;
	    // Only nodes inside the threshold band (drawParts true) get their active locations drawn.
	    // Outside nodes show the background only.
	    if (nodeD.getUserAttribute(drawPartsKey) != null 
              && ((Boolean)nodeD.getUserAttribute(drawPartsKey)).booleanValue()) {
	        int[] activeLocations = InternalDescUtil.getActiveLocations(nodeD, true);
	        for(int i=0; i < activeLocations.length; i++){
		    InternalDescUtil.drawNodeLocation(nodeD, activeLocations[i], true, buf,
			outerWestSpace, outerNorthSpace,
			zoomFactor, highlight, horizontal,isBusLayout);
	        }
	
	        activeLocations = InternalDescUtil.getActiveLocations(nodeD, false);
	        for(int i=0; i < activeLocations.length; i++){
		    InternalDescUtil.drawNodeLocation(nodeD,
			activeLocations[i], false,buf, outerWestSpace,
			outerNorthSpace, zoomFactor, highlight, horizontal,isBusLayout);
	        }
	    }
	} else {
	    outerWestSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor));
	    outerNorthSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor));
	    nonFullOuterWestSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,false));
	    nonFullOuterNorthSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,false));
	    fullWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor));
	    fullHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor));
	    cacheImage =  InternalDescUtil.getAppearanceImage(nodeD, highlight);
	}
	// The node coordinate is moved from the node's reference point to the image's top-left corner,
	// using the non-full outer spaces.
	nodeX -= nonFullOuterWestSpace;
	nodeY -= nonFullOuterNorthSpace;
    
	// The destination size is scaled by the node's own zoom factor, while the source region stays
	// fixed at fullWidth by fullHeight.
	buffer.drawImage(cacheImage, nodeX, nodeY, nodeX+(int)(fullWidth*n.getZoomFactor()), nodeY+(int)(fullHeight*n.getZoomFactor()), 0, 0, fullWidth, fullHeight, null);
    }
}
