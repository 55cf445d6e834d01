/*
 * Measures and draws the content shown at one numbered location of a node: a plain label, an
 * attributed label, a name/value map, an image, a glyph, or nothing. A shared instance of each
 * kind sits in a static field, and all per-node results live in a Hashtable per location inside
 * the node descriptor's locStores. recalculate, run for a location, zoom factor and drawFull mode,
 * computes sizes and writes them there, along with label line slices and row baselines; getWidth,
 * getHeight and draw then read those entries back, and several of them expect the entries to
 * exist. Plain and attributed label text passes through getDrawnLabel for truncation in normal
 * mode and through sliceTextString for line breaking, and both defer to disableSlicing for
 * expanded group nodes. Full and normal label entries are kept under separate keys, so each mode
 * needs its own recalculate.
 */
package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.ImageGraphicAttribute;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.util.DoubleDimension;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.InternalNetUtil;
import oracle.viz.nodenet.Node;
import oracle.viz.util.svg.SVGGraphics;

/**
 * A ContentType Attribute describes the active content the node will render
 * and performs the drawing of the represented graphic to the Graphics context.
 * ContentType contains sub classes for the various different Content Types, e.g.
 * LABEL, GLYPH, etc.
 */
public abstract class ContentType extends Attribute {

    /**
     * Protected, so instances come from the nested subclasses and this package; callers normally
     * use the shared instances held in the static fields below.
     */
    protected ContentType() {}

    /**
     * Draws the content
     * @param g the Graphics2D context
     * @param x x location where drawing begins
     * @param y y location where drawing begins
     * @param nodeD NodeDesc for the node with the content attributes
     * @param location location on the node to draw at
     * @param zoomFactor zoom factor Node is at
     * @param drawFull if true, then draw the full label with all attributes,
     *         if false, then do drawing based on current zoom factor
    */
    protected abstract void draw(Graphics2D g, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull, boolean horizontal);

    /**
     * Returns the width of the ContentType.
     * The width for both the normal and full zoom is calculated
     * in recalculate.
     * @param drawFull if true, then return the full dimension with all attributes,
     *         if false, then return dimension based on current zoom factor
     * @return width of the content
    */
    public abstract double getWidth(NodeDesc nodeD, int location, boolean drawFull);

    /**
     * Returns the height of the ContentType.
     * @param drawFull if true, then return the full dimension with all attributes,
     *         if false, then return dimension based on current zoom factor
     * @return height of the content
    */
    protected abstract double getHeight(NodeDesc nodeD, int location, boolean drawFull);

