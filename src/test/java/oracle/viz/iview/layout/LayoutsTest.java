/*
 * Checks each layout manager's geometry from painted node positions: hierarchical in all four
 * directions and with tiers, flow, grid, bus, elliptical and manual, then zoom, offset, best fit,
 * alignment, centring and hit testing. Each case builds a Topology on a small tree from Graphs,
 * installs a layout through its TopologyDesc, paints it at a given size and reads node corners
 * with Graphs.at. width, height and centre turn those corners into centres using each node's
 * measured size at the current zoom factor. They read the first layout node for an id, so they
 * need a painted layout that contains the node. Most distances are checked within a tolerance;
 * offsets and manual positions are checked exactly.
 */
package oracle.viz.iview.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import oracle.viz.iview.Graphs;
import oracle.viz.iview.Topology;
import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.iview.util.ScreenUtil;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;

import org.junit.Test;

public class LayoutsTest {

    /**
     * Throws if the id has no layout node. The zoom factor is passed so that the width matches
     * what was painted.
     */
    static double width(Topology top, String id) {
        return top.getLayoutNodesByDataId(id)[0].getNodeDesc().getMeasurement(
            NodeDesc.MEASUREMENT_WIDTH, top.getTopologyDesc().getZoomFactor());
    }

    static double height(Topology top, String id) {
        return top.getLayoutNodesByDataId(id)[0].getNodeDesc().getMeasurement(
            NodeDesc.MEASUREMENT_HEIGHT, top.getTopologyDesc().getZoomFactor());
    }

    /** The painted centre of a node. */
    static double[] centre(Topology top, String id) {
        // For example, a corner at (100,50) on a 60 by 20 node gives (130,60).
        Point p = Graphs.at(top, id);
        return new double[] {p.x + width(top, id) / 2, p.y + height(top, id) / 2};
    }

    /** A tree whose root has five children, the first with two children of its own. */
    static DefaultDataSource wide() {
        // Adds d and e as further root children alongside a, b and c, giving the five siblings the
        // grid and bus cases need.
        DefaultDataSource ds = Graphs.tree();
        ds.createLink(ds.getNodeById("root"), ds.createNode("d", "Delta"));
        ds.createLink(ds.getNodeById("root"), ds.createNode("e", "Epsilon"));
        return ds;
    }

    @Test
    public void hierarchicalLevelsRunAwayFromTheRootInEachStyleAndTiersShareALevel() {
        // axis picks x (0) or y (1) for each style, and sign gives its direction. From the right
        // and from the bottom, deeper levels have smaller coordinates, so the differences are
        // negated before comparing.
        int[] styles = {HierarchicalLayout.HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT,
                        HierarchicalLayout.HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT,
                        HierarchicalLayout.HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP,
                        HierarchicalLayout.HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM};
        int[] axis = {0, 0, 1, 1};
        int[] sign = {1, -1, 1, -1};
        for (int s = 0; s < styles.length; s++) {
            Topology top = new Topology(Graphs.tree());
            HierarchicalLayout hl = new HierarchicalLayout(top.getTopologyDesc());
            ((HierarchicalLayout.HierarchicalLayoutDesc) hl.getLayoutDesc()).setLayoutStyle(styles[s]);
            top.getTopologyDesc().setLayoutManager(hl);
            Graphs.paint(top, 600, 600);
            double root = centre(top, "root")[axis[s]];
            double level1 = centre(top, "a")[axis[s]];
            double level2 = centre(top, "a1")[axis[s]];
            // Each level must lie more than 20 pixels further along the style's direction than the
            // one before it. b and c must match level 1, and a2 must match level 2, within 40.
            assertTrue("style " + s, sign[s] * (level1 - root) > 20);
            assertTrue("style " + s, sign[s] * (level2 - level1) > 20);
            String[] siblings = {"b", "c"};
            for (int i = 0; i < siblings.length; i++)
                assertEquals("style " + s, level1, centre(top, siblings[i])[axis[s]], 40);
            assertEquals("style " + s, level2, centre(top, "a2")[axis[s]], 40);
        }
        // each layout keeps its own style when another one is made after it
        Topology first = new Topology(Graphs.tree());
        ((HierarchicalLayout.HierarchicalLayoutDesc) first.getTopologyDesc().getLayoutManager().getLayoutDesc())
            .setLayoutStyle(HierarchicalLayout.HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP);
        // Making a second topology's layout manager must not overwrite the style already set on
        // the first one's descriptor.
        new Topology(Graphs.tree()).getTopologyDesc().getLayoutManager();
        Graphs.paint(first, 600, 600);
        assertTrue(centre(first, "a")[1] - centre(first, "root")[1] > 20);

        DefaultDataSource ds = Graphs.tree();
        Topology top = new Topology(ds);
        // Putting b and a1 in one tier moves b into a1's column, despite their different depths,
        // and away from its sibling c.
        top.getNodeDesc(ds.getNodeById("b")).setAttribute(NodeAttribute.TIER, "leaves");
        top.getNodeDesc(ds.getNodeById("a1")).setAttribute(NodeAttribute.TIER, "leaves");
        Graphs.paint(top, 600, 400);
        assertEquals(Graphs.at(top, "a1").x, Graphs.at(top, "b").x, 40);
        assertTrue(Graphs.at(top, "b").x - Graphs.at(top, "c").x > 40);
    }

