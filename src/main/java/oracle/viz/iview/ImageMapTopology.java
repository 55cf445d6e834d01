/*
 * Generates HTML image-map markup (a MAP element holding AREA tags) for a rendered topology, and
 * paints optional arrow controls around its border. The setInteractionProperties overloads store
 * interaction strings as user attributes on node and link descriptors. Each key is an event name
 * plus an optional part, inside-flag and glyph suffix. getNodeImageMap and getLinkImageMap later
 * rebuild the same keys, expand the $...$ placeholders through convertNodeString or
 * convertLinkString, and write AREA tags; getImageMapCode drives the pass in the order nodes,
 * links, arrows when controls are on, then the canvas. The event-name and part-value vectors are
 * static and shared by all instances, so their order fixes attribute and area order everywhere;
 * arrow images, and the edge sizes that updateMargins adds to the margins, are rebuilt when the
 * arrow color or the background object changes.
 */
package oracle.viz.iview;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.GlyphAttribute;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.iview.util.LinkUtil;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;
import oracle.viz.util.color.ColorPalette;

/**
* Extends the Topology class adding support for generating
* an image map on all included, visible nodes.
*/
public class ImageMapTopology extends Topology
{
    private static final boolean  debug = false;

    /**
     * Writes s to standard error after a fixed prefix.
     */
    private static void log(String s)
    {
        System.err.println("TopWC: " + s);
    }

    /**
    * Constructs an empty ImageMapTopology with no DataSource.
    */
    public ImageMapTopology()
    {
        // Passes a null DataSource on, so arrow and shared-vector setup run exactly as in the
        // other constructor.
        this(null);
    }

    /**
    * Constructs an empty ImageMapTopology with the DataSource ds.
    */
    public ImageMapTopology(DataSource ds)
    {
        // Must come first; createArrows below reads the background color from the inherited topD.
        super(ds);
        // Builds the four arrow images now, so edgeLeft, edgeRight, edgeTop and edgeBottom already
        // hold 24 (the 21-pixel image plus 3) before setControlsVisible can call updateMargins.
        createArrows();

        // The three vectors are static and shared by all instances. Testing the parts vector lets
        // the first instance fill all three and keeps later instances from appending a second copy
        // of every entry, which would repeat attributes in each AREA tag.
        if (allPossibleNodeParts.size() == 0)
        {
            createAllPossibleNodePartsStr();
            createAllPossibleNodeEventsStr();
            createGenericEventsStr();
        }
    }


//---------------------------------------------------------------------------
// Methods for image map code generation.
//---------------------------------------------------------------------------

    int MapXOffset = 0;
    /**
     * Together with MapXOffset, shifts generated coordinates when this map is laid over a larger
     * composite image. getImageMapCode hands both to getNodeImageMap as its offsets, and
     * getLinkImageMap adds them to polygon points; arrow and canvas areas from getControlImageMap
     * are not shifted.
     */
    int MapYOffset = 0;


    /**
     * Sets the X and Y amount that each <AREA> tag coordinate in the generated image map
     * will be offset by.
     *
     * @param        xOffset        Defines the x offset within the composite image where this
     *                        sub-image map will be overlaid.
     * @param        yOffset        Defines the y offset within the composite image where this
     *                        sub-image map will be overlaid.
     */
    public void setImageMapOffsets(int xOffset, int yOffset) {
        // Only stored; the new offsets take effect at the next getImageMapCode or getLinkImageMap
        // call, not on markup already produced.
        MapXOffset = xOffset;
        MapYOffset = yOffset;
    }


//---------------------------------------------------------------------------
// List of methods used to store the mouse event upons set/unset -

// Vector of possible node event strings
    protected static Vector allPossibleNodeEvents = new Vector();

// Vector of possible node parts (icon location attributes)
    protected static Vector allPossibleNodeParts = new Vector();

// Vector containing list of generic event strings
    protected static Vector genericEvents = new Vector();

    /**
     * These names do double duty: they are the prefixes of the user-attribute keys written by the
     * setInteractionProperties overloads and the attribute names written into AREA tags, so
     * renaming one changes both the stored key and the HTML output.
     */
    String onMouseOut = "onMouseOut";
    String onMouseOver = "onMouseOver";
    String onMouseDown = "onMouseDown";
    String onMouseUp = "onMouseUp";
    String onContextMenu = "onContextMenu";
    String style = "style";
    String hRef = "hRef";
    String onClick = "onClick";
    String alt = "alt";
    String title = "title";
    /**
     * Values stored under the generic keys are emitted as raw text inside the AREA tag, without a
     * name="..." wrapper, so such a value must itself be complete attribute text, for example
     * tabindex="0".
     */
    String generic0 = "generic0";
    String generic1 = "generic1";
    String generic2 = "generic2";
    String generic3 = "generic3";
    String generic4 = "generic4";
    String generic5 = "generic5";
    String generic6 = "generic6";
    String generic7 = "generic7";
    String generic8 = "generic8";
    String generic9 = "generic9";

//---------------------------------------------------------------------------
// Method to create the allPossibleNodeEvents string.
//---------------------------------------------------------------------------
    private void createAllPossibleNodeEventsStr()
    {
        // List of mouse events
        allPossibleNodeEvents.addElement(onMouseOut);
        // The order of this vector is the order in which getNodeImageMap and getLinkImageMap test
        // events, and hence the order of attributes inside every node, part and link AREA tag.
        allPossibleNodeEvents.addElement(onMouseOver);
        allPossibleNodeEvents.addElement(onMouseDown);
        allPossibleNodeEvents.addElement(onMouseUp);
        allPossibleNodeEvents.addElement(onContextMenu);
        allPossibleNodeEvents.addElement(style);
        allPossibleNodeEvents.addElement(hRef);
        allPossibleNodeEvents.addElement(onClick);
        allPossibleNodeEvents.addElement(alt);
        allPossibleNodeEvents.addElement(title);

        // List of generic attributes
        allPossibleNodeEvents.addElement(generic0);
        // The ten generic names are listed here too so the event loops visit them; genericEvents
        // repeats them so those loops can tell which values to print raw.
        allPossibleNodeEvents.addElement(generic1);
        allPossibleNodeEvents.addElement(generic2);
        allPossibleNodeEvents.addElement(generic3);
        allPossibleNodeEvents.addElement(generic4);
        allPossibleNodeEvents.addElement(generic5);
        allPossibleNodeEvents.addElement(generic6);
        allPossibleNodeEvents.addElement(generic7);
        allPossibleNodeEvents.addElement(generic8);
        allPossibleNodeEvents.addElement(generic9);
    }

//---------------------------------------------------------------------------
// Method to create the allPossibleNodeParts string.
//---------------------------------------------------------------------------
    private void createAllPossibleNodePartsStr()
    {
        // Values of the node parts (icon locations)
        allPossibleNodeParts.addElement(new Integer(17));
        // Visiting order for node parts in getNodeImageMap, which emits part areas in this order,
        // all ahead of the whole-node area. Each value is classified by InternalDescUtil.isOutside
        // and reduced by 8 when isOutsideNeedsAdjustment says so, before its location rectangle is
        // looked up.
        allPossibleNodeParts.addElement(new Integer(10));
        allPossibleNodeParts.addElement(new Integer(11));
        allPossibleNodeParts.addElement(new Integer(16));
        allPossibleNodeParts.addElement(new Integer(12));
        allPossibleNodeParts.addElement(new Integer(15));
        allPossibleNodeParts.addElement(new Integer(14));
        allPossibleNodeParts.addElement(new Integer(13));
        allPossibleNodeParts.addElement(new Integer(9));

        allPossibleNodeParts.addElement(new Integer(2));
        allPossibleNodeParts.addElement(new Integer(3));
        allPossibleNodeParts.addElement(new Integer(8));
        allPossibleNodeParts.addElement(new Integer(1));
        allPossibleNodeParts.addElement(new Integer(4));
        allPossibleNodeParts.addElement(new Integer(7));
        allPossibleNodeParts.addElement(new Integer(6));
        allPossibleNodeParts.addElement(new Integer(5));

        allPossibleNodeParts.addElement(new Integer(22));
        allPossibleNodeParts.addElement(new Integer(20));
        allPossibleNodeParts.addElement(new Integer(21));
        allPossibleNodeParts.addElement(new Integer(23));
        allPossibleNodeParts.addElement(new Integer(24));
        allPossibleNodeParts.addElement(new Integer(25));
    }

//---------------------------------------------------------------------------
// Method to create genericEvents string.
//---------------------------------------------------------------------------
    private void createGenericEventsStr()
    {
        // List of generic attributes
        genericEvents.addElement(generic0);
        // Used through contains() in getNodeImageMap to choose raw output over name="value"
        // output; getLinkImageMap makes the same choice with startsWith("generic") instead.
        genericEvents.addElement(generic1);
        genericEvents.addElement(generic2);
        genericEvents.addElement(generic3);
        genericEvents.addElement(generic4);
        genericEvents.addElement(generic5);
        genericEvents.addElement(generic6);
        genericEvents.addElement(generic7);
        genericEvents.addElement(generic8);
        genericEvents.addElement(generic9);
   }

//---------------------------------------------------------------------------
// Methods for left, right, up and down arrow display and image map control.
//---------------------------------------------------------------------------
    int edgeLeft = 0;
    /**
     * Margin space each arrow takes: createArrows sets each to the 21-pixel image size plus 3,
     * that is 24, and updateMargins and paint read them.
     */
    int edgeRight = 0;
    int edgeTop = 0;
    int edgeBottom = 0;
    /**
     * Arrow images, replaced wholesale by createArrows; getArrowBounds and paint read their sizes,
     * so createArrows must have run before either is used, which the constructor ensures.
     */
    BufferedImage leftArrow = null;
    BufferedImage rightArrow = null;
    BufferedImage upArrow = null;
    BufferedImage downArrow = null;
    /**
     * Default arrow fill and border-box color, both picked from the pastel palette; setArrowColor
     * rebuilds the images, while setBoxColor affects only paint.
     */
    Color arrowColor = ColorPalette.ColorsPastel[3];
    Color boxColor = ColorPalette.ColorsPastel[14];
    /**
     * Starts false, so margins start without arrow space; setControlsVisible keeps this flag and
     * the margin attributes in step.
     */
    boolean controlsOn = false;
    /**
     * Background Color object the current arrows were drawn on; paint compares it by reference
     * with the topology background to know when to redraw the arrows.
     */
    Color lastBackground = null;

    /**
     * Control ids: keys into controlImageMapProperties through setInteractionProperties(int, ...)
     * and the selector for getArrowBounds and getControlImageMap; CANVAS has no arrow and gets no
     * bounds from getArrowBounds.
     */
    public static final int LEFT_ARROW = 0;
    public static final int RIGHT_ARROW = 1;
    public static final int UP_ARROW = 2;
    public static final int DOWN_ARROW = 3;
    public static final int CANVAS = 4;

