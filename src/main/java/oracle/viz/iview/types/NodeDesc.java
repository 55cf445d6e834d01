/*
 * Stores a node's appearance attributes in two hashtables shared along a chain of parent
 * NodeDescs, works out a grid of content cells plus the space taken by content outside the box,
 * and paints the box background and each location's content. Setters write into nodeAttrHash
 * (attribute, then NodeDesc, then value) or locAttrHash (location index, then NodeDesc, then
 * content attribute and value). Most changes then advance the topology clock and set must-recalc
 * or must-redraw flags. Getters walk from this NodeDesc up through parentNodeDesc until a non-null
 * value turns up. Measurement and rectangle queries call recalculateIfNeeded first; it reruns
 * recalculate when zoom, callout mode, a flag or a newer change time demands it, refilling one
 * cached measure-array pair for normal mode and another for full mode. The hashtables must come
 * from setTopDescAndAttrs or the parent constructor and be filled by setupHashtables before any
 * setter or getter runs.
 */
package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.util.DrawUtil;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.iview.util.UtilState;

/**
 * Describes the attributes of a node (or of the topology default node) and
 * records the measurements of each of its locations for drawing.
 * Attributes are looked up on this NodeDesc first and then up the parent chain.
 */
public class NodeDesc {

        static final boolean DrawFullHighlight = false;

        // BEGIN state logging

        StringBuffer Sbuf = new StringBuffer();
        /**
         * Gate checked by each public setAttribute before it appends to Sbuf; it does not affect
         * whether the attribute is stored.
         */
        boolean LogState = true;
        /**
         * Holds the logging state that CoOff replaced, so that CoOn can put it back.
         */
        boolean LogStateSave = true;
        private static final boolean debug = false;

        protected void setStateLoggingEnable(boolean value) {
                LogState = value;
        }

        /**
         * Suspends logging and saves the previous state; pair it with CoOn. A second CoOff before
         * CoOn saves false over the real value, so the later CoOn leaves logging off.
         */
        protected void CoOff() {
                LogStateSave = LogState;
                LogState = false;
        }

        protected void CoOn() {
                LogState = LogStateSave;
        }

        protected String getState() {
                return (Sbuf.toString());
        }

        private void log(String s) {
                System.out.println("NodeDesc: " + s);
        }
        // END state logging

        NodeDesc parentNodeDesc = null;
        // Time of the last normal recalculation.
        int lastNormalRecalcTime = 0;
        // Time of the last normal redraw.
        int lastNormalRedrawTime = 0;
        // Time of the last full (highlighted) recalculation.
        int lastFullRecalcTime = 0;
        // Time of the last full (highlighted) redraw.
        int lastFullRedrawTime = 0;

        // These flags get set to true when attributes are set that
        // require a recalculation, or redraw, respectively.
        boolean mustRecalcNormal = false; // turned off by normal recalculate
        boolean mustRedrawNormal = false; // turned off by normal background draw
        boolean mustRecalcFull = false; // turned off by full recalculate
        boolean mustRedrawFull = false; // turned off by full background draw

        Hashtable locStores = new Hashtable();

        // The zoom factor used for the last normal recalculation.
        double lastZoomNormal = 0;

        // The zoom factor used for the last full recalculation.
        double lastZoomFull = 0;

        // The callout line status used for the last normal recalculation.
        boolean lastCalloutNormal = false;

        // The callout line status used for the last full recalculation.
        boolean lastCalloutFull = false;

        // the pointer to the TopologyDesc which contains this NodeDesc
        TopologyDesc topD;

        // Hashtable: NodeAttribute::<Hashtable: NodeDesc::value>
        Hashtable nodeAttrHash;

        // Hashtable: location Integer::<Hashtable: NodeDesc::
        //                                  Hashtable<ContentAttribute,value>>
        Hashtable locAttrHash;

        // Holds the time of the last change that requires a recalculation.
        protected static NodeAttribute LAST_CHANGE_REQUIRES_RECALC
                = new NodeAttribute("LastChangeRequiresRecalc");

        // Holds the time of the last change that requires a redraw.
        protected static NodeAttribute LAST_CHANGE_REQUIRES_REDRAW
                = new NodeAttribute("LastChangeRequiresRedraw");

        // cached appearance image used when drawn full (highlighted)
        protected Image appearanceImageFull = null;

        // cached appearance image used when drawn normal
        protected Image appearanceImageNormal = null;

        /**
         * Integer keys 0 through 26, one per location index, filled by the static block.
         * setupHashtables creates one inner table per key, clearAttributes removes this node from
         * each, and recalculate and getActiveLocations scan them. recalculate folds sizes with
         * Math.max, so its result does not depend on the set's iteration order.
         */
        protected static Set allLocations = new HashSet();

        /**
         * Upper bound for location indexes: both allLocations and intToInteger hold 27 entries, so
         * any index passed to _setAttribute or _getAttribute must lie in 0..26 or the intToInteger
         * lookup throws ArrayIndexOutOfBoundsException. The highest outside index produced by
         * adding LOCATION_OUTER is LOCATION_NORTHWEST + 8 = 17, and the highest named constant is
         * 25.
         */
        static final int NUM_NODE_PARTS = 27;
        // Set of all NodeAttribute's, used to set up and clear the attribute tables.
        protected static Set allNodeAttributes;

        // Set of all ContentAttribute's.
        protected static Set allContentAttributes;

        /**
         * Attributes whose change sets no flag and writes no change time in updatedAttribute. Any
         * attribute found neither here nor in affectsSizeAttr triggers a redraw but no
         * recalculation.
         */
        protected static Set noNeedRedraw;

        // Set of attributes that, when changed, require recalculation and redraw.
        protected static Set affectsSizeAttr;

        /**
         * Shared boxed keys for 0..26 so lookups into locAttrHash reuse one Integer per index
         * rather than allocating one per call; Hashtable compares keys with equals, so any Integer
         * of the same value would find the same entry.
         */
        protected static Integer[] intToInteger;

        /**
         * Defaults that setDefaults installs for HIGHLIGHTCOLOR and HIGHLIGHT_OUTLINE_COLOR; the
         * fill colour is used when HIGHLIGHTED is true and the outline colour for the highlighted
         * border and outline.
         */
        private static Color DEFAULT_HIGHLIGHT_COLOR = new Color(102, 153, 255);
        private static Color DEFAULT_HIGHLIGHT_OUTLINE_COLOR = new Color(0, 0, 255);

        /**
         * Values for the inside argument of the location setters and getters; with
         * LOCATION_OUTSIDE most compass locations are stored at their index plus LOCATION_OUTER.
         */
        public static final boolean LOCATION_INSIDE = true;
        public static final boolean LOCATION_OUTSIDE = false;
        /**
         * Location-independent slot: _getAttribute checks it right after the requested location at
         * each level of the parent chain, so content attributes set here act as defaults for every
         * location. setDefaults puts the label font, colours, truncation and the glyph and image
         * defaults here.
         */
        public static final int LOCATION_NONE = 0;
        public static final int LOCATION_CENTER = 1;
        public static final int LOCATION_NORTH = 2;
        public static final int LOCATION_NORTHEAST = 3;
        public static final int LOCATION_EAST = 4;
        public static final int LOCATION_SOUTHEAST = 5;
        public static final int LOCATION_SOUTH = 6;
        public static final int LOCATION_SOUTHWEST = 7;
        public static final int LOCATION_WEST = 8;
        public static final int LOCATION_NORTHWEST = 9;
        protected static final int LOCATION_GROUP_HEADER_EAST = 19;
        public static final int LOCATION_SOUTH2 = 20;
        public static final int LOCATION_SOUTH3 = 21;
        public static final int LOCATION_CENTER_EAST = 22;
        public static final int LOCATION_BUSINTERFACE_A = 23;
        public static final int LOCATION_BUSINTERFACE_B = 24;
        public static final int LOCATION_BUSINTERFACE_C = 25;
        /**
         * Gap in pixels between center content and center-east content. recalculate adds it when
         * sizing column 2, and _getLocationRect and drawNodeLocation add it when placing
         * center-east, so all three must use the same value.
         */
        public static final int CENTER_EAST_SPACER = 2;
        // offset between an inside location and its outside counterpart
        protected static final int LOCATION_OUTER = 8;

        static {
                // Runs once at class load, so allLocations, the attribute sets and intToInteger
                // are complete before any NodeDesc calls setupHashtables or classifies a change in
                // updatedAttribute.
                int index = 0;

                for (index = 0; index < NUM_NODE_PARTS; index++) {
                        allLocations.add(new Integer(index));
                }

                // Each attribute here gets its own inner table in setupHashtables. getAttribute
                // and _setAttribute on a NodeAttribute that is in neither this set nor a key added
                // through setUserAttribute would find no inner table and throw
                // NullPointerException.
                allNodeAttributes = new HashSet();
                allNodeAttributes.add(NodeAttribute.ANTIALIAS);
                allNodeAttributes.add(NodeAttribute.BACKGROUNDCOLOR);
                allNodeAttributes.add(NodeAttribute.DRAWONTOP);
                allNodeAttributes.add(NodeAttribute.DROPSHADOWCOLOR);
                allNodeAttributes.add(NodeAttribute.HIGHLIGHTCOLOR);
				allNodeAttributes.add(NodeAttribute.HIGHLIGHT_OUTLINE_COLOR);
                allNodeAttributes.add(NodeAttribute.HIGHLIGHTED);
                allNodeAttributes.add(NodeAttribute.MUTED);
                allNodeAttributes.add(NodeAttribute.OUTLINECOLOR);
                allNodeAttributes.add(NodeAttribute.OUTLINEWIDTH);
                allNodeAttributes.add(NodeAttribute.SELECTWIDTH);
                allNodeAttributes.add(NodeAttribute.TIER);
                allNodeAttributes.add(NodeAttribute.SHAPE);
                allNodeAttributes.add(NodeAttribute.STYLE);
                allNodeAttributes.add(NodeAttribute.GROUP_STYLE);

				allNodeAttributes.add(NodeAttribute.BUSINTERFACE_A_MUTED);
				allNodeAttributes.add(NodeAttribute.BUSINTERFACE_B_MUTED);
				allNodeAttributes.add(NodeAttribute.BUSINTERFACE_C_MUTED);

                // The two change-time attributes are stored like ordinary node attributes, one
                // Integer per NodeDesc, so recalculateIfNeeded and mustRedrawCacheImage can read
                // the time of the last relevant change on this node and on each ancestor.
                allNodeAttributes.add(LAST_CHANGE_REQUIRES_RECALC);
                allNodeAttributes.add(LAST_CHANGE_REQUIRES_REDRAW);
                allNodeAttributes.add(LayoutManager.CALLOUT_LN_FOR_DIMS);
                allNodeAttributes.add(LayoutManager.USE_THIS_NODED_FOR_DIMS);

                allNodeAttributes.add(LayoutManager.LAYOUTNODE);

                allNodeAttributes.add(InternalDescUtil.GLYPH_CONTAINER_DIMENSION);
                allNodeAttributes.add(InternalDescUtil.NODE_EXPAND);
                allNodeAttributes.add(InternalDescUtil.NODE_GROUP_EXPAND);
                allNodeAttributes.add(InternalDescUtil.NODE_GROUP_CHILD);
                allNodeAttributes.add(InternalDescUtil.NODE_GROUP_WITH_INTERIOR_LINKS);
                allNodeAttributes.add(InternalDescUtil.NODE_CHILD_INTERIOR_LINKED);
                allNodeAttributes.add(InternalDescUtil.NODE_GROUP);
                allNodeAttributes.add(InternalDescUtil.NODE_GROUP_NEST_LEVEL2);
                allNodeAttributes.add(InternalDescUtil.GROUP_MAX_COL_WIDTH);
                allNodeAttributes.add(InternalDescUtil.GROUP_MAX_ROW_HEIGHT);
                allNodeAttributes.add(InternalDescUtil.NODE_DO_NOT_PAGE);
                allNodeAttributes.add(InternalDescUtil.NODE_BUS_ORIENTATION);
                allNodeAttributes.add(InternalDescUtil.NODE_ID);

                allContentAttributes = new HashSet();
                allContentAttributes.add(ImageAttribute.IMAGE);
                allContentAttributes.add(ImageAttribute.IMAGE_SOURCE);
                allContentAttributes.add(ImageAttribute.RESIZE_ON_ZOOM);

                allContentAttributes.add(GlyphAttribute.COLOR);
                allContentAttributes.add(GlyphAttribute.GLYPH);

                allContentAttributes.add(LabelAttribute.ANTIALIAS);
                allContentAttributes.add(LabelAttribute.COLOR);
                allContentAttributes.add(LabelAttribute.BACKGROUNDCOLOR);
                allContentAttributes.add(LabelAttribute.FONT);
                allContentAttributes.add(LabelAttribute.LABEL);
                allContentAttributes.add(LabelAttribute.ATTRIBUTEDLABEL);
                allContentAttributes.add(LabelAttribute.NAMEVALUEMAP);
                allContentAttributes.add(LabelAttribute.NAMEVALUEDISTANCE);
                allContentAttributes.add(LabelAttribute.MINFONTSIZE);
                allContentAttributes.add(LabelAttribute.SLICE);
                allContentAttributes.add(LabelAttribute.SLICELENGTH);
                allContentAttributes.add(LabelAttribute.TRUNCATE);
                allContentAttributes.add(LabelAttribute.TRUNCLENGTH);
                allContentAttributes.add(LabelAttribute.TRUNCPOSITION);

                // Attributes that when modified require
                // 1) no redrawing
                // 2) no recalculation
                noNeedRedraw = new HashSet();
                // Changing these writes no change time and sets no flag. HIGHLIGHTED only decides,
                // where a caller passes no mode, which of the separate normal and full measure
                // arrays and cached images is used.
                noNeedRedraw.add(NodeAttribute.HIGHLIGHTED);
                noNeedRedraw.add(NodeAttribute.DRAWONTOP);
                noNeedRedraw.add(LayoutManager.LAYOUTNODE);

                // Attributes that when modified require
                // 1) redrawing
                // 2) recalculation
                affectsSizeAttr = new HashSet();
                // Changing any of these advances the clock, writes both change times and sets all
                // four must flags, so the grid is recalculated before the next measurement and
                // both cached images are redrawn. Content attributes such as the label font and
                // ACTIVE_CONTENT are included because content size feeds the grid; label and glyph
                // colours are absent, so they only cause a redraw.
                affectsSizeAttr.add(NodeAttribute.ANTIALIAS);
                affectsSizeAttr.add(NodeAttribute.SHAPE);
                affectsSizeAttr.add(NodeAttribute.STYLE);
                affectsSizeAttr.add(NodeAttribute.GROUP_STYLE);
                affectsSizeAttr.add(NodeAttribute.OUTLINEWIDTH);
                affectsSizeAttr.add(NodeAttribute.SELECTWIDTH);
                affectsSizeAttr.add(NodeAttribute.TIER);
                affectsSizeAttr.add(ImageAttribute.IMAGE);
                affectsSizeAttr.add(ImageAttribute.RESIZE_ON_ZOOM);
                affectsSizeAttr.add(GlyphAttribute.GLYPH);
                affectsSizeAttr.add(LabelAttribute.ANTIALIAS);
                affectsSizeAttr.add(LabelAttribute.FONT);
                affectsSizeAttr.add(LabelAttribute.LABEL);
                affectsSizeAttr.add(LabelAttribute.ATTRIBUTEDLABEL);
                affectsSizeAttr.add(LabelAttribute.NAMEVALUEMAP);
                affectsSizeAttr.add(LabelAttribute.NAMEVALUEDISTANCE);
                affectsSizeAttr.add(LabelAttribute.MINFONTSIZE);
                affectsSizeAttr.add(LabelAttribute.SLICE);
                affectsSizeAttr.add(LabelAttribute.SLICELENGTH);
                affectsSizeAttr.add(LabelAttribute.TRUNCLENGTH);
                affectsSizeAttr.add(LabelAttribute.TRUNCPOSITION);
                affectsSizeAttr.add(LabelAttribute.TRUNCATE);

                affectsSizeAttr.add(LayoutManager.CALLOUT_LN_FOR_DIMS);
                affectsSizeAttr.add(LayoutManager.USE_THIS_NODED_FOR_DIMS);

                affectsSizeAttr.add(ContentAttribute.ACTIVE_CONTENT);

                intToInteger = new Integer[NUM_NODE_PARTS];
                for (index = 0; index < NUM_NODE_PARTS; index++) {
                        intToInteger[index] = new Integer(index);
                }
        }

    /**
     * Constructs a new NodeDesc.
     * @param parentNodeDesc the parent NodeDesc for this NodeDesc.
     */
    protected NodeDesc(NodeDesc parentNodeDesc) {
                // A child shares its parent's topD and the very same hashtable objects, so values
                // set on the child land in tables the parent also reads, keyed by the child
                // instance. With a null parent, topD and both tables stay null until
                // setTopDescAndAttrs is called, and any setter or getter before that throws
                // NullPointerException.
                this.parentNodeDesc = parentNodeDesc;
                if (this.parentNodeDesc != null) {
                        topD = this.parentNodeDesc.topD;
                        nodeAttrHash = this.parentNodeDesc.nodeAttrHash;
                        locAttrHash = this.parentNodeDesc.locAttrHash;
                }
        }

    /**
     * Sets the toplevel TopologyDesc, this NodeDesc and its attribute hashes belong to.
     * @param topD the toplevel TopologyDesc, this NodeDesc and its attribute hashes belong to.
     * @param nodeAttr the NodeAttribute Hashtable
     * @param locAttr the Location HashTable
     */
    protected void setTopDescAndAttrs(TopologyDesc topD, Hashtable nodeAttr, Hashtable locAttr) {
                // Children copy these references only when constructed, so call this on the root
                // NodeDesc before creating NodeDescs that use it as their parent.
                this.topD = topD;
                this.nodeAttrHash = nodeAttr;
                this.locAttrHash = locAttr;
        }

    /**
     * Sets up the Attribute Hashtables.  No-op for a hashtable that is already set up.
     */
    protected void setupHashtables() {

                Iterator iter = null;

                // Each table is filled only when it is completely empty. Because the tables are
                // shared, the first NodeDesc to run this fills them for the whole chain and later
                // calls change nothing; a table that already holds some keys is left as it is.
                if (nodeAttrHash.size() == 0) {
                        iter = allNodeAttributes.iterator();
                        while (iter.hasNext()) {
                                nodeAttrHash.put(iter.next(), new Hashtable(1));
                        }
                }
                if (locAttrHash.size() == 0) {
                        iter = allLocations.iterator();
                        while (iter.hasNext()) {
                                locAttrHash.put(iter.next(), new Hashtable(1));
                        }
                }
        }