    @Test
    public void flowLayoutPlacesEachChildAfterItsParent() {
        int[] styles = {FlowLayout.FlowLayoutDesc.HORIZONTAL_FROM_TOPLEFT,
                        FlowLayout.FlowLayoutDesc.VERTICAL_FROM_TOPLEFT};
        for (int s = 0; s < styles.length; s++) {
            Topology top = new Topology(Graphs.tree());
            FlowLayout fl = new FlowLayout(top.getTopologyDesc());
            ((FlowLayout.FlowLayoutDesc) fl.getLayoutDesc()).setLayoutStyle(styles[s]);
            top.getTopologyDesc().setLayoutManager(fl);
            Graphs.paint(top, 600, 600);
            // Index s picks x for the horizontal style and y for the vertical one. On that axis,
            // each child's centre must lie more than 20 past its parent's.
            String[][] links = {{"root", "a"}, {"root", "b"}, {"root", "c"}, {"a", "a1"}, {"a", "a2"}};
            for (int i = 0; i < links.length; i++)
                assertTrue(links[i][1], centre(top, links[i][1])[s] > centre(top, links[i][0])[s] + 20);
            // siblings of different sizes are centred on their layer
            assertEquals(centre(top, "b")[s], centre(top, "c")[s], 1);
            // Root keeps at least 10 pixels from the left and top edges in both styles.
            assertTrue(Graphs.at(top, "root").x >= 10 && Graphs.at(top, "root").y >= 10);
        }
    }

    @Test
    public void gridLayoutPutsTheFocusChildrenInRowsOfTheColumnCount() {
        // a grid that nests an expanded group lays that group out without gaps
        DefaultDataSource grouped = Graphs.tree();
        Node g = grouped.createNode("g", "Group");
        grouped.createLink(grouped.getNodeById("root"), g);
        // m hangs under g through a group-containment link type, and g is expanded. There is no
        // assertion: the case passes if painting it completes.
        grouped.createLink(g, grouped.createNode("m", "Member"), grouped.createLinkType(LinkType.CONTAINED_IN_GROUP_ID));
        grouped.setExpandNodeGroup(g, true);
        Topology first = new Topology(grouped);
        first.getTopologyDesc().setLayoutManager(new GridLayout(first.getTopologyDesc()));
        Graphs.paint(first, 600, 400);

        Topology top = new Topology(wide());
        GridLayout gl = new GridLayout(top.getTopologyDesc());
        ((GridLayout.GridLayoutDesc) gl.getLayoutDesc()).setNumCols(2);
        ((GridLayout.GridLayoutDesc) gl.getLayoutDesc()).setAlignment(LayoutDesc.ALIGN_NORTHWEST);
        top.getTopologyDesc().setLayoutManager(gl);
        Graphs.paint(top, 600, 400);
        // With 2 columns, five kids need 3 rows. Columns are counted by rounded centres because
        // the kids differ in width, so their left edges need not line up.
        String[] kids = {"a", "b", "c", "d", "e"};
        HashSet rows = new HashSet();
        HashSet cols = new HashSet();
        for (int i = 0; i < kids.length; i++) {
            rows.add(new Integer(Graphs.at(top, kids[i]).y));
            cols.add(new Long(Math.round(centre(top, kids[i])[0])));
            assertTrue(Graphs.at(top, kids[i]).x >= 10);
        }
        assertEquals(3, rows.size());
        assertEquals(2, cols.size());
        // right0 is the furthest right edge among the first-column kids a, c and e. The second
        // column must start 8 pixels after it, within 1.
        double right0 = 0;
        for (int i = 0; i < kids.length; i += 2)
            right0 = Math.max(right0, Graphs.at(top, kids[i]).x + width(top, kids[i]));
        assertEquals(8, Math.min(Graphs.at(top, "b").x, Graphs.at(top, "d").x) - right0, 1);
        // The grid places only the focus's direct children, so grandchild a1 gets no layout node.
        assertEquals(0, top.getLayoutNodesByDataId("a1").length);

        // a grid draws no links; the next layout does again
        top.getTopologyDesc().setLayoutManager(new HierarchicalLayout(top.getTopologyDesc()));
        BufferedImage img = Graphs.paint(top, 600, 400);
        // After switching back to a hierarchical layout, grey link pixels are painted again.
        assertTrue(Graphs.count(img, 300, 200, 300, new Color(102, 102, 102)) > 20);
    }