    /**
    * Sets the controls for left, right, up and down arrows visible or
    * invisible according to the boolean value passed in.
    */
    public void setControlsVisible(boolean controlsOn)
    {
        // The early return matters because updateMargins adds or subtracts the edge sizes relative
        // to the current margins; turning controls on twice would add the 24 pixels twice.
        if (controlsOn == this.controlsOn)
            return;
        this.controlsOn = controlsOn;
        updateMargins();
    }


    /**
    * Updates the size of the margin to accomidate the control arrows, or
    * the default blank margin, according to the value of controlsOn.
    */
    private void updateMargins()
    {
        // Each margin moves by its edge size. Example: a top margin measurement of 10 with
        // controls turning on gives MARGIN_TOP 10 + 24 = 34, and turning them off later gives 34 -
        // 24 = 10 again. The round trip holds because createArrows always makes 21-pixel images,
        // so the edge sizes stay 24.
        if (controlsOn)
        {
            topD.setAttribute(TopologyAttribute.MARGIN_TOP,
                    new Integer(edgeTop +
                        topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP)));
            topD.setAttribute(TopologyAttribute.MARGIN_BOTTOM,
                    new Integer(edgeBottom +
                        topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM)));
            topD.setAttribute(TopologyAttribute.MARGIN_LEFT,
                    new Integer(edgeLeft +
                        topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT)));
            topD.setAttribute(TopologyAttribute.MARGIN_RIGHT,
                    new Integer(edgeRight +
                        topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT)));
        } else {
            // Off branch: the exact inverse of the additions above, so margins return to the
            // values they had before the controls were shown.
            topD.setAttribute(TopologyAttribute.MARGIN_TOP,
                    new Integer(
                        topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP) -
                        edgeTop));
            topD.setAttribute(TopologyAttribute.MARGIN_BOTTOM,
                    new Integer(
                        topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM) -
                        edgeBottom));
            topD.setAttribute(TopologyAttribute.MARGIN_LEFT,
                    new Integer(
                        topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT) -
                        edgeLeft));
            topD.setAttribute(TopologyAttribute.MARGIN_RIGHT,
                    new Integer(
                        topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT) -
                        edgeRight));
        }
    }

    /**
    * Gets the current visibility state of the controls for the
    * left, right, up and down arrows and returns it.
    */
    public boolean getControlsVisible()
    {
        return controlsOn;
    }

    /**
    * Sets the color of the box, behind the left, right, up and down
    * arrows, and encases the canvas.
    */
    public void setBoxColor(Color boxColor)
    {
        // Read only by paint, which outlines the drawing area in this color; no images need
        // rebuilding.
        this.boxColor = boxColor;
    }

    /**
    * Returns the color of the box, behind the left, right, up and down
    * arrows, and which encases the canvas.
    */
    public Color getBoxColor()
    {
        return boxColor;
    }

    /**
    * Sets the color of the arrows.
    */
    public void setArrowColor(Color arrowColor)
    {
        // The arrow images bake the color into their pixels, so they must be recreated for the
        // change to show at the next paint.
        this.arrowColor = arrowColor;
        createArrows();
    }

    /**
    * Returns the color of the arrows.
    */
    public Color getArrowColor()
    {
        return arrowColor;
    }


    /**
    * Creates the four arrows.
    */
    private void createArrows()
    {
        // Coordinate buffers for one triangle, reused for all four arrows.
        int xs[] = new int [3];
        int ys[] = new int [3];

        Graphics g = null;
        // Outline color: a darker shade of the fill, rebuilt with the fill's alpha so outline and
        // fill share the same transparency.
        Color darkerArrow = arrowColor.darker();
        darkerArrow = new Color(darkerArrow.getRed(),
                                darkerArrow.getGreen(),
                                darkerArrow.getBlue(),
                                arrowColor.getAlpha());
        // Each image is filled with the topology background first, so the square around the
        // triangle blends with the canvas.
        Color background = (Color)topD.getAttribute(
                                TopologyAttribute.BACKGROUNDCOLOR);
        // Recorded so paint can tell when the background object changes and the arrows must be
        // redrawn.
        lastBackground = background;

        // Create Left Arrow
        leftArrow = new BufferedImage(21, 21, BufferedImage.TYPE_INT_ARGB);
        // Each arrow is a 21x21 ARGB image: a background square, a filled triangle in arrowColor,
        // then two of its edges outlined in the darker shade.
        g = leftArrow.createGraphics();
        // Triangle (20,0), (0,10), (20,20): flat side on the right, tip at the left middle.
        xs[0] = 20; ys[0] = 0; xs[1] = 0; ys[1] = 10; xs[2] = 20;ys[2] = 20;
        g.setColor(background);
        g.fillRect(0, 0, 21, 21);
        g.setColor(arrowColor);
        g.fillPolygon(xs, ys, 3);
        g.setColor(darkerArrow);
        g.drawLine(20, 0, 20, 20);
        g.drawLine(0, 10, 20, 20);
        // 21 + 3 = 24 pixels of left margin, leaving a 3-pixel gap between arrow and drawing area.
        edgeLeft = leftArrow.getWidth(null) + 3;

        // Create Right Arrow
        rightArrow = new BufferedImage(21, 21, BufferedImage.TYPE_INT_ARGB);
        g = rightArrow.createGraphics();
        // Mirror of the left arrow: flat side on the left, tip at (20,10).
        xs[0] = 0; ys[0] = 0; xs[1] = 20; ys[1] = 10; xs[2] = 0; ys[2] = 20;
        g.setColor(background);
        g.fillRect(0, 0, 21, 21);
        g.setColor(arrowColor);
        g.fillPolygon(xs, ys, 3);
        g.setColor(darkerArrow);
        g.drawLine(0, 0, 20, 10);
        g.drawLine(20, 10, 0, 20);
        // Right margin likewise 24.
        edgeRight = rightArrow.getWidth(null) + 3;

        // Create Up Arrow
        upArrow = new BufferedImage(21, 21, BufferedImage.TYPE_INT_ARGB);
        g = upArrow.createGraphics();
        // Flat side along the bottom, tip at the top middle (10,0).
        xs[0] = 0; ys[0] = 20; xs[1] = 10; ys[1] = 0; xs[2] = 20; ys[2] = 20;
        g.setColor(background);
        g.fillRect(0, 0, 21, 21);
        g.setColor(arrowColor);
        g.fillPolygon(xs, ys, 3);
        g.setColor(darkerArrow);
        g.drawLine(10, 0, 20, 20);
        g.drawLine(0, 20, 20, 20);
        // Uses the height, since the up arrow sits in the top margin; 24 pixels.
        edgeTop = upArrow.getHeight(null) + 3;

        // Create Down Arrow
        downArrow = new BufferedImage(21, 21, BufferedImage.TYPE_INT_ARGB);
        g = downArrow.createGraphics();
        // Flat side along the top, tip at the bottom middle (10,20).
        xs[0] = 0; ys[0] = 0; xs[1] = 10; ys[1] = 20; xs[2] = 20; ys[2] = 0;
        g.setColor(background);
        g.fillRect(0, 0, 21, 21);
        g.setColor(arrowColor);
        g.fillPolygon(xs, ys, 3);
        g.setColor(darkerArrow);
        g.drawLine(0, 0, 20, 0);
        g.drawLine(10, 20, 20, 0);
        // Bottom margin likewise 24.
        edgeBottom = downArrow.getHeight(null) + 3;
    }

//---------------------------------------------------------------------------
// These correspond to the interaction image map properties that are set/
// unset for nodes, parts, links, and link labels.
//---------------------------------------------------------------------------
    Hashtable controlImageMapProperties = new Hashtable();
    InteractionProperties nodeIMProps = null;
    InteractionProperties[] nodeGlyphIMProps = new InteractionProperties[3];

