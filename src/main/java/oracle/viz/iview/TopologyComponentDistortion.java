package oracle.viz.iview;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.events.TopologyEvent;
import oracle.viz.iview.events.TopologyEventListener;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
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

public class TopologyComponentDistortion extends Canvas implements TopologyObject {
  private void log(String s) {
    System.err.println("TopologyComponent: " + s);
  }

  protected Vector eventListeners = null;

  protected DefaultTopEventListener defEventListener = null;

  Object evtEnteredVizId; // keeps track of the id of the node the mouse is

  Object evtEnteredDataId; // currently inside of (if any)

  int lastMouseX = -1;

  int lastMouseY = -1;

  boolean evtMouseDragged = false; // true while the mouse is being dragged

  int dragX = -1;    // drag point for canvas dragging
  int dragY = -1;    // or for the point clicked if node

  // This constant determines whether a pair of button
  // pressed&mousereleased should be treated as a 
  // mouseclicked (for firing NODE CLICK events)
  private static final int MOUSE_CLICK_TOLERANCE = 3;

  int lastPressedX;
  int lastPressedY;

  protected Topology gr = null; // the graph and its rendering
  protected TopologyDesc topD = null;

  Graphics2D buffer = null;

  BufferedImage offscreen;

  private static final boolean debug = false;

  HashSet objectsToRefresh = new HashSet();  // a set of RedrawableObjects 
                                             // to call redraw() on when the 
                                             // TC is redrawn

  private static final boolean refreshObjectsToRefresh = true;  // decides whether
                                                               // objectsToRefresh
                                                               // are redrawn

  private static final boolean debug_mouseEvents = false;

  boolean firstTime = true; // the first redrawNoNewData or redrawNoLayout loads the data

  public TopologyComponentDistortion() {
    this( null );
  }

  public TopologyComponentDistortion(DataSource ds) {
    if (ds == null) {
      gr = new Topology();
    } else {
      gr = new Topology(ds);
    }

    // This component is its own out-of-memory handler, so by default the redraw methods recover
    // through handleOutOfMemoryError.
    setOutOfMemoryHandler(this);

    // enable mouse events and mouse motion events
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);

    topD = gr.getTopologyDesc();
    setBackground((Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));

    gr.setRenderer(new RenderTopologyDistortion(topD));