    @Test
    public void gridAndBusLayoutsPlaceAFocusWithoutChildren() {
        // Runs once with a grid and once with a bus. A lone root with no children must still get
        // exactly one layout node.
        for (int i = 0; i < 2; i++) {
            DefaultDataSource ds = new DefaultDataSource();
            ds.setRoot(ds.createNode("root", "Root"));
            Topology top = new Topology(ds);
            TopologyDesc topD = top.getTopologyDesc();
            topD.setLayoutManager(i == 0 ? (LayoutManager) new GridLayout(topD) : new BusLayout(topD));
            Graphs.paint(top, 300, 200);
            assertEquals(1, top.getLayoutNodesByDataId("root").length);
        }
    }

    @Test
    public void busLayoutPlacesTheChildrenInRowsAlongABusInBothStyles() {
        // style takes the two bus styles, 0 and 1, and each must give the same rows.
        for (int style = 0; style <= 1; style++) {
            Topology top = new Topology(wide());
            BusLayout bl = new BusLayout(top.getTopologyDesc());
            BusLayout.BusLayoutDesc bd = (BusLayout.BusLayoutDesc) bl.getLayoutDesc();
            bd.setLayoutStyle(style);
            bd.setNumCols(3);
            bd.setAlignment(LayoutDesc.ALIGN_NORTHWEST);
            top.getTopologyDesc().setLayoutManager(bl);
            // below zoom 0.6 the bus layout thins the links
            top.getTopologyDesc().setZoomFactor(0.5);
            BufferedImage img = Graphs.paint(top, 600, 400);
            // three to a row: a, b, c above the bus, d and e below it
            int row1 = Graphs.at(top, "a").y;
            assertEquals(row1, Graphs.at(top, "b").y, 4);
            assertEquals(row1, Graphs.at(top, "c").y, 4);
            // d and e share a row exactly, that row lies more than 15 pixels below the first, and
            // b lies right of a.
            assertEquals(Graphs.at(top, "d").y, Graphs.at(top, "e").y);
            assertTrue(Graphs.at(top, "d").y - row1 > 15);
            assertTrue(Graphs.at(top, "b").x > Graphs.at(top, "a").x);
            assertTrue(Graphs.count(img, 300, 200, 300, new Color(102, 102, 102)) > 20);
        }
    }

    @Test
    public void ellipticalLayoutPutsEachLevelOnItsRingAroundTheFocus() {
        DefaultDataSource ds = Graphs.tree();
        Topology top = new Topology(ds);
        EllipticalLayout el = new EllipticalLayout(top.getTopologyDesc());
        EllipticalLayout.EllipticalLayoutDesc ed = (EllipticalLayout.EllipticalLayoutDesc) el.getLayoutDesc();
        top.getTopologyDesc().setLayoutManager(el);
        BufferedImage img = Graphs.paint(top, 800, 600);
        double[] root = centre(top, "root");
        // Painted at 800 by 600, the root is centred at (400,300).
        assertEquals(400, root[0], 1);
        assertEquals(300, root[1], 1);
        String[] ids = {"a", "b", "c", "a1", "a2"};
        int[] level = {1, 1, 1, 2, 2};
        for (int i = 0; i < ids.length; i++) {
            double[] c = centre(top, ids[i]);
            // Dividing each offset by level times the horizontal and vertical spacings gives a
            // length of 1.0 for a point on its ring. For example, a level-2 node with spacings 100
            // and 80 at offset (120,-128) gives dx 0.6, dy -0.8 and a length of 1.
            double dx = (c[0] - root[0]) / (level[i] * ed.getHorzLevelSpacing());
            double dy = (c[1] - root[1]) / (level[i] * ed.getVertLevelSpacing());
            assertEquals(ids[i], 1.0, Math.sqrt(dx * dx + dy * dy), 0.1);
        }
        Color ring = ed.getRingColor();
        // Ring pixels are present by default, and none remain once setDrawRings(false) is set and
        // the view is repainted.
        assertTrue(Graphs.count(img, 400, 300, 400, ring) > 100);
        ed.setDrawRings(false);
        img = Graphs.paint(top, 800, 600);
        assertEquals(0, Graphs.count(img, 400, 300, 400, ring));
    }

