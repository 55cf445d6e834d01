package oracle.viz.iview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.layout.InternalLayoutUtil;
import oracle.viz.iview.layout.LayoutDesc;
import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.ImageAttribute;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Link;
import oracle.viz.util.color.ColorPalette;

/**
 * The NavigateTopology class is used for creating a navigator image to a Topology.
 * It draws a scaled down picture of the topology together with a pan box that
 * shows the currently visible region, and can produce image map code for a grid
 * laid over the image.
 */
public class NavigateTopology {

    private final static boolean debug = false;
    private void log(String s) {
        System.out.println("NavigateTop: " + s);
    }


    TopologyObject linkedTop;

    int nav_diagram_width;
    int nav_diagram_height;

    int num_slots_width;
    int num_slots_height;


    InteractionProperties gridProps = null;
    boolean drawGrid = false;

    Color gridColor = Color.black;
    /**
     * The pan box colour comes from a fixed pastel palette entry and can be replaced through
     * setPanBoxColor.
     */
    Color panBoxColor = ColorPalette.ColorsPastel[14];

/* Used to keep track of how many parallel edges have been drawn between two
 * nodes so that we draw up to 3 lines for a particular edge.
 */
    protected final static Integer integer1 = new Integer(1);
    protected final static Integer integer2 = new Integer(2);
    protected final static Integer integer3 = new Integer(3);


/* Upper limit of the scale applied to the diagram in the navigation image,
 * so that the pan box does not become too small for large diagrams.
 */
    private final static double MAX_ZOOM_FACTOR = .25;

/**
 * Create a NavigateTopology instance that points to a Topology.
 *
 * @param linkedTop The Topology tht the navigation image will be build from.
 * @param imageWidth The width of the image to be created.
 * @param imageHeight The height of the image to be created.
 * @param numSlotsWidth The number of slots that the width should be divided into. In addition
 * to this the image has a grid lines at the edges. Just 1 slot is a useless
 * image unfortunately since it outlines itself.
 * @param numSlotsHeight The number of slots that the height should be divided into
 */
    public NavigateTopology(TopologyObject linkedTop,
                            int imageWidth, int imageHeight,
                            int numSlotsWidth, int numSlotsHeight) {
        this.linkedTop = linkedTop;
        nav_diagram_width = imageWidth;
        nav_diagram_height = imageHeight;

        num_slots_width = numSlotsWidth;
        num_slots_height = numSlotsHeight;
    }