//---------------------------------------------------------------------------
// Methods to set/unset the image map properties for nodes, node parts, and
// links.

    private void setNodeLocationImageMap(NodeDesc nodeD,
                                         InteractionProperties imProperties,
                                         String extraKey)
    {
        // A null set removes all twenty keys carrying this suffix, so only the node, part or glyph
        // addressed by extraKey is cleared.
        if (imProperties == null) {
            nodeD.removeUserAttribute(onMouseOut + extraKey);
            nodeD.removeUserAttribute(onMouseOver + extraKey);
            nodeD.removeUserAttribute(onMouseUp + extraKey);
            nodeD.removeUserAttribute(onMouseDown + extraKey);
            nodeD.removeUserAttribute(onContextMenu + extraKey);
            nodeD.removeUserAttribute(style + extraKey);
            nodeD.removeUserAttribute(hRef + extraKey);
            nodeD.removeUserAttribute(onClick + extraKey);
            nodeD.removeUserAttribute(alt + extraKey);
            nodeD.removeUserAttribute(title + extraKey);

            nodeD.removeUserAttribute(generic0 + extraKey);
            nodeD.removeUserAttribute(generic1 + extraKey);
            nodeD.removeUserAttribute(generic2 + extraKey);
            nodeD.removeUserAttribute(generic3 + extraKey);
            nodeD.removeUserAttribute(generic4 + extraKey);
            nodeD.removeUserAttribute(generic5 + extraKey);
            nodeD.removeUserAttribute(generic6 + extraKey);
            nodeD.removeUserAttribute(generic7 + extraKey);
            nodeD.removeUserAttribute(generic8 + extraKey);
            nodeD.removeUserAttribute(generic9 + extraKey);

        } else {
            // A non-null set writes only the fields that are non-null; a key whose field is null
            // keeps its earlier value, so clearing a single event takes a null call first and then
            // a new set.
            if (imProperties.onMouseOut != null) {
                nodeD.setUserAttribute(onMouseOut + extraKey, imProperties.onMouseOut);
            }

            if (imProperties.onMouseOver != null) {
                nodeD.setUserAttribute(onMouseOver + extraKey, imProperties.onMouseOver);
            }

            if (imProperties.onMouseDown != null) {
                nodeD.setUserAttribute(onMouseDown + extraKey, imProperties.onMouseDown);
            }

            if (imProperties.onMouseUp != null) {
                nodeD.setUserAttribute(onMouseUp + extraKey, imProperties.onMouseUp);
            }

            if (imProperties.onContextMenu != null) {
                nodeD.setUserAttribute(onContextMenu + extraKey, imProperties.onContextMenu);
            }

            if (imProperties.style != null) {
                nodeD.setUserAttribute(style + extraKey, imProperties.style);
            }

            if (imProperties.hRef != null) {
                nodeD.setUserAttribute(hRef + extraKey, imProperties.hRef);
            }

            if (imProperties.onClick != null) {
                nodeD.setUserAttribute(onClick + extraKey, imProperties.onClick);
            }

            if (imProperties.alt != null) {
                nodeD.setUserAttribute(alt + extraKey, imProperties.alt);
            }

            if (imProperties.title != null) {
                nodeD.setUserAttribute(title + extraKey, imProperties.title);
            }

            if (imProperties.generic0 != null) {
                nodeD.setUserAttribute(generic0 + extraKey, imProperties.generic0);
            }

            if (imProperties.generic1 != null) {
                nodeD.setUserAttribute(generic1 + extraKey, imProperties.generic1);
            }

            if (imProperties.generic2 != null) {
                nodeD.setUserAttribute(generic2 + extraKey, imProperties.generic2);
            }

            if (imProperties.generic3 != null) {
                nodeD.setUserAttribute(generic3 + extraKey, imProperties.generic3);
            }

            if (imProperties.generic4 != null) {
                nodeD.setUserAttribute(generic4 + extraKey, imProperties.generic4);
            }

            if (imProperties.generic5 != null) {
                nodeD.setUserAttribute(generic5 + extraKey, imProperties.generic5);
            }

            if (imProperties.generic6 != null) {
                nodeD.setUserAttribute(generic6 + extraKey, imProperties.generic6);
            }

            if (imProperties.generic7 != null) {
                nodeD.setUserAttribute(generic7 + extraKey, imProperties.generic7);
            }

            if (imProperties.generic8 != null) {
                nodeD.setUserAttribute(generic8 + extraKey, imProperties.generic8);
            }

            if (imProperties.generic9 != null) {
                nodeD.setUserAttribute(generic9 + extraKey, imProperties.generic9);
            }
        }
    }

    /**
    * Sets the interaction image map properies for a node.
    */
    public void setInteractionProperties( NodeDesc nodeD, Integer glyphType,
                                            int location, boolean inside,
                                            InteractionProperties imProperties)
    {
        int part = location;
        // Key suffix read back by the glyph branch of getNodeImageMap. Example: location 3, inside
        // true and glyph 5 give ".3.true.5", so onClick lands under "onClick.3.true.5". A null
        // glyphType concatenates as ".null", a suffix getNodeImageMap does not build, since it
        // looks up glyph keys only for non-null glyphs.
        String extraKey = "." + part + "." + inside + "." + glyphType;
        setNodeLocationImageMap( nodeD, imProperties, extraKey );
    }

    /**
    * Sets the interaction image map properies for a node.
    */
    public void setInteractionProperties( NodeDesc nodeD,
                                            int location, boolean inside,
                                            InteractionProperties imProperties)
    {
        int part = location;
        // Suffix without a glyph, for example ".3.false", matching the content-type lookup
        // getNodeImageMap makes when no glyph-specific value was emitted.
        String extraKey = "." + part + "." + inside;
        setNodeLocationImageMap( nodeD, imProperties, extraKey );
    }

    /**
     * Sets the interaction image map properties for the node.
     *
     * @param nodeD            Node descriptor to add the image properties to
     *
     */
    public void setInteractionProperties( NodeDesc nodeD,
                                            InteractionProperties imProperties)
    {
        // An empty suffix stores the plain event names, which getNodeImageMap reads for the
        // whole-node area.
        String extraKey = "";
        setNodeLocationImageMap( nodeD, imProperties, extraKey );
    }

    /**
    * Sets the image map properties for a link, or link label.
    */
    public void setInteractionProperties(LinkDesc linkD, InteractionProperties imProps)
    {
        // A null descriptor is ignored rather than reported.
        if (linkD == null) {
            return;
        }

        // Link keys carry no suffix; getLinkImageMap looks them up by the plain event name, so a
        // link or label has one set of properties.
        if (imProps == null) {
            linkD.removeUserAttribute(onMouseOut);
            linkD.removeUserAttribute(onMouseOver);
            linkD.removeUserAttribute(onMouseDown);
            linkD.removeUserAttribute(onMouseUp);
            linkD.removeUserAttribute(onContextMenu);
            linkD.removeUserAttribute(style);
            linkD.removeUserAttribute(hRef);
            linkD.removeUserAttribute(onClick);
            linkD.removeUserAttribute(alt);
            linkD.removeUserAttribute(title);

            linkD.removeUserAttribute(generic0);
            linkD.removeUserAttribute(generic1);
            linkD.removeUserAttribute(generic2);
            linkD.removeUserAttribute(generic3);
            linkD.removeUserAttribute(generic4);
            linkD.removeUserAttribute(generic5);
            linkD.removeUserAttribute(generic6);
            linkD.removeUserAttribute(generic7);
            linkD.removeUserAttribute(generic8);
            linkD.removeUserAttribute(generic9);

        } else {
            // As for nodes, only non-null fields are written and the rest keep their earlier
            // values.
            if (imProps.onMouseOut != null) {
                linkD.setUserAttribute(onMouseOut, imProps.onMouseOut);
            }

            if (imProps.onMouseOver != null) {
                linkD.setUserAttribute(onMouseOver, imProps.onMouseOver);
            }

            if (imProps.onMouseDown != null) {
                linkD.setUserAttribute(onMouseDown, imProps.onMouseDown);
            }

            if (imProps.onMouseUp != null) {
                linkD.setUserAttribute(onMouseUp, imProps.onMouseUp);
            }

            if (imProps.onContextMenu != null) {
                linkD.setUserAttribute(onContextMenu, imProps.onContextMenu);
            }

            if (imProps.style != null) {
                linkD.setUserAttribute(style, imProps.style);
            }

            if (imProps.hRef != null) {
                linkD.setUserAttribute(hRef, imProps.hRef);
            }

            if (imProps.onClick != null) {
                linkD.setUserAttribute(onClick, imProps.onClick);
            }

            if (imProps.alt != null) {
                linkD.setUserAttribute(alt, imProps.alt);
            }

            if (imProps.title != null) {
                linkD.setUserAttribute(title, imProps.title);
            }

            if (imProps.generic0 != null) {
                linkD.setUserAttribute(generic0, imProps.generic0);
            }

            if (imProps.generic1 != null) {
                linkD.setUserAttribute(generic1, imProps.generic1);
            }

            if (imProps.generic2 != null) {
                linkD.setUserAttribute(generic2, imProps.generic2);
            }

            if (imProps.generic3 != null) {
                linkD.setUserAttribute(generic3, imProps.generic3);
            }

            if (imProps.generic4 != null) {
                linkD.setUserAttribute(generic4, imProps.generic4);
            }

            if (imProps.generic5 != null) {
                linkD.setUserAttribute(generic5, imProps.generic5);
            }

            if (imProps.generic6 != null) {
                linkD.setUserAttribute(generic6, imProps.generic6);
            }

            if (imProps.generic7 != null) {
                linkD.setUserAttribute(generic7, imProps.generic7);
            }

            if (imProps.generic8 != null) {
                linkD.setUserAttribute(generic8, imProps.generic8);
            }

            if (imProps.generic9 != null) {
                linkD.setUserAttribute(generic9, imProps.generic9);
            }
        }
    }
//---------------------------------------------------------------------------
// Following methods will check for empty keyboard bindings and ignore
// the event corresponding to that keyboard binding
//---------------------------------------------------------------------------

    protected boolean hasEmptyKeyBinding(String inputString, LayoutNode ln)
    {
        System.out.println("inputString is "+ inputString);
        // Returns true when the string contains a key placeholder whose binding is missing on the
        // node, so the caller drops the whole generic attribute instead of emitting a literal
        // $KEY...$ token. Binding index pairing, shared with convertNodeString: 0 up, 1 down, 2
        // left, 3 right, 4 link child, 5 link parent, 6 subgraph enter, 7 subgraph exit. The
        // "$KEY" search skips all eight checks for ordinary strings.
        if(inputString.indexOf("$KEY") != -1) // this means it has key binding string
        {
            // Example: "onkeydown=$KEYDOWN$" with binding 1 null returns true; if binding 1
            // exists, the remaining placeholders are still checked, and any one missing also
            // returns true.
            if(inputString.indexOf("$KEYDOWN$") != -1 )
            {
                if ( ln.getKeyboardBinding(1) == null)
                    return true;
            }
            if(inputString.indexOf("$KEYUP$") != -1 )
            {
                if ( ln.getKeyboardBinding(0) == null)
                    return true;
            }
            if(inputString.indexOf("$KEYLEFT$") != -1 )
            {
                if ( ln.getKeyboardBinding(2) == null)
                    return true;
            }
            if(inputString.indexOf("$KEYRIGHT$") != -1 )
            {
                if ( ln.getKeyboardBinding(3) == null)
                    return true;
            }
            if(inputString.indexOf("$KEYLINKCHILD$") != -1 )
            {
                if ( ln.getKeyboardBinding(4) == null)
                    return true;
            }
            if(inputString.indexOf("$KEYLINKPARENT$") != -1 )
            {
                if ( ln.getKeyboardBinding(5) == null)
                    return true;
            }
            if(inputString.indexOf("$KEYSUBGRAPH_ENTER$") != -1 )
            {
                if ( ln.getKeyboardBinding(6) == null)
                    return true;
            }
            if(inputString.indexOf("$KEYSUBGRAPH_EXIT$") != -1 )
            {
                if ( ln.getKeyboardBinding(7) == null)
                    return true;
            }

        }
        return false;
    }

    protected boolean hasEmptyKeyBinding(String inputString, LinkDesc linkD)
    {
        // Link variant: bindings come from the link descriptor's up, down, left and right
        // attributes. Subgraph placeholders are not checked here and so do not make this return
        // true.
        if(inputString.indexOf("$KEY") != -1) // this means it has key binding string
        {
            if(inputString.indexOf("$KEYDOWN$") != -1 )
            {
                if ( linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_DOWN) == null)
                    return true;
            }
            if(inputString.indexOf("$KEYUP$") != -1 )
            {
                if ( linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_UP) == null)
                    return true;
            }
            if(inputString.indexOf("$KEYLEFT$") != -1 )
            {
                if ( linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_LEFT) == null)
                    return true;
            }
            if(inputString.indexOf("$KEYRIGHT$") != -1 )
            {
                if ( linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_RIGHT) == null)
                    return true;
            }
            // Child and parent navigation has no meaning for a link, so either placeholder marks
            // the string as unusable whatever attributes the link has.
            if(inputString.indexOf("$KEYLINKCHILD$") != -1 )
            {
                    return true;  // for a link key binding is not valid
            }
            if(inputString.indexOf("$KEYLINKPARENT$") != -1 )
            {
                    return true;  // for a link key binding is not valid
            }
        }
        return false;
    }

//---------------------------------------------------------------------------
/**
 * Replaces substitution items in passed-in inputString for the specified node
 * and generates new imagemap items. The method that is used if no nodeParts are
 * passed in.
 *
 * @param        inputString        The inputString which has substitution strings that are replaced
 * @param        lnc                LayoutNodeContainer of the node
 * @param        ln                LayoutNode for which the substitutions are done
 *
 * @return new string where the substitution has been completed
 */
    protected String convertNodeString(String inputString,
                                        LayoutNodeContainer lnc,
                                        LayoutNode ln)
    {
        // Whole-node form: bounds come from the single-argument getNodeBounds, and the null part
        // rectangle with part -1 makes the main overload use node-level label, glyph and content.
        Rectangle rect = getNodeBounds(ln.getVizId());
        return convertNodeString(inputString, lnc, ln, rect, null, -1, false);
    }

