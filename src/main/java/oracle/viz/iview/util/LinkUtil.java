/*
 * Shortens a straight link between two laid-out nodes so that its ends stop at the nodes' edges
 * rather than at their connection points. doBackOff takes the raw end points and asks
 * getBackOffAdjustments, for each non-dummy node, for the distances from its connection point to
 * that node's top, bottom, left and right edges; the connection location constant decides which
 * distances apply. It then slides each end along the line by the matching distance. Each node's
 * vertical span limits how far an end may slide; past that span, the end is re-placed using the
 * top or bottom distance. Results land in the public x1, y1, x2 and y2 fields, which every
 * doBackOff call overwrites.
 */
package oracle.viz.iview.util;

import java.util.HashSet;
import java.util.Set;

import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.NodeDesc;

/** Internal utility class that backs link end points off the edges of the nodes they connect. */
public class LinkUtil
{


  /**
   * Location keys whose vertical limits in doBackOff use only the inner height, leaving out the
   * outer north and south bands. The static block below fills it once, and doBackOff tests
   * membership with contains, so a location matches by Integer equality.
   */
  protected static Set locsThatOnlyKnowInner;
  /** This is X1 for line that is backed off from actual connections on nodes. */
  public double x1 = 0;
  /** This is Y1 for line that is backed off from actual connections on nodes. */
  public double y1 = 0;
  /** This is X2 for line that is backed off from actual connections on nodes. */
  public double x2 = 0;
  /** This is Y2 for line that is backed off from actual connections on nodes. */
  public double y2 = 0;

  /**
   * Slot indexes into the four-element array that getBackOffAdjustments fills. doBackOff reads
   * offsets[0] to offsets[3] directly, so these values must stay 0 to 3 in this top, bottom, left,
   * right order.
   */
  public static final int OFFSET_TO_TOP_EDGE = 0;
  public static final int OFFSET_TO_BOTTOM_EDGE = 1;
  public static final int OFFSET_TO_LEFT_EDGE = 2;
  public static final int OFFSET_TO_RIGHT_EDGE = 3;

  
  // Locations whose edges are measured against the inner box of the node only.
  static
  {
    // Nine inner-only keys in total: four edge midpoints, four corners and the center of the inner
    // box.
    locsThatOnlyKnowInner = new HashSet();
    locsThatOnlyKnowInner.add(LayoutManager.LOC_LEFTINNER_CENTERINNER_INNERONLY);
    locsThatOnlyKnowInner.add(LayoutManager.LOC_RIGHTINNER_CENTERINNER_INNERONLY);
    locsThatOnlyKnowInner.add(LayoutManager.LOC_CENTERINNER_TOPINNER_INNERONLY);
    locsThatOnlyKnowInner.add(LayoutManager.LOC_CENTERINNER_BOTTOMINNER_INNERONLY);

    locsThatOnlyKnowInner.add(LayoutManager.LOC_LEFTINNER_TOPINNER_INNERONLY);
    locsThatOnlyKnowInner.add(LayoutManager.LOC_RIGHTINNER_TOPINNER_INNERONLY);
    locsThatOnlyKnowInner.add(LayoutManager.LOC_LEFTINNER_BOTTOMINNER_INNERONLY);
    locsThatOnlyKnowInner.add(LayoutManager.LOC_RIGHTINNER_BOTTOMINNER_INNERONLY);

    locsThatOnlyKnowInner.add(LayoutManager.LOC_CENTERINNER_CENTERINNER_INNERONLY);
  }

  /** Default, blank constructor for LinkUtils. */
  public LinkUtil()
  {
  }

