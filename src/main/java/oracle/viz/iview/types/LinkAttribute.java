package oracle.viz.iview.types;

/**
 * Typed keys for link settings; each constant is a distinct instance compared by identity. The
 * value comment on each key gives the type its readers cast to.
 */
public class LinkAttribute extends Attribute {

    /** Object: the link's id (or the link type's id on a type's descriptor). */
    public static final LinkAttribute LINK_ID = new LinkAttribute("LinkAttribute.LINK_ID");
    /** String: the label; setting it also sets LABELS to that one label. */
    public static final LinkAttribute LABEL = new LinkAttribute("LinkAttribute.LABEL");
    /** String[]: the labels drawn along the link, never empty. */
    public static final LinkAttribute LABELS = new LinkAttribute("LinkAttribute.LABELS");
    /** Boolean */
    public static final LinkAttribute DOTTED = new LinkAttribute("LinkAttribute.DOTTED");
    /** Float: line width in pixels. */
    public static final LinkAttribute THICKNESS = new LinkAttribute("LinkAttribute.THICKNESS");
    /** Color */
    public static final LinkAttribute LINKCOLOR = new LinkAttribute("LinkAttribute.LINKCOLOR");
    /** Boolean */
    public static final LinkAttribute MUTED = new LinkAttribute("LinkAttribute.MUTED");
    /** Boolean */
    public static final LinkAttribute ANTIALIAS = new LinkAttribute("LinkAttribute.ANTIALIAS");
    /** Boolean */
    public static final LinkAttribute DRAWLABEL = new LinkAttribute("LinkAttribute.DRAWLABEL");
    /** Boolean: an arrow head at the destination. */
    public static final LinkAttribute DRAWARROW = new LinkAttribute("LinkAttribute.DRAWARROW");
    /** Boolean: a box where a bus link meets its node. */
    public static final LinkAttribute DRAW_ORTHOGONAL_BOX =
            new LinkAttribute("LinkAttribute.DRAW_ORTHOGONAL_BOX");
    /** Boolean: parallel links are curves rather than bent lines. */
    public static final LinkAttribute CURVEMANYLINKS =
            new LinkAttribute("LinkAttribute.CURVEMANYLINKS");
    /** Integer: arrow head length in pixels. */
    public static final LinkAttribute ARROWHEADSIZE =
            new LinkAttribute("LinkAttribute.ARROWHEADSIZE");
    /** Double: how far the arrow head's back is indented, 0 to 1. */
    public static final LinkAttribute ARROWHEADINDENT =
            new LinkAttribute("LinkAttribute.ARROWHEADINDENT");
    /** Font */
    public static final LinkAttribute LABELFONT = new LinkAttribute("LinkAttribute.LABELFONT");
    /** Color */
    public static final LinkAttribute LABELCOLOR = new LinkAttribute("LinkAttribute.LABELCOLOR");
    /** Boolean */
    public static final LinkAttribute LABELANTIALIAS =
            new LinkAttribute("LinkAttribute.LABELANTIALIAS");
    /** Boolean: labels follow the link's angle. */
    public static final LinkAttribute LABELROTATE =
            new LinkAttribute("LinkAttribute.LABELROTATE");
    /** One of FIRST_FRAGMENT, LAST_FRAGMENT, EACH_FRAGMENT: which piece of a routed link is labelled. */
    public static final LinkAttribute FRAGMENTCONTAININGLABEL =
            new LinkAttribute("LinkAttribute.FRAGMENTCONTAININGLABEL");

    // values of FRAGMENTCONTAININGLABEL
    public static final Integer FIRST_FRAGMENT = new Integer(0);
    /**
     * Built with new Integer, so each value is its own object, unlike the cached result of
     * Integer.valueOf or of autoboxing.
     */
    public static final Integer LAST_FRAGMENT = new Integer(1);
    public static final Integer EACH_FRAGMENT = new Integer(2);

    /**
     * The key is also the text the state log writes for the attribute, e.g.
     * "LinkAttribute.THICKNESS"; internal keys do not start with "LinkAttribute" and are not
     * logged.
     */
    private String attributeKeyStr = null;

    /**
     * There is no equals or hashCode, so LinkDesc's hashtables match only the same instance. Code
     * in other packages gets new keys through InternalDescUtil.createLinkAttribute.
     */
    protected LinkAttribute(String key) {
        attributeKeyStr = key;
    }

    /**
     * This text does two jobs: LinkDesc logs a call only when the text starts with
     * "LinkAttribute", and it writes the text itself into the log.
     */
    public String toAttrKey() {
        return attributeKeyStr;
    }

    public String toString() {
        return attributeKeyStr;
    }
}