    /**
     * The Topology that this navigation image is being created for
     *
     * @return The Topology that this navigation image is being created for
     */
    public TopologyObject getLinkedTopology() {
        return linkedTop;
    }

/**
 * Change the number of slots that the picture is divided into. The grid lines
 * around the perimeter of the picture are not included into this number.
 *
 * @param slotsWidth - The number of slots that the width should be divided
 *                      into. This value must be greater than zero as well.
 * @param slotsHeight - The number of slots that the height should be divided
 *                       into. This value must be greater than zero as well.
 */
    public void setGridSlots(int slotsWidth, int slotsHeight) {
        // A value of zero or less for either count leaves both counts unchanged, which keeps the
        // divisions in drawGrid and the image map away from zero.
        if (slotsWidth > 0 && slotsHeight > 0) {
            num_slots_width = slotsWidth;
            num_slots_height = slotsHeight;
        }
    }

/*
 * Retrieve the number of slots the width is divided into. The grid lines
 * around the perimeter of the picture are not included into this number.
 *
 * @return Get the number of slots that the width is being divided into.
 */
    public int getGridSlotsWidth() {
        return num_slots_width;
    }

/*
 * Retrieve the number of slots the height is divided into. The grid lines
 * around the perimeter of the picture are not included into this number.
 *
 * @return Get the number of slots that the height is being divided into.
 */
    public int getGridSlotsHeight() {
        return num_slots_height;
    }

/**
 * Set the size of the generated image. This does not trigger any updates so the
 * calling application needs to make sure it triggers one if it wants to change
 * the visible image.
 *
 * @param imageWidth The width of the image that is to be creted
 * @param imageHeight The height of the image that is created
 */
    public void setSize(int imageWidth, int imageHeight) {
        nav_diagram_width = imageWidth;
        nav_diagram_height = imageHeight;
    }

/*
 * Get the size of the generated image
 *
 * @return The dimensions of the image
 */
    public Dimension getSize() {
        return new Dimension(nav_diagram_width, nav_diagram_height);
    }

/**
 * Get the color that the pan box should use to outline itself in the
 * navigation image.
 *
 * @return The color of the pan box on the navigation image
 */
    public Color getPanBoxColor() {
        return panBoxColor;
    }

/**
 * Set the color that the pan box should use to outline itself in the
 * navigation image.
 *
 * @param panBoxColor - The color of the pan box on the navigation image
 */
    public void setPanBoxColor( Color panBoxColor ) {
        this.panBoxColor = panBoxColor;
    }

/**
 * The color used for drawing the grid on the image
 *
 * @return The color of the grid lines on the navigation image
 */
    public Color getGridColor() {
        return gridColor;
    }


/**
 * Set the color used for drawing the grid on the image
 *
 * @param gridColor - The color of the grid lines on the navigation image.
 * the default is black.
 *
 */
    public void setGridColor( Color gridColor) {
        this.gridColor = gridColor;
    }

/**
 * A getter for the flag that defines whether the image should have grid lines
 * on it or not. Default is not to have grid lines on image.
 *
 * @return True if the image generated has grid lines on it.
 */
    public boolean getDrawGrid() {
        return drawGrid;
    }

/**
 * A setter for the flag that defines whether the image should have grid lines
 * on it or not. The grid lines are drawn around the image's perimeter and
 * also evenly divide the image into slots.
 *
 * @param drawGrid - A flag defining whether the image should have grid lines
 * on it.
 */
    public void setDrawGrid( boolean drawGrid) {
        this.drawGrid = drawGrid;
    }


/**
 * Draw the topology into the passed in Graphics
 *
 * @param g the graphics to put the picture in to.
 */
    public void drawBuffer(Graphics g) {
        // With no linked topology nothing is drawn, not even the background.
        if (linkedTop != null) {
            drawBuffer( g, linkedTop.getLastLayoutNodeContainer(),
                            linkedTop.getTopologyDesc());
        }
    }

/*
 * Draw the topology into the passed in graphics.
 *
 * @param _g the graphics to put the picture in to.
 */
    protected void drawBuffer( Graphics _g, LayoutNodeContainer lNodeC,
                                                           TopologyDesc topD) {
        Graphics2D g = (Graphics2D) _g;

    //background color
        g.setColor((Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
        // Clearing the whole image first means nothing from an earlier drawing survives an early
        // return.
        g.fillRect(   0, 0, nav_diagram_width, nav_diagram_height);


        // With no layout or no focus node only the background is painted, with no pan box and no
        // grid.
        if (lNodeC == null ||lNodeC.getFocus() ==null) {
            return;
        }

        double  curZoom = lNodeC.getZoomFactor();

        Rectangle2D.Double boundingRect =
            Topology.getBoundingTopologyRectangle(lNodeC);


        double zoomWidth, zoomHeight, zoomFactor;

    //scale the diagram to fit the image size
    /*
        We want to take the presently displayed diagram and "place" the
        bounding box of the diagram unto the pertinent image. When we
        "place" the bounding box of the diagram unto the image we just pre
        -serve the aspect ratio so something will be cropped off. We put
        the diagram unto the image based on the alignment of the topology.
         This works great for topology's that are not really really large
        but when they get long the pan box on the navigation image starts to
        get real small, so we will make sure it never gets "too" small by
        capping the amount we reduce the diagram by.

        The amount we reduce the diagram by is set through MAX_ZOOM_FACTOR
        variable.
    */

        zoomWidth = nav_diagram_width  / (boundingRect.width * 1.1);
        zoomHeight = nav_diagram_height / (boundingRect.height * 1.1);

        zoomFactor = Math.min(zoomWidth, zoomHeight);

        // The zoom caps the combined scale, the diagram's own zoom times this factor, at
        // MAX_ZOOM_FACTOR. For example, with curZoom 2 and a fitted factor 0.2 the product is 0.4,
        // so the factor drops to 0.25 / 2 = 0.125.
        if (curZoom * zoomFactor > MAX_ZOOM_FACTOR)
            zoomFactor = MAX_ZOOM_FACTOR / curZoom;

        // The diagram is never enlarged beyond its layout size, even when it is smaller than the
        // image.
        if (zoomFactor > 1)
            zoomFactor = 1;

        LayoutNode ln= lNodeC.getLayoutNode( lNodeC.getFocus());
        NodeDesc nodeD=ln.getNodeDesc();

        double rootWidth, rootHeight;
        // rootWidth and rootHeight are computed and scaled but never read in this method.
        if( useFullDims) {
            rootWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, curZoom);
            rootHeight = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,curZoom);
        }
        else  {
            rootWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, curZoom);
            rootHeight = nodeD.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,curZoom);
        }
        rootWidth *= zoomFactor;
        rootHeight *= zoomFactor;

        LayoutDesc layoutD = topD.getLayoutManager().getLayoutDesc();
        int alignment = InternalLayoutUtil.getAlignment( layoutD );

        double boundingX, boundingY, boundingW, boundingH;
        boundingX = boundingRect.x * zoomFactor;
        boundingY =  boundingRect.y * zoomFactor;
        boundingW  = boundingRect.width * zoomFactor;
        boundingH  = boundingRect.height * zoomFactor;



        // Offsets stay 0 for an alignment outside 1 to 9. The diagram is then drawn with its
        // bounding box at its scaled layout position.
        int offsetX=0, offsetY=0;
    //translate the diagram to fit on screen based on the alignment of the topology

        if (alignment == LayoutDesc.ALIGN_CENTER) //center
        {
            offsetX = (int) Math.round(((nav_diagram_width - boundingW) / 2)
                                       - boundingX);
            offsetY = (int) Math.round(((nav_diagram_height - boundingH) / 2)
                                       - boundingY);
        }
        else if (alignment == LayoutDesc.ALIGN_LEFT) //left
        {
            offsetX = (int)Math.round(-boundingX);
            offsetY = (int) Math.round(((nav_diagram_height - boundingH) / 2)
                                      - boundingY);
        }
        else if (alignment == LayoutDesc.ALIGN_RIGHT) //right
        {
            // Right alignment subtracts 1 more pixel so the right edge stays inside the image.
            // Top-right and bottom-right alignment do not.
            offsetX = (int)Math.round((nav_diagram_width - boundingW)
                                      - boundingX - 1);
            offsetY = (int) Math.round(((nav_diagram_height - boundingH) / 2)
                                      - boundingY);
        }
        else if (alignment == LayoutDesc.ALIGN_TOP) //top
        {
          offsetX = (int) Math.round(((nav_diagram_width - boundingW) / 2)
                                        - boundingX);
          offsetY = (int) Math.round(-boundingY );
        }
        else if (alignment == LayoutDesc.ALIGN_BOTTOM) //bottom
        {
            offsetX= (int) Math.round(((nav_diagram_width  - boundingW) / 2)
                                       - boundingX );
            offsetY = (int) Math.round((nav_diagram_height - boundingH)
                                        - boundingY -1);
        }
        else if (alignment == LayoutDesc.ALIGN_NORTHWEST) //top left
        {
          offsetX = (int) Math.round(-boundingX);
          offsetY = (int) Math.round(-boundingY  );
        }
        else if (alignment == LayoutDesc.ALIGN_NORTHEAST) //top right
        {
           offsetX = (int) Math.round(nav_diagram_width - boundingW - boundingX );
           offsetY = (int) Math.round(-boundingY);
        }
        else if (alignment == LayoutDesc.ALIGN_SOUTHWEST) //bottom left
        {
           offsetX = (int) Math.round(-boundingX);
           offsetY = (int)Math.round(nav_diagram_height - boundingH - boundingY );
        }
        else if (alignment == LayoutDesc.ALIGN_SOUTHEAST) //bottom right
        {
            offsetX = (int) Math.round(nav_diagram_width - boundingW - boundingX);
            offsetY = (int) Math.round(nav_diagram_height - boundingH - boundingY);
        }


        drawNodeContainer(g,topD,lNodeC,zoomFactor, offsetX, offsetY,
                          useFullDims, showImgAsNode, showImgFromLoc,
                          showImgFromLocInside,
                          showImgAsNodePreserveRatio,
                          showImgAsNodeSameFactor);


       // The pan box is placed from the topology's alignment adjustment and offsets, using the
       // same zoomFactor and offset as the diagram, so it lines up with the painted nodes.
       Point adjustPoint =  Topology.getAlignAdjust( lNodeC, topD);
       double panX,panY;
       double panW, panH;

        panX = adjustPoint.x;
        panY = adjustPoint.y;
        panW  = topD.getMeasurement( TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH );
        panH = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);
        panX = panX - topD.getMeasurement( TopologyDesc.MEASUREMENT_MARGINLEFT );
        panY= panY - topD.getMeasurement( TopologyDesc.MEASUREMENT_MARGINTOP );

        panX *= zoomFactor;
        panY *=  zoomFactor;
        panW *= zoomFactor;
        panH *=  zoomFactor;

        // The box's layout position is subtracted from the image offset, so a larger pan offset
        // moves the box left or up.
        int _panX = offsetX - (int)Math.round(panX);
        int _panY = offsetY -(int)Math.round(panY);
        int _panW = (int)Math.round(panW);
        int _panH  = (int)Math.round(panH);


        //draw the pan box
        drawPanBox(g,_panX,_panY,_panW,_panH);

        //draw the grid
        if ( drawGrid )
            drawGrid( g );
    }


