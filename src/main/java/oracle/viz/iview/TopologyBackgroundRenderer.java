package oracle.viz.iview;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

/**
 * The TopologyBackgroundRenderer interface allows for custom topology backgrounds
 * such as images, patterns, and geometric shapes.
 *
 * @see oracle.viz.iview.TopologyBackgroundImageRenderer
 */
public interface TopologyBackgroundRenderer {
    /**
     * The background does not pan with the topology.
     * <P>This may be the background image type of choice with large background
     * images as drawing the background may be faster in this mode.</P>
     */
    public static final int BACKGROUND_DOES_NOT_PAN_WITH_TOPOLOGY = 0x0;
    /**
     * The background does pan with the topology. Use this mode if the user will
     * be selecting "empty space" in the topology and moving the view port around.
     */
    public static final int BACKGROUND_PANS_WITH_TOPOLOGY = 0x1;

    /**
     * Draws the topology background graphics
     *
     * @param buffer The graphics object onto which the renderer draws.
     * @see AbstractDrawableGraph
     */
    public void drawBackground(Graphics2D buffer);

    /**
     * Gets the type of background. <i><tt>BACKGROUND_PANS_WITH_TOPOLOGY</tt></i> means the background can be panned with any available view(i.e.panners, scrollbars, etc.). <i><tt>BACKGROUND_DOES_NOT_PAN_WITH_TOPOLOGY</tt></i> tells the system to set the background to the static color/gradient etc.
     *
     * @return One of TopologyBackgroundRenderer.BACKGROUND_DOES_NOT_PAN_WITH_TOPOLOGY or TopologyBackgroundRenderer.BACKGROUND_PANS_WITH_TOPOLOGY
     * @see #BACKGROUND_DOES_NOT_PAN_WITH_TOPOLOGY
     * @see #BACKGROUND_PANS_WITH_TOPOLOGY
     */
    public int  getBackgroundType();

    /**
     * Gets the adjusted background dimensions for the background.
     *
     * <p>This is an area of the root position for the background (given by
     * getBackgroundPosition), its dimensions and the intersection of the topology
     * bounding rectangle, as well as a protected space for the topology (i.e.,
     * the user can move nodes there, elide and pan the topology,
     * etc.)</p>
     *
     * @param topologyBoundingRect The current bounding rectangle for the topology
     * @return The area that the background should cover after the topology has been updated.
     * @see #getBackgroundPosition
     */
    public Dimension getAdjustedDimensions(Rectangle2D topologyBoundingRect);

    /**
     * Gets the background dimensions
     *
     * @return The actual size of the background
     */
    public Dimension getBackgroundDimensions();

    /**
     * Gets the background position for a given view port size.
     *
     * <p>The underlying drawing code will assume in a subsequent call to the <
     * tt> drawBackground</tt> method that the background has this orgin for its
     * call to Graphics.draw().</p>
     *
     * <p><i>Currently, this method will only be used to set the "root position"
     * of the background the first time <tt>display</tt> is called for a new
     * view. It is here that in subsequent drawBackground calls, this "root
     * position" will be used.</i></p>
     *
     * @param viewPortWidth The horizontal size of the viewport
     * @param viewPortHeight The vertical size of the viewport
     * @return The point at which the background will be drawn (upper left hand corner of background)
     * @see oracle.viz.iview.RedrawableObject#display
     * @see #drawBackground
     */
    public Point getBackgroundPosition(int viewPortWidth, int viewPortHeight);

    /**
     * Gets the root position from the renderer
     *
     * @return The root position
     * @see #drawBackground
     * @see #getBackgroundPosition
     */
    public Point getRootPosition();


}