    /**
     * Clears out all attributes but preserves parentNodeDesc.
     */
    protected void clearAttributes() {
                // Removes this NodeDesc's entries from every inner table, so later lookups fall
                // through to the parent's values. Only keys in allNodeAttributes and allLocations
                // are visited, so values stored through setUserAttribute under other keys stay. No
                // updatedAttribute call happens here; the change times and flags are written below
                // instead.
                Iterator iter = null;
                Hashtable h = null;
                iter = allNodeAttributes.iterator();
                while (iter.hasNext()) {
                        h = (Hashtable) nodeAttrHash.get(iter.next());
                        h.remove(this);
                }
                iter = allLocations.iterator();
                while (iter.hasNext()) {
                        h = (Hashtable) locAttrHash.get(iter.next());
                        h.remove(this);
                }

                // New change time is one past the topology clock: with the clock at 41, both
                // change times become 42 and the clock moves to 42, so any NodeDesc whose last
                // recalculation or redraw happened at 41 or earlier sees the change. Without topD
                // the time is 0 and no clock exists to advance.
                int curTime = 0;
                if (topD != null) {
                        curTime = topD.getCurTime() + 1;
                }
                // Must run after the removal loops, which also removed this node's change-time
                // entries; writing them afterwards keeps a change time present for
                // recalculateIfNeeded and mustRedrawCacheImage to unbox.
                updateTimeChangedRequiresRecalc(this, new Integer(curTime));
                updateTimeChangedRequiresRedraw(this, new Integer(curTime));
                if (topD != null) {
                        topD.setCurTime(curTime);
                }
                // Sets all four flags as well, so both modes recalculate and redraw even if the
                // clock comparison would not trigger.
                mustRecalcFull = true;
                mustRecalcNormal = true;
                mustRedrawFull = true;
                mustRedrawNormal = true;
        }

    /**
     * Sets default Node attributes for this NodeDesc
     */
    protected void setDefaults() {
                // Only BACKGROUNDCOLOR goes through the public setter, so it is type-checked,
                // logged when LogState is on, and also derives OUTLINECOLOR. The rest use
                // _setAttribute directly, skipping validation and logging. Each _setAttribute
                // still runs updatedAttribute, so every default not in noNeedRedraw advances the
                // clock by one. setupHashtables must have run first.
                setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.white);

                _setAttribute(NodeAttribute.ANTIALIAS, Boolean.FALSE);
                _setAttribute(NodeAttribute.HIGHLIGHTCOLOR, DEFAULT_HIGHLIGHT_COLOR);
                _setAttribute(NodeAttribute.HIGHLIGHT_OUTLINE_COLOR, DEFAULT_HIGHLIGHT_OUTLINE_COLOR);


                _setAttribute(NodeAttribute.SHAPE, NodeAttribute.SHAPE_RECT);
                _setAttribute(NodeAttribute.STYLE, NodeAttribute.STYLE_DROP_SHADOW);
                _setAttribute(NodeAttribute.GROUP_STYLE, NodeAttribute.GROUP_STYLE_DEFAULT);
                _setAttribute(NodeAttribute.OUTLINEWIDTH, new Integer(2));
                _setAttribute(NodeAttribute.SELECTWIDTH, new Integer(3));
                _setAttribute(NodeAttribute.TIER, new String(""));
                _setAttribute(NodeAttribute.HIGHLIGHTED, Boolean.FALSE);
				_setAttribute(NodeAttribute.MUTED, Boolean.FALSE);
				_setAttribute(NodeAttribute.BUSINTERFACE_A_MUTED, Boolean.FALSE);
				_setAttribute(NodeAttribute.BUSINTERFACE_B_MUTED, Boolean.FALSE);
				_setAttribute(NodeAttribute.BUSINTERFACE_C_MUTED, Boolean.FALSE);