/**
 * Draw the grid onto the buffer. The grid is defined by the number of slots
 * evenly dividing the width and the height. The grids is actually an
 * overlapping of rectangles on the current contents of the buffer.
 *
 * @param g A the graphics object that represent the image.
 */
    protected void drawGrid( Graphics2D g) {
        // Integer division leaves the remainder in the last slot. For example, width 100 with 3
        // slots gives lines at 0, 33 and 66, and the last slot is 34 wide. num_slots_width or
        // num_slots_height being 0 would throw ArithmeticException here.
        int slotWidth = nav_diagram_width/num_slots_width;
        int slotHeight = nav_diagram_height/num_slots_height;

        int xSlot = 0;
        int ySlot = 0;

        g.setColor(gridColor);
        //draw the vertical lines
        for( int i = 0; i < num_slots_width; i++) {
            g.drawLine( xSlot, 0, xSlot, nav_diagram_height);
            xSlot = xSlot + slotWidth;
        }

        //last line.
        xSlot = nav_diagram_width - 1;
        g.drawLine( xSlot, 0, xSlot, nav_diagram_height);

        //draw the horizontal lines
        for( int i = 0; i < num_slots_height; i++) {
            g.drawLine( 0, ySlot, nav_diagram_width, ySlot);
            ySlot = ySlot + slotHeight;
        }

        //last line.
        ySlot = nav_diagram_height - 1;
        g.drawLine( 0, ySlot, nav_diagram_width, ySlot);
    }

