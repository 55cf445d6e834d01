/*
 * Checks the web outputs built from Graphs.tree: image map AREA tags with their token-replaced
 * attributes, and the SVG document's handlers, shapes, text and links. It also checks the
 * navigator's overview image and pan grid, and background images painted fixed or moving with the
 * root. The map tests read the markup with the areas and area helpers below rather than an HTML
 * parser, so they depend on upper-case AREA tags with hRef, COORDS, alt and title written as
 * checked.
 */
package oracle.viz.iview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.types.GlyphAttribute;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.util.svg.SVGGraphicsTest;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebOutputsTest {

    /**
     * Returns the text of each "<AREA " tag in order of appearance, each ending at its first '>'.
     */
    static Vector areas(String map) {
        Vector v = new Vector();
        Matcher m = Pattern.compile("<AREA [^>]*>").matcher(map);
        while (m.find())
            v.add(m.group());
        return v;
    }

    /**
     * Returns the first area whose text contains part, or null when none does.
     */
    static String area(Vector areas, String part) {
        for (int i = 0; i < areas.size(); i++)
            if (((String) areas.elementAt(i)).indexOf(part) >= 0)
                return (String) areas.elementAt(i);
        return null;
    }

    @Test
    public void imageMapHasAnAreaPerNodePartLinkControlAndCanvasWithTokensReplaced() {
        DefaultDataSource ds = Graphs.tree();
        ds.getLinkById("ra").setAttribute("kind", "wire");
        ds.setExpandNode(ds.getNodeById("a"), true);
        oracle.viz.nodenet.Node g = ds.createNode("g", "Group");
        ds.createLink("bg", ds.getNodeById("b"), g);
        ds.createLink(g, ds.createNode("m", "Member"), ds.createLinkType(oracle.viz.nodenet.LinkType.CONTAINED_IN_GROUP_ID));
        ds.setExpandNodeGroup(g, true);
        ImageMapTopology top = new ImageMapTopology(ds);
        // The test reads the third argument back as hRef, the fifth as alt and the sixth as title;
        // $DATAID$, $LABEL$ and $EXPAND$ become the node's id, label and expansion state.
        top.setInteractionProperties(top.getTopologyDesc().getDefaultNodeDesc(),
            new InteractionProperties(null, null, "node?id=$DATAID$", null, "$LABEL$", "open=$EXPAND$"));
        NodeDesc a = top.getNodeDesc(ds.getNodeById("a"));
        a.setAttribute(NodeDesc.LOCATION_EAST, true, GlyphAttribute.GLYPH, GlyphAttribute.GLYPH_FILLEDBOX);
        // Gives a's east glyph and its centre areas of their own with separate hRefs, checked
        // below as glyph?a and centre?a.
        top.setInteractionProperties(a, GlyphAttribute.GLYPH_FILLEDBOX, NodeDesc.LOCATION_EAST, true,
            new InteractionProperties(null, null, "glyph?$DATAID$", null, "glyph"));
        top.setInteractionProperties(a, NodeDesc.LOCATION_CENTER, true,
            new InteractionProperties(null, null, "centre?$DATAID$", null, "centre"));
        // For link ra this becomes link?ra&from=root&to=a&k=wire, where $ATTR_kind$ reads the
        // "kind" attribute set on the link above.
        top.setInteractionProperties(top.getTopologyDesc().getDefaultLinkDesc(),
            new InteractionProperties(null, null, "link?$LINKID$&from=$SRC_DATAID$&to=$DST_DATAID$&k=$ATTR_kind$", null, "$LABEL$"));
        top.setControlsVisible(true);
        top.setInteractionProperties(ImageMapTopology.LEFT_ARROW, new InteractionProperties(null, null, "pan?left", null, "left"));
        top.setInteractionProperties(ImageMapTopology.CANVAS, new InteractionProperties(null, null, "canvas", null, "canvas"));
        Graphs.paint(top, 500, 300);
        String map = top.getImageMapCode("m");
        assertTrue(map, map.startsWith("<MAP NAME=\"m\">"));

        Vector areas = areas(map);
        String[] ids = {"root", "a", "b", "c", "a1", "a2", "g", "m"};
        for (int i = 0; i < ids.length; i++) {
            // The closing quote is part of the search text so that id a does not also match the
            // areas of a1 or a2.
            String node = area(areas, "hRef=\"node?id=" + ids[i] + "\"");
            assertNotNull(ids[i], node);
            Point p = Graphs.at(top, ids[i]);
            assertTrue(node, node.indexOf("COORDS=\"" + p.x + "," + p.y + ",") >= 0);
            // Only a was expanded with setExpandNode; g's group expansion does not set $EXPAND$,
            // so g expects open=false as well.
            assertTrue(node, node.indexOf("title=\"open=" + ids[i].equals("a") + "\"") >= 0);
        }
        assertTrue(map, area(areas, "alt=\"Alpha two\"") != null);
        assertNotNull(area(areas, "hRef=\"glyph?a\""));
        assertNotNull(area(areas, "hRef=\"centre?a\""));
        // The link's alt comes from its label: "r-a" was given to link ra in Graphs.tree.
        assertTrue(map, area(areas, "link?ra&from=root&to=a&k=wire").indexOf("alt=\"r-a\"") >= 0);
        assertNotNull(area(areas, "SHAPE=\"POLYGON\" COORDS=\"") );
        assertNotNull(area(areas, "link?aa2&from=a&to=a2"));
        assertNotNull(area(areas, "hRef=\"pan?left\""));
        assertNotNull(area(areas, "hRef=\"canvas\""));
        // The sum counts 8 node areas, 2 for a's glyph and centre, 6 for links ra, rb, rc, aa1,
        // aa2 and bg, and 4 plus 1 for the remaining areas, which include pan left and the canvas:
        // 21 in all.
        assertEquals(8 + 2 + 6 + 4 + 1, areas.size());
    }

    @Test
    public void svgDocumentHasANodeGroupWithHandlersShapesTextAndLinks() throws Exception {
        DefaultDataSource ds = Graphs.tree();
        SVGTopology top = new SVGTopology(ds);
        top.setInteractionProperties(top.getTopologyDesc().getDefaultNodeDesc(),
            new InteractionProperties("out()", "over()", null, "show('$DATAID$')", null));
        top.getNodeDesc(ds.getNodeById("b")).setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.yellow);
        top.setRenderTextAsPolygon(false);
        top.setSize(500, 300);
        top.redraw();
        top.paint();
        Document doc = SVGGraphicsTest.parse(top.getXMLDocument());
        NodeList groups = doc.getElementsByTagName("g");
        int clickable = 0;
        for (int i = 0; i < groups.getLength(); i++) {
            String click = ((Element) groups.item(i)).getAttribute("onclick");
            if (click.startsWith("show('"))
                clickable++;
        }
        // One g element per tree node carries the click handler, six in all.
        assertEquals(6, clickable);
        String svg = new String(top.getXMLDocument());
        assertTrue(svg.indexOf("show('a2')") >= 0);
        assertTrue(svg.indexOf("onmouseover=\"over()\"") >= 0);
        // Color.yellow is red 255, green 255, blue 0, which the SVG colour text writes as #ffff00.
        assertTrue(svg.indexOf("#ffff00") >= 0);
        NodeList texts = doc.getElementsByTagName("text");
        Vector labels = new Vector();
        for (int i = 0; i < texts.getLength(); i++)
            labels.add(texts.item(i).getTextContent());
        assertTrue(labels.toString(), labels.contains("Alpha two"));
        assertTrue(labels.contains("r-a"));
        // Five line elements, as many as the tree has links.
        assertEquals(5, doc.getElementsByTagName("line").getLength());

        top.setRenderTextAsPolygon(true);
        top.setAppendFullNodes(true);
        top.paint();
        doc = SVGGraphicsTest.parse(top.getXMLDocument());
        // With text drawn as polygons no text elements remain, and the test expects at least seven
        // path elements instead.
        assertEquals(0, doc.getElementsByTagName("text").getLength());
        assertTrue(doc.getElementsByTagName("path").getLength() >= 7);
        // Appending full nodes adds hidden elements whose ids end in _FULL.
        assertTrue(new String(top.getXMLDocument()).indexOf("_FULL\" style=\"display:none;") >= 0);
    }

    @Test
    public void navigatorDrawsTheOverviewAndItsGridSlotsPanTheTopology() {
        DefaultDataSource ds = Graphs.tree();
        for (int i = 0; i < 20; i++)
            ds.createLink(ds.getNodeById("c"), ds.createNode("x" + i, "Extra " + i));
        Topology top = new Topology(ds);
        Graphs.paint(top, 300, 200);
        // A 200 by 150 overview split into 4 columns and 3 rows, so each grid slot is 50 by 50 and
        // the map below has 12 areas.
        NavigateTopology nav = new NavigateTopology(top, 200, 150, 4, 3);
        nav.setDrawGrid(true);
        BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        nav.drawBuffer(g);
        g.dispose();
        // A radius of 100 around (100, 75) is clipped to the image, so the count covers every
        // pixel.
        assertTrue(Graphs.count(img, 100, 75, 100, nav.getPanBoxColor()) > 20);
        assertTrue(Graphs.count(img, 100, 75, 100, nav.getGridColor()) > 20);

        nav.setInteractionProperties(new InteractionProperties(null, null, "pan?$PANX$,$PANY$", null, "pan"));
        Vector areas = areas(nav.getImageMapCode("nav"));
        assertEquals(12, areas.size());
        // The bottom right slot; its hRef carries the $PANX$ and $PANY$ that the slot pans to.
        String last = area(areas, "COORDS=\"150,100,200,150\"");
        Matcher m = Pattern.compile("pan\\?(-?\\d+),(-?\\d+)").matcher(last);
        assertTrue(last, m.find());

        // (175, 125) is the centre of that slot, so panning there must give the same offset within
        // 3 pixels.
        nav.setPanFromCoords(175, 125);
        Point offset = top.getTopologyDesc().getOffset();
        assertEquals(Integer.parseInt(m.group(1)), offset.x, 3);
        assertEquals(Integer.parseInt(m.group(2)), offset.y, 3);
    }

    @Test
    public void backgroundImageIsPaintedFixedOrPanningWithTheRoot() {
        BufferedImage bg = Graphs.filled(40, 30, Color.magenta);

        Topology top = new Topology(Graphs.tree());
        top.setTopologyBackgroundRenderer(new TopologyBackgroundImageRenderer(bg));
        BufferedImage img = Graphs.paint(top, 400, 300);
        // The test expects the fixed image around the middle of the 400 by 300 picture.
        assertEquals(Color.magenta.getRGB(), img.getRGB(200, 150));
        // The 61 by 61 square around the centre must hold all 40 times 30 magenta pixels, so the
        // image is drawn once, unscaled, within it.
        assertEquals(40 * 30, Graphs.count(img, 200, 150, 30, Color.magenta));

        // With 5, 5 the image follows the root: after offset 50, 60 its top left corner sits 5
        // pixels up and left of the root's corner, as the two pixel checks show.
        top.setTopologyBackgroundRenderer(new TopologyBackgroundImageRenderer(bg, 5, 5));
        top.getTopologyDesc().setOffset(50, 60);
        img = Graphs.paint(top, 400, 300);
        Point root = Graphs.at(top, "root");
        assertEquals(Color.magenta.getRGB(), img.getRGB(root.x - 5, root.y - 5));
        assertTrue(img.getRGB(root.x - 6, root.y - 6) != Color.magenta.getRGB());
    }
}
