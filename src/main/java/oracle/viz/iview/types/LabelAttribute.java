/*
 * Label keys hang on the three text content types: LABEL, ATTRIBUTEDLABEL and NAMEVALUEMAP each
 * own a type, NAMEVALUEDISTANCE belongs to NAMEVALUEMAP, and every styling key belongs to LABEL,
 * as getType reports. The value constants are single objects compared with ==, so
 * ContentAttribute.isValidType accepts them only as these exact instances.
 */
package oracle.viz.iview.types;

/**
 * Keys for label content: the text (plain, attributed or a name-value map) and how it is drawn.
 */
public class LabelAttribute extends ContentAttribute {

    public static final LabelAttribute LABEL =
            new LabelAttribute("LABEL", ContentType.LABEL);
    public static final LabelAttribute ATTRIBUTEDLABEL =
            new LabelAttribute("ATTRIBUTEDLABEL", ContentType.ATTRIBUTEDLABEL);
    public static final LabelAttribute NAMEVALUEMAP =
            new LabelAttribute("NAMEVALUEMAP", ContentType.NAMEVALUEMAP);
    public static final LabelAttribute NAMEVALUEDISTANCE =
            new LabelAttribute("NAMEVALUEDISTANCE", ContentType.NAMEVALUEMAP);
    public static final LabelAttribute ANTIALIAS =
            new LabelAttribute("ANTIALIAS", ContentType.LABEL);
    public static final LabelAttribute COLOR =
            new LabelAttribute("COLOR", ContentType.LABEL);
    /**
     * Takes a Color or the BACKGROUNDCOLOR_NODECOLOR marker object declared below.
     */
    public static final LabelAttribute BACKGROUNDCOLOR =
            new LabelAttribute("BACKGROUNDCOLOR", ContentType.LABEL);
    public static final LabelAttribute FONT =
            new LabelAttribute("FONT", ContentType.LABEL);
    public static final LabelAttribute MINFONTSIZE =
            new LabelAttribute("MINFONTSIZE", ContentType.LABEL);
    public static final LabelAttribute SLICE =
            new LabelAttribute("SLICE", ContentType.LABEL);
    public static final LabelAttribute SLICELENGTH =
            new LabelAttribute("SLICELENGTH", ContentType.LABEL);
    public static final LabelAttribute TRUNCATE =
            new LabelAttribute("TRUNCATE", ContentType.LABEL);
    public static final LabelAttribute TRUNCLENGTH =
            new LabelAttribute("TRUNCLENGTH", ContentType.LABEL);
    /**
     * Accepts only the four TRUNCPOSITION_SHOW_* objects: a new Integer(1) built elsewhere equals
     * TRUNCPOSITION_SHOW_MIDDLE yet fails isValidType, because the check uses ==.
     */
    public static final LabelAttribute TRUNCPOSITION =
            new LabelAttribute("TRUNCPOSITION", ContentType.LABEL);

    /**
     * BACKGROUNDCOLOR value: the label takes the node's background colour.
     */
    public static final Object BACKGROUNDCOLOR_NODECOLOR = new Object();

    // values of TRUNCPOSITION: which part of a truncated label stays
    public static final Integer TRUNCPOSITION_SHOW_LEFT = new Integer(0);
    /**
     * Using new Integer rather than Integer.valueOf keeps each value a distinct object, which the
     * identity checks on TRUNCPOSITION rely on.
     */
    public static final Integer TRUNCPOSITION_SHOW_MIDDLE = new Integer(1);
    public static final Integer TRUNCPOSITION_SHOW_RIGHT = new Integer(2);
    public static final Integer TRUNCPOSITION_SHOW_SPLIT = new Integer(3);

    protected LabelAttribute(String key, ContentType type) {
        super(key, type);
    }
}