/**
 * Draw the pan box onto the buffer. The panBox starts at position panX,panY and is
 * panWidth pixels wide by panHeight pixels high. It is drawn using 2 pixel wide line
 * segments.
 *
 * @param g A the graphics object that represent the image.
 * @param panX The x coords of the pan box, relative to the buffer.
 * @param panY The y coords of the pan box, relative to the buffer.
 * @param panWidth The  width of the pan box, relative to the buffer.
 * @param panHeight The height of the pan box, relative to the buffer.
 */
    protected void drawPanBox( Graphics2D g, int panX, int panY, int panWidth, int panHeight ) {
        g.setColor(panBoxColor);

        // The box is outlined only if some part of it overlaps the image. The right and bottom
        // checks use > 1 because the box is drawn 2 pixels thick.
        if( panX  + panWidth > 1
            && panY + panHeight > 1
            && panX < nav_diagram_width
            && panY < nav_diagram_height) {

            int left_x = Math.round( panX );
            boolean dot_left=false;
            // A side that lies beyond the image is clamped to the edge and drawn dotted, to show
            // that the visible region continues past the navigator.
            if ( panX < 0) {
             //which lines should be dotted ?
                dot_left=true;
                left_x = 0;
            }

            int top_y = Math.round( panY );
            boolean dot_top = false;
            if ( panY < 0) {
                dot_top=true;
                top_y = 0;
            }
            boolean dot_right =false;
            // The -2 keeps both pixels of the 2-pixel right and bottom lines inside the box's own
            // width and height.
            int right_x = Math.round( panX + panWidth - 2);
            int rightEdge = Math.round( nav_diagram_width -1);
            if ( right_x > rightEdge) {
                dot_right=true;
                right_x = rightEdge;
            }
            boolean dot_bot=false;
            int bot_y = Math.round( panY + panHeight - 2);
            int botEdge = Math.round(nav_diagram_height -1);
            if ( bot_y > botEdge) {
                dot_bot= true;
                bot_y = botEdge;
            }

            if( dot_left) {
                // The dashes are 2 pixels long every 5 pixels, each clipped at the end of the
                // side. For example, from 0 to 11 this draws 0–2, 5–7 and 10–11.
                for( int i = top_y; i < bot_y; i += 5) {
                            g.drawLine( left_x, i, left_x
                                             , Math.min( i + 2, bot_y));
                            g.drawLine( left_x +1, i, left_x +1
                                             , Math.min( i + 2, bot_y));
                }

             }
             else {
                g.drawLine( left_x, top_y, left_x, bot_y);
                 g.drawLine( left_x+1, top_y, left_x+1, bot_y);
             }

             if( dot_right)
                     for( int i = top_y; i < bot_y; i += 5) {
                    g.drawLine( right_x, i, right_x
                                             , Math.min( i + 2, bot_y));
                    g.drawLine( right_x - 1, i, right_x - 1
                                             , Math.min( i + 2, bot_y));
                }
             else {
                g.drawLine( right_x, top_y, right_x, bot_y);
                g.drawLine( right_x - 1, top_y, right_x - 1, bot_y);
             }

             if( dot_top)
                for( int i = left_x; i < right_x; i += 5) {
                    g.drawLine( i, top_y, Math.min( i + 2, right_x), top_y);
                    g.drawLine( i, top_y + 1,
                                   Math.min( i + 2, right_x), top_y + 1);
                }
             else {
                  g.drawLine( left_x , top_y, right_x, top_y);
                g.drawLine( left_x , top_y + 1, right_x, top_y + 1);
             }

             if( dot_bot)
                for( int i = left_x; i < right_x; i += 5) {
                    g.drawLine( i, bot_y, Math.min( i + 2, right_x), bot_y);
                    g.drawLine( i, bot_y - 1,
                                   Math.min( i + 2, right_x), bot_y - 1);
                }
                else {
                g.drawLine( left_x , bot_y, right_x, bot_y);
                g.drawLine( left_x , bot_y - 1, right_x, bot_y - 1);
                }

        }
        else {
            //if panBox is out side of navigate image, draw a small circle
            //on the appropriate side of image.
            int pan_center_x = Math.round(panX + panWidth / 2);
            int pan_center_y = Math.round(panY + panHeight / 2);

            int nav_center_x = nav_diagram_width / 2;
            int nav_center_y = nav_diagram_height / 2;

            int diffx = nav_center_x - pan_center_x;
            int diffy = nav_center_y - pan_center_y;

            //draws the "arrows" on the appropriate side.
            if ( Math.abs(diffx) > Math.abs(diffy)) {
                if ( diffx > 0) {
                    g.fillOval(0, nav_diagram_height/2-3, 6, 6);
                }
                else {
                    g.fillOval(nav_diagram_width-6, nav_diagram_height/2-3, 6, 6);
                }
             }
             else {
                 if ( diffy > 0) {
                    g.fillOval(nav_diagram_width/2-3, 0, 6, 6);
                 }
                 else {
                    g.fillOval(nav_diagram_width/2-3, nav_diagram_height-6, 6, 6);
                }
            }
        }
    }


    /*
     * Draws the node container onto the passed in graphics, scaled by
     * zoomFactor and translated by rootX,rootY.
     *
     * @param buffer A the graphics object that represent the image.
     * @param topD A the topology descriptor
     * @param lNodeC A the layout node container the represent the actual graph we are drawing pic of.
     * @param zoomFactor scale at which we want to draw the image.
     * @param rootX X translation of the diagram in the navigation image.
     * @param rootY Y translation of the diagram in the navigation image.
     */
    protected static void drawNodeContainer( Graphics2D buffer,
                                             TopologyDesc topD,
                                             LayoutNodeContainer lNodeC,
                                             double zoomFactor,
                                             int rootX, int rootY,
                                             boolean useFullDims,
                                             boolean showImgAsNode,
                                             int showImgFromLoc,
                                             boolean showImgFromLocInside,
                                             boolean showImgAsNodePreserveRatio,
                                             boolean showImgAsNodeSameFactor){


        if(lNodeC == null)
            return;
        double  curZoom = lNodeC.getZoomFactor();

        //draw edges first, so that they stay below the nodes
        Enumeration vizIdEnum = lNodeC.getVizIdEnumeration();
        while (vizIdEnum.hasMoreElements())
            drawLinksFromNode(buffer, topD, vizIdEnum.nextElement(), lNodeC, zoomFactor, rootX,rootY);

        //draw the nodes
        Vector dummyLNodes = new Vector();
        vizIdEnum = lNodeC.getVizIdEnumeration();

        int nX,nY;
        int nWidth, nHeight;

        nX=Math.round(rootX);
        nY=Math.round(rootY);

        float curExpansionFactorHeight;
        float curExpansionFactorWidth ;
        float curExpansionFactorMin ;
        // The shared image scale starts at Float.MAX_VALUE so that the first node with an image
        // always lowers it. If no node has an image it stays at MAX_VALUE, and the second pass
        // draws nothing.
        float minExpansionFactor = Float.MAX_VALUE;

        while (vizIdEnum.hasMoreElements()) {
            Object nodeId = vizIdEnum.nextElement();

            LayoutNode n = lNodeC.getLayoutNode(nodeId);
            // Dummy nodes are routing points and get no shape or image.
            if (n.isDummy())
                continue;
            NodeDesc nodeD=n.getNodeDesc();

            nX = (int) Math.round(n.getCoordX() * zoomFactor);
            nY = (int) Math.round(n.getCoordY() * zoomFactor);
            nX += rootX;
            nY += rootY;

        //adjust the node's bounding rectangle according to diagram's zooming
        //factor and according to diagram's location
            if( useFullDims) {
              nWidth = (int) Math.round( nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,curZoom,Boolean.FALSE)
                          * zoomFactor);
              nHeight = (int) Math.round( nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,curZoom,Boolean.FALSE)
                              * zoomFactor);
              // With full dimensions the node's top-left moves back by its leading measurements,
              // so the full box, not just the core, is placed at the node's coordinate.
              nX -= (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, curZoom,Boolean.FALSE) * zoomFactor);
              nY -= (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, curZoom,Boolean.FALSE) * zoomFactor);
            }
              else  {
                  nWidth = (int) Math.round( nodeD.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,curZoom,Boolean.FALSE)
                          * zoomFactor);
              nHeight = (int) Math.round( nodeD.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,curZoom,Boolean.FALSE)
                              * zoomFactor);
              }


            //paint the node
            Integer nodeShape =
               (Integer) nodeD.getAttribute(NodeAttribute.SHAPE);
            Integer nodeStyle =
               (Integer) nodeD.getAttribute(NodeAttribute.STYLE);
            Color nodeColor =
               (Color) nodeD.getAttribute(NodeAttribute.BACKGROUNDCOLOR);
            Image img=null;
            int x2,y2;

            buffer.setColor(nodeColor);
            // A shape outside rectangle, rounded rectangle and oval paints no fill and no border,
            // although an image may still be drawn.
            if (nodeShape == NodeAttribute.SHAPE_RECT )
                buffer.fillRect(nX, nY, nWidth, nHeight);
            else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT )
               buffer.fillRoundRect(nX, nY,
                                nWidth, nHeight,nWidth/3,nHeight/3);
            else if (nodeShape == NodeAttribute.SHAPE_OVAL )
                buffer.fillOval(nX,nY,nWidth,nHeight);

            //paint the node's border
            if (nodeStyle != NodeAttribute.STYLE_NO_BORDER) {
                nodeColor =  (Color) nodeD.getAttribute(
                                       NodeAttribute.OUTLINECOLOR);
                buffer.setColor(nodeColor);
                if (nodeShape == NodeAttribute.SHAPE_RECT )
                    buffer.drawRect(nX, nY, nWidth, nHeight);
                else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT )
                    buffer.drawRoundRect(nX, nY,
                                    nWidth, nHeight,nWidth/3,nHeight/3);
                else if (nodeShape == NodeAttribute.SHAPE_OVAL )
                    buffer.drawOval(nX,nY,nWidth,nHeight);
            }
            if (showImgAsNode ) {
                ContentType ct = nodeD.getActiveNodeContent(showImgFromLoc,
                    showImgFromLocInside);
            if ( ct == ContentType.IMAGE )
                img = (Image)nodeD.getAttribute(showImgFromLoc,
                                showImgFromLocInside,
                                ImageAttribute.IMAGE);
                // Nodes without an image content draw nothing more. With the same-factor option
                // set, this pass only gathers the smallest node-to-image scale, and images are
                // drawn in the second pass.
                if( img == null ) {
                    //do nothing.
                }
             else if (showImgAsNodeSameFactor) {
             /* Simply calculate the scale factor that will be
              * used when we place images on nodes, when done find
              * the most narrow of the factors.
              * We start out with a really large expansion factor
              * so we can test if it had changed.
             */
                //note float division is happening
                curExpansionFactorHeight = (float) nHeight /
                                            (float) img.getHeight(null);
                curExpansionFactorWidth = (float) nWidth /
                                            (float) img.getWidth(null);

                curExpansionFactorMin = curExpansionFactorWidth;
                if ( curExpansionFactorMin > curExpansionFactorHeight)
                    curExpansionFactorMin = curExpansionFactorHeight;

                if ( minExpansionFactor > curExpansionFactorMin)
                    minExpansionFactor = curExpansionFactorMin;
             }
             else  {
                x2=nX+nWidth; y2=nY+nHeight;

                if (showImgAsNodePreserveRatio) {
                    //get the aspect ratio of the image
                    float ratio = (float) img.getWidth(null) /
                                     img.getHeight(null);

                    // With a preserved ratio, a wide image fills the node's width and its height
                    // follows. A tall or square image fills the height and its width follows. The
                    // image may then extend past the node's other side.
                    if (ratio > 1){
                        y2 = nY + Math.round(((float)nWidth / (float) img.getWidth(null)) * img.getHeight(null) );
                    }
                    else {
                        x2 = nX + Math.round(((float)nHeight / (float) img.getHeight(null)) * img.getWidth(null) );
                    }
                }

                /* If showImgAsNodePreserveRatio is false then,
                 * regardless of image aspect ratio, we want to
                 * scale the image to the size of the node, no matter
                 * how much stretching is necessary.
                */

                buffer.drawImage(img,   nX, nY, x2, y2,
                                 0,0,
                                 img.getWidth(null),img.getHeight(null), null);
            }
          }

        }
        // This second pass runs only after every node's scale is known, so all images share the
        // single smallest factor and keep equal relative sizes.
        if (showImgAsNode && showImgAsNodeSameFactor ) {
            vizIdEnum = lNodeC.getVizIdEnumeration();
            while (vizIdEnum.hasMoreElements()) {
                Object nodeId = vizIdEnum.nextElement();

                LayoutNode n = lNodeC.getLayoutNode(nodeId);
                if (n.isDummy()) {
                  continue;
                }
                NodeDesc nodeD=n.getNodeDesc();

                //paint the node
                Image img=null;
                int x2,y2;
                ContentType ct = nodeD.getActiveNodeContent(showImgFromLoc,
                    showImgFromLocInside);
                if ( ct == ContentType.IMAGE )
                    img = (Image)nodeD.getAttribute(showImgFromLoc,
                                showImgFromLocInside,
                                ImageAttribute.IMAGE);
                if( img == null ) {
                  //do nothing.
                }
                else  {

                  nX = (int) Math.round(n.getCoordX() * zoomFactor);
                  nY = (int) Math.round(n.getCoordY() * zoomFactor);
                  nX += rootX;
                  nY += rootY;

                    //adjust the node's bounding rectangle according to diagram's zooming
                    //factor and according to diagram's location
                  if( useFullDims) {
                    nWidth = (int) Math.round( nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,curZoom,Boolean.FALSE)
                                * zoomFactor);
                    nHeight= (int)Math.round( nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,curZoom,Boolean.FALSE)
                                    * zoomFactor);
                    nX -= (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, curZoom,Boolean.FALSE) * zoomFactor);
                    nY -= (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, curZoom,Boolean.FALSE) * zoomFactor);
                  }
                  else  {
                      nWidth = (int) Math.round( nodeD.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,curZoom,Boolean.FALSE)
                                   * zoomFactor);
                        nHeight= (int) Math.round( nodeD.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,curZoom,Boolean.FALSE)
                                        * zoomFactor);
                  }

                /*
                    Calculate the new 'width' and 'height' in the new scaled
                    factor relative to the absolute x point 'nx' or the
                    absolute y point 'ny', using the minimum expansion factor,
                    exclusive of dummy nodes, that has already been calculated.
                */
                    x2 = nX+ Math.round( img.getWidth(null) * minExpansionFactor);
                    y2 = nY+ Math.round( img.getHeight(null) * minExpansionFactor);


                    //center the image within the node if it is smaller than the node
                    if (x2 < (nX + nWidth)) {
                        int imgW = x2 - nX;
                        int horzCenter = nX + (int) Math.round( ( (double) nWidth / 2) - ((double) imgW / 2));
                        int amountTranslated = horzCenter - nX;
                        //reposition image
                        nX = horzCenter;
                        x2 = nX + imgW;
                    }
                    if (y2 < (nY + nHeight)) {
                      int imgH = y2 - nY;
                      int vertCenter = nY +
                          (int) Math.round( ( (double) nHeight / 2) -
                                          ( (double) imgH / 2));
                      int amountTranslated = vertCenter - nY;
                      //reposition image
                      nY = vertCenter;
                      y2 = nY + imgH;
                    }

                    buffer.drawImage(img,   nX, nY, x2, y2,
                                     0,0,
                                     img.getWidth(null),img.getHeight(null), null);
                }
             }
       }
    }


    /*
     * Draw the links that go out of the given node.
     * @param buffer the offscreen back buffer.
     * @param nodeId id of the visualization node of interest
     * @param zoomFactor this factor is used to recompute the location and
     *                  dimensions of the nodes from world(or absolute)
     *                  coordinates to coordinates relative to the offscreen
     *                    buffer.
     * @param rootX x translation of the diagram.
     * @param rootY y translation of the diagram.
     *
     */
    protected static void drawLinksFromNode( Graphics2D buffer, TopologyDesc topD,
                                             Object nodeId, LayoutNodeContainer lnodeC,
                                             double zoomFactor,
                                             int rootX, int rootY) {
        LayoutNode srcNode,destNode;
        Object linkVizId;
        Integer srcLoc, destLoc;

        /* Keep track of how many parallel edges have been drawn. Based on this
         * table we draw up to 3 lines for a particular edge.
         */
        Hashtable linksToVizId = new Hashtable();
        Enumeration linksOutEnum = lnodeC.getVizLinksOut(nodeId);
        while (linksOutEnum.hasMoreElements()) {
            Object[] linkInfo = (Object[]) linksOutEnum.nextElement();

            linkVizId = linkInfo[0];
            Link link = (Link) linkInfo[1];

        //compute the coordinates of the nodes involved in the current link
            srcNode = lnodeC.getLayoutNode(nodeId);
            destNode = lnodeC.getLayoutNode(linkVizId);

            // The link's data source is read from its "ds$dsPtr" attribute to resolve its link
            // descriptor. A link without that attribute would fail on the next line.
            DataSource ds = (DataSource) link.getAttribute("ds$dsPtr");
            LinkDesc linkD =Topology.getLinkDesc(ds, ds.getDefaultLinkDesc(), link);
            ds = null;

            //draw the links
            Color linkColor = (Color) linkD.getAttribute(LinkAttribute.LINKCOLOR);
            buffer.setColor(linkColor);

            srcLoc =
              (Integer) linkD.getAttribute(LayoutManager.SRCLOC);
            destLoc =
              (Integer) linkD.getAttribute(LayoutManager.DESTLOC);

            // The link endpoints come from the attachment points named by the descriptor's source
            // and destination locations, in layout coordinates, before scaling.
            Point2D.Double src = srcNode.getLinkCoords(srcLoc);
            Point2D.Double dest = destNode.getLinkCoords(destLoc);


        //if the source is a dummy node, also draw the segment through it
            if (srcNode.isDummy()) {
                Point2D.Double linksrc =
                            srcNode.getLinkCoords(srcLoc);

                Point2D.Double linkdest =
                            srcNode.getLinkCoords(destLoc);

                int dx1, dx2, dy1, dy2;
                dx1 = (int) Math.round(zoomFactor * linkdest.x + rootX );
                dy1 = (int) Math.round(zoomFactor * linkdest.y + rootY);
                dx2 = (int) Math.round(zoomFactor * linksrc.x + rootX);
                dy2 = (int) Math.round(zoomFactor * linksrc.y + rootY);

                buffer.drawLine(dx1, dy1, dx2, dy2);
            }

            double x1,y1,x2,y2;
            x1 = rootX + zoomFactor * src.x;
            y1 = rootY + zoomFactor * src.y;
            x2 = rootX + zoomFactor * dest.x;
            y2 = rootY + zoomFactor * dest.y;

            // The table is local to one source node, so only parallel links from this node to the
            // same target are counted. The first link is drawn on the true line, the second 1
            // pixel before it and the third 1 pixel after it. A fourth or later link to the same
            // target is not drawn.
            Integer count = (Integer) linksToVizId.get(linkVizId);
            if ( count == null) {
                linksToVizId.put(linkVizId , integer1);

        //draw one line horizontally or vertically where applicable
                buffer.drawLine((int) Math.round(x1), (int) Math.round(y1),
                                (int) Math.round(x2), (int) Math.round(y2));
            }
            else {
            //else work on 2 parallel edge of which the "from" node is the the "current node

                int roundX1 = (int) Math.round(x1);
                int roundX2 = (int) Math.round(x2);

                // The counts are compared by identity, which holds because only the shared
                // integer1 and integer2 instances are ever stored in the table. Any new Integer
                // put here would fail these tests, and that link would not be drawn.
                if ( count == integer1 ) {
                    linksToVizId.put(linkVizId , integer2);

                    // When both ends round to the same column the line is vertical, so it is
                    // shifted sideways in x. Any other line is shifted in y instead.
                    if ( roundX1 == roundX2) {
                        //here we'll offset the x location by 1 in the pic buffer.
                        buffer.drawLine(roundX1 - 1, (int) Math.round(y1),
                                        roundX2 - 1, (int) Math.round(y2));
                    }
                    else {
                        //here we'll offset the y location by 1 in the pic buffer.
                        buffer.drawLine(roundX1, (int) Math.round(y1) - 1,
                                        roundX2, (int) Math.round(y2) - 1);
                    }
                }
                else if (count == integer2){
                    linksToVizId.put(linkVizId , integer3);
                    if ( roundX1 == roundX2) {
                        //here we'll offset the x location by 1 in the pic buffer.
                        buffer.drawLine(roundX1 + 1, (int) Math.round(y1),
                                        roundX2 + 1, (int) Math.round(y2));
                    }
                    else {
                        //here we'll offset the y location by 1 in the pic buffer.
                        buffer.drawLine(roundX1, (int)Math.round(y1) + 1,
                                        roundX2, (int)Math.round(y2) + 1);
                    }
                }
            }
        }
    }

