package oracle.viz.iview.types;

/**
 * Keys for image content: the image, the one used in vertical layouts, its source URL for SVG
 * output, and whether it scales with the zoom.
 */
public class ImageAttribute extends ContentAttribute {

    /**
     * IMAGE holds the data of the type, so setting it makes IMAGE the active content. The other
     * three keys only style that content.
     */
    public static final ImageAttribute IMAGE =
            new ImageAttribute("IMAGE", ContentType.IMAGE);
    public static final ImageAttribute IMAGE_SOURCE =
            new ImageAttribute("IMAGE_SOURCE", ContentType.IMAGE);
    public static final ImageAttribute IMAGE_SUBSTITUTE =
            new ImageAttribute("IMAGE_SUBSTITUTE", ContentType.IMAGE);
    public static final ImageAttribute RESIZE_ON_ZOOM =
            new ImageAttribute("RESIZE_ON_ZOOM", ContentType.IMAGE);

    protected ImageAttribute(String key, ContentType type) {
        super(key, type);
    }
}