/**
 * Replaces substitution items in passed-in inputString for the
 * specified node and generates new imagemap items.
 *
 * @param        inputString        The inputString which has substitution strings that are replaced
 * @param        lnc                LayoutNodeContainer of the node
 * @param        ln                LayoutNode for which the substitutions are done
 * @param        nodeBounds        node's bounding rectangle as returned by getNodeBounds().
 * @param        nodePartRect        node part's bounding rectangle; null if not a node part
 * @param        part                node part location constant if being processed for a
 *                                     node part; otherwise, -1
 * @param        inside                true if it is a node part that is inside, false if
 *                                     outside; otherwise false;                                        
 *
 * @return new string where the substitution has been completed
 */
    protected String convertNodeString(String inputString,
                                        LayoutNodeContainer lnc,
                                        LayoutNode ln,
                                        Rectangle nodeBounds,
                                        Rectangle2D.Double nodePartRect,
                                        int part,
                                        boolean inside)
    {
        // Fills placeholders in a fixed order: label, glyph and content type, the viz id, the
        // eight key bindings, data id and expand flags, geometry, and finally $ATTR_name$ data
        // attributes. Key placeholders with no binding, and $CONTENTTYPE$ with no active content,
        // stay in the text unchanged.
        Node dataNode = ln.getDataNode();
        NodeDesc nodeD = ln.getNodeDesc();
        String retString = inputString;
        String label = "";
        Integer glyph = null;
        ContentType contentType = null;
        // No part rectangle means the whole node: label, glyph and active content are read at node
        // level; otherwise they are read for the given part and inside flag.
        if (nodePartRect == null) {
            label = (String) nodeD.getAttribute(
                    ContentType.getContentKey(ContentType.LABEL));
            glyph = (Integer) nodeD.getAttribute(
                    ContentType.getContentKey(ContentType.GLYPH));
            contentType = nodeD.getActiveNodeContent();
        } else {
            label = (String) nodeD.getAttribute(part, inside,
                    ContentType.getContentKey(ContentType.LABEL));
            glyph = (Integer) nodeD.getAttribute(part, inside,
                    ContentType.getContentKey(ContentType.GLYPH));
            contentType = nodeD.getActiveNodeContent(part, inside);
        }

        // $GLYPH$ is written in the string form GlyphAttribute.getGlyphString gives for the glyph
        // value.
        retString = UtilFunctions.patternReplace(retString, "$LABEL$", label);
        retString = UtilFunctions.patternReplace(retString, "$GLYPH$",
                GlyphAttribute.getGlyphString(glyph));
        // Without active content, the $CONTENTTYPE$ token stays in the text.
        if (contentType != null)
            retString = UtilFunctions.patternReplace(retString,
                    "$CONTENTTYPE$", contentType.toString());

        retString = UtilFunctions.patternReplace(retString, "$VIZID$", ln.getVizId().toString());

        // Each key placeholder is replaced only when its binding exists. A missing one remains
        // literally, which is what hasEmptyKeyBinding looks for when getNodeImageMap decides
        // whether to keep a generic attribute.
        if (ln.getKeyboardBinding(0) != null)
        retString = UtilFunctions.patternReplace(retString, "$KEYUP$",
            ln.getKeyboardBinding(0).toString());

        if (ln.getKeyboardBinding(1) != null)
        retString = UtilFunctions.patternReplace(retString, "$KEYDOWN$",
            ln.getKeyboardBinding(1).toString());

        if (ln.getKeyboardBinding(2) != null)
        retString = UtilFunctions.patternReplace(retString, "$KEYLEFT$",
            ln.getKeyboardBinding(2).toString());

        if (ln.getKeyboardBinding(3) != null)
        retString = UtilFunctions.patternReplace(retString, "$KEYRIGHT$",
            ln.getKeyboardBinding(3).toString());

        if (ln.getKeyboardBinding(4) != null)
        retString = UtilFunctions.patternReplace(retString, "$KEYLINKCHILD$",
            ln.getKeyboardBinding(4).toString());

        if (ln.getKeyboardBinding(5) != null)
        retString = UtilFunctions.patternReplace(retString, "$KEYLINKPARENT$",
            ln.getKeyboardBinding(5).toString());

        if (ln.getKeyboardBinding(7) != null)
        retString = UtilFunctions.patternReplace(retString, "$KEYSUBGRAPH_EXIT$",
            ln.getKeyboardBinding(7).toString());

        if (ln.getKeyboardBinding(6) != null)
        retString = UtilFunctions.patternReplace(retString, "$KEYSUBGRAPH_ENTER$",
            ln.getKeyboardBinding(6).toString());


        // $EXPAND$ and $EXPAND_NODE_GROUP$ become "true" or "false" from the data source; with no
        // data source they stay unreplaced.
        if (dataNode != null) {
            retString = UtilFunctions.patternReplace(retString, "$DATAID$", dataNode.getDataId().toString());
            DataSource ds = getDataSource();
            if (ds != null) {
                Boolean expand = new Boolean(ds.getExpandNode(dataNode));
                retString = UtilFunctions.patternReplace(retString, "$EXPAND$", expand.toString());

                Boolean expandNodeGroup = new Boolean(ds.getExpandNodeGroup(dataNode));
                retString = UtilFunctions.patternReplace(retString, "$EXPAND_NODE_GROUP$", expandNodeGroup.toString());
            }
        } else {
            // getNodeImageMap returns before calling here for nodes without a data node, so this
            // branch is not reached from it.
            retString = UtilFunctions.patternReplace(retString, "$DATAID$", "");
            retString = UtilFunctions.patternReplace(retString, "$EXPAND", "");
            retString = UtilFunctions.patternReplace(retString, "$EXPAND_NODE_GROUP", "");
        }

        // Geometry is computed only when a geometry placeholder is present, which saves the zoom
        // and measurement lookups for most strings.
        int idxOfX = retString.indexOf("$X$");
        int idxOfY = retString.indexOf("$Y$");
        int idxOfWidth = retString.indexOf("$WIDTH$");
        int idxOfHeight = retString.indexOf("$HEIGHT$");
        if (idxOfX > -1 || idxOfY > -1 || idxOfWidth > -1 || idxOfHeight > -1) {
            double zoomFactor = lnc.getZoomFactor();
            int nodeLeft = nodeBounds.x;
            int nodeTop = nodeBounds.y;

            // Whole node: $X$ and $Y$ move from the node bounds to the outer corner by subtracting
            // the outer west width and outer north height at the current zoom. Example: bounds at
            // (100, 50), outer west 10 and outer north 6 give $X$ 90 and $Y$ 44. $WIDTH$ and
            // $HEIGHT$ still come from the bounds unchanged.
            if (nodePartRect == null) {
                if (idxOfX > -1 || idxOfY > -1) {
                    int outerNorthernHeight = (int)
                        Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
                    int outerWesternWidth = (int)
                        Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));
                    nodeLeft = Math.round(nodeLeft - outerWesternWidth);
                    nodeTop = Math.round(nodeTop - outerNorthernHeight);

                    retString = UtilFunctions.patternReplace(retString, "$X$", String.valueOf(nodeLeft));
                    retString = UtilFunctions.patternReplace(retString, "$Y$", String.valueOf(nodeTop));
                }

                retString = UtilFunctions.patternReplace(retString, "$WIDTH$", String.valueOf(nodeBounds.width));
                retString = UtilFunctions.patternReplace(retString, "$HEIGHT$", String.valueOf(nodeBounds.height));
            }
            else {
                // Part: the part rectangle is relative to the node bounds, so its offset is added
                // and rounded. Example: bounds (100, 50) and a part at (4.6, 2.2) give $X$ 105 and
                // $Y$ 52. Width and height are doubles, so they print with a decimal, for example
                // "12.0".
                Rectangle2D.Double rect = nodePartRect;

                nodeLeft = (int) Math.round(nodeLeft + rect.x);
                nodeTop = (int) Math.round(nodeTop + rect.y);
                retString = UtilFunctions.patternReplace(retString, "$X$", String.valueOf(nodeLeft));
                retString = UtilFunctions.patternReplace(retString, "$Y$", String.valueOf(nodeTop));
                retString = UtilFunctions.patternReplace(retString, "$WIDTH$", String.valueOf(rect.width));
                retString = UtilFunctions.patternReplace(retString, "$HEIGHT$", String.valueOf(rect.height));
            }
        }

        // Expands $ATTR_name$ tokens from the data node: the name runs from after the six
        // characters of "$ATTR_" to the next '$'. Example: "$ATTR_owner$" is replaced with
        // dataNode.getAttribute("owner"), whose value must be a String for the cast. An
        // unterminated token ends the loop and stays in the text.
        if (dataNode != null) {
            int startIdx = 0;
            int occurrenceIdx = retString.indexOf("$ATTR_", startIdx);

            while (occurrenceIdx != -1) {
                int endIdx = retString.indexOf('$', occurrenceIdx + 6);
                if (endIdx != -1) {
                    String attrib = retString.substring(occurrenceIdx + 6, endIdx);
                    endIdx++;
                    retString = UtilFunctions.patternReplace(retString,
                            retString.substring(occurrenceIdx, endIdx),
                            (String) dataNode.getAttribute(attrib));
                    // The search resumes one past the token's start because the replacement has
                    // changed the text from that point on.
                    startIdx = occurrenceIdx + 1;
                    occurrenceIdx = retString.indexOf("$ATTR_", startIdx);
                } else
                    occurrenceIdx = -1;
            } // while
        }

        return retString;
    }

//---------------------------------------------------------------------------
/**
    * Sets the image map properties for a control, the left, right, up or
    * down arrow, or the background.  Use the constants LEFT_ARROW,
    * RIGHT_ARROW, UP_ARROW, DOWN_ARROW and CANVAS for the control argument.
    */
    public void setInteractionProperties(int control,
                                         InteractionProperties imProperties)
    {

        // Overwrites any earlier properties for the same control; getControlImageMap reads them at
        // generation time, so later changes show up in the next map.
        controlImageMapProperties.put(new Integer(control), imProperties);
    }



//---------------------------------------------------------------------------
/**
* Retuns the image map for a node.
*/
protected String getNodeImageMap(Object nodeId) {
    // Uses the inherited lastLayoutNodeContainer as the container.
    return getNodeImageMap(nodeId, lastLayoutNodeContainer);
}



//---------------------------------------------------------------------------
/**
* Retuns the image map for a node.
*/
protected String getNodeImageMap(Object nodeId, LayoutNodeContainer lnc) {
    String imageMap = null;
    // An unknown id returns null here, whereas the LayoutNode overloads return an empty string for
    // a null node.
    LayoutNode ln = getLayoutNodeByVizId(nodeId, lnc);
    if (ln != null)
        imageMap = getNodeImageMap(ln, lnc);
    return imageMap;
}