    /**
     * Utility function that recalculates values for drawing purposes.
     * @param nodeD NodeDesc for the node
     * @param location Location on node to calculate
     * @param zoomFactor the new zoom factor
     * @param fullData if true, recalculate full (non-zoom-dependent) data,
     *        otherwise recalculate zoom-dependent data
    */
    protected abstract void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean fullData);

    /**
     * A utility method that tests whether the buffer of this attribute
     * contains the argument as specified by the syntax description.
     * @param inside buffer used for test
     * @param content the argument to be matched
     * @return true if the buffer contains the argument
     */
    public abstract boolean contains(NodeDesc nodeD, int location, boolean inside, boolean case_sensitive, Object content);

    /**
     * One shared instance per content kind. None of them keeps per-node data in fields; everything
     * computed for a node goes into that node descriptor's locStores, keyed by location, so the
     * same instance serves every node and location.
     */
    public static ContentType LABEL = new LabelType();
    public static ContentType ATTRIBUTEDLABEL = new AttributedLabelType();
    public static ContentType NAMEVALUEMAP = new NameValueMapLabelType();
    public static ContentType GLYPH = new GlyphType();
    public static ContentType IMAGE = new ImageType();
    public static ContentType EMPTY = new EmptyType();

    /**
     * Keys into the per-location Hashtable. Each FULL_/NORMAL_ pair holds one quantity computed
     * with drawFull true or false, so recalculating one mode leaves the other mode's cached values
     * in place; the label types' draw, getWidth and getHeight read back the member of the pair
     * that matches their own drawFull.
     */
    private static String FULL_LABEL_WIDTH  = "FullLabelWidth";
    private static String FULL_KEYLABEL_WIDTH = "FullKeyLabelWidth";
    private static String FULL_LABEL_HEIGHT  = "FullLabelHeight";
    private static String NORMAL_LABEL_WIDTH = "NormalLabelWidth";
    private static String NORMAL_KEYLABEL_WIDTH = "NormalKeyLabelWidth";
    private static String NORMAL_LABEL_HEIGHT = "NormalLabelHeight";
    /**
     * The label text the cached slices refer to: the raw label in full mode, the possibly
     * truncated one in normal mode. The slice index arrays are offsets into this exact string.
     */
    private static String FULL_LAST_LABEL = "FullLastLabel";
    private static String NORMAL_LAST_LABEL = "NormalLastLabel";
    /**
     * GlyphType stores an int[6] here: width, height, half width, half height, third width and
     * third height, all already scaled by zoom.
     */
    private static String GLYPH_MEASUREMENTS = "GlyphMeasurements";
    private static String IMAGE_SOURCE_MAP = "ImageSourceMap";
    /**
     * Integer sizes in pixels, written by the recalculate of ImageType and GlyphType and read back
     * by their getWidth and getHeight.
     */
    private static String WIDTH = "Width";
    private static String HEIGHT = "Height";
    /**
     * Parallel arrays per mode from sliceTextString: the text of each line and its begin and end
     * offsets into the last label. A line whose begin equals its end is an empty line, and its
     * text entry is a newline.
     */
    private static String SLICED_STRS_NORMAL_ARR = "SlicedStrsNormalArr";
    private static String SLICED_STRS_FULL_ARR = "SlicedStrsFullArr";
    private static String SLICED_STRS_NORMAL_BEGIN_IDX_ARR = "SlicedStrsNormalBeginIdxArr";
    private static String SLICED_STRS_FULL_BEGIN_IDX_ARR = "SlicedStrsFullBeginIdxArr";
    private static String SLICED_STRS_NORMAL_END_IDX_ARR = "SlicedStrsNormalEndIdxArr";
    private static String SLICED_STRS_FULL_END_IDX_ARR = "SlicedStrsFullEndIdxArr";
    /**
     * NameValueMapLabelType keeps here the baseline offset of each map row, relative to the top of
     * the content, and the attributed key or value last measured for that row; draw uses the
     * offsets so a key and its value share one baseline.
     */
    private static String DRAW_Y_ARR            = "DrawYArr";
    private static String DRAW_Y_LBLS_ARR        = "DrawYLblsArr";


    /**
     * Tells whether setting the given content attribute changes what this type displays. The base
     * answer is false; each label, glyph and image subclass returns true only for its own content
     * attribute, and EmptyType keeps this default.
     */
    protected boolean changesActiveContent(ContentAttribute attribute) {
        return false;
    }

    /**
     * Maps a shared instance back to the content attribute that holds its data, by instanceof
     * tests on the concrete subclass. EmptyType, and any other subclass, yields null, so callers
     * must handle a null key.
     */
    static public ContentAttribute getContentKey(ContentType cType) {
        if(cType instanceof LabelType) {
            return LabelAttribute.LABEL;
        } else if(cType instanceof AttributedLabelType) {
            return LabelAttribute.ATTRIBUTEDLABEL;
        } else if(cType instanceof NameValueMapLabelType) {
            return LabelAttribute.NAMEVALUEMAP;
        } else if(cType instanceof GlyphType) {
            return GlyphAttribute.GLYPH;
        } else if(cType instanceof ImageType) {
            return ImageAttribute.IMAGE;
        }
        return null;
    }

    /**
     * Muting wins over the caller's colour: a muted node paints with the topology-wide mute node
     * colour and c is ignored. The test is an identity comparison with Boolean.TRUE, so only that
     * exact object marks a node as muted; null or another Boolean instance takes the else branch.
     */
    public static void setColorChoice(Graphics2D buffer, NodeDesc nodeD, Color c) {
        if(nodeD.getAttribute(NodeAttribute.MUTED) == Boolean.TRUE) {
            buffer.setColor((Color)InternalDescUtil.getTopologyDescInstance().
                            getAttribute(TopologyAttribute.MUTE_NODE_COLOR));
        } else {
            buffer.setColor(c);
        }
    }
    /**
     * Same muting rule as setColorChoice, but the unmuted colour is the label COLOR attribute
     * stored for this location.
     */
    public static void setColorChoiceLabel(Graphics2D buffer, NodeDesc nodeD, int location) {
        if(nodeD.getAttribute(NodeAttribute.MUTED) == Boolean.TRUE) {
            buffer.setColor((Color)InternalDescUtil.getTopologyDescInstance().
                                getAttribute(TopologyAttribute.MUTE_NODE_COLOR));
        } else {
            buffer.setColor((Color)nodeD._getAttribute(location,
                                                             LabelAttribute.COLOR));
        }
    }
    /**
     * Colour for the outline of box glyphs: the topology mute link colour when muted, otherwise a
     * fixed light grey (RGB 200, 200, 200) that does not depend on the glyph COLOR attribute.
     */
    public static void setGlyphRectColor(Graphics2D buffer, NodeDesc nodeD, int location) {
        if(nodeD.getAttribute(NodeAttribute.MUTED) == Boolean.TRUE) {
            buffer.setColor((Color)InternalDescUtil.getTopologyDescInstance().
                            getAttribute(TopologyAttribute.MUTE_LINK_COLOR));
        } else {
            buffer.setColor(new Color(200, 200, 200));
        }
    }
    /**
     * Same muting rule, with the glyph COLOR of this location as the unmuted colour; used for the
     * marks drawn inside box glyphs.
     */
    public static void setColorChoiceGlyph(Graphics2D buffer, NodeDesc nodeD, int location) {
        if(nodeD.getAttribute(NodeAttribute.MUTED) == Boolean.TRUE) {
            buffer.setColor((Color)InternalDescUtil.getTopologyDescInstance().
                                getAttribute(TopologyAttribute.MUTE_NODE_COLOR));
        } else {
            buffer.setColor((Color)nodeD._getAttribute(location,
                                                             GlyphAttribute.COLOR));
        }
    }
    /**
     * Sets a diagonal gradient paint over the glyph box, from the node background colour at alpha
     * 100 of 255 at the top-left corner to the same colour fully opaque at the bottom-right pixel.
     * For a 9 by 9 box at (10,20) the gradient runs from (10,20) to (18,28). BACKGROUNDCOLOR must
     * be set, because its components are read without a null check.
     */
    public static void setGlyphFill(Graphics2D buffer, NodeDesc nodeD, int x, int y, int width, int height) {
        Color c = (Color)nodeD.getAttribute(NodeAttribute.BACKGROUNDCOLOR);
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        Color c2 = new Color(r,g,b,100);
        GradientPaint gp = new GradientPaint(x,y, c2,x + width -1,y + height -1, c);
        buffer.setPaint(gp);
    }


    /**
     * Horizontal padding that recalculate adds to every measured label width; draw indents
     * left-to-right lines by half of it, so 6 pixels become 3 on each side of the widest line.
     */
    float labelPadX = 6.0f;
    float labelPadXHalf = labelPadX/2f;


    static final boolean debug = false;
    private static void log(String s) {
        System.out.println("ContentType=" + s);
    }

    /**
     * Applies the truncation attributes to a label for normal, zoom-dependent mode; full mode
     * keeps the raw text. Truncation happens only when TRUNCATE is true, the text is non-null, and
     * TRUNCLENGTH is at least 0 and shorter than the text; otherwise the label comes back
     * unchanged. When TRUNCLENGTH exceeds 3, three dots are counted inside that length.
     */
    private static String getDrawnLabel(NodeDesc nodeD, int location, String nodeLabel,
                                        double zoomFactor, Font orig_f,
                                        FontRenderContext frc, boolean antialias)
    {
        // check for truncation
        boolean truncate = ((Boolean)nodeD._getAttribute(location,
                            LabelAttribute.TRUNCATE)).booleanValue();

        String ret = nodeLabel;
        int truncLength = ((Integer)nodeD._getAttribute(location,
                                LabelAttribute.TRUNCLENGTH)).intValue();
        // TRUNCPOSITION is kept as an Integer object because the branches below compare it by
        // identity with the LabelAttribute constants; a value matching none of them leaves the
        // label untouched even when truncation is on.
        Integer truncPos = ((Integer)nodeD._getAttribute(location,
                                LabelAttribute.TRUNCPOSITION));

        // truncation is not active when subgraph width is wider
        // than label
        if (disableSlicing(nodeD, location, nodeLabel, frc, orig_f, zoomFactor))
        {
            // Clearing the flag before the length checks means a wider subgraph cancels truncation
            // whatever TRUNCLENGTH says; disableSlicing also recalculates the subgraph content in
            // normal mode as part of its test.
            truncate = false;
        }
        if (truncate  && ret != null
            && truncLength > -1 && truncLength < ret.length())
        {
            // Dots are used only when TRUNCLENGTH is above 3; for 3 or less the label is cut with
            // no marker, so a length of 3 keeps three real characters.
            String dotString = "";
            int dotLen = 0;
            if (truncLength > 3) {
                dotString = "...";
                dotLen = 3;
            }

            if(truncPos == LabelAttribute.TRUNCPOSITION_SHOW_LEFT) {
                // Keeps the start. For "abcdefghij" with TRUNCLENGTH 6, substring(0, 3) plus the
                // dots gives "abc...".
                ret = ret.substring(0, truncLength - dotLen) + dotString;
            } else if (truncPos == LabelAttribute.TRUNCPOSITION_SHOW_MIDDLE){
                // Middle keeps the centre with two dots on each side, since "..." is cut to length
                // 3/2+1 = 2. For "abcdefghij" and 6: runlength 6-4 = 2, startindex 10/2-2/2 = 4,
                // giving "..ef..". With TRUNCLENGTH 3 or less halfDot is empty and the run is the
                // full TRUNCLENGTH.
                String halfDot = dotString.substring(0, dotLen > 0 ? dotLen/2 + 1 : 0);
                int halfLen = halfDot.length();
                int runlength = truncLength - (halfLen * 2);
                int startindex = (ret.length()/2) - (runlength/2);
                ret = halfDot + ret.substring(startindex, startindex + runlength) + halfDot;
            } else if(truncPos == LabelAttribute.TRUNCPOSITION_SHOW_RIGHT) {
                // Keeps the end. For "abcdefghij" and 6 the cut starts at 10-6+3 = 7, giving
                // "...hij".
                ret = dotString + ret.substring(ret.length() - truncLength + dotLen);
            } else if(truncPos == LabelAttribute.TRUNCPOSITION_SHOW_SPLIT) {
                // Split keeps both ends around the dots, the head taking runlength+1 characters
                // and the tail runlength. For "abcdefghij" and 6: runlength (6-3)/2 = 1, so the
                // head is substring(0, 2) and the tail starts at 10-1 = 9, giving "ab...j", six
                // characters.
                int runlength = (truncLength - dotLen)/2;
                int runstart = runlength + 1;
                int runend   = ret.length() - (runlength);
                ret = ret.substring(0, runstart) + dotString + ret.substring(runend);
            }
        }

        return ret;
    }



    //------------------------------------------------------------------------

    protected static class LabelType extends ContentType {
        private static final boolean debug = false;
        private void log(String s) {
            System.out.println("LabelDesc=" + this + ": " + s);
        }


        public String toString() {
            return "ContentType.LABEL";
        }

        /**
         * Only a change to the LABEL attribute alters what this type shows.
         */
        public boolean changesActiveContent(ContentAttribute attribute) {
            return attribute == LabelAttribute.LABEL;
        }

        /**
         * Draws the label as cached by the last recalculate with the same drawFull: it reads the
         * stored text, padded width and slice arrays from the location store without checks, so
         * recalculate must have run for this location and mode first. Nothing is drawn when the
         * zoomed font size is not above MINFONTSIZE or the stored text is empty. Each slice
         * becomes its own TextLayout and is stacked downward from y, which is the top of the text
         * block rather than a baseline.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull, boolean horizontal)
        {
            // The hint is set on the caller's buffer and not restored, so it stays in force for
            // whatever is drawn next.
            if(((Boolean)nodeD._getAttribute(location,
                                LabelAttribute.ANTIALIAS)).booleanValue()) {
                buffer.setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                buffer.setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);

            String[] slicedStrsArr = null;
            Integer[] slicedStrsBeginIdxArr = null;
            Integer[] slicedStrsEndIdxArr = null;

            Font orig_f = (Font)nodeD._getAttribute(location,
                                            LabelAttribute.FONT);

            // Zoomed point size used only for the visibility test; a zero or negative product is
            // raised to 1 so it can still be compared with MINFONTSIZE.
            float newsize = orig_f.getSize2D() * (float) zoomFactor;
            if (newsize <= 0f) {
                newsize = 1f;
            }
            int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();
            // Strict comparison: a 10-point font at zoom 0.5 gives 5, and with MINFONTSIZE 5 the
            // label is skipped entirely rather than drawn at that size.
            if ( newsize > minFontSize ) {
                // Apply attributes to entire string.

                // Get the entire font attributes
                Map map = Collections.synchronizedMap(new HashMap());
                // Starting from the font's own attributes keeps family, weight and posture; the
                // TextAttribute entries put below then apply to every character of this rendering
                // only.
                Map orig_f_attribs = orig_f.getAttributes();
                map.putAll(orig_f_attribs);

                String final_fontFamily = orig_f.getFamily();
                float final_fontSize = orig_f.getSize2D() * (float) zoomFactor;
                int final_fontStyle = orig_f.getStyle();

                Font new_f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));

                // Dont forget to apply to the size attribute!
                Float tempFloat = (Float)map.get(TextAttribute.SIZE);
                // The copied SIZE entry is still the unzoomed size, so it is rescaled here: 12 at
                // zoom 1.5 becomes 18. The TextLayouts below take their size from this map.
                if(tempFloat != null) {
                    map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * (float) zoomFactor));
                }

                boolean highlight = ((Boolean)nodeD.getAttribute(
                                        NodeAttribute.HIGHLIGHTED)).booleanValue();
                // Background behind the text: a highlighted node paints the highlight colour only
                // for outside locations and a fully transparent colour otherwise. Without
                // highlight, the BACKGROUNDCOLOR_NODECOLOR marker, compared by identity, picks the
                // node background outside and transparency inside; a real Color is used as given,
                // and any other value leaves no BACKGROUND entry.
                if(highlight) {
                    if(InternalDescUtil.isOutside(location)) {
                        map.put(TextAttribute.BACKGROUND,
                            nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                    } else {
                        map.put(TextAttribute.BACKGROUND, new Color(0,0,0,0));
                    }
                } else {
                    Object bgColor = null;
                    // Check if a background color was applied to the
                    // label
                    bgColor = nodeD._getAttribute(location,
                                        LabelAttribute.BACKGROUNDCOLOR);

                    // set the background color
                    if(bgColor == LabelAttribute.BACKGROUNDCOLOR_NODECOLOR) {
                        if(InternalDescUtil.isOutside(location)) {
                            map.put(TextAttribute.BACKGROUND,
                                    nodeD.getAttribute(
                                        NodeAttribute.BACKGROUNDCOLOR));
                        } else {
                            map.put(TextAttribute.BACKGROUND, new Color(0,0,0,0));
                        }
                    } else if(bgColor instanceof Color) {
                        map.put(TextAttribute.BACKGROUND, bgColor);
                    }
                }
                // Text colour goes on the Graphics2D itself rather than into the attribute map, so
                // muting applies through setColorChoiceLabel.
                setColorChoiceLabel(buffer, nodeD,location);

                FontRenderContext frc = null;
                // Drawing lays out text in the buffer's render context, while recalculate measured
                // in a context built from the ANTIALIAS attribute with an identity transform; the
                // cached widths used for alignment are those recalculate-time measurements.
                frc = buffer.getFontRenderContext();

                String lastLabel = null;
                float fWidth = 0.0f;
                // Text, width and slices are read as a set for one mode; getLabelBounds and
                // recalculate wrote them together, and the slice offsets index into exactly this
                // text.
                if (drawFull) {
                    lastLabel = (String)locStore.get(FULL_LAST_LABEL);
                    fWidth = (float)((Double)locStore.get(FULL_LABEL_WIDTH)).doubleValue();
                    slicedStrsArr = (String[])locStore.get(SLICED_STRS_FULL_ARR);
                    slicedStrsBeginIdxArr = (Integer[])locStore.get(SLICED_STRS_FULL_BEGIN_IDX_ARR);
                    slicedStrsEndIdxArr = (Integer[])locStore.get(SLICED_STRS_FULL_END_IDX_ARR);
                } else {
                    lastLabel = (String)locStore.get(NORMAL_LAST_LABEL);
                    fWidth = (float)((Double)locStore.get(NORMAL_LABEL_WIDTH)).doubleValue();
                    slicedStrsArr = (String[])locStore.get(SLICED_STRS_NORMAL_ARR);
                    slicedStrsBeginIdxArr = (Integer[])locStore.get(SLICED_STRS_NORMAL_BEGIN_IDX_ARR);
                    slicedStrsEndIdxArr = (Integer[])locStore.get(SLICED_STRS_NORMAL_END_IDX_ARR);
                }

                // An empty cached label draws nothing; getLabelBounds returns before slicing such
                // a label, so the slice arrays read above may belong to an earlier text and must
                // not be used.
                if (lastLabel.length() > 0) {
                    // Add attribute to temp string
                    AttributedString finalAttribStr =
                        new AttributedString (lastLabel, map);

                    // An attributed string with a "\n" is used for empty slices, so
                    // they are attributed the same as the rest of the label.
                    AttributedString newlineAttribStr = new AttributedString ("\n", map);

                    // drawY advances by each slice's ascent plus the previous slice's descent and
                    // leading, so the first baseline sits one ascent below y. With ascent 10,
                    // descent 3 and leading 1 on every line, baselines fall at y+10, y+24 and
                    // y+38.
                    float drawX = x;
                    float drawY = y;

                    float lastDescent = 0f;

                    TextLayout layout = null;
                    String str = null;

                    int idx = 0;
                    int charIdx = lastLabel.length();
                    int lastIdx = 0;

                    int beginIdx = 0;
                    int endIdx = 0;

                    // For each chunk, draw the string piece by piece.
                    AttributedCharacterIterator attribCharIter = null;

                    // One pass per line from sliceTextString, top to bottom, in the same order
                    // getLabelBounds measured them.
                    for (int i = 0; i < slicedStrsArr.length; ++i) {
                        // Equal begin and end marks a blank line; laying out the attributed
                        // newline instead of an empty range gives that line real ascent and
                        // descent, the same choice getLabelBounds made, so drawn and measured
                        // heights agree.
                        if(slicedStrsBeginIdxArr[i].intValue() == slicedStrsEndIdxArr[i].intValue()) {
                            attribCharIter = newlineAttribStr.getIterator(null);
                        } else {
                            // The range uses offsets into the cached text, and the iterator
                            // carries the shared attribute map for that range.
                            attribCharIter = finalAttribStr.getIterator(null, slicedStrsBeginIdxArr[i].intValue(),slicedStrsEndIdxArr[i].intValue());
                        }
                        layout = new TextLayout(attribCharIter, frc);
                        // translate
                        drawY += layout.getAscent() + lastDescent;
                        lastDescent = layout.getDescent() + layout.getLeading();

                        // handle l-r and r-l justification
                        float dx = 0f;
                        // Right-to-left lines are right-aligned inside the padded width minus half
                        // the padding; left-to-right lines are indented by half the padding. With
                        // fWidth 56 and a right-to-left advance of 40, dx = 56-40-3 = 13.
                        if( !layout.isLeftToRight() )
                            dx = fWidth - layout.getAdvance() - labelPadXHalf;
                        else
                            dx += labelPadXHalf;

                        // render the layout
                        InternalDescUtil.getTopologyDescInstance().
                                getRenderer().renderText(buffer, layout, new Font(map), slicedStrsArr[i], drawX + dx, drawY);

                        // handle splits
                        lastIdx = charIdx;
                        ++idx;
                    }
                }

            }
        }

        /**
         * Creates this location's store on first use, then measures the label for the requested
         * mode and caches the width plus labelPadX and the plain height. Bounds of 50 by 28 are
         * stored as 56 and 28. Normal and full values are separate entries, so each mode needs its
         * own call.
         */
        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if(locStore == null) {
                locStore = new Hashtable();
                nodeD.locStores.put(NodeDesc.intToInteger[location], locStore);
            }
            DoubleDimension labelBounds = getLabelBounds(locStore, nodeD, location, zoomFactor, drawFull);
            double width = labelBounds.getWidth();
            double height = labelBounds.getHeight();

            if(drawFull) {
                locStore.put(FULL_LABEL_WIDTH,  new Double(width+labelPadX));
                locStore.put(FULL_LABEL_HEIGHT, new Double(height));
            } else {
                locStore.put(NORMAL_LABEL_WIDTH,  new Double(width + labelPadX));
                locStore.put(NORMAL_LABEL_HEIGHT, new Double(height));
            }
        }


        /**
         * Measures the label for one mode and, as side effects, stores the text to be drawn and
         * its slices. Full mode keeps the raw LABEL; normal mode first passes it through
         * getDrawnLabel. The width is the widest line's advance and the height the sum of each
         * line's ascent, descent and leading.
         */
        private DoubleDimension getLabelBounds(Hashtable locStore,
                                        NodeDesc nodeD, int location,
                                        double zoomFactor, boolean drawFull)
        {
            String nodeLabel = null;
            nodeLabel =  (String)nodeD._getAttribute(location, LabelAttribute.LABEL);
            Font orig_f = (Font)nodeD._getAttribute(location,
                                            LabelAttribute.FONT);

            boolean antialias = ((Boolean)nodeD._getAttribute(location,
                                            LabelAttribute.ANTIALIAS)).booleanValue();
            // Measurement context with an identity transform (null), antialiasing taken from the
            // label attribute and no fractional metrics; it needs no Graphics, so measuring can
            // run before any drawing.
            FontRenderContext frc = new FontRenderContext(null, antialias, false);

            if(drawFull) {
                locStore.put(FULL_LAST_LABEL, nodeLabel);
            } else {
                nodeLabel = getDrawnLabel(nodeD, location, nodeLabel,
                                          zoomFactor, orig_f, frc, antialias);
                locStore.put(NORMAL_LAST_LABEL, nodeLabel);
            }


            // An empty label measures 0 by 0 and returns before slicing; recalculate still adds
            // labelPadX, so the stored width becomes 6.
            if (nodeLabel.length() <= 0) {
                return new DoubleDimension(0, 0);
            }

            // slice the string
            sliceTextString(locStore, nodeD, location, zoomFactor, drawFull, nodeLabel, orig_f, frc, antialias);

            //now we loop through all of the split strings, keeping track of width and height
            String[] slicedStrsArr = null;
            Integer[] slicedStrsBeginIdxArr = null;
            Integer[] slicedStrsEndIdxArr = null;
            if (drawFull) {
                slicedStrsArr = (String[])locStore.get(SLICED_STRS_FULL_ARR);
                slicedStrsBeginIdxArr = (Integer[])locStore.get(SLICED_STRS_FULL_BEGIN_IDX_ARR);
                slicedStrsEndIdxArr = (Integer[])locStore.get(SLICED_STRS_FULL_END_IDX_ARR);
            } else {
                slicedStrsArr = (String[])locStore.get(SLICED_STRS_NORMAL_ARR);
                slicedStrsBeginIdxArr = (Integer[])locStore.get(SLICED_STRS_NORMAL_BEGIN_IDX_ARR);
                slicedStrsEndIdxArr = (Integer[])locStore.get(SLICED_STRS_NORMAL_END_IDX_ARR);
            }
            double width = 0.0;
            double height = 0.0;

            // Apply attributes to entire string.

            // Get the entire font attributes
            Map map = Collections.synchronizedMap(new HashMap());
            Map orig_f_attribs = orig_f.getAttributes();
            map.putAll(orig_f_attribs);

            String final_fontFamily = orig_f.getFamily();
            float final_fontSize = orig_f.getSize2D() * (float) zoomFactor;
            // Clamped to 1 because this value is reused as the height and width in the tiny-font
            // case below.
            if (final_fontSize <= 0f) {
                final_fontSize = 1f;
            }
            int final_fontStyle = orig_f.getStyle();

            final int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();

            Font aFont = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));

            // Dont forget to apply to the size attribute!
            Float tempFloat = (Float)map.get(TextAttribute.SIZE);
            // Scales SIZE the same way draw does, so measured advances match the drawn text.
            if(tempFloat != null) {
                map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * (float) zoomFactor));
            }

            // Add attribute to temp string
            AttributedString finalAttribStr =
                new AttributedString (nodeLabel, map);

            // An attributed string with a "\n" is used for empty slices, so
            // they are attributed the same as the rest of the label.
            AttributedString newlineAttribStr = new AttributedString ("\n", map);

            float ascent = 0f;
            float descent = 0f;
            float leading = 0f;

            String str = null;
            int beginIdx = 0;
            int endIdx = 0;

            // For each chunk, measure the string piece by piece.
            AttributedCharacterIterator attribCharIter = null;

            // Walks the same lines, with the same blank-line substitution, that draw will render.
            for (int i = 0; i < slicedStrsArr.length; ++i) {
                if(slicedStrsBeginIdxArr[i].intValue() == slicedStrsEndIdxArr[i].intValue()) {
                    attribCharIter = newlineAttribStr.getIterator(null);
                } else {
                    attribCharIter = finalAttribStr.getIterator(null, slicedStrsBeginIdxArr[i].intValue(),slicedStrsEndIdxArr[i].intValue());
                }
                TextLayout layout = new TextLayout(attribCharIter, frc);
                ascent = layout.getAscent();
                descent = layout.getDescent();
                leading = layout.getLeading();

                // A layout whose ascent, descent and leading are all exactly 1, with a font at or
                // under MINFONTSIZE, is sized from the font instead: height is set, not added, to
                // the font size, and the width grows to at least that size. With a zoomed size of
                // 4 and a minimum of 5, three such lines give 4 by 4, replacing anything
                // accumulated from earlier lines.
                if ((ascent == 1) && (descent == 1) && (leading == 1) &&
                            (final_fontSize <= minFontSize)) {
                    height = final_fontSize;
                    width = Math.max(width, final_fontSize);

                } else {

                    // Normal case: heights add up line by line and the width is the widest line.
                    // Lines with advances 40 and 50 and metrics 10, 3 and 1 give 50 by 28.
                    height += ascent + descent + leading;
                    width = Math.max(width, layout.getAdvance());
                }
            }

            return new DoubleDimension(width,height);
        }

        /**
         * Answers 0 when the store or the width entry does not exist yet, so layout can ask before
         * the first recalculate.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if(locStore == null) {
                // it is possible that the labeltype may not have been
                // set up yet
                return 0.0;
            }
            Double result = null;
            if(drawFull) {
                result = (Double)locStore.get(FULL_LABEL_WIDTH);
            } else {
                result = (Double)locStore.get(NORMAL_LABEL_WIDTH);
            }
            if (result == null) {
                return 0.0;
            }
            return result.doubleValue();
        }

        /**
         * Reads the cached height; a missing entry gives 0, but the store itself must already
         * exist for this location.
         */
        public double getHeight(NodeDesc nodeD, int location, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if(drawFull) {
                result = (Double)locStore.get(FULL_LABEL_HEIGHT);
            } else {
                result = (Double)locStore.get(NORMAL_LABEL_HEIGHT);
            }
            if (result == null) {
                return 0.0;
            }
            return result.doubleValue();
        }

        /**
         * Substring search on the LABEL read through the three-argument getAttribute with the
         * inside flag. Anything other than a String never matches, and neither does a null label.
         * Case-insensitive mode upper-cases both sides, so "od" finds "NODE".
         */
        public boolean contains(NodeDesc nodeD, int location, boolean inside,
                                boolean case_sensitive, Object obj)
        {
            if(!(obj instanceof String)) return false;
            String obj_str = (String)obj;
            String lbl = null;
            String objUpperCase = obj_str.toUpperCase();

            //get current buffer's data
            lbl = (String)nodeD.getAttribute(location, inside, LabelAttribute.LABEL);
            if(case_sensitive) {
                if(lbl != null
                    && lbl.indexOf(obj_str) != -1) return true;
            } else {
                if(lbl != null
                    && lbl.toUpperCase().indexOf(objUpperCase) != -1) return true;
            }
            return false;
        }

    }

    //------------------------------------------------------------------------

    protected static class AttributedLabelType extends ContentType {
        private static final boolean debug = false;
        private void log(String s) {
            System.out.println("LabelDesc=" + this + ": " + s);
        }


        /**
         * Returns the same text as LabelType, so the string form alone does not tell the two
         * apart.
         */
        public String toString() {
            return "ContentType.LABEL";
        }
        static Integer[] integerArrayType = new Integer[0];
        static String[] stringArrayType = new String[0];

        /**
         * Only a change to ATTRIBUTEDLABEL alters what this type shows.
         */
        public boolean changesActiveContent(ContentAttribute attribute) {
            return attribute == LabelAttribute.ATTRIBUTEDLABEL;
        }

        /**
         * Same caching contract and line stacking as LabelType.draw, but the text comes from the
         * ATTRIBUTEDLABEL, and its per-character attributes are laid over the base font before
         * each line is laid out. The visibility test uses the largest SIZE found anywhere in the
         * attributed string, not only the base font.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull, boolean horizontal)
        {
            if(((Boolean)nodeD._getAttribute(location,
                                LabelAttribute.ANTIALIAS)).booleanValue()) {
                buffer.setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                buffer.setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            String[] slicedStrsArr = null;
            Integer[] slicedStrsBeginIdxArr = null;
            Integer[] slicedStrsEndIdxArr = null;

            Font orig_f = (Font)nodeD._getAttribute(location,
                                            LabelAttribute.FONT);

            // Starts from the base font size; the scan below raises it to any larger SIZE run. A
            // base of 8 with one run of 14 at zoom 0.5 tests 7 against MINFONTSIZE instead of 4.
            float maxFontSize = orig_f.getSize2D();
            AttributedString attribStr =
                (AttributedString)nodeD._getAttribute(location,
                LabelAttribute.ATTRIBUTEDLABEL);

            // Get the max font size, and use that for all the text.
            if ( attribStr != null )
            {
                // Checking the key set first avoids walking every character when no run sets SIZE.
                Iterator iter = attribStr.getIterator().getAllAttributeKeys().iterator();

                boolean foundSizeAttr = false; // Let's see if the size attribute was found
                while ( iter.hasNext()
                        && foundSizeAttr == false )
                {
                    if ( TextAttribute.SIZE == iter.next() )
                        foundSizeAttr = true;
                }

                Float tempSize = null;
                float tempSizefl = -1f;
                // Iterate over the entire string and see if there is a font size
                // attribute.
                if ( foundSizeAttr == true )
                {
                    // Visits each character and keeps the maximum SIZE; characters without SIZE
                    // leave it unchanged.
                    AttributedCharacterIterator attribIter = attribStr.getIterator();
                    for( char c = attribIter.first();
                        c != CharacterIterator.DONE;
                        c = attribIter.next() )
                    {
                        tempSize = (Float)(attribIter.getAttribute(TextAttribute.SIZE));
                        if ( tempSize != null )
                        {
                            tempSizefl = tempSize.floatValue();
                            if ( maxFontSize < tempSizefl )
                                maxFontSize = tempSizefl;
                        }
                    }
                }
            }

            float newsize = maxFontSize * (float) zoomFactor;
            if (newsize <= 0f) {
                newsize = 1f;
            }

            int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();

            if ( newsize > minFontSize){
                // Apply attributes to entire string.

                // Get the entire font attributes
                Map map = Collections.synchronizedMap(new HashMap());
                Map orig_f_attribs = orig_f.getAttributes();
                map.putAll(orig_f_attribs);

                String final_fontFamily = orig_f.getFamily();
                float final_fontSize = orig_f.getSize2D() * (float) zoomFactor;
                int final_fontStyle = orig_f.getStyle();

                Map attribStrMap = null;

                // if user provided attributes, apply those now
                if ( attribStr != null )
                {
                    // getAttributes on a fresh iterator gives the attributes of the first
                    // character only; they are merged over the font attributes as defaults for the
                    // whole string, and per-character ranges are applied later by
                    // applyAttrsToRanges.
                    attribStrMap = attribStr.getIterator().getAttributes();
                    if ( attribStrMap != null ) {
                        map.putAll(attribStrMap);
                    }
                    String fontFamily = (String)(attribStrMap.get(TextAttribute.FAMILY));
                    if(fontFamily != null) {
                        final_fontFamily = fontFamily;
                    }
                    Float fontSize = (Float)(attribStrMap.get(TextAttribute.SIZE));
                    if(fontSize != null) {
                        final_fontSize = fontSize.floatValue();
                    }
                }

                Font new_f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));

                // Dont forget to apply to the size attribute!
                Float tempFloat = (Float)map.get(TextAttribute.SIZE);
                // Rescales whatever SIZE is now in the map, which after the merge may come from
                // the first character of the attributed string.
                if(tempFloat != null) {
                    map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * (float) zoomFactor));
                }

                boolean highlight = ((Boolean)nodeD.getAttribute(
                                        NodeAttribute.HIGHLIGHTED)).booleanValue();
                if(highlight) {
                    if(InternalDescUtil.isOutside(location)) {
                        map.put(TextAttribute.BACKGROUND,
                            nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                    } else {
                        map.put(TextAttribute.BACKGROUND, new Color(0,0,0,0));
                    }
                } else {
                    Object bgColor = null;
                    // Check if a background color was applied to the
                    // attributed string.
                    if ( attribStr != null )
                    {
                        // With an attributed string, the background comes from its first
                        // character's BACKGROUND; the location's BACKGROUNDCOLOR attribute is
                        // consulted only when no attributed string is set.
                        bgColor = attribStrMap.get( java.awt.font.TextAttribute.BACKGROUND );
                    } else {
                        // Check if a background color was applied to the advanced label
                        bgColor = nodeD._getAttribute(location,
                                            LabelAttribute.BACKGROUNDCOLOR);
                    }
                    // set the background color
                    if(bgColor == LabelAttribute.BACKGROUNDCOLOR_NODECOLOR) {
                        if(InternalDescUtil.isOutside(location)) {
                            map.put(TextAttribute.BACKGROUND,
                                    nodeD.getAttribute(
                                        NodeAttribute.BACKGROUNDCOLOR));
                        } else {
                            map.put(TextAttribute.BACKGROUND, new Color(0,0,0,0));
                        }
                    } else if(bgColor instanceof Color) {
                        map.put(TextAttribute.BACKGROUND, bgColor);
                    }
                }
                setColorChoiceLabel(buffer, nodeD,location);

                FontRenderContext frc = null;
                frc = buffer.getFontRenderContext();

                String lastLabel = null;
                float fWidth = 0.0f;
                if (drawFull) {
                    lastLabel = (String)locStore.get(FULL_LAST_LABEL);
                    fWidth = (float)((Double)locStore.get(FULL_LABEL_WIDTH)).doubleValue();
                    slicedStrsArr = (String[])locStore.get(SLICED_STRS_FULL_ARR);
                    slicedStrsBeginIdxArr = (Integer[])locStore.get(SLICED_STRS_FULL_BEGIN_IDX_ARR);
                    slicedStrsEndIdxArr = (Integer[])locStore.get(SLICED_STRS_FULL_END_IDX_ARR);
                } else {
                    lastLabel = (String)locStore.get(NORMAL_LAST_LABEL);
                    fWidth = (float)((Double)locStore.get(NORMAL_LABEL_WIDTH)).doubleValue();
                    slicedStrsArr = (String[])locStore.get(SLICED_STRS_NORMAL_ARR);
                    slicedStrsBeginIdxArr = (Integer[])locStore.get(SLICED_STRS_NORMAL_BEGIN_IDX_ARR);
                    slicedStrsEndIdxArr = (Integer[])locStore.get(SLICED_STRS_NORMAL_END_IDX_ARR);
                }

                if (lastLabel.length() > 0) {
                    // Add attribute to temp string
                    AttributedString finalAttribStr =
                        new AttributedString (lastLabel, map);
                    // Applied after the whole-string map, so character-level attributes, zoomed
                    // sizes and rescaled images override the defaults at their own offsets.
                    if(attribStr != null) {
                        applyAttrsToRanges(attribStr, lastLabel, finalAttribStr, zoomFactor);
                    }
                    // An attributed string with a "\n" is used for empty slices, so
                    // they are attributed the same as the rest of the label.
                    AttributedString newlineAttribStr = new AttributedString ("\n", map);

                    float drawX = x;
                    float drawY = y;

                    float lastDescent = 0f;

                    TextLayout layout = null;
                    String str = null;

                    int idx = 0;
                    int charIdx = lastLabel.length();
                    int lastIdx = 0;

                    int beginIdx = 0;
                    int endIdx = 0;

                    // For each chunk, draw the string piece by piece.
                    AttributedCharacterIterator attribCharIter = null;

                    for (int i = 0; i < slicedStrsArr.length; ++i) {
                        if(slicedStrsBeginIdxArr[i].intValue() == slicedStrsEndIdxArr[i].intValue()) {
                            attribCharIter = newlineAttribStr.getIterator(null);
                        } else {
                            attribCharIter = finalAttribStr.getIterator(null, slicedStrsBeginIdxArr[i].intValue(),slicedStrsEndIdxArr[i].intValue());
                        }
                        StringBuffer sbuf = new StringBuffer();
                        for( char c = attribCharIter.first();
                            c != CharacterIterator.DONE;
                            c = attribCharIter.next() )
                        {
                            sbuf.append(c);
                        }


                        layout = new TextLayout(attribCharIter, frc);
                        // translate
                        drawY += layout.getAscent() + lastDescent;
                        lastDescent = layout.getDescent() + layout.getLeading();

                        // handle l-r and r-l justification
                        float dx = 0f;
                        if( !layout.isLeftToRight() )
                            dx = fWidth - layout.getAdvance() - labelPadXHalf;
                        else
                            dx += labelPadXHalf;

                        // render the layout
                        InternalDescUtil.getTopologyDescInstance().
                                getRenderer().renderText(buffer, layout, new Font(map), slicedStrsArr[i], drawX + dx, drawY);

                        // handle splits
                        lastIdx = charIdx;
                        ++idx;
                    }
                }

            }
        }

        /**
         * Same storage as LabelType.recalculate: padded width and plain height per mode.
         */
        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if(locStore == null) {
                locStore = new Hashtable();
                nodeD.locStores.put(NodeDesc.intToInteger[location], locStore);
            }
            DoubleDimension labelBounds = getLabelBounds(locStore, nodeD, location, zoomFactor, drawFull);
            double width = labelBounds.getWidth();
            double height = labelBounds.getHeight();

            if(drawFull) {
                locStore.put(FULL_LABEL_WIDTH,  new Double(width+labelPadX));
                locStore.put(FULL_LABEL_HEIGHT, new Double(height));
            } else {
                locStore.put(NORMAL_LABEL_WIDTH,  new Double(width + labelPadX));
                locStore.put(NORMAL_LABEL_HEIGHT, new Double(height));
            }
        }


        /**
         * Measures like LabelType.getLabelBounds, on the plain text extracted from the
         * ATTRIBUTEDLABEL, with the per-character attributes applied so that the measured widths
         * reflect mixed fonts and inline images.
         */
        private DoubleDimension getLabelBounds(Hashtable locStore,
                                        NodeDesc nodeD, int location,
                                        double zoomFactor, boolean drawFull)
        {
            AttributedString attribStr =
              (AttributedString)nodeD._getAttribute(location,
                LabelAttribute.ATTRIBUTEDLABEL);
            String nodeLabel = null;
            if ( attribStr != null )
            {
                nodeLabel =
                    UtilFunctions.getStringFromAttributedString( attribStr );
            }
            Font orig_f = (Font)nodeD._getAttribute(location,
                                            LabelAttribute.FONT);

            boolean antialias = ((Boolean)nodeD._getAttribute(location,
                                            LabelAttribute.ANTIALIAS)).booleanValue();
            FontRenderContext frc = new FontRenderContext(null, antialias, false);

            if(drawFull) {
                locStore.put(FULL_LAST_LABEL, nodeLabel);
            } else {
                nodeLabel = getDrawnLabel(nodeD, location, nodeLabel,
                                          zoomFactor, orig_f, frc, antialias);
                locStore.put(NORMAL_LAST_LABEL, nodeLabel);
            }


            if (nodeLabel.length() <= 0) {
                return new DoubleDimension(0, 0);
            }

            // slice the string
            sliceTextString(locStore, nodeD, location, zoomFactor, drawFull, nodeLabel, orig_f, frc, antialias);

            //now we loop through all of the split strings, keeping track of width and height
            String[] slicedStrsArr = null;
            Integer[] slicedStrsBeginIdxArr = null;
            Integer[] slicedStrsEndIdxArr = null;
            if (drawFull) {
                slicedStrsArr = (String[])locStore.get(SLICED_STRS_FULL_ARR);
                slicedStrsBeginIdxArr = (Integer[])locStore.get(SLICED_STRS_FULL_BEGIN_IDX_ARR);
                slicedStrsEndIdxArr = (Integer[])locStore.get(SLICED_STRS_FULL_END_IDX_ARR);
            } else {
                slicedStrsArr = (String[])locStore.get(SLICED_STRS_NORMAL_ARR);
                slicedStrsBeginIdxArr = (Integer[])locStore.get(SLICED_STRS_NORMAL_BEGIN_IDX_ARR);
                slicedStrsEndIdxArr = (Integer[])locStore.get(SLICED_STRS_NORMAL_END_IDX_ARR);
            }
            double width = 0.0;
            double height = 0.0;

            // Apply attributes to entire string.

            // Get the entire font attributes
            Map orig_f_attribs = orig_f.getAttributes();
            Map map = Collections.synchronizedMap(new HashMap());
            map.putAll(orig_f_attribs);

            String final_fontFamily = orig_f.getFamily();
            float final_fontSize = orig_f.getSize2D() * (float) zoomFactor;
            if (final_fontSize <= 0f) {
                final_fontSize = 1f;
            }
            int final_fontStyle = orig_f.getStyle();

            int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();

            Map attribStrMap = null;

            // if user provided attributes, apply those now
            if ( attribStr != null )
            {
                attribStrMap =
                    attribStr.getIterator().getAttributes();
                if ( attribStrMap != null ) {
                    map.putAll(attribStrMap);
                }

                String fontFamily = (String)(attribStrMap.get(TextAttribute.FAMILY));
                if(fontFamily != null) {
                    final_fontFamily = fontFamily;
                }
                Float fontSize = (Float)(attribStrMap.get(TextAttribute.SIZE));
                if(fontSize != null) {
                    // Here the attributed SIZE is zoomed, because final_fontSize feeds the
                    // tiny-font test and the fallback height below.
                    final_fontSize = fontSize.floatValue() * (float) zoomFactor;
                }
            }

            Font new_f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));

            // Dont forget to apply to the size attribute!
            Float tempFloat = (Float)map.get(TextAttribute.SIZE);
            if(tempFloat != null) {
                map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * (float) zoomFactor));
            }

            // Add attribute to temp string
            AttributedString finalAttribStr =
                new AttributedString (nodeLabel, map);

            // An attributed string with a "\n" is used for empty slices, so
            // they are attributed the same as the rest of the label.
            AttributedString newlineAttribStr = new AttributedString ("\n", map);

            // Ranges are applied before measuring so that the cached width matches the drawn text.
            if(attribStr != null) {
                applyAttrsToRanges(attribStr, nodeLabel, finalAttribStr, zoomFactor);
            }

            float ascent = 0f;
            float descent = 0f;
            float leading = 0f;

            TextLayout layout = null;
            String str = null;
            int beginIdx = 0;
            int endIdx = 0;

            // For each chunk, measure the string piece by piece.
            AttributedCharacterIterator attribCharIter = null;


            for (int i = 0; i < slicedStrsArr.length; ++i) {
                if(slicedStrsBeginIdxArr[i].intValue() == slicedStrsEndIdxArr[i].intValue()) {
                    attribCharIter = newlineAttribStr.getIterator(null);
                } else {
                    attribCharIter = finalAttribStr.getIterator(null, slicedStrsBeginIdxArr[i].intValue(),slicedStrsEndIdxArr[i].intValue());
                }
                layout = new TextLayout(attribCharIter, frc);

                ascent = layout.getAscent();
                descent = layout.getDescent();
                leading = layout.getLeading();

                // Handle the case where a font size doesn't exist, and the
                // actual size is smaller than the minSize.  In this case, the
                // bounding box dimensions are 1x1, and it won't draw.

                if ((ascent == 1) && (descent == 1) && (leading == 1) &&
                            (final_fontSize <= minFontSize)) {
                    // increase the width by the font size, and
                    // reuse the final_fontSize as overall height.
                    height = final_fontSize;
                    width = Math.max(width, final_fontSize);

                } else {

                    height += ascent + descent + leading;
                    width = Math.max(width, layout.getAdvance());
                }
            }
            return new DoubleDimension(width,height);
        }

        /**
         * Unlike LabelType.getWidth there is no fallback here: the store and the entry for this
         * mode must exist, so recalculate has to run first.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if(drawFull) {
                result = (Double)locStore.get(FULL_LABEL_WIDTH);
            } else {
                result = (Double)locStore.get(NORMAL_LABEL_WIDTH);
            }
            return result.doubleValue();
        }
        /**
         * Same requirement as getWidth, for the height entry.
         */
        public double getHeight(NodeDesc nodeD, int location, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if(drawFull) {
                result = (Double)locStore.get(FULL_LABEL_HEIGHT);
            } else {
                result = (Double)locStore.get(NORMAL_LABEL_HEIGHT);
            }
            return result.doubleValue();
        }

        /**
         * Copies the attributes of the original attributed string onto finalAttribStr character by
         * character, at the same offsets. SIZE is re-added multiplied by zoomFactor after the
         * plain copy, so the zoomed value wins, and CHAR_REPLACEMENT images are replaced by zoomed
         * copies. The mapping is by index alone, so after truncation a character takes the
         * attributes of whatever stood at that index in the original.
         */
        private void applyAttrsToRanges(AttributedString attribStr,
                                        String lastLabel,
                                        AttributedString finalAttribStr,
                                        double zoomFactor) {
            if(attribStr!= null)
            {
                AttributedCharacterIterator attribIter = attribStr.getIterator();

                for( char c = attribIter.first();
                     c != CharacterIterator.DONE;
                     c = attribIter.next() )
                {
                    // Offsets at or past the end of lastLabel are skipped: in normal mode the text
                    // may be truncated shorter than the attributed string, and addAttributes
                    // accepts only ranges inside its own text. The loop's update step reads the
                    // next character afterwards, so the remaining characters are visited and
                    // skipped in turn.
                    if ( attribIter.getIndex() >= lastLabel.length() ) {
                        c = CharacterIterator.DONE;
                    } else {

                        // get all the attributes for adding to our
                        // helper temp string.
                        Map attrMap = attribIter.getAttributes();
                        finalAttribStr.addAttributes( attrMap,
                            attribIter.getIndex(),
                            attribIter.getIndex()+1 );

                        Float tempFloat;

                        // A SIZE of 10 at zoom 1.5 becomes 15 for this one character.
                        tempFloat = (Float)(attribIter.getAttribute(TextAttribute.SIZE));
                        if(tempFloat != null) {
                            float tempFloatfl = tempFloat.floatValue();
                            finalAttribStr.addAttribute(TextAttribute.SIZE, new Float(tempFloatfl * (float) zoomFactor), attribIter.getIndex(),
                                    attribIter.getIndex()+1);
                        }

                        ImageGraphicAttribute imgGraphicAttr = (ImageGraphicAttribute)(attribIter.getAttribute(TextAttribute.CHAR_REPLACEMENT));

                        if ( imgGraphicAttr != null )
                        {
                            // The image is rendered into an ARGB buffer sized from its bounds with
                            // 0.5 added before rounding, then scaled smoothly by zoomFactor.
                            // Bounds of 10.2 by 8 give an 11 by 9 buffer, since Math.round(8.5) is
                            // 9, which at zoom 1.5 becomes 17 by 14 as 16.5 and 13.5 round up. The
                            // new attribute keeps the original alignment.
                            Rectangle2D imgBounds = imgGraphicAttr.getBounds();
                            BufferedImage bi = new BufferedImage((int)Math.round(imgBounds.getWidth() + .5), (int)Math.round(imgBounds.getHeight() + .5), BufferedImage.TYPE_INT_ARGB);
                            Graphics2D imgBuffer = bi.createGraphics();
                            imgGraphicAttr.draw(imgBuffer, 0, 0);
                            Image zoomedBI = bi.getScaledInstance((int)Math.round(bi.getWidth() * zoomFactor), (int)Math.round(bi.getHeight() * zoomFactor), Image.SCALE_SMOOTH);


                            finalAttribStr.addAttribute(TextAttribute.CHAR_REPLACEMENT,
                                           new ImageGraphicAttribute(zoomedBI, imgGraphicAttr.getAlignment()),
                                            attribIter.getIndex(),
                                           attribIter.getIndex()+1);
                        }
                    }
                }

            }
        }

        /**
         * Same search rules as LabelType.contains, applied to the plain text of the
         * ATTRIBUTEDLABEL; a missing attributed string never matches.
         */
        public boolean contains(NodeDesc nodeD, int location, boolean inside,
                                boolean case_sensitive, Object obj)
        {
            if(!(obj instanceof String)) return false;
            String obj_str = (String)obj;
            String lbl = null;
            AttributedString attribStr =
              (AttributedString)nodeD.getAttribute(location, inside,
                                LabelAttribute.ATTRIBUTEDLABEL);
            String objUpperCase = obj_str.toUpperCase();
            //get current buffer's data
            if ( attribStr != null )
            {
                lbl = UtilFunctions.getStringFromAttributedString( attribStr );
            }
            if(case_sensitive) {
                if(lbl != null
                    && lbl.indexOf(obj_str) != -1) return true;
            } else {
                if(lbl != null
                    && lbl.toUpperCase().indexOf(objUpperCase) != -1) return true;
            }
            return false;
        }

    }

    //------------------------------------------------------------------------

    protected static class NameValueMapLabelType extends ContentType {
        private static final boolean debug = false;
        private void log(String s) {
            System.out.println("NameValueMapLabelType=" + this + ": " + s);
        }


        public String toString() {
            return "ContentType.LABEL";
        }

        /**
         * Only a change to NAMEVALUEMAP alters what this type shows.
         */
        public boolean changesActiveContent(ContentAttribute attribute) {
            return attribute == LabelAttribute.NAMEVALUEMAP;
        }

        /**
         * Does nothing when the location has no map; otherwise delegates with the map read once
         * here.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull, boolean horizontal)
        {
            Map nameValMap = (Map)nodeD._getAttribute(location, LabelAttribute.NAMEVALUEMAP);
            if (nameValMap != null) {
                draw(buffer, x, y, nodeD, location, zoomFactor, drawFull, nameValMap);
            }
        }

        /**
         * Draws the map as two columns: keys right-aligned in a key column whose width recalculate
         * cached, then values starting NAMEVALUEDISTANCE, zoomed, to its right. Keys and values
         * are walked with two iterators over the same map, and the i-th of each is placed on the
         * baseline cached at index i in DRAW_Y_ARR, so the map must still hold, in the same
         * iteration order, the entries the last recalculate measured.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull, Map nameValMap)
        {
            if(((Boolean)nodeD._getAttribute(location,
                                LabelAttribute.ANTIALIAS)).booleanValue()) {
                buffer.setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                buffer.setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            // Counts rows in both passes, including skipped ones, so each entry keeps its own
            // cached baseline index.
            int drawYidx = 0;

            Font orig_f = (Font)nodeD._getAttribute(location,
                                            LabelAttribute.FONT);
            // Declared outside both loops and never reset, so it is a running maximum: once any
            // key has a large SIZE run, every later key and all values pass the size test by that
            // size.
            float maxFontSize = orig_f.getSize2D();
            // Row baselines and measured labels cached by getLabelBounds, which writes them
            // whenever the map is non-empty.
            float[] drawYArr = (float[])locStore.get(DRAW_Y_ARR);
            AttributedString[] drawYLbls = (AttributedString[])locStore.get(DRAW_Y_LBLS_ARR);
            // last_height and lastDescent carry a running baseline that is used only when the
            // cached offsets run out.
            float last_height = 0f;
            double last_width  = 0;
            float kWidth = 0f;
            float fWidth = 0f;

            // draw the names
            Iterator keyIter = nameValMap.keySet().iterator();
            Iterator valIter = nameValMap.values().iterator();

            float lastDescent = 0f;
            while (keyIter.hasNext()) {

                AttributedString attribStr = (AttributedString)keyIter.next();

                // Get the max font size, and use that for all the text.
                if ( attribStr != null )
                {
                    Iterator iter = attribStr.getIterator().getAllAttributeKeys().iterator();

                    boolean foundSizeAttr = false; // Let's see if the size attribute was found
                    while ( iter.hasNext()
                            && foundSizeAttr == false )
                    {
                        if ( TextAttribute.SIZE == iter.next() )
                            foundSizeAttr = true;
                    }

                    Float tempSize = null;
                    float tempSizefl = -1f;
                    // Iterate over the entire string and see if there is a font size
                    // attribute.
                    if ( foundSizeAttr == true )
                    {
                        AttributedCharacterIterator attribIter = attribStr.getIterator();
                        for( char c = attribIter.first();
                            c != CharacterIterator.DONE;
                            c = attribIter.next() )
                        {
                            tempSize = (Float)(attribIter.getAttribute(TextAttribute.SIZE));
                            if ( tempSize != null )
                            {
                                tempSizefl = tempSize.floatValue();
                                if ( maxFontSize < tempSizefl )
                                    maxFontSize = tempSizefl;
                            }
                        }
                    }
                }

                float newsize = maxFontSize * (float) zoomFactor;
                if (newsize <= 0f) {
                    newsize = 1f;
                }

                int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();


                // An entry too small to show is skipped, but drawYidx still advances below, so
                // later entries keep their cached rows.
                if ( newsize > minFontSize){
                    // Apply attributes to entire string.

                    // Get the entire font attributes
                    Map map = Collections.synchronizedMap(new HashMap());
                    Map orig_f_attribs = orig_f.getAttributes();
                    map.putAll(orig_f_attribs);

                    String final_fontFamily = orig_f.getFamily();
                    float final_fontSize = orig_f.getSize2D() * (float) zoomFactor;
                    int final_fontStyle = orig_f.getStyle();

                    Map attribStrMap = null;

                    // if user provided attributes, apply those now
                    if ( attribStr != null )
                    {
                        attribStrMap = attribStr.getIterator().getAttributes();
                        if ( attribStrMap != null ) {
                            map.putAll(attribStrMap);
                        }
                        String fontFamily = (String)(attribStrMap.get(TextAttribute.FAMILY));
                        if(fontFamily != null) {
                            final_fontFamily = fontFamily;
                        }
                        Float fontSize = (Float)(attribStrMap.get(TextAttribute.SIZE));
                        if(fontSize != null) {
                            final_fontSize = fontSize.floatValue();
                        }
                    }

                    Font new_f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));

                    // Dont forget to apply to the size attribute!
                    Float tempFloat = (Float)map.get(TextAttribute.SIZE);
                    if(tempFloat != null) {
                        map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * (float) zoomFactor));
                    }

                    boolean highlight = ((Boolean)nodeD.getAttribute(
                                            NodeAttribute.HIGHLIGHTED)).booleanValue();
                    if(highlight) {
                        if(InternalDescUtil.isOutside(location)) {
                            map.put(TextAttribute.BACKGROUND,
                                nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                        } else {
                            map.put(TextAttribute.BACKGROUND, new Color(0,0,0,0));
                        }
                    } else {
                        Object bgColor = null;
                        // Check if a background color was applied to the
                        // attributed string.
                        if ( attribStr != null )
                        {
                            bgColor = attribStrMap.get( java.awt.font.TextAttribute.BACKGROUND );
                        } else {
                            // Check if a background color was applied to the advanced label
                            bgColor = nodeD._getAttribute(location, LabelAttribute.BACKGROUNDCOLOR);
                        }
                        // set the background color
                        if(bgColor == LabelAttribute.BACKGROUNDCOLOR_NODECOLOR) {
                            if(InternalDescUtil.isOutside(location)) {
                                map.put(TextAttribute.BACKGROUND,
                                        nodeD.getAttribute(
                                            NodeAttribute.BACKGROUNDCOLOR));
                            } else {
                                map.put(TextAttribute.BACKGROUND, new Color(0,0,0,0));
                            }
                        } else if(bgColor instanceof Color) {
                            map.put(TextAttribute.BACKGROUND, bgColor);
                        }
                    }
                    setColorChoiceLabel(buffer, nodeD,location);

                    FontRenderContext frc = null;
                    frc = buffer.getFontRenderContext();

                    String lastLabel = null;
                    if (drawFull) {
                        // Column widths for this mode come from the store: kWidth is the key
                        // column width written by getLabelBounds, fWidth the total padded width.
                        kWidth = (float)((Double)locStore.get(FULL_KEYLABEL_WIDTH)).doubleValue();
                        fWidth = (float)((Double)locStore.get(FULL_LABEL_WIDTH)).doubleValue();
                    } else {
                        kWidth = (float)((Double)locStore.get(NORMAL_KEYLABEL_WIDTH)).doubleValue();
                        fWidth = (float)((Double)locStore.get(NORMAL_LABEL_WIDTH)).doubleValue();
                    }

                    // Keys are drawn from their full text; this type does no truncation or
                    // slicing, so each key or value is a single line.
                    lastLabel = UtilFunctions.getStringFromAttributedString( attribStr );

                    if (lastLabel.length() > 0) {
                        // Add attribute to temp string
                        AttributedString finalAttribStr =
                            new AttributedString (lastLabel, map);
                        if(attribStr != null) {
                            applyAttrsToRanges(attribStr, lastLabel, finalAttribStr, zoomFactor);
                        }
                        float drawX = x;
                        float drawY = y + last_height;

                        int idx = 0;
                        int charIdx = lastLabel.length();
                        int lastIdx = 0;

                        TextLayout layout = null;
                        String str = null;

                        int beginIdx = 0;
                        int endIdx = 0;

                        AttributedCharacterIterator attribCharIter = null;

                        attribCharIter = finalAttribStr.getIterator(null);

                        layout = new TextLayout(attribCharIter, frc);
                        // translate
                        drawY += layout.getAscent() + lastDescent;
                        last_height = (drawY - y);
                        lastDescent = layout.getDescent() + layout.getLeading();

                        // right-align the key and handle l-r and r-l justification
                        float width = layout.getAdvance();
                        // Right-aligns the key: with a 60-pixel key column and a 45-pixel key,
                        // drawX moves 15 to the right, and the half padding below adds 3 more.
                        drawX += (kWidth - width);
                        float dx = 0f;
                        if( !layout.isLeftToRight() )
                            dx = fWidth - layout.getAdvance() - labelPadXHalf;
                        else
                            dx += labelPadXHalf;

                        // grab the distace from the node to draw at.  The best
                        // way to do this is to not worry if the Y offset has any
                        // real meaning, and just draw to the height this Text
                        // starts at from locStores.
                        if(drawYidx < drawYArr.length) {
                            // The cached baseline overrides the running one, which lines a key up
                            // with a taller value on the same row.
                            drawY = drawYArr[drawYidx] + y;
                        } else {
                            // Fallback when the map has more entries than at recalculate: the
                            // cached and current labels are printed to standard error and drawing
                            // continues with the running baseline.
                            System.err.println(
                                "looks like a concurrency issue...number of " +
                                "entries in nameval map changed");
                            for(int z=0;z<drawYArr.length;z++) {
                                System.err.println("old label drawYLbls["+z+"] = "
                                + UtilFunctions.getStringFromAttributedString(
                                        drawYLbls[z]) +
                                ", new = " + UtilFunctions.
                                    getStringFromAttributedString(finalAttribStr));
                            }
                            System.err.println("old label drawYLbls["+drawYidx+"] = "
                                    + "outOfRange" +
                                    ", new = " + UtilFunctions.
                                        getStringFromAttributedString(finalAttribStr));
                            drawY = y + last_height;
                        }
                        // render the layout
                        InternalDescUtil.getTopologyDescInstance().
                                getRenderer().renderText(buffer, layout, new Font(map), lastLabel, drawX + dx, drawY);

                        // handle splits
                        lastIdx = charIdx;
                        ++idx;
                    }
                }
                drawYidx++;
            }
            // The values column starts at the key column width plus the zoomed gap, rounded: 60 +
            // 10 * 1.5 gives an offset of 75. kWidth here is the value read for the last key that
            // passed the size test, and stays 0 if none did.
            int numPixels = ((Integer)nodeD._getAttribute(location,
                                LabelAttribute.NAMEVALUEDISTANCE)).intValue();
            x += (int)Math.round(kWidth + (numPixels * zoomFactor));

            // The values pass restarts the running baseline and the row index, so value i lines up
            // with key i.
            last_height = 0;
            drawYidx = 0;
            // draw the values
            lastDescent = 0f;
            while(valIter.hasNext()) {
                // Apply attributes to entire string.
                AttributedString attribStr = (AttributedString)valIter.next();

                // Get the max font size, and use that for all the text.
                if ( attribStr != null )
                {
                    Iterator iter = attribStr.getIterator().getAllAttributeKeys().iterator();

                    boolean foundSizeAttr = false; // Let's see if the size attribute was found
                    while ( iter.hasNext()
                            && foundSizeAttr == false )
                    {
                        if ( TextAttribute.SIZE == iter.next() )
                            foundSizeAttr = true;
                    }

                    Float tempSize = null;
                    float tempSizefl = -1f;
                    // Iterate over the entire string and see if there is a font size
                    // attribute.
                    if ( foundSizeAttr == true )
                    {
                        AttributedCharacterIterator attribIter = attribStr.getIterator();
                        for( char c = attribIter.first();
                            c != CharacterIterator.DONE;
                            c = attribIter.next() )
                        {
                            tempSize = (Float)(attribIter.getAttribute(TextAttribute.SIZE));
                            if ( tempSize != null )
                            {
                                tempSizefl = tempSize.floatValue();
                                if ( maxFontSize < tempSizefl )
                                    maxFontSize = tempSizefl;
                            }
                        }
                    }
                }

                float newsize = maxFontSize * (float) zoomFactor;
                if (newsize <= 0f) {
                    newsize = 1f;
                }

                int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();


                if ( newsize > minFontSize){
                // Apply attributes to entire string.

                // Get the entire font attributes
                Map map = Collections.synchronizedMap(new HashMap());
                Map orig_f_attribs = orig_f.getAttributes();
                map.putAll(orig_f_attribs);

                String final_fontFamily = orig_f.getFamily();
                float final_fontSize = orig_f.getSize2D() * (float) zoomFactor;
                int final_fontStyle = orig_f.getStyle();

                Map attribStrMap = null;

                // if user provided attributes, apply those now
                if ( attribStr != null )
                {
                    attribStrMap = attribStr.getIterator().getAttributes();
                    if ( attribStrMap != null ) {
                        map.putAll(attribStrMap);
                    }
                    String fontFamily = (String)(attribStrMap.get(TextAttribute.FAMILY));
                    if(fontFamily != null) {
                        final_fontFamily = fontFamily;
                    }
                    Float fontSize = (Float)(attribStrMap.get(TextAttribute.SIZE));
                    if(fontSize != null) {
                        final_fontSize = fontSize.floatValue();
                    }
                }

                Font new_f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));

                // Dont forget to apply to the size attribute!
                Float tempFloat = (Float)map.get(TextAttribute.SIZE);
                if(tempFloat != null) {
                    map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * (float) zoomFactor));
                }

                // this is only here to get the imageBounds for adjusting the
                // vertical image height and draw offset.
                ImageGraphicAttribute imgGraphicAttr =
                                            (ImageGraphicAttribute)(
                                                map.get(TextAttribute.
                                                    CHAR_REPLACEMENT));
                // The map's CHAR_REPLACEMENT, from the first character of the value, supplies the
                // image height used when a value is only an image.
                Rectangle2D imgBounds = null;
                if ( imgGraphicAttr != null )
                {
                    imgBounds = imgGraphicAttr.getBounds();
                }


                boolean highlight = ((Boolean)nodeD.getAttribute(
                                        NodeAttribute.HIGHLIGHTED)).booleanValue();
                if(highlight) {
                    if(InternalDescUtil.isOutside(location)) {
                        map.put(TextAttribute.BACKGROUND,
                            nodeD.getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                    } else {
                        map.put(TextAttribute.BACKGROUND, new Color(0,0,0,0));
                    }
                } else {
                    Object bgColor = null;
                    // Check if a background color was applied to the
                    // attributed string.
                    if ( attribStr != null )
                    {
                        bgColor = attribStrMap.get( java.awt.font.TextAttribute.BACKGROUND );
                    } else {
                        // Check if a background color was applied to the advanced label
                        bgColor = nodeD._getAttribute(location, LabelAttribute.BACKGROUNDCOLOR);
                    }

                    if(bgColor == LabelAttribute.BACKGROUNDCOLOR_NODECOLOR) {
                        if(InternalDescUtil.isOutside(location)) {
                            map.put(TextAttribute.BACKGROUND,
                                    nodeD.getAttribute(
                                        NodeAttribute.BACKGROUNDCOLOR));
                        } else {
                            map.put(TextAttribute.BACKGROUND, new Color(0,0,0,0));
                        }
                    } else if(bgColor instanceof Color) {
                        map.put(TextAttribute.BACKGROUND, bgColor);
                    }
                }

                // set back to regular bg color
                setColorChoiceLabel(buffer, nodeD,location);

                FontRenderContext frc = null;
                frc = buffer.getFontRenderContext();

                String lastLabel = null;
                if (drawFull) {
                    kWidth = (float)((Double)locStore.get(FULL_KEYLABEL_WIDTH)).doubleValue();
                    fWidth = (float)((Double)locStore.get(FULL_LABEL_WIDTH)).doubleValue();
                } else {
                    kWidth = (float)((Double)locStore.get(NORMAL_KEYLABEL_WIDTH)).doubleValue();
                    fWidth = (float)((Double)locStore.get(NORMAL_LABEL_WIDTH)).doubleValue();
                }

                lastLabel = UtilFunctions.getStringFromAttributedString( attribStr );

                if (lastLabel.length() > 0) {
                    // Add attribute to temp string
                    AttributedString finalAttribStr =
                        new AttributedString (lastLabel, map);
                    if(attribStr != null) {
                        applyAttrsToRanges(attribStr, lastLabel, finalAttribStr, zoomFactor);
                    }
                    float drawX = x;
                    float drawY = y + last_height;

                    int idx = 0;
                    int charIdx = lastLabel.length();
                    int lastIdx = 0;

                    TextLayout layout = null;
                    String str = null;

                    int beginIdx = 0;
                    int endIdx = 0;

                    AttributedCharacterIterator attribCharIter = null;

                    attribCharIter = finalAttribStr.getIterator(null);

                    layout = new TextLayout(attribCharIter, frc);

                    // translate
                    float ascent = layout.getAscent();
                    float descent = layout.getDescent();

                    drawY += layout.getAscent() + lastDescent;
                    last_height = (drawY - y);

                    // there could a case where the label is just an image,
                    // so the ascent & descent will be 0, so we will do the
                    // following to adjust the final displayed layout.
                    if ( ((ascent == 0) && (descent == 0)) &&
                        (imgBounds != null))
                    {
                        // A value consisting only of an image reports ascent and descent of 0;
                        // using the image height as descent pushes the running baseline below the
                        // image.
                        descent = new Double(imgBounds.getHeight()).floatValue();
                    }

                    lastDescent = descent + layout.getLeading();

                    // handle l-r and r-l justification
                    float dx = 0f;
                    if( !layout.isLeftToRight() )
                        dx = fWidth - layout.getAdvance() - labelPadXHalf;
                    else
                        dx += labelPadXHalf;

                    // grab the distace from the node to draw at.  The best
                    // way to do this is to not worry if the Y offset has any
                    // real meaning, and just draw to the height this Text
                    // starts at from locStores.
                    if(drawYidx < drawYArr.length) {
                        drawY = drawYArr[drawYidx] + y;
                    } else {
                        System.err.println(
                            "looks like a concurrency issue...number of " +
                            "entries in nameval map changed");
                        for(int z=0;z<drawYArr.length;z++) {
                            System.err.println("old label drawYLbls["+z+"] = "
                            + UtilFunctions.getStringFromAttributedString(
                                    drawYLbls[z]) +
                            ", new = " + UtilFunctions.
                                getStringFromAttributedString(finalAttribStr));
                        }
                        System.err.println("old label drawYLbls["+drawYidx+"] = "
                                + "outOfRange" +
                                ", new = " + UtilFunctions.
                                    getStringFromAttributedString(finalAttribStr));
                        drawY = y + last_height;
                    }
                    // handle cases where there are labels, and images, so that
                    // images don't draw "on top"  of the label text.
                    if ( ascent == 0f ) {
                        drawY = y + last_height;
                    }
                    // render the layout
                    InternalDescUtil.getTopologyDescInstance().
                            getRenderer().renderText(buffer, layout, new Font(map), lastLabel, drawX + dx, drawY);

                    // handle splits
                    lastIdx = charIdx;
                }
                }
                drawYidx++;
            }
        }

        /**
         * Caches the padded total width and height of both columns; getLabelBounds also writes the
         * key column width and the per-row baselines that draw needs.
         */
        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if(locStore == null) {
                locStore = new Hashtable();
                nodeD.locStores.put(NodeDesc.intToInteger[location], locStore);
            }
            DoubleDimension labelBounds = getLabelBounds(locStore, nodeD, location, zoomFactor, drawFull);
            double width = labelBounds.getWidth();
            double height = labelBounds.getHeight();

            if(drawFull) {
                locStore.put(FULL_LABEL_WIDTH,  new Double(width+labelPadX));
                locStore.put(FULL_LABEL_HEIGHT, new Double(height));
            } else {
                locStore.put(NORMAL_LABEL_WIDTH,  new Double(width + labelPadX));
                locStore.put(NORMAL_LABEL_HEIGHT, new Double(height));
            }
        }


        private DoubleDimension getLabelBounds(Hashtable locStore,
                                        NodeDesc nodeD, int location,
                                        double zoomFactor, boolean drawFull)
        {
            Map nameValMap = (Map)nodeD._getAttribute(location, LabelAttribute.NAMEVALUEMAP);
            return getLabelBounds(locStore, nodeD, location, zoomFactor, drawFull, nameValMap);
        }
        /**
         * Measures keys, then values, each as a single line with its own merged attributes, and
         * records for each row the lower of the key and value baselines. Width is the key column
         * plus the zoomed NAMEVALUEDISTANCE plus the widest value; height is the larger of the two
         * columns' summed line heights. An empty map returns 0 by 0 without writing the key width
         * or the row arrays.
         */
        private DoubleDimension getLabelBounds(Hashtable locStore,
                                        NodeDesc nodeD, int location,
                                        double zoomFactor, boolean drawFull,
                                        Map nameValueMap)
        {
            if(nameValueMap.size() == 0) {
                return new DoubleDimension(0,0);
            }

            float last_height = 0f;
            float lastDescent = 0f;

            double total_width = 0;
            double total_height = 0;
            double temp_total_width = 0;
            double temp_total_height = 0;
            int idx = 0;

            Set keySet = nameValueMap.keySet();
            int numKeys = keySet.size();
            Iterator keyIter = keySet.iterator();
            // Rows are sized from the key count; values are indexed by the same counter, which
            // relies on keySet and values of one map iterating in matching order.
            float[] drawYArr = new float[numKeys];
            AttributedString[] drawYLbls = new AttributedString[numKeys];
            Iterator valIter = nameValueMap.values().iterator();
            // first the names
            while (keyIter.hasNext()) {
                AttributedString attribStr = (AttributedString)keyIter.next();
                String nodeLabel = null;
                if ( attribStr != null )
                {
                    nodeLabel = UtilFunctions.getStringFromAttributedString( attribStr );
                }
                double width = 0;
                double height = 0;

                Font orig_f = (Font)nodeD._getAttribute(location,
                                                LabelAttribute.FONT);
                // Apply attributes to entire string.

                // Get the entire font attributes
                Map orig_f_attribs = orig_f.getAttributes();
                Map map = Collections.synchronizedMap(new HashMap());
                map.putAll(orig_f_attribs);

                String final_fontFamily = orig_f.getFamily();
                float final_fontSize = orig_f.getSize2D() * (float) zoomFactor;
                if (final_fontSize <= 0f) {
                    final_fontSize = 1f;
                }
                int final_fontStyle = orig_f.getStyle();

                int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();

                FontRenderContext frc = null;
                boolean antialias = ((Boolean)nodeD._getAttribute(location,
                                                LabelAttribute.ANTIALIAS)).booleanValue();

                frc = new FontRenderContext(null, antialias, false);

                Map attribStrMap = null;

                // if user provided attributes, apply those now
                if ( attribStr != null )
                {
                    attribStrMap = attribStr.getIterator().getAttributes();
                    if ( attribStrMap != null ) {
                        map.putAll(attribStrMap);
                    }
                    String fontFamily = (String)(attribStrMap.get(TextAttribute.FAMILY));
                    if(fontFamily != null) {
                        final_fontFamily = fontFamily;
                    }
                    Float fontSize = (Float)(attribStrMap.get(TextAttribute.SIZE));
                    if(fontSize != null) {
                        final_fontSize = fontSize.floatValue() * (float) zoomFactor;
                    }
                }

                Font new_f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));

                // Dont forget to apply to the size attribute!
                Float tempFloat = (Float)map.get(TextAttribute.SIZE);
                if(tempFloat != null) {
                    map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * (float) zoomFactor));
                }

                // Add attribute to temp string
                AttributedString finalAttribStr =
                    new AttributedString (nodeLabel, map);
                applyAttrsToRanges(attribStr, nodeLabel, finalAttribStr, zoomFactor);

                // Each key's baseline is the previous baseline plus the previous line's descent
                // and leading plus this line's ascent, as in draw; the heights for the total are
                // summed separately as ascent plus descent plus leading.
                float drawY = last_height;
                float ascent = 0f;
                float descent = 0f;
                float leading = 0f;

                TextLayout layout = null;
                String str = null;

                AttributedCharacterIterator attribCharIter = null;

                attribCharIter = finalAttribStr.getIterator(null);

                layout = new TextLayout(attribCharIter, frc);

                // translate
                ascent = layout.getAscent();
                descent = layout.getDescent();
                leading = layout.getLeading();

                // Handle the case where a font size doesn't exist, and the
                // actual size is smaller than the minSize.  In this case, the
                // bounding box dimensions are 1x1, and it won't draw.

                if ((ascent == 1) && (descent == 1) && (leading == 1) &&
                            (final_fontSize <= minFontSize)) {
                    // increase the width by the font size, and
                    // reuse the final_fontSize as overall height.
                    height = final_fontSize;
                    width = Math.max(width, final_fontSize);
                } else {
                    height += ascent + descent + leading;
                    width = Math.max(width, layout.getAdvance());
                }



                drawY += layout.getAscent() + lastDescent;
                last_height = drawY;
                lastDescent = layout.getDescent() + layout.getLeading();

                // Row i's baseline is stored relative to the top of the content; drawYLbls keeps
                // the measured string for the diagnostic output in draw.
                drawYArr[idx] = drawY;
                drawYLbls[idx] = finalAttribStr;

                // Key column: heights add up and the width is the widest key.
                total_height += height;
                if(width > total_width) {
                    total_width = width;
                }
                ++idx;
            }

            last_height = 0;
            lastDescent = 0f;
            idx = 0;
            // now the values
            while(valIter.hasNext()) {
                AttributedString attribStr = (AttributedString)valIter.next();
                String nodeLabel = null;
                if ( attribStr != null )
                {
                    nodeLabel = UtilFunctions.getStringFromAttributedString( attribStr );
                }
                double width = 0;
                double height = 0;

                    Font orig_f = (Font)nodeD._getAttribute(location,
                                                    LabelAttribute.FONT);
                    // Apply attributes to entire string.

                    // Get the entire font attributes
                    Map orig_f_attribs = orig_f.getAttributes();
                    Map map = Collections.synchronizedMap(new HashMap());
                    map.putAll(orig_f_attribs);

                    String final_fontFamily = orig_f.getFamily();
                    float final_fontSize = orig_f.getSize2D() * (float) zoomFactor;
                    if (final_fontSize <= 0f) {
                        final_fontSize = 1f;
                    }
                    int final_fontStyle = orig_f.getStyle();

                    int minFontSize = ((Integer)nodeD._getAttribute(location, LabelAttribute.MINFONTSIZE)).intValue();

                    FontRenderContext frc = null;
                    boolean antialias = ((Boolean)nodeD._getAttribute(location,
                                                    LabelAttribute.ANTIALIAS)).booleanValue();

                    frc = new FontRenderContext(null, antialias, false);

                    Map attribStrMap = null;

                    // if user provided attributes, apply those now
                    if ( attribStr != null )
                    {
                        attribStrMap = attribStr.getIterator().getAttributes();
                        if ( attribStrMap != null ) {
                            map.putAll(attribStrMap);
                        }
                        String fontFamily = (String)(attribStrMap.get(TextAttribute.FAMILY));
                        if(fontFamily != null) {
                            final_fontFamily = fontFamily;
                        }
                        Float fontSize = (Float)(attribStrMap.get(TextAttribute.SIZE));
                        if(fontSize != null) {
                            final_fontSize = fontSize.floatValue() * (float) zoomFactor;
                        }
                    }

                    Font new_f = new Font(final_fontFamily, final_fontStyle, Math.round(final_fontSize));

                    // Dont forget to apply to the size attribute!
                    Float tempFloat = (Float)map.get(TextAttribute.SIZE);
                    if(tempFloat != null) {
                        map.put(TextAttribute.SIZE, new Float(tempFloat.floatValue() * (float) zoomFactor));
                    }

                    // Add attribute to temp string
                    AttributedString finalAttribStr =
                        new AttributedString (nodeLabel, map);
                    applyAttrsToRanges(attribStr, nodeLabel, finalAttribStr, zoomFactor);

                    float drawY = last_height;
                    float ascent = 0f;
                    float descent = 0f;
                    float leading = 0f;

                    TextLayout layout = null;
                    String str = null;

                    AttributedCharacterIterator attribCharIter = null;

                    attribCharIter = finalAttribStr.getIterator(null);

                    layout = new TextLayout(attribCharIter, frc);

                    // translate
                    ascent = layout.getAscent();
                    descent = layout.getDescent();
                    leading = layout.getLeading();

                    // Handle the case where a font size doesn't exist, and the
                    // actual size is smaller than the minSize.  In this case, the
                    // bounding box dimensions are 1x1, and it won't draw.

                    if ((ascent == 1) && (descent == 1) && (leading == 1) &&
                            (final_fontSize <= minFontSize)) {
                        // increase the width by the font size, and
                        // reuse the final_fontSize as overall height.
                        height = final_fontSize;
                         width = Math.max(width, final_fontSize);
                     } else {
                        height += ascent + descent + leading;
                        width = Math.max(width, layout.getAdvance());
                    }


                    drawY += layout.getAscent() + lastDescent;
                    last_height = drawY;
                    lastDescent = layout.getDescent() + layout.getLeading();

                    // Keeps the lower baseline of key and value for the row. Keys at 10 and 24
                    // with values at 12 and 29 give rows at 12 and 29, so in draw both the key and
                    // the value of the second row sit at y+29.
                    if(drawY > drawYArr[idx]) {
                        // keep the larger offset of the name and the value
                        drawYArr[idx] = drawY;
                    }

                    // The value replaces the key as the stored label for this row.
                    drawYLbls[idx] = finalAttribStr;
                    temp_total_height += height;
                    if(width > temp_total_width) {
                        temp_total_width = width;
                    }
                ++idx;
            }
            // The key column width is cached per mode for draw, which uses it both to right-align
            // keys and to place the values column.
            if(drawFull){
                locStore.put(FULL_KEYLABEL_WIDTH, new Double(total_width));
            } else {
                locStore.put(NORMAL_KEYLABEL_WIDTH, new Double(total_width));
            }
            if(temp_total_height > total_height) {
                total_height = temp_total_height;
            }
            int numPixels = ((Integer)nodeD._getAttribute(location,
                                LabelAttribute.NAMEVALUEDISTANCE)).intValue();
            // A widest key of 40, a gap of 10 at zoom 1 and a widest value of 70 give 120;
            // recalculate then stores 126 after adding labelPadX.
            total_width = total_width + (numPixels * zoomFactor) + temp_total_width;
            locStore.put(DRAW_Y_ARR, drawYArr);
            locStore.put(DRAW_Y_LBLS_ARR, drawYLbls);

            return new DoubleDimension(total_width, total_height);
        }

        /**
         * Requires a prior recalculate for this mode; there is no fallback for a missing store or
         * entry.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if(drawFull){
                result = (Double)locStore.get(FULL_LABEL_WIDTH);
            } else {
                result = (Double)locStore.get(NORMAL_LABEL_WIDTH);
            }
            return result.doubleValue();
        }
        public double getHeight(NodeDesc nodeD, int location, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            Double result = null;
            if(drawFull){
                result = (Double)locStore.get(FULL_LABEL_HEIGHT);
            } else {
                result = (Double)locStore.get(NORMAL_LABEL_HEIGHT);
            }
            return result.doubleValue();
        }

        /**
         * Same per-character copy, zoomed SIZE and zoomed inline images as
         * AttributedLabelType.applyAttrsToRanges; a null attributed string does nothing, which
         * lets getLabelBounds call it unconditionally.
         */
        private void applyAttrsToRanges(AttributedString attribStr,
                                        String lastLabel,
                                        AttributedString finalAttribStr,
                                        double zoomFactor) {
            if(attribStr!= null)
            {
                AttributedCharacterIterator attribIter = attribStr.getIterator();

                for( char c = attribIter.first();
                     c != CharacterIterator.DONE;
                     c = attribIter.next() )
                {
                    if ( attribIter.getIndex() >= lastLabel.length() ) {
                        c = CharacterIterator.DONE;
                    } else {

                        // get all the attributes for adding to our
                        // helper temp string.
                        Map attrMap = attribIter.getAttributes();
                        finalAttribStr.addAttributes( attrMap,
                            attribIter.getIndex(),
                            attribIter.getIndex()+1 );

                        Float tempFloat;
                        tempFloat = (Float)(attribIter.getAttribute(TextAttribute.SIZE));
                        if(tempFloat != null) {
                            float tempFloatfl = tempFloat.floatValue();
                            finalAttribStr.addAttribute(TextAttribute.SIZE, new Float(tempFloatfl * (float) zoomFactor), attribIter.getIndex(),
                                    attribIter.getIndex()+1);
                        }

                        ImageGraphicAttribute imgGraphicAttr = (ImageGraphicAttribute)(attribIter.getAttribute(TextAttribute.CHAR_REPLACEMENT));

                        if ( imgGraphicAttr != null )
                        {
                            Rectangle2D imgBounds = imgGraphicAttr.getBounds();
                            BufferedImage bi = new BufferedImage((int)Math.round(imgBounds.getWidth() + .5), (int)Math.round(imgBounds.getHeight() + .5), BufferedImage.TYPE_INT_ARGB);
                            Graphics2D imgBuffer = bi.createGraphics();
                            imgGraphicAttr.draw(imgBuffer, 0, 0);
                            Image zoomedBI = bi.getScaledInstance((int)Math.round(bi.getWidth() * zoomFactor), (int)Math.round(bi.getHeight() * zoomFactor), Image.SCALE_SMOOTH);


                            finalAttribStr.addAttribute(TextAttribute.CHAR_REPLACEMENT,
                                           new ImageGraphicAttribute(zoomedBI, imgGraphicAttr.getAlignment()),
                                            attribIter.getIndex(),
                                           attribIter.getIndex()+1);
                        }
                    }
                }

            }
        }

        /**
         * Searches every key and then every value, returning on the first match, and skips null
         * entries. With no map, lbl is still null in the else branch, so the result is false.
         */
        public boolean contains(NodeDesc nodeD, int location, boolean inside,
                                boolean case_sensitive, Object obj)
        {
            if(!(obj instanceof String)) return false;
            String obj_str = (String)obj;
            String lbl = null;
            String objUpperCase = obj_str.toUpperCase();
            //get current buffer's data
            Map nameValMap = (Map)nodeD.getAttribute(location, inside, LabelAttribute.NAMEVALUEMAP);
            if (nameValMap != null) {
                Iterator keyIter = nameValMap.keySet().iterator();
                Iterator valIter = nameValMap.values().iterator();
                AttributedString attribStr = null;
                while(keyIter.hasNext()) {
                    attribStr =
                      (AttributedString)keyIter.next();
                    if ( attribStr != null ) {
                        lbl = UtilFunctions.getStringFromAttributedString( attribStr );
                        if(case_sensitive) {
                            if(lbl.indexOf(obj_str) != -1) return true;
                        } else {
                            if(lbl.toUpperCase().indexOf(objUpperCase) != -1) return true;
                        }
                    }
                }
                while(valIter.hasNext()) {
                    attribStr =
                      (AttributedString)valIter.next();
                    if ( attribStr != null ) {
                        lbl = UtilFunctions.getStringFromAttributedString( attribStr );
                        if(case_sensitive) {
                            if(lbl.indexOf(obj_str) != -1) return true;
                        } else {
                            if(lbl.toUpperCase().indexOf(objUpperCase) != -1) return true;
                        }
                    }
                }
            } else {
                if(case_sensitive) {
                    if(lbl != null
                        && lbl.indexOf(obj_str) != -1) return true;
                } else {
                    if(lbl != null
                        && lbl.toUpperCase().indexOf(objUpperCase) != -1) return true;
                }
            }
            return false;
        }
    }

    //------------------------------------------------------------------------

    protected static class ImageType extends ContentType {
        private static final boolean debug = false;
        private void log(String s) {
            System.out.println("ImageDesc: " + s);
        }

        public String toString() {
            return "ContentType.IMAGE";
        }

        /**
         * Only a change to IMAGE alters what this type shows.
         */
        public boolean changesActiveContent(ContentAttribute attribute) {
            return attribute == ImageAttribute.IMAGE;
        }


        /**
         * Draws the image scaled into the size cached by recalculate. With horizontal false it
         * prefers IMAGE_SUBSTITUTE and falls back to IMAGE; recalculate measures IMAGE only, so a
         * substitute is stretched to IMAGE's cached size. A 32 by 16 image cached at 48 by 24 maps
         * source (0,0)-(32,16) onto (x,y)-(x+48,y+24).
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD, int location, double zoomFactor, boolean drawFull, boolean horizontal)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);

            Image image;
            if(horizontal) {
                image = (Image)nodeD._getAttribute(location,
                                                    ImageAttribute.IMAGE);
            } else {
                image = (Image)nodeD._getAttribute(location, ImageAttribute.IMAGE_SUBSTITUTE);
                if(image == null) {
                    image = (Image)nodeD._getAttribute(location, ImageAttribute.IMAGE);
                }
            }

            int imageWidth = Math.round(image.getWidth(null));
            int imageHeight = Math.round(image.getHeight(null));
            int zoomedWidth = ((Integer)locStore.get(WIDTH)).intValue();
            int zoomedHeight = ((Integer)locStore.get(HEIGHT)).intValue();

            int rightX = x + zoomedWidth;
            int bottomY = y + zoomedHeight;
            String imageSource = (String)nodeD._getAttribute(location,
                                                ImageAttribute.IMAGE_SOURCE);
            // With an IMAGE_SOURCE string set, a RenderingHints map carrying it under
            // SVGGraphics.IMAGE_SOURCE is built on the first draw, cached in the store and applied
            // before drawImage, so a graphics implementation that reads that hint sees the image's
            // source.
            if(imageSource != null) {
                Map imageSourceMap = (Map)locStore.get(IMAGE_SOURCE_MAP);
                if(imageSourceMap == null) {
                    imageSourceMap = new RenderingHints(
                                        SVGGraphics.IMAGE_SOURCE,
                                        imageSource);
                    locStore.put(IMAGE_SOURCE_MAP, imageSourceMap);
                }
                buffer.setRenderingHints(imageSourceMap);
            }
            buffer.drawImage(image, x, y, rightX, bottomY, 0, 0, imageWidth, imageHeight, null);
        }

        /**
         * Caches the image size for the location: multiplied by zoomFactor and rounded when
         * RESIZE_ON_ZOOM is true, the image's own size otherwise. drawFull plays no part, so both
         * modes share one WIDTH and HEIGHT entry. A 32 by 16 image at zoom 1.5 stores 48 by 24.
         */
        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if(locStore == null) {
                locStore = new Hashtable();
                nodeD.locStores.put(NodeDesc.intToInteger[location], locStore);
            }
            Image image = (Image)nodeD._getAttribute(location, ImageAttribute.IMAGE);
            Boolean resizeOnZoom = ((Boolean)nodeD._getAttribute(location, ImageAttribute.RESIZE_ON_ZOOM)).booleanValue();
            int imageWidth;
            int imageHeight;
            if(resizeOnZoom) {
                imageWidth = (int)Math.round(image.getWidth(null)*zoomFactor);
                imageHeight = (int)Math.round(image.getHeight(null)*zoomFactor);
            } else {
                imageWidth = Math.round(image.getWidth(null));
                imageHeight = Math.round(image.getHeight(null));
            }
            locStore.put(WIDTH, new Integer(imageWidth));
            locStore.put(HEIGHT, new Integer(imageHeight));

        }

        /**
         * Returns the cached WIDTH as a double, or 0 when the location has no store yet.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if (locStore != null) {
                return ((Integer)locStore.get(WIDTH)).intValue();
            }
            return 0.0;
        }

        public double getHeight(NodeDesc nodeD, int location, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if (locStore != null) {
                return ((Integer)locStore.get(HEIGHT)).intValue();
            }
            return 0.0;
        }


        public boolean contains(NodeDesc nodeD, int location, boolean inside,
                                boolean case_sensitive, Object obj)
        {
            // dont handle image search
            return false;
        }
    }

    //------------------------------------------------------------------------

    protected static class GlyphType extends ContentType {
        private static final boolean debug = false;
        private void log(String s) {
            System.out.println("GlyphDesc: " + s);
        }

        public String toString() {
            return "ContentType.GLYPH";
        }

        /**
         * Only a change to GLYPH alters what this type shows.
         */
        public boolean changesActiveContent(ContentAttribute attribute) {
            return attribute == GlyphAttribute.GLYPH;
        }

        /**
         * Fills and outlines the shape for the pointed glyph types: the fill is the highlight
         * colour or the node background, and the outline is the glyph COLOR through the mute rule.
         * local_location picks the shape: 1 gives a rectangle, 2 a pentagon with its tip at the
         * top centre, 3, 4, 5 and 22 one pointing right, 6 one pointing down, and 7, 8 and 9 one
         * pointing left; any other value draws nothing. The caller draws the inner marks
         * afterwards, still in the outline colour.
         */
        protected static void drawPointedPentagon(Graphics2D buffer, NodeDesc nodeD, int location, int local_location, int x, int y, int width, int height, int halfWidth, int halfHeight, int thirdWidth, int thirdHeight) {
            if(nodeD.getAttribute(NodeAttribute.HIGHLIGHTED) == Boolean.TRUE) {
                    buffer.setColor((Color)nodeD.getAttribute(
                                        NodeAttribute.HIGHLIGHTCOLOR));
            } else {
                // by default fill it in with the node background color
                buffer.setColor((Color)nodeD.getAttribute(
                                                NodeAttribute.BACKGROUNDCOLOR));
            }
            Color glyphColor = (Color)nodeD._getAttribute(location,
                                                            GlyphAttribute.COLOR);
            int[] xs = new int[5];
            int[] ys = new int[5];
            switch (local_location) {
            case 1:
                // width-1 and height-1 keep the shape inside width by height pixels, since
                // drawRect covers one pixel more than its size.
                buffer.fillRect(x, y, width-1, height-1);
                setColorChoice(buffer, nodeD,glyphColor);
                buffer.drawRect(x, y, width-1, height-1);
                break;

            case 2:
                // Tip at the top: for height 12 (thirdHeight 4) the sides rise from the bottom to
                // y+4 and meet at (x+halfWidth, y).
                xs[0] = x;              ys[0] = y + height-1;
                xs[1] = x + width-1;    ys[1] = y + height-1;
                xs[2] = x + width-1;    ys[2] = y + height - thirdHeight*2;
                xs[3] = x + halfWidth;  ys[3] = y;
                xs[4] = x;          ys[4] = y + height - thirdHeight*2;

                buffer.fillPolygon(xs,ys,5);
                setColorChoice(buffer, nodeD,glyphColor);
                buffer.drawPolygon(xs,ys,5);

                break;

            case 3:
            case 4:
            case 5:
            case 22:
                // Tip on the right: for width 12 (thirdWidth 4) the body ends at x+7 and the tip
                // is at (x+11, y+halfHeight).
                xs[0] = x;                  ys[0] = y+height-1;
                xs[1] = x + thirdWidth*2-1; ys[1] = y+height-1;
                xs[2] = x + width-1;        ys[2] = y + halfHeight;
                xs[3] = x + thirdWidth*2-1; ys[3] = y;
                xs[4] = x;          ys[4] = y;

                buffer.fillPolygon(xs,ys,5);
                setColorChoice(buffer, nodeD,glyphColor);
                buffer.drawPolygon(xs,ys,5);

                break;

            case 6:
                // Tip at the bottom: the sides run down to y+2*thirdHeight-1 and meet at
                // (x+halfWidth, y+height-1).
                xs[0] = x;              ys[0] = y;
                xs[1] = x;              ys[1] = y +(thirdHeight*2)-1;
                xs[2] = x + halfWidth;  ys[2] = y + height-1;
                xs[3] = x + width-1;    ys[3] = y + (thirdHeight * 2)-1;
                xs[4] = x + width-1;    ys[4] = y;

                buffer.fillPolygon(xs,ys,5);
                setColorChoice(buffer, nodeD,glyphColor);
                buffer.drawPolygon(xs,ys,5);
                break;

            case 7:
            case 8:
            case 9:
                // Tip on the left: the body starts at x+width-2*thirdWidth and the tip is at (x,
                // y+halfHeight).
                xs[0] = x + width-1;                ys[0] = y + height-1;
                xs[1] = x + width-1;                ys[1] = y;
                xs[2] = x + width - thirdWidth*2;   ys[2] = y;
                xs[3] = x;                  ys[3] = y + halfHeight;
                xs[4] = x + width - thirdWidth*2;   ys[4] = y + height-1;

                buffer.fillPolygon(xs,ys,5);
                setColorChoice(buffer, nodeD,glyphColor);
                buffer.drawPolygon(xs,ys,5);
                break;

            default:
                break;
            }

        }
        
        /**
         * Resolves the dynamic glyph types into GLYPH_PLUS, GLYPH_MINUS or GLYPH_NONE from the
         * node's group flag, expand flag and outgoing links. Without a layout node the answer is
         * GLYPH_NONE. All comparisons are by identity with the GlyphAttribute constants and
         * Boolean.TRUE.
         */
        private Integer setGlyphType(NodeDesc nodeD, Integer glyphType) {
            LayoutNode ln = (LayoutNode)nodeD.getAttribute(LayoutManager.LAYOUTNODE);
            if(ln == null) {
                return GlyphAttribute.GLYPH_NONE;
            }
            Node n = ln.getDataNode();
            Boolean expand;
                
            // The plain dynamic type reads the node's own expand flag; the group variant reads the
            // group expand flag.
            if(glyphType == GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS) {
                // singleton node
                expand = 
                    (Boolean)nodeD.getAttribute(InternalDescUtil.NODE_EXPAND);
            } else {
                // subIview group node
                expand = 
                    (Boolean)nodeD.getAttribute(InternalDescUtil.NODE_GROUP_EXPAND);
            }
            
            if((Boolean)nodeD.getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.TRUE) {  
                if(glyphType == GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS) {
                    /*
                     * In the event that this node represents a filtered subIview
                     * then we need to draw the glyph based on whether the 
                     * subIview node has the "right" kind of links out
                     */
                    if(n.getLinksOutCount() == 0) {
                        // if no links out, then no glyph
                        glyphType = GlyphAttribute.GLYPH_NONE;
                    } else if(!InternalNetUtil.hasRealLinksOut(n)) {
                        // if only a compound set of links out
                        // then no glyph
                        glyphType = GlyphAttribute.GLYPH_NONE;
                    }
                }
            } else {
                if(glyphType == GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS_GROUP) {
                    // not in a group, so no group glyph
                    glyphType = GlyphAttribute.GLYPH_NONE;
                }
            }
            
            // Any type still showing becomes MINUS when expanded and PLUS when not, but only if
            // the data node has outgoing links. A non-group node with DYNAMIC_PLUSMINUS, two links
            // out and NODE_EXPAND false resolves to GLYPH_PLUS; with no links out it resolves to
            // GLYPH_NONE.
            if(glyphType != GlyphAttribute.GLYPH_NONE) {
                if(n.getLinksOutCount() > 0) {
                    if(expand != null && expand.booleanValue()) {
                        glyphType = GlyphAttribute.GLYPH_MINUS;
                    } else {
                        glyphType = GlyphAttribute.GLYPH_PLUS;
                    }
                } else {
                    glyphType = GlyphAttribute.GLYPH_NONE;
                }
            }
            return glyphType;
            
        }

        /**
         * Draws from the int[6] cached by recalculate and returns at once when either dimension
         * was cut to 0; the store must exist, so recalculate must have run. Dynamic types are
         * resolved again here, so the drawn shape follows the expand state at drawing time while
         * the size comes from the last recalculate.
         */
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD,
                        int location, double zoomFactor, boolean drawFull, boolean horizontal)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            int[] measurements = (int[])locStore.get(GLYPH_MEASUREMENTS);
            int width = measurements[0];
            int height = measurements[1];

            if(width <= 0 || height <= 0) {
                return;
            }

            int halfWidth = measurements[2];
            int halfHeight = measurements[3];
            int thirdWidth = measurements[4];
            int thirdHeight = measurements[5];

            Integer glyphType = (Integer) nodeD._getAttribute(location,
                                        GlyphAttribute.GLYPH);
            
            // check for group expand glyphs
            if(glyphType == GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS || 
               glyphType == GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS_GROUP) {
                glyphType = setGlyphType(nodeD, glyphType);
            }
            
            if(glyphType == GlyphAttribute.GLYPH_NONE) {
                return;
            }

            if(glyphType == GlyphAttribute.GLYPH_PLUS) {
                if(nodeD.getAttribute(NodeAttribute.HIGHLIGHTED) == Boolean.TRUE) {
                    if(location == 22) {
                        // if highlighted and inside, then use a gradient fill
                        setGlyphFill(buffer, nodeD, x, y, width, height);
                    } else {
                        buffer.setColor((Color)nodeD.getAttribute(
                                    NodeAttribute.HIGHLIGHTCOLOR));
                   }
                   buffer.setColor((Color)nodeD.getAttribute(
                               NodeAttribute.HIGHLIGHTCOLOR));
               } else {
                   // if !highlighted, then use a gradient of the
                   // node background color
                   setGlyphFill(buffer, nodeD, x, y, width, height);
               }
               // Box glyphs: fill with the paint chosen above, outline in grey or the mute link
               // colour, then draw the mark in the glyph colour. For a 9 by 9 box (halfWidth 4)
               // the plus is a vertical line at x+4 from y+2 to y+6 and a horizontal one at y+4
               // from x+2 to x+6, 2 pixels in from each edge.
               buffer.fillRect(x, y, width-1, height-1);

               setGlyphRectColor(buffer, nodeD, location);
               buffer.drawRect(x, y, width-1, height-1);
               setColorChoiceGlyph(buffer, nodeD,location);
               buffer.drawLine(x + halfWidth, y + 2, x + halfWidth, y + height -3);
               buffer.drawLine(x + 2, y + halfHeight, x + width - 3, y + halfHeight);
                //---------------------
            } else if(glyphType == GlyphAttribute.GLYPH_MINUS) {

                if(nodeD.getAttribute(NodeAttribute.HIGHLIGHTED) == Boolean.TRUE) {
                    if(location == 22) {
                    // if highlighted and inside, then use a gradient fill
                    setGlyphFill(buffer, nodeD, x, y, width, height);
                } else {
                    buffer.setColor((Color)nodeD.getAttribute(
                                NodeAttribute.HIGHLIGHTCOLOR));
                   }
               } else {
                   // if !highlighted, then use a gradient of the
                   // node background color
                   setGlyphFill(buffer, nodeD, x, y, width, height);
               }
               // Same box as PLUS, with only the horizontal bar.
               buffer.fillRect(x, y, width-1, height-1);
               setGlyphRectColor(buffer, nodeD, location);
               buffer.drawRect(x, y, width-1, height-1);
               setColorChoiceGlyph(buffer, nodeD,location);
               buffer.drawLine(x + 2, y + halfHeight, x + width - 3, y + halfHeight);
            //---------------------
            } else if(glyphType == GlyphAttribute.GLYPH_POINTEDPLUS) {
                int local_location = location;
                // Outside locations are reduced by 8 so they share the switch cases of
                // drawPointedPentagon and of the marks below.
                if(InternalDescUtil.isOutside(local_location)) {
                    local_location -= 8;
                }
                drawPointedPentagon(buffer, nodeD, location, local_location, x,y,width,height,halfWidth,halfHeight,thirdWidth,thirdHeight);

                switch (local_location) {
                    case 1:
                    {
                        buffer.drawLine(x + halfWidth, y + 2, x + halfWidth, y + height -3);
                        buffer.drawLine(x + 2, y + halfHeight, x + width - 3, y + halfHeight);
                    } break;
                    case 2:
                    {
                        // For height 12 (thirdHeight 4) the bar is at y+7 and the vertical line
                        // runs from y+9 up to y+5, centred in the body below the tip.
                        buffer.drawLine(x + 2, y + height-thirdHeight-1, x + width - 3, y + height - thirdHeight-1);
                        buffer.drawLine(x + halfWidth, y + height -3, x + halfWidth, y + height+1 - thirdHeight*2);
                    } break;
                    case 3:
                    case 4:
                    case 5:
                    case 22:
                    {
                        // The cross sits in the rectangular body, not the tip: for width 12
                        // (thirdWidth 4) the vertical line is at x+4 and the horizontal one runs
                        // from x+2 to x+6.
                        buffer.drawLine(x + thirdWidth, y + 2, x + thirdWidth, y + height -3);
                        buffer.drawLine(x + 2, y + halfHeight, x -2 + thirdWidth*2, y + halfHeight);
                    } break;
                    case 6:
                    {
                        // Bar at y+thirdHeight and vertical line from y+2 to y+2*thirdHeight-2,
                        // that is y+4 and y+2 to y+6 for height 12.
                        buffer.drawLine(x + 2, y + thirdHeight, x + width - 3, y + thirdHeight);
                        buffer.drawLine(x + halfWidth, y + 2, x + halfWidth, y -2 + thirdHeight*2);
                    } break;
                    case 7:
                    case 8:
                    case 9:
                    { 
                        // Mirror of the right-pointing case: for width 12 the vertical line is at
                        // x+7 and the bar runs from x+9 to x+5.
                        buffer.drawLine(x + width - thirdWidth - 1, y + 2, x + width - thirdWidth -1, y + height -3);
                        buffer.drawLine(x + width - 3, y + halfHeight, x + width + 1 - thirdWidth*2, y + halfHeight);
                    } break;
                    default:
                        break;
                }


            } else if(glyphType == GlyphAttribute.GLYPH_POINTEDMINUS) {
                int local_location = location;
                if(InternalDescUtil.isOutside(local_location)) {
                    local_location -= 8;
                }
                // The minus variants draw only the horizontal bar of the matching plus case.
                drawPointedPentagon(buffer, nodeD, location, local_location, x,y,width,height,halfWidth,halfHeight,thirdWidth,thirdHeight);
                switch (local_location) {
                    case 1:
                    {buffer.drawLine(x + 2, y + halfHeight, x + width - 3, y + halfHeight);}break;
                    case 2:
                    {buffer.drawLine(x + 2, y + height-thirdHeight-1, x + width - 3, y + height - thirdHeight-1);}break;
                    case 3:
                    case 4:
                    case 5:
                    case 22: {buffer.drawLine(x + 2, y + halfHeight, x -2 + thirdWidth*2, y + halfHeight);}break;
                    case 6: {buffer.drawLine(x + 2, y + thirdHeight, x + width - 3, y + thirdHeight);}break;
                    case 7:
                    case 8:
                    case 9: { buffer.drawLine(x + width - 3, y + halfHeight, x + width + 1 - thirdWidth*2, y + halfHeight);}break;
                    default:
                        break;
                }
            //---------------------
            } else if(glyphType == GlyphAttribute.GLYPH_POINTEDEMPTY) {
                int local_location = location;
                if(InternalDescUtil.isOutside(local_location)) {
                    local_location -= 8;
                }

                // Shape only, with no mark.
                drawPointedPentagon(buffer, nodeD, location, local_location, x,y,width,height,halfWidth,halfHeight,thirdWidth,thirdHeight);

            //---------------------
            } else if(glyphType == GlyphAttribute.GLYPH_EMPTYBOX) {


                // Empty box: fill with the highlight colour or the background gradient, then
                // outline, with no mark inside.
                if(nodeD.getAttribute(NodeAttribute.HIGHLIGHTED) == Boolean.TRUE) {
                    buffer.setColor((Color)nodeD.getAttribute(
                                NodeAttribute.HIGHLIGHTCOLOR));
                } else {
                    // if !highlighted, then use a gradient of the
                    // node background color
                   setGlyphFill(buffer, nodeD, x, y, width, height);
               }

               buffer.fillRect(x, y, width-1, height-1);

                setGlyphRectColor(buffer, nodeD, location);
                buffer.drawRect(x, y, width-1, height-1);
                setColorChoiceGlyph(buffer, nodeD,location);

            //---------------------
            } else if(glyphType == GlyphAttribute.GLYPH_FILLEDBOX) {
                // Solid box in the glyph COLOR read directly, so muting does not change it, and no
                // outline.
                buffer.setColor((Color)nodeD._getAttribute(location,
                                                            GlyphAttribute.COLOR));
                buffer.fillRect(x, y, width-1, height-1);

            } else if(glyphType == GlyphAttribute.GLYPH_ROUNDRECT) {
                // the size for this glyph is taken from the
                // glyph container dimension
                Dimension d = (Dimension)nodeD.getAttribute(
                                    InternalDescUtil.GLYPH_CONTAINER_DIMENSION);

                height = 10;
                width = 10;

                if(d != null) {
                    width = (int)d.getWidth();
                    height = (int)d.getHeight();
                }

                // arc diameter
                int arc = 4;

            }
        }

        /**
         * Computes the glyph size for a location and caches it with its halves and thirds. The
         * base box is 9 by 9; GLYPH_NONE is 0 by 0; the pointed types stretch to 12 along their
         * pointing direction; GLYPH_ROUNDRECT takes the glyph container dimension unzoomed, or 10
         * by 10 zoomed when there is none. drawFull is not used, so both modes share one entry.
         */
        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull)
        {
            boolean zoom = true;
            int[] measurements = new int[6];
            int width = 9;
            int height = 9;
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if(locStore == null) {
                locStore = new Hashtable();
                nodeD.locStores.put(NodeDesc.intToInteger[location], locStore);
            }

            Integer glyphType = (Integer) nodeD._getAttribute(location,
                                            GlyphAttribute.GLYPH);
            // check for groupExpand glyphs
            if(glyphType == GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS || 
               glyphType == GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS_GROUP) {
                glyphType = setGlyphType(nodeD, glyphType);
            }

            // Resolved the same way as in draw, so a dynamic glyph with no outgoing links takes no
            // space.
            if(glyphType == GlyphAttribute.GLYPH_NONE) {
                width = 0;
                height = 0;
            } else if (glyphType == GlyphAttribute.GLYPH_POINTEDPLUS ||
                        glyphType == GlyphAttribute.GLYPH_POINTEDMINUS ||
                        glyphType == GlyphAttribute.GLYPH_POINTEDEMPTY) {
                int local_location = location;
                if(InternalDescUtil.isOutside(local_location)) {
                    local_location -= 8;
                }

                // The tip direction decides which side grows: up or down (2 and 6) lengthens the
                // height, right or left lengthens the width.
                switch (local_location) {
                    case 2: {
                        height = 12;
                    }break;

                    case 3:
                    case 4:
                    case 5:
                    case 22: { width = 12; }break;

                    case 6: {height = 12;}break;
                    case 7:
                    case 8:
                    case 9: {width = 12;}break;

                    default:
                        break;
                }
            } else if(glyphType == GlyphAttribute.GLYPH_ROUNDRECT) {

                Dimension d = (Dimension)nodeD.getAttribute(
                                    InternalDescUtil.GLYPH_CONTAINER_DIMENSION);

                height = 10;
                width = 10;

                if(d != null) {
                    width = (int)d.getWidth();
                    height = (int)d.getHeight();
                    // A container dimension is already in screen pixels, so zooming is switched
                    // off for it.
                    zoom = false;
                }
            }


            // Sizes are scaled and rounded: 9 at zoom 1.5 gives 14, as 13.5 rounds up.
            if(zoom) {
                width = (int)Math.round(width*zoomFactor);
                height = (int)Math.round(height*zoomFactor);
            }


            // dont render any glyphs that are  too small
            if(width < 5) {
                // Each dimension under 5 pixels becomes 0 on its own, and a zero in either makes
                // draw skip the glyph. 9 at zoom 0.5 gives round(4.5) = 5 and stays; at zoom 0.4
                // it gives 4 and is dropped.
                width = 0;
            }
            if(height < 5) {
                height = 0;
            }

            measurements[0] = width;
            measurements[1] = height;

            // Halves and thirds use integer division and stay 0 when the glyph is hidden; 12 by 9
            // gives 6, 4, 4 and 3.
            if(width != 0 && height != 0) {
                int halfWidth = width/2;
                int halfHeight = height/2;
                int thirdWidth = width/3;
                int thirdHeight = height/3;

                measurements[2] = width/2;
                measurements[3] = height/2;
                measurements[4] = width/3;
                measurements[5] = height/3;
            }

            // Layout reads WIDTH and HEIGHT through getWidth and getHeight; draw reads the full
            // array.
            locStore.put(GLYPH_MEASUREMENTS, measurements);
            locStore.put(WIDTH, new Integer(width));
            locStore.put(HEIGHT, new Integer(height));
        }

        /**
         * Returns 0 when the store or the WIDTH entry is missing, so it can be called before
         * recalculate.
         */
        public double getWidth(NodeDesc nodeD, int location, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if (locStore != null) {
                if(locStore.get(WIDTH) == null) {
                    return 0.0;
                }
                return ((Integer)locStore.get(WIDTH)).intValue();
            }
            return 0.0;
        }

        public double getHeight(NodeDesc nodeD, int location, boolean drawFull)
        {
            Hashtable locStore = (Hashtable) nodeD.locStores.get(NodeDesc.intToInteger[location]);
            if (locStore != null) {
                if(locStore.get(HEIGHT) == null) {
                    return 0.0;
                }
                return ((Integer)locStore.get(HEIGHT)).intValue();
            }
            return 0.0;
        }


        public boolean contains(NodeDesc nodeD, int location, boolean inside,
                                boolean case_sensitive, Object obj)
        {
            // dont handle glyph search
            return false;
        }
    }
    /**
     * Placeholder content that draws nothing, has zero size and caches nothing; it keeps the base
     * changesActiveContent answer of false, and getContentKey returns null for it.
     */
    protected static class EmptyType extends ContentType {
        public void draw(Graphics2D buffer, int x, int y, NodeDesc nodeD,
                        int location, double zoomFactor, boolean drawFull, boolean horizontal)
        {
            return;
        }

        public double getWidth(NodeDesc nodeD, int location, boolean drawFull)
        {
            return 0.0;
        }

        public double getHeight(NodeDesc nodeD, int location, boolean drawFull)
        {
            return 0.0;
        }

        public void recalculate(NodeDesc nodeD, int location, double zoomFactor, boolean drawFull)
        {
        }


        public boolean contains(NodeDesc nodeD, int location, boolean inside,
                                boolean case_sensitive, Object obj)
        {
            return false;
        }
    }

    //------------------------------------------------------------------------
    /**
     * Determines whether slicing and truncation are disabled for the label
     * of an expanded group node: when the subgraph is wider than its
     * label, that label is not wrapped.
     */

    protected static boolean disableSlicing(NodeDesc nodeD, int location,
                                            String nodeLabel,
                                            FontRenderContext frc, Font orig_f,
                                            double zoomFactor) {
        // Only expanded group nodes, and only for locations 2 and 6, can disable slicing. The
        // check reads the active content at location 18 through the inside lookup, recalculates it
        // in normal mode at this zoom (writing that location's normal entries as a side effect)
        // and compares its width with the label's advance in the unzoomed base font. A subgraph
        // 200 wide against a 150-wide label gives true; with no content there the width stays 0
        // and the answer is false.
        if ( (Boolean) nodeD.getAttribute(InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE
            && (location == 2
                || location == 6) )
                {
            ContentType cType = (ContentType)nodeD.getAttribute(
                                                18,
                                                true, ContentAttribute.ACTIVE_CONTENT);
            double subgraphWidth = 0;
            if ( cType != null )
            {
                cType.recalculate(nodeD,
                                  18,
                                  zoomFactor,
                                  false);

                subgraphWidth =
                    cType.getWidth(nodeD, 18, false);
            }

            TextLayout layout = new TextLayout(nodeLabel, orig_f, frc);
            double labelWidth = layout.getAdvance();

            if (subgraphWidth > labelWidth)
                return true;
        }

        return false;
    }

    /**
     * Typed empty arrays for Vector.toArray, which allocates a new array of the same component
     * type when the argument is too small, so the results can be cast to String[] and Integer[].
     */
    static Integer[] integerArrayType = new Integer[0];
    static String[] stringArrayType = new String[0];

    /*
     * Slices the label into lines and stores the pieces and their
     * index ranges in the location store.
     */
    private static void sliceTextString(Hashtable locStore,
                                 NodeDesc nodeD,
                                     int location,
                                     double zoomFactor,
                                     boolean drawFull,
                                     String nodeLabel, Font orig_f, FontRenderContext frc, boolean antialias) {


       double width = 0.0;
       double height = 0.0;

       // word slicing
       int wrappingWidthi = 0;

       // Width slicing is active only when SLICE is true and SLICELENGTH is positive.
       // Short-circuiting means SLICELENGTH is read only when SLICE is true; otherwise
       // wrappingWidthi stays 0, which the position counter, starting at 1, never equals, so only
       // newlines split the text.
       boolean slice = ((Boolean)nodeD._getAttribute(location,
                         LabelAttribute.SLICE)).booleanValue() &&
                       ((wrappingWidthi = ((Integer)nodeD._getAttribute(location,
                         LabelAttribute.SLICELENGTH)).intValue()) > 0);

        // disabling slicing when there is a conflict between a subgraph node
        // and its parent which is too small for labels.
        if ( disableSlicing(nodeD, location, nodeLabel, frc, orig_f, zoomFactor) )
        {
            // set this to large width, so no slicing occurs
            wrappingWidthi = 100;
        }

       String[] slicedStrsArr  = null;
       Integer[] slicedStrsBeginIdxArr  = null;
       Integer[] slicedStrsEndIdxArr  = null;
       // Lines collect in three parallel vectors: text, begin offset and exclusive end offset. For
       // "hello world foo" with width 5 they end up as hello [0,5), world [6,11) and foo [12,15).
       Vector slicedStrsVect  = new Vector();
       Vector slicedStrsBeginIdxVect  = new Vector();
       Vector slicedStrsEndIdxVect  = new Vector();
       int wrappingWidthCounter = 0;
       int lastSpaceIdx = -1;
       // Counts positions since the last cut, including the current one; a cut is made when it
       // reaches wrappingWidthi or when the current character is a newline. The loop stops before
       // the last character, so the end of the text is handled by the tail step after the loop.
       int numPositionsSinceLastSlice = 1;
       int lastStrSliceIdx = 0;
       boolean sliced = false;
       int beginIdx = 0;
       int endIdx = 0;

       // loop through string, slicing appropriately, and keeping track of
       // whether the slice was successful because of a space or a newline,
       // or no whitespace.
       for(int curPos=0; curPos<nodeLabel.length()-1; curPos++) {
        // 1st check any space and keep track of the last known spot
        if (nodeLabel.charAt(curPos) == ' ')
            lastSpaceIdx = curPos;

        // time to slice
        if ((numPositionsSinceLastSlice == wrappingWidthi) ||
            (nodeLabel.charAt(curPos) == '\n')) {

              int nextPos = curPos+1;
            int previousPos = curPos-1;

              // newline case
            if (nodeLabel.charAt(curPos) == '\n') {
                // A newline ends the line before it and is itself dropped: "ab\n\ncd" yields ab
                // [0,2), an empty line [3,3) and cd [4,6).
                beginIdx = lastStrSliceIdx;
                endIdx = curPos;
                lastStrSliceIdx = curPos+1;
                sliced = true;
            }

            // if wrappingWidthi is too small, we may actually do a character width
            // split here, but lets treat it as a space.
            if (!sliced && (nextPos < nodeLabel.length()) &&
                            ((nodeLabel.charAt(nextPos) == ' '))) {
                // If the next character is a space, the cut falls after the current one, scanning
                // jumps past the space and the next line starts after it; in "hello world" with
                // width 5 the cut at 'o' (index 4) gives hello [0,5), and the next line begins at
                // 6.
                beginIdx = lastStrSliceIdx;
                endIdx = nextPos;
                curPos = nextPos;
                lastStrSliceIdx = nextPos+1;
                sliced = true;
            } else if (nodeLabel.charAt(curPos) == ' ') {
                // we are on a space...
                beginIdx = lastStrSliceIdx;
                // On a space, the line ends before it and the space is dropped.
                endIdx = curPos;
                lastStrSliceIdx = curPos+1;
                sliced = true;
            // last check for space, if so break
            // curPos if we have a space behind us.
            } else if(lastSpaceIdx >= lastStrSliceIdx) {
                // Otherwise the cut backs up to the last space seen in this line: "ab cdef" with
                // width 5 reaches 'd' at index 4, cuts at the space at 2 to give ab [0,2), and
                // resumes scanning at index 3.
                beginIdx = lastStrSliceIdx;
                endIdx = lastSpaceIdx;
                curPos = lastSpaceIdx;
                lastStrSliceIdx = lastSpaceIdx+1;
                sliced = true;
            }

            // No conditions are being met to slice the string.
            // so simply set values to the endIdx etc...
            if(!sliced) {
                // No space to break at, so the word is cut after the current character: "abcdefgh"
                // with width 3 gives abc and def here, and gh from the tail.
                beginIdx = lastStrSliceIdx;
                endIdx = curPos+1;
                lastStrSliceIdx = curPos+1;
                sliced = true;
            }

              // An empty range, from consecutive newlines, is stored with a newline as its text;
              // draw and getLabelBounds recognise it by begin equal to end.
              if(beginIdx == endIdx) {
                slicedStrsVect.addElement("\n");
                slicedStrsBeginIdxVect.addElement(new Integer(beginIdx));
                slicedStrsEndIdxVect.addElement(new Integer(endIdx));
              } else {
                slicedStrsVect.addElement(nodeLabel.substring(beginIdx,endIdx));
                slicedStrsBeginIdxVect.addElement(new Integer(beginIdx));
                slicedStrsEndIdxVect.addElement(new Integer(endIdx));
              }

        }
        // After a cut the counter is reset to 0 and then incremented below, so the next position
        // counts as 1.
        if ( sliced == true ) {
            numPositionsSinceLastSlice = 0;
        }
        sliced = false;
        numPositionsSinceLastSlice++;
       }

       // No cut at all: the whole label is one line, [0, length).
       if (slicedStrsVect.size() == 0) {
        slicedStrsArr = new String[1];
        slicedStrsArr[0] = nodeLabel;
        slicedStrsBeginIdxArr = new Integer[1];
        slicedStrsBeginIdxArr[0] = new Integer(0);
        slicedStrsEndIdxArr = new Integer[1];
        slicedStrsEndIdxArr[0] = new Integer(nodeLabel.length());
        } else {
        // ending string sliced, need to add the last portion of str
        if (lastStrSliceIdx < nodeLabel.length()) {
            // Whatever follows the last cut becomes the final line; nothing is added when the last
            // cut reached the end of the text.
            slicedStrsVect.addElement(nodeLabel.substring(lastStrSliceIdx));
            slicedStrsBeginIdxVect.addElement(new Integer(lastStrSliceIdx));
            slicedStrsEndIdxVect.addElement(new Integer(nodeLabel.length()));
        }
        slicedStrsArr = (String[])slicedStrsVect.toArray(stringArrayType);
        slicedStrsBeginIdxArr = (Integer[])slicedStrsBeginIdxVect.toArray(integerArrayType);
        slicedStrsEndIdxArr = (Integer[])slicedStrsEndIdxVect.toArray(integerArrayType);
       }

        // Stored under the mode's keys, next to the label text getLabelBounds cached, since the
        // offsets refer to that string.
        if (drawFull) {
        locStore.put(SLICED_STRS_FULL_ARR, slicedStrsArr);
        locStore.put(SLICED_STRS_FULL_BEGIN_IDX_ARR, slicedStrsBeginIdxArr);
        locStore.put(SLICED_STRS_FULL_END_IDX_ARR, slicedStrsEndIdxArr);
       } else {
        locStore.put(SLICED_STRS_NORMAL_ARR, slicedStrsArr);
        locStore.put(SLICED_STRS_NORMAL_BEGIN_IDX_ARR, slicedStrsBeginIdxArr);
        locStore.put(SLICED_STRS_NORMAL_END_IDX_ARR, slicedStrsEndIdxArr);
    }
    }
}
