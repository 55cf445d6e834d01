package oracle.viz.iview;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
* Navigator Topology UI Component.  Because the topology may have
* localized visible areas that are smaller than the whole topology,
* a navigator provides the window's coordinates in the entire
* topology.
*/
public class NavigateTopologyComponent
  extends    Canvas
  implements RedrawableObject
{
  private static final long serialVersionUID = 1L;

  // // // DEBUG
  private static final boolean debug = false ;
  private void
  log( String s )
  {
  System.err.println( "NavTopComp: " + s ) ;
  }

  NavigateTopology ngr      = null ;
  /**
   * Null until setSize receives positive dimensions; the redraw methods check it to skip drawing
   * before then.
   */
  Graphics2D      buffer   = null ;

  /**
   * Recreated on every valid setSize, so its size always matches the last positive size given.
   */
  BufferedImage offscreen ;

  /**
  * Constructor
  * @param topComp the topology for this navigate topology.  The
  *        navigate topology must be attached to a single topology.
  * @param imageWidth the width of the window's image that the
  *        navigate topology will display
  * @param imageHeight the height of the window's image that the
  *        navigate topology will display
  * @param numSlotsWidth the number of slots in the navigate panel's
  *        panning grid display in the horizontal direction.  Even
  *        if set to 0, when the grid slots are returned there will
  *        be at least one slot in the horizontal and vertical directions.
  * @param numSlotsHeight the number of slots in the navigate panel's
  *        panning grid display in the vertical direction.  Even if set
  *        to 0, when the grid slots are returned there will be at
  *        least one slot in the horizontal and vertical directions.
  */
  public
  NavigateTopologyComponent( TopologyComponent topComp,
                             int imageWidth, int imageHeight,
                             int numSlotsWidth, int numSlotsHeight )
  {
  // The navigator is tied to this one topology for its lifetime.
  ngr = new NavigateTopology(
      topComp, imageWidth, imageHeight, numSlotsWidth, numSlotsHeight ) ;

  // Registering lets the topology call this component's redraw methods when it changes.
  topComp.addRedrawableObject( this ) ;

  // enable mouse events
  this.enableEvents( AWTEvent.MOUSE_EVENT_MASK ) ;
  }

  public boolean
  isDoubleBuffered()
  {
  return( true ) ;
  }

  /**
  * Returns the <code>iview/Topology] Navigate Topology</code> behind the
  * <code>Awt Canvas</code> window.
  */
  public NavigateTopology
  getNavigateTopology()
  {
  return( ngr ) ;
  }

  /**
  * Overriden to set the topology size and trigger a redraw when both
  * width and height are positive.
  */
  public void
  setBounds( int x, int y, int w, int h )
  {
  // Only a positive size reaches setSize; a zero or negative width or height still updates the AWT
  // bounds but keeps the old buffer.
  if(     w > 0
      &&  h > 0
    )
    {
    setSize( w, h ) ;
    }

  // Always runs, so AWT bounds are updated even when the resize was skipped.
  super.setBounds( x, y, w, h ) ;
  }

  /**
  * This <code>AWT</code> canvas method is overriden to create a new
  * offscreen buffered image if the width ad height provided as positive
  * values.  Positive value check is done because sometimes this method
  * is called with negative values; ignore the request if either width
  * or height is non-positive.
  */
  public void
  setSize( int width, int height )
  {
  // Guards against zero or negative sizes, which BufferedImage rejects with an exception.
  if( ! ( width >  0 && height > 0 ) )
    {
    return ;
    }
  // super.setSize would come back through the overridden setBounds, so the AWT bounds are set here.
  super.setBounds( getX(), getY(), width, height ) ;
  // The navigator is resized before the buffer so the following redraw lays out at the new size.
  ngr.setSize( width, height ) ;

  offscreen = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB ) ;

  // The old Graphics2D is replaced without being disposed.
  buffer = (offscreen).createGraphics() ;

  // Fills the new, blank buffer at once; otherwise paint would show an empty image until the next
  // redraw.
  redrawNoNewData() ;
  }

  public Dimension
  getPreferredSize()
  {
  // Return this Topology components to the panel.
  return(    ngr.getSize() ) ;
  }

  public Dimension
  getMaximumSize()
  {
  // Return this Topology components to the panel.
  return(    ngr.getSize() ) ;
  }

  /**
   * Overridden to skip AWT's background clear, which would flicker before the buffered image is
   * drawn.
   */
  public void
  update(Graphics g)
  {
  paint(g) ;
  }

  public void
  drawBuffer( Graphics g )
  {
  ngr.drawBuffer( g ) ;
  }

  public void
  paint( Graphics g )
  {
  // Before the first valid setSize the image is null and nothing is drawn.
  g.drawImage( offscreen, 0, 0, this ) ;
  }

  /**
  * Draws the navigate topology into the offscreen buffer and
  * repaints the component.  Does nothing until a buffer exists.
  */
  public void
  redraw()
  {
  // Skips drawing while no buffer exists, which is before the first valid setSize.
  if( buffer == null )
    {
    return ;
    }
  // All three redraw variants do the same work here; the navigator has no layout or data step of
  // its own.
  ngr.drawBuffer( buffer ) ;
  this.repaint() ;
  }

  /**
  * Draws the navigate topology into the offscreen buffer and
  * repaints the component.  Does nothing until a buffer exists.
  */
  public void
  redrawNoLayout()
  {
  if( buffer == null )
    {
    return ;
    }
  ngr.drawBuffer( buffer ) ;
  this.repaint() ;
  }

  /**
  * Draws the navigate topology into the offscreen buffer and
  * repaints the component.  Does nothing until a buffer exists.
  */
  public void
  redrawNoNewData()
  {
  if( buffer == null )
    {
    return ;
    }
  ngr.drawBuffer( buffer ) ;
  this.repaint() ;
  }

  //
  // Following methods are related to Event Handling
  //

  /**
  * Process a mouse event.  Unconsumed mouse clicks pan the linked
  * topology and consume the event.
  * @param me the mouse event to process
  */
  protected void
  processMouseEvent(MouseEvent me)
  {
  // Listeners run first; if one consumes the event, panning is skipped.
  super.processMouseEvent( me ) ;

  if( me.isConsumed() )
    {
    return ;
    }

  boolean consume = false ;

  // Only clicks are handled; presses, releases, enter and exit fall through untouched.
  switch( me.getID() )
    {
    case MouseEvent.MOUSE_CLICKED   :
      consume = mouseClicked( me ) ; break ;
    }
  if( consume )
    {
    me.consume() ;
    return ;
    }
  }

  /**
  * Mouse Click processing - note that a double click is always a
  * single click plus a double click.
  */
  protected boolean
  mouseClicked( MouseEvent me )
  {
  boolean consumed = false ;

  // A double click also arrives as a single click first, so the pan is applied once for each.
  ngr.setPanFromCoords( me.getX(), me.getY() ) ;
  ( ngr.getLinkedTopology() ).redrawNoLayout() ;
  // Always true, so every click that reaches here is consumed.
  consumed = true ;

  return( consumed ) ;
  }

  /*************************************************************
  * If set to true, divides the unclipped boundary image of   *
  * the linked Topology into slots and draws a grid.          *
  *************************************************************/
  public void
  setDrawGrid( boolean drawGrid )
  {
  ngr.setDrawGrid( drawGrid ) ;
  }

  public boolean
  getDrawGrid()
  {
  return( ngr.getDrawGrid() ) ;
  }

  /*************************************************************
  * Returns the color used for the pan grid box.               *
  *************************************************************/
  public Color
  getPanBoxColor()
  {
  return( ngr.getPanBoxColor() ) ;
  }
  /*************************************************************
  * Sets the color used for the pan grid box.                  *
  *************************************************************/
  public void
  setPanBoxColor( Color panBoxColor )
  {
  ngr.setPanBoxColor( panBoxColor ) ;
  }

  /*************************************************************
  * Returns the color used for the navigate panel grid when    *
  * setDrawGrid is enabled.                                    *
  *************************************************************/
  public Color
  getGridColor()
  {
  return( ngr.getGridColor() ) ;
  }

  /*************************************************************
  * Sets the color used for the navigate panel grid when       *
  * setDrawGrid is enabled.                                    *
  *************************************************************/
  public void
  setGridColor(Color gridColor)
  {
  ngr.setGridColor( gridColor ) ;
  }

  /*************************************************************
  * Specifies the maximum number of slots in the horizontal    *
  * and vertical directions when the topology boundaries are   *
  * divided into slots.  If either is set to zero, then        *
  * the GridSlots in that direction is set to one.             *
  *************************************************************/
  public void
  setGridSlots( int slotsWidth, int slotsHeight )
  {
  ngr.setGridSlots( slotsWidth, slotsHeight) ;
  }

  /*************************************************************
  * Returns the maximum number of slots in the horizontal      *
  * direction of the grid drawn in the Navigate Panel.         *
  * Cannot return zero.                                        *
  *************************************************************/
  public int
  getGridSlotsWidth()
  {
  return( ngr.getGridSlotsWidth() ) ;
  }

  /*************************************************************
  * Returns the maximum number of slots in the vertical        *
  * direction of the grid drawn in the Navigate Panel.         *
  * Cannot return zero.                                        *
  *************************************************************/
  public int
  getGridSlotsHeight()
  {
  return( ngr.getGridSlotsHeight() ) ;
  }

  //
  // Panning / Panner methods
  //
  /*************************************************************
  * Pan based on coordinates within the navigate panel.        *
  *************************************************************/
  public void
  setPanFromCoords( int x, int y )
  {
  ngr.setPanFromCoords( x, y ) ;
  }

  /*************************************************************
  * Returns the point defining the center of the navigate      *
  * pan box in terms of the coordinates in the navigate panel. *
  *************************************************************/
  public Point
  getPanFromCoords( int x, int y )
  {
  return( ngr.getPanFromCoords( x, y ) ) ;
  }

  /*************************************************************
  * Specifies that the actual node dimensions used are to      *
  * be the maximum of the node dims and label dims.            *
  *************************************************************/
  public void
  setUseFullNodeDims( boolean use_full_node_dims )
  {
  ngr.setUseFullNodeDims( use_full_node_dims );
  }

  /*************************************************************
  * Returns the use full node dims.                            *
  *************************************************************/
  public boolean
  getUseFullNodeDims()
  {
  return( ngr.getUseFullNodeDims() ) ;
  }

  /*************************************************************
  * Determines whether or not to draw images as if they were   *
  * nodes.                                                     *
  *************************************************************/
  public void
  setShowImgAsNode( boolean showImageAsNode )
  {
  ngr.setShowImgAsNode( showImageAsNode ) ;
  }

  /*************************************************************
  * Sets whether or not to draw images as if they were         *
  * nodes from a location in the viewport coordinate system    *
  *************************************************************/
  public void
  setShowImgAsNodeFromLoc(int location, boolean inside )
  {
  ngr.setShowImgAsNodeFromLoc( location, inside ) ;
  }

  /*************************************************************
  * Returns whether or not to draw images as if they were      *
  * nodes.                                                     *
  *************************************************************/
  public boolean
  getShowImgAsNode()
  {
  return( ngr.getShowImgAsNode() ) ;
  }

  /*************************************************************
  * Indicates that showImageAsNode is enabled, and the image   *
  * is placed within the extent of the image scaled to fit the *
  * node, preserving the aspect ratio of the image.            *
  *************************************************************/
  public void
  setShowImgAsNodePreserveRatio( boolean showImgAsNodePreserveRatio )
  {
  ngr.setShowImgAsNodePreserveRatio( showImgAsNodePreserveRatio ) ;
  }

  /*************************************************************
  * Indicates that showImageAsNode is enabled, and the same    *
  * scaling factor will be used for both vertical and horizontal
  * scaling when fitting the image within the node.            *
  *************************************************************/
  public void
  setShowImgAsNodeSameFactor( boolean showImgAsNodeSameFactor )
  {
  ngr.setShowImgAsNodeSameFactor( showImgAsNodeSameFactor ) ;
  }

  /*************************************************************
  * Indicates that showImageAsNode is enabled, and the same    *
  * scaling factor will be used for both vertical and horizontal
  * scaling when fitting the image within the node.            *
  *************************************************************/
  public boolean
  getShowImgAsNodeSameFactor()
  {
  return( ngr.getShowImgAsNodeSameFactor() ) ;
  }
}