//---------------------------------------------------------------------------
/**
* Retuns the image map for a node.
*/
protected String getNodeImageMap(LayoutNode ln) {
    return getNodeImageMap(ln, lastLayoutNodeContainer);
}

//---------------------------------------------------------------------------
/**
* Retuns the image map for a node.
*/
protected String getNodeImageMap(LayoutNode ln, LayoutNodeContainer lnc) {
    // No offsets: coordinates are relative to this topology's own image.
    return getNodeImageMap(ln, lnc, 0, 0);
}

//---------------------------------------------------------------------------
/**
* Retuns the image map for a node.
*/
protected String getNodeImageMap(
  LayoutNode ln,
  LayoutNodeContainer lnc,
  int xOffset,
  int yOffset
) {
    // Builds zero or more AREA tags for one node. First comes one rectangle per node part that has
    // a non-empty location, a glyph other than GLYPH_NONE and at least one event value; then one
    // rectangle for the node as a whole if it carries events. Part areas come first, so in a
    // browser they take precedence where they overlap the node area.
    StringBuffer imageMap = new StringBuffer();

        // handle the case where the layoutnode is null (i.e., does not exist)
            if (ln == null)
                return imageMap.toString();

            // Only nodes backed by a data object get areas, so every string converted below has a
            // data node for $DATAID$ and $ATTR_...$ tokens.
            if ((ln.isDummy()) || (ln.getDataNode() == null)) {
    // dummy nodes and nodes without data objects get no image map
                return imageMap.toString();
            }

  // Interior of the map between the margins, used to clip the whole-node area only; part areas are
  // not clipped. Example: image width 400 with right margin 24 gives rightCoord 376.
  int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
  int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
  int leftCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
  int rightCoord = width - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT);
  int topCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
  int bottomCoord =
    height - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM);

    Rectangle rect = getNodeBounds(ln.getVizId(), lnc);
    NodeDesc nodeD = ln.getNodeDesc();

    // Part rectangles and node measurements are all taken at the container's zoom.
    double zoomFactor = lnc.getZoomFactor();
    String key = null;
    String strForPartEventCombo = null;
    Rectangle2D.Double nodePartRect = null;

    int partLeft = 0;
    int partRight = 0;
    int partTop = 0;
    int partBottom = 0;
    // The node's own corner, also for a node whose parts give no area (an expanded group).
    int nodeLeft = rect.x;
    int nodeTop = rect.y;

          // Both flags are compared with == against Boolean.TRUE, so the node counts as an
          // expanded group only when both attributes hold that exact Boolean instance.
          boolean isExpandedGroup = false;
          if (((Boolean)nodeD.getAttribute(InternalDescUtil.NODE_GROUP) ==
            Boolean.TRUE) && ((Boolean)nodeD.
            getAttribute(InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE)) {
                isExpandedGroup = true;
          }

    // One pass per possible part. Within a part, firstTimeInNodePart makes the first event that
    // has a value open the AREA with the part's coordinates, and later events add attributes to
    // the same tag.
    for(int i = 0; i < allPossibleNodeParts.size(); i++) {
      // check if there are interaction properties defined for the node part
      boolean firstTimeInNodePart = true;
      boolean generatedImageMapCodeForPart = false;
      int curNodePart = ((Integer)allPossibleNodeParts.elementAt(i)).intValue();

      // skip parts 1 and 18 of an expanded group node
      if (isExpandedGroup &&
        (curNodePart == 1 ||
        curNodePart == 18))
        continue;

            // Part values classified as outside read their attributes and location with inside
            // false.
            boolean inside = true;
        if (InternalDescUtil.isOutside(curNodePart)) {
            inside = false;
        }
        if (InternalDescUtil.isOutsideNeedsAdjustment(curNodePart)) {
                curNodePart -= 8;                                                  // adjust back to standard part value
        }

        boolean drawFull = false;
        // Location rectangle of the part relative to the node, at the current zoom; a null,
        // zero-width or zero-height result means the part occupies no space and gets no area.
        nodePartRect =
          InternalDescUtil.getLocationRect(nodeD, curNodePart, inside, zoomFactor, drawFull);
        if (nodePartRect != null && nodePartRect.width != 0 &&
          nodePartRect.height != 0) {
            // check if there is a glyph for the part and if not there is no need to do the events
            // code, for the part and instead do the events code for full node
            Integer glyph = (Integer)nodeD.getAttribute(
              curNodePart, inside,
              ContentType.getContentKey(ContentType.GLYPH));
            // GLYPH_NONE is compared by reference, not by value. When glyph is null, the
            // glyph-specific lookup below is skipped and only content-type keys are tried.
            if (glyph != GlyphAttribute.GLYPH_NONE) {   // do events for part
                  // Reset to the node corner; the whole-node area after this loop starts from
                  // these same variables.
                  nodeLeft = Math.round(rect.x);
                  nodeTop = Math.round(rect.y);
                  boolean generatedImageMapCodeForGlyph = false;
                  // For each event the glyph-specific key wins; the content-type key is consulted
                  // only when no glyph value was emitted for that event.
                  for(int j = 0; j < allPossibleNodeEvents.size(); j++) {
                        String curNodeEvent =
                          (String)allPossibleNodeEvents.elementAt(j);
                  generatedImageMapCodeForGlyph = false;
                  if (glyph != null) {
                              // check for glyph attribute
                    /*
                              * For each glyph attribute check if there are image map attributes
                              * defined; the glyph's image map attribute takes precedence over
                              * the node content attribute.
                              */
                              int curNodeGlyph = glyph.intValue();
                              // Same format as the suffix built by the glyph overload of
                              // setInteractionProperties, for example "onClick.3.true.5".
                              key = curNodeEvent + "." + curNodePart + "." + inside + "." + curNodeGlyph;
                              strForPartEventCombo = (String) nodeD.getUserAttribute(key);
                              // A missing title falls back to the alt value, written under the
                              // title name, so the AREA carries the same text as both alt and
                              // title.
                              if (strForPartEventCombo == null && curNodeEvent.equals("title")) {
                                    key = "alt" + "." + curNodePart + "." + inside + "." + curNodeGlyph;
                                    strForPartEventCombo = (String) nodeD.getUserAttribute(key);
                              }
                              if(strForPartEventCombo != null) {
                                    // Coordinates are fixed on the first hit. Example: node at x
                                    // 100, part at x 4.4 with width 12.6, offset 0: left
                                    // round(104.4) = 104, right round(104 + 12.6) = 117. Right and
                                    // bottom build on the already offset left and top, so offsets
                                    // count once.
                                    if(firstTimeInNodePart) {
                                          partLeft = (int)Math.round(nodeLeft +
                                                                    nodePartRect.x) + xOffset;
                                          partTop = (int)Math.round(nodeTop +
                                                                    nodePartRect.y) + yOffset;
                                          // Right and bottom round the part's extent from the
                                          // rounded left and top, not from the raw part position.
                                          partRight = (int)Math.round(partLeft +
                                                                    nodePartRect.width);
                                          partBottom = (int)Math.round(partTop +
                                                                    nodePartRect.height);

                                          imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");
                                          imageMap.append(partLeft).append(",").
                                                append(partTop).append(",");
                                          imageMap.append(partRight).append(",").
                                                append(partBottom).append("\" ");
                                          firstTimeInNodePart = false;
                                    }
                                    // Generic values go in as raw text; other events become
                                    // name="value". Unlike the whole-node path, no key-binding
                                    // check drops a generic part value here.
                                    if(!genericEvents.contains(curNodeEvent))
                                          imageMap.append(curNodeEvent).append("=\"").
                                          append(convertNodeString(strForPartEventCombo, lnc, ln, rect,
                                                nodePartRect, curNodePart, inside)).
                                          append("\" ");
                                    else
                                          imageMap.append(convertNodeString(strForPartEventCombo, lnc, ln, rect,
                                                nodePartRect, curNodePart, inside)).
                                          append(" ");

                                    // Tells the code after the event loop to close the AREA.
                                    generatedImageMapCodeForPart = true;
                    generatedImageMapCodeForGlyph = true;
                              }
                        } // if

                  // check for content type element of the node part
                        if (!generatedImageMapCodeForGlyph) {
                              // Content-type key, for example "onClick.3.true", as stored by the
                              // part overload of setInteractionProperties.
                              key = curNodeEvent + "." + curNodePart + "." + inside;
                              strForPartEventCombo = (String) nodeD.getUserAttribute(key);
                              if (strForPartEventCombo == null && curNodeEvent.equals("title")) {
                                    key = "alt" + "." + curNodePart + "." + inside;
                                    strForPartEventCombo = (String) nodeD.getUserAttribute(key);
                              }
                              if(strForPartEventCombo != null) {
                                    if(firstTimeInNodePart) {
                                          partLeft = (int)Math.round(nodeLeft +
                                                                    nodePartRect.x) + xOffset;
                                          partTop = (int)Math.round(nodeTop +
                                                                    nodePartRect.y) + yOffset;
                                          partRight = (int)Math.round(partLeft +
                                                                    nodePartRect.width);
                                          partBottom = (int)Math.round(partTop +
                                                                    nodePartRect.height);

                                          imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");
                                          imageMap.append(partLeft).append(",").
                                                append(partTop).append(",");
                                          imageMap.append(partRight).append(",").
                                                append(partBottom).append("\" ");
                                          firstTimeInNodePart = false;
                                    }
                                    if(!genericEvents.contains(curNodeEvent))
                                          imageMap.append(curNodeEvent).append("=\"").
                                          append(convertNodeString(strForPartEventCombo, lnc, ln, rect,
                                                nodePartRect, curNodePart, inside)).
                                          append("\" ");
                                    else
                                          imageMap.append(convertNodeString(strForPartEventCombo, lnc, ln, rect,
                                                nodePartRect, curNodePart, inside)).
                                          append(" ");

                                    generatedImageMapCodeForPart = true;
                              }
                        }
        }
      // Part areas end with "/>" and a newline; the whole-node area below ends without one, and
      // getImageMapCode adds a CRLF after the node.
      if (generatedImageMapCodeForPart) {
              imageMap.append("/>\n");            // terminate the <AREA> tag creation for the part
              generatedImageMapCodeForPart = false;
              }
            } //glyph

        } // if (nodePartRect != null)
    }    // for(int i = 0; i < allPossibleNodeParts.size(); i++)

    // events set on the node as a whole
    boolean generatedImageMapCodeForPart = false;
    // Fresh flags for the whole-node area, independent of any part areas above.
    boolean firstTimeInNodePart = true;

    // when true, the node's area includes its outer measurements
    boolean fullNode = false;
    int nodeRight;
    int nodeBottom;

    // With fullNode false, the area spans the node's own width and height from its corner; the
    // true branch widens it by the outer measurements.
    if (fullNode) {
      int outerNorthernHeight = (int)
        Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
      int outerWesternWidth = (int)
        Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));
      nodeLeft = nodeLeft - outerWesternWidth;
      nodeTop = nodeTop - outerNorthernHeight;

      nodeRight = (int)Math.round(nodeLeft +
        nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor));
      nodeBottom = (int)Math.round(nodeTop +
        nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor));
    } else {
      // Example: corner (100, 50), with width 80.4 and height 30.5 at the zoom, gives right
      // round(180.4) = 180 and bottom round(80.5) = 81.
      nodeRight = (int)Math.round(nodeLeft +
        nodeD.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor));
      nodeBottom = (int)Math.round(nodeTop +
        nodeD.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor));
    }
    // A null part rectangle and part -1 make convertNodeString use node-level content and the
    // node's own geometry.
    nodePartRect = null;
    for(int j = 0; j < allPossibleNodeEvents.size(); j++) {
      String curNodeEvent = (String)allPossibleNodeEvents.elementAt(j);
      key = curNodeEvent;
      // Plain event names, as stored by the NodeDesc-only setInteractionProperties.
      strForPartEventCombo = (String)nodeD.getUserAttribute(key);
      // Same title-from-alt fallback as for parts.
      if (strForPartEventCombo == null && key.equals("title")) {
        key = "alt";
        strForPartEventCombo = (String)nodeD.getUserAttribute(key);
      }
      if(strForPartEventCombo != null) {
        // Offsets are added first, then the rectangle is clipped to the map interior shifted by
        // the same offsets. Example: node left 10, left margin 24, offset 0 gives 24, so a node
        // straddling the margin gets only its inside portion.
        if(firstTimeInNodePart) {
          // add background node x,y
                    nodeLeft += xOffset;
                    nodeTop += yOffset;
                    nodeRight += xOffset;
                    nodeBottom += yOffset;
                    // clip to topology border X,Y - as node might extend past that
                    nodeLeft = Math.max(nodeLeft, leftCoord + xOffset);
                    nodeTop = Math.max(nodeTop, topCoord + yOffset);
                    nodeRight = Math.min(nodeRight, rightCoord + xOffset);
                    nodeBottom = Math.min(nodeBottom, bottomCoord + yOffset);
          imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");
          imageMap.append(nodeLeft).append(",").append(nodeTop).append(",");
          imageMap.append(nodeRight).append(",").append(nodeBottom).append("\" ");
          firstTimeInNodePart = false;
        }
        // Non-generic events are always written; a generic value is dropped when
        // hasEmptyKeyBinding finds a key placeholder with no binding.
        if (! genericEvents.contains(curNodeEvent))
          imageMap.append(curNodeEvent).append("=\"").append(convertNodeString(strForPartEventCombo, lnc, ln, rect, nodePartRect, -1, false)).append("\" ");
        else {
    if(!hasEmptyKeyBinding(strForPartEventCombo,ln))
        imageMap.append(convertNodeString(strForPartEventCombo, lnc, ln, rect, nodePartRect, -1, false)).append(" ");
        }
        // Set even when a generic value was dropped, because the AREA was already opened and still
        // has to be closed.
        generatedImageMapCodeForPart = true;
      }
    }
    if (generatedImageMapCodeForPart) {
      imageMap.append("/>");            // terminate the <AREA> tag creation for the part
      generatedImageMapCodeForPart = false;
    }

    // Empty string when the node has neither part nor node events.
    return imageMap.toString();
}