				_setAttribute(InternalDescUtil.NODE_BUS_ORIENTATION, new Integer(0));
				_setAttribute(NodeAttribute.DRAWONTOP, Boolean.FALSE);
                _setAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS, Boolean.FALSE);

                _setAttribute(InternalDescUtil.NODE_EXPAND, Boolean.FALSE);
                _setAttribute(InternalDescUtil.NODE_GROUP_EXPAND, Boolean.FALSE);
                // A null value removes the entry, so these stay absent on this NodeDesc;
                // recalculate then uses no minimum column widths or row heights, and getCenterX
                // and the east/west drawing treat the column as having no group width.
                _setAttribute(InternalDescUtil.GROUP_MAX_COL_WIDTH, null);
                _setAttribute(InternalDescUtil.GROUP_MAX_ROW_HEIGHT, null);
                _setAttribute(InternalDescUtil.NODE_GROUP_CHILD, Boolean.FALSE);
                _setAttribute(InternalDescUtil.NODE_GROUP, Boolean.FALSE);
                // Minus one is not greater than zero, so isRegularNode, hasDropShadow and
                // drawNodeBackground treat the node as not nested.
                _setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(-1));
                _setAttribute(InternalDescUtil.GLYPH_CONTAINER_DIMENSION, null);
                _setAttribute(InternalDescUtil.NODE_DO_NOT_PAGE, Boolean.FALSE);

                // Marks each location explicitly EMPTY so ACTIVE_CONTENT lookups stop at this
                // NodeDesc instead of returning null. Callers test against ContentType.EMPTY:
                // getActiveLocations and getCacheImageType treat any value other than EMPTY, null
                // included, as active content.
                _setAttribute(NodeDesc.LOCATION_NORTHWEST, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_NORTH, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_NORTHEAST, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_WEST, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_CENTER, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_CENTER_EAST, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_GROUP_HEADER_EAST, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                // Location 18 is set twice; the second call passes inside false and goes through
                // getAdjustedLocation, so it writes index 26 unless
                // InternalDescUtil.isInsideDefault(18) is true, in which case both calls write
                // index 18.
                _setAttribute(18, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(18, false,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_EAST, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_SOUTHWEST, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_SOUTH, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_SOUTH2, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_SOUTH3, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_SOUTHEAST, true,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                // Outside variants are moved by getAdjustedLocation to the index plus 8 unless
                // InternalDescUtil.isInsideDefault says otherwise; for example LOCATION_NORTH (2)
                // is stored at 10 and LOCATION_SOUTHEAST (5) at 13.
                _setAttribute(NodeDesc.LOCATION_NORTHWEST, false,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_NORTH, false,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_NORTHEAST, false,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_WEST, false,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_CENTER, false,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_EAST, false,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_SOUTHWEST, false,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_SOUTH, false,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
                _setAttribute(NodeDesc.LOCATION_SOUTHEAST, false,
                        ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
				// Bus interface locations are never moved by LOCATION_OUTER, so these write
				// indexes 23, 24 and 25 directly.
				_setAttribute(NodeDesc.LOCATION_BUSINTERFACE_A, false,
					ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
				_setAttribute(NodeDesc.LOCATION_BUSINTERFACE_B, false,
					ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
				_setAttribute(NodeDesc.LOCATION_BUSINTERFACE_C, false,
					ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);

                // Because _getAttribute checks LOCATION_NONE after the specific location at each
                // level, these apply to every location of every NodeDesc below this one unless the
                // location or a closer NodeDesc overrides them. A LOCATION_NONE value on a child
                // wins over a location-specific value on its parent.
                _setAttribute(LOCATION_NONE, LabelAttribute.BACKGROUNDCOLOR,
                        LabelAttribute.BACKGROUNDCOLOR_NODECOLOR);
                _setAttribute(LOCATION_NONE, LabelAttribute.COLOR, new Color(0, 0, 0));
                _setAttribute(LOCATION_NONE, LabelAttribute.FONT,
                        new Font("Dialog", Font.BOLD, 11));
                _setAttribute(LOCATION_NONE, LabelAttribute.SLICELENGTH, new Integer(13));
                _setAttribute(LOCATION_NONE, LabelAttribute.TRUNCLENGTH, new Integer(30));
                _setAttribute(LOCATION_NONE, LabelAttribute.TRUNCPOSITION,
                        LabelAttribute.TRUNCPOSITION_SHOW_LEFT);
                _setAttribute(LOCATION_NONE, LabelAttribute.TRUNCATE, Boolean.TRUE);
                _setAttribute(LOCATION_NONE, LabelAttribute.SLICE, Boolean.TRUE);
                _setAttribute(LOCATION_NONE, LabelAttribute.ANTIALIAS, Boolean.TRUE);
                _setAttribute(LOCATION_NONE, LabelAttribute.MINFONTSIZE, new Integer(4));
                _setAttribute(LOCATION_NONE, LabelAttribute.NAMEVALUEDISTANCE, new Integer(20));

                _setAttribute(LOCATION_NONE, GlyphAttribute.COLOR, new Color(0, 0, 0));
                _setAttribute(LOCATION_NONE, ImageAttribute.RESIZE_ON_ZOOM, Boolean.TRUE);

        }

    /**
     * Checks if the given location is one of the bus interface locations.
     * @param location the location to check
     * @return true if the given location is one of the bus interface locations,false otherwise.
     */
    private boolean isBusInterface(int location) {
                if (location != NodeDesc.LOCATION_BUSINTERFACE_A
                        && location != NodeDesc.LOCATION_BUSINTERFACE_B
                        && location != NodeDesc.LOCATION_BUSINTERFACE_C) {
                        return false;
                }
                return true;
        }

    /**
     * Returns an adjusted location value for the given location and inside.
     * @param location the location value to adjust.
     * @param inside true if the location is inside a node, false otherwise.
     * @return the adjusted location value.
     */
    private int getAdjustedLocation(int location, boolean inside) {
                // Inside requests and bus interface indexes keep their number; other outside
                // requests are moved up by 8 unless InternalDescUtil.isInsideDefault holds.
                // Example: (LOCATION_EAST = 4, false) gives 12, (LOCATION_BUSINTERFACE_B = 24,
                // false) gives 24, and (4, true) gives 4. getLocationStr labels 10 through 17 as
                // the outer forms.
                if (inside || InternalDescUtil.isInsideDefault(location) || isBusInterface(location)) {
                        return location;
                }
                return location + LOCATION_OUTER;
        }

    /**
     * Similar to _setAttribute, but passes in a boolean to indicate if location attribute is inside or already outside.
     */
    private void _setAttribute(int location, boolean inside, ContentAttribute attribute, Object value) {
                int location_adjusted = getAdjustedLocation(location, inside);
                _setAttribute(location_adjusted, attribute, value);
        }

    /**
     * No checking done on parameters, be very careful to not add attribute based on value type
     * incorrectly(to a location).  Adds the given value for the given attribute.
     * Updates Active_Content if needed for location.
     * @param partIdx the location index to add the attribute to.
     * @param attribute the attribute to add.
     * @param value the value of the attribute to add.
     */
    private void _setAttribute(int partIdx, ContentAttribute attribute, Object value) {
                // partIdx must be in 0..26 and locAttrHash must already hold an entry for it. This
                // NodeDesc's per-location table is created on first use and kept afterwards.
                Integer partInteger = intToInteger[partIdx];
                Hashtable locHash = (Hashtable) locAttrHash.get(partInteger);
                Hashtable locInThisNode = (Hashtable) locHash.get(this);
                if (locInThisNode == null) {
                        locInThisNode = new Hashtable();
                        locHash.put(this, locInThisNode);
                }
                // A null value removes the attribute, so the lookup falls back to LOCATION_NONE
                // and the parent chain rather than storing null.
                if (value == null) {
                        locInThisNode.remove(attribute);
                } else {
                        locInThisNode.put(attribute, value);
                }
                // When the attribute's content type reports that it changes active content,
                // ACTIVE_CONTENT is set to that type, so, for example, storing content at
                // LOCATION_NORTH makes that location count as active. Setting the value to null
                // removes ACTIVE_CONTENT here, and the location falls back to whatever
                // LOCATION_NONE or a parent says, such as EMPTY from setDefaults.
                ContentType cType = attribute.getType();
                if (cType != null) {
                        if (cType.changesActiveContent(attribute)) {
                                if (value == null) {
                                        locInThisNode.remove(ContentAttribute.ACTIVE_CONTENT);
                                } else {
                                        locInThisNode.put(ContentAttribute.ACTIVE_CONTENT, attribute.getType());
                                }
                        }
                }
                // Classification uses the content attribute itself, not ACTIVE_CONTENT, so the
                // storing attribute's membership in affectsSizeAttr or noNeedRedraw decides what
                // is invalidated.
                updatedAttribute(attribute);
        }

    /**
     * No checking done on parameters, be very careful to not add attribute by value type incorrectly.
     * Adds the given value for the given attribute.  Do not use this method directly.
     * @param attribute the attribute to add.
     * @param value the value of the attribute to add.
     */
    private void _setAttribute(NodeAttribute attribute, Object value) {
                // The attribute's inner table must exist, from setupHashtables or
                // setUserAttribute, or this throws NullPointerException. A null value removes this
                // node's entry so the value is inherited from the parent chain.
                if (value == null) {
                        ((Hashtable) nodeAttrHash.get(attribute)).remove(this);
                } else {
                        ((Hashtable) nodeAttrHash.get(attribute)).put(this, value);
                }
                updatedAttribute(attribute);
        }

    /**
     * Takes action after an attribute has changed.  Updates last change times,
     * and calculates if redraw or recalculation are needed.
     * @param attribute the attribute that was changed.
     */
    protected void updatedAttribute(Attribute attribute) {
                // Example with the clock at 10: setting LabelAttribute.LABEL writes 11 to both
                // change times, moves the clock to 11 and sets all four flags; setting
                // LabelAttribute.COLOR writes 11 only to the redraw time and sets the two redraw
                // flags; setting HIGHLIGHTED does nothing. Only this NodeDesc's change time is
                // written; NodeDescs that have this one as a parent find it through their own
                // chain walk in recalculateIfNeeded and mustRedrawCacheImage.
                if (affectsSizeAttr.contains(attribute)) {
                        // these attrs require redrawing and recalculating
                        int curTime = 0;
                        if (topD != null) {
                                curTime = topD.getCurTime() + 1;
                        }
                        updateTimeChangedRequiresRecalc(this, new Integer(curTime));
                        updateTimeChangedRequiresRedraw(this, new Integer(curTime));
                        if (topD != null) {
                                topD.setCurTime(curTime);
                        }
                        mustRecalcFull = true;
                        mustRecalcNormal = true;
                        mustRedrawFull = true;
                        mustRedrawNormal = true;
                } else if (!noNeedRedraw.contains(attribute)) {
                        // these attrs require redrawing but not recalculating
                        int curTime = 0;
                        if (topD != null) {
                                curTime = topD.getCurTime() + 1;
                        }
                        updateTimeChangedRequiresRedraw(this, new Integer(curTime));
                        if (topD != null) {
                                topD.setCurTime(curTime);
                        }
                        mustRedrawFull = true;
                        mustRedrawNormal = true;
                }
        }

    /**
     * Updates the required recalculation time of the given node description.
     * @param nd the node descriptor to update the recalculation time
     * @param timeChanged the new required recalculation time.
     */
    private void updateTimeChangedRequiresRecalc(NodeDesc nd, Integer timeChanged) {
                ((Hashtable) nodeAttrHash.get(LAST_CHANGE_REQUIRES_RECALC))
                        .put(nd, timeChanged);
        }

    /**
     * Updates the required redraw time of the given node description.
     * @param nd the node descriptor to update the redraw time
     * @param timeChanged the new required redraw time.
     */
    private void updateTimeChangedRequiresRedraw(NodeDesc nd, Integer timeChanged) {
                ((Hashtable) nodeAttrHash.get(LAST_CHANGE_REQUIRES_REDRAW))
                        .put(nd, timeChanged);
        }

    /**
     * for dumping current state to String
     */
    private String getNodeDescState() {
                // The default node normally has no NODE_ID, so it is logged as the default-node
                // expression. getAttribute inherits, so a NodeDesc without its own NODE_ID reports
                // the first one found on its parents.
                if (getAttribute(InternalDescUtil.NODE_ID) == null) {
                        return "topD.getDefaultNodeDesc()";
                }
                return "top.getNodeDesc(" + getAttribute(InternalDescUtil.NODE_ID) + ")";
        }

    /**
     * Sets the given node attribute if the value is valid for it,
     * logging the call when state logging is enabled.
     */
    public void setAttribute(NodeAttribute attribute, Object value) {
                // Values rejected by NodeAttribute.isValidType are dropped silently: nothing is
                // stored and nothing logged. Only attributes whose key starts with "NodeAttribute"
                // are logged, so internal and layout attributes set through this method leave no
                // trace in Sbuf. The log entry is written before the value is stored.
                if (NodeAttribute.isValidType(attribute, value)) {
                        if (LogState) {
                                if (attribute.toAttrKey().startsWith("NodeAttribute")) {
                                        Sbuf.append(getNodeDescState());
                                        Sbuf.append(".setAttribute(");
                                        Sbuf.append(attribute.toAttrKey());
                                        Sbuf.append(",");
                                        // STYLE and GROUP_STYLE are logged as their symbolic
                                        // names; the value is cast to Integer for these two.
                                        if (attribute == NodeAttribute.STYLE) {
                                                Sbuf.append(NodeAttribute.getStyleString((Integer) value));
                                        } else if (attribute == NodeAttribute.GROUP_STYLE) {
                                                Sbuf.append(NodeAttribute.getGroupStyleString((Integer) value));
										} else {
											Sbuf.append(UtilState.getObjectStr(value));
                                        }
                                        Sbuf.append(");\n");
                                }
                        }
                        _setAttribute(attribute, value);

                        // Each background change also replaces OUTLINECOLOR with a darker shade
                        // carrying the original alpha. Example: Color.white (255, 255, 255)
                        // becomes (178, 178, 178) with alpha 255. A null background removes the
                        // outline colour too. The derived colour goes through _setAttribute, so it
                        // is not logged, and a separately set OUTLINECOLOR is overwritten by the
                        // next background change.
                        if (attribute == NodeAttribute.BACKGROUNDCOLOR) {
                                Color c = null;
                                if (value != null) {
                                        c = ((Color) value).darker();
                                        c = new Color(c.getRed(), c.getGreen(), c.getBlue(), ((Color) value).getAlpha());
                                }
                                _setAttribute(NodeAttribute.OUTLINECOLOR, c);
                        } else if (attribute == InternalDescUtil.NODE_GROUP) {
                                // group nodes get a rounded rectangle glyph in the center super location
                                _setAttribute(18, true, GlyphAttribute.GLYPH,
									GlyphAttribute.GLYPH_ROUNDRECT);
                        }
                }
        }


    /**
     * Sets the given content attribute at the given location, inside or outside,
     * if the value is valid for it, logging the call when state logging is enabled.
     */
    public void setAttribute(int location, boolean inside, ContentAttribute attribute,
											Object value) {
                // Invalid values are ignored silently. For an AttributedString the preamble from
                // UtilState.getAttributedStringStr is appended before the call line, and
                // getContentAttributeStr closes the call. The log uses the raw location with a
                // separate inside flag, matching this overload's parameters.
                if (ContentAttribute.isValidType(attribute, value)) {
                        if (LogState) {
                                if (value instanceof AttributedString) {
                                        Sbuf.append(UtilState.getAttributedStringStr((AttributedString) value));
                                }
                                Sbuf.append(getNodeDescState());
                                Sbuf.append(".setAttribute(NodeDesc.");
                                Sbuf.append(getLocationStr(location));
                                Sbuf.append(", ");
                                Sbuf.append(getInsideOutsideString(inside));
                                Sbuf.append(", ");
                                Sbuf.append(getContentAttributeStr(attribute, value));
                        }
                        _setAttribute(location, inside, attribute, value);
                }
        }

    /**
     * Takes objects which are of types Glyph, Label and Image.
     */
    private StringBuffer getContentAttributeStr(ContentAttribute attribute, Object value) {
                // Produces the tail of a logged call, from the attribute key to the closing ");".
                // Image values are not recorded pixel by pixel: a BufferedImage of the same width
                // and height is written instead, so replayed state has the right size but not the
                // content. For a plain Image, getWidth(null) and getHeight(null) may return -1
                // while the size is still unknown.
                StringBuffer sbuf = new StringBuffer();
                if (attribute instanceof GlyphAttribute) {
                        sbuf.append("GlyphAttribute.");
                        sbuf.append(attribute.toAttrKey());
                        sbuf.append(",");
                        if (value instanceof Integer) {
                                sbuf.append(GlyphAttribute.getGlyphString((Integer) value));
                        } else if (value instanceof Color) {
                                sbuf.append(value);
                        }
                        sbuf.append(");\n");
                } else if (attribute instanceof ImageAttribute) {
                        int w = 0;
                        int h = 0;
                        if (value instanceof BufferedImage) {
                                w = ((BufferedImage) value).getWidth();
                                h = ((BufferedImage) value).getHeight();
                        } else if (value instanceof Image) {
                                w = ((Image) value).getWidth(null);
                                h = ((Image) value).getHeight(null);
                        }

                        if (value instanceof BufferedImage || value instanceof Image) {
                                sbuf.append("ImageAttribute.");
                                sbuf.append(attribute.toAttrKey());
                                sbuf.append(", new BufferedImage(");
                                sbuf.append(w);
                                sbuf.append(",");
                                sbuf.append(h);
                                sbuf.append(",BufferedImage.TYPE_BYTE_INDEXED)");
                                sbuf.append(");\n");
                        } else {
                                sbuf.append("ImageAttribute.");
                                sbuf.append(attribute.toAttrKey());
                                if (value == null) {
                                        sbuf.append(", null\n");
                                        sbuf.append(");\n");
                                } else {
                                        sbuf.append(", new BufferedImage(??????));\n\n");
                                        sbuf.append("// class is:");
                                        sbuf.append(value.getClass());
                                        sbuf.append(" \n");
                                }
                        }
                } else if (attribute instanceof LabelAttribute) {
                        sbuf.append("LabelAttribute.");
                        sbuf.append(attribute.toAttrKey());
                        sbuf.append(",");
                        // The value is written as the name aString; callers append
                        // UtilState.getAttributedStringStr(value) before the call line whenever
                        // the value is an AttributedString.
                        if (value instanceof AttributedString) {
                                sbuf.append("aString");
                        } else {
                                sbuf.append(UtilState.getObjectStr(value));
                        }
                        sbuf.append(");\n");
                }
                return sbuf;
        }

    /**
     * Sets the given content attribute at LOCATION_CENTER.
     */
    public void setAttribute(ContentAttribute attribute, Object value) {
                // Stores at LOCATION_CENTER with inside false, that is, at getAdjustedLocation(1,
                // false). Unlike the located overload, the value is stored before the call is
                // logged, and the logged call omits the location, so replaying it uses this same
                // overload.
                if (ContentAttribute.isValidType(attribute, value)) {
                        _setAttribute(LOCATION_CENTER, false, attribute, value);
                        if (LogState) {
                                if (value instanceof AttributedString) {
                                        Sbuf.append(UtilState.getAttributedStringStr((AttributedString) value));
                                }
                                Sbuf.append(getNodeDescState());
                                Sbuf.append(".setAttribute(");
                                Sbuf.append(getContentAttributeStr(attribute, value));
                        }
                }
        }

    /**
     * Similar to _getAttribute, but passes in a boolean to indicate if location attribute is inside or already outside.
     */
    protected Object _getAttribute(int location, boolean inside, ContentAttribute attribute) {
                int location_adjusted = getAdjustedLocation(location, inside);
                return _getAttribute(location_adjusted, attribute);
        }

    /**
     * Returns the value for the given attribute and location index.  The location
     * itself is searched first, then LOCATION_NONE, on this NodeDesc and up its parents.
     *
     * @param partIdx the location index to look up.
     * @param attribute the attribute to look up.
     */
    protected Object _getAttribute(int partIdx, ContentAttribute attribute) {
                // Per level the location's own table is checked before the LOCATION_NONE table,
                // then the walk moves to the parent. Example for child C with parent D, looking up
                // a font at LOCATION_NORTH: C at 2, C at 0, D at 2, D at 0. The continue
                // statements leave the loop as soon as a value is found, because the loop
                // condition tests result. Returns null when nothing is found.
                Object result = null;
                Hashtable locInCurNodeHash = null;
                Hashtable locNoneSpecificHash = (Hashtable) locAttrHash.get(intToInteger[LOCATION_NONE]);
                Hashtable locSpecificHash = (Hashtable) locAttrHash.get(intToInteger[partIdx]);

                // An index with no table prints a warning and returns null; an index outside 0..26
                // throws before reaching here, at the intToInteger lookup.
                if (locSpecificHash == null) {
                        System.out.println(
                                "IView WARNING: NodeDesc._getAttribute null locSpecificHash table, partIdx =  "
                                + partIdx);
                        return null;
                }
                if (locNoneSpecificHash == null) {
                        System.out.println(
                                "IView WARNING: NodeDesc._getAttribute null locNoneSpecificHash table, partIdx =  "
                                + partIdx);
                        return null;
                }
                NodeDesc curNode = this;

                while (result == null && curNode != null) {
                        locInCurNodeHash = (Hashtable) locSpecificHash.get(curNode);
                        if (locInCurNodeHash != null) {
                                result = locInCurNodeHash.get(attribute);
                                if (result != null) {
                                        continue;
                                }
                        }
                        locInCurNodeHash = (Hashtable) locNoneSpecificHash.get(curNode);
                        if (locInCurNodeHash != null) {
                                result = locInCurNodeHash.get(attribute);
                                if (result != null) {
                                        continue;
                                }
                        }
                        curNode = curNode.parentNodeDesc;
                }
                return result;
        }

    /**
     * Returns the value of the given attribute, inherited from the parents
     * if not set here; null if neither specific nor inherited value exists.
     */
    public Object getAttribute(NodeAttribute attribute) {
                // Returns the first value found from this NodeDesc upwards. Stored nulls cannot
                // occur because the setters remove entries for null. The attribute must have an
                // inner table, or attrSpecificHash.get throws NullPointerException.
                Object result = null;
                NodeDesc curNode = this;
                Hashtable attrSpecificHash = (Hashtable) nodeAttrHash.get(attribute);

                while (result == null && curNode != null) {
                        result = attrSpecificHash.get(curNode);
                        curNode = curNode.parentNodeDesc;
                }
                return result;
        }

    /**
     * Similar to _getAttribute, but passes in a boolean to indicate if location attribute is inside or already outside.
     */
    public Object getAttribute(int location, boolean inside, ContentAttribute attribute) {
                return _getAttribute(location, inside, attribute);
        }


    /**
     * Returns the value for the given attribute at the center location.
     * @param attribute the attribute to return the value for at the center location.
     */
    public Object getAttribute(ContentAttribute attribute) {
                return _getAttribute(LOCATION_CENTER, false, attribute);
        }

    /**
     * Returns the active content type at the center location.
     */
    public ContentType getActiveNodeContent() {
                // Pairs with setActiveNodeContent(ContentType): both use LOCATION_CENTER with
                // inside false, so they read and write the same index.
                return (ContentType) _getAttribute(LOCATION_CENTER, false, ContentAttribute.ACTIVE_CONTENT);
        }

    /**
     * Returns the active content type at the given outside location.
     */
    public ContentType getActiveNodeContentOutside(int location) {
                return (ContentType) _getAttribute(location, false, ContentAttribute.ACTIVE_CONTENT);
        }

    /**
     * See getActiveNodeContent().
     */
    public ContentType getActiveNodeContent(int location, boolean inside) {

                // Returns null without a lookup for any location InternalDescUtil.isInside
                // rejects; the check uses the location before any outside adjustment.
                if (!InternalDescUtil.isInside(location)) {
                        return null;
                }

                return (ContentType) _getAttribute(location, inside, ContentAttribute.ACTIVE_CONTENT);
        }

    /**
     * See getActiveNodeContent().
     */
    public void setActiveNodeContent(ContentType contentType) {
                _setAttribute(LOCATION_CENTER, false,
                        ContentAttribute.ACTIVE_CONTENT, contentType);
        }


    /**
     * See getActiveNodeContent().
     */
    public void setActiveNodeContent(ContentType contentType, int location, boolean inside) {
                // Locations that InternalDescUtil.isInside rejects are ignored silently, with no
                // change and no invalidation.
                if (!InternalDescUtil.isInside(location)) {
                        return;
                }
                _setAttribute(location, inside,
                        ContentAttribute.ACTIVE_CONTENT, contentType);
        }


    /**
     * Sets antialias on/off for the node and for its labels.
     */
    public void setAllAntiAlias(boolean isOn) {
                // The node-level flag goes through the public setter, so it is validated and
                // logged; the label flag is stored at LOCATION_NONE, so it reaches every location
                // unless one overrides it. Both attributes are in affectsSizeAttr, so each call
                // advances the clock twice and forces a recalculation.
                Boolean isOn_bool = null;
                if (isOn) {
                        isOn_bool = Boolean.TRUE;
                } else {
                        isOn_bool = Boolean.FALSE;
                }
                setAttribute(NodeAttribute.ANTIALIAS, isOn_bool);
                setAttribute(NodeDesc.LOCATION_NONE, true, LabelAttribute.ANTIALIAS, isOn_bool);
        }

    /**
     * Similar to _getLocationRect, but passes in a boolean to indicate if location attribute is inside or already outside.
     */
    protected Rectangle2D.Double getLocationRect(int location, boolean inside, double zoomFactor, boolean drawFull) {
                // Converts the inside/outside pair to the stored index and delegates; the returned
                // rectangle is relative to the node box's top left corner.
                int location_adjusted = getAdjustedLocation(location, inside);
                return _getLocationRect(location_adjusted, zoomFactor, drawFull);
        }

    /**
     * Recalculates the measurements of this node for the given zoom factor and draw mode.
     */
    public void recalculateInternal(double zoomFactor, boolean drawFull_bool) {
                // Recalculates unconditionally, without checking flags or change times. The
                // recorded recalc time is the current clock, so changes made later, which write
                // clock plus one, are still detected. CALLOUT_LN_FOR_DIMS is unboxed and must be
                // set somewhere on the chain; setDefaults sets it to FALSE.
                int curTime = 0;
                if (topD != null) {
                        curTime = topD.getCurTime();
                }
                boolean calloutToLN_bool = (Boolean)
                        getAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS);
                recalculate(curTime, zoomFactor, drawFull_bool, calloutToLN_bool);
        }


    /**
     * Looks up the content type at location and returns its width.
     */
    public double getContentWidth(int partIdx, double zoomFactor, boolean drawFull) {
                // Recalculates first so the content type reports sizes for the current zoom.
                // partIdx is used as stored, with no inside/outside adjustment, so callers pass
                // the stored index such as 10 for outside north. Width is 0 for null or EMPTY
                // content.
                recalculateIfNeeded(zoomFactor, new Boolean(drawFull), null);
                double width = 0;
                ContentType cType = (ContentType) _getAttribute(partIdx, ContentAttribute.ACTIVE_CONTENT);
                if (cType != null && cType != ContentType.EMPTY) {
                        width = cType.getWidth(this, partIdx, drawFull);
                }
                return width;
        }
    /**
     * Looks up the content type at location and returns its height.
     */
    public double getContentHeight(int partIdx, double zoomFactor, boolean drawFull) {
                // Same order as getContentWidth: recalculate if needed, then ask the active
                // content type; 0 for null or EMPTY content.
                recalculateIfNeeded(zoomFactor, new Boolean(drawFull), null);
                double height = 0;
                ContentType cType = (ContentType) _getAttribute(partIdx, ContentAttribute.ACTIVE_CONTENT);
                if (cType != null && cType != ContentType.EMPTY) {
                        height = cType.getHeight(this, partIdx, drawFull);
                }
                return height;
        }

    /**
     * Get the x,y,width,height Rectangle of a location, relative to the node's
     * top left corner, positive y south and positive x east.
     * Returns null if the location has no content.
     */
    private Rectangle2D.Double _getLocationRect(int partIdx, double zoomFactor, boolean drawFull) {
                // The arrays are chosen before recalculateIfNeeded runs, which still works because
                // recalculate refills these same array objects in place.
                int[] intMeasures = null;
                double[] dblMeasures = null;
                if (drawFull) {
                        intMeasures = intMeasuresFull;
                        dblMeasures = dblMeasuresFull;
                } else {
                        intMeasures = intMeasuresNormal;
                        dblMeasures = dblMeasuresNormal;
                }

                recalculateIfNeeded(zoomFactor, new Boolean(drawFull), null);

                ContentType cType = (ContentType) _getAttribute(partIdx, ContentAttribute.ACTIVE_CONTENT);
                if (cType == null || cType == ContentType.EMPTY) {
                        return null;
                }
                Rectangle2D.Double rect = null;

                double x = 0, y = 0;
                double width = cType.getWidth(this, partIdx, drawFull);
                double height = cType.getHeight(this, partIdx, drawFull);

                // Inside content is centred in its cell. Example: column 2 at x 20 and width 40
                // with a 30 wide label, row 2 at y 15 and height 12 with a 10 high label, gives x
                // = 20 + (40 - 30) / 2 = 25 and y = 15 + (12 - 10) / 2 = 16.
                // LOCATION_GROUP_HEADER_EAST keeps x and y at 0.
                if (InternalDescUtil.isInside(partIdx)) {
                        switch (partIdx) {
                                case LOCATION_NORTHWEST:
                                        x = dblMeasures[DBLMEAS_XCOL1];
                                        y = dblMeasures[DBLMEAS_YROW1];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL1] - width) / 2.0;
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW1] - height) / 2.0;
                                        break;
                                case LOCATION_NORTH:
                                        x = dblMeasures[DBLMEAS_XCOL2];
                                        y = dblMeasures[DBLMEAS_YROW1];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL2] - width) / 2.0;
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW1] - height) / 2.0;
                                        break;
                                case LOCATION_NORTHEAST:
                                        x = dblMeasures[DBLMEAS_XCOL3];
                                        y = dblMeasures[DBLMEAS_YROW1];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL3] - width) / 2.0;
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW1] - height) / 2.0;
                                        break;
                                case LOCATION_EAST:
                                        x = dblMeasures[DBLMEAS_XCOL3];
                                        y = dblMeasures[DBLMEAS_YROW2];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL3] - width) / 2.0;
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW2] - height) / 2.0;
                                        break;
                                case LOCATION_SOUTHEAST:
                                        x = dblMeasures[DBLMEAS_XCOL3];
                                        y = dblMeasures[DBLMEAS_YROW3];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL3] - width) / 2.0;
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW3] - height) / 2.0;
                                        break;
                                case LOCATION_SOUTH:
                                        x = dblMeasures[DBLMEAS_XCOL2];
                                        y = dblMeasures[DBLMEAS_YROW3];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL2] - width) / 2.0;
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW3] - height) / 2.0;
                                        break;
                                case LOCATION_SOUTHWEST:
                                        x = dblMeasures[DBLMEAS_XCOL1];
                                        y = dblMeasures[DBLMEAS_YROW3];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL1] - width) / 2.0;
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW3] - height) / 2.0;
                                        break;
                                case LOCATION_WEST:
                                        x = dblMeasures[DBLMEAS_XCOL1];
                                        y = dblMeasures[DBLMEAS_YROW2];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL1] - width) / 2.0;
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW2] - height) / 2.0;
                                        break;
                                case LOCATION_CENTER:
                                        x = dblMeasures[DBLMEAS_XCOL2];
                                        y = dblMeasures[DBLMEAS_YROW2];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL2] - width) / 2.0;
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW2] - height) / 2.0;
                                        break;
                                // Location 18 is centred across all three columns starting at
                                // column 1. Example: widths 10, 40 and 10 with column 1 at x 2 and
                                // content width 50 give x = 2 + (60 - 50) / 2 = 7. Column 1's
                                // origin is 0 when column 1 is empty, because recalculate resets
                                // origins and sets them only for non-empty columns.
                                case 18:
                                        x = dblMeasures[DBLMEAS_XCOL1];
                                        y = dblMeasures[DBLMEAS_YROW2];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL1] + dblMeasures[DBLMEAS_MAXWIDTHCOL2]
                                                        + dblMeasures[DBLMEAS_MAXWIDTHCOL3] - width) / 2.0;
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW2] - height) / 2.0;
                                        break;
                                case LOCATION_CENTER_EAST:
                                        // Center-east starts right after the centre content: the
                                        // centre's x from getCenterX with leftX 0 and horizontal
                                        // true, plus the centre width, plus CENTER_EAST_SPACER.
                                        // drawNodeLocation builds the same chain of terms.
                                        x = getCenterX(0, cType, drawFull, dblMeasures, true);
                                        x += cType.getWidth(this, LOCATION_CENTER, drawFull);
                                        x += CENTER_EAST_SPACER;
                                        y = dblMeasures[DBLMEAS_YROW2];
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW2] - height) / 2.0;
                                        break;
                                case LOCATION_GROUP_HEADER_EAST:
                                        break;
                                // 20 and 21 are LOCATION_SOUTH2 and LOCATION_SOUTH3, placed in
                                // column 2 in rows 4 and 5.
                                case 20:
                                        x = dblMeasures[DBLMEAS_XCOL2];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL2] - width) / 2.0;
                                        y = dblMeasures[DBLMEAS_YROW4];
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW4] - height) / 2.0;
                                        break;
                                case 21:
                                        x = dblMeasures[DBLMEAS_XCOL2];
                                        x += (dblMeasures[DBLMEAS_MAXWIDTHCOL2] - width) / 2.0;
                                        y = dblMeasures[DBLMEAS_YROW5];
                                        y += (dblMeasures[DBLMEAS_MAXHEIGHTROW5] - height) / 2.0;
                                        break;
                        }
                } else {
                        // Outside indexes other than bus interfaces are moved back down by 8, so
                        // 10 is handled as LOCATION_NORTH. Coordinates are relative to the box's
                        // top left corner. Example: box width 60 and an 80 by 12 north label give
                        // x = (60 - 80) / 2 = -10 and y = -12 - 1 = -13, one pixel clear of the
                        // top edge.
                        if (!isBusInterface(partIdx)) {
                                partIdx = partIdx - LOCATION_OUTER;
                        }

                        switch (partIdx) {
                                case LOCATION_NORTH:
                                        x = 0 + (dblMeasures[DBLMEAS_WIDTH] - width) / 2.0;
                                        y = 0 - height - 1;
                                        break;
                                case LOCATION_NORTHEAST:
                                        x = 0 + dblMeasures[DBLMEAS_WIDTH];
                                        y = 0 - height - 1;
                                        break;
                                case LOCATION_EAST:
                                        x = 0 + dblMeasures[DBLMEAS_WIDTH];
                                        y = 0 + (dblMeasures[DBLMEAS_HEIGHT] - height) / 2.0;
                                        break;
                                case LOCATION_SOUTHEAST:
                                        x = 0 + dblMeasures[DBLMEAS_WIDTH];
                                        y = 0 + dblMeasures[DBLMEAS_HEIGHT];
                                        break;
                                case LOCATION_SOUTH:
                                case 20:
                                case 21:
                                        x = 0 + (dblMeasures[DBLMEAS_WIDTH] - width) / 2.0;
                                        y = 0 + dblMeasures[DBLMEAS_HEIGHT];
                                        break;
                                case LOCATION_SOUTHWEST:
                                        x = -width;
                                        y = dblMeasures[DBLMEAS_HEIGHT];
                                        break;
                                case LOCATION_WEST:
                                        x = -width;
                                        y = 0 + (dblMeasures[DBLMEAS_HEIGHT] - height) / 2.0;
                                        break;
                                case LOCATION_NORTHWEST:
                                        x = 0 - width + 1;
                                        y = 0 - height - 1;
                                        break;
                                // Bus interface rectangles replace the content size with a square
                                // of side getConnectorWidth(zoom). dblMeasures[0] is the box
                                // width. Example at zoom 1 with width 100, connector 8 and space
                                // 20: B at (100 - 8) / 2 - 1 = 45, A at 46 - 20 - 1 = 25, C at 46
                                // + 20 - 1 = 65. The one-pixel shift left applies only when zoom
                                // is at least 1.
                                case LOCATION_BUSINTERFACE_A:
                                {
                                        width = getConnectorWidth(zoomFactor);
                                        height = getConnectorWidth(zoomFactor);
                                        y = getBusInterfaceYVal(dblMeasures, zoomFactor);
                                        x = (dblMeasures[0] - getConnectorWidth(zoomFactor)) / 2.0 - getConnectorSpace(zoomFactor);
                                        if (zoomFactor >= 1.0d) {
                                                x -= 1.0d;
                                        }
                                        break;
                                }
                                case LOCATION_BUSINTERFACE_B:
                                {
                                        width = getConnectorWidth(zoomFactor);
                                        height = getConnectorWidth(zoomFactor);
                                        x = (dblMeasures[0] - getConnectorWidth(zoomFactor)) / 2.00d;
                                        if (zoomFactor >= 1.0d) {
                                                x -= 1.0d;
                                        }
                                        y = getBusInterfaceYVal(dblMeasures, zoomFactor);
                                        break;
                                }
                                case LOCATION_BUSINTERFACE_C:
                                {
                                        width = getConnectorWidth(zoomFactor);
                                        height = getConnectorWidth(zoomFactor);
                                        y = getBusInterfaceYVal(dblMeasures, zoomFactor);
                                        x = (dblMeasures[0] / 2.0) - (getConnectorWidth(zoomFactor) / 2.0) + getConnectorSpace(zoomFactor);
                                        if (zoomFactor >= 1.0d) {
                                                x -= 1.0d;
                                        }
                                        break;
                                }
                        }
                }
                return new Rectangle2D.Double(x, y, width, height);
        }

    /**
     * Returns an inside or outside string for the given inside boolean value.
     */
    private String getInsideOutsideString(boolean inside) {
                if (inside) {
                        return "NodeDesc.LOCATION_INSIDE";
                } else {
                        return "NodeDesc.LOCATION_OUTSIDE";
                }
        }

        // spacing used when laying out the location grid
        double leftMargin = 2;
        /**
         * recalculate adds the left and top margins before the first column and row and the right
         * and bottom margins after the last; with all margins at 2, a node with one 40 by 12 cell
         * is 44 by 16 before shape and shadow adjustments.
         */
        double rightMargin = 2;
        double topMargin = 2;
        double bottomMargin = 2;
        /**
         * Inner spacing is added only between two non-empty columns or rows, never before the
         * first or after the last.
         */
        double innerSpacingWidth = 1;
        double innerSpacingHeight = 1;


        /**
         * Indexes into the four-slot int arrays: the rounded box width and height, and the rounded
         * full width and height including outside content. drawNodeBackground uses the box values.
         */
        private static final int INTMEAS_WIDTH = 0;

        private static final int INTMEAS_HEIGHT = 1;

        private static final int INTMEAS_FULLWIDTH = 2;

        private static final int INTMEAS_FULLHEIGHT = 3;


        /**
         * Indexes into the double arrays: box size, full size, cell origins (XCOL, YROW), cell
         * sizes (MAXWIDTH, MAXHEIGHT), space used by outside content (OUTER), and the box's
         * offsets inside the span of outside north/south or east/west content (BORDER). Rows 4 and
         * 5 come after the border slots, at 24 to 27.
         */
        private static final int DBLMEAS_WIDTH = 0;

        private static final int DBLMEAS_HEIGHT = 1;

        private static final int DBLMEAS_FULLWIDTH = 2;

        private static final int DBLMEAS_FULLHEIGHT = 3;

        private static final int DBLMEAS_XCOL1 = 4;

        private static final int DBLMEAS_XCOL2 = 5;

        private static final int DBLMEAS_XCOL3 = 6;

        private static final int DBLMEAS_YROW1 = 7;

        private static final int DBLMEAS_YROW2 = 8;

        private static final int DBLMEAS_YROW3 = 9;

        private static final int DBLMEAS_MAXWIDTHCOL1 = 10;

        private static final int DBLMEAS_MAXWIDTHCOL2 = 11;

        private static final int DBLMEAS_MAXWIDTHCOL3 = 12;

        private static final int DBLMEAS_MAXHEIGHTROW1 = 13;

        private static final int DBLMEAS_MAXHEIGHTROW2 = 14;

        private static final int DBLMEAS_MAXHEIGHTROW3 = 15;

        private static final int DBLMEAS_OUTERLEFTSPACE = 16;

        private static final int DBLMEAS_OUTERRIGHTSPACE = 17;

        private static final int DBLMEAS_OUTERTOPSPACE = 18;

        private static final int DBLMEAS_OUTERBOTTOMSPACE = 19;

        private static final int DBLMEAS_BORDERLEFT = 20;

        private static final int DBLMEAS_BORDERRIGHT = 21;

        private static final int DBLMEAS_BORDERTOP = 22;

        private static final int DBLMEAS_BORDERBOTTOM = 23;

        private static final int DBLMEAS_YROW4 = 24;

        private static final int DBLMEAS_MAXHEIGHTROW4 = 25;

        private static final int DBLMEAS_YROW5 = 26;

        private static final int DBLMEAS_MAXHEIGHTROW5 = 27;

        /**
         * Length of each double measure array; it must stay above the highest index in use, 27.
         */
        private static final int DBL_COUNT = 28;

        // cached measurements, recalculated only when needed
        double[] dblMeasuresNormal = new double[DBL_COUNT];
        /**
         * One measure set per mode: the normal pair and the full pair. recalculate writes the pair
         * selected by its drawFull argument, and readers pick the same pair. The arrays are
         * refilled in place, never replaced, so a reference taken before a recalculation sees the
         * new values.
         */
        int[] intMeasuresNormal = new int[4];
        double[] dblMeasuresFull = new double[DBL_COUNT];
        int[] intMeasuresFull = new int[4];

        /**
         * Equals (sqrt 2 - 1) / 2, about 0.2071. Adding this fraction of the grid size on each
         * side makes the oval sqrt 2 times the grid size, and an ellipse that much larger than a
         * rectangle passes exactly through its corners: (1/2) + (1/2) = 1. Example: a 100 by 50
         * grid becomes 141.4 by 70.7, with content moved 20.7 right and 10.4 down.
         */
        private static final double OVAL_MULT =
                ((Math.sqrt(2) - 1.0) / 2.0);

        static final int GroupOutlineThickness = 2;

    /**
     * Returns true if the center east location of this NodeDesc has content.
     */
    public boolean hasCenterEastContent() {
                // Null and EMPTY both count as no content.
                ContentType cType = (ContentType)
                        _getAttribute(LOCATION_CENTER_EAST, ContentAttribute.ACTIVE_CONTENT);
                if (cType == null || cType == ContentType.EMPTY) {
                        return false;
                }
                return true;
        }

    /**
     * Returns the name of the given location index, for state logging.
     */
    private String getLocationStr(int loc) {
                // Names used in the state log. Indexes 10 to 17 are shown as the outer forms of
                // the compass locations, and any index without a case, such as 18, is shown as
                // "LOCATION_? " followed by the number.
                switch (loc) {
                        case LOCATION_NONE:
                                return "LOCATION_NONE";
                        case LOCATION_CENTER:
                                return "LOCATION_CENTER";
                        case LOCATION_NORTH:
                                return "LOCATION_NORTH";
                        case LOCATION_NORTHEAST:
                                return "LOCATION_NORTHEAST";
                        case LOCATION_EAST:
                                return "LOCATION_EAST";
                        case LOCATION_SOUTHEAST:
                                return "LOCATION_SOUTHEAST";
                        case LOCATION_SOUTH:
                                return "LOCATION_SOUTH";
                        case LOCATION_SOUTHWEST:
                                return "LOCATION_SOUTHWEST";
                        case LOCATION_WEST:
                                return "LOCATION_WEST";
                        case LOCATION_NORTHWEST:
                                return "LOCATION_NORTHWEST";
                        case LOCATION_NORTH + LOCATION_OUTER:
                                return "LOCATION_NORTH (outer)";
                        case LOCATION_NORTHEAST + LOCATION_OUTER:
                                return "LOCATION_NORTHEAST (outer)";
                        case LOCATION_EAST + LOCATION_OUTER:
                                return "LOCATION_EAST (outer)";
                        case LOCATION_SOUTHEAST + LOCATION_OUTER:
                                return "LOCATION_SOUTHEAST (outer)";
                        case LOCATION_SOUTH + LOCATION_OUTER:
                                return "LOCATION_SOUTH (outer)";
                        case LOCATION_SOUTHWEST + LOCATION_OUTER:
                                return "LOCATION_SOUTHWEST (outer)";
                        case LOCATION_WEST + LOCATION_OUTER:
                                return "LOCATION_WEST (outer)";
                        case LOCATION_NORTHWEST + LOCATION_OUTER:
                                return "LOCATION_NORTHWEST (outer)";
                        case LOCATION_SOUTH2:
                                return "LOCATION_SOUTH2";
                        case LOCATION_SOUTH3:
                                return "LOCATION_SOUTH3";
                        case LOCATION_CENTER_EAST:
                                return "LOCATION_CENTER_EAST";
                        case LOCATION_BUSINTERFACE_A:
                                return "LOCATION_BUSINTERFACE_A";
                        case LOCATION_BUSINTERFACE_B:
                                return "LOCATION_BUSINTERFACE_B";
                        case LOCATION_BUSINTERFACE_C:
                                return "LOCATION_BUSINTERFACE_C";
                        default:
                                return "LOCATION_? " + loc + "^";
                }
        }

    /**
     * Recalculates all measurements of this node for the given zoom factor and
     * draw mode: the grid of inside columns and rows, the node size, and the
     * space taken by outside locations.
     */
    protected void recalculate(int curTime, double zoomFactor, boolean drawFull, boolean calloutToLN_bool) {
                // Works in three passes: measure the inside locations into column widths and row
                // heights and lay out the grid; adjust the box size for drop shadow, oval shape
                // and callout minimum width; then measure the outside locations into border
                // offsets and outer spaces. It ends by recording the time, zoom and callout mode
                // that recalculateIfNeeded compares against.
                int[] intMeasures = null;
                double[] dblMeasures = null;
                if (drawFull) {
                        intMeasures = intMeasuresFull;
                        dblMeasures = dblMeasuresFull;
                } else {
                        intMeasures = intMeasuresNormal;
                        dblMeasures = dblMeasuresNormal;
                }
                // Origins are reset because columns and rows without content keep origin 0, and
                // the later oval and callout adjustments add to the stored origins; without the
                // reset those additions would pile up over repeated recalculations.
                dblMeasures[DBLMEAS_XCOL1] = 0;
                dblMeasures[DBLMEAS_XCOL1] = 0;
                dblMeasures[DBLMEAS_XCOL2] = 0;
                dblMeasures[DBLMEAS_XCOL3] = 0;
                dblMeasures[DBLMEAS_YROW1] = 0;
                dblMeasures[DBLMEAS_YROW2] = 0;
                dblMeasures[DBLMEAS_YROW3] = 0;
                dblMeasures[DBLMEAS_YROW4] = 0;
                dblMeasures[DBLMEAS_YROW5] = 0;
                double maxWidthCol1 = 0;
                double maxWidthCol2 = 0;
                double maxWidthCol3 = 0;
                double maxHeightRow1 = 0;
                double maxHeightRow2 = 0;
                double maxHeightRow3 = 0;
                double maxHeightRow4 = 0;
                double maxHeightRow5 = 0;
                double outerLeftSpace = 0;
                double outerRightSpace = 0;
                double outerTopSpace = 0;
                double outerBottomSpace = 0;

                // group column widths and row heights act as minimums
                double[] d = (double[]) getAttribute(InternalDescUtil.GROUP_MAX_COL_WIDTH);
                // Group column widths and row heights seed the maxima, so each column or row is at
                // least that size. Example: widths {0, 80, 0} make column 2 at least 80 even when
                // its content is narrower. The column array needs at least 3 entries and the row
                // array at least 5.
                if (d != null) {
                        maxWidthCol1 = d[0];
                        maxWidthCol2 = d[1];
                        maxWidthCol3 = d[2];
                }
                d = (double[]) getAttribute(InternalDescUtil.GROUP_MAX_ROW_HEIGHT);
                if (d != null) {
                        maxHeightRow1 = d[0];
                        maxHeightRow2 = d[1];
                        maxHeightRow3 = d[2];
                        maxHeightRow4 = d[3];
                        maxHeightRow5 = d[4];
                }
                // O_NS_Width collects the widest outside north, south or bus interface content,
                // and O_EW_Height the tallest outside east or west content; both later centre the
                // box within that span.
                double O_NS_Width = 0;
                double O_EW_Height = 0;
                boolean highlight = ((Boolean) getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();

                ContentType cType = null;
                double savedCenterWidth = 0;
                // The centre is measured first because center-east needs the centre width to size
                // column 2. The loop below recalculates the centre content again.
                cType = (ContentType) _getAttribute(LOCATION_CENTER, ContentAttribute.ACTIVE_CONTENT);
                if (cType != null && cType != ContentType.EMPTY) {
                        cType.recalculate(this, LOCATION_CENTER, zoomFactor, drawFull);
                        savedCenterWidth = cType.getWidth(this, LOCATION_CENTER, drawFull);
                }

                // inside locations
                Iterator locIter = allLocations.iterator();
                // Every inside location with active content is recalculated, and its size is
                // folded into the maximum of its column and row. LOCATION_GROUP_HEADER_EAST adds
                // height to row 2 but no width. Locations without a branch here, such as 18, are
                // recalculated but do not change the grid in this loop.
                while (locIter.hasNext()) {
                        Integer locKey = (Integer) locIter.next();
                        int location = locKey.intValue();
                        if (location != LOCATION_NONE && !InternalDescUtil.isOutside(location)) {
                                cType = (ContentType) _getAttribute(location, ContentAttribute.ACTIVE_CONTENT);
                                if (cType != null && cType != ContentType.EMPTY) {
                                        cType.recalculate(this, location, zoomFactor, drawFull);
                                        if (location == LOCATION_CENTER) {
                                                maxWidthCol2 = Math.max(maxWidthCol2, cType.getWidth(this, location, drawFull));
                                                maxHeightRow2 = Math.max(maxHeightRow2, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_CENTER_EAST) {
                                                // Center-east needs room for the centre content as
                                                // well. Example: centre 40 and center-east 20 make
                                                // column 2 at least 40 + 20 + 2 = 62. A zero-width
                                                // center-east adds nothing.
                                                double centerEastWidth = cType.getWidth(this, location, drawFull);
                                                if (centerEastWidth > 0) {
                                                        centerEastWidth += savedCenterWidth;
                                                        centerEastWidth += CENTER_EAST_SPACER;
                                                }
                                                maxWidthCol2 = Math.max(maxWidthCol2, centerEastWidth);
                                                maxHeightRow2 = Math.max(maxHeightRow2, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_NORTH) {
                                                maxWidthCol2 = Math.max(maxWidthCol2, cType.getWidth(this, location, drawFull));
                                                maxHeightRow1 = Math.max(maxHeightRow1, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_NORTHEAST) {
                                                maxWidthCol3 = Math.max(maxWidthCol3, cType.getWidth(this, location, drawFull));
                                                maxHeightRow1 = Math.max(maxHeightRow1, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_GROUP_HEADER_EAST) {
                                                maxHeightRow2 = Math.max(maxHeightRow2, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_EAST) {
                                                maxWidthCol3 = Math.max(maxWidthCol3, cType.getWidth(this, location, drawFull));
                                                maxHeightRow2 = Math.max(maxHeightRow2, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_SOUTHEAST) {
                                                maxWidthCol3 = Math.max(maxWidthCol3, cType.getWidth(this, location, drawFull));
                                                maxHeightRow3 = Math.max(maxHeightRow3, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_SOUTH) {
                                                maxWidthCol2 = Math.max(maxWidthCol2, cType.getWidth(this, location, drawFull));
                                                maxHeightRow3 = Math.max(maxHeightRow3, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_SOUTH2) {
                                                maxWidthCol2 = Math.max(maxWidthCol2, cType.getWidth(this, location, drawFull));
                                                maxHeightRow4 = Math.max(maxHeightRow4, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_SOUTH3) {
                                                maxWidthCol2 = Math.max(maxWidthCol2, cType.getWidth(this, location, drawFull));
                                                maxHeightRow5 = Math.max(maxHeightRow5, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_SOUTHWEST) {
                                                maxWidthCol1 = Math.max(maxWidthCol1, cType.getWidth(this, location, drawFull));
                                                maxHeightRow3 = Math.max(maxHeightRow3, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_WEST) {
                                                maxWidthCol1 = Math.max(maxWidthCol1, cType.getWidth(this, location, drawFull));
                                                maxHeightRow2 = Math.max(maxHeightRow2, cType.getHeight(this, location, drawFull));
                                        } else if (location == LOCATION_NORTHWEST) {
                                                maxWidthCol1 = Math.max(maxWidthCol1, cType.getWidth(this, location, drawFull));
                                                maxHeightRow1 = Math.max(maxHeightRow1, cType.getHeight(this, location, drawFull));
                                        }
                                }
                        }
                }

                // center super location spans all three columns
                int location = 18;
                // Location 18 spans all three columns, so its width beyond columns 1 and 3 goes to
                // column 2. Example: width 100 with columns 1 and 3 at 20 makes column 2 at least
                // 60. When its width is at least column 2's width after that, columns 1 and 3 each
                // grow by 2, to 22 here.
                cType = (ContentType) _getAttribute(location, ContentAttribute.ACTIVE_CONTENT);
                if (cType != null && cType != ContentType.EMPTY) {
                        cType.recalculate(this, location, zoomFactor, drawFull);
                        double center_internal_width = cType.getWidth(this, location, drawFull);
                        if (location == 18) {
                                maxWidthCol2 = Math.max(maxWidthCol2,
                                        cType.getWidth(this, location, drawFull) - maxWidthCol1 - maxWidthCol3);
                                maxHeightRow2 = Math.max(maxHeightRow2, cType.getHeight(this, location, drawFull));
                                if (center_internal_width >= maxWidthCol2) {
                                        maxWidthCol1 += 2;
                                        maxWidthCol3 += 2;
                                }
                        }
                }
                // Group nodes with something in row 1 get 6 more pixels of row 1 height; further
                // down, row 1's origin also moves 1 pixel down.
                if (((Boolean) getAttribute(InternalDescUtil.NODE_GROUP)).booleanValue() && maxHeightRow1 > 0) {
                        maxHeightRow1 += 6;
                }

                // Columns are laid out left to right from leftMargin. Example: widths 10, 40 and 0
                // give column 1 at 2, column 2 at 2 + 10 + 1 = 13, and a width of 13 + 40 + 2 =
                // 55; column 3's origin stays 0.
                double innerWidth = leftMargin;
                boolean first = true;
                if (maxWidthCol1 > 0) {
                        first = false;
                        dblMeasures[DBLMEAS_XCOL1] = innerWidth;
                        innerWidth += maxWidthCol1;
                }
                if (maxWidthCol2 > 0) {
                        if (!first) {
                                innerWidth += innerSpacingWidth;
                        } else {
                                first = false;
                        }
                        dblMeasures[DBLMEAS_XCOL2] = innerWidth;
                        innerWidth += maxWidthCol2;
                }
                if (maxWidthCol3 > 0) {
                        if (!first) {
                                innerWidth += innerSpacingWidth;
                        }
                        dblMeasures[DBLMEAS_XCOL3] = innerWidth;
                        innerWidth += maxWidthCol3;
                }
                innerWidth += rightMargin;

                // Rows are laid out top to bottom from topMargin in the same way. Example: heights
                // 12, 20 and 0 give row 1 at 2, row 2 at 2 + 12 + 1 = 15, and a height of 15 + 20
                // + 2 = 37.
                double innerHeight = topMargin;
                first = true;
                if (maxHeightRow1 > 0) {
                        first = false;
                        dblMeasures[DBLMEAS_YROW1] = innerHeight;
                        innerHeight += maxHeightRow1;
                }
                if (maxHeightRow2 > 0) {
                        if (!first) {
                                innerHeight += innerSpacingHeight;
                        } else {
                                first = false;
                        }
                        dblMeasures[DBLMEAS_YROW2] = innerHeight;
                        innerHeight += maxHeightRow2;
                }
                if (maxHeightRow3 > 0) {
                        if (!first) {
                                innerHeight += innerSpacingHeight;
                        }
                        dblMeasures[DBLMEAS_YROW3] = innerHeight;
                        innerHeight += maxHeightRow3;
                }
                if (maxHeightRow4 > 0) {
                        if (!first) {
                                innerHeight += innerSpacingHeight;
                        }
                        dblMeasures[DBLMEAS_YROW4] = innerHeight;
                        innerHeight += maxHeightRow4;
                }
                if (maxHeightRow5 > 0) {
                        if (!first) {
                                innerHeight += innerSpacingHeight;
                        }
                        dblMeasures[DBLMEAS_YROW5] = innerHeight;
                        innerHeight += maxHeightRow5;
                }
                innerHeight += bottomMargin;

                Integer nodeStyle = (Integer) getAttribute(NodeAttribute.STYLE);
                Integer nodeShape = (Integer) getAttribute(NodeAttribute.SHAPE);

                // room for the drop shadow
                if (hasDropShadow() && innerWidth > 5 && innerHeight > 5) {
                        // Drop shadow room is added only when both sides exceed 5: one pixel each
                        // way, and two more once the area reaches 400. Example: 55 by 37 becomes
                        // 56 by 38, whose area 2128 reaches 400, so the box ends at 58 by 40; a 10
                        // by 10 box becomes only 11 by 11, area 121.
                        innerWidth += 1;
                        innerHeight += 1;
                        if (innerWidth * innerHeight >= 400) {
                                innerWidth += 2;
                                innerHeight += 2;
                        }
                }
                if (nodeStyle != NodeAttribute.STYLE_NO_BORDER) {
                        int spaceBetweenSubgraphs = 0;
                        if (spaceBetweenSubgraphs > 0) {
                                int twiceOutline = 2 * spaceBetweenSubgraphs;
                                innerWidth += twiceOutline;
                                innerHeight += twiceOutline;
                                dblMeasures[DBLMEAS_XCOL1] += spaceBetweenSubgraphs;
                                dblMeasures[DBLMEAS_XCOL2] += spaceBetweenSubgraphs;
                                dblMeasures[DBLMEAS_XCOL3] += spaceBetweenSubgraphs;
                                dblMeasures[DBLMEAS_YROW1] += spaceBetweenSubgraphs;
                                dblMeasures[DBLMEAS_YROW2] += spaceBetweenSubgraphs;
                                dblMeasures[DBLMEAS_YROW3] += spaceBetweenSubgraphs;
                                dblMeasures[DBLMEAS_YROW4] += spaceBetweenSubgraphs;
                                dblMeasures[DBLMEAS_YROW5] += spaceBetweenSubgraphs;
                        }
                }
                // an oval must enclose the rectangular content grid
                if (nodeShape == NodeAttribute.SHAPE_OVAL) {
                        // Every stored origin and both box dimensions are scaled together, so cell
                        // positions stay consistent with the enlarged box.
                        double adjustWidth = innerWidth * OVAL_MULT;
                        double adjustHeight = innerHeight * OVAL_MULT;
                        dblMeasures[DBLMEAS_XCOL1] += adjustWidth;
                        dblMeasures[DBLMEAS_XCOL2] += adjustWidth;
                        dblMeasures[DBLMEAS_XCOL3] += adjustWidth;
                        dblMeasures[DBLMEAS_YROW1] += adjustHeight;
                        dblMeasures[DBLMEAS_YROW2] += adjustHeight;
                        dblMeasures[DBLMEAS_YROW3] += adjustHeight;
                        dblMeasures[DBLMEAS_YROW4] += adjustHeight;
                        dblMeasures[DBLMEAS_YROW5] += adjustHeight;
                        innerWidth = innerWidth + adjustWidth + adjustWidth;
                        innerHeight = innerHeight + adjustHeight + adjustHeight;
                }
                if (((Boolean) getAttribute(InternalDescUtil.NODE_GROUP)).booleanValue() && maxHeightRow1 > 0) {
                        dblMeasures[DBLMEAS_YROW1] += 1;
                }

                // with callout lines, the node is at least as wide as the node used for dimensions
                double minimumWidth = -1;
                // The dimension node is measured in normal mode with callout off, so it does not
                // itself look for a dimension node and the measurement cannot loop back through
                // callouts. minimumWidth stays -1 when callout is off or no dimension node is set,
                // which never exceeds innerWidth.
                if (calloutToLN_bool) {
                        NodeDesc nodeDForDims = (NodeDesc) getAttribute(LayoutManager.USE_THIS_NODED_FOR_DIMS);
                        if (nodeDForDims != null) {
                                minimumWidth = nodeDForDims.getMeasurement(MEASUREMENT_WIDTH, zoomFactor,
                                        Boolean.FALSE, Boolean.FALSE);
                        }
                }
                // Extra width spreads the columns without changing their widths. With one column
                // it moves by half the extra; with columns 2 and 3, or all three, column 2 moves
                // by half and column 3 by the whole; with columns 1 and 3, column 3 moves by the
                // whole. Example: minimum 100, width 60, three columns: extra 40, column 2 +20,
                // column 3 +40, width 100.
                if (minimumWidth > innerWidth) {
                        double extraSpace = minimumWidth - innerWidth;
                        int countCols = 0;
                        boolean col1 = maxWidthCol1 > 0;
                        boolean col2 = maxWidthCol2 > 0;
                        boolean col3 = maxWidthCol3 > 0;
                        if (col1) {
                                countCols++;
                        }
                        if (col2) {
                                countCols++;
                        }
                        if (col3) {
                                countCols++;
                        }
                        if (countCols == 1) {
                                extraSpace /= 2.0;
                                if (col1) {
                                        dblMeasures[DBLMEAS_XCOL1] += extraSpace;
                                } else if (col2) {
                                        dblMeasures[DBLMEAS_XCOL2] += extraSpace;
                                } else if (col3) {
                                        dblMeasures[DBLMEAS_XCOL3] += extraSpace;
                                }
                        } else if (countCols == 2) {
                                if (col2) {
                                        extraSpace /= 2.0;
                                        dblMeasures[DBLMEAS_XCOL2] += extraSpace;
                                        if (col3) {
                                                dblMeasures[DBLMEAS_XCOL3] = dblMeasures[DBLMEAS_XCOL3] + extraSpace + extraSpace;
                                        }
                                } else {
                                        dblMeasures[DBLMEAS_XCOL3] += extraSpace;
                                }
                        } else if (countCols == 3) {
                                extraSpace /= 2.0;
                                dblMeasures[DBLMEAS_XCOL2] += extraSpace;
                                dblMeasures[DBLMEAS_XCOL3] = dblMeasures[DBLMEAS_XCOL3] + extraSpace + extraSpace;
                        }
                        innerWidth = minimumWidth;
                }

                // The rounded copies feed drawNodeBackground; for example 57.5 rounds to 58.
                dblMeasures[DBLMEAS_MAXWIDTHCOL1] = maxWidthCol1;
                dblMeasures[DBLMEAS_MAXWIDTHCOL2] = maxWidthCol2;
                dblMeasures[DBLMEAS_MAXWIDTHCOL3] = maxWidthCol3;
                dblMeasures[DBLMEAS_MAXHEIGHTROW1] = maxHeightRow1;
                dblMeasures[DBLMEAS_MAXHEIGHTROW2] = maxHeightRow2;
                dblMeasures[DBLMEAS_MAXHEIGHTROW3] = maxHeightRow3;
                dblMeasures[DBLMEAS_MAXHEIGHTROW4] = maxHeightRow4;
                dblMeasures[DBLMEAS_MAXHEIGHTROW5] = maxHeightRow5;
                dblMeasures[DBLMEAS_WIDTH] = innerWidth;
                dblMeasures[DBLMEAS_HEIGHT] = innerHeight;
                intMeasures[INTMEAS_WIDTH] = (int) Math.round(dblMeasures[DBLMEAS_WIDTH]);
                intMeasures[INTMEAS_HEIGHT] = (int) Math.round(dblMeasures[DBLMEAS_HEIGHT]);

                // outside locations
                locIter = allLocations.iterator();
                cType = null;
                // These hold how far outside content wider than the box, or taller than it,
                // overhangs each side: half the excess. Example: box width 60 with an 80 wide
                // north label overhangs 10 on the left and 10 on the right.
                double outerLeftFromPart = 0;
                double outerRightFromPart = 0;
                double outerTopFromPart = 0;
                double outerBottomFromPart = 0;
                while (locIter.hasNext()) {
                        Integer locKey = (Integer) locIter.next();
                        location = locKey.intValue();
                        // Scans the locations that InternalDescUtil.isInside rejects. Indexes
                        // needing adjustment are moved back by 8 so the compass comparisons below
                        // apply, while bus interface indexes keep their own numbers.
                        if (location != LOCATION_NONE && !InternalDescUtil.isInside(location)) {
                                cType = (ContentType) _getAttribute(location, ContentAttribute.ACTIVE_CONTENT);
                                if (cType != null && cType != ContentType.EMPTY) {
                                        cType.recalculate(this, location, zoomFactor, drawFull);
                                        int adjLocation = location;
                                        if (InternalDescUtil.isOutsideNeedsAdjustment(location)) {
                                                adjLocation = location - LOCATION_OUTER;
                                        }
                                        if (adjLocation == LOCATION_NORTH) {
                                                O_NS_Width = Math.max(O_NS_Width, cType.getWidth(this, location, drawFull));
                                                outerTopSpace = Math.max(outerTopSpace, cType.getHeight(this, location, drawFull));
                                                double tempDim = cType.getWidth(this, location, drawFull);
                                                if (tempDim > dblMeasures[DBLMEAS_WIDTH]) {
                                                        tempDim = (tempDim - dblMeasures[DBLMEAS_WIDTH]) / 2.0;
                                                        outerLeftFromPart = Math.max(outerLeftFromPart, tempDim);
                                                        outerRightFromPart = Math.max(outerRightFromPart, tempDim);
                                                }
                                        } else if (adjLocation == LOCATION_NORTHEAST) {
                                                outerTopSpace = Math.max(outerTopSpace, cType.getHeight(this, location, drawFull));
                                                outerRightSpace = Math.max(outerRightSpace, cType.getWidth(this, location, drawFull));
                                        } else if (adjLocation == LOCATION_EAST) {
                                                O_EW_Height = Math.max(O_EW_Height, cType.getHeight(this, location, drawFull));
                                                outerRightSpace = Math.max(outerRightSpace, cType.getWidth(this, location, drawFull));
                                                double tempDim = cType.getHeight(this, location, drawFull);
                                                if (tempDim > dblMeasures[DBLMEAS_HEIGHT]) {
                                                        tempDim = (tempDim - dblMeasures[DBLMEAS_HEIGHT]) / 2.0;
                                                        outerTopFromPart = Math.max(outerTopFromPart, tempDim);
                                                        outerBottomFromPart = Math.max(outerBottomFromPart, tempDim);
                                                }
                                        } else if (adjLocation == LOCATION_SOUTHEAST) {
                                                outerBottomSpace = Math.max(outerBottomSpace, cType.getHeight(this, location, drawFull));
                                                outerRightSpace = Math.max(outerRightSpace, cType.getWidth(this, location, drawFull));
                                        } else if (adjLocation == LOCATION_SOUTH) {
                                                O_NS_Width = Math.max(O_NS_Width, cType.getWidth(this, location, drawFull));
                                                outerBottomSpace = Math.max(outerBottomSpace, cType.getHeight(this, location, drawFull));
                                                double tempDim = cType.getWidth(this, location, drawFull);
                                                if (tempDim > dblMeasures[DBLMEAS_WIDTH]) {
                                                        tempDim = (tempDim - dblMeasures[DBLMEAS_WIDTH]) / 2.0;
                                                        outerLeftFromPart = Math.max(outerLeftFromPart, tempDim);
                                                        outerRightFromPart = Math.max(outerRightFromPart, tempDim);
                                                }
                                        } else if (adjLocation == LOCATION_SOUTHWEST) {
                                                outerBottomSpace = Math.max(outerBottomSpace, cType.getHeight(this, location, drawFull));
                                                outerLeftSpace = Math.max(outerLeftSpace, cType.getWidth(this, location, drawFull));
                                        } else if (adjLocation == LOCATION_WEST) {
                                                O_EW_Height = Math.max(O_EW_Height, cType.getHeight(this, location, drawFull));
                                                outerLeftSpace = Math.max(outerLeftSpace, cType.getWidth(this, location, drawFull));
                                                double tempDim = cType.getHeight(this, location, drawFull);
                                                if (tempDim > dblMeasures[DBLMEAS_HEIGHT]) {
                                                        tempDim = (tempDim - dblMeasures[DBLMEAS_HEIGHT]) / 2.0;
                                                        outerTopFromPart = Math.max(outerTopFromPart, tempDim);
                                                        outerBottomFromPart = Math.max(outerBottomFromPart, tempDim);
                                                }
                                        } else if (adjLocation == LOCATION_NORTHWEST) {
                                                outerTopSpace = Math.max(outerTopSpace, cType.getHeight(this, location, drawFull));
                                                outerLeftSpace = Math.max(outerLeftSpace, cType.getWidth(this, location, drawFull));
                                        } else if (isBusInterface(adjLocation)) {
                                                // Bus interfaces reserve at least one connector
                                                // width below the box for orientation 0 and above it
                                                // otherwise, and widen the north/south span; with no
                                                // orientation value nothing is reserved. Example:
                                                // zoom 1.5 gives a connector side of 12.
                                                if ((Integer) getAttribute(InternalDescUtil.NODE_BUS_ORIENTATION) != null) {
                                                        if (((Integer) getAttribute(InternalDescUtil.NODE_BUS_ORIENTATION)).intValue() == 0) {
                                                                outerBottomSpace = Math.max(outerBottomSpace, getConnectorWidth(zoomFactor));
                                                                outerBottomSpace = Math.max(outerBottomSpace, cType.getHeight(this, adjLocation, drawFull));
                                                        } else {
                                                                outerTopSpace = Math.max(outerTopSpace, getConnectorWidth(zoomFactor));
                                                                outerTopSpace = Math.max(outerTopSpace, cType.getHeight(this, adjLocation, drawFull));
                                                        }
                                                        O_NS_Width = Math.max(O_NS_Width, cType.getWidth(this, location, drawFull));
                                                        O_NS_Width = Math.max(O_NS_Width, getConnectorWidth(zoomFactor));
                                                }
                                        }
                                }
                        }
                }

                // When north/south content is wider than the box, the box is centred in that span.
                // Example: span 80 and box 60 give borderLeft 10 and borderRight 70. Otherwise
                // borderLeft is 0 and borderRight equals the box width. The vertical borders
                // follow the same rule with east/west heights.
                double tempDim = O_NS_Width - innerWidth;
                double borderLeft;
                double borderRight;
                if (tempDim > 0) {
                        tempDim /= 2.0;
                        borderLeft = tempDim;
                        borderRight = tempDim + innerWidth;
                } else {
                        borderLeft = 0;
                        borderRight = innerWidth;
                }
                tempDim = O_EW_Height - innerHeight;
                double borderTop;
                double borderBottom;
                if (tempDim > 0) {
                        tempDim /= 2.0;
                        borderTop = tempDim;
                        borderBottom = tempDim + innerHeight;
                } else {
                        borderTop = 0;
                        borderBottom = innerHeight;
                }
                // Each outer space is the larger of the corner or side content plus the box's
                // border offset and the overhang of wider or taller content. Example: a 15 wide
                // west label with borderLeft 10 and an overhang of 10 gives 25 on the left. The
                // full width is the box width plus both outer spaces.
                outerLeftSpace = Math.max(outerLeftSpace + borderLeft, outerLeftFromPart);
                outerRightSpace = Math.max(outerRightSpace + borderRight - innerWidth, outerRightFromPart);
                outerTopSpace = Math.max(outerTopSpace + borderTop, outerTopFromPart);
                outerBottomSpace = Math.max(outerBottomSpace + borderBottom - innerHeight, outerBottomFromPart);
                dblMeasures[DBLMEAS_OUTERLEFTSPACE] = outerLeftSpace;
                dblMeasures[DBLMEAS_OUTERRIGHTSPACE] = outerRightSpace;
                dblMeasures[DBLMEAS_OUTERTOPSPACE] = outerTopSpace;
                dblMeasures[DBLMEAS_OUTERBOTTOMSPACE] = outerBottomSpace;
                dblMeasures[DBLMEAS_BORDERLEFT] = borderLeft;
                dblMeasures[DBLMEAS_BORDERRIGHT] = borderRight;
                dblMeasures[DBLMEAS_BORDERTOP] = borderTop;
                dblMeasures[DBLMEAS_BORDERBOTTOM] = borderBottom;
                dblMeasures[DBLMEAS_FULLWIDTH] = innerWidth + outerLeftSpace + outerRightSpace;
                dblMeasures[DBLMEAS_FULLHEIGHT] = innerHeight + outerTopSpace + outerBottomSpace;
                intMeasures[INTMEAS_FULLWIDTH] = (int) Math.round(dblMeasures[DBLMEAS_FULLWIDTH]);
                intMeasures[INTMEAS_FULLHEIGHT] = (int) Math.round(dblMeasures[DBLMEAS_FULLHEIGHT]);

                // Records what this recalculation used so recalculateIfNeeded can compare later
                // calls; only the current mode's values and flag change. Redraw flags are left
                // alone here; recalculateIfNeeded sets them after calling this.
                if (drawFull) {
                        lastFullRecalcTime = curTime;
                        lastZoomFull = zoomFactor;
                        lastCalloutFull = calloutToLN_bool;
                        mustRecalcFull = false;
                } else {
                        lastNormalRecalcTime = curTime;
                        lastZoomNormal = zoomFactor;
                        lastCalloutNormal = calloutToLN_bool;
                        mustRecalcNormal = false;
                }
        }

    /**
     * Returns true if the cached image must be redrawn, either because a change
     * since the last redraw requires it or because a recalculation was needed.
     */
    protected boolean mustRedrawCacheImage(double zoomFactor, Boolean drawFull) {
                // A null drawFull means normal mode. The walk compares each level's redraw change
                // time with this node's last redraw time for the mode; example: last normal redraw
                // at 12 and a parent change at 14 give true. Each level must have a change time to
                // unbox, which updatedAttribute and clearAttributes write. recalculateIfNeeded
                // sits left of the OR, so it runs on every call, and a recalculation alone makes
                // the result true.
                boolean drawFull_bool = false;
                if (drawFull != null) {
                        drawFull_bool = drawFull.booleanValue();
                }
                boolean mustRedraw = false;
                int lastRedrawTime;
                if (drawFull_bool) {
                        mustRedraw = mustRedrawFull;
                        lastRedrawTime = lastFullRedrawTime;
                } else {
                        mustRedraw = mustRedrawNormal;
                        lastRedrawTime = lastNormalRedrawTime;
                }
                int timeChanged = -1;
                NodeDesc curNode = this;
                while (!mustRedraw && curNode != null) {
                        timeChanged = ((Integer) curNode.getAttribute(LAST_CHANGE_REQUIRES_REDRAW)).intValue();
                        if (timeChanged > lastRedrawTime) {
                                mustRedraw = true;
                        }
                        curNode = curNode.parentNodeDesc;
                }
                return recalculateIfNeeded(zoomFactor, null, null) || mustRedraw;
        }

        /**
         * Unzoomed connector square side and gap between connectors; the zoom getters scale them,
         * so at zoom 0.5 they become 4 and 10.
         */
        static final double CONNECTOR_WIDTH = 8.0;
        static final double CONNECTOR_HEIGHT = 8.0;
        static final double CONNECTOR_SPACE = 20.0;

        /**
         * Selectors for getMeasurement. INNER_SOUTH_HEIGHT sums rows 3 to 5, and the CENTER and
         * INNER values return single cell sizes without margins or spacing.
         */
        public static final int MEASUREMENT_WIDTH = 0;
        public static final int MEASUREMENT_FULL_WIDTH = 1;
        public static final int MEASUREMENT_OUTER_WEST_WIDTH = 2;
        public static final int MEASUREMENT_OUTER_EAST_WIDTH = 3;
        public static final int MEASUREMENT_HEIGHT = 4;
        public static final int MEASUREMENT_FULL_HEIGHT = 5;
        public static final int MEASUREMENT_OUTER_NORTH_HEIGHT = 6;
        public static final int MEASUREMENT_OUTER_SOUTH_HEIGHT = 7;
        public static final int MEASUREMENT_CENTER_HEIGHT = 8;
        public static final int MEASUREMENT_INNER_SOUTH_HEIGHT = 9;
        public static final int MEASUREMENT_INNER_NORTH_HEIGHT = 10;
        public static final int MEASUREMENT_CENTER_WIDTH = 11;
        public static final int MEASUREMENT_INNER_EAST_WIDTH = 12;
        public static final int MEASUREMENT_INNER_WEST_WIDTH = 13;

    /**
     * Gets the truth value of whether or not this is considered to be a regular node.
     * A node is considered to be regular if it is not a group node, and
     * its level 2 nest level is not greater than 0.
     */
    public boolean isRegularNode() {
                // Both attributes are unboxed, so they must be set on the chain; setDefaults sets
                // NODE_GROUP to FALSE and NODE_GROUP_NEST_LEVEL2 to -1.
                Boolean group = (Boolean) getAttribute(InternalDescUtil.NODE_GROUP);
                if (group.booleanValue()) {
                        return false;
                }
                Integer level2 = (Integer) getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2);
                if (level2.intValue() > 0) {
                        return false;
                }
                return true;
        }

    /**
     * Gets the truth value of whether or not a drop shadow for this node will be drawn.
     * @return the truth value of whether or not a drop shadow for this node will be drawn.
     */
    private boolean hasDropShadow() {
                // STYLE_DROP_SHADOW always has a shadow; STYLE_EM11 has one only for a group node
                // that is not nested (level at most 0). The style is compared with ==, so the
                // stored Integer must be the constant object itself, and NODE_GROUP must be the
                // Boolean.TRUE instance; a separately created Boolean or Integer of equal value
                // does not match.
                Integer nodeStyle = (Integer) getAttribute(NodeAttribute.STYLE);
                int nestLevel2 = ((Integer) getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2)).intValue();
                if (nodeStyle == NodeAttribute.STYLE_DROP_SHADOW
                        || (nodeStyle == NodeAttribute.STYLE_EM11
                        && ((Boolean) getAttribute(InternalDescUtil.NODE_GROUP)) == Boolean.TRUE
                        && nestLevel2 <= 0)) {
                        return true;
                }
                return false;
        }

    /**
     * Draws a node's background based on the node style, node shape,
     * group style and highlight attributes.  No content is drawn.
     * Also records the redraw time and clears the redraw flag for the draw mode.
     */
    protected void drawNodeBackground(Graphics2D buffer, int curTime,
                                                        int leftX, int topY,
                                                        double zoomFactor, Boolean drawFull) {
                // The antialiasing hint stays on the Graphics2D after this returns, so later
                // drawing on the same buffer uses it too.
                Boolean antiAlias = (Boolean) getAttribute(NodeAttribute.ANTIALIAS);
                if (antiAlias.booleanValue()) {
                        buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
                } else {
                        buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_OFF);
                }

                Integer nodeStyle = (Integer) getAttribute(NodeAttribute.STYLE);
                Integer nodeShape = (Integer) getAttribute(NodeAttribute.SHAPE);
                Integer nodeGroupStyle = (Integer) getAttribute(NodeAttribute.GROUP_STYLE);

                boolean drawFull_bool = false;
                if (drawFull != null) {
                        drawFull_bool = drawFull.booleanValue();
                }
                int[] intMeasures = null;
                double[] dblMeasures = null;

                // The redraw time is recorded and the must-redraw flag cleared for the mode before
                // any painting happens.
                if (drawFull_bool) {
                        mustRedrawFull = false;
                        lastFullRedrawTime = curTime;
                        intMeasures = intMeasuresFull;
                        dblMeasures = dblMeasuresFull;
                } else {
                        lastNormalRedrawTime = curTime;
                        mustRedrawNormal = false;
                        intMeasures = intMeasuresNormal;
                        dblMeasures = dblMeasuresNormal;
                }
                // Box size comes from the rounded measures of the last recalculation for this
                // mode, so callers should bring them up to date first, for example through
                // mustRedrawCacheImage or recalculateIfNeeded.
                int boxWidth = intMeasures[INTMEAS_WIDTH];
                int boxHeight = intMeasures[INTMEAS_HEIGHT];


                boolean highlight = ((Boolean)
                        getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();

                if (nodeStyle == NodeAttribute.STYLE_DROP_SHADOW || nodeStyle == NodeAttribute.STYLE_EM11) {
                        int nestLevel2 = ((Integer)
                                getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2)).intValue();
                        if (hasDropShadow()) {
                                boolean smallNode = false;
                                if (boxWidth > 5 && boxHeight > 5) {
                                        if (boxWidth * boxHeight < 400) {
                                                smallNode = true;
                                        }
                                        int boxWidthDrop = boxWidth;
                                        int boxHeightDrop = boxHeight;
                                        boxWidthDrop = boxWidth - 1;
                                        boxHeightDrop = boxHeight - 2;
                                }
                        }
                }

                // When highlighted, the highlight colour replaces the background colour for every
                // fill below.
                Color bgColor = null;
                if (highlight) {
                        bgColor = (Color) getAttribute(NodeAttribute.HIGHLIGHTCOLOR);
                } else {
                        bgColor = (Color) getAttribute(NodeAttribute.BACKGROUNDCOLOR);
                }

                int nest_level2 =
                        ((Integer) getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2)).intValue();

                Color outlineColor = null;

                // The outline width comes from the topology's SELECT_OUTLINE_THICKNESS, not from
                // the node's OUTLINEWIDTH, and a negative value is treated as 0. This reads topD,
                // so topD must be set for bordered styles.
                if (nodeStyle != NodeAttribute.STYLE_NO_BORDER) {
                        outlineColor = (Color) getAttribute(NodeAttribute.OUTLINECOLOR);
                        InternalDescUtil.getTopologyDescInstance().getRenderer();

                        Integer OutlineWidth = (Integer) topD.getAttribute(TopologyAttribute.SELECT_OUTLINE_THICKNESS);
                        int outlineWidth = OutlineWidth.intValue();
                        if (outlineWidth < 0) {
                                outlineWidth = 0;
                        }
                        int outlineWidth2x = outlineWidth + outlineWidth;

                        buffer.setColor(outlineColor);

                        // STYLE_EM11 draws group nodes and nested nodes in the branch below; other
                        // EM11 nodes get only the highlight fill and outline further on, and no
                        // background fill.
                        if (nodeStyle == NodeAttribute.STYLE_EM11) {
                                if (((Boolean)
                                        getAttribute(InternalDescUtil.NODE_GROUP)) == Boolean.TRUE ||
                                        nest_level2 > 0) {
                                        // Draw background

                                        if (nest_level2 == 0) {
                                                // A top-level group fills its whole box only with
                                                // GROUP_STYLE_2 and no highlight. Nested nodes take
                                                // a translucent version (alpha 50) of the outline
                                                // colour when each channel is below 180.
                                                buffer.setColor(bgColor);
                                                if (nodeGroupStyle == NodeAttribute.GROUP_STYLE_2 && !highlight) {
                                                        buffer.fillRect(leftX, topY, boxWidth, boxHeight);
                                                }
                                        } else {
                                                if (!highlight) {
                                                        // translucent version of a dark outline color
                                                        int r = outlineColor.getRed();
                                                        int g = outlineColor.getGreen();
                                                        int b = outlineColor.getBlue();
                                                        if (r < 180 && b < 180 && g < 180) {
                                                                buffer.setColor(new Color(r, g, b, 50));
                                                        }
                                                }

                                        }

                                        int bw;
                                        int bh;
                                        // The drawing area is inset. A top-level unhighlighted
                                        // group moves 2 pixels in, losing 5 from the width and 4
                                        // from the height; otherwise it moves by the outline
                                        // width: outline 3 on a 100 by 60 box gives bw 100 - 6 - 1
                                        // = 93 and bh 54. leftX and topY stay moved for the rest
                                        // of the method.
                                        if (nest_level2 == 0 && !highlight) {
                                                leftX += 2;
                                                topY += 2;
                                                bw = boxWidth - 2 - 2 - 1;
                                                bh = boxHeight - 2 - 2;
                                        } else {
                                                leftX += outlineWidth;
                                                topY += outlineWidth;
                                                bw = boxWidth - outlineWidth2x - 1;
                                                bh = boxHeight - outlineWidth2x;
                                        }
                                        if (highlight) {
                                                buffer.setColor((Color) getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                                                if (nest_level2 > 0) {
                                                        buffer.fillRect(leftX, topY, boxWidth - 2, boxHeight - 2);
                                                } else {
                                                        buffer.fillRect(leftX, topY, bw + 1, bh);
                                                }
                                        }
                                        // gradient over the title row
                                        if (nodeGroupStyle != NodeAttribute.GROUP_STYLE_2 && !highlight) {
                                                // The gradient covers only the height of row 1,
                                                // shading vertically from bgColor at alpha 100 at
                                                // the top to opaque bgColor at the bottom; both
                                                // gradient points share midX, so the shading does
                                                // not vary across the width.
                                                bh = (int) Math.round(dblMeasures[DBLMEAS_MAXHEIGHTROW1]);
                                                int r = bgColor.getRed();
                                                int g = bgColor.getGreen();
                                                int b = bgColor.getBlue();
                                                Color x = new Color(r, g, b, 100);
                                                int midX = (leftX + bw) / 2;
                                                GradientPaint gp = new GradientPaint(
                                                        midX, topY, x, midX, topY + bh, bgColor);
                                                buffer.setPaint(gp);
                                                buffer.fillRect(leftX, topY, bw, bh);
                                        }

                                }
                                // Non-group EM11 nodes that are highlighted get a full highlight
                                // fill and then an outline through DrawUtil.drawRectOutline, one
                                // pixel in and with the height one larger.
                                if (((Boolean)
                                        getAttribute(InternalDescUtil.NODE_GROUP)) == Boolean.FALSE
                                        && highlight) {
                                        if (nest_level2 == 0 && highlight) {
                                                buffer.setColor((Color) getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                                                if (nest_level2 == 0) {
                                                        buffer.fillRect(leftX, topY, boxWidth, boxHeight);
                                                }
                                                buffer.setColor(
                                                        (Color) getAttribute(NodeAttribute.HIGHLIGHT_OUTLINE_COLOR));
                                                DrawUtil.drawRectOutline(buffer, leftX + 1, topY + 1,
                                                        boxWidth, boxHeight + 1, outlineWidth, outlineColor, true);

                                        }
                                }
                                // Group frames are drawn 2 pixels up and left of the current
                                // origin. For a top-level, unhighlighted group without
                                // GROUP_STYLE_2, a darker rectangle one pixel larger goes down
                                // first and a bgColor rectangle over it: on a 100 by 60 box, 99 by
                                // 59 then 98 by 58.
                                if (((Boolean)
                                        getAttribute(InternalDescUtil.NODE_GROUP)) == Boolean.TRUE) {
                                        buffer.setColor(bgColor);

                                        if (!highlight) {
                                                buffer.drawRect(leftX - 2, topY - 2, boxWidth - 2, boxHeight - 2);
                                        }

                                        if (nodeGroupStyle != NodeAttribute.GROUP_STYLE_2
                                                && nest_level2 == 0 && !highlight) {
                                                buffer.setColor(bgColor.darker());
                                                buffer.drawRect(leftX - 2, topY - 2, boxWidth - 1, boxHeight - 1);
                                                buffer.setColor(bgColor);
                                                buffer.drawRect(leftX - 2, topY - 2, boxWidth - 2, boxHeight - 2);
                                        }
                                }
                                if (
                                        ((Boolean) getAttribute(InternalDescUtil.NODE_GROUP)) == Boolean.TRUE ||
                                                nest_level2 > 0) {
                                        // Draw outline
                                        if (highlight) {
                                                buffer.setColor((Color)
                                                        getAttribute(NodeAttribute.HIGHLIGHT_OUTLINE_COLOR));
                                                DrawUtil.drawRectOutline(buffer, leftX, topY,
                                                        boxWidth - 1, boxHeight, outlineWidth, outlineColor, false);
                                        }

                                }
                        }

                        else {
                                // Rounded rectangles use arcs of a third of the size, recomputed
                                // after the inset. Example: 90 by 60 uses arcs 30 and 20; with
                                // outline 2 the inner 86 by 56 uses 28 and 18.
                                buffer.setColor(outlineColor);
                                // The first fill uses the outline colour; the second fill, in bgColor,
                                // is inset by the outline width on each side. Example: outline width 2
                                // turns a 50 x 30 box into a 46 x 26 fill at offset 2.
                                if (nodeShape == NodeAttribute.SHAPE_RECT) {
                                        buffer.fillRect(leftX, topY, boxWidth, boxHeight);
                                        leftX += outlineWidth;
                                        topY += outlineWidth;
                                        boxWidth -= outlineWidth2x;
                                        boxHeight -= outlineWidth2x;
                                        buffer.setColor(bgColor);
                                        buffer.fillRect(leftX, topY, boxWidth, boxHeight);
                                } else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT) {
                                        buffer.fillRoundRect(leftX, topY, boxWidth, boxHeight,
                                                        boxWidth / 3, boxHeight / 3);
                                        leftX += outlineWidth;
                                        topY += outlineWidth;
                                        boxWidth -= outlineWidth2x;
                                        boxHeight -= outlineWidth2x;
                                        buffer.setColor(bgColor);
                                        buffer.fillRoundRect(leftX, topY, boxWidth, boxHeight,
                                                        boxWidth / 3, boxHeight / 3);
                                } else if (nodeShape == NodeAttribute.SHAPE_OVAL) {
                                        buffer.fillOval(leftX, topY, boxWidth, boxHeight);
                                        leftX += outlineWidth;
                                        topY += outlineWidth;
                                        boxWidth -= outlineWidth2x;
                                        boxHeight -= outlineWidth2x;
                                        buffer.setColor(bgColor);
                                        buffer.fillOval(leftX, topY, boxWidth, boxHeight);
                                }
                        }
                }
                // Borderless nodes get one fill in bgColor with no outline.
                if (nodeStyle == NodeAttribute.STYLE_NO_BORDER) {
                        buffer.setColor(bgColor);
                        if (nodeShape == NodeAttribute.SHAPE_RECT) {
                                buffer.fillRect(leftX, topY, boxWidth, boxHeight);
                        } else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT) {
                                buffer.fillRoundRect(leftX, topY, boxWidth, boxHeight,
                                                boxWidth / 3, boxHeight / 3);
                        } else if (nodeShape == NodeAttribute.SHAPE_OVAL) {
                                buffer.fillOval(leftX, topY, boxWidth, boxHeight);
                        }
                }
        }

    /**
     * Returns true if the given location A and location B
     * do not have any content.
     */
    private boolean isEmptyContent(int locA, int locB) {
                // True only when both locations hold exactly EMPTY; a null lookup counts as not
                // empty.
                ContentType cTypeA = (ContentType)
                        _getAttribute(locA, ContentAttribute.ACTIVE_CONTENT);
                ContentType cTypeB = (ContentType)
                        _getAttribute(locB, ContentAttribute.ACTIVE_CONTENT);
                if (cTypeA == ContentType.EMPTY && cTypeB == ContentType.EMPTY) {
                        return true;
                }
                return false;
        }

    /**
     * Returns the drawX of content centered across all three columns.
     */
    private double getCenteredDrawX(int location, int leftX, ContentType cType,
                                                                        boolean drawFull_bool,
                                                                        double[] dblMeasures) {
                // Centres content across all three columns with a one-pixel shift right, the same
                // formula drawNodeLocation uses for location 18.
                double drawX = leftX + dblMeasures[DBLMEAS_XCOL1] + 1;
                drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL1] + dblMeasures[DBLMEAS_MAXWIDTHCOL2]
                                + dblMeasures[DBLMEAS_MAXWIDTHCOL3] -
                                cType.getWidth(this, location, drawFull_bool)) / 2.0);
                return drawX;
        }

    /**
     * Returns the drawX of the center content.  Horizontal indicates if
     * this group is laid out horizontally or vertically in its parent
     * group.  Column adjustment for center content should only be made
     * if this is a horizontal group.
     */
    private double getCenterX(int leftX, ContentType cType,
                                                                        boolean drawFull_bool,
                                                                        double[] dblMeasures,
                                                                        boolean horizontal) {
                // Starts at column 2's origin; when a horizontal group sets a positive
                // centre-column width, the content stays left-aligned there.
                double drawX = leftX + dblMeasures[DBLMEAS_XCOL2];

                // center only when no group width is set for the center column
                double[] d = null;
                if (horizontal) {
                        d = (double[]) getAttribute(InternalDescUtil.GROUP_MAX_COL_WIDTH);
                }
                // With EMPTY centre content the x is the middle of column 2. Otherwise the centre
                // and center-east widths are centred together. Example: column 2 width 62, centre
                // 40 and center-east 20 give an offset of (62 - 40 - 20) / 2 = 1, and center-east
                // then starts at offset 1 + 40 + 2 = 43.
                if (d == null || d[1] <= 0.0d) {
                        ContentType centerContent = (ContentType)
                                _getAttribute(NodeDesc.LOCATION_CENTER, ContentAttribute.ACTIVE_CONTENT);
                        if (centerContent == ContentType.EMPTY) {
                                drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL2] / 2.0);
                        } else {
                                ContentType centerEastContent = (ContentType)
                                        _getAttribute(LOCATION_CENTER_EAST, ContentAttribute.ACTIVE_CONTENT);
                                drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL2]
                                                - cType.getWidth(this, LOCATION_CENTER, drawFull_bool) -
                                                centerEastContent.getWidth(this, LOCATION_CENTER_EAST, drawFull_bool)) / 2.0);
                        }
                }
                return drawX;
        }

    /**
     * Returns the width of the status connectors.
     */
    public static double getConnectorWidth() {
                return CONNECTOR_WIDTH;
        }

    /**
     * Returns the width of the status connectors.
     */
    public static double getConnectorWidth(double zoomFactor) {
                return CONNECTOR_WIDTH * zoomFactor;
        }

    /**
     * Returns the bus interface connector status indicator offset.
     */
    public static double getConnectorStatusIndicatorOffset(double zoomFactor) {
                // Two thirds of the zoomed connector width; zoom 1.5 gives 8. drawNodeLocation
                // shifts a bus interface's content right by this much from the square's left edge.
                return ((CONNECTOR_WIDTH * zoomFactor * 2.0d) / 3.0d);
        }

    /**
     * Returns the spacing between status connectors.
     */
    public static double getConnectorSpace() {
                return CONNECTOR_SPACE;
        }

    /**
     * Returns the spacing between status connectors.
     */
    public static double getConnectorSpace(double zoomFactor) {
                return CONNECTOR_SPACE * zoomFactor;
        }

    /**
     * Returns the Y coordinate of the bus interface connectors: below the
     * node for bus orientation 0, above it otherwise.
     */
    private double getBusInterfaceYVal(double[] dblMeasures, double zoomFactor) {
				// Orientation 0 puts connectors right at the box's bottom border offset; otherwise
				// they sit one connector width plus one pixel above the top border offset, for
				// example -9 at zoom 1 with a top offset of 0. The orientation is unboxed;
				// setDefaults sets it to 0.
				if (((Integer) getAttribute(InternalDescUtil.NODE_BUS_ORIENTATION)).intValue()
					== 0) {
				return dblMeasures[DBLMEAS_BORDERBOTTOM];
			} else {
				return (dblMeasures[DBLMEAS_BORDERTOP] - getConnectorWidth(zoomFactor) - 1.0d);
			}
		}

    /**
     * Sets the Bus Interface connector drawing color based on the given connector
     * attribute.  Muted connectors use the topology's mute color, others the
     * node background or highlight color.
     */
    private void setConnectorColor(Graphics2D buffer, NodeAttribute busInterfaceAttr) {
				// The muted check compares with the Boolean.TRUE instance; a muted connector takes
				// the topology's mute colour, otherwise the highlight or background colour follows
				// the node's HIGHLIGHTED state.
				Color bgColor;
				if (getAttribute(busInterfaceAttr) == Boolean.TRUE) {
						buffer.setColor((Color) topD.getAttribute(TopologyAttribute.MUTE_BUSINTERFACE_CONNECTOR_COLOR));
				} else {
						if (getAttribute(NodeAttribute.HIGHLIGHTED) == Boolean.TRUE) {
								bgColor = (Color) getAttribute(NodeAttribute.HIGHLIGHTCOLOR);
						} else {
								bgColor = (Color) getAttribute(NodeAttribute.BACKGROUNDCOLOR);
						}
						buffer.setColor(bgColor);
				}
		}


    /**
     * Draws the content of one location of this node, inside or outside,
     * with the node's top left corner at leftX, topY.  Bus interface
     * locations also draw their connector.
     */
    protected void drawNodeLocation(int location, boolean inside,
									Graphics2D buffer,
										int leftX, int topY,
										double zoomFactor, Boolean drawFull,
										boolean horizontal, boolean isBusLayout) {
        // Expanded groups skip centre content, and location 18 is drawn only when
        // NODE_GROUP_EXPAND is true; both checks use the location as passed, inside or outside.
        if (location == LOCATION_CENTER &&
                ((Boolean)getAttribute(InternalDescUtil.NODE_GROUP)) == Boolean.TRUE &&
                ((Boolean)getAttribute(InternalDescUtil.NODE_GROUP_EXPAND)) == Boolean.TRUE) {
            return;
        } else if (location == 18 &&
                ((Boolean)getAttribute(InternalDescUtil.NODE_GROUP_EXPAND)) == Boolean.FALSE) {
            return;
        }

        // The content type is looked up with the inside/outside adjustment; a null type draws
        // nothing.
        ContentType cType = (ContentType)
                        _getAttribute(location, inside, ContentAttribute.ACTIVE_CONTENT);
        if (cType == null) {
                return;
        }

        boolean drawFull_bool = false;
        if (drawFull == null) {
                drawFull_bool = ((Boolean)
                        getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
        }

        double[] dblMeasures = null;
        if (drawFull_bool) {
                int[] intMeasures = intMeasuresFull;
                dblMeasures = dblMeasuresFull;
        } else {
                int[] intMeasures = intMeasuresNormal;
                dblMeasures = dblMeasuresNormal;
        }

        if (inside)
        {
            // The centre shares getCenterX with center-east placement and is centred vertically in
            // row 2.
            if (location == LOCATION_CENTER) {
                    double drawX = getCenterX(leftX, cType, drawFull_bool, dblMeasures, horizontal);

                    double drawY = topY + dblMeasures[DBLMEAS_YROW2];
                    drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW2] -
                                    cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            } else if (location == 18) // center super location
            {
                    // Location 18 is centred across all three columns, one pixel right of column
                    // 1's origin.
                    double drawX = leftX + dblMeasures[DBLMEAS_XCOL1] + 1;

                    double drawY = topY + dblMeasures[DBLMEAS_YROW2];
                    drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL1] + dblMeasures[DBLMEAS_MAXWIDTHCOL2]
                                    + dblMeasures[DBLMEAS_MAXWIDTHCOL3] -
                                    cType.getWidth(this, location, drawFull_bool)) / 2.0;
                    if (isBusLayout) {
                            // clear the area behind the content
                            buffer.setColor(Color.white);
                            // In a bus layout a white rectangle one pixel wider than the content
                            // is painted first, covering the background behind it.
                            buffer.fillRect((int) Math.round(drawX), (int) Math.round(drawY),
                                    (int) Math.round(cType.getWidth(this, location, drawFull_bool)) + 1,
                                    (int) Math.round(cType.getHeight(this, location, drawFull_bool)));
                    }
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }

            else if (location == LOCATION_NORTH) {
                    double drawY = topY + dblMeasures[DBLMEAS_YROW1];
                    drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW1] - cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    double drawX;
                    // When both northeast and northwest are EMPTY, north content is centred across
                    // the whole grid; otherwise it is centred in column 2. The south rows below
                    // follow the same rule using southeast and southwest.
                    if (isEmptyContent(LOCATION_NORTHEAST, LOCATION_NORTHWEST))
                    {
                            drawX = getCenteredDrawX(location, leftX, cType, drawFull_bool, dblMeasures);
                    } else {
                            drawX = leftX + dblMeasures[DBLMEAS_XCOL2];
                            drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL2] -
                                            cType.getWidth(this, location, drawFull_bool)) / 2.0);
                    }
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }

            else if (location == LOCATION_NORTHEAST) {
                    double drawX = leftX + dblMeasures[DBLMEAS_XCOL3];
                    double drawY = topY + dblMeasures[DBLMEAS_YROW1];
                    drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL3] - cType.getWidth(this, location, drawFull_bool)) / 2.0);
                    drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW1] - cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }

            else if (location == LOCATION_EAST) {
                    double drawX = leftX + dblMeasures[DBLMEAS_XCOL3];
                    double drawY = topY + dblMeasures[DBLMEAS_YROW2];

                    // center only when no group width is set for the east column
                    double[] d = null;
                    // When a horizontal group sets a positive width for column 3, east content
                    // stays left-aligned at column 3's origin instead of being centred.
                    if (horizontal)
                        d = (double[]) getAttribute(InternalDescUtil.GROUP_MAX_COL_WIDTH);
                    if (d == null || d[2] <= 0.0d) {
                        drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL3] -
                            cType.getWidth(this, location, drawFull_bool)) / 2.0);
                    }
                    drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW2] - cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }

            else if (location == LOCATION_CENTER_EAST) {
                    double drawX = getCenterX(leftX, cType, drawFull_bool, dblMeasures, horizontal);
                    drawX += cType.getWidth(this, LOCATION_CENTER, drawFull_bool);
                    drawX += CENTER_EAST_SPACER;
                    double drawY = topY + dblMeasures[DBLMEAS_YROW2];
                    drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW2] - cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }
            else if (location == LOCATION_GROUP_HEADER_EAST) {

                // In a horizontal group the header is right-aligned within the summed group column
                // widths. Example: widths 30, 50 and 20 with a 40 wide title give drawX = leftX +
                // column 1 origin + 60. GROUP_MAX_COL_WIDTH must be set when horizontal is true.
                // Index 8 is DBLMEAS_YROW2.
                double headerTitleWidth = cType.getWidth(this, location, drawFull_bool);
                double [] d = null;

                double drawX = leftX + dblMeasures[DBLMEAS_XCOL1];
                if(horizontal) {
                    d = (double[]) getAttribute(InternalDescUtil.GROUP_MAX_COL_WIDTH);
                    double headerWidth = d[0] + d[1] + d[2];
                    if (headerTitleWidth < headerWidth)  {
                        drawX += headerWidth - headerTitleWidth;
                    }
                }
                double drawY = topY + dblMeasures[8];
                drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW2] - cType.getHeight(this, location, drawFull_bool)) / 2.0);

                cType.draw(buffer, (int) Math.round(drawX),(int)Math.round(drawY),
                        this, location, zoomFactor, drawFull_bool, horizontal);
            }

            else if (location == LOCATION_SOUTHEAST) {
                    double drawX = leftX + dblMeasures[DBLMEAS_XCOL3];
                    double drawY = topY + dblMeasures[DBLMEAS_YROW3];
                    drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL3] - cType.getWidth(this, location, drawFull_bool)) / 2.0);
                    drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW3] - cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }

            else if (location == LOCATION_SOUTH) {
                    double drawY = topY + dblMeasures[DBLMEAS_YROW3];
                    drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW3] - cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    double drawX;
                    if (isEmptyContent(LOCATION_SOUTHEAST, LOCATION_SOUTHWEST))
                    {
                            drawX = getCenteredDrawX(location, leftX, cType, drawFull_bool, dblMeasures);
                    } else {
                            drawX = leftX + dblMeasures[DBLMEAS_XCOL2];
                            drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL2] -
                                            cType.getWidth(this, location, drawFull_bool)) / 2.0);
                    }

                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }

            else if (location == 20)
            {
                    double drawY = topY + dblMeasures[DBLMEAS_YROW4];
                    drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW4] -
                                    cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    double drawX;
                    if (isEmptyContent(LOCATION_SOUTHEAST, LOCATION_SOUTHWEST))
                    {
                            drawX = getCenteredDrawX(location, leftX, cType, drawFull_bool, dblMeasures);
                    } else {
                            drawX = leftX + dblMeasures[DBLMEAS_XCOL2];
                            drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL2] -
                                            cType.getWidth(this, location, drawFull_bool)) / 2.0);
                    }
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }

            else if (location == LOCATION_SOUTH3)
            {
                    // Indexes 26 and 27 are DBLMEAS_YROW5 and DBLMEAS_MAXHEIGHTROW5.
                    double drawY = topY + dblMeasures[26];
                    drawY += ((dblMeasures[27] -
                                    cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    double drawX;
                    if (isEmptyContent(LOCATION_SOUTHEAST, LOCATION_SOUTHWEST))
                    {
                            drawX = getCenteredDrawX(location, leftX, cType, drawFull_bool, dblMeasures);
                    } else {
                            drawX = leftX + dblMeasures[DBLMEAS_XCOL2];
                            drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL2] -
                                            cType.getWidth(this, location, drawFull_bool)) / 2.0);
                    }
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }


            else if (location == LOCATION_SOUTHWEST) {
                    double drawX = leftX + dblMeasures[DBLMEAS_XCOL1];
                    double drawY = topY + dblMeasures[DBLMEAS_YROW3];
                    drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL1] -
                                    cType.getWidth(this, location, drawFull_bool)) / 2.0);
                    drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW3] -
                                    cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }

            else if (location == LOCATION_WEST) {
                    double drawX = leftX + dblMeasures[DBLMEAS_XCOL1];
                    double drawY = topY + dblMeasures[DBLMEAS_YROW2];

					// center only when no group width is set for the west column
					double[] d = null;
					if (horizontal) {
							d = (double[]) getAttribute(InternalDescUtil.GROUP_MAX_COL_WIDTH);
					}
					if (d == null || d[0] <= 0.0d) {
							drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL1] -
								cType.getWidth(this, location, drawFull_bool)) / 2.0);
					}
					drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW2] - cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }

            else if (location == LOCATION_NORTHWEST) {
                    double drawX = leftX + dblMeasures[DBLMEAS_XCOL1];
                    double drawY = topY + dblMeasures[DBLMEAS_YROW1];
                    drawX += ((dblMeasures[DBLMEAS_MAXWIDTHCOL1] - cType.getWidth(this, location, drawFull_bool)) / 2.0);
                    drawY += ((dblMeasures[DBLMEAS_MAXHEIGHTROW1] - cType.getHeight(this, location, drawFull_bool)) / 2.0);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, location, zoomFactor, drawFull_bool, horizontal);
            }
        }
        else
        {
            // Outside content is measured and drawn under the stored index, for example 10 for
            // outside north, while the compass tests below use the location as passed. Positions
            // are offset from leftX and topY by the border values from recalculate.
            int loc_adjusted = getAdjustedLocation(location, inside);
            if (location == LOCATION_NORTH)
            {
                    double drawX = leftX + ((dblMeasures[DBLMEAS_WIDTH] - cType.getWidth(this, loc_adjusted, drawFull_bool)) / 2.0);
                    // North content sits above the box: topY minus the top border offset minus the
                    // content height.
                    double drawY = topY - dblMeasures[DBLMEAS_BORDERTOP] - cType.getHeight(this, loc_adjusted, drawFull_bool);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, loc_adjusted, zoomFactor, drawFull_bool, horizontal);
            }
            else if (location == LOCATION_NORTHEAST)
            {
                    double drawX = leftX + dblMeasures[DBLMEAS_BORDERRIGHT];
                    double drawY = topY - dblMeasures[DBLMEAS_BORDERTOP] - cType.getHeight(this, loc_adjusted, drawFull_bool);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, loc_adjusted, zoomFactor, drawFull_bool, horizontal);
            }
            else if (location == LOCATION_EAST)
            {
                    double drawX = leftX + dblMeasures[DBLMEAS_BORDERRIGHT];
                    double drawY = topY + ((dblMeasures[DBLMEAS_HEIGHT] - cType.getHeight(this, loc_adjusted, drawFull_bool)) / 2.0);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, loc_adjusted, zoomFactor, drawFull_bool, horizontal);
            }
            else if (location == LOCATION_SOUTHEAST)
            {
                    double drawX = leftX + dblMeasures[DBLMEAS_BORDERRIGHT];
                    double drawY = topY + dblMeasures[DBLMEAS_BORDERBOTTOM];
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, loc_adjusted, zoomFactor, drawFull_bool, horizontal);
            }
            else if (location == LOCATION_SOUTH)
            {
                    double drawX = leftX + ((dblMeasures[DBLMEAS_WIDTH] - cType.getWidth(this, loc_adjusted, drawFull_bool)) / 2.0);
                    double drawY = topY + dblMeasures[DBLMEAS_BORDERBOTTOM];
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, loc_adjusted, zoomFactor, drawFull_bool, horizontal);
            }
            else if (location == LOCATION_SOUTHWEST)
            {
                    double drawX = leftX - dblMeasures[DBLMEAS_BORDERLEFT] - cType.getWidth(this, loc_adjusted, drawFull_bool);
                    double drawY = topY + dblMeasures[DBLMEAS_BORDERBOTTOM];
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, loc_adjusted, zoomFactor, drawFull_bool, horizontal);
            }
            else if (location == LOCATION_WEST)
            {
                    double drawX = leftX - dblMeasures[DBLMEAS_BORDERLEFT] - cType.getWidth(this, loc_adjusted, drawFull_bool);
                    double drawY = topY + ((dblMeasures[DBLMEAS_HEIGHT] - cType.getHeight(this, loc_adjusted, drawFull_bool)) / 2.0);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, loc_adjusted, zoomFactor, drawFull_bool, horizontal);
            }
            else if (location == LOCATION_NORTHWEST)
            {
                    double drawX = leftX - dblMeasures[DBLMEAS_BORDERLEFT] - cType.getWidth(this, loc_adjusted, drawFull_bool);
                    double drawY = topY - dblMeasures[DBLMEAS_BORDERTOP] - cType.getHeight(this, loc_adjusted, drawFull_bool);
                    cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY),
                            this, loc_adjusted, zoomFactor, drawFull_bool, horizontal);
            }
            // Bus interface locations are checked after the compass chain. Each draws a square of
            // the zoomed connector size, fills it in the connector colour, outlines it in the
            // muted or normal outline colour from the topology, and then draws its content shifted
            // right by getConnectorStatusIndicatorOffset.
            if (location == LOCATION_BUSINTERFACE_A ||
                location == LOCATION_BUSINTERFACE_B ||
                location == LOCATION_BUSINTERFACE_C) {

					double drawY = topY + getBusInterfaceYVal(dblMeasures, zoomFactor);
                    double drawX = 0d;

                    if (location == LOCATION_BUSINTERFACE_A) {
                        // Example for A at zoom 1 with box width 100: leftX + (100 - 8) / 2 - 20 -
                        // 1 = leftX + 25.
                        drawX = leftX + (dblMeasures[DBLMEAS_WIDTH]
                                        - getConnectorWidth(zoomFactor)) / 2.0 - getConnectorSpace(zoomFactor);
                        if(zoomFactor >= 1.0d) {
                            // one pixel left when not zoomed out
							drawX -= 1.0d;
                        }
                        setConnectorColor(buffer, NodeAttribute.BUSINTERFACE_A_MUTED);
                    } else if (location == LOCATION_BUSINTERFACE_B) {
                        // divided by slightly more than 2.0
                        drawX = leftX + (dblMeasures[DBLMEAS_WIDTH] - getConnectorWidth(zoomFactor)) / 2.01;
                        if(zoomFactor >= 1.0d) {
                            // one pixel left when not zoomed out
							drawX -= 1.0d;
                        }
                        setConnectorColor(buffer, NodeAttribute.BUSINTERFACE_B_MUTED);
                    } else if (location == LOCATION_BUSINTERFACE_C) {
                        drawX = leftX + (dblMeasures[DBLMEAS_WIDTH] - getConnectorWidth(zoomFactor)) / 2.0
                                        + getConnectorSpace(zoomFactor);
                        if(zoomFactor >= 1.0d) {
                            // one pixel left when not zoomed out
							drawX -= 1.0d;
                        }
                        setConnectorColor(buffer, NodeAttribute.BUSINTERFACE_C_MUTED);
                    }
                    buffer.fillRect((int) Math.round(drawX), (int) Math.round(drawY),
									(int) Math.round(getConnectorWidth(zoomFactor)),
									(int) Math.round(getConnectorWidth(zoomFactor)));
					// The same muted flag that chose the fill colour chooses the outline colour
					// here, so a muted connector gets the mute fill and the mute outline together.
					if ((location == LOCATION_BUSINTERFACE_A && getAttribute(NodeAttribute.BUSINTERFACE_A_MUTED) == Boolean.TRUE)
							|| (location == LOCATION_BUSINTERFACE_B && getAttribute(NodeAttribute.BUSINTERFACE_B_MUTED) == Boolean.TRUE) 
							|| (location == LOCATION_BUSINTERFACE_C && getAttribute(NodeAttribute.BUSINTERFACE_C_MUTED) == Boolean.TRUE)) {
							buffer.setColor((Color) topD.getAttribute(TopologyAttribute.MUTE_BUSINTERFACE_CONNECTOR_OUTLINE_COLOR));
							buffer.drawRect((int) Math.round(drawX), (int) Math.round(drawY),
								(int) Math.round(getConnectorWidth(zoomFactor)),
								(int) Math.round(getConnectorWidth(zoomFactor)));
					} else {
							buffer.setColor((Color) topD.getAttribute(TopologyAttribute.BUSINTERFACE_CONNECTOR_OUTLINE_COLOR));
							buffer.drawRect((int) Math.round(drawX), (int) Math.round(drawY),
								(int) Math.round(getConnectorWidth(zoomFactor)),
								(int) Math.round(getConnectorWidth(zoomFactor)));
					}
					cType.draw(buffer, (int) Math.round(drawX + getConnectorStatusIndicatorOffset(zoomFactor)),
                               (int) Math.round(drawY),
                               this, loc_adjusted, zoomFactor, drawFull_bool, horizontal);
            }
        }
    }


    /**
     * Recalculates the measurements if attributes, zoom factor or callout mode
     * changed since the last recalculation.  A null drawFull means the
     * HIGHLIGHTED attribute decides; a null calloutToLN means the
     * CALLOUT_LN_FOR_DIMS attribute decides.
     * Returns true if a recalculation was done, false otherwise.
     */
    protected boolean recalculateIfNeeded(double zoomFactor,
                                                                                Boolean drawFull, Boolean calloutToLN) {
                NodeDesc curNode = this;
                int timeChanged = -1;
                int lastRecalcTime;
                boolean mustRecalc;
                boolean drawFull_bool = false;
                if (drawFull != null) {
                        drawFull_bool = drawFull.booleanValue();
                }
                if (drawFull == null) {
                        drawFull_bool = false;
                }
                // With no explicit mode the HIGHLIGHTED attribute decides; it is unboxed and must
                // be set on the chain.
                if (drawFull == null) {
                        drawFull_bool = ((Boolean)
                                getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
                }
                boolean calloutToLN_bool;
                if (calloutToLN == null) {
                        calloutToLN_bool = ((Boolean)
                                getAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS)).booleanValue();
                } else {
                        calloutToLN_bool = calloutToLN.booleanValue();
                }

                // The mode's flag also turns true when zoom or callout mode differs from the last
                // recalculation. Example: last normal zoom 1.0 and a call at 1.25 force a
                // recalculation. The flag is written back, so the demand stays recorded until
                // recalculate clears it.
                if (drawFull_bool) {
                        lastRecalcTime = lastFullRecalcTime;
                        mustRecalcFull = mustRecalcFull || (zoomFactor != lastZoomFull) ||
                                (calloutToLN_bool != lastCalloutFull);
                        mustRecalc = mustRecalcFull;
                } else {
                        lastRecalcTime = lastNormalRecalcTime;
                        mustRecalcNormal = mustRecalcNormal || (zoomFactor != lastZoomNormal) ||
                                (calloutToLN_bool != lastCalloutNormal);
                        mustRecalc = mustRecalcNormal;
                }

                // The walk covers this node and every ancestor; any recalc change time newer than
                // this mode's last recalc time forces a recalculation. Example: last normal recalc
                // at 20 and a default-node font change at 23. Each level must have a change time
                // to unbox.
                while (!mustRecalc && curNode != null) {
                        timeChanged = ((Integer) curNode.getAttribute(LAST_CHANGE_REQUIRES_RECALC)).intValue();
                        if (timeChanged > lastRecalcTime) {
                                mustRecalc = true;
                                if (drawFull_bool) {
                                        mustRecalcFull = true;
                                } else {
                                        mustRecalcNormal = true;
                                }
                        }
                        curNode = curNode.parentNodeDesc;
                }

                // Recalculates at the current clock, not one past it, because changes write the
                // clock plus one; the mode's redraw flag is then set so the cached image is
                // repainted with the new measures.
                if (mustRecalc) {
                        int curTime = 0;
                        if (topD != null) {
                                curTime = topD.getCurTime();
                        }

                        recalculate(curTime, zoomFactor, drawFull_bool, calloutToLN_bool);
                        if (drawFull_bool) {
                                mustRedrawFull = true;
                        } else {
                                mustRedrawNormal = true;
                        }
                }
                // A true result tells callers such as mustRedrawCacheImage that the measures
                // changed, which they treat as a reason to redraw.
                return mustRecalc;
        }

    /**
     * Gets one of the MEASUREMENT_* values of this node.
     */
    public double getMeasurement(int measurement, double zoomFactor) {
                return getMeasurement(measurement, zoomFactor, null);
        }


    /**
     * Gets one of the MEASUREMENT_* values of this node.
     */
    public double getMeasurement(int measurement, double zoomFactor,
                                                Boolean drawFull) {
                return getMeasurement(measurement, zoomFactor, drawFull, null);
        }


    /**
     * Gets one of the MEASUREMENT_* values of this node, after recalculating
     * if needed.  The normal measurements are returned; a true drawFull is
     * reported on System.out with a stack trace.
     */
    public double getMeasurement(int measurement, double zoomFactor,
                                                Boolean drawFull, Boolean calloutToLN) {
                double[] dblMeasures = null;
                // An unknown selector returns -1.
                double measure = -1;

                // The recalculation honours the drawFull and calloutToLN arguments, with null
                // meaning the corresponding attribute decides.
                recalculateIfNeeded(zoomFactor, drawFull, calloutToLN);

                boolean drawFull_bool = false;
                if (drawFull != null && drawFull.booleanValue()) {
                        System.out.println("********drawFull is true");
                        UtilFunctions.printStackTrace(System.out);

                }
                if (drawFull_bool) {
                        dblMeasures = dblMeasuresFull;
                } else {
                        dblMeasures = dblMeasuresNormal;
                }

                if (measurement == MEASUREMENT_WIDTH) {
                        measure = dblMeasures[DBLMEAS_WIDTH];
                }

                else if (measurement == MEASUREMENT_FULL_WIDTH) {
                        measure = dblMeasures[DBLMEAS_FULLWIDTH];
                }

                else if (measurement == MEASUREMENT_OUTER_WEST_WIDTH) {
                        measure = dblMeasures[DBLMEAS_OUTERLEFTSPACE];
                }

                else if (measurement == MEASUREMENT_OUTER_EAST_WIDTH) {
                        measure = dblMeasures[DBLMEAS_OUTERRIGHTSPACE];
                }

                else if (measurement == MEASUREMENT_HEIGHT) {
                        measure = dblMeasures[DBLMEAS_HEIGHT];
                }

                else if (measurement == MEASUREMENT_FULL_HEIGHT) {
                        measure = dblMeasures[DBLMEAS_FULLHEIGHT];
                }

                else if (measurement == MEASUREMENT_OUTER_NORTH_HEIGHT) {
                        measure = dblMeasures[DBLMEAS_OUTERTOPSPACE];
                }

                else if (measurement == MEASUREMENT_OUTER_SOUTH_HEIGHT) {
                        measure = dblMeasures[DBLMEAS_OUTERBOTTOMSPACE];
                }

                else if (measurement == MEASUREMENT_CENTER_HEIGHT) {
                        measure = dblMeasures[DBLMEAS_MAXHEIGHTROW2];
                }

                else if (measurement == MEASUREMENT_INNER_SOUTH_HEIGHT) {
                        // Sums the heights of rows 3, 4 and 5 without the spacing between them;
                        // heights 12, 10 and 0 give 22.
                        measure = (dblMeasures[DBLMEAS_MAXHEIGHTROW3] +
                                        dblMeasures[DBLMEAS_MAXHEIGHTROW4] +
                                        dblMeasures[DBLMEAS_MAXHEIGHTROW5]);
                }

                else if (measurement == MEASUREMENT_INNER_NORTH_HEIGHT) {
                        measure = dblMeasures[DBLMEAS_MAXHEIGHTROW1];
                }

                else if (measurement == MEASUREMENT_CENTER_WIDTH) {
                        measure = dblMeasures[DBLMEAS_MAXWIDTHCOL2];
                }

                else if (measurement == MEASUREMENT_INNER_EAST_WIDTH) {
                        measure = dblMeasures[DBLMEAS_MAXWIDTHCOL3];
                }

                else if (measurement == MEASUREMENT_INNER_WEST_WIDTH) {
                        measure = dblMeasures[DBLMEAS_MAXWIDTHCOL1];
                }
                return measure;
        }

    /**
     * Removes a NodeDesc-level userAttribute for this.
     */
    public void removeUserAttribute(Object key) {
                // Removes only this NodeDesc's value, so a parent's value becomes visible. It
                // writes no change time and sets no flag, even when the key is a built-in
                // attribute whose table this shares.
                Hashtable ht = (Hashtable) nodeAttrHash.get(key);
                if (ht != null) {
                        ht.remove(this);
                }
        }

    /**
     * Sets a NodeDesc-level userAttribute for this.
     * If value is null, removes the user attribute instead.
     */
    public void setUserAttribute(Object key, Object value) {
                // The key's inner table is created on first use and put into the shared
                // nodeAttrHash, so it is visible to the whole chain. If the key is one of the
                // built-in attribute objects, this writes the same table setAttribute uses, but
                // without validation, logging or change tracking.
                if (value == null) {
                        removeUserAttribute(key);
                } else {
                        Hashtable ht = (Hashtable) nodeAttrHash.get(key);
                        if (ht == null) {
                                ht = new Hashtable();
                        }
                        ht.put(this, value);
                        nodeAttrHash.put(key, ht);
                }
        }

    /**
     * Gets the NodeDesc-level value for this user attribute key.
     */
    public Object getUserAttribute(Object key) {
                // Returns null when the key was never set on any NodeDesc sharing these tables;
                // otherwise the first value found from this NodeDesc upwards.
                Object result = null;
                NodeDesc curNode = this;
                Hashtable attrSpecificHash = (Hashtable) nodeAttrHash.get(key);
                if (attrSpecificHash == null) {
                        return null;
                }
                while (result == null && curNode != null) {
                        result = attrSpecificHash.get(curNode);
                        curNode = curNode.parentNodeDesc;
                }
                return result;
        }

    /**
     * Gets all active locations for this NodeDesc based on if
     * inside or outside is specified.
     */
    protected int[] getActiveLocations(boolean inside) {
                // A location counts as active when its ACTIVE_CONTENT is anything but EMPTY, null
                // included. Inside mode checks the locations InternalDescUtil.isInside accepts;
                // outside mode checks those isOutside accepts. The order of the returned array
                // follows HashSet iteration and is not specified.
                HashSet activeLocsSet = new HashSet();
                Iterator iter = allLocations.iterator();
                Integer curLocationInteger = null;
                int curLocation = 0;
                while (iter.hasNext()) {
                        curLocationInteger = (Integer) iter.next();
                        curLocation = curLocationInteger.intValue();
                        if ((inside && InternalDescUtil.isInside(curLocation))) {
                                if (_getAttribute(curLocation, ContentAttribute.ACTIVE_CONTENT)
                                                != ContentType.EMPTY) {
                                        activeLocsSet.add(curLocationInteger);
                                }
                        } else if ((!inside) && InternalDescUtil.isOutside(curLocation)) {
                                if (_getAttribute(curLocation, ContentAttribute.ACTIVE_CONTENT)
                                                != ContentType.EMPTY) {
                                        activeLocsSet.add(curLocationInteger);
                                }
                        }
                }
                int[] activeLocs = new int[activeLocsSet.size()];
                iter = activeLocsSet.iterator();
                int i = 0;
                while (iter.hasNext()) {
                        activeLocs[i] = ((Integer) iter.next()).intValue();
                        // Outside indexes that need adjustment come back as their compass
                        // constants, for example 10 as LOCATION_NORTH, while bus interface indexes
                        // keep their numbers.
                        if (InternalDescUtil.isOutsideNeedsAdjustment(activeLocs[i])) {
                                activeLocs[i] -= LOCATION_OUTER;
                        }
                        i++;
                }
                return activeLocs;
        }

    /**
     * Returns the image type used to create a cached image based on the NodeDesc
     * shape, style and outside content: TYPE_INT_ARGB for ovals, rounded
     * rectangles, drop shadows or outside content, TYPE_INT_RGB otherwise.
     */
    protected int getCacheImageType() {
                // Ovals, rounded rectangles, drop shadows and any active outside location all get
                // TYPE_INT_ARGB; only that type of the two carries an alpha channel, so the parts
                // of the image these cases leave unpainted can stay transparent. Plain rectangular
                // nodes with no outside content get TYPE_INT_RGB.
                Object nodeShape = getAttribute(NodeAttribute.SHAPE);
                if (nodeShape == NodeAttribute.SHAPE_OVAL ||
                        nodeShape == NodeAttribute.SHAPE_ROUNDRECT) {
                        return BufferedImage.TYPE_INT_ARGB;
                }
                Object nodeStyle = getAttribute(NodeAttribute.STYLE);
                if (nodeStyle == NodeAttribute.STYLE_DROP_SHADOW) {
                        return BufferedImage.TYPE_INT_ARGB;
                }
                int[] activeLocs = getActiveLocations(false);
                if (activeLocs.length > 0) {
                        return BufferedImage.TYPE_INT_ARGB;
                }
                return BufferedImage.TYPE_INT_RGB;
        }

    /**
     * Sets the appearance image for the given highlight mode.
     */
    protected void setAppearanceImage(Boolean highlight,
                                                Image appearanceImage) {
                // True selects the full (highlighted) slot and false the normal slot; a null
                // Boolean throws NullPointerException. The image reference is stored as given.
                if (highlight.booleanValue()) {
                        appearanceImageFull = appearanceImage;
                } else {
                        appearanceImageNormal = appearanceImage;
                }
        }

    /**
     * Returns the appearance image for the given highlight mode.
     */
    protected Image getAppearanceImage(Boolean highlight) {
                // Returns whatever was last stored for the mode, null until setAppearanceImage has
                // been called for it.
                if (highlight.booleanValue()) {
                        return appearanceImageFull;
                }
                return appearanceImageNormal;
        }

    /**
     * Tell the node that it must redraw in both normal and full mode.
     */
    protected void setMustRedraw() {
                // Sets only this NodeDesc's flags and writes no change time, so NodeDescs that use
                // this one as a parent do not see the request; they only see change times.
                mustRedrawNormal = true;
                mustRedrawFull = true;
        }

    /**
     * Tell the node that it must recalculate (and redraw) in both normal and full mode.
     */
    protected void setMustRecalc() {
                // Sets both recalc flags and both redraw flags; the next recalculateIfNeeded in
                // each mode recalculates, and the redraw flags stay set until drawNodeBackground
                // clears them.
                mustRecalcNormal = true;
                mustRedrawNormal = true;
                mustRecalcFull = true;
                mustRedrawFull = true;
        }
}