    eventListeners = new Vector(2);
    defEventListener = new DefaultTopEventListener();
    // The default listener is registered first. Listeners added later at the end run after it and
    // cannot consume an event before it does.
    addTopologyEventListener(defEventListener);
  }

  /**
   * A null color is ignored. The color goes into the topology descriptor, which the renderer
   * reads, not into the AWT background.
   */
  public void setBackground(Color bgColor) {
    if (bgColor!=null) {
      topD.setAttribute(TopologyAttribute.BACKGROUNDCOLOR, bgColor);
    }
  }

  public void setOutOfMemoryHandler(OutOfMemoryHandler outOfMemoryHandler) {
    gr.setOutOfMemoryHandler(outOfMemoryHandler);
  }

  public OutOfMemoryHandler getOutOfMemoryHandler() {
    return gr.getOutOfMemoryHandler();
  }

  public boolean isDoubleBuffered() {
    return true;
  }

  public TopologyDesc getTopologyDesc() {
    return topD;
  }

  public void setBounds(int x, int y, int width, int height) {
    // A zero or negative size leaves the old offscreen image and buffer in place. The superclass
    // bounds are still updated either way.
    if (width > 0 && height > 0) {
      topD.setImageSize(width, height);
      // The image is sized from the descriptor's measurements after setImageSize, not from width
      // and height directly, so the descriptor decides the final buffer size.
      offscreen =
        new BufferedImage(topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH), topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT),
                          BufferedImage.TYPE_INT_RGB);
      buffer = offscreen.createGraphics();

      // The new buffer starts blank, so the current layout is repainted into it right away.
      redrawNoNewData();
    }

    super.setBounds(x, y, width, height);
  }

  /**
   * Painting goes straight to paint without clearing first. The offscreen image covers the whole
   * area, so skipping the clear avoids flicker.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void drawBuffer(Graphics g) {
    gr.drawBuffer(g);
  }

  public void paint(Graphics g) {
    long start = System.currentTimeMillis();

    // Paint only copies the offscreen image. All drawing happens earlier in the redraw methods,
    // which write into buffer and then call repaint.
    g.drawImage(offscreen, 0, 0, this);

    long finish = System.currentTimeMillis();
  }

  public void addRedrawableObject(RedrawableObject o) {
    objectsToRefresh.add(o);
    return;
  }

  public void removeRedrawableObject(RedrawableObject o) {
    objectsToRefresh.remove(o);
    return;
  }

  /**
   * Hit test for a single layout node. Mouse coordinates are first shifted by the container's
   * alignment adjustment. Measurements 2 and 6 are subtracted from the node's coordinates to get
   * the box origin, and measurements 1 and 5 give its extent. The comparisons are strict, so a
   * point exactly on the border is outside.
   */
  private boolean coordsWithinLayoutNode(int xpos, int ypos, LayoutNode ln) {
    LayoutNodeContainer lNodeC = ln.getLayoutNodeContainer();
    Point adjust = gr.getAlignAdjust(lNodeC);
    double zoomFactor = lNodeC.getZoomFactor();
    double x = xpos - adjust.x;
    double y = ypos - adjust.y;
    NodeDesc nodeD = ln.getNodeDesc();
    double beginX = ln.getCoordX();
    beginX -= nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE);
    double beginY = ln.getCoordY();
    beginY -= nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE);

    if (x > beginX &&
        x < beginX + nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, null) &&
        y > beginY &&
        y < beginY + nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, null)) {
      // we are in, keep track of this node
      return true;
    }
    return false;
  }

  /**
   * Dispatches mouse presses and releases to mousePressed and
   * mouseReleased, which subclasses may override
   */
  protected void processMouseEvent(MouseEvent me) {

    if (!me.isConsumed()) {
      boolean consume = false;
      switch (me.getID()) {
        case MouseEvent.MOUSE_PRESSED:
          consume = mousePressed(me);
          break;
        case MouseEvent.MOUSE_RELEASED:
          consume = mouseReleased(me);
          break;
      }
      if (consume) me.consume();
    }

    super.processMouseEvent(me);
  }

  protected void processMouseMotionEvent(MouseEvent me) {
    if (!me.isConsumed()) {
      boolean consume = false;
      switch (me.getID()) {
        case MouseEvent.MOUSE_MOVED:
          consume = mouseMoved(me);
          break;
        case MouseEvent.MOUSE_DRAGGED:
          consume = mouseDragged(me);
          break;
      }
      if (consume) me.consume();
    }

    super.processMouseMotionEvent(me);
  }

  /**
   *  Set the highlighted attribute of a node
   *
   *  @param nodeD The nodedesc to work on
   *  @param highlight The value to set
   */
  protected void setNodeHighlight(NodeDesc nodeD, Boolean highlight) {
    nodeD.setAttribute(NodeAttribute.HIGHLIGHTED, highlight);
  }

  /**
   *  Get the highlighted attribute of a node
   *
   *  @param nodeD The nodedesc to work on
   *  @return The value
   */
  protected boolean getNodeHighlight(NodeDesc nodeD) {
    return ((Boolean)nodeD.getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
  }

  public DataSource getDataSource() {
    return gr.getDataSource();
  }

  /**
   * Given coordinates on the canvas (usually from the mouse)
   * get the vizId which corresponds to the node drawn at
   * that location.
   *
   * int xpos and ypos are local coordinates based off of the
   * origin of the canvas on the screen.
   */
  public Object getVizIdByCoords(int xpos, int ypos) {
    return gr.getVizIdByCoords(xpos, ypos);
  }

  /**
   *  Return the data node object of a viz id
   *
   *  @param vizId The viz id to look for
   */
  public Node getDataNodeByVizId(Object vizId) {
    Topology gr = this.gr;
    return Topology.getDataNodeByVizId(vizId,
                                       this.gr.getLastLayoutNodeContainer());
  }

  /**
   *  Return the data node object of a data id
   *
   *  @param Id The data id to look for
   */
  public Node getDataNodeByDataId(Object Id) {
    Topology gr = this.gr;
    return Topology.getDataNodeByDataId(Id,
                                        this.gr.getLastLayoutNodeContainer());
  }

  /**
   * Return the layout node of a viz id
   *
   * @param vizId The specified viz id
   */
  public LayoutNode getLayoutNodeByVizId(Object vizId) {
    Topology gr = this.gr;
    return Topology.getLayoutNodeByVizId(vizId,
                                         this.gr.getLastLayoutNodeContainer());
  }

  /**
   * Return the layout nodes of a data id
   *
   * @param dataId The specified data id
   */
  public LayoutNode[] getLayoutNodesByDataId(Object dataId) {
    Topology gr = this.gr;
    return Topology.getLayoutNodesByDataId(dataId,
                                           this.gr.getLastLayoutNodeContainer());
  }

  /**
   * Given a certain vizId, return the
   * coordinates that it is currently drawn at
   *
   * @param vizId - the viz id of the node to look for
   */
  public Point getNodeCoords(Object vizId) {
    return gr.getNodeCoords(vizId);
  }

  /**
   *  Get a direct reference to the current layout node container
   *  which is the image of the topolgy at the current time.
   */
  public LayoutNodeContainer getLastLayoutNodeContainer() {
    return gr.getLastLayoutNodeContainer();
  }

  public void setDataSource(DataSource ds) {
    gr.setDataSource(ds);
  }

  public NodeDesc getNodeDesc(Node node) {
    return gr.getNodeDesc(node);
  }

  public NodeDesc getNodeDesc(NodeType nodeType) {
    return gr.getNodeDesc(nodeType);
  }

  public LinkDesc getLinkDesc(Link link) {
    return gr.getLinkDesc(link);
  }

  public LinkDesc getLinkDesc(LinkType linkType) {
    return gr.getLinkDesc(linkType);
  }

  public void handleOutOfMemoryError() {
    // release any read locks held
    if (InternalTopUtil.hasReadLock()) {
      for (int i = 0, n = InternalTopUtil.getNumReadLocks(); i < n; i++) {
        InternalTopUtil.releaseReadLock();
      }
    }

    // do we hold a write lock, if not, get one
    boolean local_obtain_lock = false;
    if (!InternalTopUtil.hasWriteLock()) {
      InternalTopUtil.obtainWriteLock();

      local_obtain_lock = true;
    }

    try {
      // -- deallocate as much memory as possible from the program
      getDataSource().clearAllData();
      gr.lastNodeContainer = null;
      gr.lastLayoutNodeContainer = null;
      InternalDescUtil.reset(topD);
      // clean up the layout data
      System.gc();

      // A single root node is added so the topology is not left empty for the redraw that follows.
      Node n = getDataSource().createNode(); // add only one node
      getDataSource().setRoot( n );

      redraw();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (local_obtain_lock) {
        InternalTopUtil.releaseWriteLock();
      }
    }

    // The second redraw runs after the write lock has been released.
    redraw();
  }

  // Redraws the Topology from scratch, recomputing layout
  public void redraw() {
    long start, finish;
    try {
      start = System.currentTimeMillis();
      gr.redraw();
      finish = System.currentTimeMillis();

      // Hover state is checked against the new layout before the buffer is painted, so node exited
      // and node entered handlers see the new positions.
      fixEventMouseVariables(gr.getLastLayoutNodeContainer());

      start = System.currentTimeMillis();
      gr.paint(buffer);
      finish = System.currentTimeMillis();

      repaint();

      // redraw all objects
      if (refreshObjectsToRefresh) {
        // The refresh set is a HashSet, so redrawable objects are visited in no particular order.
        for (Iterator iter = objectsToRefresh.iterator(); iter.hasNext(); ) {
          ((RedrawableObject)iter.next()).redraw();
        }
      }
    } catch (OutOfMemoryError oomErr) {
      gr.getOutOfMemoryHandler().handleOutOfMemoryError();
    }
  }

  // Redraws the contents in the same layout
  public void redrawNoNewData() {
    if (firstTime) {
      firstTime = false;
      redraw();
      return;
    }
    try {
      gr.redrawNoNewData();
      gr.paint(buffer);

      // need to fix event mouse variables after calcs but before the redraw
      // This will unset the event mouse variables if the last node that it was on
      // is no longer visible
      fixEventMouseVariables(gr.getLastLayoutNodeContainer());

      repaint();

      // redraw all objects
      if (refreshObjectsToRefresh) {
        for (Iterator iter = objectsToRefresh.iterator(); iter.hasNext(); ) {
          ((RedrawableObject)iter.next()).redrawNoNewData();
        }
      }

    } catch (OutOfMemoryError oomErr) {
      gr.getOutOfMemoryHandler().handleOutOfMemoryError();
    }
  }

  // This is theoretically fast for repaints where only things like color change
  // and the size is not changed.
  public void redrawNoLayout() {
    if (firstTime) {
      firstTime = false;
      redraw();
      return;
    }
    try {
      long start = System.currentTimeMillis();
      gr.redrawNoLayout();
      gr.paint(buffer);
      long finish = System.currentTimeMillis();

      repaint();

      finish = System.currentTimeMillis();

      // redraw all objects
      if (refreshObjectsToRefresh) {
        for (Iterator iter = objectsToRefresh.iterator(); iter.hasNext(); ) {
          ((RedrawableObject)iter.next()).redrawNoLayout();
        }
      }
    } catch (OutOfMemoryError oomErr) {
      gr.getOutOfMemoryHandler().handleOutOfMemoryError();
    }
  }

  // This is theoretically fast for repaints where only things like color change
  // and the size is not changed.
  public void redrawNoLayout(LayoutNode[] nodesToRedraw) {
    // Repaints only the boxes of the given nodes inside the existing layout. The zoom factor comes
    // from the topology descriptor, and the alignment from the last layout container.
    try {
      long start = System.currentTimeMillis();

      double zoomFactor = topD.getZoomFactor();

      Point adjust = gr.getAlignAdjust(gr.getLastLayoutNodeContainer());

      for (int i = 0; i < nodesToRedraw.length; i++) {
        int temp_h1;
        int temp_w1;
        // Node coordinates are rounded to whole pixels before the alignment shift is added.
        int node_x = (int)Math.round(nodesToRedraw[i].getCoordX()) + adjust.x;
        int node_y = (int)Math.round(nodesToRedraw[i].getCoordY()) + adjust.y;
        NodeDesc curNodeD = nodesToRedraw[i].getNodeDesc();
        
        // Width and height come from measurements 1 and 5, and the box origin is shifted back by
        // measurements 2 and 6. This matches the area the hit tests use.
        temp_w1 = (int)Math.round(curNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,
                                                          zoomFactor, Boolean.TRUE));
        temp_h1 = (int)Math.round(curNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,
                                                          zoomFactor, Boolean.TRUE));
        int node_w = temp_w1;
        int node_h = temp_h1;

        temp_w1 = (int)Math.round(curNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                                                          zoomFactor, Boolean.FALSE));
        temp_h1 = (int)Math.round(curNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                                                          zoomFactor, Boolean.FALSE));
        node_x -= temp_w1;
        node_y -= temp_h1;

        // Each node repaints only its own rectangle of the buffer. The single repaint call below
        // then shows all of them at once.
        gr.paint(buffer, node_x, node_y, node_w, node_h);
      }

      long finish = System.currentTimeMillis();

      repaint();

      finish = System.currentTimeMillis();

      // redraw all objects
      if (refreshObjectsToRefresh) {
        for (Iterator iter = objectsToRefresh.iterator(); iter.hasNext(); ) {
          ((RedrawableObject)iter.next()).redrawNoLayout();
        }
      }
    } catch (OutOfMemoryError oomErr) {
      gr.getOutOfMemoryHandler().handleOutOfMemoryError();
    }
  }

  private LayoutNode coordsWithinNodeId( int xpos, int ypos, Object nodeId ) {
    LayoutNode[] lns = gr.getLayoutNodesByDataId( nodeId );
    return coordsWithinNodeId( xpos, ypos, gr.getLastLayoutNodeContainer(), lns );
  }

  /**
   * Returns the first node in lns whose box contains the point, or null if none does or lns is
   * empty. The alignment adjustment comes from lNodeC, but each node's own container supplies its
   * zoom factor.
   */
  private LayoutNode coordsWithinNodeId( int xpos, int ypos, LayoutNodeContainer lNodeC, 
                                         LayoutNode[] lns ) {
    Point adjust = gr.getAlignAdjust(lNodeC);
    double adjx = xpos - adjust.x;
    double adjy = ypos - adjust.y;
    double x = adjx;
    double y = adjy;
    LayoutNode ln = null;
    NodeDesc curNodeD = null;
    double zoomFactor = 0;
    for (int i = 0; i < lns.length; i++) {
      ln = lns[i];
      zoomFactor = ln.getLayoutNodeContainer().getZoomFactor();
      curNodeD = ln.getNodeDesc();
      double beginX = ln.getCoordX() -
        curNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE);
      double beginY = ln.getCoordY() -
        curNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE);
      if (x > beginX &&
          x < beginX + curNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, null) &&
          y > beginY &&
          y < beginY + curNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, null)) {
        // we are in, keep track of this node
        return ln;
      }
    }
    return null;
  }

  public void setTopologyBackgroundRenderer(TopologyBackgroundRenderer backgroundRenderer) {
    gr.setTopologyBackgroundRenderer(backgroundRenderer);
  }

  public TopologyBackgroundRenderer getTopologyBackgroundRenderer() {
    return gr.getTopologyBackgroundRenderer();
  }

  /**
   * Calls ActionUtil.doAction on the specified arguments
   *
   * @param vizId I : The vizid of the node on which to perform the action<I>
   * @param node I : The Node on which to perform the action<I>
   * @param actionCommand - the type of action to perform
   *
   * @return the result of ActionUtil.doAction
   */
  public boolean doAction(Object vizId, Node node, int actionCommand) {
    return ActionUtil.doAction(vizId, node, actionCommand, this);
  }

  /**
   *  Get the default event listener of the TC
   *
   *  @return The defListener
   */
  public DefaultTopEventListener getDefaultEventListener() {
    return defEventListener;
  }

  /**
   * Returns all current eventListeners
   * Returns an empty array if there are no event listeners
   *
   * @return an array{0..num} of TopologyEventListeners
   */
  public TopologyEventListener[] getTopologyEventListeners() {
    // Returns a fresh array, so changing it does not change the registered listeners.
    return (TopologyEventListener[])eventListeners.toArray(new TopologyEventListener[0]);
  }

  /**
   * Adds `listener' to the list of TopologyEventListeners.
   * The listener will be notified of a TopologyEvent when one occurs.
   *
   * @param listener I : The TopologyEventListener to add<I>
   * @param pos I : Position of the listener in the list<I>
   */
  public void addTopologyEventListener(TopologyEventListener listener, int pos) {
    // Vector.add at an index throws if pos is negative or greater than the current size. A null
    // listener is ignored silently.
    if (listener != null) {
      eventListeners.add(pos, listener);
    }
  }

  /**
   * Adds `listener' to the list of TopologyEventListeners at the end of the list
   * The listener will be notified of a TopologyEvent when one occurs.
   *
   * @param listener I : The TopologyEventListener to add<I>
   */
  public void addTopologyEventListener(TopologyEventListener listener) {
    if (listener != null) {
      eventListeners.add(listener);
    }
  }

  /**
   * Removes `listener' from the list of TopologyEventListeners.
   *
   * @param listener
   */
  public void removeTopologyEventListener(TopologyEventListener listener) {
    if (listener != null) {
      eventListeners.remove(listener);
    }
  }


  // This depends on the integer event ids used by TopologyEvent
  /**
   * Tells all the listeners which should hear these events->
   * DOES NOT CHECK FOR null VALUES
   *
   * @param changedX For *DRAG* events, X coord (in window coordinates) of how much the node was dragged<I>
   * @param changedY For *DRAG* events, Y coord (in window coordinates) of how much the node was dragged<I>
   * @return true if someone listened and they consumed the event<I>
   */
  protected boolean fireTopologyEvent(TopologyObject source, int eventId, Object dataId,
                                      Object vizId, MouseEvent mouseEvent,
                                      int changedX, int changedY) {
    // With no listeners, no event object is built and the event is reported as not consumed.
    if (eventListeners.size() > 0) {
      // Listeners are dispatched from a copy, so a listener may add or remove listeners while the
      // event is being fired without disturbing this loop.
      Vector eventLists = (Vector)eventListeners.clone();
      Object[] arr = eventLists.toArray();

      TopologyEvent evt = null;
      evt = new TopologyEvent(source, eventId, dataId, vizId, mouseEvent,
                              changedX, changedY);

      TopologyEventListener listener = null;
      // Fire in the order in which we added
      for (int i = 0; !evt.isConsumed() && (i < arr.length); i++) {
        listener = (TopologyEventListener)arr[i];
        // The switch maps TopologyEvent integer ids to listener methods, so these numbers must
        // stay in step with the ids TopologyEvent uses. Ids with no case are created but reach no
        // listener.
        switch (eventId) {
          case 0: // node clicked
            listener.nodeClicked(evt);
            break;
          case 1: // node entered
            listener.nodeEntered(evt);
            break;
          case 2: // node exited
            listener.nodeExited(evt);
            break;
          case 3: // node pressed
            listener.nodePressed(evt);
            break;
          case 4: // node released
            listener.nodeReleased(evt);
            break;
          case 5: // node moved
            listener.nodeMoved(evt);
            break;
          case 6: // node dragged
            listener.nodeDragged(evt);
            break;
          case 7: // canvas clicked
            listener.canvasClicked(evt);
            break;
          case 8: // canvas pressed
            listener.canvasPressed(evt);
            break;
          case 9: // canvas released
            listener.canvasReleased(evt);
            break;
          case 10: // canvas moved
            listener.canvasMoved(evt);
            break;
          case 11: // canvas dragged
            listener.canvasDragged(evt);
            break;
          default:
            break;
        }
      }
      return evt.isConsumed();
    } else
      return false;
  }

  protected static String debugMouseEventString(MouseEvent me) {
    return " (" + me.getX() + "," + me.getY() + "), " + me.getModifiers() + ") ";
  }

  /**
   * Fires a node pressed or canvas pressed event
   * Stores that the mouse is pressed down at the point (xpos, ypos)
   * Always returns false
   */
  protected boolean mousePressed(MouseEvent me) {
    boolean consumed = false;

    int xpos = me.getX();
    int ypos = me.getY();
    lastPressedX = xpos;
    lastPressedY = ypos;

    // This is a press, so we can't have dragged yet
    evtMouseDragged = false;

    // Whether the press goes to a node or to the canvas depends only on the hover state set by
    // earlier move events, not on a hit test here.
    if (evtEnteredDataId != null) {
      fireTopologyEvent(this, 3,
                        evtEnteredDataId, evtEnteredVizId, me, 0, 0);
    } else {
      fireTopologyEvent(this, 8,
                        null, null, me, 0, 0);
    }

    return consumed;
  }

  /**
   * Fires release events, followed by a moved or clicked event
   * Always returns false
   */
  protected boolean mouseReleased(MouseEvent me) {
    boolean consumed = false;

    int xpos = me.getX();
    int ypos = me.getY();

    boolean emulateClick = false;

    // These differences use the stored press position. After a release that position is reset to
    // -1, so it is only meaningful for the press that matches this release.
    int diffX = lastPressedX - xpos;
    int diffY = lastPressedY - ypos;

    // Strict comparisons mean each axis may move at most two pixels between press and release. A
    // press at (100,100) released at (102,98) still counts as a click; a release at (103,100) does
    // not.
    if (diffX < MOUSE_CLICK_TOLERANCE &&
        diffX > -MOUSE_CLICK_TOLERANCE &&
        diffY < MOUSE_CLICK_TOLERANCE &&
        diffY > -MOUSE_CLICK_TOLERANCE) {
      emulateClick = true;
    }

    if (evtEnteredDataId != null) {
      fireTopologyEvent(this, 4,
                        evtEnteredDataId, evtEnteredVizId, me, 0, 0);

      // if it was previously entered, check if this was a drag
      if (evtMouseDragged) {
        // The changes are measured from the release point minus the press point, so a drag to the
        // right or downward gives positive values.
        int changedX = (xpos - lastPressedX);
        int changedY = (ypos - lastPressedY);
        fireTopologyEvent(this, 5,
                          evtEnteredDataId, evtEnteredVizId,
                          me, changedX, changedY);
        // Reset the old so we don't do this twice in a row
        evtMouseDragged = false;
      } else if (emulateClick) {
        fireTopologyEvent(this, 0,
                          evtEnteredDataId, evtEnteredVizId,
                          me, 0, 0);
      }

    } else {
      fireTopologyEvent(this, 9,
                        null, null, me, 0, 0);

      if (evtMouseDragged) {
        int changedX = (xpos - lastPressedX);
        int changedY = (ypos - lastPressedY);
        fireTopologyEvent(this, 10,
                          evtEnteredDataId, evtEnteredVizId,
                          me, changedX, changedY);
        // Reset the old so we don't do this twice in a row
        evtMouseDragged = false;
      } else if (emulateClick) {
        fireTopologyEvent(this, 7,
                          evtEnteredDataId, evtEnteredVizId,
                          me, 0, 0);
      }

    }

    // The press position is cleared after each release.
    lastPressedX = -1;
    lastPressedY = -1;

    return consumed;
  }

  /**
   * Fires a node dragged or canvas dragged event
   * Always returns false
   */
  protected boolean mouseDragged(MouseEvent me) {
    boolean consumed = false;

    // This flag is what mouseReleased reads to tell a drag from a click, however short the drag
    // was.
    evtMouseDragged = true;

    if (evtEnteredDataId != null) {
      fireTopologyEvent(this, 6,
                        evtEnteredDataId, evtEnteredVizId, me, 0, 0);
    } else {
      fireTopologyEvent(this, 11,
                        evtEnteredDataId, evtEnteredVizId, me, 0, 0);
    }

    return consumed;
  }

  /**
   * Fires node entered and node exited events
   * Always returns false
   */
  protected boolean mouseMoved(MouseEvent me) {
    boolean consumed = false;

    int xpos = me.getX();
    int ypos = me.getY();

    // The last mouse position is stored so fixEventMouseVariables can repeat the hit test after a
    // redraw with no new mouse event.
    lastMouseX = xpos;
    lastMouseY = ypos;

    // check if we are still within the previously entered node
    if (evtEnteredDataId != null) {
      LayoutNode ln = gr.getLayoutNodeByVizId(evtEnteredVizId);

      // A null layout node means the entered node is gone from the current layout, so it counts as
      // exited.
      if (ln == null || !coordsWithinLayoutNode(xpos, ypos, ln)) {
        // fire the node exited event
        fireTopologyEvent(this, 2,
                          evtEnteredDataId, evtEnteredVizId, me, 0, 0);

        // Store that we are no longer over a node
        evtEnteredVizId = null;
        evtEnteredDataId = null;

        // it is not dragged anymore
        evtMouseDragged = false;
      }
    }

    // check if we entered a new node
    if (evtEnteredDataId == null) {
      // null means canvas
      Object vizId = gr.getVizIdByCoords(xpos, ypos);
      LayoutNode ln = gr.getLayoutNodeByVizId(vizId);

      // A dummy node never becomes the entered node. The layout node lookup is only dereferenced
      // when the id is not null.
      if (vizId != null && !ln.isDummy()) {
        NodeDesc nodeD = ln.getNodeDesc();
        // A node counts as entered only when its outsideThreshold attribute is present and false.
        // A node without that attribute is never entered here.
        if (nodeD.getUserAttribute("outsideThreshold") != null &&
            !((Boolean) nodeD.getUserAttribute("outsideThreshold")).booleanValue()) {
          // don't count the nodes outside the threshold
          evtEnteredDataId = ln.getDataNode().getDataId();
          evtEnteredVizId  = vizId;

          fireTopologyEvent(this, 1,
                            evtEnteredDataId, evtEnteredVizId, me, 0, 0);
        }
      }
    }

    return consumed;
  }

  /**
   * Called after a redraw
   * This fixes the evtEntered* variables keeping track of entered node
   */
  protected void fixEventMouseVariables(LayoutNodeContainer lNodeC) {

    // check if we are still within the previously entered node
    if (evtEnteredDataId != null) {
      LayoutNode ln = Topology.getLayoutNodeByVizId(evtEnteredVizId, lNodeC);

      if (ln == null || !coordsWithinLayoutNode(lastMouseX, lastMouseY, ln)) {
        // fire the node exited event
        fireTopologyEvent(this, 2,
                          evtEnteredDataId, evtEnteredVizId, null, 0, 0);

        // Store that we are no longer over a node
        evtEnteredVizId = null;
        evtEnteredDataId = null;

        // Were not dragged on nothing
        evtMouseDragged = false;
      }
    }

    // check if we entered a new node
    if (evtEnteredDataId == null) {
      // Before the first mouse move, the stored position is (-1,-1).
      Object vizId = gr.getVizIdByCoords(lastMouseX, lastMouseY, lNodeC);
      LayoutNode ln = Topology.getLayoutNodeByVizId(vizId, lNodeC);

      // Unlike mouseMoved, this path does not look at the outsideThreshold attribute. The events
      // fired here carry a null mouse event.
      if (vizId != null && !ln.isDummy()) {
        evtEnteredDataId = ln.getDataNode().getDataId();
        evtEnteredVizId  = vizId;
        fireTopologyEvent(this, 1,
                          evtEnteredDataId, evtEnteredVizId, null, 0, 0);
      }
    }
  }

  /**
   * holds a default mouse listener
   */
  public class DefaultTopEventListener implements TopologyEventListener {
    private static final boolean debug = false;
    private void log(String s) {
      System.err.print("DefTopEvtList: ");
      System.err.println(s);
    }

    // Old attributes that are changed by the mousehandler
    // and returned to their previous value
    Boolean   overOldDrawOnTop    = null;

    // TC info we are dragging (if any) while a mouse is pressed
    // Or the dataId the mouse was on when it was pressed
    Object   dragNodeId   = null;

    boolean canDragPanHorz = true; // set this to true if you want the canvas to pan horizontal dep on mouse drags
    boolean canDragPanVert = true; // set this to true if you want the canvas to pan vertical dep on mouse drags

    // Variables to keep track of the offset from the "natural location"
    // where the drag started

    int onClickOffsetY       = 0;
    int onClickOffsetX       = 0;


    // actions performed when mouse buttons 1..3 are clicked on a node
    protected int actionClickButton1 = 0;
    protected int actionClickButton2 = 0;

    protected int actionClickButton3 = 0;

    /**
     * Change the default action when the user clicks a mouse button
     *
     * @param action The new action
     * @param mouseButton Which button (MouseEvent.BUTTON*_MASK)
     */
    public void setClickAction(int action, int mouseButton) {
      // Only the three button masks are recognized. Any other value is ignored, and getClickAction
      // returns 0 for it.
      switch (mouseButton) {
        case MouseEvent.BUTTON3_MASK:
          actionClickButton3 = action;
          break;
        case MouseEvent.BUTTON2_MASK:
          actionClickButton2 = action;
          break;
        case MouseEvent.BUTTON1_MASK:
          actionClickButton1 = action;
          break;
      }
    }

    public int getClickAction(int mouseButton) {
      switch (mouseButton) {
        case MouseEvent.BUTTON3_MASK:
          return actionClickButton3;
        case MouseEvent.BUTTON2_MASK:
          return actionClickButton2;
        case MouseEvent.BUTTON1_MASK:
          return actionClickButton1;
      }

      return 0;
    }


    /**
     * Set the ability of the listener to pan horizontal with mouse drags
     * on the canvas.
     * ALSO SEE setAllowDragPanVert()
     * 
     * @param dragPanHorz the new canDragPanHorz value
     */
    public void setAllowDragPanHorz(boolean dragPanHorz) {
      this.canDragPanHorz = dragPanHorz;
    }

    /**
     * Return whether the listener is set to pan horizontally
     *
     * @return whether the listener is set to pan horizontally
     */
    public boolean getAllowDragPanHorz() {
      return canDragPanHorz;
    }

    /**
     * Set the ability of the listener to pan vertically with mouse drags
     * on the canvas
     * <P>
     * ALSO SEE: setAllowDragPanHorz()
     * 
     * @param dragPanVert the new canDragPanVert value
     */
    public void setAllowDragPanVert(boolean dragPanVert) {
      this.canDragPanVert = dragPanVert;
    }

    /**
     * Return whether the listener is set to pan vertically
     *
     * @return whether the listener is set to pan vertically
     */
    public boolean getAllowDragPanVert() {
      return canDragPanVert;
    }


    public void nodeClicked(TopologyEvent event) {
      Object vizId  = event.getVizId();
      Object dataId = event.getDataId();
      // The data node comes from the first layout node for this id. When the id has no layout
      // node, it is looked up in the data source instead.
      LayoutNode[] lns = gr.getLayoutNodesByDataId(dataId);

      Node dataNode = null;
      if (lns.length > 0) {
        dataNode = lns[0].getDataNode();
      } else {
        dataNode = getDataSource().getNodeById(dataId);
      }

      boolean redraw = false;

      // The modifier bits are tested in the order button 1, 2, 3, so only one action runs even if
      // several bits are set.
      int button = event.getMouseEvent().getModifiers();

      if ((button & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
        redraw = ActionUtil.doAction(vizId, dataNode, actionClickButton1, TopologyComponentDistortion.this);
      } else if ((button & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK) {
        redraw = ActionUtil.doAction(vizId, dataNode, actionClickButton2, TopologyComponentDistortion.this);
      } else if ((button & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
        redraw = ActionUtil.doAction(vizId, dataNode, actionClickButton3, TopologyComponentDistortion.this);
      }

      // A full redraw with layout happens only when the action reports that one is needed.
      if (redraw) {
        redraw();
      }
    }

    public void nodeEntered(TopologyEvent event) {
      Object vizId  = event.getVizId();
      Object dataId = event.getDataId();
      LayoutNode[] lns = gr.getLayoutNodesByDataId(dataId);

      Node dataNode = null;
      if (lns.length > 0) {
        dataNode = lns[0].getDataNode();
      } else {
        dataNode = getDataSource().getNodeById(dataId);
      }

      NodeDesc nodeD = getNodeDesc(dataNode);
      // Only one previous draw-on-top value is kept. This relies on each exit being fired before
      // the next enter, which mouseMoved and fixEventMouseVariables both ensure.
      overOldDrawOnTop = (Boolean)nodeD.getAttribute(NodeAttribute.DRAWONTOP);
      nodeD.setAttribute(NodeAttribute.DRAWONTOP, Boolean.TRUE);

      setNodeHighlight(nodeD, Boolean.TRUE);

      // Only the boxes of the affected nodes are repainted, and nothing is repainted when the id
      // has no layout node.
      if (lns.length > 0) {
        redrawNoLayout(lns);
      }
    }

    public void nodeExited(TopologyEvent event) {
      Object vizId  = event.getVizId();
      Object dataId = event.getDataId();
      LayoutNode[] lns = gr.getLayoutNodesByDataId(dataId);

      Node dataNode = null;
      if (lns.length > 0) {
        dataNode = lns[0].getDataNode();
      } else {
        dataNode = getDataSource().getNodeById(dataId);
      }

      NodeDesc nodeD = getNodeDesc(dataNode);
      // The saved draw-on-top value is restored, and then cleared for the next enter.
      nodeD.setAttribute(NodeAttribute.DRAWONTOP, overOldDrawOnTop);
      setNodeHighlight(nodeD, Boolean.FALSE);
      overOldDrawOnTop = null;

      if (lns.length > 0) {
        redrawNoLayout(lns);
      }
    }

    public void nodePressed(TopologyEvent event) {
      Object vizId  = event.getVizId();
      Object dataId = event.getDataId();

      // Set the drag info we have pressed, but you are not definitely going to drag anything
      dragNodeId = vizId;
      LayoutNode ln = gr.getLayoutNodeByVizId(dragNodeId);

      // The drag point is stored relative to the node's own coordinates, not as an absolute canvas
      // position.
      dragX = event.getMouseEvent().getX() - (int)Math.round(ln.getCoordX());
      dragY = event.getMouseEvent().getY() - (int)Math.round(ln.getCoordY());
    }

    public void nodeReleased(TopologyEvent event) {

      dragNodeId = null;

      // The offset is recorded negated, in the same form canvasPressed uses, so a later pan starts
      // from the current view.
      onClickOffsetX = -topD.getHorizontalOffset();
      onClickOffsetY = -topD.getVerticalOffset();
    }

    // The following handlers do nothing
    public void nodeMoved(TopologyEvent event) {
    }

    public void nodeDragged(TopologyEvent event) {
    }

    public void canvasClicked(TopologyEvent event) {
    }

    public void canvasPressed(TopologyEvent event) {
      // The press position and the current offset are the base values canvasDragged measures from.
      dragX = event.getMouseEvent().getX();
      dragY = event.getMouseEvent().getY();

      onClickOffsetX = -topD.getHorizontalOffset();
      onClickOffsetY = -topD.getVerticalOffset();
    }

    public void canvasReleased(TopologyEvent event) {
    }

    /**
     * The new offset is the offset at press time plus how far the mouse has moved. For example,
     * with a horizontal offset of 10 at press time and a press at x=200, a drag to x=150 gives
     * offsetX=50 and total 40, so the offset is set to -40: the view moves 50 pixels, the same as
     * the mouse.
     */
    public void canvasDragged(TopologyEvent event) {
      int offsetX = dragX - event.getMouseEvent().getX();
      int offsetY = dragY - event.getMouseEvent().getY();

      int totalOffsetX = offsetX + onClickOffsetX;
      int totalOffsetY = offsetY + onClickOffsetY;

      // When panning is turned off on an axis, that axis keeps the offset it had at press time.
      if (!getAllowDragPanHorz()) {
        totalOffsetX = onClickOffsetX;
      }
      if (!getAllowDragPanVert()) {
        totalOffsetY = onClickOffsetY;
      }

      topD.setOffset(-totalOffsetX, -totalOffsetY);

      // Panning only moves the existing layout, so the redraw skips the layout step.
      redrawNoLayout();
    }

    public void canvasMoved(TopologyEvent event) {
    }
  }
}