  /**
   * Backs the end points of the line (x1,y1)-(x2,y2) off so that the line is not drawn
   * past the edges of the nodes it comes from or goes to. The result is stored in the
   * x1, y1, x2 and y2 fields.
   *
   * @param refX  root X
   * @param refY  root Y
   * @param p1node source node of the line
   * @param p2node destination node of the line
   * @param p1exit location of the connection on the source node
   * @param p2exit location of the connection on the destination node
   * @param x1 starting x
   * @param y1 starting y
   * @param x2 ending x
   * @param y2 ending y 
   * @param zoom the zoom factor for the overall tree.
   */
  public void doBackOff(double refX, double refY, 
                        LayoutNode p1node, LayoutNode p2node, 
                        Integer p1exit, Integer p2exit,
                        double x1, double y1, double x2, double y2, double zoom)
  {
      // The parameters are reassigned below, so the unmoved values are kept here for the vertical
      // test, the direction test and the fallbacks that compare against the original y.
      double x1orig = x1;
      double y1orig = y1;
      double x2orig = x2;
      double y2orig = y2;

      // Seeding the fields with the inputs makes the unchanged line the result when the dummy
      // check below returns early.
      this.x1 = x1;
      this.y1 = y1;
      this.x2 = x2;
      this.y2 = y2;

      double denomx = x1orig - x2orig;
      double denomy = y1orig - y2orig;

      double dist = Math.sqrt(denomx*denomx + denomy*denomy);
      denomx /= dist;
      denomy /= dist;
      
      // Dummy destination nodes keep the original end points.
      if(p2node.isDummy()){
          // The return comes before any offset is applied, so a dummy destination also leaves the
          // source end where it was.
          return;
      }

      // mv and c describe the line y = mv*x + c through the original ends. For example, (0,0) to
      // (100,50) gives mv = 0.5 and c = 0. When x1 equals x2 the slope is not finite, but the
      // vertical branch below never reads mv or c.
      double mv = (y2-y1)/(x2-x1); //Slope through the actual chop-points
      double c  = y2 - mv*x2;

      // The destination node
      NodeDesc pnd = p2node.getNodeDesc();
      // The destination's own zoom factor multiplies each of its measurements below, on top of the
      // tree zoom that getMeasurement receives.
      double p1nzoom = p2node.getZoomFactor();

      // The source node
      NodeDesc cnd = p1node.getNodeDesc();
      double cnzoom = p1node.getZoomFactor();

      // Determine chops for the destination node
      double p1nodeHeight =   pnd.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoom, Boolean.FALSE)*p1nzoom;
      // The outer north and south heights extend the destination's vertical span above and below
      // its inner height.
      double p1nodeOaboveH = pnd.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoom, Boolean.FALSE)*p1nzoom;
      double p1nodeObelowH = pnd.getMeasurement(NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT, zoom, Boolean.FALSE)*p1nzoom;

      // Determine chops for the source node
      double cqnodeHeight = cnd.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoom, Boolean.FALSE)*cnzoom;
      // The same three heights for the source node, scaled by the source's own zoom factor.
      double cqnodeOaboveH = cnd.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoom, Boolean.FALSE)*cnzoom;
      double cqnodeObelowH = cnd.getMeasurement(NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT, zoom, Boolean.FALSE)*cnzoom;

      // Tol and Tip are the top and bottom y of the destination's outer box, in link coordinates
      // shifted by refY. Example: refY 100, coordY 20, outer north 5, height 40, outer south 8
      // gives Tol 115 and Tip 168.
      double p1nodeTol = refY + p2node.getCoordY() - p1nodeOaboveH;
      double p1nodeTip = refY + p2node.getCoordY() + p1nodeHeight + p1nodeObelowH;

      // The same span for the source node; y grows downward, so Tol is always the smaller value
      // when the heights are non-negative.
      double cqnodeTol = refY + p1node.getCoordY() - cqnodeOaboveH;
      double cqnodeTip = refY + p1node.getCoordY() + cqnodeHeight + cqnodeObelowH;

      // Offsets start at zero, so a dummy node's end keeps its place; in a sloped case x moves by
      // 0 and y recomputes to the same point on the line.
      double offsetToParentTopEdge = 0;
      double offsetToParentBottomEdge = 0;
      double offsetToParentLeftEdge = 0;
      double offsetToParentRightEdge = 0;

      double offsetToChildTopEdge = 0;
      double offsetToChildBottomEdge = 0;
      double offsetToChildLeftEdge = 0;
      double offsetToChildRightEdge = 0;

      // Inner-only locations ignore the outer box when limiting the end points.
      if(locsThatOnlyKnowInner.contains(p2exit)){
        // For an inner-only location the span shrinks to the inner box; with the numbers above it
        // becomes 120 to 160.
        p1nodeTol = refY + p2node.getCoordY();
        p1nodeTip = refY + p2node.getCoordY() + p1nodeHeight;
      }
      if(locsThatOnlyKnowInner.contains(p1exit)){
        cqnodeTol = refY + p1node.getCoordY();
        cqnodeTip = refY + p1node.getCoordY() + cqnodeHeight;
      }

      boolean backoff = false;
      // One array serves both nodes, so the destination's values are copied into named locals
      // before the source call overwrites the array.
      double[] offsets = new double[4];
      if(p2node.isDummy()){
        offsetToChildBottomEdge = 0;
        offsetToChildLeftEdge = 0;
        offsetToChildRightEdge = 0;
        offsetToChildTopEdge = 0;
      }else{
        // offsets[] is 0-based (top,bottom,left,right).
        getBackOffAdjustments(offsets, p2exit, p2node, zoom);
        // Slots are copied by index: 0 top, 1 bottom, 2 left, 3 right.
        offsetToChildBottomEdge = offsets[1];
        offsetToChildLeftEdge = offsets[2];
        offsetToChildRightEdge = offsets[3];
        offsetToChildTopEdge = offsets[0];        
      }

      if(p1node.isDummy()){
        offsetToParentBottomEdge = 0;
        offsetToParentLeftEdge = 0;
        offsetToParentRightEdge = 0;
        offsetToParentTopEdge = 0;
      }else{
        // Same lookup for the source end, using the source's connection location.
        getBackOffAdjustments(offsets, p1exit, p1node, zoom);
        offsetToParentBottomEdge = offsets[1];
        offsetToParentLeftEdge = offsets[2];
        offsetToParentRightEdge = offsets[3];
        offsetToParentTopEdge = offsets[0];
      }

      
      // First, compute vertical line, otherwise...
      if(x1orig == x2orig)
      {
        // The vertical case moves only y, by the top or bottom distance. Example: y1 50, y2 200,
        // child top 20, parent bottom 30 gives y1 80 and y2 180.
        x2 = x2orig;
        y2 = y2orig;
        // A smaller y means higher on screen: the link leaves the source's bottom and enters the
        // destination's top. Otherwise it leaves the source's top and enters the destination's
        // bottom.
        if (y1orig < y2orig) // source on top, destination on bottom
        {
          // backoff y2
          y2 -= offsetToChildTopEdge;

          // backoff y1
          y1 += offsetToParentBottomEdge;
        }
        else  // source on bottom, destination on top
        {
          // backoff y2
          y2 += offsetToChildBottomEdge;

          // backoff y1
          y1 -= offsetToParentTopEdge;
        }

      }
      // ... next compute lines that go left to right if not vertical
      else if(x1orig<x2orig){

        // Back off x2
        x2 = x2orig - offsetToChildLeftEdge;
        // Here the destination lies to the right, so its end first moves left by the left distance
        // and y is taken from the line. Example: mv 0.5, c 0, x2 100, left distance 20 gives x2 80
        // and y2 40.
        y2 = mv*x2 + c;
        // If that y lies above the destination's span, the line actually enters through the top
        // edge. The end is then placed by the top distance, and x is solved from the line as (y -
        // c) / mv.
        if(y2 < p1nodeTol)
        { // y2 is too high, bump it down to topedge
          y2 = y2orig - offsetToChildTopEdge;
          // A zero top distance leaves y at its original value, so x goes straight back to the
          // original x instead of being solved from the line.
          if(y2 == y2orig)
            x2 = x2orig;
          else
           x2 = (y2 - c)/mv;
        }
        else if(y2 > p1nodeTip)
        { //y2 is too low, bump it up to bottom edge
          // The same as the branch above, for a line entering through the bottom edge: y moves
          // down by the bottom distance.
          y2 = y2orig + offsetToChildBottomEdge;
          if(y2 == y2orig)
            x2 = x2orig;
          else
           x2 = (y2 - c)/mv;
        }

        // Back off x1
        x1 += offsetToParentRightEdge;
        // The source end moves right by the source's right distance, then y is re-read from the
        // same line equation.
        y1 = mv*x1 + c;
        // The source's own span decides whether the line leaves through the top or bottom edge
        // instead of the right side; in either case x is solved back from the line.
        if(y1 < cqnodeTol)
        { // y1 is too high, bump it down to topedge
          y1 = y1orig - offsetToParentTopEdge;
          if(y1 == y1orig)
            x1 = x1orig;
          else
           x1 = (y1 - c)/mv;       
        }
        else if (y1 > cqnodeTip)
        { //y1 is too low, bump it up to bottom edge
          y1 = y1orig + offsetToParentBottomEdge;
          if(y1 == y1orig)
            x1 = x1orig;
          else
           x1 = (y1 - c)/mv;       
        }

      }
      // ... otherwise the line goes right to left
      else
      {
        // Back off x2
        x2 = x2orig + offsetToChildRightEdge;
        // The right-to-left case mirrors the one above: the destination lies to the left, so its
        // end moves right by its right distance.
        y2 = mv*x2 + c;
        // The same top and bottom span checks as in the left-to-right case, using the
        // destination's Tol and Tip.
        if(y2 < p1nodeTol)
        { // y2 is too high, bump it down to topedge
          y2 = y2orig - offsetToChildTopEdge;
          if(y2 == y2orig)
            x2 = x2orig;
          else
           x2 = (y2 - c)/mv;
        }
        else if(y2 > p1nodeTip)
        { //y2 is too low, bump it up to bottom edge
          y2 = y2orig + offsetToChildBottomEdge;
          if(y2 == y2orig)
            x2 = x2orig;
          else
           x2 = (y2 - c)/mv;
        }        

        // The source end moves left by its left distance, because the link leaves the source on
        // its left side here.
        x1 = x1orig - offsetToParentLeftEdge;
        y1 = mv*x1 + c;
        // If the source end leaves the source's vertical span, it is placed by the top or bottom
        // distance, with x taken from the line.
        if(y1 < cqnodeTol)
        { // y1 is too high, bump it down to topedge
          y1 = y1orig - offsetToParentTopEdge;
          if(y1 == y1orig)
            x1 = x1orig;
          else
           x1 = (y1 - c)/mv;
        }
        else if(y1 > cqnodeTip)
        { //y1 is too low, bump it up to bottom edge
          y1 = y1orig + offsetToParentBottomEdge;
          if(y1 == y1orig)
            x1 = x1orig;
          else
           x1 = (y1 - c)/mv;
        }

      }

      // The fields hold the result only after the whole method runs; callers read them after each
      // call.
      this.x1=x1;
      this.y1=y1;
      this.x2=x2;
      this.y2=y2;
  }

  /**
   * The only purpose for this is to encapsulate the functionality.
   * 
   * @param retArray 0-based array (top,bottom,left,right).  These are from the centerPoint of the
   *   node to the edge indicated.
   * @param edge location of the connection on the node
   * @param n The node to construct the adjustments for
   * @param zoomFactor the zoom factor for the overall tree.
   */
  public static void getBackOffAdjustments(double[] retArray, Integer edge, LayoutNode n, double zoomFactor)
  {
      // The node's own zoom factor scales the measurements below, and the tree zoom goes to
      // getMeasurement.
      double nodeZoomFactor = n.getZoomFactor();
      NodeDesc nodeD = n.getNodeDesc();
      
      // The node-group flag is read from the description's attributes and only matters for the
      // center-center location.
      Boolean isNodeGroup = (Boolean) nodeD.getAttribute(InternalDescUtil.NODE_GROUP);

      // The two center terms are used only in the non-group center-center branch below.
      double nodeCenterY = nodeD.getMeasurement(NodeDesc.MEASUREMENT_INNER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE) +
                           nodeD.getMeasurement(NodeDesc.MEASUREMENT_CENTER_HEIGHT, zoomFactor, Boolean.FALSE)/2 * nodeZoomFactor;

      double nodeCenterX = nodeD.getMeasurement(NodeDesc.MEASUREMENT_INNER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE) +
                           nodeD.getMeasurement(NodeDesc.MEASUREMENT_CENTER_WIDTH, zoomFactor, Boolean.FALSE)/2 * nodeZoomFactor;

      // Normal sizes are the inner box. The full sizes and the four outer bands come straight from
      // the node description.
      double normalNodeWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor, Boolean.FALSE) * nodeZoomFactor;
      double normalNodeHeight = nodeD.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, Boolean.FALSE) * nodeZoomFactor;

      double fullNodeWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE) * nodeZoomFactor;
      double fullNodeHeight = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE) * nodeZoomFactor;

      double outerNorthHeight =  nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE) * nodeZoomFactor;
      double outerEastWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_EAST_WIDTH, zoomFactor, Boolean.FALSE) * nodeZoomFactor;
      double outerSouthHeight = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT, zoomFactor, Boolean.FALSE) * nodeZoomFactor;
      double outerWestWidth =  nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE) * nodeZoomFactor;

      // Each location constant names where the connection point sits horizontally and vertically
      // (inner or full box, left, center or right, top, center or bottom). Each branch writes that
      // point's distances to the four edges. If no branch matches, retArray keeps whatever values
      // it held on entry.
      if(edge == LayoutManager.LOC_CENTERINNER_CENTERINNER){
        
          // Node groups are chopped at their inner box,
          // the same way as the innerOnly positions.
          if(isNodeGroup==Boolean.TRUE){
              // A node group uses half its inner size on every side, the same result as
              // LOC_CENTERINNER_CENTERINNER_INNERONLY.
              retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight/2;
              retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight/2;

              retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth/2;
              retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth/2;                            
          }else{
            // The vertical distances add the outer north or south band to the center term.
            retArray[OFFSET_TO_TOP_EDGE]=nodeCenterY + outerNorthHeight;
            retArray[OFFSET_TO_BOTTOM_EDGE]=nodeCenterY + outerSouthHeight;

            // Right and left use half of nodeCenterX, and the left side also adds the inner west
            // width, so the two sides are not symmetric.
            retArray[OFFSET_TO_RIGHT_EDGE]=nodeCenterX/2 + outerEastWidth;
            // The inner west width is read only for this left distance.
            double nodeInnerWestWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_INNER_WEST_WIDTH, zoomFactor, Boolean.FALSE) * nodeZoomFactor;
            retArray[OFFSET_TO_LEFT_EDGE]=nodeCenterX/2 + outerWestWidth + nodeInnerWestWidth;          
          }

      }else if (edge == LayoutManager.LOC_CENTER_EAST){
          // LOC_CENTER_EAST yields zero on every side, so an end using it stays at its connection
          // point.
          retArray[OFFSET_TO_TOP_EDGE]=0;
          retArray[OFFSET_TO_BOTTOM_EDGE]=0;
          retArray[OFFSET_TO_RIGHT_EDGE]=0;
          retArray[OFFSET_TO_LEFT_EDGE]=0;          
      }
      else if (edge == LayoutManager.LOC_CENTERINNER_CENTERFULL){
        // The point is centered on the full height and on the inner width. Example: normal width
        // 60 and outer east 5 give a right distance of 35.
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth/2 +outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth/2 + outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_CENTERINNER_CENTERINNER_INNERONLY){
        // Inner-only center: half the inner height up and down, half the inner width to each side,
        // with no outer bands.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight/2;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight/2;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth/2;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth/2;      
      }
      else if (edge == LayoutManager.LOC_CENTERFULL_CENTERFULL){
        // Full center: half the full height and half the full width on every side.
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth/2;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth/2;   
      }
      else if (edge == LayoutManager.LOC_CENTERFULL_CENTERINNER){
        // The point is centered on the inner height and the full width, so the outer bands add to
        // the vertical halves only.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight/2 + outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight/2+outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth/2;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth/2;   
      }
      else if (edge == LayoutManager.LOC_CENTERFULL_TOPINNER){
        // The point sits on the inner top. Above it lies only the outer north band; below it lie
        // the inner height plus the outer south band. Example: height 40, north 5, south 8 gives
        // top 5 and bottom 48.
        retArray[OFFSET_TO_TOP_EDGE]=outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight+outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth/2;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth/2;   
      }
      else if (edge == LayoutManager.LOC_CENTERFULL_TOPFULL){
        // The point sits on the full top, so nothing lies above it and the whole full height lies
        // below.
        retArray[OFFSET_TO_TOP_EDGE]=0;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth/2;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth/2;   
      }
      else if (edge == LayoutManager.LOC_CENTERINNER_TOPINNER_INNERONLY){
        // Inner-only top: zero up, inner height down, half the inner width to each side.
        retArray[OFFSET_TO_TOP_EDGE]=0;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth/2;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth/2;   
      }
      else if (edge == LayoutManager.LOC_CENTERINNER_TOPINNER){
        // Inner top with the outer bands added: north band above, inner height plus south band
        // below, half inner width plus east or west band sideways.
        retArray[OFFSET_TO_TOP_EDGE]=outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight+outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth/2 + outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth/2 +outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_CENTERINNER_TOPFULL){
        // Full top with inner horizontal centering: zero up, full height down.
        retArray[OFFSET_TO_TOP_EDGE]=0;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth/2 + outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth/2 + outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_CENTERFULL_BOTTOMINNER){
        // The bottom cases mirror the top ones. On the inner bottom, the inner height plus the
        // north band lies above and only the south band lies below.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight + outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth/2;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth/2;   
      }
      else if (edge == LayoutManager.LOC_CENTERFULL_BOTTOMFULL){
        // Full bottom: the whole full height lies above and nothing below.
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=0;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth/2;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth/2;   
      }
      else if (edge == LayoutManager.LOC_CENTERINNER_BOTTOMINNER_INNERONLY){
        // Inner-only bottom: inner height up, zero down.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=0;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth/2;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth/2;   
      }
      else if (edge == LayoutManager.LOC_CENTERINNER_BOTTOMINNER){
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight + outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth/2 + outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth/2 +outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_CENTERINNER_BOTTOMFULL){
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=0;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth/2 + outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth/2 + outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_LEFTFULL_CENTERINNER){
        // Left-full locations sit on the full box's left side, so the left distance is zero and
        // the right distance is the whole full width.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight/2 + outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight/2 + outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=0;   
      }
      else if (edge == LayoutManager.LOC_LEFTFULL_CENTERFULL){
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=0;   
      }
      else if (edge == LayoutManager.LOC_LEFTINNER_TOPFULL){
        // On the inner left side, only the outer west band lies to the left, and the inner width
        // plus the east band lies to the right.
        retArray[OFFSET_TO_TOP_EDGE]=0;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth + outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_LEFTINNER_BOTTOMFULL){
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=0;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth + outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_LEFTINNER_TOPINNER_INNERONLY){
        // Inner-only top-left corner: zero up and left, the inner height down and the inner width
        // right.
        retArray[OFFSET_TO_TOP_EDGE]=0;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=0;   
      }
      else if (edge == LayoutManager.LOC_LEFTINNER_BOTTOMINNER_INNERONLY){
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=0;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=0;   
      }
      else if (edge == LayoutManager.LOC_LEFTINNER_CENTERINNER_INNERONLY){
        // Inner-only left midpoint: half the inner height up and down, zero left, the full inner
        // width right.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight/2;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight/2;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=0;   
      }
      else if (edge == LayoutManager.LOC_LEFTINNER_CENTERINNER){
        // Inner left midpoint with bands: half the inner height plus the north or south band, the
        // west band left, the inner width plus the east band right.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight/2+ outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight/2+outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth + outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_LEFTINNER_CENTERFULL){
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth + outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=outerWestWidth;   
      }

      else if (edge == LayoutManager.LOC_RIGHTFULL_CENTERINNER){
        // Right-full locations mirror the left-full ones: zero to the right and the full width to
        // the left.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight/2 + outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight/2+outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=0;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth;   
      }
      else if (edge == LayoutManager.LOC_RIGHTFULL_CENTERFULL){
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_RIGHT_EDGE]=0;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth;   
      }
      else if (edge == LayoutManager.LOC_RIGHTINNER_CENTERINNER_INNERONLY){
        // Inner-only right midpoint: zero right and the whole inner width left.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight/2;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight/2;
        retArray[OFFSET_TO_RIGHT_EDGE]=0;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth;
      }
      else if (edge == LayoutManager.LOC_RIGHTINNER_TOPINNER_INNERONLY){
        retArray[OFFSET_TO_TOP_EDGE]=0;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=0;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth;
      }
      else if (edge == LayoutManager.LOC_RIGHTINNER_CENTERINNER){
        // On the inner right side, only the east band lies to the right, and the inner width plus
        // the west band lies to the left.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight/2+ outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight/2+outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth + outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_RIGHTINNER_CENTERFULL){
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight/2;
        retArray[OFFSET_TO_RIGHT_EDGE]=outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth + outerWestWidth;   
      }

      else if (edge == LayoutManager.LOC_LEFTINNER_TOPINNER){
        // Inner top-left corner with bands: the north band up, the inner height plus the south
        // band down, the west band left.
        retArray[OFFSET_TO_TOP_EDGE]=outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight+outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth + outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_LEFTFULL_TOPFULL){
        // Full top-left corner: zero up and left, the full height down and the full width right.
        retArray[OFFSET_TO_TOP_EDGE]=0;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]= fullNodeWidth;
        retArray[OFFSET_TO_LEFT_EDGE]= 0;   
      }
      else if (edge == LayoutManager.LOC_LEFTFULL_TOPINNER){
        retArray[OFFSET_TO_TOP_EDGE]=outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight+outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=0;   
      }

      else if (edge == LayoutManager.LOC_RIGHTINNER_TOPINNER){
        // Inner top-right corner: the north band up, the east band right, the inner width plus the
        // west band left.
        retArray[OFFSET_TO_TOP_EDGE]=outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight+outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth +outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_RIGHTINNER_TOPFULL){
        retArray[OFFSET_TO_TOP_EDGE]=0;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth +outerWestWidth;   
      }

      else if (edge == LayoutManager.LOC_RIGHTINNER_BOTTOMFULL){
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]= 0;
        retArray[OFFSET_TO_RIGHT_EDGE]= outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth + outerWestWidth;   
      }

      else if (edge == LayoutManager.LOC_RIGHTFULL_TOPFULL){
        // Full top-right corner: zero up and right, the full height down and the full width left.
        retArray[OFFSET_TO_TOP_EDGE]=0;
        retArray[OFFSET_TO_BOTTOM_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=0;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth;   
      }
      else if (edge == LayoutManager.LOC_RIGHTFULL_TOPINNER){
        retArray[OFFSET_TO_TOP_EDGE]=outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=normalNodeHeight+outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=0;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth;   
      }
      else if (edge == LayoutManager.LOC_LEFTINNER_BOTTOMINNER){
        // Inner bottom-left corner: the inner height plus the north band up, only the south band
        // down.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight +outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=normalNodeWidth + outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_LEFTFULL_BOTTOMFULL){
        // Full bottom-left corner: the full height up, zero down and left, the full width right.
        retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=0;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=0;   
      }
      else if (edge == LayoutManager.LOC_LEFTFULL_BOTTOMINNER){
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight +outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=fullNodeWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=0;   
      }
      else if (edge == LayoutManager.LOC_RIGHTINNER_BOTTOMINNER){
        // Inner bottom-right corner: the inner height plus the north band up, the south band down,
        // the east band right.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight +outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=outerEastWidth;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth +outerWestWidth;   
      }
      else if (edge == LayoutManager.LOC_RIGHTINNER_BOTTOMINNER_INNERONLY){
        // Inner-only bottom-right corner: the inner height up and the inner width left, zero down
        // and right.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=0;
        retArray[OFFSET_TO_RIGHT_EDGE]=0;
        retArray[OFFSET_TO_LEFT_EDGE]=normalNodeWidth;

      }
      else if (edge == LayoutManager.LOC_RIGHTFULL_BOTTOMFULL){
         // Full bottom-right corner: the full height up and the full width left, zero below and to
         // the right.
         retArray[OFFSET_TO_TOP_EDGE]=fullNodeHeight;
         retArray[OFFSET_TO_BOTTOM_EDGE]=0;
         retArray[OFFSET_TO_RIGHT_EDGE]=0;
         retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth;   
      }
      else if (edge == LayoutManager.LOC_RIGHTFULL_BOTTOMINNER){
        // Full right side at the inner bottom: the inner height plus the north band up, the south
        // band down, the full width left.
        retArray[OFFSET_TO_TOP_EDGE]=normalNodeHeight +outerNorthHeight;
        retArray[OFFSET_TO_BOTTOM_EDGE]=outerSouthHeight;
        retArray[OFFSET_TO_RIGHT_EDGE]=0;
        retArray[OFFSET_TO_LEFT_EDGE]=fullNodeWidth;   

      }

  }

}
