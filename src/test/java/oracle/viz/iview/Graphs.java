package oracle.viz.iview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.nodenet.Node;

/**
 * Test helpers: a small labelled tree, painting, and pixel checks.
 */
public class Graphs {

    /**
     * root -> a, b, c; a -> a1, a2; fully expanded.
     */
    public static DefaultDataSource tree() {
        // Each test gets a fresh graph, so a test may add nodes, links and flags without affecting
        // the others.
        DefaultDataSource ds = new DefaultDataSource();
        Node root = ds.createNode("root", "Root");
        Node a = ds.createNode("a", "Alpha");
        ds.createLink("ra", root, a, "r-a");
        ds.createLink("rb", root, ds.createNode("b", "Beta"));
        ds.createLink("rc", root, ds.createNode("c", "Gamma"));
        ds.createLink("aa1", a, ds.createNode("a1", "Alpha one"));
        ds.createLink("aa2", a, ds.createNode("a2", "Alpha two"));
        ds.setRoot(root);
        // Depth -1 shows all six nodes; depth 0 would show only the root, and 1 would stop at a, b
        // and c.
        ds.setDepth(-1);
        return ds;
    }

    /**
     * Sets the size and redraws before painting, so the image and any later coordinate lookups use
     * this size.
     */
    public static BufferedImage paint(Topology top, int width, int height) {
        top.setSize(width, height);
        top.redraw();
        // TYPE_INT_RGB has no alpha, so getRGB always reports opaque pixels, the same as
        // Color.getRGB for an opaque colour.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        top.paint(g);
        g.dispose();
        return img;
    }

    /**
     * The painted position (top left corner) of the node with this data id.
     */
    public static Point at(TopologyObject top, Object dataId) {
        // Takes the first layout node only, so in duplicate mode the other copies are ignored. A
        // node that is not shown fails here with an index error.
        LayoutNode ln = top.getLayoutNodesByDataId(dataId)[0];
        return top.getNodeCoords(ln.getVizId());
    }

    /**
     * Counts the pixels of exactly this colour in the square of the given radius around (x, y).
     */
    public static int count(BufferedImage img, int x, int y, int radius, Color c) {
        int n = 0;
        // The square is clipped to the image and has sides of 2 * radius + 1, so radius 8 covers
        // at most 17 x 17 = 289 pixels. Alpha is masked off so only RGB is compared.
        for (int i = Math.max(0, x - radius); i <= Math.min(img.getWidth() - 1, x + radius); i++)
            for (int j = Math.max(0, y - radius); j <= Math.min(img.getHeight() - 1, y + radius); j++)
                if ((img.getRGB(i, j) & 0xffffff) == (c.getRGB() & 0xffffff))
                    n++;
        return n;
    }

    /** An image of one colour. */
    public static BufferedImage filled(int width, int height, Color c) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return img;
    }
}