//---------------------------------------------------------------------------
/**
* Replaces substitution items in passed-in inputString for the
* specified link and generates new imagemap items.
*
* @param        inputString        The inputString which has substitution strings that are replaced
* @param        lnc                LayoutNodeContainer of the link
* @param        srcLn                LayoutNode for the link's source
* @param        dstLn                LayoutNode for the link's destination
* @param        link                Link to be substituted
*
* @return new string where the substitution has been completed
*/
protected String convertLinkString(String inputString, LayoutNodeContainer lnc,
                                   LayoutNode srcLn, LayoutNode dstLn, Link link)
{
    // Link counterpart of convertNodeString: it takes the link id and key bindings from the link
    // descriptor, then fills the label and the endpoint viz and data ids, and takes $ATTR_name$
    // values from the Link itself.
    String retString = inputString;
    Node srcDataNode = srcLn.getDataNode();
    Node dstDataNode = dstLn.getDataNode();
    if (link != null) {
        LinkDesc linkD = getLinkDesc(link);
        if (linkD != null) {
            // $LINKID$ stays in the text when the descriptor has no link id.
            if (linkD.getAttribute(LinkAttribute.LINK_ID) != null) {
                retString = UtilFunctions.patternReplace(retString, "$LINKID$",
                    (linkD.getAttribute(LinkAttribute.LINK_ID)).toString());
            }
            // A key placeholder without a binding, or a child or parent placeholder, empties the
            // whole string; later replacements then act on "", so the result is "".
            // getLinkImageMap drops empty generic values, but writes a non-generic event as
            // name="".
            if(hasEmptyKeyBinding(inputString,linkD)) // when there are no key bindings
                retString = "";
            else
            {
                // Reached only when every up, down, left or right placeholder present has a
                // binding.
                if (linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_UP ) != null) {
                    retString = UtilFunctions.patternReplace(retString, "$KEYUP$",
                        (linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_UP )).toString());
                }
                if (linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_DOWN  ) != null) {
                    retString = UtilFunctions.patternReplace(retString, "$KEYDOWN$",
                        (linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_DOWN )).toString());
                }
                if (linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_LEFT  ) != null) {
                    retString = UtilFunctions.patternReplace(retString, "$KEYLEFT$",
                        (linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_LEFT )).toString());
                }
                if (linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_RIGHT ) != null) {
                    retString = UtilFunctions.patternReplace(retString, "$KEYRIGHT$",
                        (linkD.getAttribute(InternalDescUtil.LINK_KEYBINDING_RIGHT )).toString());
                }
            }
        }
    }

    // Unlike the block above, this line needs link, its descriptor and its label to be non-null,
    // since the label is converted with toString().
    retString = UtilFunctions.patternReplace(retString, "$LABEL$",
        (getLinkDesc(link).getAttribute(LinkAttribute.LABEL)).toString());
    // Viz ids are always substituted; data ids become empty for endpoints without a data node.
    retString = UtilFunctions.patternReplace(retString, "$SRC_VIZID$", srcLn.getVizId().toString());
    if (srcDataNode != null) {
        retString = UtilFunctions.patternReplace(retString, "$SRC_DATAID$", srcDataNode.getDataId().toString());
    } else {
        retString = UtilFunctions.patternReplace(retString, "$SRC_DATAID$", "");
    }
    retString = UtilFunctions.patternReplace(retString, "$DST_VIZID$", dstLn.getVizId().toString());
    if (dstDataNode != null) {
        retString = UtilFunctions.patternReplace(retString, "$DST_DATAID$", dstDataNode.getDataId().toString());
    } else {
        retString = UtilFunctions.patternReplace(retString, "$DST_DATAID$", "");
    }

    // loop and check if there are any $ATTR_$ markers in the link string
    int startIdx = 0;
    // Same $ATTR_name$ expansion as for nodes, but values come from the Link object rather than a
    // descriptor and must be Strings for the cast.
    int occurrenceIdx = retString.indexOf("$ATTR_", startIdx);

    while (occurrenceIdx != -1) {
        int endIdx = retString.indexOf('$', occurrenceIdx + 6);
        if (endIdx != -1) {
            String attrib = retString.substring(occurrenceIdx + 6, endIdx);
            endIdx++;
            retString = UtilFunctions.patternReplace(retString,
                        retString.substring(occurrenceIdx, endIdx),
                        (String) link.getAttribute(attrib));
            // Resume after the token start, since the text changed from there.
            startIdx = occurrenceIdx + 1;
            occurrenceIdx = retString.indexOf("$ATTR_", startIdx);
        } else {
            occurrenceIdx = -1;
        }
    } // while
    return retString;
}

//---------------------------------------------------------------------------
/**
* Retuns the image map for a link.
*/
protected String getLinkImageMap(Object srcId, Object dstId, Link link,
                                 LayoutNodeContainer lnc)
{
  // Map interior between margins, the clipping rectangle for links. Example: a 400x300 image with
  // margins of 24 gives (24, 24) to (376, 276).
  int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
  int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
  int leftCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
  int rightCoord = width - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT);
  int topCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
  int bottomCoord =
    height - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM);

    // Delegates so getImageMapCode, which has these bounds already, can call the full overload
    // directly.
    return getLinkImageMap(srcId, dstId, link, lnc, leftCoord, topCoord,
        rightCoord, bottomCoord);
}

/*
* Clips a line to the given rectangle, for defining an image map link
* on an <AREA> tag.
*/
protected int []clipLineToRect(int leftX, int topY, int rightX,
                               int bottomY, int _x1, int _y1,
                               int _x2, int _y2)
{
    // Clips a segment to the rectangle by moving whichever endpoints lie outside onto the crossed
    // edges along the line y = m*x + b, x limits first, then y limits. Example: rectangle
    // (0,0)-(100,100) and line (-20,10) to (80,60) give m 0.5 and b 20; the left endpoint moves to
    // (0,20), and the result is {0,20,80,60}. The caller rejects segments wholly beyond one edge
    // before calling.
    double x1 = _x1;
    double y1 = _y1;
    double x2 = _x2;
    double y2 = _y2;
    double leftEdge = leftX;
    double topEdge = topY;
    double rightEdge = rightX;
    double bottomEdge = bottomY;

    // does line cross any of rectangle edges?
    if (x1 == x2) {
        // check for vertical line
        if (y1 < y2) {
            // line moving down (y2 > y1)
                y1 = Math.max(y1, topEdge);
                // Vertical segments have only their y values clamped; x1 and x2 stay as given.
                y2 = Math.min(y2, bottomEdge);
        } else {
            // line moving up (y1 > y2)
            y1 = Math.min(y1, bottomEdge);
            y2 = Math.max(y2, topEdge);
        }
    } else {
        // handle non vertical lines
        double m = (y2 - y1) / (x2 - x1);
        // Intercept from the second endpoint; the points below are recomputed from this one line
        // equation, so a moved endpoint stays on the original segment's line.
        double b = y2 - m * x2;        // y intercept
        // Horizontal clipping by direction, so the leftmost endpoint is tested against the left
        // edge and the rightmost against the right.
        if (x1 < x2) {
            // line moving right
            if (x1 < leftEdge) {
                x1 = leftEdge;
                y1 = m * x1 + b;
            }
            if (x2 > rightEdge) {
                x2 = rightEdge;
                y2 = m * x2 + b;
            }
        } else {
            // line moving left (x1 > x2)
            if (x2 < leftEdge) {
                x2 = leftEdge;
                y2 = m * x2 + b;
            }
            if (x1 > rightEdge) {
                x1 = rightEdge;
                y1 = m * x1 + b;
            }
        }
        // Vertical clipping after horizontal, solving x = (y - b) / m for the new point. A
        // horizontal segment (m = 0) takes the else branch and divides only when its y lies
        // outside, a case the caller's same-side check already excludes.
        if (y1 < y2) {
            // line moving down
            if (y1 < topEdge) {
                y1 = topEdge;
                x1 = (y1 - b)/m;
            }
            if (y2 > bottomEdge) {
                y2 = bottomEdge;
                x2 = (y2 - b)/m;
            }
        } else {
            // line moving up
            if (y2 < topEdge) {
                y2 = topEdge;
                x2 = (y2 - b)/m;
            }
            if (y1 > bottomEdge) {
                y1 = bottomEdge;
                x1 = (y1 - b)/m;
            }
        }
    }

    // Rounded back to ints in the order x1, y1, x2, y2.
    int []results = new int[4];
    results[0] = (int) Math.round(x1);
    results[1] = (int) Math.round(y1);
    results[2] = (int) Math.round(x2);
    results[3] = (int) Math.round(y2);

    return results;
}

