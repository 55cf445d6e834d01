/*
 * Declares the keys for node-wide drawing settings and the Integer constants that SHAPE, STYLE and
 * GROUP_STYLE take, and checks a key and value pair before it is stored. isValidType picks the
 * branch for a key by identity, so it also covers keys declared in InternalDescUtil and
 * LayoutManager. It then tests only the value's class or, for the three enumerated keys, the
 * value's identity. getStyleString and getGroupStyleString turn a value constant back into its
 * source text, and toAttrKey and toString return the key text given to the constructor.
 */
package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Dimension;

import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;

/**
 * Typed keys for node-wide settings. Each constant is a distinct instance and is compared by
 * identity; so are the value constants SHAPE_*, STYLE_* and GROUP_STYLE_*.
 */
public class NodeAttribute extends Attribute {

    /**
     * The string passed in is the constant's own name with the class name in front; toAttrKey
     * returns that string, so the text written for a key follows the string and not the field
     * name.
     */
    public static final NodeAttribute ANTIALIAS =
            new NodeAttribute("NodeAttribute.ANTIALIAS");
    public static final NodeAttribute BACKGROUNDCOLOR =
            new NodeAttribute("NodeAttribute.BACKGROUNDCOLOR");
    public static final NodeAttribute DRAWONTOP =
            new NodeAttribute("NodeAttribute.DRAWONTOP");
    public static final NodeAttribute DROPSHADOWCOLOR =
            new NodeAttribute("NodeAttribute.DROPSHADOWCOLOR");
    public static final NodeAttribute HIGHLIGHTCOLOR =
            new NodeAttribute("NodeAttribute.HIGHLIGHTCOLOR");
    public static final NodeAttribute HIGHLIGHT_OUTLINE_COLOR =
            new NodeAttribute("NodeAttribute.HIGHLIGHT_OUTLINE_COLOR");
    public static final NodeAttribute HIGHLIGHTED =
            new NodeAttribute("NodeAttribute.HIGHLIGHTED");
    public static final NodeAttribute MUTED =
            new NodeAttribute("NodeAttribute.MUTED");
    public static final NodeAttribute OUTLINECOLOR =
            new NodeAttribute("NodeAttribute.OUTLINECOLOR");
    public static final NodeAttribute OUTLINEWIDTH =
            new NodeAttribute("NodeAttribute.OUTLINEWIDTH");
    public static final NodeAttribute SELECTWIDTH =
            new NodeAttribute("NodeAttribute.SELECTWIDTH");
    public static final NodeAttribute TIER =
            new NodeAttribute("NodeAttribute.TIER");
    public static final NodeAttribute SHAPE =
            new NodeAttribute("NodeAttribute.SHAPE");
    public static final NodeAttribute STYLE =
            new NodeAttribute("NodeAttribute.STYLE");
    public static final NodeAttribute GROUP_STYLE =
            new NodeAttribute("NodeAttribute.GROUP_STYLE");
    public static final NodeAttribute BUSINTERFACE_A_MUTED =
            new NodeAttribute("NodeAttribute.BUSINTERFACE_A_MUTED");
    public static final NodeAttribute BUSINTERFACE_B_MUTED =
            new NodeAttribute("NodeAttribute.BUSINTERFACE_B_MUTED");
    public static final NodeAttribute BUSINTERFACE_C_MUTED =
            new NodeAttribute("NodeAttribute.BUSINTERFACE_C_MUTED");

    // values of SHAPE
    public static final Integer SHAPE_RECT = new Integer(0);
    /**
     * new Integer makes a fresh object, so SHAPE_RECT, STYLE_DROP_SHADOW and GROUP_STYLE_DEFAULT
     * all hold 0 yet are three distinct objects. Because isValidType compares by identity,
     * isValidType(SHAPE, STYLE_DROP_SHADOW) is false, and so are isValidType(SHAPE, new
     * Integer(0)) and an autoboxed 0 for SHAPE.
     */
    public static final Integer SHAPE_ROUNDRECT = new Integer(1);
    public static final Integer SHAPE_OVAL = new Integer(2);

    // values of STYLE
    public static final Integer STYLE_DROP_SHADOW = new Integer(0);
    public static final Integer STYLE_NO_BORDER = new Integer(1);
    public static final Integer STYLE_EM11 = new Integer(2);

    // values of GROUP_STYLE
    public static final Integer GROUP_STYLE_DEFAULT = new Integer(0);
    public static final Integer GROUP_STYLE_2 = new Integer(1);

    /**
     * The key is also the text the state log writes for the attribute, e.g.
     * "NodeAttribute.SHAPE"; internal keys do not start with "NodeAttribute" and are not logged.
     */
    private String attributeKeyStr = null;

    /**
     * Protected, so new keys can be made only in this package and in subclasses; such a key is
     * rejected by isValidType for every non-null value unless a branch below names it.
     */
    protected NodeAttribute(String key) {
        attributeKeyStr = key;
    }