    @Test
    public void manualLayoutKeepsThePositionsItIsGiven() {
        DefaultDataSource ds = Graphs.tree();
        Topology top = new Topology(ds);
        ManualLayout ml = new ManualLayout(top.getTopologyDesc());
        ManualLayout.ManualLayoutDesc md = (ManualLayout.ManualLayoutDesc) ml.getLayoutDesc();
        String[] ids = {"root", "a", "b", "c", "a1", "a2"};
        int[][] at = {{300, 20}, {40, 200}, {150, 100}, {400, 300}, {500, 50}, {220, 330}};
        for (int i = 0; i < ids.length; i++)
            md.setNodePosition(ds.getNodeById(ids[i]), new Point(at[i][0], at[i][1]));
        top.getTopologyDesc().setLayoutManager(ml);
        Graphs.paint(top, 600, 400);
        Point root = Graphs.at(top, "root");
        // Only offsets relative to root are compared, so a shared shift added when painting is
        // allowed. For example, a set at (40,200) must land at (-260,180) from root.
        for (int i = 1; i < ids.length; i++) {
            Point p = Graphs.at(top, ids[i]);
            assertEquals(ids[i], at[i][0] - at[0][0], p.x - root.x);
            assertEquals(ids[i], at[i][1] - at[0][1], p.y - root.y);
        }
    }

    @Test
    public void zoomBestFitPanAlignmentAndCentringMoveTheCoordinates() {
        Topology top = new Topology(wide());
        TopologyDesc topD = top.getTopologyDesc();
        Graphs.paint(top, 600, 400);
        Point a = Graphs.at(top, "a");
        Point a1 = Graphs.at(top, "a1");
        Dimension size = top.getOptimalImageSize();

        topD.setZoomFactor(2.0);
        Graphs.paint(top, 600, 400);
        // At zoom 2, the gap from a to a1 grows more than 1.8 times and the optimal width more
        // than 1.5 times.
        assertTrue(Graphs.at(top, "a1").x - Graphs.at(top, "a").x > 1.8 * (a1.x - a.x));
        assertTrue(top.getOptimalImageSize().width > 1.5 * size.width);

        topD.setZoomFactor(1.0);
        topD.setOffset(30, 40);
        Graphs.paint(top, 600, 400);
        // An offset of (30,40) shifts a by exactly that amount at zoom 1; it is cleared
        // afterwards.
        assertEquals(new Point(a.x + 30, a.y + 40), Graphs.at(top, "a"));
        topD.setOffset(0, 0);

        topD.setZoomBestFit(true);
        Graphs.paint(top, 120, 80);
        // Best fit in 120 by 80 drops the zoom below 0.5, so the optimal width fits within 120. It
        // is switched off and zoom reset to 1 before the alignment checks.
        assertTrue(topD.getZoomFactor() < 0.5);
        assertTrue(top.getOptimalImageSize().width <= 120);
        topD.setZoomBestFit(false);
        topD.setZoomFactor(1.0);

        ((HierarchicalLayout.HierarchicalLayoutDesc) topD.getLayoutManager().getLayoutDesc())
            .setAlignment(LayoutDesc.ALIGN_SOUTHEAST);
        Graphs.paint(top, 600, 400);
        // SOUTHEAST puts a1's right edge and e's bottom edge 10 pixels from the right and bottom
        // edges of 600 by 400, within 3.
        assertEquals(600 - 10, Graphs.at(top, "a1").x + width(top, "a1"), 3);
        assertEquals(400 - 10, Graphs.at(top, "e").y + height(top, "e"), 3);

        ((HierarchicalLayout.HierarchicalLayoutDesc) topD.getLayoutManager().getLayoutDesc())
            .setAlignment(LayoutDesc.ALIGN_NORTHWEST);
        Graphs.paint(top, 600, 400);
        Dimension optimal = top.getOptimalImageSize();
        Dimension screen = ScreenUtil.centerTopologyInScreen(top, optimal.width, optimal.height, 800, 600);
        // For an optimal size that fits, centerTopologyInScreen returns the full 800 by 600.
        assertEquals(new Dimension(800, 600), screen);
        Graphs.paint(top, 800, 600);
        int left = Graphs.at(top, "root").x;
        int right = (int) (Graphs.at(top, "a1").x + width(top, "a1"));
        // After painting at 800 by 600, root's left margin equals the margin right of a1 within 4,
        // so the picture is centred.
        assertEquals(800 - right, left, 4);
    }

    @Test
    public void hitTestingFindsTheNodeUnderAPointAndNothingOnEmptyCanvas() {
        Topology top = new Topology(Graphs.tree());
        Graphs.paint(top, 600, 400);
        String[] ids = {"root", "a", "a2"};
        for (int i = 0; i < ids.length; i++) {
            double[] c = centre(top, ids[i]);
            Object vizId = top.getVizIdByCoords((int) c[0], (int) c[1]);
            // The centres of root, a and a2 map back to their own data ids through the viz id.
            assertEquals(ids[i], top.getDataNodeByVizId(vizId).getDataId());
        }
        // An empty point near the bottom-right corner hits nothing and returns null.
        assertNull(top.getVizIdByCoords(590, 390));
    }
}