/**
* Retuns the image map for a link.
*/
protected String getLinkImageMap(Object srcId, Object dstId, Link link,
                                 LayoutNodeContainer lNodeC, int leftCoord,
                                 int topCoord, int rightCoord, int bottomCoord)
{
        // Group links get no area; null tells getImageMapCode to write nothing for this link.
        if (link.getType().isGroupType()) {
                return null;                // group links does not get image maps
        }

    LinkDesc linkD = getLinkDesc(link);

    LayoutNode srcNode = lNodeC.getLayoutNode(srcId);
    LayoutNode dstNode = lNodeC.getLayoutNode(dstId);
    // A missing endpoint yields "" rather than null, so getImageMapCode still appends an empty
    // line for this link.
    if(srcNode == null)
    {
        System.out.println("null src node "+ srcId );
        return "";
    }
    if(dstNode == null)
    {
        System.out.println("null dst node "+ dstId );
        return "";
    }

    // Attachment locations on each node are chosen dynamically from the topology, the nodes and
    // the link descriptor; the destination choice also depends on the source node.
    Integer srcLoc = UtilFunctions.getDynSrcLocation(topD, srcNode, linkD);
    Integer dstLoc = UtilFunctions.getDynDestLocation(
            topD, dstNode, linkD, srcNode);

    // Endpoint coordinates at those locations, shifted next by the alignment adjustment.
    Point2D.Double srcPt = srcNode.getLinkCoords(srcLoc);
    Point2D.Double dstPt = dstNode.getLinkCoords(dstLoc);
    Point alignAdjust = getAlignAdjust();

    double x1_dbl = srcPt.getX() + alignAdjust.getX();
    double y1_dbl = srcPt.getY() + alignAdjust.getY();
    double x2_dbl = dstPt.getX() + alignAdjust.getX();
    double y2_dbl = dstPt.getY() + alignAdjust.getY();

  LinkUtil linkU = new LinkUtil();
  double offsetArr[] = new double[4];
  // doBackOff leaves its adjusted endpoints in linkU's x1, y1, x2 and y2 fields, which are read
  // next.
  linkU.doBackOff(alignAdjust.getX(), alignAdjust.getY(), srcNode, dstNode,
    srcLoc, dstLoc, x1_dbl, y1_dbl, x2_dbl, y2_dbl, lNodeC.getZoomFactor());

  // Rounded backed-off endpoints; from here on all link geometry is in whole pixels.
  int x1 = (int) Math.round(linkU.x1);
  int y1 = (int) Math.round(linkU.y1);
  int x2 = (int) Math.round(linkU.x2);
  int y2 = (int) Math.round(linkU.y2);

  // store the backed-off coordinates in the node-generated srcPt and
  // dstPt;
  srcPt.setLocation(x1, y1);
  dstPt.setLocation(x2, y2);

  /*
  * do clipping on the link line so we do not generate Area tags for the link
  * that are outside of the map area; basically clip to the map in/out
  * margins;
  */

    // check the case of both x1 and x2 being off on the same side -- in such
    // a case, we can just skip this link and return
    if (((x1 <= leftCoord) && (x2 <= leftCoord)) ||
            ((x1 >= rightCoord) && (x2 >= rightCoord)) ||
            ((y1 <= topCoord) && (y2 <= topCoord)) ||
            ((y1 >= bottomCoord) && (y2 >= bottomCoord)))
        return null;

    // Endpoints are moved onto the margin edges where the link crosses them.
    int []coordArr = clipLineToRect(leftCoord,
                                        topCoord,
                                        rightCoord,
                                        bottomCoord,
                                        x1, y1, x2, y2);
    x1 = coordArr[0];
    y1 = coordArr[1];
    x2 = coordArr[2];
    y2 = coordArr[3];

    // Half-width of the clickable band: 3 pixels plus the link thickness, so thickness 2 gives 5.
    // The thickness attribute must hold a Float.
    double polyBuf = 3;
    float linkThickness = ((Float)linkD.getAttribute(LinkAttribute.THICKNESS)).floatValue();
    polyBuf += linkThickness;

    // Comparing the spans picks which way the band is widened.
    double dx = java.lang.Math.abs(x1-x2);
    double dy = java.lang.Math.abs(y1-y2);
    int x3;
    int y3;
    int x4;
    int y4;
        // A mostly horizontal link is widened vertically. Example: (10,20) to (110,40) with buffer
        // 5 has dx 100 > dy 20, so the points are (10,15), (110,35), (110,45) and (10,25), written
        // in that order to trace the band's outline.
        if (dx > dy) {
        x1 = Math.round(x1);
        x2 = Math.round(x2);
        x3 = Math.round(x1);
        y3 = (int) Math.round(y1 + polyBuf);
        x4 = Math.round(x2);
        y4 = (int) Math.round(y2 + polyBuf);
        y1 = (int) Math.round(y1 - polyBuf);
        y2 = (int) Math.round(y2 - polyBuf);
    } else {
        // Vertical case: x3 and x4 take the plus side and x1 and x2 the minus side, with y values
        // unchanged.
        y1 = Math.round(y1);
        y2 = Math.round(y2);
        x3 = (int) Math.round(x1 + polyBuf);
        y3 = Math.round(y1);
        x4 = (int) Math.round(x2 + polyBuf);
        y4 = Math.round(y2);
        x1 = (int) Math.round(x1 - polyBuf);
        x2 = (int) Math.round(x2 - polyBuf);
    }

    StringBuffer imgMap = null;
    boolean initialCode = false;
    // Events in allPossibleNodeEvents order; the first one with a value opens the polygon AREA,
    // and each further one appends an attribute.
    for(int i = 0; i < allPossibleNodeEvents.size(); i++) {
        String eventKey = (String) allPossibleNodeEvents.elementAt(i);
        // Plain event-name keys, as stored by setInteractionProperties(LinkDesc, ...).
        String imCode = (String) linkD.getUserAttribute(eventKey);
        if (imCode != null) {
      // The offsets are added for every event that has code, but the coordinates are written only
      // once, while initialCode is still false, so only the first addition reaches the output.
      if (MapXOffset != 0) { 
          x1 += MapXOffset; x2 += MapXOffset;
          x3 += MapXOffset; x4 += MapXOffset;
      }
      if (MapYOffset != 0) {
          y1 += MapYOffset; y2 += MapYOffset;
          y3 += MapYOffset; y4 += MapYOffset;
      }

      // The buffer is created lazily, so a link without any event value returns null and adds
      // nothing to the map.
      if (initialCode == false) {
        imgMap = new StringBuffer();
        imgMap.append("<AREA SHAPE=\"POLYGON\" COORDS=\"");
        imgMap.append(x1).append(",").append(y1).append(",");
        imgMap.append(x2).append(",").append(y2).append(",");
        imgMap.append(x4).append(",").append(y4).append(",");               
          imgMap.append(x3).append(",").append(y3).append("\" ");
                        initialCode = true;
      }

                // Placeholders are expanded per event, so a missing key binding empties only that
                // event's string.
                imCode = convertLinkString(imCode, lNodeC, srcNode, dstNode, link);
                // Generic values are written raw and skipped when empty; other events are written
                // as name="value" even when empty.
                if (eventKey.startsWith("generic")) {
                    if (imCode.length() > 0)
                        imgMap.append(imCode).append(" ");
                }else {
                    imgMap.append(eventKey).append("=\"");
                    imgMap.append(imCode).append("\" ");
                }
            }
        }

    if (initialCode) {
        imgMap.append("/>");
        return imgMap.toString();
    }

    // No event had a value.
    return null;

}

/**
 * Builds the AREA for one control. Arrows get a rectangle at their bounds with whatever properties
 * are set; CANVAS gets an area over the map interior only when properties were set for it,
 * otherwise the result is empty. Values are written as given, with no placeholder expansion.
 */
