package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.text.AttributedString;
import java.util.Map;

/**
 * Typed keys for the content at a node location. Each key belongs to the content type whose
 * data or look it sets; setting the key that holds a type's data (LABEL, ATTRIBUTEDLABEL,
 * NAMEVALUEMAP, GLYPH, IMAGE) makes that type the location's ACTIVE_CONTENT.
 */
public class ContentAttribute extends Attribute {

    /**
     * The content type shown at a location; its value is a ContentType.
     */
    public static final ContentAttribute ACTIVE_CONTENT =
            new ContentAttribute("ACTIVE_CONTENT", null);

    /**
     * The bare constant name, which the state log writes after the class name.
     */
    private String attributeKeyStr = null;

    /**
     * The content type this key belongs to; null for ACTIVE_CONTENT.
     */
    private ContentType type = null;

    /**
     * Keys exist only as the shared constants of this class and its subclasses, and they are
     * compared by identity.
     */
    protected ContentAttribute(String key, ContentType type) {
        attributeKeyStr = key;
        this.type = type;
    }

    /**
     * Each key accepts the value type its readers cast to; TRUNCPOSITION accepts only the
     * TRUNCPOSITION_SHOW_* constants and BACKGROUNDCOLOR a Color or BACKGROUNDCOLOR_NODECOLOR.
     * Null is always valid, and removes the value.
     */
    public static boolean isValidType(ContentAttribute attribute, Object value) {
        // Null is checked first, so a value can be removed under any key, including keys the chain
        // below does not list.
        if (value == null) {
            return true;
        }
        // Every test uses ==, so only the constants themselves match. A Color, Font or similar
        // value is checked with instanceof, but TRUNCPOSITION and GLYPH need the exact constant
        // objects, and an equal Integer made elsewhere is rejected.
        if (attribute == ACTIVE_CONTENT)
            return (value instanceof ContentType);
        else if (attribute == LabelAttribute.LABEL ||
                 attribute == ImageAttribute.IMAGE_SOURCE)
            return (value instanceof String);
        else if (attribute == LabelAttribute.ATTRIBUTEDLABEL)
            return (value instanceof AttributedString);
        else if (attribute == LabelAttribute.NAMEVALUEMAP)
            return (value instanceof Map);
        else if (attribute == LabelAttribute.COLOR || attribute == GlyphAttribute.COLOR)
            return (value instanceof Color);
        else if (attribute == LabelAttribute.BACKGROUNDCOLOR)
            return (value instanceof Color || value == LabelAttribute.BACKGROUNDCOLOR_NODECOLOR);
        else if (attribute == LabelAttribute.FONT)
            return (value instanceof Font);
        else if (attribute == LabelAttribute.ANTIALIAS || attribute == LabelAttribute.SLICE ||
                 attribute == LabelAttribute.TRUNCATE ||
                 attribute == ImageAttribute.RESIZE_ON_ZOOM)
            return (value instanceof Boolean);
        else if (attribute == LabelAttribute.NAMEVALUEDISTANCE ||
                 attribute == LabelAttribute.MINFONTSIZE ||
                 attribute == LabelAttribute.SLICELENGTH ||
                 attribute == LabelAttribute.TRUNCLENGTH)
            return (value instanceof Integer);
        else if (attribute == LabelAttribute.TRUNCPOSITION)
            return (value == LabelAttribute.TRUNCPOSITION_SHOW_LEFT ||
                    value == LabelAttribute.TRUNCPOSITION_SHOW_MIDDLE ||
                    value == LabelAttribute.TRUNCPOSITION_SHOW_RIGHT ||
                    value == LabelAttribute.TRUNCPOSITION_SHOW_SPLIT);
        else if (attribute == GlyphAttribute.GLYPH)
            return (value instanceof Integer) &&
                   GlyphAttribute.getGlyphString((Integer) value) != null;
        else if (attribute == ImageAttribute.IMAGE || attribute == ImageAttribute.IMAGE_SUBSTITUTE)
            return (value instanceof Image);

        // Any key not listed above rejects every non-null value, so a new key must be added to
        // this chain.
        return false;
    }

    public ContentType getType() {
        return type;
    }

    public String toAttrKey() {
        return attributeKeyStr;
    }

    public String toString() {
        return attributeKeyStr;
    }
}
