package oracle.viz.iview;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

/**
 * The {@code TopologyBackgroundImageRenderer} class implements TopologyBackgroundRenderer
 * for user-defined background images.
 *
 * @see TopologyBackgroundRenderer
 */
public class TopologyBackgroundImageRenderer implements TopologyBackgroundRenderer {

    /**
     * IRX and IRY stay 0 unless the three-argument constructor sets them, so the one-argument form
     * roots the image at the top left corner.
     */
    int bg_type,IRX,IRY;
    Image bg_img;

    /**
     * The constructor for a TopologyBackgroundImageRenderer, the background does not pan with the topology,
     * default root position is the top left corner of the topology drawing area
     *
     * @param img The background image to be used
     * @see java.awt.Image
     */
    public TopologyBackgroundImageRenderer(Image img) {
        // Only this constructor selects the non-panning type; the root position is left at 0,0.
        bg_type = TopologyBackgroundRenderer.BACKGROUND_DOES_NOT_PAN_WITH_TOPOLOGY;
        bg_img = img;
    }

    /**
     * The constructor for a TopologyBackgroundImageRenderer, allows a user to set the root position
     *
     * @param img The background image to be used
     * @param rootX The x position that should be used as the origin of the background
     * @param rootY The y position that should be used as the origin of the background
     * @see java.awt.Image
     */
    public TopologyBackgroundImageRenderer(Image img, int rootX, int rootY) {
        IRX = rootX;
        IRY = rootY;
        // Supplying a root position is what makes the background pan with the topology.
        bg_type = TopologyBackgroundRenderer.BACKGROUND_PANS_WITH_TOPOLOGY;
        bg_img = img;
    }

    /**
     * Overrides drawBackground in TopologyBackgroundRenderer
     *
     * @see TopologyBackgroundRenderer#drawBackground
     */
    public void drawBackground(Graphics2D buffer) {
        // Both branches draw the image at 0,0 with no observer, so the type and the root position
        // never change where it is drawn here; any other type value draws nothing.
        if(bg_type == TopologyBackgroundRenderer.BACKGROUND_PANS_WITH_TOPOLOGY) {
            buffer.drawImage(bg_img,0,0,null);
        } else if (bg_type == TopologyBackgroundRenderer.BACKGROUND_DOES_NOT_PAN_WITH_TOPOLOGY) {
            buffer.drawImage(bg_img,0,0,null);
        }
    }

    /**
     * Override getBackgroundType in TopologyBackgroundRenderer
     *
     * @see TopologyBackgroundRenderer#getBackgroundType
     * @see TopologyBackgroundRenderer#BACKGROUND_DOES_NOT_PAN_WITH_TOPOLOGY
     * @see TopologyBackgroundRenderer#BACKGROUND_PANS_WITH_TOPOLOGY
     */
    public int getBackgroundType() {
        return bg_type;
    }

    /**
     * Override getBackgroundDimensions in TopologyBackgroundRenderer
     *
     * @see TopologyBackgroundRenderer#getBackgroundDimensions
     */
    public Dimension getBackgroundDimensions() {
        // Image reports -1 for a width or height that is not yet known, so an image still loading
        // gives a negative Dimension.
        return new Dimension(bg_img.getWidth(null),bg_img.getHeight(null));
    }

    /**
     * Override getAdjustedDimensions in TopologyBackgroundRenderer
     *
     * @see TopologyBackgroundRenderer#getAdjustedDimensions
     * @see java.awt.geom.Rectangle2D
     * @see Dimension
     */
    public Dimension getAdjustedDimensions(Rectangle2D topologyBoundingRect) {
        double boundingX = topologyBoundingRect.getX();
        double boundingY = topologyBoundingRect.getY();
        double boundingWidth = topologyBoundingRect.getWidth();
        double boundingHeight = topologyBoundingRect.getHeight();

        // With a null observer these may be -1 while the image is loading, which shrinks the
        // result below.
        int imgWidth = bg_img.getWidth(null);
        int imgHeight = bg_img.getHeight(null);

        // Each axis spans from the further-left of the topology's left edge and the root offset to
        // the further-right of the topology's right edge and the image's right edge. Example:
        // boundingX -50, width 300, IRX 20, image 400 wide gives max(50,20) + max(250,380) = 430.
        int width = (int)(Math.max(-boundingX,IRX)) + (int)(Math.max(boundingWidth + boundingX,imgWidth - IRX));
        // Same rule vertically, using the root Y and the image height.
        int height = (int)(Math.max(-boundingY,IRY)) + (int)(Math.max(boundingHeight + boundingY,imgHeight - IRY));
        Dimension d = new Dimension(width,height);

        return d;
    }

    /**
     * Override getBackgroundPosition in TopologyBackgroundRenderer
     */
    public Point getBackgroundPosition(int viewPortWidth, int viewPortHeight) {
        // Centres the image in the viewport; an image larger than the viewport gives a negative
        // origin. Example: viewport 800 and image 1000 gives -100.
        return new Point((int)((viewPortWidth)/2.0 - (bg_img.getWidth(null))/2.0),
                         (int)((viewPortHeight)/2.0 - (bg_img.getHeight(null))/2.0));
    }

    /**
     * Gets the root position
     *
     * @return The root position
     */
    public Point getRootPosition() {
        // Returns a new Point each call, so a caller changing it does not move the stored root.
        return new Point(IRX,IRY);
    }
}