    /**
     * Each key accepts the value type its readers cast to; SHAPE, STYLE and GROUP_STYLE accept
     * only their own value constants. Null is always valid, and removes the value.
     */
    public static boolean isValidType(NodeAttribute attribute, Object value) {
        if (value == null) {
            return true;
        }
        // Each branch lists keys compared with == and then checks only the value's class. For
        // example, BACKGROUNDCOLOR accepts any Color, and OUTLINEWIDTH accepts any Integer,
        // negatives included, since no range is tested; NODE_ID accepts any non-null value.
        if (attribute == BACKGROUNDCOLOR || attribute == DROPSHADOWCOLOR ||
            attribute == HIGHLIGHTCOLOR || attribute == HIGHLIGHT_OUTLINE_COLOR ||
            attribute == OUTLINECOLOR)
            return (value instanceof Color);
        else if (attribute == ANTIALIAS || attribute == DRAWONTOP ||
            attribute == HIGHLIGHTED || attribute == MUTED ||
            attribute == BUSINTERFACE_A_MUTED || attribute == BUSINTERFACE_B_MUTED ||
            attribute == BUSINTERFACE_C_MUTED ||
            attribute == InternalDescUtil.NODE_EXPAND ||
            attribute == InternalDescUtil.NODE_GROUP_EXPAND ||
            attribute == InternalDescUtil.NODE_GROUP_CHILD ||
            attribute == InternalDescUtil.NODE_GROUP_WITH_INTERIOR_LINKS ||
            attribute == InternalDescUtil.NODE_CHILD_INTERIOR_LINKED ||
            attribute == InternalDescUtil.NODE_GROUP ||
            attribute == InternalDescUtil.NODE_DO_NOT_PAGE ||
            attribute == LayoutManager.CALLOUT_LN_FOR_DIMS)
            return (value instanceof Boolean);
        else if (attribute == OUTLINEWIDTH || attribute == SELECTWIDTH ||
            attribute == InternalDescUtil.NODE_GROUP_NEST_LEVEL2 ||
            attribute == InternalDescUtil.NODE_BUS_ORIENTATION)
            return (value instanceof Integer);
        else if (attribute == SHAPE)
            return (value == SHAPE_RECT || value == SHAPE_ROUNDRECT || value == SHAPE_OVAL);
        else if (attribute == STYLE)
            return (value == STYLE_DROP_SHADOW || value == STYLE_NO_BORDER || value == STYLE_EM11);
        else if (attribute == GROUP_STYLE)
            return (value == GROUP_STYLE_DEFAULT || value == GROUP_STYLE_2);
        else if (attribute == TIER)
            return (value instanceof String);
        else if (attribute == InternalDescUtil.GLYPH_CONTAINER_DIMENSION)
            return (value instanceof Dimension);
        else if (attribute == InternalDescUtil.GROUP_MAX_COL_WIDTH ||
            attribute == InternalDescUtil.GROUP_MAX_ROW_HEIGHT)
            return (value instanceof double[]);
        else if (attribute == LayoutManager.USE_THIS_NODED_FOR_DIMS)
            return (value instanceof NodeDesc);
        else if (attribute == LayoutManager.LAYOUTNODE)
            return (value instanceof LayoutNode);
        else if (attribute == InternalDescUtil.NODE_ID)
            return true;

        // Reached only for keys that no branch names, so such a key can be set to null and to
        // nothing else.
        return false;
    }

    /**
     * Returns the source text of a STYLE value, e.g. "NodeAttribute.STYLE_EM11".
     */
    public static String getStyleString(Integer style) {
        // Compares by identity, so only the three STYLE constants map to their names; new
        // Integer(2) or an autoboxed 2 falls through, just like a null argument.
        if (style == STYLE_DROP_SHADOW)
            return "NodeAttribute.STYLE_DROP_SHADOW";
        else if (style == STYLE_NO_BORDER)
            return "NodeAttribute.STYLE_NO_BORDER";
        else if (style == STYLE_EM11)
            return "NodeAttribute.STYLE_EM11";
        // The four-letter text "null", not a null reference, so callers get a String in every
        // case.
        return "null";
    }

    /**
     * Returns the source text of a GROUP_STYLE value, e.g. "NodeAttribute.GROUP_STYLE_2".
     */
    public static String getGroupStyleString(Integer groupStyle) {
        // Same identity rule as getStyleString: an Integer equal to 1 that is not GROUP_STYLE_2
        // gives "null".
        if (groupStyle == GROUP_STYLE_DEFAULT)
            return "NodeAttribute.GROUP_STYLE_DEFAULT";
        else if (groupStyle == GROUP_STYLE_2)
            return "NodeAttribute.GROUP_STYLE_2";
        return "null";
    }

    /**
     * Returns the constructor's string, e.g. "NodeAttribute.TIER" for TIER.
     */
    public String toAttrKey() {
        return attributeKeyStr;
    }

    /**
     * Same text as toAttrKey, so a key printed or concatenated shows its key string.
     */
    public String toString() {
        return attributeKeyStr;
    }
}
