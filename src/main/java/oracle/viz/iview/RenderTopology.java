/*
 * Draws a topology onto a Graphics2D: nodes as cached images, and links as lines with arrows, bus
 * connectors and labels. drawNodeContainer first reads the layout manager's type into shared
 * flags. It then draws top-level groups with a clip test, then links from level-zero nodes, then
 * the deferred nodes sorted by nest level, then links from nested nodes. Within one draw, every
 * drawNodeLink call shares a Hashtable keyed by endpoint nodes and locations, so later links
 * between the same pair are pushed to alternate sides. While LogState is on, Sbuf and SbufTail
 * gather generated source text describing each link and node state.
 */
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
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import oracle.viz.iview.layout.BusLayout;
import oracle.viz.iview.layout.GridLayout;
import oracle.viz.iview.layout.HierarchicalLayout;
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
import oracle.viz.iview.util.LinkUtil;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;

/**
 * Renders a topology onto a Graphics2D object.
 */

public class RenderTopology {

 /**
  * Holds generated statement text. The TopologyDesc constructor seeds it with a declaration line,
  * drawNodeLink appends each drawn link's state, and drawNodeContainer appends per-link-type state
  * and one setNodeState_ call per node; getState returns it.
  */
 StringBuffer Sbuf = new StringBuffer();
 /**
  * Holds the generated private setNodeState_ method bodies that match the calls appended to Sbuf.
  * Nothing here clears it, so each draw appends again.
  */
 StringBuffer SbufTail = new StringBuffer();
 /**
  * Gates every append to Sbuf and SbufTail.
  */
 boolean LogState = true;

 final boolean DrawFullHighlight = false;


 private static final boolean debug = false;

 private void log(String item)
 {
 }


 public RenderTopology() {
 }

 // return the code generated
 protected String getState()
 {
  // Built with the no-argument constructor, the result lacks the declaration line that the other
  // constructor writes first.
  return Sbuf.toString();
 }

 // return the code generated
 protected String getStateTail()
 {
  // Pairs with getState: the calls emitted there refer to the methods collected here.
  return SbufTail.toString();
 }

 protected void setStateLoggingEnable(boolean enable) {
   // Switching this off stops further appends but keeps the text already collected.
   LogState = enable;
 }


 /**
  * Replaces the field's initial buffer so the generated text starts with the declaration line,
  * then stores the description.
  */
 public RenderTopology(TopologyDesc topD) {
  Sbuf = new StringBuffer();
  Sbuf.append("AttributedString aString;\n\n");
  setTopologyDesc(topD);
 }

 /**
  * Must be set before any draw call, since drawNodeContainer, drawNodeLink, drawNode and the
  * pre/post hooks dereference it without a null check.
  */
 protected TopologyDesc topD = null; //The Topology Description

 // whether nodes outside the clip rectangle are skipped
 protected boolean checkClipping = true;


 public TopologyDesc getTopologyDesc() {
  // Returns the same description object that the draw methods read attributes and the layout
  // manager from.
  return topD;
 }

 public void setTopologyDesc(TopologyDesc topD) {
  // Takes effect at the next draw, which rereads the layout manager and link descriptions from
  // this object.
  this.topD = topD;
 }

 /**
  * Each element of the enumeration is an Object[] holding the far node id at index 0 and the Link
  * at index 1. Group and invisible link types are skipped. The shared nodePairToInfoVect lets
  * parallel-link counts build up across calls during one draw.
  */
 protected void drawLinksFromNode(Graphics2D buffer,
                                  Object nodeId, LayoutNodeContainer lnodeC,
                                  int rootX, int rootY,
                                  double zoomFactor,
                                  Hashtable nodePairToInfoVect) {

  Enumeration linksOutEnum = lnodeC.getVizLinksOut(nodeId);
  while (linksOutEnum.hasMoreElements()) {
    Object  [] linkInfo = (Object [])linksOutEnum.nextElement();
    Object   linkNodeId = linkInfo[0];
    Link     link       = (Link)linkInfo[1];
    if ( (link.getType().isGroupType() == false) &&
         (link.getType().isInvisibleLinkType() == false)) {
        drawNodeLink(buffer,
                     nodeId, linkNodeId, link, lnodeC, rootX, rootY,
                     zoomFactor,
                     nodePairToInfoVect);
     }
  }
 }

 /**
  * The style attribute is compared by reference to the two shared constants, so only those exact
  * objects mean no box; any other value, null included, gives true.
  */
 boolean nodeHasBox(NodeDesc nodeD) {
   Object nodeStyle = nodeD.getAttribute(NodeAttribute.STYLE);

   if (nodeStyle == NodeAttribute.STYLE_EM11) return false;
   if (nodeStyle == NodeAttribute.STYLE_NO_BORDER) return false;

   return true;
 }

