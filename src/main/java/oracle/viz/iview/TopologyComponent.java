package oracle.viz.iview;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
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

/* Canvas-based topology display component. */
public class TopologyComponent
       extends Canvas
       implements TopologyObject {

   /* ***** debugging ***** */
   private static final boolean debug = false;

   private static void log(String s) {
      System.err.println("TopologyComponent: " + s);
   }


	/* ***** private members ***** */
	/* main topology class */
	protected Topology gr = null;   
	/* displayed image is kept off-screen in buffer; 2nd graphics object is used for alignment */
	protected TopologyDesc topD = null;
	/**
	 * Graphics context of the visible image that paint copies to the screen; both are created only
	 * in setBounds for a positive size, so they stay null until then, and every redraw variant
	 * paints into this context.
	 */
	Graphics2D buffer = null;   //relative graphics object for offscreen image
	BufferedImage offscreen; //use image to reduce flashing....

	/**
	 * Graphics context of the panning image, which holds the whole topology at its full bounding
	 * size; it is written on the renderer thread by local_paint and set to null when the required
	 * area is too large for fast panning.
	 */
	Graphics2D buffer2 = null;   //graphics object to hold entire graph image for panning smoothly
	BufferedImage offscreen2; //use image to reduce flashing....	

	/**
	 * Background image sized to the renderer's background dimensions; drawBackground fills it
	 * during each redraw, and either dragPan (type 0) or local_paint (type 1) copies it.
	 */
	Graphics2D buffer3 = null;   //graphics object to hold background image
	BufferedImage offscreen3; //used to store Background image

	/**
	 * Margins are read from the TopologyDesc attributes at the start of each redraw variant; every
	 * copy of the panning image is clipped so that it stays inside them.
	 */
	int leftMargin, rightMargin;
   int topMargin, bottomMargin;

   /**
    * Source rectangle in the panning image and destination rectangle in the visible image, in
    * drawImage corner form (x1,y1 to x2,y2); realignAsAppropriate and dragPan write them.
    */
   int src_x1 = 0, src_y1 = 0, src_x2, src_y2;
   /**
    * Fields initialise in declaration order while leftMargin and topMargin are still 0, so these
    * two start at 0.
    */
   int dest_x1 = leftMargin, dest_y1 = topMargin, dest_x2, dest_y2;   //coords used for re-aligning....
   /**
    * Snapshot written at the end of realignAsAppropriate; dragPan rebuilds every rectangle from
    * this snapshot plus the total drag offset, so repeated drag steps do not accumulate.
    */
   int orig_src_x1, orig_src_y1, orig_src_x2, orig_src_y2;
   int orig_dest_x1, orig_dest_y1, orig_dest_x2, orig_dest_y2;

	/**
	 * The first redrawNoNewData or redrawNoLayout call clears this and runs a full redraw instead.
	 */
	boolean firstTime = true;

   /* objects that register to refresh after redraws */
   protected HashSet objectsToRefresh = new HashSet();
   /**
    * When false, none of the redraw paths, realignAsAppropriate or canvasReleased call the
    * registered RedrawableObjects.
    */
   protected boolean refreshObjectsToRefresh = true; //by default, registered objects are refreshed

	/* vars to help with off-screen rendering */
	boolean offscreenRedrawAllowed = true;
	/**
	 * Monitor shared with the renderer thread: setRedrawNeeded wakes it, and the in-progress and
	 * slow-pan flags tell canvasDragged whether fast panning can be used.
	 */
	offscreenStatusObject offscreenStatusObj;

	/* variables to help handle Event-related functions */
	protected Vector eventListeners = null;
	protected DefaultTopEventListener defEventListener = null;
	/**
	 * Node currently under the pointer, or null over empty canvas; the data id decides whether
	 * node or canvas events are fired.
	 */
	Object evtEnteredVizId;
	Object evtEnteredDataId;
	/**
	 * Last position seen by mouseMoved, -1 before the first move; after a redraw it is used to
	 * recheck which node the pointer is over.
	 */
	int lastMouseX = -1;
	int lastMouseY = -1;
	/**
	 * Set on every drag event and cleared on press, release and node exit; on release it chooses a
	 * moved event over a click, and while it is true redrawNoLayout does not wake the renderer.
	 */
	boolean evtMouseDragged = false;
	/**
	 * For a node drag this is the press point minus the node's coordinates; for a canvas drag it
	 * is the press point itself.
	 */
	int dragX = -1;
	int dragY = -1;
	/**
	 * Press and release count as a click only when both axis differences lie strictly between -3
	 * and 3.
	 */
	private final static int MOUSE_CLICK_TOLERANCE = 3;
	/**
	 * Press position; mouseReleased resets it to -1.
	 */
	int lastPressedX, lastPressedY;

	/* constant representing limit to using fast panning method */
	private static final int MAX_FASTPAN_BUFFER_SIZE = 1000000;

	private static final boolean debug_mouseEvents = false;

	/* ***** public members / constructor ***** */
	public TopologyComponent() {
		this(null);
	}
	
	/**
	 * A null source selects Topology's no-argument constructor; all other state is built the same
	 * way.
	 */
	public TopologyComponent(DataSource ds) {
		//graph class
     	if(ds == null) {
	  		gr = new Topology();
     	}
     	else {
	  		gr = new Topology(ds);
     	}	
		
		//set default OutOfMemoryHandler to self
		this.setOutOfMemoryHandler(this);

		// Enabling these masks makes processMouseEvent and processMouseMotionEvent receive events
		// even when no AWT mouse listener is registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);  		
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);  

		topD = gr.getTopologyDesc();
		offscreenStatusObj = new offscreenStatusObject();
		// The renderer thread starts in the constructor and at once waits for the first
		// setRedrawNeeded(); it touches offscreen2 and buffer2 from a thread other than the AWT
		// event thread. It is a daemon, so it does not keep the program running.
		OffscreenRenderer renderer = new OffscreenRenderer(this, offscreenStatusObj, this);
		renderer.setDaemon(true);
		renderer.start();

		//Event listeners
     	eventListeners = new Vector(2);
		// Added first, so it handles each topology event before listeners appended later, unless
		// one is inserted ahead of it by index or it is removed.
		defEventListener = new DefaultTopEventListener();
		addTopologyEventListener(defEventListener);     		
	}

   /**
    * The colour is stored as a descriptor attribute rather than passed to Component, and it takes
    * effect when the next redraw or pan fills the buffers; null is ignored.
    */
   public void setBackground(Color bgColor) {
      if(bgColor!=null)
	 topD.setAttribute(TopologyAttribute.BACKGROUNDCOLOR, bgColor);
   }
   
   /* OutOfMemoryHandler Methods
    *	the following 2 methods are used to setup the <i>gr</i> Topology.
    *	It is up to the application using the Topology to actually set the
    *	handler to be something or null if failure of OutOfMemory is to occur.
    */   
   public void setOutOfMemoryHandler(OutOfMemoryHandler outOfMemoryHandler) {
   	gr.setOutOfMemoryHandler(outOfMemoryHandler);
   }
   
   public OutOfMemoryHandler getOutOfMemoryHandler() {
   	return gr.getOutOfMemoryHandler();
   }

   /**
    * Double buffering is reported because drawing always goes through the off-screen image.
    */
   public boolean isDoubleBuffered() {
         return true;
   }

     	public TopologyDesc getTopologyDesc() {
     			return topD;
     	}
	 
	 /**
	  * A zero or negative size skips creating the buffers and redrawing, but the Component bounds
	  * are still updated below.
	  */
	 public void setBounds(int x, int y, int width, int height) {
	   if((width > 0) && (height > 0)) {
	      // The image size is stored first because the measurements read next return it.
	      topD.setImageSize(width, height);

	      /* offscreen image gets an alpha channel when a background renderer is present */
	      if(getTopologyBackgroundRenderer() != null){
		 	// With a background renderer the visible image needs an alpha channel; without one it
		 	// is plain RGB.
		 	offscreen = new BufferedImage(topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH), topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT), BufferedImage.TYPE_INT_ARGB); //use image to reduce flashing....
	      }
	      else
		  offscreen = new BufferedImage(topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH), topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT), BufferedImage.TYPE_INT_RGB); //use image to reduce flashing....

       	/*background image buffer*/	
		if(getTopologyBackgroundRenderer() != null) {
		   	// For either background type the background buffer takes the renderer's reported
		   	// dimensions.
		   	if( getTopologyBackgroundRenderer().getBackgroundType() == 0)
		   {   	
				Dimension d = getTopologyBackgroundRenderer().getBackgroundDimensions();
		   		offscreen3 = new BufferedImage((int)d.getWidth(), (int)d.getHeight(), BufferedImage.TYPE_INT_ARGB);
		  		buffer3 = offscreen3.createGraphics();
		   }
		   else
		   {
			Dimension d = getTopologyBackgroundRenderer().getBackgroundDimensions();
		   	offscreen3 = new BufferedImage((int)d.getWidth(), (int)d.getHeight(), BufferedImage.TYPE_INT_ARGB);
		  	buffer3 = offscreen3.createGraphics();
		   }
		}
			
	      /* create and save graphics context, needed to write to off-screen image */
	      buffer = offscreen.createGraphics();

	      /* need to repaint the image here, in case of layout manager involvement */
	      redrawNoNewData();
	   }
	   // The Component bounds change only after the buffers are rebuilt and redrawn.
	   super.setBounds(x, y, width, height);
	}

	/*  need to define the update method to override the default clear-out-
    	 *  background-before painting 
    	 */
	public void update(Graphics g) { 
		// The default update would clear to the background first; the off-screen image already
		// covers the area, so it is drawn directly.
		paint(g);
	}

	public void drawBuffer(Graphics g) {
		gr.drawBuffer(g);
	}

	/**
	 * Copies the visible image at the origin; all rendering happens elsewhere.
	 */
	public void paint(Graphics g) {	      
     			long before = System.currentTimeMillis();		
     			g.drawImage(offscreen, 0, 0, this);
     			long after = System.currentTimeMillis();		
	     } 	       


	   /**
	    * A HashSet holds each object at most once, and the order in which registered objects are
	    * refreshed is unspecified.
	    */
	   public void addRedrawableObject(RedrawableObject o) {
	      objectsToRefresh.add(o);
	   }

	   public void removeRedrawableObject(RedrawableObject o) {
	      objectsToRefresh.remove(o);
	   }

	   protected void setRefreshRedrawableObjects(boolean option) {
	      refreshObjectsToRefresh = option;
	   }

	   protected boolean getRefreshRedrawableObjects() {
	      return refreshObjectsToRefresh;
	   }

	   /**
	    * Pans by copying instead of re-rendering: the snapshot rectangles are shifted by the total
	    * drag offset, then clamped so the source starts at 0 or more, the destination stays inside
	    * the margins, and source and destination keep equal sizes (drawImage scales when they
	    * differ). The whole visible image is then cleared, the fixed background is drawn, the
	    * shifted region of the panning image is copied, and a repaint is requested.
	    */
	   protected void dragPan (int totalOffsetX, int totalOffsetY) {

	      /* re-align (4 cases of translating topology image: top, bot, left, right):
		 	  figure out new src origin for x,y coord
		 	  use repaint() to re-align topology image */

		if(offscreen2 == null || offscreen == null) {
			// Nothing can be copied before both images exist, for example when the first
			// off-screen render has not finished or the panning image was too large.
			return;
		}

		if( (getTopologyBackgroundRenderer() != null) && (getTopologyBackgroundRenderer().getBackgroundType() == 1))
			{
		  	Point rootPos = getTopologyBackgroundRenderer().getRootPosition();
	      	Rectangle2D.Double boundingTopologyRect = gr.getBoundingTopologyRectangle();
		   }

	      // The offset is press position minus current position, so dragging right gives a
	      // negative offset, moves the source window left, and the picture follows the pointer.
	      src_x1 = orig_src_x1 + totalOffsetX;
	      src_x2 = orig_src_x2 + totalOffsetX;
	      src_y1 = orig_src_y1 + totalOffsetY;
	      src_y2 = orig_src_y2 + totalOffsetY;

	      dest_x1 = orig_dest_x1;
	      dest_x2 = orig_dest_x2;
	      dest_y1 = orig_dest_y1;
	      dest_y2 = orig_dest_y2;

	      // A source window starting left of the panning image is clipped at 0 and the destination
	      // moves right by the same amount, so the content keeps its screen position.
	      if(src_x1 < 0) {
	     			int amount_to_move = -src_x1;
	     			src_x1 = 0;
	     			dest_x1 = orig_dest_x1 + amount_to_move; 
				
				if(offscreen2.getWidth() < offscreen.getWidth() - leftMargin - rightMargin )
					dest_x2 =  dest_x1 + offscreen2.getWidth() - rightMargin; 
				else
         			dest_x2 = dest_x1 + offscreen.getWidth() - rightMargin; 

				// clamp dest_x2 to the right border
				if(dest_x2 > offscreen.getWidth() - rightMargin)
					dest_x2 = offscreen.getWidth() - rightMargin;
				
		    		src_x2 = dest_x2 - dest_x1; 
	      }  

	      // Vertical counterpart of the left-edge case; since src_y1 becomes 0, the destination
	      // height doubles as the source bottom.
	      if(src_y1 < 0) {
	     			int amount_to_move = -src_y1;

					src_y1 = 0;
					dest_y1 += amount_to_move;
					dest_y2 = dest_y1 + (offscreen.getHeight() - topMargin - bottomMargin);
					if(dest_y2 > offscreen.getHeight() - topMargin){
						
					dest_y2 = offscreen.getHeight() - topMargin - bottomMargin;
					}
					src_y2 = dest_y2 - dest_y1;
	      }

	// The rectangles are recomputed from the source origin: any destination shift past the top
	// margin is folded back into src_y1, and the copied height is the smaller of the panning image
	// height and the space inside the margins.
	if((src_y1 >= 0) && (dest_y1 >= topMargin))  { //no TOP or BOTTOM adjustments needed

					src_y1 -= (dest_y1 - topMargin);
					if(offscreen2.getHeight() < offscreen.getHeight() - topMargin - bottomMargin )
						src_y2 = src_y1 + offscreen2.getHeight(); 
					else
         					src_y2 = src_y1 + offscreen.getHeight() - topMargin - bottomMargin; 

					dest_y1 = topMargin;
					if(offscreen2.getHeight() < offscreen.getHeight() - topMargin - bottomMargin )
						dest_y2 = dest_y1 + offscreen2.getHeight(); 
					else
         					dest_y2 = dest_y1 + offscreen.getHeight() - topMargin - bottomMargin; 

				 // A source that becomes negative again is clipped to 0, and the destination moves
				 // down instead.
				 if(src_y1 < 0) {
						src_y2 += -src_y1;
						dest_y1 += -src_y1;
					 if(offscreen2.getHeight() < offscreen.getHeight() - topMargin - bottomMargin )
						dest_y2 =   dest_y1 + offscreen2.getHeight();
					 else
						dest_y2 =   dest_y1 + offscreen.getHeight() - topMargin - bottomMargin;
						src_y1 = 0;
				 }	
					
				// A destination above the top margin moves the source down by the overshoot and
				// starts the destination at the margin.
				if(dest_y1 < topMargin) {
					src_y1 = -dest_y1 + topMargin;
					dest_y1 = topMargin;
					dest_y2 = offscreen.getHeight() - topMargin - bottomMargin;
		    			src_y2 = src_y1 + (dest_y2 - dest_y1);
				}	

				// The bottom is capped at the bottom margin, and the source height is trimmed to
				// match so that nothing is stretched.
				if(dest_y2 > offscreen.getHeight() - bottomMargin) 
				{
					dest_y2 = offscreen.getHeight() - bottomMargin;
					src_y2 = src_y1 + dest_y2 - dest_y1;
				}
					
				if(dest_y1 > offscreen.getHeight() - topMargin ) 
				{
					dest_y1 = offscreen.getHeight() - topMargin;
				}
				// A destination top pushed past the bottom margin collapses both rectangles to
				// zero height, so nothing is copied vertically.
				if(dest_y1 > offscreen.getHeight() - bottomMargin ) 
				{
					dest_y1 = offscreen.getHeight() - bottomMargin;
					src_y2 = src_y1;
					dest_y2 = dest_y1 + (src_y2 - src_y1);
				}
	}

	// Horizontal counterpart. Example: snapshot source x 0, destination x 10, margins 10, visible
	// width 500, panning width 200, drag offset -30. The left-edge case gives source 0,
	// destination 40; this block then sets source -30..170, destination 10..210, and clipping the
	// negative source gives source 0..200 and destination 40..240, so the picture sits 30 pixels
	// right of the margin.
	if((src_x1 >= 0) && (dest_x1 >= leftMargin))  { //no LEFT or RIGHT adjustments needed
	
		{	
	     			src_x1 -= dest_x1 - leftMargin;
		
			if(offscreen2.getWidth() < offscreen.getWidth() - leftMargin - rightMargin )
				src_x2 =  src_x1 + offscreen2.getWidth(); 
			else
         				src_x2 =  src_x1 + offscreen.getWidth() - leftMargin - rightMargin; 

			if(offscreen2.getWidth() < offscreen.getWidth() - leftMargin - rightMargin)
	         			dest_x1 = leftMargin; 
			else
			dest_x1 = leftMargin;
		
			if(offscreen2.getWidth() < offscreen.getWidth() - leftMargin - rightMargin)
				dest_x2 =  dest_x1 + offscreen2.getWidth(); 
			else
				dest_x2 = offscreen.getWidth()  - rightMargin; 		   
	
			if(src_x1 < 0) {
					if( src_x2 - src_x1 < ( offscreen.getWidth() - leftMargin - rightMargin))
					src_x2 += -src_x1;
					dest_x1 += -src_x1;

					if(offscreen2.getWidth() < offscreen.getWidth() - leftMargin - rightMargin )
					{
					dest_x2 =   dest_x1 + offscreen2.getWidth();
					}
					else
					{
				   dest_x2 = offscreen.getWidth() - rightMargin;
					}
					src_x1 = 0;
				}

				// A negative right source edge is raised to 0.
				if(src_x2  < 0) {
					src_x2 = 0;

				}
			}

		{

				// Clamps mirror the vertical ones: a destination left of the margin shifts the
				// source right, and a right edge past the right margin trims both rectangles to
				// the same width.
				if(dest_x1 < leftMargin) {
					src_x1 = -dest_x1 + leftMargin;
					dest_x1 = leftMargin;
		         			dest_x2 = offscreen.getWidth() - rightMargin; 
					src_x2 = src_x1 + (dest_x2 - dest_x1);

				}
		   		if(dest_x2 > offscreen.getWidth() - rightMargin) 
				{
				dest_x2 = offscreen.getWidth() - rightMargin;
				src_x2 = dest_x2 - dest_x1;
				}
				
				if(dest_x1 > offscreen.getWidth() - rightMargin) 
					dest_x1 = offscreen.getWidth() - rightMargin;

				if( (dest_x1 < leftMargin) && (src_x2 < offscreen2.getWidth() ))
		         			{
								src_x1 = -dest_x1;
								dest_x1 = 0;
				src_x2 = src_x1 + offscreen.getWidth() - leftMargin ;
         		dest_x2 = offscreen.getWidth() - rightMargin;
								}
			}//HORZ ADJ
	}

		// The whole visible image, margins included, is cleared first, so areas the shifted copy
		// no longer covers do not keep old pixels.
		buffer.setColor((Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
  		buffer.fillRect(0, 0, offscreen.getWidth(), offscreen.getHeight());
		if(getTopologyBackgroundRenderer() != null)
		{
			Rectangle2D rect = null;
		  // Type 0 backgrounds are placed relative to the visible image and do not pan; type 1
		  // backgrounds are drawn into the panning image by local_paint and move with the
		  // topology.
		  if(getTopologyBackgroundRenderer().getBackgroundType() == 0)
		   {
				int imgWidth = Math.round(topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH));
				int imgHeight =  Math.round(topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT)); 
				Point p = getTopologyBackgroundRenderer().getBackgroundPosition(imgWidth, imgHeight);
			 	//point begin 
				int bgBeginX = (int) p.getX();
				int bgBeginY = (int) p.getY();
				Dimension d = getTopologyBackgroundRenderer().getBackgroundDimensions();
				int bgEndX =  (int) Math.round( d.getWidth() + bgBeginX);
				int bgEndY = (int) Math.round( d.getHeight() + bgBeginY);
				 	//coordinates within the background image
					int bufferBeginX = 0;
					int bufferBeginY = 0;
					int bufferEndX = offscreen3.getWidth();
					int bufferEndY = offscreen3.getHeight();
		
					// Clipping to the margins moves the start of the background source by the same
					// amount; for example, a background starting at x 5 with a left margin of 10
					// is copied from x 5 of its image to x 10 on screen.
					if( bgBeginX < leftMargin) 
					{
						bufferBeginX = bufferBeginX + leftMargin - bgBeginX;
						bgBeginX = leftMargin;
					}
			
					if( bgBeginY < topMargin) 
					{
						bufferBeginY = bufferBeginY + topMargin - bgBeginY; 
						bgBeginY = topMargin;
					}

					// At the right and bottom edges the source end is set from the clipped
					// destination size, so the background is copied unscaled.
					if( bgEndX > imgWidth - rightMargin)
					{
						bgEndX = imgWidth - rightMargin; 
						bufferEndX = bufferBeginX + bgEndX - bgBeginX;
					}

					if( bgEndY > imgHeight - bottomMargin)
					{
						bgEndY = imgHeight - bottomMargin; 
					   	bufferEndY = bufferBeginY + bgEndY - bgBeginY;
					}

			 buffer.drawImage(offscreen3,bgBeginX, bgBeginY,
				bgEndX, bgEndY,
				bufferBeginX, bufferBeginY,
				bufferEndX  ,bufferEndY, this);
		   }
		}
		  // The panning image goes on top of the cleared area and the background, using the
		  // rectangles computed above.
		  buffer.drawImage(offscreen2, dest_x1, dest_y1, dest_x2, dest_y2, src_x1, src_y1, src_x2, src_y2, this); //must translate first....   
		  
  		 repaint();
   }

   /**
    * Runs on the renderer thread. It returns false, leaving the panning image and its graphics
    * null, when the needed area is over 1,000,000 pixels; a 1000 by 1000 image passes, 1001 by
    * 1000 does not. Otherwise it returns true with a fresh graphics context.
    */
   private boolean resizeBuffer2AsAppropriate() {

      /* this is what the size of the buffer should definitely be */
      getLastLayoutNodeContainer().computeBoundingRect();
      Rectangle2D.Double boundingRect = local_getBoundingTopologyRectangle(gr.getLastLayoutNodeContainer());
      // Truncating and adding 1 makes a fractional extent such as 99.4 give 100 pixels, covering
      // the last partial pixel.
      int bufferWidth = (int)(boundingRect).getWidth() + 1;
      int bufferHeight = (int)(boundingRect).getHeight() + 1;

      //generally when offscreen2 is the thing that has yet to be generated, do the following;
      // also when a background renderer was set or removed since, as that changes its alpha
      if(offscreen2 == null || offscreen2.getWidth() != bufferWidth || offscreen2.getHeight() != bufferHeight
         || (offscreen2.getType() == BufferedImage.TYPE_INT_ARGB) != (getTopologyBackgroundRenderer() != null)) {//re-gen as nec.

					// Cleared before the size checks so that a failed check leaves no stale image,
					// which makes canvasDragged skip fast panning.
					offscreen2 = null;
						// For a type 1 background the renderer widens the size so the panning
						// image also holds the background around the topology.
						if((getTopologyBackgroundRenderer() != null) && (getTopologyBackgroundRenderer().getBackgroundType() == 1))
						{
							Dimension d = getTopologyBackgroundRenderer().getAdjustedDimensions(boundingRect);
							int width = (int)d.getWidth();
							int height = (int)d.getHeight();

		      	      if((width * height > TopologyComponent.MAX_FASTPAN_BUFFER_SIZE)){
			 					 buffer2 = null;
			  				return false;
					 }
								offscreen2 = new BufferedImage((int)d.getWidth(), (int)d.getHeight(), BufferedImage.TYPE_INT_ARGB);
						}
						else
						{
					    if ( getTopologyBackgroundRenderer() == null)
						{
					  		if((bufferWidth * bufferHeight > TopologyComponent.MAX_FASTPAN_BUFFER_SIZE)){
			 					 buffer2 = null;
			  				return false;
							}
		   					offscreen2 = new BufferedImage( bufferWidth, bufferHeight, BufferedImage.TYPE_INT_RGB);
						}
						else
						{
					   		if((bufferWidth * bufferHeight > TopologyComponent.MAX_FASTPAN_BUFFER_SIZE)){
			 					 buffer2 = null;
			  				return false;
							}

		   					offscreen2 = new BufferedImage( bufferWidth, bufferHeight, BufferedImage.TYPE_INT_ARGB);
						}
						
					}
      }
      // A new graphics context is created on each call, also when the existing image is reused.
      buffer2 = null;

 	buffer2 = offscreen2.createGraphics();
	return true;

   }

	/**
	 * Renders the whole topology into the panning image: opaque background fill, the type 1
	 * background, then the node container; with a renderer present, pixels exactly equal to the
	 * background colour are made fully transparent so the background shows through in dragPan.
	 * Node pixels drawn in exactly that colour turn transparent too.
	 */
	protected void local_paint() {
	Color c= (Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR);
	// The fill drops any alpha in the background colour.
	buffer2.setColor(new Color(c.getRed(),c.getGreen(),c.getBlue()));	//no opacity					
   	buffer2.fillRect(0, 0, offscreen2.getWidth(), offscreen2.getHeight());
	
	/*if the background depends on the topology, draw the background before the nodes*/
	if( (getTopologyBackgroundRenderer() != null) && (getTopologyBackgroundRenderer().getBackgroundType() == 1))
		{

		  		//get the root position from the background render
		 	 	Point rootPosInImg = getTopologyBackgroundRenderer().getRootPosition();
	      			//get the bounding rectangle corresponding to topology
	 			Rectangle2D.Double boundingTopologyRect = local_getBoundingTopologyRectangle(gr.getLastLayoutNodeContainer());

			 	//calculate the copying from the point of offscreen3
				int bgBeginX = 0;
				int bgBeginY = 0;
	
				int topologyOffsetX =(int)Math.round(-boundingTopologyRect.x);
				int topologyOffsetY =(int)Math.round(-boundingTopologyRect.y);

				// The topology origin is pushed right or down so that its root lands no earlier
				// than the background's root position. For example, with a bounding x of -40 and a
				// root x of 100 the offset is 100 and the background starts at 0; with -150 and
				// 100 it is 150, and the background starts at 50.
				topologyOffsetX = (int)Math.max(-boundingTopologyRect.x, (rootPosInImg.getX()));
      		    topologyOffsetY = (int)Math.max(-boundingTopologyRect.y, (rootPosInImg.getY()));

				bgBeginX = topologyOffsetX - rootPosInImg.x;
				bgBeginY = topologyOffsetY - rootPosInImg.y;

				int bgEndX = bgBeginX + offscreen3.getWidth() ;
				int bgEndY = bgBeginY + offscreen3.getHeight();
	
				buffer2.drawImage(offscreen3, bgBeginX, bgBeginY, 
					bgEndX, bgEndY, 0, 0, 
					offscreen3.getWidth(), offscreen3.getHeight(), this);
		 }
   
   // The nodes are drawn after the background so that they appear on top of it.
   local_drawNodeContainer(buffer2, gr.getLastLayoutNodeContainer(), topD);
        		
	/* make background-coloured pixels transparent so the background image shows through */
	if(getTopologyBackgroundRenderer() != null)
	{
		// Both values are packed ARGB, so the loop below compares whole pixels.
		int bg_color = c.getRGB();
      	int bg_transparent = (new Color(c.getRed(),c.getGreen(),c.getBlue(),0)).getRGB();

      	// The cast holds because resizeBuffer2AsAppropriate creates only TYPE_INT_RGB or
      	// TYPE_INT_ARGB images; the pixel array is edited in place.
      	int[] data = ((DataBufferInt) offscreen2.getRaster().getDataBuffer()).getData();
      	for (int j=0; j<data.length; j++){
	   		if(data[j] == bg_color)
	   			data[j] = bg_transparent;
      	}
	}
   }

   /* if neccesary, calculate how the topology image and visible image can be shifted */
   protected void realignAsAppropriate() {
      	// Computes where the visible part of the panning image comes from and where it lands, then
      	// saves the result as the snapshot for dragPan. It runs on the renderer thread after
      	// local_paint.
      	Point alignAdjust = gr.getAlignAdjust(gr.getLastLayoutNodeContainer());
      	Rectangle2D.Double boundingTopologyRect = local_getBoundingTopologyRectangle(gr.getLastLayoutNodeContainer());

      	// The source origin places the topology where the Topology alignment puts it. For example,
      	// bounding x -20, align x 60 and margin 10 give -30, which the negative-source case below
      	// turns into source 0 and destination 40.
      	src_x1 = (int)Math.round(-boundingTopologyRect.x - (alignAdjust.x - leftMargin));
      	src_y1 = (int)Math.round(-boundingTopologyRect.y - (alignAdjust.y - topMargin));

	// The pan offset stored in the TopologyDesc is added to the source origin.
	src_x1 += topD.getHorizontalOffset();
	src_y1 += topD.getVerticalOffset();

	if((getTopologyBackgroundRenderer() != null) && (getTopologyBackgroundRenderer().getBackgroundType() == 1) )
	{
	  	Point rootPosInImg = getTopologyBackgroundRenderer().getRootPosition();
	       // With a type 1 background, the source moves by the same root-position shift that
	       // local_paint applied, on each axis where it applies.
	       if(rootPosInImg.x > -boundingTopologyRect.x)
		  		src_x1 = (int)Math.round(src_x1 +  (rootPosInImg.x + boundingTopologyRect.x) );

		 if(rootPosInImg.y > -boundingTopologyRect.y)
			   src_y1 = (int)Math.round(src_y1 + (rootPosInImg.y +  boundingTopologyRect.y) );

	}
    
      // Before setBounds has created the visible image, the snapshot and the refresh of registered
      // objects are skipped.
      if(offscreen == null) {
	 return;
      }

      	// The copied width is the smaller of the panning image width and the space between the
      	// margins.
      	if(offscreen2.getWidth() < offscreen.getWidth() - leftMargin - rightMargin )
			src_x2 =  src_x1 + offscreen2.getWidth(); 
      	else
			src_x2 =  src_x1 + offscreen.getWidth() - leftMargin - rightMargin; 


      	if(offscreen2.getHeight() < offscreen.getHeight() - topMargin - bottomMargin )
			src_y2 =  src_y1 + offscreen2.getHeight(); 
      	else
         		src_y2 =  src_y1 + offscreen.getHeight() - topMargin - bottomMargin; 

      	// A negative source origin means the topology is narrower or offset; the source is clipped
      	// to 0 and the destination moves right by that amount.
      	if(src_x1 < 0) {	   
	 		dest_x1 = -src_x1 + leftMargin;
	 		src_x2 -=  (src_x1);
	 		src_x1 = 0;
      	}
      	else {
	 		dest_x1 = leftMargin;
      	}	
      	if(src_y1 < 0) {	   
	 		dest_y1 = -src_y1 + topMargin;
	 		src_y2 -=  (src_y1);
	 		src_y1 = 0;
      	}
      	else {	
	 		dest_y1 = topMargin;
      	}	

	dest_x2 = offscreen.getWidth() - rightMargin;

	dest_y2 = offscreen.getHeight() - topMargin - bottomMargin;

		if(offscreen2.getWidth() < offscreen.getWidth() - leftMargin - rightMargin )
			dest_x2 =  dest_x1 + offscreen2.getWidth(); 
      	else
         		dest_x2 = offscreen.getWidth() - rightMargin; 
	
				
		if(offscreen2.getHeight() < offscreen.getHeight() - topMargin - bottomMargin )
		   dest_y2 = dest_y1 + offscreen2.getHeight(); 
      	else
			dest_y2 = offscreen.getHeight() - topMargin - bottomMargin; 

		// These clamps keep the destination start at or below the top margin and at or right of
		// the left margin.
		if( dest_y1 < topMargin) {
						
					src_y1 = -dest_y1 + topMargin;
					dest_y1 = topMargin;
					//take the entire height of the new image
					dest_y2 = offscreen.getHeight() - topMargin - bottomMargin;
		    			src_y2 = src_y1 + (dest_y2 - dest_y1);
		}	
		if( dest_x1 < leftMargin) {
		 src_x1 = -dest_x1;
		 src_x2 = src_x1 + offscreen.getWidth() - leftMargin ;
			 dest_x1 = leftMargin;
		 	dest_x2 = offscreen.getWidth()  - rightMargin - leftMargin; 
		} 

      	// dragPan starts each step from this snapshot.
      	orig_dest_x1 = dest_x1;
      	orig_dest_x2 = dest_x2;
      	orig_dest_y1 = dest_y1;
      	orig_dest_y2 = dest_y2;

      	orig_src_x1 = src_x1;
      	orig_src_y1 = src_y1;
      	orig_src_x2 = src_x2;
      	orig_src_y2 = src_y2;    	

      // These refresh calls run on the renderer thread.
      if(refreshObjectsToRefresh) {
	 Iterator iter = objectsToRefresh.iterator();
	 while (iter.hasNext()){
	     ((RedrawableObject)iter.next()).redrawNoLayout();
	 }
      }
   }

   /**
    * Returns the union of the topology bounds and the extra areas the layout manager reserves
    * before and after the nodes. Those extras are given relative to the topology's origin.
    * Example: topology (-20,-10,100,50) and a pre-node area (0,-5,120,10) give (-20,-15,120,55). A
    * null extra area adds nothing.
    */
   private Rectangle2D.Double local_getBoundingTopologyRectangle(LayoutNodeContainer lnodeC) {
      /* just a combination of: boundingRect, preNodeRect, and postNodeRect */
      Rectangle2D.Double boundRect1 = Topology.getBoundingTopologyRectangle(lnodeC);
      double zoomFactor = lnodeC.getZoomFactor();

      // The root's position inside the buffer is the negated bounding origin, rounded; the layout
      // manager uses it together with the zoom factor.
      int rootX = (int)Math.round(-boundRect1.x);
      int rootY = (int)Math.round(-boundRect1.y);

      Rectangle2D.Double boundRect2 = topD.getLayoutManager().getBoundingRectForBufferBeforeNodes(lnodeC, rootX, rootY, zoomFactor);
      Rectangle2D.Double boundRect3 = topD.getLayoutManager().getBoundingRectForBufferAfterNodes(lnodeC, rootX, rootY, zoomFactor);

      double minX = boundRect1.getX();
      double minY = boundRect1.getY();
      double maxX = boundRect1.getWidth() + boundRect1.getX(); //width
      double maxY = boundRect1.getHeight() + boundRect1.getY(); //height

      if(boundRect2 != null) {
      	 double tempBoundRect2X = boundRect2.x + boundRect1.x;
     	 double tempBoundRect2Y = boundRect2.y + boundRect1.y;
		if(minX > tempBoundRect2X)
			minX = tempBoundRect2X;
		if(minY > tempBoundRect2Y)
			minY = tempBoundRect2Y;
		if(maxX < boundRect2.getWidth() + tempBoundRect2X)
			maxX = boundRect2.getWidth() + tempBoundRect2X;
		if(maxY < boundRect2.getHeight() + tempBoundRect2Y)
			maxY = boundRect2.getHeight() + tempBoundRect2Y;
      }

      if(boundRect3 != null) {
      	 double tempBoundRect3X = boundRect3.x + boundRect1.x;
     	 double tempBoundRect3Y = boundRect3.y + boundRect1.y;
		if(minX > tempBoundRect3X)
			minX = tempBoundRect3X;
		if(minY > tempBoundRect3Y)
			minY = tempBoundRect3Y;
		if(maxX < boundRect3.getWidth() + tempBoundRect3X)
			maxX = boundRect3.getWidth() + tempBoundRect3X;
		if(maxY < boundRect3.getHeight() + tempBoundRect3Y)
			maxY = boundRect3.getHeight() + tempBoundRect3Y;
      }

      Rectangle2D.Double finalBoundRect = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);

      return finalBoundRect;
   }
   
   /**
    * Draws pre-node, node and post-node layers under the read lock. Any exception is printed
    * rather than passed on, and the lock is released either way.
    */
   protected void local_drawNodeContainer(Graphics2D buffer, LayoutNodeContainer lnodeC, TopologyDesc topD) {
            RenderTopology renderTop = gr.getRenderer();
            double zoom = lnodeC.getZoomFactor();

	     Rectangle2D.Double boundingRect = local_getBoundingTopologyRectangle(gr.getLastLayoutNodeContainer());

		// These offsets move the topology's minimum corner to the buffer origin.
		int topologyOffsetX =(int)Math.round(-boundingRect.x);
		int topologyOffsetY =(int)Math.round(-boundingRect.y);

		//when the background depends on the topology, the root position set in the background and the topology root position might differ, so the topology offsets are recalculated
    	   	if(getTopologyBackgroundRenderer() != null)
			{
				if( (getTopologyBackgroundRenderer().getBackgroundType() == 1))
				{
					Point rootPosInImg = getTopologyBackgroundRenderer().getRootPosition();
					topologyOffsetX = (int) Math.max( -boundingRect.x, ((int)rootPosInImg.getX()));
					topologyOffsetY = (int) Math.max( -boundingRect.y, ((int) rootPosInImg.getY()));
				}	
			}

			// The lock is taken before the try block, so the finally block releases only a lock
			// that was actually obtained.
			InternalTopUtil.obtainReadLock();
            		try {				
              		renderTop.drawPreNodes(buffer, lnodeC, topologyOffsetX, topologyOffsetY, zoom);
              		renderTop.drawNodeContainer(buffer, lnodeC, topologyOffsetX, topologyOffsetY, zoom);
              		renderTop.drawPostNodes(buffer, lnodeC, topologyOffsetX, topologyOffsetY, zoom);
            		} catch ( Exception e ) {
            			e.printStackTrace();
            		} finally {
            			InternalTopUtil.releaseReadLock();
            		}
   }


	/* ***** public methods dealing with event / node manipulation ***** */

	private boolean coordsWithinLayoutNode(int xpos, int ypos, LayoutNode ln) {
	 
		// Component coordinates become layout coordinates by subtracting the alignment adjustment;
		// the node box starts at its coordinates minus the outer west width and north height. The
		// test uses strict inequalities, so a point on the edge counts as outside.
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
		
		if(x > beginX && x < beginX + nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, null) &&
		   y > beginY && y < beginY + nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, null))
		   		return true;
		
		return false;		
	}

   /* ***** methods relating to responding to / processing mouse events ***** */


  /* sends Topology Events, consumes events if asked to, and passes events up
   * AWT Event Handlers ****************/
  protected void processMouseEvent(MouseEvent me) {
    // Only presses and releases are handled here; AWT clicks are ignored because mouseReleased
    // decides clicks itself. super is always called, so AWT mouse listeners still receive the
    // event.
    if (!me.isConsumed()) {
      boolean consume = false;
      switch(me.getID()) {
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

  /**
   *  Sets the cur DraggedMouse vars, sends a Node/CanvasDragged
   * event, and passes the event up
   * AWT Motion Event Handlers ************/
  protected void processMouseMotionEvent(MouseEvent me) {
    // Moves and drags go to the handlers below before the event passes up to AWT listeners.
    if (!me.isConsumed()) {
      boolean consume = false;
      switch(me.getID()) {
	       case MouseEvent.MOUSE_MOVED : 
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

	public boolean doAction(Object vizId, Node node, int actionCommand) {
      	return ActionUtil.doAction(vizId, node, actionCommand, this);
	}

	protected void setNodeHighlight(NodeDesc nodeD, Boolean highlight) {
	 	nodeD.setAttribute(NodeAttribute.HIGHLIGHTED, highlight);
	}
	protected boolean getNodeHighlight(NodeDesc nodeD) {
	 	// The highlight attribute is unboxed directly, so it must hold a Boolean.
	 	return ((Boolean)nodeD.getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
	}

   /* gets the associated graph structure */
   public DataSource getDataSource() {
   		return gr.getDataSource();
   }

   /* use coords to get a vizId */
   public Object getVizIdByCoords(int xpos, int ypos) {      
		return gr.getVizIdByCoords(xpos, ypos);
   }

   public Node getDataNodeByVizId(Object vizId) {
      return Topology.getDataNodeByVizId(vizId, gr.getLastLayoutNodeContainer());
   }

   public Node getDataNodeByDataId(Object Id) {
      return Topology.getDataNodeByDataId(Id, gr.getLastLayoutNodeContainer());
   }

   public LayoutNode getLayoutNodeByVizId(Object vizId) {
      return Topology.getLayoutNodeByVizId(vizId, gr.getLastLayoutNodeContainer());
   }

   public LayoutNode[] getLayoutNodesByDataId(Object dataId) {	
		return Topology.getLayoutNodesByDataId(dataId, gr.getLastLayoutNodeContainer());
   }

   public Point getNodeCoords(Object vizId) {
      return gr.getNodeCoords(vizId);
   }

   public LayoutNodeContainer getLastLayoutNodeContainer() {
      return gr.getLastLayoutNodeContainer();
   }

   /* wrapper methods (drawing and such) */

   public void setDataSource(DataSource ds) {
	  	// The data source is replaced and redrawn under the write lock; an out-of-memory handler
	  	// called from redraw finds the lock already held and does not take it again.
	  	InternalTopUtil.obtainWriteLock();
      try{
         	InternalDescUtil.setDataSource(topD, ds);	
	 			redraw();
		} catch ( Exception e){
			e.printStackTrace();
		} finally {
			InternalTopUtil.releaseWriteLock();
		}         
		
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
	/* OTHER PUBLIC METHODS */
	public void setTopologyBackgroundRenderer(TopologyBackgroundRenderer backgroundRenderer) {
		// The renderer decides the alpha of the visible and panning images, which setBounds and
		// resizeBuffer2AsAppropriate choose.
		gr.setTopologyBackgroundRenderer(backgroundRenderer);
		// A component already sized rebuilds its buffers, which depend on the renderer.
		if(offscreen != null) setBounds(getX(), getY(), getWidth(), getHeight());
	}

        public TopologyBackgroundRenderer getTopologyBackgroundRenderer() {
		return gr.getTopologyBackgroundRenderer();
	}

   
   /* these methods will be called from the Topology when it encounters an OutOfMemoryError
    *  Currently implemented to try and clear memory and set a single node as root (and
    *  display that for the user) */   
   
   public void handleOutOfMemoryError() {
  		// Releases every read lock held so the write lock below can be taken; the count is read
  		// once, before the first release.
  		if ( InternalTopUtil.hasReadLock() ){
  			for ( int i = 0, n = InternalTopUtil.getNumReadLocks(); i < n; i++ )
			InternalTopUtil.releaseReadLock();
  		}
  		// The write lock is released at the end only if this call took it.
  		boolean local_obtain_lock = false;
  		if ( !InternalTopUtil.hasWriteLock() ){
  			InternalTopUtil.obtainWriteLock();
			local_obtain_lock = true;
  		}
  		try{
	   		// All data, the last containers and the descriptor are dropped before the garbage
	   		// collection request, and then a single new root node is created and shown.
	   		getDataSource().clearAllData();
	   		gr.lastNodeContainer = null;
	  		gr.lastLayoutNodeContainer = null;
	   		InternalDescUtil.reset(topD);
	   		// After this, redrawNoLayout and nodeMoved stop waking the renderer; redraw and
	   		// redrawNoNewData still do.
	   		offscreenRedrawAllowed = false;
	   		System.gc();
	   		Node n = getDataSource().createNode();
	   		getDataSource().setRoot(n);
	   		redraw();
 		} catch ( Exception e ){
 			e.printStackTrace();
 		} finally {
  			if ( local_obtain_lock )
				InternalTopUtil.releaseWriteLock();
  		}
  	    // A second redraw runs after the lock has been released.
  	    redraw();
   	}

	/**
	 * Order matters: margins, then layout, then the entered-node check against the new layout,
	 * painting, repaint, refresh of registered objects, the background, and last the renderer
	 * wake-up, so that the renderer sees the finished layout and background.
	 */
	public void redraw() {
		
			/*******************
			* just get margins once here, to improve performance
			* assumes that if user changes margins, she will invoke an
			* actual redraw method
			******************/

		//OutOfMemoryErrors are absorbed and passed to the handler
		try {
			// Each margin attribute must hold an Integer.
			leftMargin = ( (Integer) topD.getAttribute(TopologyAttribute.MARGIN_LEFT) ).intValue();
	     	rightMargin = ( (Integer) topD.getAttribute (TopologyAttribute.MARGIN_RIGHT) ).intValue();
     			topMargin = ( (Integer) topD.getAttribute(TopologyAttribute.MARGIN_TOP) ).intValue();
     			bottomMargin = ( (Integer) topD.getAttribute(TopologyAttribute.MARGIN_BOTTOM) ).intValue();

			long before = System.currentTimeMillis();	
   		// Only OutOfMemoryError is caught, and it is passed to the handler; other exceptions
   		// propagate to the caller.
   		gr.redraw();	//redraw model
			long after = System.currentTimeMillis();
		
	      	/* keep the entered/exited event state consistent with the new layout */
			fixEventMouseVariables(gr.getLastLayoutNodeContainer());
		
			before = System.currentTimeMillis();
			gr.paint(buffer);  //render new topology
			after = System.currentTimeMillis();

			repaint();
		
  			if(refreshObjectsToRefresh) {
	   			Iterator iter = objectsToRefresh.iterator();
	   			while (iter.hasNext()){
					((RedrawableObject)iter.next()).redraw();
	   			}
  			}

  			// The background buffer exists only once setBounds has run with a renderer set.
  			if(getTopologyBackgroundRenderer() != null)
					{
						getTopologyBackgroundRenderer().drawBackground(buffer3);
					}

			offscreenStatusObj.setRedrawNeeded();
		}catch(OutOfMemoryError oomErr) {
	  		gr.getOutOfMemoryHandler().handleOutOfMemoryError();
		}	
	}

	/**
	 * Same sequence as redraw, but the Topology redraws without new data, the entered-node check
	 * follows the painting, and registered objects get redrawNoNewData.
	 */
	public void redrawNoNewData() {
		if (firstTime) {
	    	firstTime = false;
	    	redraw();
	 		return;
		}
		try {
					leftMargin = ( (Integer) topD.getAttribute(TopologyAttribute.MARGIN_LEFT) ).intValue();
			rightMargin = ( (Integer) topD.getAttribute (TopologyAttribute.MARGIN_RIGHT) ).intValue();
			topMargin = ( (Integer) topD.getAttribute(TopologyAttribute.MARGIN_TOP) ).intValue();
			bottomMargin = ( (Integer) topD.getAttribute(TopologyAttribute.MARGIN_BOTTOM) ).intValue();

      	// The layout for the existing data is recomputed here.
      	gr.redrawNoNewData();
			gr.paint(buffer);  //render new topology

			/* keep the entered/exited event state consistent with the new layout */
			fixEventMouseVariables(gr.getLastLayoutNodeContainer());
		
			repaint(); 
				
	      if(refreshObjectsToRefresh) {
	 	  		Iterator iter = objectsToRefresh.iterator();
	 	  		while (iter.hasNext()){
				((RedrawableObject)iter.next()).redrawNoNewData();
	 	  		}
	      }

  					if( (getTopologyBackgroundRenderer() != null))		
						getTopologyBackgroundRenderer().drawBackground(buffer3);

	      		offscreenStatusObj.setRedrawNeeded();
				
	    } catch(OutOfMemoryError oomErr) {
		  	gr.getOutOfMemoryHandler().handleOutOfMemoryError();
	}
    }

 	/**
 	 * Node positions are kept and only their look is redrawn; the first call still diverts to a
 	 * full redraw.
 	 */
 	public void redrawNoLayout() {
 		if (firstTime) {
	    	firstTime = false;
	    	redraw();
	 		return;
		}
		try {
							long before, after;
			before = System.currentTimeMillis();

	    /* need to set margins in here still */
					leftMargin = ( (Integer) topD.getAttribute(TopologyAttribute.MARGIN_LEFT) ).intValue();
			rightMargin = ( (Integer) topD.getAttribute (TopologyAttribute.MARGIN_RIGHT) ).intValue();
			topMargin = ( (Integer) topD.getAttribute(TopologyAttribute.MARGIN_TOP) ).intValue();
			bottomMargin = ( (Integer) topD.getAttribute(TopologyAttribute.MARGIN_BOTTOM) ).intValue();

			gr.redrawNoLayout(); //redraws layout, node's in same places, with new look for ea.
			gr.paint(buffer);  //render new topology
			after = System.currentTimeMillis();
		
			before = System.currentTimeMillis();
			repaint(); 
			after = System.currentTimeMillis();
			
 			if(refreshObjectsToRefresh) {
 				Iterator iter = objectsToRefresh.iterator();
 				while (iter.hasNext()){
				((RedrawableObject)iter.next()).redrawNoLayout();
 				}
 			}

			// During a node drag each motion calls this method, so re-rendering the panning image
			// is postponed until nodeMoved requests it once on release.
			if(!evtMouseDragged && offscreenRedrawAllowed) {
                			offscreenStatusObj.setRedrawNeeded();
			}
	      if(getTopologyBackgroundRenderer() != null)
			{
					getTopologyBackgroundRenderer().drawBackground(buffer3);
			}
	
    	} catch(OutOfMemoryError oomErr) {
	   gr.getOutOfMemoryHandler().handleOutOfMemoryError();
    	}
	 
    }

	/**
	 *  Use to redraw just a few nodes before periodic refresh occurs
	 */
	public void redrawNoLayout(LayoutNode[] nodesToRedraw) {

		// Repaints only the rectangles of the given nodes. Example: coordinates (100,50),
		// adjustment (10,10), outer west 20, north 15 and full size 60 by 40 repaint the region at
		// (90,45) of size 60 by 40. firstTime is not checked here.
		try {

				long before, after;
			before = System.currentTimeMillis();

				double zoomFactor = topD.getZoomFactor();
				Point adjust = gr.getAlignAdjust(gr.getLastLayoutNodeContainer());
				for(int i = 0; i < nodesToRedraw.length; i++) {
					// Layout coordinates are rounded and shifted by the alignment adjustment into
					// component coordinates.
					int node_x = (int)Math.round(nodesToRedraw[i].getCoordX()) + adjust.x;
					int node_y = (int)Math.round(nodesToRedraw[i].getCoordY()) + adjust.y;

					NodeDesc curNodeD = nodesToRedraw[i].getNodeDesc();
					
					//node size
					int temp_w1 = (int)Math.round(curNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.TRUE));
	            int temp_h1 = (int)Math.round(curNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.TRUE));					
					int node_w = temp_w1;
					int node_h = temp_h1;

					//shift to the node's top-left corner
					temp_w1 = (int)Math.round(curNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE));
	   			temp_h1 = (int)Math.round(curNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE));
					// Node coordinates are offset into the box by the outer west and north sizes,
					// so the box starts at its top-left corner.
					node_x -= temp_w1;
					node_y -= temp_h1;

					gr.paint(buffer, node_x, node_y, node_w, node_h);
				} //for

				after = System.currentTimeMillis();
				repaint();
				after = System.currentTimeMillis();
				if(refreshObjectsToRefresh) {
					Iterator iter = objectsToRefresh.iterator();
					while (iter.hasNext()){
						((RedrawableObject)iter.next()).redrawNoLayout();
					}
				}

				// This wakes the renderer whatever the drag state.
				offscreenStatusObj.setRedrawNeeded();

		} catch(OutOfMemoryError oomErr) {
			gr.getOutOfMemoryHandler().handleOutOfMemoryError();
		}
  	}

	

	/* ***** methods that handle the rendering of offscreen background image ***** */
	   	
   	/*  thread that renders the whole topology into the off-screen panning buffer
   	 *  whenever a redraw is requested
   	 */		

	protected static class OffscreenRenderer extends Thread {
		/**
		 * Result of the latest resizeBuffer2AsAppropriate call, which is true when fast panning is
		 * possible.
		 */
		boolean shouldContinue;
		private offscreenStatusObject offscreenStatusObj;
        private TopologyComponent topComp;
		private final TopologyComponent owner;

		OffscreenRenderer(TopologyComponent owner, offscreenStatusObject statusObj, TopologyComponent comp) {
			this.owner = owner;
			shouldContinue = true;
			offscreenStatusObj = statusObj;
            topComp = comp;
		}
    
		/**
		 * Loops for the life of the program, and each pass waits for a redraw request.
		 */
		public void run() {
		  // Runs until the program ends, with no exit condition; each pass blocks in
		  // redrawNeeded() until a redraw is requested.
		  while (true) {
		  
		    // redrawNeeded blocks until a request arrives and always returns true; requests made
		    // while a render runs merge into one further pass.
		    if (offscreenStatusObj.redrawNeeded()){
			
                    	//paint entire thing in offscreen image
		        shouldContinue = topComp.resizeBuffer2AsAppropriate(); // true if we can fast pan, else false
			// The slow-pan flag is published before painting, so canvasDragged switches to
			// redrawNoLayout as soon as the panning image is known to be too large.
			offscreenStatusObj.setFastPan(shouldContinue);
		  	// local_paint fills the freshly sized image, and realignAsAppropriate then reads its
		  	// size, so the order is required.
		  	if(shouldContinue) {
			  topComp.local_paint();
			  topComp.realignAsAppropriate();
		  	}
			// The in-progress flag is cleared only after painting and realigning, so fast panning
			// never copies from a partly drawn image.
			offscreenStatusObj.setRedrawInProgress(false);
		    }
		  }
		}
   }


	/* small locking class to help handle status of called off-screen image renderer */
	protected class offscreenStatusObject {
		/**
		 * All state is read and written under this object's monitor by both the renderer thread
		 * and the event thread.
		 */
		private boolean redrawNeeded = false;
		private boolean redrawInProgress = false;
		/**
		 * Stored inverted: setFastPan(false) makes isSlowPan return true.
		 */
		private boolean slow_pan = false;
		
		/**
		 * notifyAll wakes the renderer waiting in redrawNeeded.
		 */
		public synchronized void setRedrawNeeded() {
			redrawNeeded = true;
			notifyAll();
		}
		/**
		 * An interrupt is ignored and waiting resumes.
		 */
		public synchronized boolean redrawNeeded() {
			while (!redrawNeeded){
			  try {
				wait();
			  }catch(InterruptedException e) { }
			}
			// The request is taken and the in-progress flag set under one lock; the nested
			// synchronized call re-enters the same monitor.
			redrawNeeded = false;
			setRedrawInProgress(true);
			return true;
		}
		public synchronized void setRedrawInProgress(boolean redrawingNow) {
			redrawInProgress = redrawingNow;
		}		
		public synchronized boolean isRedrawInProgress() {
			return redrawInProgress;
		}
		public synchronized void setFastPan(boolean fast_pan) {
			slow_pan = !fast_pan;
		}		
		public synchronized boolean isSlowPan() {
			return slow_pan;
		}
	}

   /* ***** event methods ***** */
   
  	public DefaultTopEventListener getDefaultEventListener() {
      return defEventListener;      
   }

   
   /**
    * Returns a fresh array, so callers cannot change the listener list through it.
    */
   public TopologyEventListener[] getTopologyEventListeners() {
      return (TopologyEventListener[]) eventListeners.toArray(new TopologyEventListener[0]);
   }


   /**
    * Inserting at an index puts the listener ahead of later ones in dispatch; Vector.add throws if
    * the index exceeds the size. null is ignored.
    */
   public void addTopologyEventListener(TopologyEventListener listener, int index) {
      if (listener != null) {
         eventListeners.add(index, listener);
      }
   }

   public void addTopologyEventListener(TopologyEventListener listener) {
      if (listener != null) {
         eventListeners.add(listener);
      }
   }


   /**
    * Vector.remove drops only the first occurrence of the listener.
    */
   public void removeTopologyEventListener(TopologyEventListener listener) {
      if (listener != null) {
         eventListeners.remove(listener);
      }
   }

   /**
    * Event ids: 0 to 6 are node clicked, entered, exited, pressed, released, moved and dragged; 7
    * to 11 are canvas clicked, pressed, released, moved and dragged. Any other id reaches no
    * listener method. Returns whether a listener consumed the event, and false when none is
    * registered.
    */
   protected boolean fireTopologyEvent(TopologyObject source, int eventId,
                                        Object dataId, Object vizId, 
                                             MouseEvent mouseEvent, int changedX, int changedY) {
      if (eventListeners.size() > 0) {
         	// Dispatch runs over a copy, so listeners that add or remove listeners during dispatch
         	// do not change the current loop.
         	Vector eventLists = (Vector)eventListeners.clone();

		Object[] arr = eventLists.toArray();	
		TopologyEvent evt = null;
		evt = new TopologyEvent(source, eventId, dataId, vizId, mouseEvent, changedX, changedY);
		TopologyEventListener listener = null;
		// Dispatch stops at the first listener that consumes the event; with three listeners, if
		// the second consumes it, the third is not called.
		for (int i = 0; !evt.isConsumed() && i < arr.length; i++) {
			listener = (TopologyEventListener) arr[i];
			switch (eventId) {
				case 0:
					listener.nodeClicked(evt);
	      	     	break;
				case 1:
					listener.nodeEntered(evt);
             		break;
        		case 2:
					listener.nodeExited(evt);
             		break;
				case 3:
					listener.nodePressed(evt);
             		break;
		        case 4:
					listener.nodeReleased(evt);
        	    	break;
		        case 5:
					listener.nodeMoved(evt);
        	    	break;
		        case 6:
					listener.nodeDragged(evt);
        	    	break;
				case 7:
					listener.canvasClicked(evt);
	                		break;
				case 8:
					listener.canvasPressed(evt);
					break;
				case 9:
					listener.canvasReleased(evt);
					break;
				case 10:
					listener.canvasMoved(evt);
					break;
                    	case 11:
					listener.canvasDragged(evt);
					break;
				default:
					break;
			}//switch(id)    
		}
		// This result tells the caller that a listener consumed the topology event; the mouse
		// handlers below ignore it.
		return evt.isConsumed();                
	}
	return false;
   }
   

   /* Debug strings */
   protected static String debugMouseEventString(MouseEvent me) {
    	return " (" + me.getX() + "," + me.getY() + "), " + me.getModifiers() +") ";
   }
 

  /* sends appropriate events up to listeners  */
  protected boolean mousePressed(MouseEvent me) {
      // Each mouse handler returns false, so the AWT event is never consumed in processMouseEvent.
      boolean consumed = false;
      int xpos = me.getX();
      int ypos = me.getY();
	   lastPressedX = xpos;
	   lastPressedY = ypos;
	   // Clearing the drag flag here lets the release tell a click from a drag.
	   evtMouseDragged = false;

	   /* make sure events entered/exited are consistent also */
	   fixEvtEnteredVars(me, xpos, ypos);
	   // The target is the node under the press point after entered/exited events for that point
	   // have been sent.
	   if (evtEnteredDataId != null) {
	      //node pressed
	      fireTopologyEvent(this, 3,
			                 evtEnteredDataId, evtEnteredVizId, me, 0, 0);
			
		} else {
   		//canvas pressed
   		fireTopologyEvent(this, 8,
                   				 null, null, me, 0, 0);
       }		
		return consumed;
   }
   
   
   protected  boolean mouseReleased(MouseEvent me) {
    	boolean consumed = false;
      int xpos = me.getX();
      int ypos = me.getY();

	   // The click test compares the release point with the press point, not with the drag path.
	   boolean emulateClick = false;

	   /* check mouse press / release at ~ same location => SEND A CLICK EVENT */
	   int diffX = lastPressedX - xpos; 
	   int diffY = lastPressedY - ypos;
	   // Example: a press at (100,100) and a release at (102,98) count as a click; a release at
	   // (103,100) does not, because -3 is not greater than -3.
	   if( (diffX < MOUSE_CLICK_TOLERANCE && diffX > -MOUSE_CLICK_TOLERANCE) &&
		(diffY < MOUSE_CLICK_TOLERANCE && diffY > -MOUSE_CLICK_TOLERANCE) ) {
	 		emulateClick = true;
		}

	   /* make sure events entered/exited are consistent also */
	   fixEvtEnteredVars(me, xpos, ypos);  //send ENTERED / EXITED  maybe!
	
	   // The node under the release point gets the release, which may differ from the node that
	   // was pressed.
	   if (evtEnteredDataId != null){
				//node released
				fireTopologyEvent(this, 4,
			                 evtEnteredDataId, evtEnteredVizId, me, 0, 0);

				// A drag wins over a click: even a small drag within the tolerance fires moved,
				// with the release-minus-press displacement, and no click.
				if(evtMouseDragged){
					int changedX = xpos - lastPressedX;
					int changedY = ypos - lastPressedY;
					//node moved
		    	    		fireTopologyEvent(this, 5,
                        				         evtEnteredDataId, 
								 evtEnteredVizId, me, changedX, changedY);
					evtMouseDragged = false;
				
				}
				else if(emulateClick) {
					//node clicked
					fireTopologyEvent(this, 0,
                                 evtEnteredDataId, evtEnteredVizId, me, 0, 0);			
				}
		} else {
			//canvas released
			fireTopologyEvent(this, 9,
                   			      null, null, me, 0, 0);			
			
			// Canvas branch: the data and view ids passed here are null.
			if(evtMouseDragged){
				int changedX = xpos - lastPressedX;
				int changedY = ypos - lastPressedY;
				//canvas moved
				fireTopologyEvent(this, 10,
                        	evtEnteredDataId, 
							evtEnteredVizId, me, changedX, changedY);
				evtMouseDragged = false;
                    		}
			else if(emulateClick) {
				//canvas clicked
				fireTopologyEvent(this, 7,
                                 evtEnteredDataId, evtEnteredVizId, me, 0, 0);			
			}
      }
		

	    /* finish off click vs. drag */
	    lastPressedX = -1;
	    lastPressedY = -1;
	
	    return consumed;
	   
   }
   
   
	
   /**
    * The entered node is not rechecked during a drag, so the node pressed stays the target even
    * when the pointer leaves it.
    */
   protected boolean mouseDragged(MouseEvent me){ 
      boolean consumed = false;
		evtMouseDragged = true;

			if(evtEnteredDataId != null) {
				//node dragged
				fireTopologyEvent(this, 6,
			                    	evtEnteredDataId, 
								evtEnteredVizId, me, 0, 0);
			} else {
				//canvas dragged
				fireTopologyEvent(this, 11,
			                 		evtEnteredDataId, 
						 	 	evtEnteredVizId, me, 0, 0);
		}
		return consumed;
   }
   
   
   
   /**
    * Stores the position used after redraws and sends any entered or exited events for it.
    */
   protected boolean mouseMoved(MouseEvent me) {
  		boolean consumed = false;
       int xpos = me.getX();
       int ypos = me.getY();

       lastMouseX = xpos;
       lastMouseY = ypos;

       /* make sure events entered/exited are consistent also */
       fixEvtEnteredVars(me, xpos, ypos);  //send ENTERED / EXITED
	  return consumed;
   }


   /* final bit: coordinate the functionality of firing topology events */
   protected void fixEventMouseVariables(LayoutNodeContainer lNodeC) {
   	//check if a previously entered/pressed node is now exited
       	if (evtEnteredDataId != null) {
	  		// After a redraw the remembered node may be gone or may no longer lie under the last
	  		// pointer position; exited and entered events fired here carry a null mouse event,
	  		// which the default listener's enter and exit handlers never read.
	  		LayoutNode ln = Topology.getLayoutNodeByVizId(evtEnteredVizId, lNodeC);

	  		/* if now exited off current node OR off all vizNodes in LayoutNodeContainer */
	  		if (ln == null || !coordsWithinLayoutNode(lastMouseX, lastMouseY, ln)) {
	     			//node exited
	     			fireTopologyEvent(this, 
                             			 2, 
                             			 evtEnteredDataId, 
							 evtEnteredVizId, 
							   	null, 0, 0);
	     		evtEnteredVizId = null;
	     		evtEnteredDataId = null;
			evtMouseDragged = false;	     			
	  		}
       } //fire NODE_EXITED

   
       /* check if mouse has entered a new node */
       if (evtEnteredDataId == null) {
	  		// The lookup uses the given container, not the one Topology would use itself.
	  		Object vizId = gr.getVizIdByCoords(lastMouseX, lastMouseY, lNodeC);
	  		LayoutNode ln = Topology.getLayoutNodeByVizId(vizId, lNodeC);
	  		// Dummy layout nodes never count as entered.
	  		if (vizId != null && ln != null && !ln.isDummy()) {
	     			evtEnteredDataId = ln.getDataNode().getDataId();
	     			evtEnteredVizId = vizId;
	     			//node entered
	     			fireTopologyEvent(this, 
                             			 1, 
                     			                 evtEnteredDataId, evtEnteredVizId, null, 0, 0);
	  		}
       	} //check for entered new node
   }
   
   
   private void fixEvtEnteredVars(MouseEvent me) {        
      	fixEvtEnteredVars(me, me.getX(), me.getY());
   }
   
   /* methods called to fix entered / exited variables */
   	private void fixEvtEnteredVars(MouseEvent me, int xpos, int ypos) {

      	/* check and see if mouse has entered a new node */
      	Object vizId = gr.getVizIdByCoords(xpos, ypos);
      	// Uses the Topology's lookups for the current layout.
      	LayoutNode ln = gr.getLayoutNodeByVizId(vizId);

      	if(vizId != null && ln != null && !ln.isDummy()) {
	  		// Data ids are compared by identity, so moving between layout nodes that share one
	  		// data id object fires no exit or entry and keeps the old view id.
	  		if(evtEnteredDataId != ln.getDataNode().getDataId()) {
	     		if(evtEnteredDataId != null) {
					//node exited
		    		fireTopologyEvent(this, 
                            		    	2, 
                            			 	evtEnteredDataId, 
									evtEnteredVizId, me, 0, 0);
		    		evtMouseDragged = false;	   
				}

	     			/* note new node entered */
	     			evtEnteredDataId = ln.getDataNode().getDataId();
	     			evtEnteredVizId = vizId;
	     			fireTopologyEvent(this, 
                            			 1, 
                            			 evtEnteredDataId, evtEnteredVizId, me, 0, 0);
	  		}
       	} else if(evtEnteredDataId != null) { //check and see if mouse has exited a node
			// Pointer over empty canvas or a dummy node: the previous node is exited and the drag
			// flag cleared.
			fireTopologyEvent(this, 
                            		    2, 
                     				    evtEnteredDataId, 
							evtEnteredVizId, me, 0, 0);

	     		evtEnteredDataId = null;
	     		evtEnteredVizId = null;
			evtMouseDragged = false;	   
		}
   }
   
   
	/* ***** listener implementation ***** */

   	/* this is a default one only; each application needing to handle
	 * topologycomponent events needs to have their own */
   	public class DefaultTopEventListener implements TopologyEventListener {

	   private static final boolean debug = false;
	   private void log(String s) {
	      System.err.print("DefTopEvtList: ");
	      System.err.println(s);
	   }
      
      /**
       * DRAWONTOP value saved on entry and restored on exit; there is a single slot because only
       * one node is entered at a time.
       */
      Boolean overOldDrawOnTop = null;
      /**
       * View id of the pressed node; nodeDragged moves a node only when its event carries this
       * same object.
       */
      Object dragNodeId = null;
      boolean canDragNodes = true;
      boolean canDragPanHorz = true;
      boolean canDragPanVert = true;
      boolean doesHighlight = true;
      /**
       * Negated pan offset captured on press, the base that canvasDragged adds the drag distance
       * to.
       */
      int onClickOffsetY = 0;
      int onClickOffsetX = 0;   
      
      /**
       * Action codes per mouse button, 0 by default; ActionUtil decides what each code does.
       */
      protected int actionClickButton1 = 0;
      protected int actionClickButton2 = 0;
      protected int actionClickButton3 = 0;
      
      protected DefaultTopEventListener() {         
      }      
      
      /* setClickAction:
      	 sets the action associated with the click of the specified button */
      public void setClickAction(int action, int mouseButton) {
	 		// Only the three button masks are accepted; any other value is ignored.
	 		switch(mouseButton) {
	    		case MouseEvent.BUTTON1_MASK:
	       		actionClickButton1 = action;
	       	break;
	    		case MouseEvent.BUTTON2_MASK:
	        	 actionClickButton2 = action;
	       	break;
	    		case MouseEvent.BUTTON3_MASK:
	       		actionClickButton3 = action;
	       	break;
	       	default:
	       	break;
        	}
      }
      
      /* getClickAction:
      	 returns the action associated with the click of the specified button */
   	public int getClickAction(int mouseButton) {     
			// Unknown buttons return 0, the same as an unset action.
			switch(mouseButton) {
	   		case MouseEvent.BUTTON1_MASK:
	    			return actionClickButton1;
           		case MouseEvent.BUTTON2_MASK:
      	        	return actionClickButton2;
	        	case MouseEvent.BUTTON3_MASK:
	        		return actionClickButton3;
        	}
       		return 0;
		}

		public void setAllowNodeDragging(boolean dragNodes) {
			canDragNodes = dragNodes;
		}
		public boolean getAllowNodeDragging() {
			return canDragNodes;
		}	

		public void setAllowDragPanHorz(boolean dragPanHorz) {
			canDragPanHorz = dragPanHorz;
		}
		public boolean getAllowDragPanHorz() {
			return canDragPanHorz;
		}	

		public void setAllowDragPanVert(boolean dragPanVert) {
			canDragPanVert = dragPanVert;
		}
		public boolean getAllowDragPanVert() {
			return canDragPanVert;
		}	
		public void setHighlighting(boolean highlight) {
			doesHighlight = highlight; 
		}
		public boolean getHighlighting() {
			return doesHighlight;
		}	
		
       	public void nodeClicked(TopologyEvent event) {
			Object vizId = event.getVizId();
			Object dataId = event.getDataId();
	
			// The data node comes from the first layout node for the id, or from the data source
			// if no layout node exists; if neither finds one, nothing happens.
			LayoutNode [] lns = gr.getLayoutNodesByDataId (dataId);
			Node dataNode;
			if (lns.length > 0 )
	    			dataNode = lns[0].getDataNode();
			else
	    			dataNode = TopologyComponent.this.getDataSource().getNodeById (dataId);
			if(dataNode == null)
	    			return;
     
			/* perform the action configured for the button pressed */
			boolean redraw = false;
			// Masks are tested in button order and the first match wins; since ALT_MASK equals
			// BUTTON2_MASK and META_MASK equals BUTTON3_MASK, a button-1 click with Alt still runs
			// button 1's action.
			int button = event.getMouseEvent().getModifiers();
	     
			if((button & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
	    			redraw = ActionUtil.doAction(vizId, dataNode, actionClickButton1, TopologyComponent.this);
			} else if ( (button & MouseEvent.BUTTON2_MASK) == MouseEvent.BUTTON2_MASK ) {
	    			redraw = ActionUtil.doAction(vizId, dataNode, actionClickButton2, TopologyComponent.this);
			} else if ( (button & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK ) {
	    			redraw = ActionUtil.doAction(vizId, dataNode, actionClickButton3, TopologyComponent.this);  		
			}

			// A full redraw follows only if the action reports that one is needed.
			if(redraw)
	    			TopologyComponent.this.redraw();
		}
       
      
      	public void nodeEntered(TopologyEvent event) {
	 		// With highlighting off, the nodes are not highlighted and the saved DRAWONTOP value
	 		// is untouched.
	 		if(doesHighlight) {
			Object vizId = event.getVizId();
			Object dataId = event.getDataId();
	    
			LayoutNode [] lns = gr.getLayoutNodesByDataId (dataId);
			Node dataNode;
			if (lns.length > 0 )
	    			dataNode = lns[0].getDataNode();
			else
	    			dataNode = TopologyComponent.this.getDataSource().getNodeById (dataId);
			if(dataNode == null)
	    			return;
	    
			// The node descriptor is shared by every layout node of the data node, so all of its
			// copies highlight together.
			NodeDesc nodeD = TopologyComponent.this.getNodeDesc(dataNode);

			/* save off old drawOnTop */
			overOldDrawOnTop = (Boolean) nodeD.getAttribute(NodeAttribute.DRAWONTOP);
			// The node is drawn on top so that the highlight is not hidden by overlapping nodes.
			nodeD.setAttribute(NodeAttribute.DRAWONTOP, Boolean.TRUE);
			TopologyComponent.this.setNodeHighlight(nodeD, Boolean.TRUE);
			// Only the affected node rectangles are repainted; with no layout nodes, the change
			// shows at the next redraw.
			if(lns.length > 0)
	    			TopologyComponent.this.redrawNoLayout(lns); 
	 		}
      	}
	
      	public void nodeExited(TopologyEvent event) {
	 		if(doesHighlight) {
		 		Object vizId = event.getVizId();
		 		Object dataId = event.getDataId();

				LayoutNode [] lns = gr.getLayoutNodesByDataId (dataId);
				Node dataNode;
				if (lns.length > 0 )
	     			dataNode = lns[0].getDataNode();
				else
	     			dataNode = TopologyComponent.this.getDataSource().getNodeById (dataId);
				if(dataNode == null)
	     			return;
	     
				NodeDesc nodeD = TopologyComponent.this.getNodeDesc(dataNode);
				/* reset drawOnTop to it's old value */
				nodeD.setAttribute(NodeAttribute.DRAWONTOP, overOldDrawOnTop); 
				TopologyComponent.this.setNodeHighlight(nodeD, Boolean.FALSE);
				// The slot is emptied after restoring, so the next entry saves a fresh value.
				overOldDrawOnTop = null;
				if(lns.length > 0)
	     			TopologyComponent.this.redrawNoLayout(lns);
	 		}
      	}
      
      	public void nodePressed(TopologyEvent event) {
	 		Object vizId = event.getVizId();
			event.getDataId();
	
	 		// The grab offset keeps the point under the pointer fixed: a node at (200,120) pressed
	 		// at (210,125) gives (10,5), and dragging to (300,200) moves the node to (290,195).
	 		dragNodeId = vizId; 	    
	 		LayoutNode ln = gr.getLayoutNodeByVizId(dragNodeId);
	
	 		if(ln != null) {
	     			// A press on an unknown view id leaves the previous offsets in place.
	     			TopologyComponent.this.dragX = event.getMouseEvent().getX() - 
													(int)Math.round(ln.getCoordX());
	     			TopologyComponent.this.dragY = event.getMouseEvent().getY() - 
													(int)Math.round(ln.getCoordY());
	 		}
		
      	}
      
      	public void nodeReleased(TopologyEvent event) {
	 		dragNodeId = null;  
	 		// The current pan offset is recorded as the base for later panning.
	 		onClickOffsetX = -(topD.getHorizontalOffset());
     	     	onClickOffsetY = -(topD.getVerticalOffset());
      	}
      
      	public void nodeMoved(TopologyEvent event) {
 	 		// Renders the panning image once after a node drag, since redrawNoLayout skipped this
 	 		// throughout the drag.
 	 		if(TopologyComponent.this.offscreenRedrawAllowed) 
	    			TopologyComponent.this.offscreenStatusObj.setRedrawNeeded();
      	}
      
      	public void nodeDragged(TopologyEvent event) {
	 		if(getAllowNodeDragging()) {
		 		Object vizId = event.getVizId();
		 		event.getDataId();
	
		 		// Identity comparison with the view id stored on press.
		 		if(dragNodeId == vizId) {
					LayoutNode ln = gr.getLayoutNodeByVizId(dragNodeId);
	   	
					if(ln != null) {
						// Coordinates change under the write lock, and the redraw runs after the
						// lock is released.
						InternalTopUtil.obtainWriteLock();
						try {
		     					ln.setCoords(event.getMouseEvent().getX() - TopologyComponent.this.dragX, 
	       				event.getMouseEvent().getY() - TopologyComponent.this.dragY);
						} catch ( Exception e ){
							e.printStackTrace();
						} finally {
							InternalTopUtil.releaseWriteLock();
						}
					}
					
					// Resolves to the outer component's redrawNoLayout, since this listener has
					// none of its own.
					redrawNoLayout();
		 		}
	 		}

     	}


      	public void canvasClicked(TopologyEvent event) {
      	}
     
       	public void canvasPressed(TopologyEvent event) {
			// For canvas panning the drag origin is the raw press point.
			TopologyComponent.this.dragX = event.getMouseEvent().getX();
			TopologyComponent.this.dragY = event.getMouseEvent().getY();
	 		// The pan offset is negated, so canvasDragged can add the drag distance to it.
	 		onClickOffsetX = -(topD.getHorizontalOffset());
			onClickOffsetY = -(topD.getVerticalOffset());	  
      	}
      	    
      	public void canvasReleased(TopologyEvent event) {
		// refresh registered objects once the drag is over
	  		if(refreshObjectsToRefresh)
			{
	  			// dragPan refreshes no registered objects, so they are updated once the pan ends.
	  			Iterator iter = objectsToRefresh.iterator();
				while (iter.hasNext())
				{
					((RedrawableObject)iter.next()).redrawNoLayout();
	  			}
			}
      	}
      
      	public void canvasDragged(TopologyEvent event) {
				// pan using the offset between the press position and the current position;
				// falls back to a full redraw when fast panning isn't possible
				if( (!offscreenStatusObj.isRedrawInProgress() && (TopologyComponent.this.offscreen2 != null) && (TopologyComponent.this.offscreen != null))
						|| offscreenStatusObj.isSlowPan() ) {
					// Drags arriving while the renderer is busy and fast panning is allowed are
					// dropped.
					int offsetX, offsetY, totalOffsetX, totalOffsetY;
					offsetX = dragX - event.getMouseEvent().getX();
					offsetY = dragY - event.getMouseEvent().getY();
					
					// Example: a press at (100,100) with a base of (0,0), dragged to (130,90),
					// gives (-30,10); the stored offset becomes (30,-10), and the picture moves 30
					// right and 10 up.
					totalOffsetX = offsetX + onClickOffsetX;
					totalOffsetY = offsetY + onClickOffsetY;
								
					// A disabled axis keeps the offset it had at the press.
					if(!getAllowDragPanHorz())
			 			totalOffsetX = onClickOffsetX;
					if(!getAllowDragPanVert())
			 			totalOffsetY = onClickOffsetY;

	   			// Storing the offset lets later realignments and slow-pan redraws use the panned
	   			// position.
	   			topD.setOffset(-totalOffsetX, -totalOffsetY);

	   			// In slow pan there is no panning image, so the layout is redrawn with the new
	   			// offset instead of copied.
	   			if( offscreenStatusObj.isSlowPan() ) {
	       				redrawNoLayout();				
	   			} else {
	       				dragPan(totalOffsetX, totalOffsetY);
	   			}
				}
     }
	
     
		public void canvasMoved(TopologyEvent event) {
		}
     
      
    }  //class DefaultTopEventListener

   

} //class TopologyComponent
