package oracle.viz.iview.types;

/**
 * Keys for glyph content, and the glyph values, each a distinct Integer compared by identity.
 * The DYNAMIC glyphs turn into PLUS or MINUS as the node (or group) is collapsed or expanded.
 */
public class GlyphAttribute extends ContentAttribute {

    public static final GlyphAttribute GLYPH =
            new GlyphAttribute("GLYPH", ContentType.GLYPH);
    public static final GlyphAttribute COLOR =
            new GlyphAttribute("COLOR", ContentType.GLYPH);

    /**
     * Made with new Integer, so each glyph is its own object. An autoboxed or valueOf integer with
     * the same number is not equal to it under ==.
     */
    public static final Integer GLYPH_NONE = new Integer(0);
    public static final Integer GLYPH_PLUS = new Integer(1);
    public static final Integer GLYPH_MINUS = new Integer(2);
    public static final Integer GLYPH_POINTEDPLUS = new Integer(3);
    public static final Integer GLYPH_POINTEDMINUS = new Integer(4);
    public static final Integer GLYPH_POINTEDEMPTY = new Integer(5);
    public static final Integer GLYPH_EMPTYBOX = new Integer(6);
    public static final Integer GLYPH_FILLEDBOX = new Integer(7);
    public static final Integer GLYPH_ROUNDRECT = new Integer(8);
    public static final Integer GLYPH_DYNAMIC_PLUSMINUS = new Integer(9);
    public static final Integer GLYPH_DYNAMIC_PLUSMINUS_GROUP = new Integer(10);

    /**
     * Parallel arrays: GLYPH_NAMES[i] names GLYPHS[i]. A new glyph must go into both arrays at the
     * same index, or getGlyphString returns null and isValidType rejects it.
     */
    private static final Integer[] GLYPHS = {GLYPH_NONE, GLYPH_PLUS, GLYPH_MINUS,
        GLYPH_POINTEDPLUS, GLYPH_POINTEDMINUS, GLYPH_POINTEDEMPTY, GLYPH_EMPTYBOX,
        GLYPH_FILLEDBOX, GLYPH_ROUNDRECT, GLYPH_DYNAMIC_PLUSMINUS, GLYPH_DYNAMIC_PLUSMINUS_GROUP};
    private static final String[] GLYPH_NAMES = {"GLYPH_NONE", "GLYPH_PLUS", "GLYPH_MINUS",
        "GLYPH_POINTEDPLUS", "GLYPH_POINTEDMINUS", "GLYPH_POINTEDEMPTY", "GLYPH_EMPTYBOX",
        "GLYPH_FILLEDBOX", "GLYPH_ROUNDRECT", "GLYPH_DYNAMIC_PLUSMINUS",
        "GLYPH_DYNAMIC_PLUSMINUS_GROUP"};

    protected GlyphAttribute(String key, ContentType type) {
        super(key, type);
    }

    /**
     * Returns the source text of a glyph value, e.g. "GlyphAttribute.GLYPH_PLUS", or null for
     * anything that is not one of the constants.
     */
    public static String getGlyphString(Integer glyph) {
        for (int i = 0; i < GLYPHS.length; i++) {
            // An identity check, so new Integer(1) does not match GLYPH_PLUS.
            if (glyph == GLYPHS[i])
                return "GlyphAttribute." + GLYPH_NAMES[i];
        }
        return null;
    }
}