 /**
  * Draws one link from srcId to destId and everything attached to it. It returns early if either
  * id has no LayoutNode in the container. The pair table decides between a plain line for the
  * first link and an offset bent or curved line for later ones. It then adds the dummy-source
  * segment, the arrow and bus connector (first link only) and the labels.
  */
 protected void drawNodeLink(Graphics2D buffer,
                             Object srcId, Object destId,
                             Link l,
                             LayoutNodeContainer lnodeC,
                             int rootX, int rootY,
                             double zoomFactor,
                             Hashtable nodePairToInfoVect) {

  LayoutNode srcNode,destNode;
  srcNode = lnodeC.getLayoutNode(srcId);
  destNode = lnodeC.getLayoutNode(destId);

  // srcNode must be a viz_node
  if (srcNode == null) {
   return;
  }

  if (destNode == null) {
   return;
  }

  //get the linkDesc for the link we are tracing
  LinkDesc linkD = Topology.getLinkDesc(InternalDescUtil.getDataSource(topD),
                                        topD.getDefaultLinkDesc(), l);

  // Appended once per drawn link, so a link type used by many links repeats its state text.
  if (LogState) {
    Sbuf.append(InternalDescUtil.getState(linkD));
  }

  //Determine if we should antialias the link
  boolean antiAlias = ((Boolean)linkD.getAttribute(LinkAttribute.ANTIALIAS)).
   booleanValue();
  // The hint stays on the shared Graphics2D after this method returns; the label section sets its
  // own hint later.
  if (antiAlias)
   buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON );
  else
   buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_OFF );


  //Source Location of the link
  Integer srcLoc = (Integer)linkD.getAttribute(LayoutManager.SRCLOC);

  //Destination location of the link
  NodeDesc destNodeD = destNode.getNodeDesc();

  // The destination location depends on the source node as well, so the same node can expose
  // different attachment points to different neighbours.
  Integer destLoc = UtilFunctions.getDynDestLocation(topD,
                                                     destNode,
                                                     linkD,
                                                     srcNode);

  //source location coords of the link
  Point2D.Double src;

  //destination location coords of the link
  Point2D.Double dest;

  NodeDesc srcNodeD = srcNode.getNodeDesc();

   // The SRCLOC value read above is replaced by the dynamic source location. This replaced value
   // is the one used for coordinates, back-off and the pair key.
   srcLoc = UtilFunctions.getDynSrcLocation(topD, srcNode, linkD);
   src = srcNode.getLinkCoords(srcLoc);

  dest = destNode.getLinkCoords(destLoc);


  // Link coordinates are layout-relative, so the root offset is added to reach buffer space.
  double x1 = rootX + src.x;
  double y1 = rootY + src.y;

  double x2 = rootX + dest.x;
  double y2 = rootY + dest.y;

  // These keep the unshortened centre-to-centre endpoints. The offset paths for parallel links
  // draw between them, while the first link, the arrow and the labels use the backed-off values.
  double _x1 = x1;
  double _y1 = y1;
  double _x2 = x2;
  double _y2 = y2;

  //Compute the lenth of the link
  double dx = (_x1 - _x2);
  double dy = (_y1 - _y2);
  double len = Math.sqrt(dx*dx+dy*dy);

 // back the link end points off from the nodes
  x1 = rootX + src.x;
  y1 = rootY + src.y;

  x2 = rootX + dest.x;
  y2 = rootY + dest.y;

  // doBackOff reads the endpoints and node geometry and leaves the shortened endpoints in its
  // public fields, which are copied out right after the call.
  LinkUtil linkU = new LinkUtil();
  linkU.doBackOff( rootX,  rootY,  srcNode,  destNode, srcLoc,  destLoc,
                              x1,  y1,  x2,  y2, zoomFactor);
  x1 = linkU.x1;
  y1 = linkU.y1;
  x2 = linkU.x2;
  y2 = linkU.y2;


  // THICKNESS must hold a Float. Below zoom 0.66 thickness drops: 2 becomes 1 and 6 becomes 3.
  float linkThickness = ((Float) linkD.getAttribute(LinkAttribute.THICKNESS)).
   floatValue();
  linkThickness = getLinkThickness(linkThickness, zoomFactor);

  //This is a check to see if we have already drawn this link
  //and an offset isn't needed for this link
   HashSet nodePair = new HashSet();
   // The key is a set, so order does not count. A(loc 1) to B(loc 2) and B(loc 2) to A(loc 1)
   // share the key {A, B, 1, 2}, and when both locations are equal the set holds only three
   // members.
   nodePair.add(srcNode);
   nodePair.add(destNode);
   nodePair.add(srcLoc);
   nodePair.add(destLoc);

   Integer numLinks = null;

   // The vector's layout is: index 0 is the link count so far, index 1 is the growing offset for
   // even-numbered links, and index 2, added by the third link, is the growing offset for
   // odd-numbered links.
   Vector pairInfoVect = (Vector)nodePairToInfoVect.get(nodePair);
   if (pairInfoVect != null) {
    numLinks = (Integer)pairInfoVect.elementAt(0);
   } else {
    pairInfoVect = new Vector();
   }

   int numlinks = 0;
   // For the first link on a pair these stay 0, so its labels sit at the plain midpoint.
   int adjx = 0, adjy = 0;


   // define the width of the string
   String [] linkLabels = (String [] )(linkD.getAttribute(LinkAttribute.LABELS));
   Font labelFont = null;
   int textHeight = 0;

   // A null LABELS attribute gives an empty descent array.
   int [] labelsDescent = new int [linkLabels == null ? 0 : linkLabels.length];
   int  cumulativeDescent = 0;


  //Used for placement of multilabels
  int pad = (int) Math.round(5 * zoomFactor);

  boolean drawLabel = ((Boolean)linkD.getAttribute(LinkAttribute.
                                                   DRAWLABEL)).booleanValue();

  FontRenderContext frc = null;
  Font new_f = null;
  // Labels are measured here so the stack height can be stored in the pair table before any line
  // is drawn.
  if (drawLabel && linkLabels != null) {
   boolean antiAliasLabel = ( (Boolean) linkD.getAttribute(LinkAttribute.
    LABELANTIALIAS)).booleanValue();
   frc = new FontRenderContext(null,antiAliasLabel,true);
   Rectangle2D rect = null;
   LineMetrics lm = null;
   int newsize;

   Font orig_f = (Font)linkD.getAttribute(LinkAttribute.LABELFONT);
   // Subtracting 0.5 before rounding mostly floors the scaled size: size 12 at zoom 0.8 gives 9.6,
   // then 9.1, which rounds to 9.
   newsize = (int)(Math.round((orig_f.getSize()*zoomFactor) - .5));
   new_f = new Font(orig_f.getName(), orig_f.getStyle(), newsize);

   // labelsDescent runs as a cumulative total. For two labels with descent 3 and pad 5 the array
   // is [8, 16], and its last entry becomes the stack height.
   for (int i = 0; i < linkLabels.length; i++) {
     rect = new_f.getStringBounds(linkLabels[i], frc);
     lm = new_f.getLineMetrics(linkLabels[i], frc);

     //Used for placement of multilabels
     if (i == 0) {
       labelsDescent[i] = Math.round(lm.getDescent() + pad);
     } else {
       labelsDescent[i] = Math.round(labelsDescent[i-1] +
                                     lm.getDescent() + pad);
     }

    }
   }

   // An empty or missing LABELS array leaves the descent at 0.
   if (labelsDescent.length > 0)
     cumulativeDescent = labelsDescent[labelsDescent.length - 1];

  boolean dottedLink;

  // Only the Boolean.TRUE instance counts as muted, because the check compares references.
  if (linkD.getAttribute(LinkAttribute.MUTED) == Boolean.TRUE)  {
   buffer.setColor((Color) topD.getAttribute(TopologyAttribute.MUTE_LINK_COLOR));
  } else
    buffer.setColor((Color)linkD.getAttribute(LinkAttribute.LINKCOLOR));

   // First link for this key: stores count 1 and this link's label stack height at index 1. The
   // next even-numbered link stacks on top of that height.
   if (numLinks == null) { // Draw the first line and record it

    numlinks = 1;
    numLinks = new Integer(numlinks);
    if (pairInfoVect.size() > 0)
      pairInfoVect.removeElementAt(0);
    pairInfoVect.add(0,numLinks);
    pairInfoVect.add(1,new Integer(cumulativeDescent));
    nodePairToInfoVect.put(nodePair,pairInfoVect);

    //Check to see if we should draw the line thin and dotted
    dottedLink = ((Boolean)linkD.getAttribute(LinkAttribute.DOTTED)).
             booleanValue();
    // Dashes of 3.5 units on and 3.5 off, used when DOTTED is true.
    float [] dash1 = { 3.5f };

    BasicStroke linkStroke = null;

    float strokeWidth;
    // Widths under 1 are raised to 1 so thin links stay visible.
    if(linkThickness <= 1 )
            strokeWidth = 1.f;
    else
            strokeWidth = linkThickness * 1.f;

    if (!dottedLink) {
     linkStroke = new BasicStroke(strokeWidth,
                                  BasicStroke.CAP_BUTT,
                                  BasicStroke.JOIN_MITER,
                                  10.f);
    }else {
     linkStroke = new BasicStroke(strokeWidth,
                                  BasicStroke.CAP_BUTT,
                                  BasicStroke.JOIN_MITER,
                                  10.f,
                                  dash1,
                                  0.f);
    }

    // The caller's stroke is put back after drawing so later node and text drawing is unaffected.
    Stroke saveStroke = buffer.getStroke();
    buffer.setStroke(linkStroke);

    //create and set the src-->dest line

    //Draw the line without taking nodeD length into account
    if (this.IsBusHierarchicalLayout ==
              true && destNodeD.getAttribute(InternalDescUtil.NODE_GROUP)
                                               == Boolean.TRUE && InternalDescUtil.hasBusInterface(destNodeD)) {
      // Reached only in the bus-hierarchical layout when the destination is a group with a bus
      // interface. The line end is stretched past y2 by connector width plus segment length,
      // downward for orientation 0 and upward otherwise. With a connector width of 6 that adds 6 +
      // 4 = 10 pixels.
      if ( destNodeD.getAttribute(InternalDescUtil.NODE_BUS_ORIENTATION) != null) {
          if (((Integer)destNodeD.getAttribute(InternalDescUtil.NODE_BUS_ORIENTATION)).intValue() == 0) {
            buffer.drawLine( (int)Math.round(x1),
                             (int)Math.round(y1),
                             (int)Math.round(x2),
                             (int)Math.round(y2 +
                             NodeDesc.getConnectorWidth(zoomFactor) +
                             getSegmentLength_dbl(zoomFactor)));
            } else {
              buffer.drawLine( (int)Math.round(x1),
                               (int)Math.round(y1),
                               (int)Math.round(x2),
                               (int)Math.round(y2 -
                               NodeDesc.getConnectorWidth(zoomFactor) -
                               getSegmentLength_dbl(zoomFactor)));
            }
       } else
        buffer.drawLine( (int)Math.round(x1),
                         (int)Math.round(y1),
                         (int)Math.round(x2),
                         (int)Math.round(y2));
    }
    else
        buffer.drawLine( (int)Math.round(x1),
                         (int)Math.round(y1),
                         (int)Math.round(x2),
                         (int)Math.round(y2));
    buffer.setStroke(saveStroke);
  } else { // Draw multiple lines between nodes

   // Later links on a pair alternate sides. Even counts grow the index 1 total and odd counts grow
   // the index 2 total.
   numlinks = numLinks.intValue() + 1;
   numLinks = new Integer(numlinks);
   pairInfoVect.removeElementAt(0);
   pairInfoVect.add(0, numLinks);
   int previousCumulativeDescent = 0;
   // The gap between parallel links is the truncated value of 10 times zoom, separate from the
   // label pad above.
   pad = (int)(10 * zoomFactor);
   // With pad 10 and no labels: link 2 gets adj -10 and link 3 gets +10 (index 2 starts at 0).
   // Link 4 finds 10 at index 1 and gets -20, and link 5 finds 10 at index 2 and gets +20.
   if (numlinks % 2 != 0) {
     if (pairInfoVect.size() > 2) {
       previousCumulativeDescent = ( (Integer) pairInfoVect.elementAt(2)).
           intValue();
       pairInfoVect.removeElementAt(2);
     }
     pairInfoVect.add(2,
                      new Integer(previousCumulativeDescent + cumulativeDescent +
                    pad));
   } else {
     previousCumulativeDescent = ( (Integer) pairInfoVect.elementAt(1)).
         intValue();
     pairInfoVect.removeElementAt(1);
     pairInfoVect.add(1,
                      new Integer(previousCumulativeDescent + cumulativeDescent +
                   pad));
   }
   nodePairToInfoVect.put(nodePair, pairInfoVect);
   int adj = (previousCumulativeDescent + cumulativeDescent + pad) ;
   // Even-numbered links subtract their own stack height and flip sign, placing them on the
   // opposite side of the first link.
   if (numlinks % 2 == 0) {
     adj = adj - cumulativeDescent;
     adj = adj * -1;
   }

   // Scales the unit direction by adj, then rotates it 90 degrees, so (dx, dy) becomes (-dy, dx).
   // For a left-to-right link with adj 10 this gives (0, 10), which moves the midpoint 10 pixels
   // down on screen.
   dx = _x2 - _x1;
   dy = _y2 - _y1;
   len = Math.sqrt(dx*dx+dy*dy);

   dx = (dx / len) * adj;
   dy = (dy / len) * adj;

   double t = dx;
   dx = -dy;
   dy = t;

   double cx = ((_x2 - _x1) / 2.0) + _x1;
   double cy = ((_y2 - _y1) / 2.0) + _y1;

   cx+=dx;
   cy+=dy;

   // These carry the same perpendicular shift to the label placement further down.
   adjx = (int) Math.round( dx );
   adjy = (int) Math.round( dy );

   //Check to see if we should draw the line thin and dotted
   dottedLink = ((Boolean)linkD.getAttribute(LinkAttribute.DOTTED)).
               booleanValue();
   float [] dash1 = { 3.5f };

   BasicStroke   linkStroke = null;

   float strokeWidth;
   if (linkThickness <= 1)
     strokeWidth = 1.f;
   else
     strokeWidth = linkThickness * 1.f;

   if (!dottedLink) {
     linkStroke = new BasicStroke(strokeWidth,
                                  BasicStroke.CAP_BUTT,
                                  BasicStroke.JOIN_MITER,
                                  10.f);
   }
   else {
     linkStroke = new BasicStroke(strokeWidth,
                                  BasicStroke.CAP_BUTT,
                                  BasicStroke.JOIN_MITER,
                                  10.f,
                                  dash1,
                                  0.f);
   }

   Stroke saveStroke = buffer.getStroke();
   buffer.setStroke(linkStroke);

   boolean curve = ((Boolean)(linkD.getAttribute(LinkAttribute.CURVEMANYLINKS))).
                 booleanValue();
   // The control point moves out by the offset a second time. A quadratic curve at t = 0.5 lies
   // halfway between the chord midpoint and the control point, so the curve's peak lands exactly
   // at the offset where the labels go.
   if (curve) {
     cx+=dx;
     cy+=dy;
     QuadCurve2D quad = new QuadCurve2D.Double((int)Math.round(_x1),
                                               (int)Math.round(_y1),
                                               (int)Math.round(cx),
                                               (int)Math.round(cy),
                                               (int)Math.round(_x2),
                                               (int)Math.round(_y2));
     buffer.draw(quad);
   }
   else {
    // Without curving, two straight segments through the shifted midpoint form a bent line between
    // the node centres.
    buffer.drawLine((int)Math.round(_x1), (int)Math.round(_y1),
                    (int)Math.round(cx), (int)Math.round(cy));
    buffer.drawLine((int)Math.round(cx), (int)Math.round(cy),
                    (int)Math.round(_x2), (int)Math.round(_y2));

   }
   buffer.setStroke(saveStroke);

   }

   // A dummy source node gets an extra segment between its own source and destination location
   // points. It uses the same stroke rules and the colour currently set.
   if (srcNode.isDummy()) {

     //We have the ability to draw a link from a cloud, which is
      // every link has its own Dummy Node
      Point2D.Double linksrc = srcNode.getLinkCoords(srcLoc);

      Point2D.Double linkdest = srcNode.getLinkCoords(destLoc);

      int dx1 = (int)Math.round((linkdest.x + rootX));
      int dy1 = (int)Math.round((linkdest.y + rootY));

      int dx2 = (int)Math.round((linksrc.x + rootX ));
      int dy2 = (int)Math.round((linksrc.y + rootY ));


      //Check to see if we should draw the line thin and dotted
      dottedLink = ((Boolean)linkD.getAttribute(LinkAttribute.DOTTED)).
         booleanValue();
      float [] dash1 = { 3.5f };
      BasicStroke   linkStroke = null;

      float strokeWidth;
      if (linkThickness <= 1) 
      		strokeWidth = 1.f;
      else 
      		strokeWidth = linkThickness * 1.f;

      if (!dottedLink)
        linkStroke = new BasicStroke(strokeWidth,
                                     BasicStroke.CAP_BUTT,
                                     BasicStroke.JOIN_MITER,
                                     10.f);

      else
       linkStroke = new BasicStroke(strokeWidth,
                                    BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_MITER,
                                    10.f,
                                    dash1,
                                    0.f);

       Stroke saveStroke = buffer.getStroke();
       buffer.setStroke(linkStroke);

       buffer.drawLine(dx1,dy1,dx2,dy2);
       buffer.setStroke(saveStroke);
    }


    //Check to see if we should draw a arrow (determined by LinkDesc)
    boolean linkArrow =
    ((Boolean)linkD.getAttribute(LinkAttribute.DRAWARROW)).booleanValue();


    //Draw the arrow for the link if we should and if not DUmmy node supports
    if (linkArrow && !destNode.isDummy() && numlinks == 1) {
     //coming into the destination NodeD
     this.drawLinkArrow(buffer,
                        linkThickness,
                        (int)Math.round
                        (x1),
                        (int)Math.
                        round(y1),
                        (int)Math.round(x2),
                        (int)Math.
                        round(y2),
                        destNode,
                        linkD);
    }

    // If this is a bus node or some such thing, we will draw a
    // conductor on the node
    //

    boolean linkBox =
    ((Boolean)linkD.getAttribute(LinkAttribute.DRAW_ORTHOGONAL_BOX)).
       booleanValue();
    // Like the arrow above, the connector drawn next needs the first link on the pair and a
    // non-dummy destination. For the arrow, drawLinkArrow's float overload truncates the
    // thickness.
    boolean busLink =
    ((Boolean)linkD.getAttribute(InternalDescUtil.BUS_LINK)).
      booleanValue();
    int nest_level;

    // NODE_GROUP_NEST_LEVEL2 must be a non-null Integer. Only destinations with nest level below 1
    // get a connector: a bus interface gets the three-armed connector, and any other node gets a
    // small square at the backed-off end.
    if (busLink && linkBox && !destNode.isDummy() && numlinks == 1)  {
      nest_level = ((Integer)destNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2)).intValue();
      if (nest_level < 1) {
        if (InternalDescUtil.hasBusInterface(destNode.getNodeDesc())) {
          drawLinkToBusInterface(buffer, Math.round(linkThickness + 1),
                                x1, y1, x2, y2,
                                 destNode, linkD, zoomFactor);
       }
       else
        drawLinkDecorationBox(buffer, linkThickness + 1,
                                  (int)Math.round(x2),
                                  (int)Math.round(y2),
                                  destNode, linkD, zoomFactor);
      }

    }

    /////////////// LINK LABELS//////////////////////////////////////
    if (drawLabel && linkLabels != null) {
     // A label is shown only if at least one entry is non-empty. FIRST_FRAGMENT then also needs a
     // non-dummy source, LAST_FRAGMENT a non-dummy destination, and EACH_FRAGMENT nothing more;
     // any other value hides the labels.
     drawLabel = false;

     for (int i=0; i < linkLabels.length; i++) {
      if (linkLabels[i].compareTo("")!=0)
       drawLabel = true;
     }
     if (drawLabel &&
      ((linkD.getAttribute(LinkAttribute.FRAGMENTCONTAININGLABEL)) ==
       LinkAttribute.FIRST_FRAGMENT && !srcNode.isDummy()))
      drawLabel = true;
     else if(drawLabel &&
       ((linkD.getAttribute(LinkAttribute.FRAGMENTCONTAININGLABEL)) ==
       LinkAttribute.LAST_FRAGMENT && !destNode.isDummy()) )
      drawLabel = true;
     else if (drawLabel &&
        ((linkD.getAttribute(LinkAttribute.FRAGMENTCONTAININGLABEL)) ==
       LinkAttribute.EACH_FRAGMENT))
      drawLabel = true;
     else drawLabel = false;

    if (drawLabel) {

     // The muted test again compares references with Boolean.TRUE.
     if (linkD.getAttribute(LinkAttribute.MUTED) == Boolean.TRUE)
      buffer.setColor((Color) topD.getAttribute(TopologyAttribute.MUTE_LINK_COLOR));
    else
     buffer.setColor((Color)linkD.getAttribute(LinkAttribute.LABELCOLOR));
      // new_f was built in the measuring block under the same drawLabel and non-null label
      // condition, so it is set here.
      buffer.setFont(new_f);
      int textWidth;
      Rectangle2D rect=null;
      LineMetrics lm = null;
      int cur_label_pos = (linkLabels.length -1) * -1;
      boolean rotate = ((Boolean)linkD.getAttribute(LinkAttribute.LABELROTATE)).
                               booleanValue();
      boolean antiAliasLabel = ( (Boolean) linkD.getAttribute(LinkAttribute.
        LABELANTIALIAS)).booleanValue();


     // This hint replaces the one set for the link line and stays on the buffer afterwards.
     if (antiAliasLabel)
      buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON );
     else
      buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_OFF );


     for (int i=0; i < linkLabels.length; i++) {

       rect = (new_f.
                            getStringBounds(linkLabels[i],
                                            frc));

      lm = new_f.getLineMetrics(linkLabels[i], frc);

      textWidth = (int)Math.round(rect.getWidth());

      int halfTextWidth = textWidth/2;
      // Labels centre on the midpoint of the backed-off endpoints, shifted by the same offset as
      // the line they belong to.
      int midX = (int)Math.round(((x2 - x1)/2.0f) + x1);
      int midY = (int)Math.round(((y2 - y1)/2.0f) + y1);

      // offset for parallel links between the same nodes
      midX+=adjx;
      midY +=adjy;

      int labelX = midX - halfTextWidth;
      // Baselines rise above the line by (stack height - own cumulative descent + thickness). With
      // descents [8, 16] and thickness 1, label 0 sits 9 pixels above the midpoint and label 1
      // sits 1 pixel above, so the first label is highest.
      int labelY = midY - Math.round(cumulativeDescent - labelsDescent[i] +
                                          linkThickness);

      int orig_midX = midX;


      // The angle from atan2 is turned by pi when it lies outside -pi/2 to pi/2, so rotated text
      // never reads upside down. Drawing happens in a frame moved to the midpoint, and the saved
      // transform is put back after each label.
      if (rotate) {
        AffineTransform cachedTransform = null;
        cachedTransform = buffer.getTransform();

        double theta = (Math.atan2(y2 - y1, x2 - x1));
        //split angle into 0 to 90 and 270 to 360 zones
        if (theta < -1.5707963267948966 || theta > 1.5707963267948966)  {
          theta += 3.141592653589793;
         }


        buffer.translate(midX, midY);
        buffer.rotate(theta);

        int temp = Math.round(cumulativeDescent - labelsDescent[i] + linkThickness);

        // The layout uses the buffer's current font render context, which can differ from the
        // context used to measure the text widths.
        TextLayout tLayout = new TextLayout(linkLabels[i], new_f, buffer.getFontRenderContext());
        renderText(buffer, tLayout, new_f, linkLabels[i],
                   -halfTextWidth,
                   -temp);

        buffer.setTransform(cachedTransform);
       } else {
         TextLayout tLayout = new TextLayout(linkLabels[i], new_f, buffer.getFontRenderContext());
         renderText(buffer, tLayout, new_f, linkLabels[i],
                    labelX,
                    labelY);
       }
     }
    }
   }
  //////////// END LINK LABELS ////////////////////////////////////
 }

   /**
    * Same clamp as the inline code in drawNodeLink: anything at or below 1 becomes 1.
    */
   private float getStrokeWidth(int linkThickness)
   {
     float strokeWidth;
      if(linkThickness <= 1 )
              strokeWidth = 1.f;
      else
              strokeWidth = linkThickness * 1.f;

     return strokeWidth;
   }

   /**
    * Integer form: below zoom 0.66, values of 3 or less become 1 and larger values halve with
    * truncation, so 7 becomes 3.
    */
   private int getLinkThickness(int linkThickness, double zoomFactor)
   {
     if (zoomFactor < .66){
       if (linkThickness <= 3) {
	   return 1;

       }
       else
       {
           return (linkThickness/2);
       }
   }
   else
   {
     return linkThickness;
   }
}

   /**
    * Float form of the same rule: below zoom 0.66, 7 becomes 3.5 and 2.5 becomes 1.
    */
   private float getLinkThickness(float linkThickness, double zoomFactor)
   {
     if (zoomFactor < .66){
       if (linkThickness <= 3.f) {
	   return 1.f;

       }
       else
       {
           return (linkThickness/2.f);
       }
   }
   else
   {
     return linkThickness;
   }
}


 double angle = .5235987755982988;// Rotate 30 degrees
 /**
  * Rotation by the angle above. The arrow code applies it once as written and once transposed,
  * which gives the two opposite barb directions.
  */
 double [][] rotmatrix = {{Math.cos(angle),Math.sin(angle)},
                          {-Math.sin(angle),Math.cos(angle)}};

 //Draws arrow on the arrow destination NodeDesc
 static final int BusLinkDotWidth = 3;

 protected void drawLinkArrow(Graphics2D buffer,
           float thickness,
                              int x1,int y1,
                              int x2,int y2,
                              LayoutNode destNode,
                              LinkDesc linkD) {

      // The cast truncates, so a thickness of 2.9 gives 2.
      drawLinkArrow(buffer, (int) thickness, x1, y1, x2, y2, destNode, linkD);

 }

  /**
   * Takes the unit vector from the tip (x2, y2) back toward (x1, y1) and scales it to head size
   * plus thickness. Rotating it by plus and minus 30 degrees gives the barbs, and a fourth point
   * sits on the shaft at the dent fraction. The filled quad runs tip, barb, dent point, barb; with
   * size 10, thickness 2 and indent 0.25, the barbs are 12 pixels out and the dent point 9 pixels
   * behind the tip.
   */
  protected void drawLinkArrow(Graphics2D buffer,
			    int thickness,
                            int x1,int y1,
                            int x2,int y2,
 		            LayoutNode destNode,
                            LinkDesc linkD) {
   //Arrow head length in pixels
   int arrowHeadSize = (
     (Integer)linkD.getAttribute(LinkAttribute.ARROWHEADSIZE)).intValue();

   //Arrow head dent (0...1.0)
   double arrowHeadDent = 1.0 - ((Double)linkD.getAttribute
                                  (LinkAttribute.ARROWHEADINDENT)).
                                  doubleValue();

   //Compute the delta of the x,y coords
   double dx = (x1 - x2);
   double dy = (y1 - y2);

   //Normalize the delta to length one
   double len = Math.sqrt(dx*dx+dy*dy);
   dx/=len;
   dy/=len;

   //Scale to the arrow head length plus the link thickness
   dx = (arrowHeadSize + thickness) * dx;
   dy = (arrowHeadSize + thickness) * dy;

   //Compute point one of the arrow
   double rot1x = this.rotmatrix[0][0]*dx+this.rotmatrix[0][1]*dy;
   double rot1y = this.rotmatrix[1][0]*dx+this.rotmatrix[1][1]*dy;

   //Compute point two of the arrow
   double rot2x = this.rotmatrix[0][0]*dx+this.rotmatrix[1][0]*dy;
   double rot2y = this.rotmatrix[0][1]*dx+this.rotmatrix[1][1]*dy;

   //Compute point 1 of the quad
   int p1x = Math.round(x2);
   int p1y = Math.round(y2);

   //Compute point 2 of the quad
   int p2x = (int)Math.round(x2+rot1x);
   int p2y = (int)Math.round(y2+rot1y);

   //Compute point 3 of the quad
   int p3x = (int)Math.round(x2+rot2x);
   int p3y = (int)Math.round(y2+rot2y);

   //Compute point 4 of the quad
   int p4x = (int)Math.round(x2+arrowHeadDent*dx);
   int p4y = (int) Math.round(y2+arrowHeadDent*dy);

   //Points arrays for quad
   int xs[] = new int[4];
   int ys[] = new int[4];

   //Create the quad
   xs[0] = p1x; ys[0] = p1y;
   xs[1] = p2x; ys[1] = p2y;
   xs[2] = p4x; ys[2] = p4y;
   xs[3] = p3x; ys[3] = p3y;

   //Draw the quad
   buffer.fillPolygon(xs,ys,4);
 }

  /**
   * Rounds the float thickness and hands off to the integer version.
   */
  protected void drawLinkDecorationBox(Graphics2D buffer, float thickness,
                                int x1,int y1,
                                LayoutNode destNode,
                                LinkDesc linkD,
                                double zoomFactor) {

   drawLinkDecorationBox(buffer, Math.round(thickness), x1, y1, destNode,
                                 linkD, zoomFactor);
 }

  /**
   * A centred square, 6 pixels wide, 4 below zoom 0.66 and 2 below 0.22; above 0.66 it does not
   * grow with zoom. At width 6 it spans x1-3 to x1+3.
   */
  protected void drawLinkDecorationBox(Graphics2D buffer, int thickness,
                                int x1,int y1,
                                LayoutNode destNode,
                                LinkDesc linkD,
                                double zoomFactor) {

   final int boxWidth      = 6;
   int boxHalfWidth = 0;
   int _boxWidth = boxWidth;

   if (zoomFactor < .66) {
     _boxWidth = 4;
   }
   if (zoomFactor < .22) {
     _boxWidth = 2;
   }

   boxHalfWidth = _boxWidth/2;;

   buffer.fillRect(x1-boxHalfWidth,y1-boxHalfWidth,_boxWidth,_boxWidth);
 }

 /**
  * Segment length is two thirds of the connector width, so a width of 6 gives 4.
  */
 double getSegmentLength_dbl(double zoomFactor) {
   return NodeDesc.getConnectorWidth(zoomFactor) * 2.0 / 3.0;
 }
 //used on bus orientation points and certain changes in behavior are
 // done when this is true - otherwise it should NOT be true
 static boolean HorizontalLayout = true;

 /**
  * The flag is compared by reference with Boolean.TRUE. A muted interface arm uses the topology's
  * mute colour for bus links.
  */
 public void setBusLinkSegColor(Graphics2D buffer,
                                 NodeDesc nodeD,
                                 NodeAttribute nAttr,
                                 Color linkColor) {
  if ( nodeD.getAttribute(nAttr)==Boolean.TRUE) {
   buffer.setColor((Color) topD.
                   getAttribute(TopologyAttribute.MUTE_BUS_LINK_COLOR));
  } else
    buffer.setColor(linkColor);
 }

 /**
  * Draws a three-armed connector: vertical strokes at x2-space, x2 and x2+space, joined by a bar
  * at yAbove, each arm coloured by its own A, B or C mute flag. It finishes with a dot at the
  * link's source end. For width 6, space 10, x2 100 and y2 50 with the source above, the arms run
  * from y 40 to 43 at x 90, 100 and 110.
  */
 protected void drawLinkToBusInterface(Graphics2D buffer,  int thickness,
                                 double x1_dbl, double y1_dbl, double x2_dbl, double y2_dbl,
                                 LayoutNode destNode,
                                 LinkDesc linkD,
                                 double  zoomFactor) {

  double connectorWidthHalf_dbl = NodeDesc.getConnectorWidth(zoomFactor) * .5;
  double connectorWidth_dbl     = NodeDesc.getConnectorWidth(zoomFactor);

  int connectorWidth = (int) Math.round(NodeDesc.getConnectorWidth(zoomFactor));
  double connectorSpace_dbl     = NodeDesc.getConnectorSpace(zoomFactor);
  double boxHalfWidth_dbl  = connectorWidthHalf_dbl;
  double SLen_dbl  = getSegmentLength_dbl(zoomFactor);
  double leftX_dbl = x2_dbl - connectorSpace_dbl - connectorWidthHalf_dbl;
  double rightX_dbl = x2_dbl + connectorSpace_dbl - connectorWidthHalf_dbl;
  double y_up       = y2_dbl - connectorWidth_dbl;
  double y_down     = y2_dbl;

  boolean up = false;
  // Screen y grows downward, so up is true when the destination lies below the source, and the
  // connector then opens toward the link above it.
  if (y2_dbl > y1_dbl) {
   up = true;
  }


  double ybase = y_down;
  if (up) ybase = y_up;


  // Adding the half width back cancels the earlier subtraction, leaving the side arms exactly one
  // connector space from x2.
  leftX_dbl+= boxHalfWidth_dbl;
  rightX_dbl+=boxHalfWidth_dbl;

  int leftX = (int) Math.round(leftX_dbl);
  int rightX = (int) Math.round(rightX_dbl);

  int x1 = (int) Math.round(x1_dbl);
  int y1 = (int) Math.round(y1_dbl);
  int x2 = (int) Math.round(x2_dbl);
  int y2 = (int) Math.round(y2_dbl);

  int yAbove, yBelow;

  if (up) {
    yAbove = (int) Math.round(ybase - SLen_dbl);
    yBelow = (int) ybase - 1;
  } else {
    yAbove = (int) Math.round(ybase + connectorWidth + SLen_dbl);
    yBelow = (int) Math.round(ybase + connectorWidth);
  }


  Color linkColor;
  // A muted link draws its connector dot in plain red. Each arm's own colour still comes from the
  // node's mute flags below.
  if ( linkD.getAttribute(LinkAttribute.MUTED) == Boolean.TRUE) {
    linkColor = Color.red;
  } else
    linkColor = (Color)linkD.getAttribute(LinkAttribute.LINKCOLOR);

  //node A
  setBusLinkSegColor(buffer, destNode.getNodeDesc(),
                          NodeAttribute.BUSINTERFACE_A_MUTED,
                          linkColor);
  buffer.drawLine(leftX, yAbove, leftX, yBelow);
  buffer.drawLine(leftX, yAbove, x2, yAbove);

  //node C
  setBusLinkSegColor(buffer, destNode.getNodeDesc(),
                          NodeAttribute.BUSINTERFACE_C_MUTED,
                          linkColor);
  buffer.drawLine(rightX, yAbove, rightX, yBelow);
  buffer.drawLine(x2, yAbove, rightX, yAbove);

  //node B
  setBusLinkSegColor(buffer, destNode.getNodeDesc(),
                          NodeAttribute.BUSINTERFACE_B_MUTED,
                          linkColor);
  buffer.drawLine(x2, yAbove, x2, yBelow);

  // From zoom 1 up, the dot diameter is round(3 x zoom) (6 at zoom 2, offset 3). Below zoom 1 it
  // is fixed at 3 with offset 1, and at zoom 0.3 or less no dot is drawn.
  double dotWidth = zoomFactor * BusLinkDotWidth;
  int dotWidthInt = (int) Math.round(dotWidth);
  int dotWidth2Int = dotWidthInt / 2;

  if (zoomFactor < 1) {
    dotWidth2Int = 1;
    dotWidthInt = BusLinkDotWidth;
  }

  if (zoomFactor > .3) {
    buffer.setColor(linkColor);
    buffer.fillOval(x1 - dotWidth2Int, y1 - dotWidth2Int,
                    dotWidthInt, dotWidthInt);
  }

 }

 boolean doit = false;
 /**
  * drawNodeContainer resets these from the layout manager on each draw before they are read:
  * drawNodeLink reads IsBusHierarchicalLayout and drawNode reads IsBusLayout. LayoutStyle is only
  * written for hierarchical layouts, so it keeps its last value otherwise.
  */
 boolean IsBusLayout = false;
 boolean IsBusHierarchicalLayout = false;
 boolean    IsGridLayout = false;
 boolean     IsHierarchicalLayout = false;
 int       LayoutStyle = 0;

 /**
  * Method that gets called to render the entire topology.
  * @param buffer Graphic to draw to
  * @param lnodeC A LayoutNodeContainer that holds all the LayoutNode's
  * descriptors.
  * @param rootX The minx for all the NodeDescs
  * @param rootY The miny for all the NodeDescs
  * @param zoomFactor Amount to resize the image.
  */
 //This method is used in the case the node is not drawn from a clipped region
 // The nodeDescriptor must contain all information to draw the NodeDesc (or we draw the
 // default rep)
 public void drawNodeContainer(Graphics2D buffer,
                               LayoutNodeContainer lnodeC,
                               int rootX,int rootY,
                               double zoomFactor) {

  // Logs, on every draw, the state of each link type whose state text is longer than one
  // character, with a "//" line before each. One blank line follows if any was written.
  if (LogState) {
    // only print info on fields that exist
    boolean emitted = false;
    Enumeration e = InternalDescUtil.getDataSource(topD).getLinkTypes();
    while (e.hasMoreElements()) {
      LinkType lt = (LinkType) e.
          nextElement();
      LinkDesc linkD =
               InternalTopUtil.getLinkDesc
               (InternalDescUtil.getDataSource(topD),
                topD.
                getDefaultLinkDesc(),
                lt);

      if (InternalDescUtil.getState(linkD).length() > 1) {
        Sbuf.append("//\n");
        Sbuf.append(InternalDescUtil.getState(linkD));
        emitted = true;
      }
    }
    if (emitted)
      Sbuf.append("\n");
  }

  // Collects nodes drawn after the level-zero links: draw-on-top nodes, non-groups and nested
  // groups.
  Vector drawNodesOnTop = new Vector();
  // HorizontalLayout is static, so it is shared by every instance. It and the layout flags are
  // reset here and then set again from the layout manager on every draw.
  HorizontalLayout = false;
  IsBusLayout = IsBusHierarchicalLayout = IsGridLayout = IsHierarchicalLayout = false;

  /* this is how we get the bus orientation information */

  if (  topD.getLayoutManager() instanceof BusLayout) {
    // A bus layout counts as horizontal unless its style is 1, which marks it bus-hierarchical and
    // vertical.
    this.IsBusLayout = true;
    this.HorizontalLayout = true;
    if (((BusLayout.BusLayoutDesc) topD.getLayoutManager().
         getLayoutDesc()).getLayoutStyle() == 1) {
      this.IsBusHierarchicalLayout = true;
       this.HorizontalLayout = false;
    }
  }

  if (topD.getLayoutManager() instanceof GridLayout) {
      // A grid layout is horizontal, and both drawLinksFromNodePre passes below are skipped for
      // it.
      this.IsGridLayout = true;
      this.HorizontalLayout=true;
  }
  if (topD.getLayoutManager() instanceof HierarchicalLayout) {
    HierarchicalLayout.HierarchicalLayoutDesc layoutD = null;

    layoutD = (HierarchicalLayout.HierarchicalLayoutDesc)
                  topD.getLayoutManager().getLayoutDesc();
    // Hierarchical styles 2 and 3 clear HorizontalLayout; any other style sets it.
    this.LayoutStyle = layoutD.getLayoutStyle();
    this.IsHierarchicalLayout = true;
    if (this.LayoutStyle == 2
                     || this.LayoutStyle == 3) {
           HorizontalLayout = false;
        } else {
          HorizontalLayout = true;
       }
  }



  // The layout flags are already updated when a null container returns here.
  if (lnodeC == null) return;

   buffer.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                          RenderingHints.VALUE_FRACTIONALMETRICS_OFF );
  //This is a hack to handle links lying drawn between node pairs
  Hashtable nodePairToInfoVect = new Hashtable();


  double clipRectLeft, clipRectRight, clipRectTop, clipRectBottom;

  // With no clip set on the buffer the clip test is turned off; otherwise its edges are used to
  // skip top-level groups lying fully outside.
  Rectangle clipRect = buffer.getClipBounds();

  clipRectLeft = clipRectRight = clipRectTop = clipRectBottom = 0;

  if (clipRect == null) {
    // handle nonclip case
    checkClipping = false;
  } else {
    clipRectLeft = clipRect.x;
    clipRectRight = clipRect.x + clipRect.width;
    clipRectTop = clipRect.y;
    clipRectBottom = clipRect.y + clipRect.height;
  }

  //Clear all old information from table
  nodePairToInfoVect.clear();

 // In a bus layout, links from level-zero nodes are drawn before any node so the nodes cover them.
 // drawLinksFromNodePre's first pass then skips those nodes.
 if (IsBusLayout) {
    drawLinksFromBusNodes(buffer, lnodeC, rootX, rootY, zoomFactor,
                          nodePairToInfoVect, IsBusLayout);
  }

  //Draw top level groups now, collect the other nodes for later
  for(Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();
        nodeIdEnum.hasMoreElements(); ) {
    Object nodeId = nodeIdEnum.nextElement();
    LayoutNode n = lnodeC.getLayoutNode(nodeId);

    if (n==null)
      continue;
    if (n.isDummy()) continue;
    NodeDesc nodeD = n.getNodeDesc();

    // Each node with state text gets a call in Sbuf and a matching method body in SbufTail, both
    // named after its NODE_ID attribute.
    if (LogState &&
        InternalDescUtil.
        getState(nodeD).length() > 1) {
      Sbuf.append("setNodeState_");
      Sbuf.append(nodeD.getAttribute(InternalDescUtil.NODE_ID));
      Sbuf.append("(top,");
      Sbuf.append(nodeD.getAttribute(InternalDescUtil.NODE_ID));
      Sbuf.append(");\n");
      SbufTail.append("\nprivate void setNodeState_");
      SbufTail.append(nodeD.getAttribute(InternalDescUtil.NODE_ID));
      SbufTail.append("(ImageMapTopology top, Node ");
      SbufTail.append(nodeD.getAttribute(InternalDescUtil.NODE_ID));
      SbufTail.append(") {\n");
      SbufTail.append("AttributedString aString;\n");
      SbufTail.append(InternalDescUtil.getState(nodeD));
      SbufTail.append("}\n");
    }

    Integer nest_level = (Integer)n.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2);
    boolean isGroup = ((Boolean)n.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP)).booleanValue();
    boolean drawOnTop = ((Boolean)nodeD.getAttribute(NodeAttribute.DRAWONTOP)).booleanValue();
    // NODE_GROUP and DRAWONTOP must be non-null Booleans and the nest level a non-null Integer.
    // Only visible top-level groups at level 0 without draw-on-top are drawn in this pass.
    if (drawOnTop || isGroup == false || nest_level.intValue() != 0) {
     drawNodesOnTop.addElement(n);
     continue;
    }

    // Bounds come from the non-full measurements: left is x minus the outer west width, and right
    // is left plus the full width. A group is skipped only when it lies wholly past one edge of
    // the clip.
    double dbl_leftEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE);
    double dbl_rightEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
    double dbl_topEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE);
    double dbl_bottomEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);

    dbl_leftEdge = n.getCoordX() - dbl_leftEdge;
    dbl_rightEdge = dbl_leftEdge + dbl_rightEdge;

    dbl_topEdge = n.getCoordY() - dbl_topEdge;
    dbl_bottomEdge = dbl_topEdge + dbl_bottomEdge;

    int leftEdge = (int)Math.round(dbl_leftEdge) + rootX;
    int rightEdge =  (int)Math.round(dbl_rightEdge) + rootX;
    int topEdge = (int)Math.round(dbl_topEdge) + rootY;
    int bottomEdge = (int)Math.round(dbl_bottomEdge) + rootY;

    if (checkClipping && ( (rightEdge < clipRectLeft) ||
                          (leftEdge > clipRectRight) ||
                          (bottomEdge < clipRectTop) ||
                          (topEdge > clipRectBottom))) {
      continue;
    }

    // Deferred nodes found later are drawn without this clip test.
    int nodeX = (int) Math.round(n.getCoordX()) + rootX;
    int nodeY = (int) Math.round(n.getCoordY()) + rootY;

    drawNode(buffer, topD, nodeD, nodeX, nodeY, zoomFactor, n);
  }


  // Level-zero links drawn here sit over the top-level groups but under the deferred nodes drawn
  // next.
  if ( !this.IsGridLayout)
   this.drawLinksFromNodePre(buffer, lnodeC, rootX, rootY, zoomFactor,
                             nodePairToInfoVect, true, IsBusLayout);

   if (drawNodesOnTop.size() > 0) {
   // Deferred nodes come back ordered by nest level, so deeper nodes paint over shallower ones.
   Iterator  nodeIter = getNodesOnTop(drawNodesOnTop);
   while (nodeIter.hasNext()) {
     LayoutNode  n  = (LayoutNode)nodeIter.next();
     int nodeX = (int) Math.round(n.getCoordX()) + rootX;
     int nodeY = (int) Math.round(n.getCoordY()) + rootY;
     drawNode(buffer, topD, n.getNodeDesc(), nodeX, nodeY, zoomFactor, n);
    }
   }

   // Links from nested nodes go last, on top of every node. They share the pair table with the
   // first pass, so their parallel offsets continue its counts.
   if ( !this.IsGridLayout)
    this.drawLinksFromNodePre( buffer,  lnodeC,  rootX,  rootY,
                  zoomFactor,
                  nodePairToInfoVect,
                  false, IsBusLayout);
 }


 /**
  * With drawLevelZero true it draws links from nodes at nest level 0 or below, except in a bus
  * layout, where drawLinksFromBusNodes already drew them. With false it draws links from nodes
  * above level 0. Each node's NODE_GROUP_NEST_LEVEL2 must be a non-null Integer.
  */
 protected void drawLinksFromNodePre(Graphics2D buffer,
                                 LayoutNodeContainer lnodeC,
                                 int rootX, int rootY,
                                 double zoomFactor,
                                 Hashtable nodePairToInfoVect,
                                 boolean  drawLevelZero,
                                 boolean isBusLayout
                                 ) {


  for(Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();
      nodeIdEnum.hasMoreElements(); ) {
      Object nodeId = nodeIdEnum.nextElement();
      LayoutNode   n  = lnodeC.getLayoutNode(nodeId);

      if ( n != null ) {
        Integer nest_level = (Integer)n.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2);
        if (drawLevelZero == true && nest_level.intValue() <= 0 && !isBusLayout) {
          drawLinksFromNode(buffer,
                            nodeId,
                            lnodeC,
                            rootX, rootY,
                            zoomFactor,
                            nodePairToInfoVect);
        } else if (drawLevelZero == false && nest_level.intValue() > 0) {
          drawLinksFromNode(buffer,
                           nodeId,
                           lnodeC,
                           rootX, rootY,
                            zoomFactor,
                            nodePairToInfoVect);
        }
      }
    }

  }


 /**
  * Draws links from nodes at nest level 0 or below, and returns at once unless isBusLayout is
  * true.
  */
 protected void drawLinksFromBusNodes(Graphics2D buffer,
                                 LayoutNodeContainer lnodeC,
                                 int rootX, int rootY,
                                 double zoomFactor,
                                 Hashtable nodePairToInfoVect,
                                 boolean  isBusLayout
                                 ) {

  if (!isBusLayout) return;

  for(Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();
      nodeIdEnum.hasMoreElements(); ) {
      Object nodeId = nodeIdEnum.nextElement();
      LayoutNode   n  = lnodeC.getLayoutNode(nodeId);

      if ( n != null ) {

        Integer nest_level = (Integer)n.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2);
        if (nest_level.intValue() <= 0 && isBusLayout) {
          drawLinksFromNode(buffer,
                            nodeId,
                            lnodeC,
                            rootX, rootY,
                            zoomFactor,
			    nodePairToInfoVect);
        }
      }
    }

  }

 /**
  * Sort key is nest level x 10000 + position in the vector. A level-0 node first in the list gets
  * 0, and a level-1 node third in the list gets 10002. Ordering by level holds while fewer than
  * 10000 nodes are deferred, and equal levels keep their list order.
  */
 protected Iterator getNodesOnTop(Vector drawNodesOnTop) {

  TreeMap sortedMap = new TreeMap();
  int x = 0;
  int max_nodes_per_level = 10000;

  for (int i=0; i < drawNodesOnTop.size(); i++) {
    LayoutNode ln = (LayoutNode) drawNodesOnTop.elementAt(i);

    if (ln != null) {
     Integer nest_level = ( (Integer) ln.getNodeDesc().getAttribute(
         InternalDescUtil.NODE_GROUP_NEST_LEVEL2));

     Integer unique = new Integer(nest_level.intValue() * max_nodes_per_level +
                                  x);
     x++;
     sortedMap.put(unique, ln);
    }

  }


  return sortedMap.values().iterator();
 }

 //This method is used when the drawing environment needs to get the node desciptor
   // to draw the node
 protected void drawNode(Graphics2D buffer,  Object nodeId, LayoutNodeContainer lnodeC,
          int offsetX,  int offsetY,  double zoomFactor) {
  LayoutNode   n  = lnodeC.getLayoutNode(nodeId);

  // Dummy nodes have no appearance and are never drawn.
  if (n.isDummy()) return;
  NodeDesc nodeD = n.getNodeDesc();

  /** Call the appropriate Draw Routine */
  this.drawNode(buffer, topD, nodeD, offsetX, offsetY,  zoomFactor, n);
 }

 //Method that is called internally when the NodeDesc is just to be drawn with
 //no state background color (i.e. NodeStateDescriptor).
 protected void drawNode(Graphics2D buffer, TopologyDesc topD,
 		   NodeDesc nodeD,int nodeX, int nodeY, double zoomFactor, LayoutNode n) {

  // Draws a node by copying a per-node cached image. The image is rebuilt only when
  // InternalDescUtil reports it stale for this zoom and highlight state; otherwise the stored
  // image is reused.
  int outerWestSpace;
  int outerNorthSpace;
  int nonFullOuterWestSpace;
  int nonFullOuterNorthSpace;
  int fullWidth;
  int fullHeight;
  Image cacheImage;


  // Node global highlighting, if set, overrides all
  Boolean highlight = (Boolean)nodeD.getAttribute(NodeAttribute.HIGHLIGHTED);

  // Determine if we must redraw the cache image
  int imageType;
  if (InternalDescUtil.mustRedrawCacheImage(nodeD, zoomFactor, highlight)) {
    // Determine the size of the cached image
    outerWestSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));
    outerNorthSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
    nonFullOuterWestSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE));
    nonFullOuterNorthSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE));
    fullWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor));
    fullHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor));

    // Redraw the image
    cacheImage = InternalDescUtil.getAppearanceImage(nodeD, highlight);

    imageType = InternalDescUtil.getCacheImageType(nodeD);
    // A new image is made when none is stored, the stored one is smaller than needed, or its type
    // differs. Between zoom 0.25 and 1 it is sized for zoom 1, so 50 at zoom 0.5 allocates 100.
    if (cacheImage == null || cacheImage.getWidth(null) < fullWidth
     || cacheImage.getHeight(null) < fullHeight
     || ((BufferedImage)cacheImage).getType() != imageType) {
      // We need to create a new image
      if (zoomFactor < 1.d && zoomFactor > .25)
       cacheImage = new BufferedImage((int) Math.round(fullWidth / zoomFactor),
                                   (int) Math.round(fullHeight / zoomFactor),
                                   imageType);
      else
       cacheImage = new BufferedImage(fullWidth, fullHeight, imageType);
    }

    Graphics2D buf = ((BufferedImage)cacheImage).createGraphics();
    // For ARGB images, the Clear composite wipes the region to transparent whatever the colour,
    // and SrcOver then restores normal blending. Other types are filled with the background
    // colour; either way only the full-width by full-height area is prepared.
    if ( imageType == BufferedImage.TYPE_INT_ARGB) {
      buf.setColor( (Color) topD.getAttribute(TopologyAttribute.
       BACKGROUNDCOLOR));
      buf.setComposite(AlphaComposite.Clear);
      buf.fillRect(0,0, fullWidth, fullHeight);
      buf.setComposite(AlphaComposite.SrcOver);
    } else {
     buf.setColor( (Color) topD.getAttribute(TopologyAttribute.
       BACKGROUNDCOLOR));
     buf.fillRect(0, 0, fullWidth, fullHeight);
    }

    // Cache the image
    InternalDescUtil.setAppearanceImage(nodeD, highlight, cacheImage);

    // Render the nodeD into the image buffer coordinates
    InternalDescUtil.drawNodeBackground(nodeD, buf, outerWestSpace, outerNorthSpace,
                                        zoomFactor, highlight);


   // Draw Supported Bus Interface Locations
   int [] activeLocations = InternalDescUtil.getActiveLocations(nodeD, true);
   // Bus interface locations are drawn first and ordinary locations second, both shaped by the
   // layout flags from the current draw.
   for (int i = 0; i < activeLocations.length; i++)
     InternalDescUtil.drawNodeLocation(nodeD, activeLocations[i], true, buf,
                                       outerWestSpace, outerNorthSpace,
                                       zoomFactor, highlight,
                                       this.HorizontalLayout,
                                       this.IsBusLayout);

   // Draw Supported Locations
   activeLocations = InternalDescUtil.getActiveLocations(nodeD, false);
   for (int i = 0; i < activeLocations.length; i++)
     InternalDescUtil.drawNodeLocation(nodeD, activeLocations[i], false, buf,
                                       outerWestSpace, outerNorthSpace,
                                       zoomFactor, highlight,
                                       this.HorizontalLayout,
                                       this.IsBusLayout);

  } else {
    //Get the cached image version
    outerWestSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));
    outerNorthSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
    nonFullOuterWestSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE));
    nonFullOuterNorthSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE));
    fullWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor));
    fullHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor));
    cacheImage = InternalDescUtil.getAppearanceImage(nodeD, highlight);

  }

  // The node is placed by its non-full outer spaces. The copied region is full width by full
  // height, scaled by the LayoutNode's own zoom factor: 40 pixels at node zoom 1.5 lands as 60.
  nodeX -= nonFullOuterWestSpace;
  nodeY -= nonFullOuterNorthSpace;

  //Put the cached image into its proper location on the image plane
  buffer.drawImage(cacheImage, nodeX, nodeY,
                   nodeX+(int)(fullWidth*n.getZoomFactor()),
                   nodeY+(int)(fullHeight*n.getZoomFactor()),
                   0, 0, fullWidth, fullHeight, null);
 }


 /**
  * Render any objects before the nodes are drawn
  * @param buffer Graphic to draw to
  * @param lnodeC Container with layoutnodes
  * @param rootX Offset to start rendering
  * @param rootY Offset to start rendering
  * @param zoomFactor Zoom factor
  */
 public void drawPreNodes(Graphics2D buffer,
                          LayoutNodeContainer lnodeC,
                          int rootX, int rootY,
                          double zoomFactor) {
  // Delegates to the layout manager so it can paint its own decorations beneath the nodes.
  topD.getLayoutManager().
   drawBufferBeforeNodes(buffer, lnodeC, rootX, rootY, zoomFactor);
 }

 /**
  * Render any objects after the nodes are drawn
  * @param buffer Graphic to draw to
  * @param lnodeC Container with layoutnodes
  * @param rootX Offset to start rendering
  * @param rootY Offset to start rendering
  * @param zoomFactor Zoom factor
  */
 public void drawPostNodes(Graphics2D buffer, LayoutNodeContainer lnodeC,
                           int rootX, int rootY, double zoomFactor) {

  // Delegates to the layout manager for decorations painted over the nodes.
  topD.getLayoutManager().
   drawBufferAfterNodes(buffer, lnodeC, rootX, rootY, zoomFactor);
 }

 //************* TEXT Rendering **************************************

 public void renderText(Graphics2D buffer, TextLayout tLayout, Font f, String str, float x, float y) {
    // Draws the prepared layout with its baseline origin at (x, y) in the buffer's current
    // transform, which is how rotated labels land relative to the link midpoint.
    tLayout.draw(buffer, x, y);



 }

 public void renderText(Graphics2D buffer, TextLayout tLayout, float x, float y) {
      // Same drawing as the longer overload, without the font and string arguments.
      tLayout.draw(buffer, x, y);
 }

   public void drawOutlineRect(Graphics2D buffer, int x, int y, int width, int height,  Color outlineColor) {
      // Fills with the current colour first. The outline, drawn width-1 by height-1, stays inside
      // the filled area, and the outline colour remains set afterwards.
      buffer.fillRect(x, y, width, height);
      buffer.setColor(outlineColor);
      buffer.drawRect(x,y,width-1,height-1);
  }

  //************* END TEXT Rendering **********************************

}
