/*
 * Paints the Graphs.tree topology into images and checks pixels at laid-out node positions,
 * recovery after handleOutOfMemoryError, and click actions passed through doAction. Each test
 * builds its own data source and topology, so no state is shared between tests.
 */
package oracle.viz.iview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.util.ActionUtil;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;

import org.junit.Test;

public class RenderTest {

    @Test
    public void paintsNodesAtTheirCoordsAndLinksBetweenThem() {
        DefaultDataSource ds = Graphs.tree();
        ImageMapTopology top = new ImageMapTopology(ds);
        // Blue node backgrounds and red links let the pixel checks below tell nodes from links.
        top.getTopologyDesc().getDefaultNodeDesc().setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.blue);
        top.getTopologyDesc().getDefaultLinkDesc().setAttribute(LinkAttribute.LINKCOLOR, Color.red);
        // the link to b has no labels at all
        top.getLinkDesc(ds.getLinkById("rb")).setAttribute(LinkAttribute.LABELS, new String[0]);
        BufferedImage img = Graphs.paint(top, 500, 300);

        String[] ids = {"root", "a", "b", "c", "a1", "a2"};
        for (int i = 0; i < ids.length; i++) {
            Point p = Graphs.at(top, ids[i]);
            // The pixel three in from each node's top left corner must be the background blue, so
            // each of the six nodes has been laid out and filled.
            assertEquals(ids[i], Color.blue.getRGB(), img.getRGB(p.x + 3, p.y + 3));
        }
        // the link from the root to b runs between the two nodes, to the right of the root
        Point root = Graphs.at(top, "root");
        Point b = Graphs.at(top, "b");
        int red = 0;
        // Sums the red pixels in 17 by 17 squares centred 8 below b's top, stepping from 40 pixels
        // right of the root up to b's left edge; the squares overlap, so a pixel can count more
        // than once and the bound of 10 is loose.
        for (int x = root.x + 40; x < b.x; x++)
            red += Graphs.count(img, x, b.y + 8, 8, Color.red);
        assertTrue(red > 10);
    }

    @Test
    public void outOfMemoryHandlingLeavesOneEmptyNodeThatPaints() {
        Topology top = new Topology(Graphs.tree());
        Graphs.paint(top, 300, 200);
        // The test expects the data source to be replaced: the old id "root" is gone and the last
        // layout holds a single node.
        top.handleOutOfMemoryError();
        assertEquals(null, top.getDataSource().getNodeById("root"));
        assertEquals(1, top.getLastLayoutNodeContainer().layoutNodes.size());
        // A repaint after recovery must succeed and lay out exactly one node for the new root.
        Graphs.paint(top, 300, 200);
        Object root = top.getDataSource().getRoot();
        assertEquals(1, top.getLayoutNodesByDataId(root).length);
    }

    @Test
    public void clickActionsExpandNodesAndGroups() {
        DefaultDataSource ds = Graphs.tree();
        // With depth 1 the test expects a's children hidden; m stays hidden until its group g is
        // expanded.
        ds.setDepth(1);
        LinkType grp = ds.createLinkType(LinkType.CONTAINED_IN_GROUP_ID);
        Node g = ds.createNode("g", "Group");
        ds.createLink(ds.getNodeById("root"), g);
        ds.createLink(g, ds.createNode("m", "Member"), grp);
        Topology top = new Topology(ds);
        Node a = ds.getNodeById("a");

        Graphs.paint(top, 400, 300);
        assertEquals(0, top.getLayoutNodesByDataId("a1").length);
        assertEquals(0, top.getLayoutNodesByDataId("m").length);
        // ACTION_NONE reports no redraw and changes nothing, as the following repaint shows.
        assertTrue(!top.doAction(null, a, ActionUtil.ACTION_NONE));
        Graphs.paint(top, 400, 300);
        assertEquals(0, top.getLayoutNodesByDataId("a1").length);

        // Each expand action flips a flag and reports a redraw; the second pair below flips both
        // back, hiding a1 and m again.
        assertTrue(top.doAction(null, a, ActionUtil.ACTION_EXPAND_NODE));
        assertTrue(top.doAction(null, g, ActionUtil.ACTION_EXPAND_NODE_GROUP));
        Graphs.paint(top, 400, 300);
        assertEquals(1, top.getLayoutNodesByDataId("a1").length);
        assertEquals(1, top.getLayoutNodesByDataId("m").length);

        assertTrue(top.doAction(null, a, ActionUtil.ACTION_EXPAND_NODE));
        assertTrue(top.doAction(null, g, ActionUtil.ACTION_EXPAND_NODE_GROUP));
        Graphs.paint(top, 400, 300);
        assertEquals(0, top.getLayoutNodesByDataId("a1").length);
        assertEquals(0, top.getLayoutNodesByDataId("m").length);
    }
}