/**
 * Directly change the pan value based on the passed in x,y coordinates of the
 * image. The x,y coordinates are of the coordinate system that has the lower
 * left corner slightly off the panel at (0,0) and the upper right corner at
 * (imageWidth,imageHeight). This method actually changes the offset property of
 * the topology.
 *
 * @param x Where on the image we want to position the pan box, relative to
 * the 'x' coords.
 * @param y Where on the image we want to position the pan box, relative to
 * the 'y' coords.
 *
 */
    public void setPanFromCoords ( int x, int y ) {
        // The new pan is computed from the current layout and written straight into the topology
        // offset. Nothing is redrawn here.
        if ( linkedTop != null) {
            TopologyDesc topD = linkedTop.getTopologyDesc();
            Point panPoint = getPanFromCoords( x, y, linkedTop.getLastLayoutNodeContainer(),topD);
             topD.setOffset( Math.round(panPoint.x), Math.round(panPoint.y));
        }
    }


/**
 * Retrieve the pan value that would puts the pan box at the specified x,y
 * location based on the passed in x,y coordinates of the image. The x,y
 * coordinates are of the coordinate system that has the lower left corner
 * slightly off the panel at (0,0) and the upper right corner at
 * (imageWidth,imageHeight).
 *
 * @param x Where on image we want the panBox.
 * @param y Where on image we want the panBox.
 *
 * @return Point The pan value of the topology that corresponds to such a
 * range.
 */
    public Point getPanFromCoords( int x, int y) {
        // Returns null when no topology is linked.
        if ( linkedTop != null)
            return getPanFromCoords( x, y, linkedTop.getLastLayoutNodeContainer(),linkedTop.getTopologyDesc());
        return null;
    }

