package oracle.viz.iview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.ds.InternalDSUtil;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.layout.InternalLayoutUtil;
import oracle.viz.iview.layout.LayoutDesc;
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
import oracle.viz.iview.util.ActionUtil;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

/**
 * Toplevel class for iView, used for defining an iView topology that can then
 * be embedded in an application.
 *
 */
public class Topology
       implements TopologyObject
{
   private static void log(String s)
   {
      System.out.println("Topology: " + s);
   }

   // Instructs iView to gather state info. Enabled by default; set to
   // false to turn off state logging.
   private boolean LogState = true;

   // The last NodeContainer passed into iView.
   NodeContainer lastNodeContainer = null;

   // The last LayoutNodeContainer returned from iView's layout.
   LayoutNodeContainer lastLayoutNodeContainer = null;

   /**
    * Returns iView's version.
    * 
    * @return iView version string
    */
   public static String getVersion()
   {
      return "iView 2.1";
   }

   /**
    * Returns iView's state to a string, appropriate for monitoring, logging,
    * and troubleshooting.
    *
    * @return iView state string.
    */
   public String getState()
   {
      // With logging turned off, an empty string is returned and no state is collected at all.
      if( ! LogState )
         return "";
         
      // The parts are joined in this order, each followed by a newline, with the renderer's tail
      // last.
      return (getTopologyMethods() + 
              "\n" +
              getTopologyDesc().getState() +
              "\n" +
              InternalDSUtil.getState( getDataSource() ) +
              "\n" +
              renderTop.getState() +
              "\n" +
              "return(top);\n}\n" +
              renderTop.getStateTail());
   }

   RenderTopology renderTop;
   protected TopologyDesc topD = null;

   // The OutOfMemoryHandler to be used in the event of an out of memory
   // error.
   OutOfMemoryHandler outOfMemoryHandler = this;
   
   // Cached alignAdjust point, recalculated in getAlignAdjust when stale.
   Point alignAdjust = null;

   /* Cache variables to speed up the alignment adjustment. */
   LayoutNodeContainer cacheAlignAdjustLNodeC = null;
   Point cacheAlignAdjustOffset = null;
   int cacheAlignAdjustTopoWidth = -1;
   int cacheAlignAdjustTopoHeight = -1;
   double cacheAlignAdjustZoom = 0.0;

   /* The topology's background renderer. */
   TopologyBackgroundRenderer backgroundRenderer = null;
   Graphics2D backgroundBufferG2D = null;
   BufferedImage backgroundBufferBI = null;

   protected String getTopologyMethods()
   {
      StringBuffer sbuf = new StringBuffer();
      sbuf.append("Topology top = new ImageMapTopology();\n");
      sbuf.append("TopologyDesc topD = top.getTopologyDesc();\n");
      sbuf.append("DataSource ds = top.getDataSource();\n\n");
      return(sbuf.toString());
   }

   private static final boolean debug = false;

   /**
    * Returns the state logging flag. By default it is true(on).
    *
    * @return true or false
    */
   public boolean getStateLoggingEnable()
   {
      return(LogState);
   }

   /**
    * Set the state logging flag. By default it is true(on).
    *
    * @param enable true or false
    */
   public void setStateLoggingEnable(boolean enable)
   {
      LogState = enable;

      // The flag is passed on to the data source and the renderer, so the state string stays
      // consistent with them.
      InternalDSUtil.setStateLoggingEnable(getDataSource(), LogState);
      renderTop.setStateLoggingEnable(LogState);
   }

   /**
    * Creates a topology with a default data source and a RenderTopology
    * renderer.
    */
   public Topology()
   {
      this(null);
   }

   /**
    * Creates a topology with a RenderTopology renderer.
    * 
    * @param ds The datasource to be used for topology data; a default one
    * is created if null.
    */
   public Topology(DataSource ds)
   {
      if (ds == null)
      {
         ds = new DefaultDataSource();
      }
      // The descriptor is created from the data source before the renderer, because the renderer
      // is built from the descriptor and then attached to it.
      topD = InternalDescUtil.createTopologyDesc( ds );

      InternalDSUtil.setStateLoggingEnable( ds, LogState );
      renderTop  = new RenderTopology(topD);
      renderTop.setStateLoggingEnable(LogState);
      InternalDescUtil.setRenderer(topD, renderTop);
   }

   /**
    * Returns a reference to the TopologyDesc descriptor.
    * 
    * @return a TopologyDesc descriptor.
    */
   public TopologyDesc getTopologyDesc()
   {
      return topD;
   }

   /**
    * Returns a NodeDesc attached to a Node.
    * 
    * @param n Node object.
    * @return NodeDesc associated with Node.
    */
   public NodeDesc getNodeDesc(Node n)
   {
      // The data source is read from the node's attribute, so a node without that attribute throws
      // on the default-descriptor lookup.
      DataSource ds = (DataSource) n.getAttribute("ds$dsPtr");
      return getNodeDesc(ds, ds.getDefaultNodeDesc(), n);
   }

   /**
    * Returns a NodeDesc attached to a Node on a shared DataSource (i.e. one that is
    * used by multiple topologies).
    * 
    * @param n Node object.
    * @return NodeDesc associated with Node.
    */
   public NodeDesc getNodeDescForSharedDS(DataSource ds, Node n)
   {
      return getNodeDesc(ds, ds.getDefaultNodeDesc(), n);
   }

   /**
    * Returns a NodeDesc for a NodeType.
    * 
    * @param nodeType NodeType object.
    * @return NodeDesc associated with NodeType.
    */
   public NodeDesc getNodeDesc(NodeType nodeType)
   {
      DataSource ds = (DataSource) nodeType.getAttribute("ds$dsPtr");
      return getNodeDesc(ds, ds.getDefaultNodeDesc(), nodeType);
   }

   /**
    * Returns a NodeDesc for a NodeType on a shared DataSource (i.e. one that is
    * used by multiple topologies).
    * 
    * @param nodeType NodeType object.
    * @return NodeDesc associated with NodeType.
    */
   public NodeDesc getNodeDescForSharedDS(DataSource ds, NodeType nodeType)
   {
      return getNodeDesc(ds, ds.getDefaultNodeDesc(), nodeType);
   }

   protected static NodeDesc getNodeDesc(DataSource ds, NodeDesc defNodeD, Node n )
   {
      NodeDesc nodeD = null;

      // A null node or data source returns null, so a caller that cannot resolve its data source
      // gets no descriptor.
      if( n == null || ds == null )
         return(null);

      // Descriptors are stored under a key specific to the data source, so a data source shared
      // between topologies gives each topology its own descriptor.
      nodeD = (NodeDesc) n.getAttribute( ds.getSpecificKey(
                                                          "viz$nodedesc") );

      if( nodeD == null )
      {
         if( n.getType() != null )
         {
            // A missing node descriptor is created from its type's descriptor, which is itself
            // created and stored as needed. This builds the chain up to the default descriptor,
            // and the result is stored so later calls get the same object.
            NodeDesc parNodeDesc = getNodeDesc(ds, defNodeD, n.getType() );
            nodeD = InternalDescUtil.createNodeDesc( parNodeDesc );
         }
         else
            nodeD = InternalDescUtil.createNodeDesc( defNodeD );

         n.setAttribute( ds.getSpecificKey( "viz$nodedesc" ), nodeD );
      }
      return(nodeD);
   }

   protected static NodeDesc getNodeDesc(DataSource ds, NodeDesc defNodeD, NodeType nodeType )
   {
      NodeDesc nodeD = (NodeDesc) nodeType.getAttribute(ds.getSpecificKey(
                  "viz$nodedesc"));

      if( nodeD == null )
      {
         // A type inherits from its parent type's descriptor, and only a type without a parent
         // uses the default.
         if( nodeType.getParentType() != null )
            nodeD = InternalDescUtil.createNodeDesc(
                                 getNodeDesc(ds, defNodeD,
                                             nodeType.getParentType() ));
         else
            nodeD = InternalDescUtil.createNodeDesc( defNodeD );

         nodeType.setAttribute( ds.getSpecificKey( "viz$nodedesc" ), nodeD);
      }
      return( nodeD );
   }

   /**
    * Returns a LinkDesc for a LinkType.
    * 
    * @param linkType LinkType object.
    * @return LinkDesc associated with LinkType.
    */
   public LinkDesc getLinkDesc(LinkType linkType)
   {
      DataSource ds = (DataSource) linkType.getAttribute("ds$dsPtr");
      return getLinkDesc(ds, ds.getDefaultLinkDesc(), linkType);
   }

   /**
    * Returns a LinkDesc for a LinkType on a shared DataSource (i.e. one that is
    * used by multiple topologies).
    * 
    * @param linkType LinkType object.
    * @return LinkDesc associated with LinkType.
    */
   public LinkDesc getLinkDescForSharedDS(DataSource ds, LinkType linkType)
   {
      return getLinkDesc(ds, ds.getDefaultLinkDesc(), linkType);
   }

   protected static LinkDesc getLinkDesc(TopologyDesc topD, LinkType linkType)
   {
      DataSource ds = (DataSource) linkType.getAttribute("ds$dsPtr");
      return getLinkDesc(ds, ds.getDefaultLinkDesc(), linkType);
   }

   protected static LinkDesc getLinkDesc(DataSource ds, LinkDesc defLinkD, LinkType linkType )
   {
      // A null data source or link type returns null rather than throwing.
      if( ds == null || linkType == null)
        return(null);

      LinkDesc linkD = (LinkDesc) linkType.getAttribute(ds.getSpecificKey(
                  "viz$linkdesc"));

      if( linkD == null )
      {
         // labels is always null at these checks, so it is read from the newly created descriptor
         // and set on it again.
         String[] labels = null;
         if( linkType.getParentType() != null )
         {
            linkD = InternalDescUtil.createLinkDesc(
                                 getLinkDesc(ds, defLinkD, linkType.getParentType() ));
            if (labels == null)
               labels = (String[]) linkD.getAttribute(LinkAttribute.LABELS);
         }
         else
         {
            linkD = InternalDescUtil.createLinkDesc( defLinkD );
            if (labels == null)
               labels = (String[]) linkD.getAttribute(LinkAttribute.LABELS);
         }
         // Attach the labels to the linkD we are going to return, and set
         // it as attribute on the link type
         linkD.setAttribute(LinkAttribute.LABELS, labels);
         linkType.setAttribute( ds.getSpecificKey( "viz$linkdesc" ), linkD);
      }
      return( linkD );
   }

   /**
    * Returns a LinkDesc for a Link.
    * 
    * @param link Link object.
    * @return LinkDesc associated with Link.
    */
   public LinkDesc getLinkDesc(Link link)
   {
      DataSource ds = (DataSource) link.getAttribute("ds$dsPtr");
      return getLinkDesc(ds, ds.getDefaultLinkDesc(), link);
   }

   /**
    * Returns a LinkDesc for a Link on a shared DataSource (i.e. one that is
    * used by multiple topologies).
    * 
    * @param link Link object.
    * @return LinkDesc associated with Link.
    */
   public LinkDesc getLinkDescForSharedDS(DataSource ds, Link link)
   {
      return getLinkDesc(ds, ds.getDefaultLinkDesc(), link);
   }

   protected static LinkDesc getLinkDesc(TopologyDesc topD, Link link)
   {
      DataSource ds = (DataSource) link.getAttribute("ds$dsPtr");
      return getLinkDesc(ds, ds.getDefaultLinkDesc(), link);
   }

   protected static LinkDesc getLinkDesc(DataSource ds, LinkDesc defLinkD, Link link )
   {
     if( ds == null || link == null)
        return(null);

      LinkDesc linkD = (LinkDesc) link.getAttribute(ds.getSpecificKey(
                  "viz$linkdesc"));

      if( linkD == null )
      {
         String[] labels = null;
         if( link.getType() != null )
         {
            linkD = InternalDescUtil.createLinkDesc(
                                 getLinkDesc(ds, defLinkD, link.getType() ));
            if (labels == null)
               labels = (String[]) linkD.getAttribute(LinkAttribute.LABELS);
         }
         else
         {
            linkD = InternalDescUtil.createLinkDesc(defLinkD);
            if (labels == null)
               labels = (String[]) linkD.getAttribute(LinkAttribute.LABELS);
         }
         // Attach the labels to the linkD we are going to return, and set
         // it at the link as an attribute
         linkD.setAttribute(LinkAttribute.LABELS, labels);
         link.setAttribute( ds.getSpecificKey( "viz$linkdesc" ), linkD);
      }
      return( linkD );
   }

   /**
    * Resize a Topology.
    *
    * @param width   new width
    * @param height  new height
    */
   public void setSize( int width, int height )
   {
      // Sizes that are zero or negative are ignored. A valid size lays out the last node container
      // again without reading new data.
      if( width > 0 && height > 0 )
      {
         topD.setImageSize(width, height);
         redrawNoNewData();
      }
   }

   /**
    * Fixes up the LayoutNodeContainer by translating all nodes so that the
    * focus node sits at the origin.
    */
   protected void fixNodeC(LayoutNodeContainer lnodeC)
   {
     // If lnodeC is null, everything derived from it is null, and will
     // result in a NullPointerException.
      if(lnodeC == null || lnodeC.getFocus() == null)
          return;

     // Fixes all the layoutnodes in node container. Fix by translating
     // everything by root node's x and y.
      Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();
      LayoutNode ln = null;
      // Get the root node in the topology
      Object vizId = lnodeC.getFocus();
      ln = lnodeC.getLayoutNode( vizId );
      double rootX = ln.getCoordX();
      double rootY = ln.getCoordY();

      // Every node is moved by the focus node's original coordinates, which were saved above, so
      // the focus node itself ends at 0,0 as well.
      while(nodeIdEnum.hasMoreElements())
      {
         vizId = nodeIdEnum.nextElement();
         ln = lnodeC.getLayoutNode(vizId);
         if(ln == null)
              continue;
         ln.setCoords(ln.getCoordX() - rootX, ln.getCoordY() - rootY);
      }

      // An existing bounding rectangle is shifted by the same amount instead of being recomputed.
      // A missing one is computed from the moved nodes.
      Rectangle2D.Double boundingRect = lnodeC.getBoundingRect();
      if(boundingRect == null)
       lnodeC.computeBoundingRect();
      else{
        boundingRect.x -= rootX;
        boundingRect.y -= rootY;
      }
   }

   /**
    * Gets the adjust point. Compares the last used adjust point to the
    * current one. Does this to prevent re-calculating adjust if it's not
    * needed.
    */
   protected Point getAlignAdjust()
   {
     return (getAlignAdjust(getLastLayoutNodeContainer()));
   }

   /**
    * Gets the align adjust point for the layout node container parameter.
    */
   protected Point getAlignAdjust(LayoutNodeContainer lnodeC)
   {
      if(lnodeC == null || lnodeC.getFocus() == null)
      {
         Point retPoint;
         // With no container or no focus, the last cached adjustment is used when there is one, or
         // else the origin. A copy is returned so the translate below does not change the cached
         // point.
         if(alignAdjust != null)
             retPoint = new Point(alignAdjust);
         else
             retPoint = new Point(0, 0);

         // The offset is added to the copy on every call in this path, not stored in the cache.
         retPoint.translate(topD.getHorizontalOffset(),
                            topD.getVerticalOffset());
         return retPoint;
      }
      // The cached result is reused only while the container instance, offset, zoom, graph width
      // and graph height all match the values it was computed for. A change to any of them
      // recomputes it. The container is compared by identity, so a newly laid-out container always
      // misses the cache.
      if( lnodeC != cacheAlignAdjustLNodeC ||
          !topD.getOffset().equals(cacheAlignAdjustOffset) ||
          lnodeC.getZoomFactor() != cacheAlignAdjustZoom ||
          topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) != cacheAlignAdjustTopoWidth ||
          topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) != cacheAlignAdjustTopoHeight )
      {
         cacheAlignAdjustLNodeC = lnodeC;
         cacheAlignAdjustOffset = topD.getOffset();
         cacheAlignAdjustTopoWidth = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
         cacheAlignAdjustTopoHeight = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);
         cacheAlignAdjustZoom = lnodeC.getZoomFactor();
         // The static overload is called with the container just cached, so the cache fields and
         // the result always describe the same inputs.
         alignAdjust = getAlignAdjust(cacheAlignAdjustLNodeC, topD);
      }
      return alignAdjust;
   }

   /**
    * This routine is to put the multiple-roots topology in the center of the
    * window which includes 1) multiple-roots are in the single row /column
    *2) one root sits on separate row but the rest are in the row above
    *(for vertical) or to the left (for horizontal)
    *@param lnodeC, the layout nodeC
    *@param vertical: true: horizontal layout; false: vertical layout
    */
   protected static int getMultiRootCenter(LayoutNodeContainer lnodeC, boolean vertical)
   {
      Object focusVizId = lnodeC.getFocus();
      double zoomFactor = lnodeC.getZoomFactor();
      if (focusVizId != null)
      {
         LayoutNode ln2;
         LayoutNode root = lnodeC.getLayoutNode(focusVizId);

         int rootWidth = (int) root.getNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_WIDTH,
               zoomFactor, Boolean.FALSE);
         int rootHeight = (int) root.getNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,
               zoomFactor, Boolean.FALSE);

         Vector root2VizId = lnodeC.getFocusSecondary();

         // With no secondary roots, half the focus node's width is returned in both directions,
         // even when the vertical extent is requested.
         if (root2VizId == null)
             return (rootWidth / 2);

         // The extremes start at the int limits so that the first secondary root always sets them.
         // The focus node is then merged in below.
         int left = Integer.MAX_VALUE;
         int right = Integer.MIN_VALUE;
         int top = Integer.MAX_VALUE;
         int bottom = Integer.MIN_VALUE;
         int right_temp, bottom_temp;
         if (root2VizId != null)
            for (int i = 0; i < root2VizId.size(); i++)
            {
                ln2 = lnodeC.getLayoutNode(
                        root2VizId.elementAt(i));
                if (left > (int) ln2.getCoordX()) left = (int) ln2.getCoordX();
                if (top > (int) ln2.getCoordY()) top = (int) ln2.getCoordY();
                right_temp = (int) ln2.getCoordX() +
                    (int) ln2.getNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_WIDTH,
                    zoomFactor, Boolean.FALSE);
                if (right < right_temp) right = right_temp;
                bottom_temp = (int) ln2.getCoordY() +
                    (int) ln2.getNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,
                    zoomFactor, Boolean.FALSE);
                if (bottom < bottom_temp) bottom = bottom_temp;
            }

         if (left > (int) root.getCoordX()) left = (int) root.getCoordX();
         if (top > (int) root.getCoordY()) top = (int) root.getCoordY();
         right_temp = (int) root.getCoordX() + rootWidth;
         if (right < right_temp) right = right_temp;
         bottom_temp = (int) root.getCoordY() + rootHeight;
         if (bottom < bottom_temp) bottom = bottom_temp;

         // This is the distance from the focus node's edge to the centre of the combined box. For
         // example, roots spanning x 0 to 200 with the focus at x 50 give 100 - 50 = 50.
         if (vertical)
             return ( (right - left) / 2 - ((int) root.getCoordX() -
                 left));
         else
             return ( (bottom - top) / 2 - ((int) root.getCoordY() -
                 top));
      }
      else return (0);
   }
   
   private static int getAdjustX(TopologyDesc topD, LayoutNodeContainer lnodeC, 
                                                    double topWidth, double boundingW) 
   {
       int adjustX;
       // When the graph area is wider than the topology's bounding box, the node is placed at the
       // plain centre. Otherwise the multi-root centre shifts it so the whole group is centred.
       if (topWidth > boundingW)
           adjustX = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 2 + topD.getHorizontalOffset();
       else
           adjustX = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 2 + topD.getHorizontalOffset() -
               getMultiRootCenter(lnodeC, true);
       return adjustX;
   }
   
   private static int getAdjustY(TopologyDesc topD, LayoutNodeContainer lnodeC, 
                                                           double topHeight, double boundingH) 
   {
       int adjustY;
       if (topHeight > boundingH)
           adjustY = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 2 + topD.getVerticalOffset();
       else
           adjustY = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 2 + topD.getVerticalOffset() -
               getMultiRootCenter(lnodeC, false);
       return adjustY;
   }

   protected static Point getAlignAdjust(LayoutNodeContainer lnodeC,
                                         TopologyDesc topD)
   {    
     // We need to translate topology depending on the zoomed focus
     // node size.
      Rectangle2D.Double boundingRect = 
            getBoundingTopologyRectangle(lnodeC);
      // The bounding rectangle is read before the null check. For a null container,
      // getBoundingTopologyRectangle returns an empty rectangle, so this stays well defined.
      double boundingW = boundingRect.width;
      double boundingH = boundingRect.height;
      
      double topWidth = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
      double topHeight = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);

      if(lnodeC == null)
      {
          return new Point(0, 0);
      }

      double rootWidth = 0;
      double rootHeight = 0;
      NodeDesc nodeD = null;

      double zoomFactor = lnodeC.getZoomFactor();
      // Get root vizId to determine what the root layoutnode is.
      Object focusVizId = lnodeC.getFocus();

      // If no root vizid, return original offset.
      if(focusVizId == null)
          return topD.getOffset();

      // Get the focused node in the internal node container and its
      // current size
      LayoutNode root = lnodeC.getLayoutNode(focusVizId);
      rootWidth = root.getNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_WIDTH,
                                                    zoomFactor, Boolean.FALSE);
      rootHeight = root.getNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,
                                                     zoomFactor, Boolean.FALSE);
      // nodeD stays null for a focus node without a data node. Alignments 2 to 5 read measurements
      // from it.
      if (root.getDataNode() != null)
          nodeD = root.getNodeDesc();
      int adjustX = 0;
      int adjustY = 0;

      // obtain layout description from the associated topology description
      LayoutDesc layoutD = topD.getLayoutManager().getLayoutDesc();
      // check the alignment and compute the adjustment for it
      int alignment = InternalLayoutUtil.getAlignment(layoutD);
      if(alignment == LayoutDesc.ALIGN_CENTER)
      {
          adjustX = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH)/2 + topD.getHorizontalOffset() -
              (int) Math.round(rootWidth / 2.0);

          adjustY = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT)/2 + topD.getVerticalOffset() -
              (int) Math.round(rootHeight / 2.0);
      }
      else if(alignment == LayoutDesc.ALIGN_LEFT)
      {
          int outerWestWidth = (int) Math.round(nodeD.getMeasurement(
              NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));

          // For alignment 2, the node's outer western width at the current zoom is added so the
          // node's margin stays inside the left edge.
          adjustX = topD.getHorizontalOffset() + outerWestWidth;
          adjustY = getAdjustY(topD, lnodeC, topHeight, boundingH);
      }
      else if(alignment == LayoutDesc.ALIGN_RIGHT)
      {
          int outerEastWidth = (int) Math.round(nodeD.getMeasurement(
              NodeDesc.MEASUREMENT_OUTER_EAST_WIDTH, zoomFactor));
          // For alignment 3, the node's width plus its outer eastern width is taken away from the
          // graph width, so the node ends at the right edge.
          adjustX = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH)+ topD.getHorizontalOffset() -
              (int) Math.round(rootWidth+outerEastWidth);
          adjustY = getAdjustY(topD, lnodeC, topHeight, boundingH);
      }
      else if(alignment == LayoutDesc.ALIGN_TOP)
      {
          int outerNorthHeight = (int) Math.round(nodeD.getMeasurement(
              NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
          adjustX = getAdjustX(topD, lnodeC, topWidth, boundingW);
          adjustY = topD.getVerticalOffset() + outerNorthHeight;
      }
      else if(alignment == LayoutDesc.ALIGN_BOTTOM)
      {
          int outerSouthHeight = (int) Math.round(nodeD.getMeasurement(
              NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT, zoomFactor));
          adjustX = getAdjustX(topD, lnodeC, topWidth, boundingW);
          adjustY = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) + topD.getVerticalOffset() -
              (int) Math.round(rootHeight+ outerSouthHeight);
      }

      else if(alignment == LayoutDesc.ALIGN_NORTHWEST)
       {
           Rectangle2D.Double rect = getBoundingTopologyRectangle(lnodeC);
           // Alignments 6 to 9 align the whole bounding rectangle rather than the focus node.
           // Subtracting the rectangle's origin moves its corner to the offset.
           adjustX = topD.getHorizontalOffset() - (int)rect.getX();
           adjustY = topD.getVerticalOffset() - (int)rect.getY();
       }
      else if(alignment == LayoutDesc.ALIGN_NORTHEAST)
       {
           Rectangle2D.Double rect = getBoundingTopologyRectangle(lnodeC);
           adjustX = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) + topD.getHorizontalOffset()
                                                   - (int)(rect.getWidth()+rect.getX());
           adjustY = topD.getVerticalOffset() - (int)rect.getY();
       }
      else if(alignment == LayoutDesc.ALIGN_SOUTHEAST)
       {
           Rectangle2D.Double rect = getBoundingTopologyRectangle(lnodeC);
           adjustX = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) + topD.getHorizontalOffset()
                 - (int)(rect.getWidth()+rect.getX());
           adjustY = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) + topD.getVerticalOffset()
                   - (int)(rect.getHeight()+rect.getY());
       }
      else if(alignment == LayoutDesc.ALIGN_SOUTHWEST)
       {
           Rectangle2D.Double rect = getBoundingTopologyRectangle(lnodeC);
           adjustX = topD.getHorizontalOffset() - (int)rect.getX();
           adjustY = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) + topD.getVerticalOffset()
                 - (int)(rect.getHeight()+rect.getY());
       }
      else if(alignment == LayoutDesc.ALIGN_POINT)
      {
          // Alignment 0 uses an explicit point from the layout description, shifted by the offset.
          Point alignPoint = InternalLayoutUtil.getAlignmentPoint( layoutD );
          adjustX = alignPoint.x + topD.getHorizontalOffset();
          adjustY = alignPoint.y + topD.getVerticalOffset();
      }
      
      // The left and top margins are added for every alignment, so the result is in full-image
      // coordinates.
      adjustX += topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
      adjustY += topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);

      return new Point(adjustX, adjustY);
   }

  /**
   * getOptimalImageSize returns the optimal image size for the current
   * layout without needing to relayout
   */
   public Dimension getOptimalImageSize() 
   {
      // With no layout yet, the optimal size is 0 by 0.
      if(lastLayoutNodeContainer == null)
         return new Dimension(0, 0);

      return getOptimalImageSize(lastLayoutNodeContainer,
                                 topD.getZoomFactor());
   }

   protected Dimension getOptimalImageSize(LayoutNodeContainer lnodeC,
                                           double zoomFactor) {
     // Obtain write lock
      InternalTopUtil.obtainWriteLock();
      try {
        zoomNC(lnodeC, zoomFactor);
      }
      catch( Exception e ) {
        e.printStackTrace();
      }
      finally {
        InternalTopUtil.releaseWriteLock();
      }
      // Obtain coord rectangle outer boundaries (including disconnected)
      Rectangle2D.Double boundingRect = getBoundingTopologyRectangle(lnodeC);

      // Add 1 to width and height to adjust for rounding
      double width = boundingRect.width + 1.0;
      double height = boundingRect.height + 1.0;
      int optimal_width = (new Double(width)).intValue();
      int optimal_height = (new Double(height)).intValue();

      // The optimal size adds the margins on both sides to the bounding size, with 1 added to make
      // up for the rounding down from double to int.
      optimal_width += topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT) + topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
      optimal_height += topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM) + topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);

      Dimension retdim = new Dimension(optimal_width, optimal_height);

      return retdim;
   }

   /**
    * Draws the current topology to the given buffer.
    * 
    * @param buffer the buffer to draw the topology to
    */

   protected void drawNodeContainer(Graphics2D buffer,
                                    LayoutNodeContainer lnodeC,
                                    TopologyDesc topD)
   {
      double zoom = lnodeC.getZoomFactor();

      /* Apply alignment adjust */
      Point adjust = getAlignAdjust(lnodeC);
      int adjx = adjust.x;
      int adjy = adjust.y;

      // The background is drawn into its own buffer first and then scaled into the destination
      // rectangle worked out below.
      if (backgroundRenderer != null) {        
        backgroundRenderer.drawBackground(backgroundBufferG2D);
         Rectangle2D rect = null;
         int bgBeginX, bgBeginY, bgEndX, bgEndY;
        
          /* Position the background relative to the image, or else
             relative to the root node. */
          if (getTopologyBackgroundRenderer().getBackgroundType() == 0) {
              Point p = getTopologyBackgroundRenderer().
                        getBackgroundPosition(topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH),
                                              topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT));
              bgBeginX = (int)p.getX();
              bgBeginY = (int)p.getY();
              Dimension d = getTopologyBackgroundRenderer().getBackgroundDimensions();
              bgEndX = (int)Math.round(d.getWidth() + bgBeginX);
              bgEndY = (int)Math.round(d.getHeight() + bgBeginY);
          }
          else {
            Point rootPosInImg =
              getTopologyBackgroundRenderer().getRootPosition();
            Rectangle2D.Double boundingRect = 
                         getBoundingTopologyRectangle(getLastLayoutNodeContainer());
            int topologyOffsetX = (int)Math.max(-boundingRect.x, rootPosInImg.getX());
            int topologyOffsetY = (int)Math.max(-boundingRect.y, rootPosInImg.getY());
            // For example, an adjustment of 200 and a root position of 50 start the background at
            // x 150.
            bgBeginX = adjx - rootPosInImg.x;
            bgBeginY = adjy - rootPosInImg.y;
            Dimension d = getTopologyBackgroundRenderer().getBackgroundDimensions();
            bgEndX = (int)Math.round(d.getWidth() + bgBeginX);
            bgEndY = (int)Math.round(d.getHeight() + bgBeginY);
          }
        
          buffer.drawImage(backgroundBufferBI,
                           bgBeginX,
                           bgBeginY,
                           bgEndX,
                           bgEndY,
                           0,
                           0,
                           backgroundBufferBI.getWidth(),
                           backgroundBufferBI.getHeight(),
                           null);
      }

      // Obtain read lock if the topology does not already hold a read
      // or write lock.
      boolean lock_obtained_locally = false;
      // The read lock is taken only when no read or write lock is already held, and is released
      // only if it was taken here.
      if(!InternalTopUtil.hasReadLock() && !InternalTopUtil.hasWriteLock()) {
        InternalTopUtil.obtainReadLock();
        lock_obtained_locally = true;
      }

      try {
        renderTop.drawPreNodes(buffer, lnodeC, adjx, adjy, zoom);
        renderTop.drawNodeContainer(buffer, lnodeC, adjx, adjy, zoom);
        renderTop.drawPostNodes(buffer, lnodeC, adjx, adjy, zoom);
      }
      catch( Exception e ) {
        e.printStackTrace();
      }
      finally {
        if(lock_obtained_locally)
          InternalTopUtil.releaseReadLock();
      }
   }

   /*
    * setLayoutNodeContainer : stores the given layout node container as the
    * last one.
    */
   protected void setLayoutNodeContainer(LayoutNodeContainer lnodeC)
   {
      lastLayoutNodeContainer = lnodeC;
   }   

   /*
    * setNodeContainer : stores the given node container as the last one.
    */
   protected void setNodeContainer(NodeContainer nodeC)
   {
      System.out.println("setNodeContainer()");
      lastNodeContainer = nodeC;
   }

   /**
    * Handle an out of memory error.
    * Clears away all data so that new data added after error will be in an empty
    * datasource
    * Set a new root node prior to redraw.
    */
  public void handleOutOfMemoryError()
  {
    boolean local_obtain_lock = false;
    // If we already obtain a readlock, release the lock until
    // we obtain a write lock.
    if(InternalTopUtil.hasReadLock()) {
      // All read locks held are released before the write lock is taken, so the write lock can be
      // obtained.
      int numReadLocks = InternalTopUtil.getNumReadLocks();
      for(int i=0; i<numReadLocks; i++)
        InternalTopUtil.releaseReadLock();
    }

    // Obtain write lock if it wasn't already obtained.
    if(!InternalTopUtil.hasWriteLock()) {
      InternalTopUtil.obtainWriteLock();
      local_obtain_lock = true;
    }
    try {
      // Need to re-set the datasource, as well as topology desc.
      getDataSource().clearAllData();
      InternalDescUtil.reset(topD); // Needs to be called when datasource changes.
      Node n = getDataSource().createNode();
      getDataSource().setRoot(n);
      redraw();
    }
    catch( Exception e ) {
      e.printStackTrace();
    }
    finally {
      if(local_obtain_lock)
        InternalTopUtil.releaseWriteLock();
    }
  }
  

  /**
   * Asks datasource from NodeContainer.
   * Applies zoom level and translation offsets to the nodes.
   * Recalculates node/link placements.
   *<p>
   * This must be called after the datasource has been updated.
   * It will force a redraw based on the datasource info.
   *</p>
   */
  public void redraw(){
    try{
      // Retrieve nodeC
      NodeContainer nodeC = InternalDSUtil.getNodes(
          InternalDescUtil.getDataSource(topD));
      lastNodeContainer = nodeC;
      // size of nodes may have changed, so reset zoom level
      if(topD.getZoomBestFit()) {
          // The zoom is reset to 1.0 before layout so the best-fit measurement starts from the
          // base size and does not compound an earlier fit.
          topD.setZoomFactor(1.0);
      }
      LayoutManager lm = topD.getLayoutManager();

      LayoutNodeContainer newLayoutNodeContainer;

      // Obtain write lock.  If this method is called in the middle of
      // a operation, then we will not obtain it bc it'll already be
      // obtained.
      boolean got_lock_locally = false;
      // The write lock is taken only when it is not already held, so a call from inside a locked
      // operation does not take it a second time.
      if(!InternalTopUtil.hasWriteLock()) {
        InternalTopUtil.obtainWriteLock();
        got_lock_locally = true;
      }
      try{
        newLayoutNodeContainer = lm.layoutNodes(nodeC);
        fixNodeC(newLayoutNodeContainer);

        if(topD.getZoomBestFit()) {
              // Best fit needs a layout first to measure. It then lays out again at the fitted
              // zoom, because node sizes and spacing depend on the zoom, and only then re-aligns.
              _zoomBestFit(newLayoutNodeContainer, topD);
              // Re-layout at the new zoom level and re-align
              newLayoutNodeContainer = lm.layoutNodes(nodeC);
              fixNodeC(newLayoutNodeContainer);
              _zoomBestFitAlign(newLayoutNodeContainer, topD);
          }            
          // The stored container is replaced only after layout and any best fit succeed. An
          // exception leaves the previous layout in place.
          setLayoutNodeContainer(newLayoutNodeContainer);
      }
      catch( Exception e ) {
        e.printStackTrace();
      }
      finally {
        if(got_lock_locally)
          InternalTopUtil.releaseWriteLock();
      }
    }
    catch(OutOfMemoryError oomErr) {
      getOutOfMemoryHandler().handleOutOfMemoryError();
    }
   }
   
    /**
     * Lay out the last node container again and apply zoom level, translate
     * by offsets. This does *not* get a new copy of the datasource. 
     */
    public void redrawNoNewData() {
      try{
        // size of nodes may have changed, so reset zoom level
        if(topD.getZoomBestFit()) {
            topD.setZoomFactor(1.0);
        }
        LayoutManager lm = topD.getLayoutManager();

        LayoutNodeContainer newLayoutNodeContainer;

        // Obtain write lock.
        InternalTopUtil.obtainWriteLock();
        try {
          // The node container stored by the last redraw is reused here, so no new data is read
          // from the data source.
          newLayoutNodeContainer = lm.layoutNodes(lastNodeContainer);
          fixNodeC(newLayoutNodeContainer);

          if(topD.getZoomBestFit()) {
            _zoomBestFit(newLayoutNodeContainer, topD);
            // Re-layout at the new zoom level and re-align
            newLayoutNodeContainer = lm.layoutNodes(lastNodeContainer);
            fixNodeC(newLayoutNodeContainer);
            _zoomBestFitAlign(newLayoutNodeContainer, topD);
          }

          setLayoutNodeContainer(newLayoutNodeContainer);
        }
        catch( Exception e ) {
          e.printStackTrace();
        }
        finally {
          InternalTopUtil.releaseWriteLock();
        }
      }
      catch(OutOfMemoryError oomErr) {
        getOutOfMemoryHandler().handleOutOfMemoryError();
      }
    }


   /**
    * redraw LayoutNodeContainer after zoom dependent property is changed.
    */
   public void redrawNoLayout()   
   {
     try{
       if(topD.getZoomBestFit())
         _zoomBestFit(lastLayoutNodeContainer, topD);
       // Zooming only rescales the existing coordinates; it does no new layout, and it is done
       // only when the zoom actually changed.
       if (lastLayoutNodeContainer.getZoomFactor() != topD.getZoomFactor())
       {
         InternalTopUtil.obtainWriteLock();
         try{
           zoomNC(lastLayoutNodeContainer, topD.getZoomFactor());
         }
         catch( Exception e ) {
           e.printStackTrace();
         }
         finally {
           InternalTopUtil.releaseWriteLock();
         }
       }
     }
     catch(OutOfMemoryError oomErr) {
      getOutOfMemoryHandler().handleOutOfMemoryError();
     }
   }

   /**
    * Draws a node to the input buffer.
    * 
    * @param xOffset Internally drawn node does not take into account
    * any offsets, so calling object needs to provide them.
    * @param yOffset Internally drawn node does not take into account
    * any offsets, so calling object needs to provide them.
    */
   public void drawNode(Graphics2D buffer, Object vizId, int xOffset, int yOffset, double zoomFactor)
   {
      LayoutNodeContainer lNodeC;
      lNodeC = getLastLayoutNodeContainer();

     // Get the layout requested by the node
      LayoutNode ln = lNodeC.getLayoutNode(vizId);
      
     // If node is missing or dummy, just return, since we don't need
     // to draw anything.
      if(ln == null || ln.isDummy())
          return;

      NodeDesc nodeD = ln.getNodeDesc();

     // Get the node's left and upper margins at this zoom factor.
     // These are needed to adjust to the position of the node body.
      double outerNorthernHeight = nodeD.getMeasurement(
         NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor);
      double outerWesternWidth = nodeD.getMeasurement(
         NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor);

      // The node's western and northern margins at this zoom are added, so the caller's offset
      // points to the node body.
      xOffset += (int) Math.round(outerWesternWidth);
      yOffset += (int) Math.round(outerNorthernHeight);

      // Get a read lock on the topology.
      InternalTopUtil.obtainReadLock();
      try {
        renderTop.drawNode(buffer, vizId, lNodeC, xOffset, yOffset, zoomFactor);
      }
      catch( Exception e ) {
        e.printStackTrace();
      }
      finally {
        InternalTopUtil.releaseReadLock();
      }
   }
   
   /**
    * Lay out the topology again and paint it.
    * 
    * @param g Graphics to draw to.
    */
   public void drawBuffer(Graphics g)
   {
      redraw();
      paint(g);
   }

    /**
    * paint the topology to given Graphics
    */
   public void paint(Graphics g) {
     long endTime = System.currentTimeMillis();
     
     if(g == null) return;

     // If topology doesn't have write lock, check if it has a
     // readlock (i.e., get invoked from drawNode or drawNodeContainer)
     // Otherwise obtain write lock.
     boolean lock_upgraded_locally = false;
     boolean lock_obtained_locally = false;
     // An existing read lock is upgraded rather than a new write lock being taken, and it is
     // downgraded again afterwards, so the caller's read lock still holds.
     if(!InternalTopUtil.hasWriteLock()) {
       if(InternalTopUtil.hasReadLock()) {
         InternalTopUtil.upgradeReadToWriteLock();
         lock_upgraded_locally = true;
       } else {
         InternalTopUtil.obtainWriteLock();
         lock_obtained_locally = true;
       }
     }

     try{
       int left = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
       int top = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
       int full_width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
       int full_height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
         // Always paint BACKGROUNDCOLOR across entire image...
       g.setColor((Color) topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
       // The background colour fills the whole image, including the margins. The graph itself is
       // then clipped to the area inside the margins.
       g.fillRect(0, 0, full_width, full_height);

       int graph_width = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
       int graph_height = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);
       Shape oldClip = g.getClip();
       g.setClip(left,top,graph_width,graph_height);

       drawNodeContainer( (Graphics2D) g, lastLayoutNodeContainer, topD);
       // cleanup
       g.setClip(oldClip);
     }
     catch( Exception e ) {
       e.printStackTrace();
     }
     finally {
       if(lock_upgraded_locally)
         InternalTopUtil.downgradeWriteToReadLock();
       if(lock_obtained_locally)
         InternalTopUtil.releaseWriteLock();
     }
   }

    /**
    * paint the part of the topology within the given clip to given Graphics
    */
   public void paint(Graphics g, int clipX, int clipY, int clipWidth, int clipHeight) {
     long endTime = System.currentTimeMillis();
     
     if(g == null) return;

     // If topology doesn't have write lock, check if it has a
     // readlock (i.e., get invoked from drawNode or drawNodeContainer)
     // Otherwise obtain write lock.
     boolean lock_upgraded_locally = false;
     boolean lock_obtained_locally = false;
     if(!InternalTopUtil.hasWriteLock()) {
       if(InternalTopUtil.hasReadLock()) {
         InternalTopUtil.upgradeReadToWriteLock();
         lock_upgraded_locally = true;
       } else {
         InternalTopUtil.obtainWriteLock();
         lock_obtained_locally = true;
       }
     }

     try{
       int left = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
       int top = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
       int graph_width = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
       int graph_height = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);
       // The clip starts at the requested corner or the graph's top-left corner, whichever is
       // larger. Its size is cut back when the request reaches past the graph.
       int final_clip_x = (left > clipX) ? left : clipX;
       int final_clip_y = (top > clipY) ? top : clipY;
       int final_clip_width=clipWidth, final_clip_height=clipHeight;

       // For example, left 10, graph width 100, clip x 50 and clip width 100 give a width of 110 -
       // 50 = 60.
       if( graph_width < (clipWidth + clipX) )
         final_clip_width = (graph_width + left) - final_clip_x;

       if( graph_height < (clipHeight + clipY) )
         final_clip_height = (graph_height + top) - final_clip_y;


       Shape oldClip = g.getClip();
       g.setClip(final_clip_x,final_clip_y,final_clip_width,final_clip_height);

         // Paint BACKGROUNDCOLOR across the clip area...
       g.setColor((Color) topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
       g.fillRect(final_clip_x,final_clip_y,final_clip_width,final_clip_height);

       endTime = System.currentTimeMillis();
       drawNodeContainer( (Graphics2D) g, lastLayoutNodeContainer, topD);
       endTime = System.currentTimeMillis();
       // cleanup
       g.setClip(oldClip);
     }
     catch( Exception e ) {
       e.printStackTrace();
     }
     finally {
       if(lock_upgraded_locally)
         InternalTopUtil.downgradeWriteToReadLock();
       if(lock_obtained_locally)
         InternalTopUtil.releaseWriteLock();
     }
   }

   protected void setRenderer(RenderTopology renderer)
   {
      renderTop = renderer;
      // The renderer is also stored on the descriptor, and getRenderer reads it from there rather
      // than from the field.
      InternalDescUtil.setRenderer(topD, renderer);
   }


   protected RenderTopology getRenderer()
   {
      return(InternalDescUtil.getRenderer(topD));
   }
   /**
    * Return the viz id of the node that has this pixel in its box. If no
    * matching one is found, return null.
    * 
    * @param xPos int x coord
    * @param yPos int y coord
    * @return Object
    */
   public Object getVizIdByCoords(int xPos, int yPos)
   {
      LayoutNodeContainer lNodeC = lastLayoutNodeContainer;
      return getVizIdByCoords(xPos, yPos, lNodeC);
   }

   protected Object getVizIdByCoords(int xpos, int ypos, LayoutNodeContainer lNodeC)
   {
      Object ret = null;
      if(lNodeC != null){
         Point adjust = getAlignAdjust(lNodeC);
         // Screen coordinates are turned into layout coordinates by taking away the alignment
         // adjustment, the same one that was added when drawing.
         double adjx = xpos - adjust.x;
         double adjy = ypos - adjust.y;
         double x = adjx;
         double y = adjy;
         double zoomFactor = lNodeC.getZoomFactor();
   
         Enumeration idEnum = lNodeC.getVizIdEnumeration();

         while(idEnum.hasMoreElements())
         {
            final Object nodeId = idEnum.nextElement();
            LayoutNode ln = lNodeC.getLayoutNode(nodeId);
            if(ln == null)
                continue;

            NodeDesc curNodeD = ln.getNodeDesc();
            // The node's box starts at its outer western width and outer northern height before
            // its coordinate. Hits are tested with strict bounds, so the edges do not count.
            double beginX = ln.getCoordX() - (curNodeD.getMeasurement(
                NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, null));
            double beginY = ln.getCoordY() - (curNodeD.getMeasurement(
                NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, null));
            if( x > beginX &&
                x < beginX + curNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, null) &&
               y > beginY &&
               y < beginY + curNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, null))
            {
               // The first match is kept unless a later match is drawn on
               // top; a highlighted match is returned immediately.

               if( ret==null) ret= nodeId;

               if(ret != null){
                  ln = lNodeC.getLayoutNode( nodeId );

                  if (ln.getDataNode() != null){
                    NodeDesc nodeD = ln.getNodeDesc();
                    boolean highlight =
                        ( (Boolean) nodeD.getAttribute(NodeAttribute.HIGHLIGHTED)).
                              booleanValue();
                    // A highlighted node under the point is returned at once. Otherwise a later
                    // node marked to be drawn on top replaces the first match.
                    if(highlight) return nodeId;

                    boolean drawOnTop =
                          ((Boolean)nodeD.getAttribute(NodeAttribute.DRAWONTOP)).
                                         booleanValue();
                     if(drawOnTop)
                          ret = nodeId;
                  }
               }
            }
         }
      }

      return ret;
   }

  /**
   * Given a vizID, return the rectangle (left,top,width,height) that the node's box takes up.
   */
  protected Rectangle getNodeBounds(Object vizId){
    return(getNodeBounds(vizId, lastLayoutNodeContainer));
  }

  /**
   * Given a vizID, return the rectangle (left,top,width,height) that the node's box takes up.
   */
  protected Rectangle getNodeBounds(Object vizId, LayoutNodeContainer lnodeC){
    return(getNodeBounds(vizId, lnodeC, topD));
  }

  /**
   * Given a vizID, return the rectangle (left,top,width,height) that the node's box takes up.
   */
  protected static Rectangle getNodeBounds(Object vizId, LayoutNodeContainer lnodeC, TopologyDesc topD){
    return getNodeBounds(vizId, lnodeC, topD, false);
  }

  /**
   * Given a vizID, return the rectangle (left,top,width,height) that the node's
   * box takes up.
   * 
   * @param drawFull passed on to the node descriptor's measurements
   */
  protected static Rectangle getNodeBounds(Object vizId,
                                           LayoutNodeContainer lnodeC,
                                           TopologyDesc topD,
                                           boolean drawFull) {
    return getNodeBounds(vizId, lnodeC, topD, drawFull, true);
  }

  /**
   * A generic get node bounds function.
   * 
   * @param fullDims if true return the full rectangle dimensions with width and height else
   * only return the bounds of the node body
   */
  protected static Rectangle getNodeBounds(Object vizId,
                                           LayoutNodeContainer lnodeC,
                                           TopologyDesc topD,
                                           boolean drawFull,
                                           boolean fullDims) {
    Rectangle rect = null;
    if(lnodeC != null){
      double zoomFactor = lnodeC.getZoomFactor();
      LayoutNode ln = lnodeC.getLayoutNode(vizId);
      if(ln != null){
        // The static adjustment is computed here, so this method never reads or fills the instance
        // cache.
        Point adj=getAlignAdjust(lnodeC,topD);

        double width=0.0,height=0.0;

        // With fullDims the full measurements 1 and 5 are used; otherwise only the body
        // measurements 0 and 4.
        if (fullDims) {
          width = ln.getNodeDesc().getMeasurement( NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, 
                                                     new Boolean(drawFull)); 
          height = ln.getNodeDesc().getMeasurement( NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, 
                                                    new Boolean(drawFull));       
        }
        else {
          width = ln.getNodeDesc().getMeasurement( NodeDesc.MEASUREMENT_WIDTH, zoomFactor, 
                                                    new Boolean(drawFull)); 
          height = ln.getNodeDesc().getMeasurement( NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, 
                                                    new Boolean(drawFull));
        }       
        //note: may lose an int here 
        rect = new Rectangle(
                       (int) Math.round(ln.getCoordX()+adj.x),
                       (int) Math.round(ln.getCoordY()+adj.y),
                       (int) Math.round(width) ,
                       (int) Math.round(height));
      }
    }
    return(rect);
  }

  /**
   *returns current node position 
   */
  public Point getNodeCoords(Object vizId){
        Point pt=null;
        if (lastLayoutNodeContainer!= null){
           LayoutNode ln = lastLayoutNodeContainer.getLayoutNode(vizId);
           if(ln != null){
                Point adj=getAlignAdjust(lastLayoutNodeContainer);
                double x = ln.getCoordX()+adj.x;
                double y = ln.getCoordY()+adj.y;
                pt = new Point( (int)Math.round(x),
                        (int)Math.round(y));

           }
        }
    return pt;
  }

   public boolean doAction(Object vizId, Node node, int actionCommand)
   {
      return ActionUtil.doAction(vizId, node, actionCommand, this);
   }


   /**
    * Get the latest LayoutNodeContainer ref.
    */
   public LayoutNodeContainer getLastLayoutNodeContainer()
   {
      return(lastLayoutNodeContainer);
   }

   /**
    * Get the latest NodeContainer ref.
    */
   protected NodeContainer getLastNodeContainer()
   {
      return(lastNodeContainer);
   }

   /**
    * Get the enclosed LayoutNode by its vizId.
    * 
    * @param vizId   the vizId of the node to be retrieved 
    * @return LayoutNode  The layout node whose vizId is vizId.
    */
   public LayoutNode getLayoutNodeByVizId(Object vizId)
   {
      return getLayoutNodeByVizId(vizId, lastLayoutNodeContainer);
   }

   /**
   * Get the LayoutNode with the given vizId from the container.
   * @param   vizId the vizId of the node to be retrieved 
   */
   protected static LayoutNode getLayoutNodeByVizId(Object vizId,
                                         LayoutNodeContainer lnodeC) {
      LayoutNode ln = null;
      if(lnodeC != null)
        ln = lnodeC.getLayoutNode(vizId);

      return ln;
   }
   
   /**
    * Given the primary key of a Node (dataId), return an array of LayoutNodes which represent
    * Nodes with this key (if there are more than one, for example, in the case of a topology where 
    * the Node has been touched several times).  Otherwise it returns an empty array.
    * 
    * @param dataId primary key of the node to be looked for
    * @return LayoutNode[] array of layout nodes in the layout node container whose
    *          dataNode has the given <code>dataId</code>.
    */
   public LayoutNode[] getLayoutNodesByDataId(Object dataId)
   {
      return getLayoutNodesByDataId(dataId, lastLayoutNodeContainer);
   }

   protected static LayoutNode[] getLayoutNodesByDataId(Object dataId,
                                                        LayoutNodeContainer lnodeC) {
      LayoutNode ln = null;
      Vector v = new Vector();

      // A null container throws here, while the viz-id lookups return null instead.
      Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();      
      while(nodeIdEnum.hasMoreElements())
      {
         ln = lnodeC.getLayoutNode(nodeIdEnum.nextElement());
         if(ln == null || ln.getDataNode() == null)
             continue;
         // A null data id on a data node throws here. Nodes without a data node are skipped.
         if(ln.getDataNode().getDataId().equals(dataId)){
            v.add(ln);
         }
      }

      // A zero-length array typed as LayoutNode makes toArray return LayoutNode[], and an empty
      // result when nothing matches.
      LayoutNode[] retarr = new LayoutNode[0];
      retarr = (LayoutNode[])v.toArray(retarr);
      return retarr;
   }

   /**
    * Given the primary key of a Node, return the Node object itself.
    * 
    * @param dataId primary key of the node to be looked for
    * @return Node data node whose dataid is <code>dataId</code>.
    */
   public Node getDataNodeByDataId(Object dataId)
   {
      return getDataNodeByDataId(dataId, lastLayoutNodeContainer);
   }

   protected static Node getDataNodeByDataId(Object dataId, LayoutNodeContainer lnodeC)
   {
      LayoutNode ln = null;
      Node n= null;
      Vector v = new Vector();

      Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();
      
      while(nodeIdEnum.hasMoreElements())
      {
         ln = lnodeC.getLayoutNode(nodeIdEnum.nextElement());
         // Unlike the methods around it, this loop does not skip missing layout nodes or a null
         // container.
         n=ln.getDataNode();
         if(n != null && n.getDataId().equals(dataId)){
           return n;
         }
      }
      return null;
   }
   
   /**
    * Given the viz id of a Node contained in a LayoutNode, return the Node object itself.
    * 
    * @param vizId primary key of the node to be looked for
    * @return Node the data node from the layout node stored with vizId.
    */
   public Node getDataNodeByVizId(Object vizId)
   {
      return getDataNodeByVizId(vizId, lastLayoutNodeContainer);
   }

   /**
    * Given the viz id of a Node contained in a LayoutNode, return the Node object itself.
    * 
    * @param vizId primary key of the node to be looked for
    * @return Node the data node from the layout node stored with vizId.
    */
   protected static Node getDataNodeByVizId(Object vizId, LayoutNodeContainer lnodeC)
   {
     Node retNode = null;
     if(vizId != null && lnodeC != null) {
       LayoutNode ln = lnodeC.getLayoutNode(vizId);
       if(ln != null) {
         retNode = ln.getDataNode();
       }
     }
     return retNode;
   }

   public DataSource getDataSource()
   {
      return(InternalDescUtil.getDataSource(topD));
   }

   public void setDataSource(DataSource ds)
   {
      // Obtain the write lock.
     InternalTopUtil.obtainWriteLock();
     try{
       // The data source is replaced and redrawn under one write lock. redraw sees the lock is
       // held and does not take it again.
       InternalDescUtil.setDataSource(topD, ds);

       InternalDSUtil.setStateLoggingEnable(ds, LogState);
       redraw();
     }
     catch( Exception e ) {
       e.printStackTrace();
     }
     finally{
       // Release the write lock
       InternalTopUtil.releaseWriteLock();
     }
   }
   
    /**
     * Sets an OutOfMemoryHandler to be triggered during an OutOfMemoryError during the
     * topology creation. Defaults to self-handling.
     */
    public void setOutOfMemoryHandler(OutOfMemoryHandler outOfMemoryHandler) {
      // Only set it if it's not null
      if(outOfMemoryHandler != null)
        this.outOfMemoryHandler = outOfMemoryHandler;
    }
        
    /**
     * Returns the topology's out of memory handler
     */
    public OutOfMemoryHandler getOutOfMemoryHandler() {
      return outOfMemoryHandler;
    }

  /**
   * Sets the topologies background renderer.
   */
  public void setTopologyBackgroundRenderer(TopologyBackgroundRenderer backgroundRenderer) {
    this.backgroundRenderer = backgroundRenderer;
    // If the background renderer is not null, create the buffer graphics used to draw
    // the background image
    if(backgroundRenderer != null) {
      Dimension d = getTopologyBackgroundRenderer().getBackgroundDimensions();
      // The buffer is sized from the renderer's dimensions when it is set. A renderer whose
      // dimensions change later keeps drawing into the old buffer size.
      backgroundBufferBI = new BufferedImage((int)d.getWidth(),
                                             (int)d.getHeight(),
                                             BufferedImage.TYPE_INT_ARGB);
      backgroundBufferG2D = backgroundBufferBI.createGraphics();
    }
    else {
      backgroundBufferBI = null;
      backgroundBufferG2D = null;
    }
  }

  /**
   * Returns the topologies background renderer, may be null
   */
  public TopologyBackgroundRenderer getTopologyBackgroundRenderer() {
    return backgroundRenderer;
  }

     // Rescales node coordinates from the container's zoom to destZoom
     // and recomputes the bounding rectangle.
  protected static LayoutNodeContainer zoomNC(LayoutNodeContainer lnodeC,
                                  double destZoom)
  {
       // Bail if nodeContainer is null.
      if(lnodeC == null)
          return null;

      LayoutNode ln;
      double ncZoom = lnodeC.getZoomFactor();

      // Equal zooms return early. This also avoids rescaling coordinates by a ratio of exactly 1.
      if(destZoom == ncZoom)
          return lnodeC;

      /* convert zoom to relative zoom */
      double newZoom = destZoom / ncZoom;

      NodeDesc nodeD;
      double width, height;
      // To calculate adjusted node positions
      double outerWesternWidth = 0.0;
      double outerNorthernHeight = 0.0;

      // To Check the topology their new boundaries
      double left = Integer.MAX_VALUE;
      double right = Integer.MIN_VALUE;
      double top = Integer.MAX_VALUE;
      double bottom = Integer.MIN_VALUE;

      Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();

      while(nodeIdEnum.hasMoreElements()) {
          ln = lnodeC.getLayoutNode(nodeIdEnum.nextElement());

          if(ln == null)
              continue;

          // Sizes are measured at the destination zoom because the coordinates are being moved to
          // that zoom.
          width = ln.getNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, destZoom,
                                                  Boolean.FALSE );
          height = ln.getNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, destZoom,
                                                   Boolean.FALSE );
          ln.setCoords(ln.getCoordX()*newZoom, ln.getCoordY()*newZoom);

          // re boundary check
          // Adjusted node position
          nodeD = ln.getNodeDesc();
          if(nodeD != null)
          {
              outerWesternWidth = nodeD.getMeasurement(
                NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, destZoom);
              outerNorthernHeight = nodeD.getMeasurement(
                NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, destZoom);
          }
          else
          {
              outerWesternWidth = 0.0;
              outerNorthernHeight = 0.0;
          }

          // Left adjusted position
          if(ln.getCoordX() - outerWesternWidth < left)
              left = ln.getCoordX() - outerWesternWidth;

          // Right adjusted position
          if(ln.getCoordX() + width > right)
              right = ln.getCoordX() + width;

          // Top adjusted position
          if(ln.getCoordY() - outerNorthernHeight < top)
              top = ln.getCoordY() - outerNorthernHeight;

          // Bottom adjusted position
          if(ln.getCoordY() + height > bottom)
              bottom = ln.getCoordY() + height;           
      }

      // Set new zoom factor
      lnodeC.setZoomFactor(destZoom);

      Rectangle2D.Double boundingRect = lnodeC.getBoundingRect();

      // A container without a bounding rectangle gets a new one here, so callers can always read a
      // non-null rectangle after zooming.
      if(boundingRect == null)
        boundingRect = new Rectangle2D.Double();

      boundingRect.x = left;
      boundingRect.y = top;
      boundingRect.width = right - left;
      boundingRect.height = bottom - top;

      lnodeC.setBoundingRect(boundingRect);

     return lnodeC;
  }

  /**
   * Get the rectangle bounding the topology. This includes all nodes.
   * Note: a topology may not have valid bounding boxes until layout()
   * is called.
   */
  public Rectangle2D.Double getBoundingTopologyRectangle()
  {
    return(getBoundingTopologyRectangle(getLastLayoutNodeContainer()));
  }

  /**
   * Get the rectangle bounding the topology. This includes all nodes, even
   * disconnected.
   * Note: a topology may not have valid bounding boxes until layout()
   * is called.
   */
  protected static Rectangle2D.Double getBoundingTopologyRectangle(
                                  LayoutNodeContainer lnodeC)
  {
      if(lnodeC == null)
          return new Rectangle2D.Double(0.0,0.0,0.0,0.0);
      Rectangle2D.Double ret = lnodeC.getBoundingRect();

      if(ret == null)
      {
        // Obtain the write lock if not already held, since other readers
        // may also be trying to call computeBoundingRect.
        boolean obtained_lock_locally = false;
        // Computing the bounding rectangle writes to the container, so the write lock is held
        // unless the caller already holds it.
        if(!InternalTopUtil.hasWriteLock()) {
          InternalTopUtil.obtainWriteLock();
          obtained_lock_locally = true;
        }

        try{
          lnodeC.computeBoundingRect();
        }
        catch( Exception e ) {
          e.printStackTrace();
        }
        finally {
          if(obtained_lock_locally)
            InternalTopUtil.releaseWriteLock();
        }
        // The rectangle is read again after it has been computed. If computing it throws, this can
        // still be null.
        ret = lnodeC.getBoundingRect();
      }
      return ret;
  }

  /**
   * Zooms the topD so that its LayoutNodeContainer fits the topology.
   */
   protected static void _zoomBestFit(LayoutNodeContainer lNodeC,
                                                 TopologyDesc topD)
   {
     // Obtain updated bounding rect
     Rectangle2D.Double boundingRect = getBoundingTopologyRectangle(lNodeC);
     double topWidth = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
     double topHeight = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);

     // Generously shrink topology so top node does not visually
     // hit edges of surface...
     topWidth *= 0.75;   // Default Best Fit
     topHeight *= 0.75;

     // Dividing the bounding size by the container's current zoom gives its size at zoom 1.0, so
     // the ratio is an absolute zoom, not one relative to the current zoom. For example, a
     // 300-wide box at zoom 2.0 is 150 at zoom 1.0, and 600 usable pixels give zoom 4.0.
     double zoomWidth = topWidth/(boundingRect.width/lNodeC.getZoomFactor());
     double zoomHeight = topHeight/(boundingRect.height/lNodeC.getZoomFactor());

     // The smaller of the two ratios keeps both dimensions inside the shrunk area. An empty
     // bounding rectangle gives an infinite or NaN ratio, and a NaN result fails the positive test
     // below, so the zoom is left unchanged.
     double zoomFactor = Math.min(zoomWidth, zoomHeight);
     // Only apply a positive zoom factor
     if(zoomFactor > 0)
       topD.setZoomFactor(zoomFactor);
   }

   /**
    * Re-align the topology with proper offsets after a best fit zoom,
    * depending on the layout's alignment.
    */
   protected static void _zoomBestFitAlign(LayoutNodeContainer lNodeC,
                                           TopologyDesc topD)
   {
     // Obtain updated bounding rect
       Rectangle2D.Double boundingRect = getBoundingTopologyRectangle(lNodeC);
       double topWidth = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
       double topHeight = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);
       double zoomFactor = topD.getZoomFactor();
     
     // If the topology size or the zoom level is 0 or less the
       // derived offset would be invalid.
       if(topWidth <=0 || topHeight <= 0 || zoomFactor <= 0)
           return;

     // Align the topology using the selected layout's align property
       topD.setOffset(0,0);
       // The offset was reset to 0,0 above, so this adjustment reflects only the alignment rule
       // and not any previous best-fit offset.
       Point adjustPoint=getAlignAdjust(lNodeC,topD);
       //  We need to subtract those two offsets
       //  see getAlignAdjust "adjustY += topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);"
       adjustPoint.translate(-topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT), -topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP) );

       double boundingW,boundingH;
       double curLeftEdgeOfBoundingRect, idealLeftEdgeOfBoundingRect;
       double curTopEdgeOfBoundingRect, idealTopEdgeOfBoundingRect;
       double boundingX,boundingY;

       boundingW = boundingRect.width;
       boundingH = boundingRect.height;
       boundingX = boundingRect.x;
       boundingY = boundingRect.y;

       // obtain layout description from the associated topology description
       LayoutDesc layoutD = topD.getLayoutManager().getLayoutDesc();
       int offsetX = 0;
       int offsetY = 0;
       LayoutNode root;
       int alignment = InternalLayoutUtil.getAlignment(layoutD);

       if(alignment == LayoutDesc.ALIGN_CENTER)
       {
           root = lNodeC.getLayoutNode(lNodeC.getFocus());
           // The ideal left edge centres the bounding box in the graph area. For example, a
           // 400-wide area and a 300-wide box give an ideal edge of 50.
           idealLeftEdgeOfBoundingRect = (topWidth-boundingW)/2.0;

           if( root != null )
           {
               // The focus node's coordinate is subtracted to find where the box's edge currently
               // lands. The rounded difference becomes the horizontal offset.
               curLeftEdgeOfBoundingRect =  adjustPoint.x - root.getCoordX();
               // Shift right if positive, left if negative
               offsetX = (int)Math.round(idealLeftEdgeOfBoundingRect-curLeftEdgeOfBoundingRect);
           }

           idealTopEdgeOfBoundingRect = (topHeight-boundingH)/2.0;
           if( root != null )
           {
               curTopEdgeOfBoundingRect = adjustPoint.y - root.getCoordY();
               // Shift down if positive, up if negative
               offsetY = (int)Math.round(idealTopEdgeOfBoundingRect-curTopEdgeOfBoundingRect);
           }
       }
       else if(alignment == LayoutDesc.ALIGN_LEFT)
       {
           root = lNodeC.getLayoutNode(lNodeC.getFocus());
           idealTopEdgeOfBoundingRect = (topHeight-boundingH)/2.0;
           if( root != null )
           {
               // Alignments 2 and 3 pin the node to a side, so only the vertical offset is
               // recomputed. The horizontal offset stays 0.
               curTopEdgeOfBoundingRect = adjustPoint.y+boundingY - root.getCoordY();
               // Shift down if positive, up if negative
               offsetY = (int)Math.round(idealTopEdgeOfBoundingRect-curTopEdgeOfBoundingRect);
           }
       }
       else if(alignment == LayoutDesc.ALIGN_RIGHT)
       {
           root = lNodeC.getLayoutNode(lNodeC.getFocus());
           idealTopEdgeOfBoundingRect = (topHeight-boundingH)/2.0;
           if( root != null )
           {
               curTopEdgeOfBoundingRect = adjustPoint.y+boundingY - root.getCoordY();
               // Shift down if positive, up if negative
               offsetY = (int)Math.round(idealTopEdgeOfBoundingRect-curTopEdgeOfBoundingRect);
           }
       }
       else if(alignment == LayoutDesc.ALIGN_TOP)
       {
           root = lNodeC.getLayoutNode(lNodeC.getFocus());
           // relative x offset
           idealLeftEdgeOfBoundingRect = (topWidth-boundingW)/2.0;

           if( root != null )
           {
               // Alignments 4 and 5 pin the node to the top or bottom, so only the horizontal
               // offset is recomputed.
               curLeftEdgeOfBoundingRect = adjustPoint.x+boundingX - root.getCoordX();
               // Shift right if positive, left if negative
               offsetX = (int)Math.round(idealLeftEdgeOfBoundingRect-curLeftEdgeOfBoundingRect);
           }
       }
       else if(alignment == LayoutDesc.ALIGN_BOTTOM)
       {
           root = lNodeC.getLayoutNode(lNodeC.getFocus());
           // relative x offset
           idealLeftEdgeOfBoundingRect = (topWidth-boundingW)/2.0;

           if( root != null )
           {
               curLeftEdgeOfBoundingRect = adjustPoint.x+boundingX - root.getCoordX();
               // Shift right if positive, left if negative
               offsetX = (int)Math.round(idealLeftEdgeOfBoundingRect-curLeftEdgeOfBoundingRect);
           }
       }

       // This offset is stored on the descriptor and is added by getAlignAdjust the next time an
       // alignment is computed.
       topD.setOffset(offsetX,offsetY);
   }
}