protected String getControlImageMap(int control)
{
    InteractionProperties imProp = null;
    imProp = (InteractionProperties)
            controlImageMapProperties.get(new Integer(control));
    StringBuffer imageMap = new StringBuffer();
    // The arrow case runs regardless of imProp, so an arrow with no properties still produces a
    // bare AREA with only coordinates.
    if( control == LEFT_ARROW ||
        control == RIGHT_ARROW ||
        control == UP_ARROW ||
        control == DOWN_ARROW) {
        // COORDS are corner pairs. Example: the left arrow in a 300-pixel-high image sits at (0,
        // 139) with size 21x21, giving "0,139,21,160".
        Rectangle rect = getArrowBounds(control);
        imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");
        imageMap.append(rect.x).append(",").append(rect.y).append(",");
        imageMap.append(rect.x + rect.width).append(",").
                 append(rect.y + rect.height).append("\" ");
        if (imProp != null) {
            if (imProp.onMouseOut != null)
                imageMap.append("onMouseOut=\"").append(imProp.onMouseOut).
                         append("\" ");
            if (imProp.onMouseOver != null)
                imageMap.append("onMouseOver=\"").append(imProp.onMouseOver).
                         append("\" ");
            if (imProp.onMouseDown != null)
              imageMap.append("onMouseDown=\"").append(imProp.onMouseDown).
                         append("\" ");
            if (imProp.onMouseUp != null)
        imageMap.append("onMouseUp=\"").append(imProp.onMouseUp).
                         append("\" ");
            if (imProp.onContextMenu != null)
        imageMap.append("onContextMenu=\"").append(imProp.onContextMenu).
                 append("\" ");
            if (imProp.style != null)
        imageMap.append("style=\"").append(imProp.style).
                 append("\" ");
            if (imProp.hRef != null)
        imageMap.append("hRef=\"").append(imProp.hRef).
                 append("\" ");
            if (imProp.onClick != null)
        imageMap.append("onClick=\"").append(imProp.onClick).
                 append("\" ");
            if (imProp.alt != null)
                imageMap.append("alt=\"").append(imProp.alt).
                         append("\" ");
            // A missing title falls back to the alt text, written as title.
            if (imProp.title != null)
                imageMap.append("title=\"").append(imProp.title).
                         append("\" ");
            else {
        if (imProp.alt != null)
                imageMap.append("title=\"").append(imProp.alt).
                         append("\" ");
      }

            // Generic values are raw attribute text.
            if (imProp.generic0 != null)
                imageMap.append(imProp.generic0).append(" ");
            if (imProp.generic1 != null)
                imageMap.append(imProp.generic1).append(" ");
            if (imProp.generic2 != null)
                imageMap.append(imProp.generic2).append(" ");
            if (imProp.generic3 != null)
                imageMap.append(imProp.generic3).append(" ");
            if (imProp.generic4 != null)
                imageMap.append(imProp.generic4).append(" ");
            if (imProp.generic5 != null)
                imageMap.append(imProp.generic5).append(" ");
            if (imProp.generic6 != null)
                imageMap.append(imProp.generic6).append(" ");
            if (imProp.generic7 != null)
                imageMap.append(imProp.generic7).append(" ");
            if (imProp.generic8 != null)
                imageMap.append(imProp.generic8).append(" ");
            if (imProp.generic9 != null)
                imageMap.append(imProp.generic9).append(" ");
 
        }
        // Closes the tag for every arrow, including those without properties.
        imageMap.append("/>");

    } else if( control == CANVAS && imProp != null) {
      // The canvas covers the map interior inside all four margins, the same rectangle used to
      // clip nodes and links.
      int leftCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
      int rightCoord =
        topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH) -
        topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT);
      int topCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
      int bottomCoord =
        topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT) -
        topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM);

      imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");
      imageMap.append(leftCoord).append(",");
      imageMap.append(topCoord).append(",");
      imageMap.append(rightCoord).append(",");
      imageMap.append(bottomCoord).append("\" ");
        if (imProp.onMouseOut != null)
          imageMap.append("onMouseOut=\"").append(imProp.onMouseOut).
                   append("\" ");
        if (imProp.onMouseOver != null)
          imageMap.append("onMouseOver=\"").append(imProp.onMouseOver).
                   append("\" ");
        if (imProp.onMouseDown != null)
          imageMap.append("onMouseDown=\"").append(imProp.onMouseDown).
                   append("\" ");
        if (imProp.onMouseUp != null)
          imageMap.append("onMouseUp=\"").append(imProp.onMouseUp).
                   append("\" ");
        if (imProp.onContextMenu != null)
          imageMap.append("onContextMenu=\"").append(imProp.onContextMenu).
                   append("\" ");
              if (imProp.style != null)
          imageMap.append("style=\"").append(imProp.style).
                   append("\" ");
              if (imProp.hRef != null)
          imageMap.append("hRef=\"").append(imProp.hRef).
                   append("\" ");
              if (imProp.onClick != null)
          imageMap.append("onClick=\"").append(imProp.onClick).
                   append("\" ");
        if (imProp.alt != null)
          imageMap.append("alt=\"").append(imProp.alt).
                   append("\" ");
        // Same title-from-alt fallback as for arrows.
        if (imProp.title != null)
          imageMap.append("title=\"").append(imProp.title).
                   append("\" ");
        else {
              if (imProp.alt != null)
          imageMap.append("title=\"").append(imProp.alt).
                   append("\" ");
        }

        if (imProp.generic0 != null)
            imageMap.append(imProp.generic0).append(" ");
            if (imProp.generic1 != null)
                imageMap.append(imProp.generic1).append(" ");
            if (imProp.generic2 != null)
                imageMap.append(imProp.generic2).append(" ");
            if (imProp.generic3 != null)
                imageMap.append(imProp.generic3).append(" ");
            if (imProp.generic4 != null)
                imageMap.append(imProp.generic4).append(" ");
        if (imProp.generic5 != null)
            imageMap.append(imProp.generic5).append(" ");
            if (imProp.generic6 != null)
                imageMap.append(imProp.generic6).append(" ");
            if (imProp.generic7 != null)
                imageMap.append(imProp.generic7).append(" ");
            if (imProp.generic8 != null)
                imageMap.append(imProp.generic8).append(" ");
            if (imProp.generic9 != null)
                imageMap.append(imProp.generic9).append(" ");
 
        imageMap.append("/>");
      }
    // Empty when CANVAS has no properties or the control id is not one of the five constants.
    return imageMap.toString();
}


/**
 * Arrow rectangles centred on each side of the image, matching where paint draws them; returns
 * null for CANVAS or any other id.
 */
protected Rectangle getArrowBounds(int arrow)
{
    Rectangle r = null;
    int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
    int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
    switch( arrow )
    {
        // Left edge, vertically centred by integer division: (300 - 21) / 2 = 139 for height 300.
        case LEFT_ARROW:
            r = new Rectangle(0, ((height-leftArrow.getHeight(null))/2),
                              leftArrow.getWidth(null),
                              leftArrow.getHeight(null));
            break;

        // Flush right at x = width - 21, vertically centred.
        case RIGHT_ARROW:
            r = new Rectangle(width-rightArrow.getWidth(null),
                              (height-rightArrow.getHeight(null))/2,
                              rightArrow.getWidth(null),
                              rightArrow.getHeight(null));
            break;

        // Top edge, horizontally centred.
        case UP_ARROW:
            r = new Rectangle(((width-upArrow.getWidth(null))/2), 0,
                              upArrow.getWidth(null),
                              upArrow.getHeight(null));
            break;

        // Flush bottom, horizontally centred.
        case DOWN_ARROW:
            r = new Rectangle((width-downArrow.getWidth(null))/2,
                              height-downArrow.getHeight(null),
                              downArrow.getWidth(null),
                              downArrow.getHeight(null));
            break;
    }
    return r;
}


/**
 * Redraws the arrows if the background changed, lets the superclass paint the topology, then
 * overlays the border box and four arrows when controls are on. The arrow positions match
 * getArrowBounds, so the map areas sit on the drawn arrows.
 */
public void paint(Graphics g)
{
  int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
  int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
  Color bgColor = (Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR);
  // Reference comparison: any new Color object triggers a rebuild, even one equal in value to the
  // old one.
  if (bgColor != lastBackground) {
    createArrows();
  }

  super.paint(g);
  if (controlsOn) {
      g.setColor(boxColor);
      // Outline one pixel outside the area left between the edges. Example: a 400x300 image with
      // edges of 24 gives drawRect(23, 23, 353, 253).
      g.drawRect(edgeLeft-1, edgeTop-1, width-edgeLeft-edgeRight+1,
                 height-edgeTop-edgeBottom+1);
      // Same positions as getArrowBounds.
      g.drawImage(leftArrow, 0, (height-leftArrow.getHeight(null))/2, null);
      g.drawImage(rightArrow, width-rightArrow.getWidth(null),
                  (height-rightArrow.getHeight(null))/2, null);
      g.drawImage(upArrow, (width-upArrow.getWidth(null))/2, 0, null);
      g.drawImage(downArrow, (width-downArrow.getWidth(null))/2,
                  height-downArrow.getHeight(null), null);
  }
}

//---------------------------------------------------------------------------
/**
* Retuns the complete image map code for the topology.
*/
public String getImageMapCode(String imageMapName) {
    // Uses the inherited lastLayoutNodeContainer.
    return getImageMapCode(imageMapName, lastLayoutNodeContainer);
}

//---------------------------------------------------------------------------
/**
* Retuns the complete image map code for the topology.
*/
protected String getImageMapCode(String imageMapName, LayoutNodeContainer lnodeC) {
    // Output order: node areas, link polygons, arrows when shown, canvas last. In HTML image maps
    // the first matching AREA wins, so nodes take precedence over links and everything over the
    // canvas.
    StringBuffer imageMap = null;
    imageMap = new StringBuffer(
      "<MAP NAME=\"" + imageMapName + "\">");
    imageMap.append("\r\n");                    // start a new line

  // Map interior used to skip off-map nodes and to clip links.
  int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
  int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
  int leftCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
  int rightCoord =
    width - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT);
  int topCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
  int bottomCoord =
    height - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM);

    // Nodes come from the container's image-map iterator; ids without a layout node are skipped.
    Iterator nodeIdIter = lnodeC.getVizIdIteratorForImageMaps();
    while (nodeIdIter.hasNext()) {
        LayoutNode ln = lnodeC.getLayoutNode(nodeIdIter.next());
        if (ln == null) {
            continue;
        }
        // A node whose bounds lie entirely in a margin or beyond gets no areas. Example: with a
        // left margin of 24, a node at x 0 of width 20 ends at 20 <= 24 and is skipped. A node
        // that only overlaps the margin is kept, and its whole-node area is clipped in
        // getNodeImageMap.
        Rectangle rect = getNodeBounds(ln.getVizId(), lnodeC, topD);
      if ((rect.x + rect.width <= leftCoord) ||
          (rect.y + rect.height <= topCoord) ||
          (rect.x >= rightCoord) ||
          (rect.y >= bottomCoord)) {
        // node is off of the visible area of the map -- do not draw it's
        // details
        continue;
      }

        // nodes get the map offsets passed in here
        imageMap.append(getNodeImageMap(ln, lnodeC, MapXOffset, MapYOffset));
        imageMap.append("\r\n");                    // start a new line
    }

    // Links come from every viz id in the container, not from the image-map iterator, so links of
    // nodes skipped above are still considered and clipped on their own.
    Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();
    while (nodeIdEnum.hasMoreElements()) {
      Object srcId = nodeIdEnum.nextElement();
      Enumeration linksOutEnum = lnodeC.getVizLinksOut(srcId);

      while (linksOutEnum.hasMoreElements()) {
        // Each entry is a pair: destination viz id, then the Link.
        Object []linkInfo = (Object [])linksOutEnum.nextElement();
        Object dstId = linkInfo[0];
        Link link = (Link) linkInfo[1];
        String imgMap = getLinkImageMap(srcId, dstId, link, lnodeC, leftCoord, topCoord, rightCoord, bottomCoord);
        if (imgMap != null) {
          imageMap.append(imgMap);
          imageMap.append("\r\n");                    // start a new line
        }
    }
  }

    // Arrow areas appear only when controls are visible, matching paint.
    if (getControlsVisible()) {
        imageMap.append(getControlImageMap(LEFT_ARROW));
        imageMap.append("\r\n");                    // start a new line
        imageMap.append(getControlImageMap(RIGHT_ARROW));
        imageMap.append("\r\n");                    // start a new line
        imageMap.append(getControlImageMap(UP_ARROW));
        imageMap.append("\r\n");                    // start a new line
        imageMap.append(getControlImageMap(DOWN_ARROW));
        imageMap.append("\r\n");                    // start a new line
    }

    // the canvas entry is always added
    imageMap.append(getControlImageMap(CANVAS));
    imageMap.append("\r\n");                    // start a new line
    // Closes the map.
    imageMap.append("</MAP>");
    imageMap.append("\r\n");                    // start a new line
    return imageMap.toString();
}
}