/*
 * Retrieve the pan value that would puts the pan box at the specified x,y
 * location based on the passed in x,y coordinates of the image. The x,y
 * coordinates are of the coordinate system that has the lower left corner
 * slightly off the panel at (0,0) and the upper right corner at
 * (imageWidth,imageHeight).
 *
 * @param x Where on image we want the panBox.
 * @param y Where on image we want the panBox.
 * @param _lnodeC The Layout node container of the TopologyDesc that we are
 * working with.
 * @param orig_topD The Topology Descriptor that we are working with.
 *
 * @return Point The pan value of the topology that corresponds to such a
 * range.
 */
    protected Point getPanFromCoords(int x, int y, LayoutNodeContainer _lnodeC, TopologyDesc orig_topD ) {
        Vector retVect = setupPanFromCoords(_lnodeC, orig_topD);

        //extract values for the pan calculation.
        double zoomFactor = ( (Double) retVect.elementAt(0)).doubleValue();
        int offsetX = ( (Integer) retVect.elementAt(1)).intValue();
        int offsetY = ( (Integer) retVect.elementAt(2)).intValue();
        double adjustX = ( (Double) retVect.elementAt(3)).doubleValue();
        double adjustY = ( (Double) retVect.elementAt(4)).doubleValue();

        Point panPt = _getPanFromCoords( x, y, zoomFactor, offsetX, offsetY, adjustX, adjustY);

        return panPt;
    }

   /*
    * Do some setup for the functions getPanFromCoords() and
    * getImageMapCode().
    */
    private Vector setupPanFromCoords ( LayoutNodeContainer  _lnodeC, TopologyDesc orig_topD){
        TopologyDesc topD = orig_topD;
        LayoutNodeContainer lNodeC = _lnodeC;

        double  curZoom = lNodeC.getZoomFactor();

        Rectangle2D.Double boundingRect = Topology.getBoundingTopologyRectangle(lNodeC);

        double zoomWidth, zoomHeight, zoomFactor;

        //scale the diagram to fit the image size
        zoomWidth = nav_diagram_width  / (boundingRect.width * 1.1);
        zoomHeight = nav_diagram_height / (boundingRect.height * 1.1);

        zoomFactor = Math.min(zoomWidth, zoomHeight);

        if (curZoom * zoomFactor > MAX_ZOOM_FACTOR)
            zoomFactor = MAX_ZOOM_FACTOR / curZoom;

        if (zoomFactor > 1)
            zoomFactor = 1;

        LayoutNode ln= lNodeC.getLayoutNode( lNodeC.getFocus());
        NodeDesc nodeD=ln.getNodeDesc();

        double rootWidth, rootHeight;

        if( useFullDims) {
            rootWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, curZoom);
            rootHeight = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,curZoom);
        }
        else  {
            rootWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, curZoom);
            rootHeight = nodeD.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,curZoom);
        }

        LayoutDesc layoutD = topD.getLayoutManager().getLayoutDesc();
        int alignment = InternalLayoutUtil.getAlignment( layoutD );

        double boundingX, boundingY, boundingW, boundingH;
        boundingX = boundingRect.x * zoomFactor;
        boundingY =  boundingRect.y * zoomFactor;
        boundingW  = boundingRect.width * zoomFactor;
        boundingH  = boundingRect.height * zoomFactor;

        int offsetX=0, offsetY=0;
        //translate the diagram to fit on screen based on the alignment of the topology
        double adjustX=0, adjustY=0;

        // Only alignments 1 to 5 are handled here. Any other value leaves offset and adjust at 0,
        // so pan values are measured from the image origin.
        if (alignment == LayoutDesc.ALIGN_CENTER)  { //center
            offsetX = (int) Math.round(((nav_diagram_width - boundingW) / 2) - boundingX);
            offsetY = (int) Math.round(((nav_diagram_height - boundingH) / 2) - boundingY);
            adjustX=0;adjustY=0;
        }
        else if (alignment == LayoutDesc.ALIGN_LEFT)  { //left
            offsetX = (int)Math.round(-boundingX);
            offsetY = (int) Math.round(((nav_diagram_height - boundingH) / 2) - boundingY);

            // For left alignment the pan point is measured from half the visible width and half
            // the root node's height, so a click centres the view there.
            adjustX = orig_topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 2;
            adjustY = (rootHeight / 2);
        }
        else if (alignment == LayoutDesc.ALIGN_RIGHT)  { //right
            offsetX = (int) Math.round(nav_diagram_width - boundingW - boundingX );
            offsetY = (int) Math.round(((nav_diagram_height - boundingH) / 2) - boundingY );

            // For right alignment half the visible width is subtracted and the root node's width
            // is added back.
            adjustX = -orig_topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 2 + (rootWidth);
            adjustY = (rootHeight / 2);
        }
        else if (alignment == LayoutDesc.ALIGN_TOP)  { //top
            offsetX = (int) Math.round(((nav_diagram_width - boundingW) / 2) - boundingX);
            offsetY = (int) Math.round(-boundingY );

            adjustX = (rootWidth / 2);
            adjustY = orig_topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 2;
        }
        else if (alignment == LayoutDesc.ALIGN_BOTTOM)  { //bottom
            offsetX = (int) Math.round(((nav_diagram_width  - boundingW) / 2) - boundingX );
            offsetY = (int) Math.round((nav_diagram_height - boundingH) - boundingY );

            adjustX = (rootWidth / 2);
            adjustY = -orig_topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 2 + (rootHeight);
        }

        //create the vector to return
        Vector retVect = new Vector(5);
        retVect.add( new Double(zoomFactor));
        retVect.add( new Integer(offsetX));
        retVect.add( new Integer(offsetY));
        retVect.add( new Double(adjustX));
        retVect.add( new Double(adjustY));

        return retVect;
    }


   private Point _getPanFromCoords(int x, int y,
                            double zoomFactor, int offsetX, int offsetY,
                            double adjustX, double adjustY) {

        // This undoes the drawing transform in reverse order: remove the image offset, unscale to
        // layout coordinates, then remove the alignment adjustment.
        double xCoord = x - offsetX;
        double yCoord = y - offsetY;

          // A zoomFactor of 0 would make these infinite. That can only come from a zero image size
          // or an infinite bounding size.
          xCoord /= zoomFactor;
          yCoord /=zoomFactor;

        xCoord -= adjustX;
        yCoord -= adjustY;

        //return a Point containing the pan cordinates
        Point panPoint = new Point();
        // Negating turns the image-space position into a pan offset. The (int) cast truncates
        // toward zero rather than rounding, so 12.7 becomes -12 and -12.7 becomes 12.
        panPoint.setLocation((int)-xCoord, (int)-yCoord);

        return panPoint;
    }



/**
 * Set the interaction properties which can be used in the construction
 * of the image map code for the grid slots of the image.
 *
 * @param imProperties The InteractionProperties instance that hold the
 * structure of the additional image map code that should be added to the
 * existing image map code for each slot in the grid.
 *
 */
    public void setInteractionProperties( InteractionProperties imProperties ) {
        gridProps = imProperties;
    }

/**
 * Get the image map code that is appropriate for this navigation image
 *
 * @param imageMapName The name of the map which identifies it within the html
 * template.
 *
 * @return A string who's content is formatted to be used as image mapping
 * functions.
 */
    public String getImageMapCode(String imageMapName) {
        // Returns null when no topology is linked, but an empty string when no interaction
        // properties are set.
        if ( linkedTop != null) {
            return getImageMapCode ( imageMapName, linkedTop.getLastLayoutNodeContainer(), linkedTop.getTopologyDesc());
        }
        return null;
    }

/*
 * Get the image map code that is appropriate for this navigation image
 *
 * @param imageMapName The name of the map which identifies it within the html
 * template.
 * @param lnc The Layout node container of the TopologyDesc that we are
 * working with.
 * @param topD The Topology Descriptor that we are working with.
 *
 * @return A string who's content is formatted to be used as image mapping
 * functions.
 */
    protected String getImageMapCode ( String imageMapName, LayoutNodeContainer lnc, TopologyDesc topD) {
        // Without interaction properties no map is produced, not even an empty MAP element.
        if ( gridProps == null)
            return "";

        StringBuffer imageMap = null;
        imageMap = new StringBuffer ("<MAP NAME=\"" + imageMapName + "\">");
        imageMap.append("\r\n");


        //create variable for needing to retrieve the pan value.
        Vector retVect = setupPanFromCoords(lnc, topD);

        //extract values for the pan calculation.
        double zoomFactor = ( (Double) retVect.elementAt(0)).doubleValue();
        int offsetX = ( (Integer) retVect.elementAt(1)).intValue();
        int offsetY = ( (Integer) retVect.elementAt(2)).intValue();
        double adjustX = ( (Double) retVect.elementAt(3)).doubleValue();
        double adjustY = ( (Double) retVect.elementAt(4)).doubleValue();


        //create the string with all the individual maps for each slot in the
        // grid that is described by num_slots_width and num_slots_height
        for(int i = 0; i < num_slots_width; i++ ) {
            for( int j = 0; j < num_slots_height; j++) {
                imageMap.append(getImageMapCodeForGridSlot( i, j, gridProps, lnc,
                                                           topD, zoomFactor,
                                                           offsetX, offsetY,
                                                       adjustX, adjustY));
            }
        }

        imageMap.append("</MAP>");
        imageMap.append("\r\n");

        return imageMap.toString();
    }


    private String getImageMapCodeForGridSlot(int xslot, int yslot,
                                              InteractionProperties imProp,
                                              LayoutNodeContainer lnc,
                                              TopologyDesc topD,
                                              double zoomFactor, int offsetX,
                                              int offsetY, double adjustX,
                                              double adjustY) {
        // The slot geometry uses the same integer division as drawGrid, so each area matches a
        // drawn grid cell. Pixels past the last full slot get no area.
        int begin_x = nav_diagram_width/num_slots_width*xslot;
        int begin_y = nav_diagram_height/num_slots_height*yslot;
        int width = nav_diagram_width/num_slots_width;
        int height = nav_diagram_height/num_slots_height;

        StringBuffer imageMap =  new StringBuffer();

        imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");
        imageMap.append(begin_x).append(",").append(begin_y).append(",");
        imageMap.append(begin_x + width).append(",").append(begin_y + height);
        imageMap.append("\" ");

        //append some user defined events.
        if ( imProp != null) {
          // The pan value written for a slot is the one that would centre the pan logic on the
          // slot's midpoint.
          int x = begin_x + width/2;
          int y = begin_y + height/2;

            //compute the pan value for the center of the slot.
            Point panPt =  _getPanFromCoords( x, y, zoomFactor, offsetX, offsetY, adjustX, adjustY);

            if ( imProp.onMouseOut != null ) {
                imageMap.append("onMouseOut=\"");
                imageMap.append(convertString(imProp.onMouseOut, x, y, panPt.x, panPt.y, lnc, topD)).append("\" ");
            }

            if ( imProp.onMouseOver != null ) {
                imageMap.append("onMouseOver=\"");
                imageMap.append(convertString(imProp.onMouseOver, x, y, panPt.x, panPt.y, lnc, topD)).append("\" ");
            }

            if ( imProp.hRef != null ) {
                imageMap.append("hRef=\"");
                imageMap.append(convertString(imProp.hRef, x, y, panPt.x, panPt.y, lnc, topD)).append("\" ");
            }

            if ( imProp.onClick != null ) {
                imageMap.append("onClick=\"");
                imageMap.append(convertString(imProp.onClick, x, y, panPt.x, panPt.y, lnc, topD)).append("\" ");
            }

            if ( imProp.onMouseDown != null ) {
                imageMap.append("onMouseDown=\"");
                imageMap.append(convertString(imProp.onMouseDown, x, y, panPt.x, panPt.y, lnc, topD)).append("\" ");
            }

            if ( imProp.onMouseUp != null ) {
                imageMap.append("onMouseUp=\"");
                imageMap.append(convertString(imProp.onMouseUp, x, y, panPt.x, panPt.y, lnc, topD)).append("\" ");
            }

            if ( imProp.onContextMenu != null ) {
                imageMap.append("onContextMenu=\"");
                imageMap.append(convertString(imProp.onContextMenu, x, y, panPt.x, panPt.y, lnc, topD)).append("\" ");
            }

            if ( imProp.style != null ) {
                imageMap.append("style=\"");
                imageMap.append(convertString(imProp.style, x, y, panPt.x, panPt.y, lnc, topD)).append("\" ");
            }

            if ( imProp.alt != null ) {
                imageMap.append("alt=\"");
                imageMap.append(convertString(imProp.alt, x, y, panPt.x, panPt.y, lnc, topD)).append("\" ");
            }

            // Generic fragments are inserted without an attribute name or quotes, so each must
            // already be a complete attribute text.
            if ( imProp.generic0 != null ) {
                imageMap.append(convertString(imProp.generic0, x, y, panPt.x, panPt.y, lnc, topD)).append(" ");
            }

            if ( imProp.generic1 != null ) {
                imageMap.append(convertString(imProp.generic1, x, y, panPt.x, panPt.y, lnc, topD)).append(" ");
            }

            if ( imProp.generic2 != null ) {
                imageMap.append(convertString(imProp.generic2, x, y, panPt.x, panPt.y, lnc, topD)).append(" ");
            }

            if ( imProp.generic3 != null ) {
                imageMap.append(convertString(imProp.generic3, x, y, panPt.x, panPt.y, lnc, topD)).append(" ");
            }

            if ( imProp.generic4 != null ) {
                imageMap.append(convertString(imProp.generic4, x, y, panPt.x, panPt.y, lnc, topD)).append(" ");
            }

            if ( imProp.generic5 != null ) {
                imageMap.append(convertString(imProp.generic5, x, y, panPt.x, panPt.y, lnc, topD)).append(" ");
            }

            if ( imProp.generic6 != null ) {
                imageMap.append(convertString(imProp.generic6, x, y, panPt.x, panPt.y, lnc, topD)).append(" ");
            }

            if ( imProp.generic7 != null ) {
                imageMap.append(convertString(imProp.generic7, x, y, panPt.x, panPt.y, lnc, topD)).append(" ");
            }

            if ( imProp.generic8 != null ) {
                imageMap.append(convertString(imProp.generic8, x, y, panPt.x, panPt.y, lnc, topD)).append(" ");
            }


            if ( imProp.generic9 != null ) {
                imageMap.append(convertString(imProp.generic9, x, y, panPt.x, panPt.y, lnc, topD)).append(" ");
            }
        }


        imageMap.append(">");

        return imageMap.toString();
    }


    protected String convertString( String inputString,
                                    int x, int y,
                                    int panPt_x, int panPt_y,
                                    LayoutNodeContainer lnc, TopologyDesc topD) {

        // Each placeholder is replaced in a fixed order. $PANX$ is replaced before $PANXDELTA$ and
        // cannot match inside it, because "$PANXDELTA$" has no "$" right after "PANX".
        String retString = inputString;

        //replace all occurences of $X$
        retString =
            UtilFunctions.patternReplace( retString, "$X$", String.valueOf(x));
        //replace all occurences of $Y$
        retString =
            UtilFunctions.patternReplace( retString, "$Y$", String.valueOf(y));

        //replace all occurences of $PANX$
        retString =
          UtilFunctions.patternReplace(retString, "$PANX$",
                                       String.valueOf(panPt_x));
        //replace all occurences of $PANY$
        retString =
          UtilFunctions.patternReplace(retString, "$PANY$",
                                       String.valueOf(panPt_y));

        //replace $PANXDELTA$ with change in x pan value
        retString =
          UtilFunctions.patternReplace(retString, "$PANXDELTA$",
                                       String.valueOf(topD.getHorizontalOffset() -
            panPt_x));
        //replace $PANYDELTA$ with change in y pan value
        retString =
          UtilFunctions.patternReplace(retString, "$PANYDELTA$",
                                       String.valueOf(topD.getVerticalOffset() -
            panPt_y));

        return retString;
    }

    /**
     * Full dimensions are the default, which switches to measurement indices 1, 5, 2 and 6 in
     * place of 0 and 4 when sizing nodes.
     */
    boolean useFullDims = true;
    public void setUseFullNodeDims(boolean use_full_node_dims) {
        useFullDims = use_full_node_dims;
    }
    public boolean getUseFullNodeDims() {
        return useFullDims;
    }

    /**
     * A location of -1 and the inside flag are passed unchanged to the node descriptor to pick
     * which content supplies the image.
     */
    int showImgFromLoc = -1;
    boolean showImgFromLocInside = false;

    boolean showImgAsNode = false;

    public void setShowImgAsNode(boolean showImageAsNode) {
        showImgAsNode = showImageAsNode;
    }

    public void setShowImgAsNodeFromLoc(int location, boolean inside) {
        showImgFromLoc = location;
        showImgFromLocInside = inside;
    }


    public boolean getShowImgAsNode() {
        return showImgAsNode;
    }

    //By default we want it to be aspect ratio sensitive
    boolean showImgAsNodePreserveRatio = true;
    public void setShowImgAsNodePreserveRatio(boolean showImgAsNodePreserveRatio) {
        this.showImgAsNodePreserveRatio = showImgAsNodePreserveRatio;
    }


    boolean showImgAsNodeSameFactor = false;
    public void setShowImgAsNodeSameFactor(boolean showImgAsNodeSameFactor) {
        this.showImgAsNodeSameFactor = showImgAsNodeSameFactor;
    }

    public boolean getShowImgAsNodeSameFactor() {
        return showImgAsNodeSameFactor;
    }


}
