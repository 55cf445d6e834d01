/*
 * Exercises DefaultDataSource only through its public calls. It covers building, finding, deleting
 * and clearing types, nodes and links, and how root, depth, expand flags, secondary roots,
 * duplicate mode and link filters decide which nodes are shown. It also covers case-sensitive
 * label search, a DataProvider asked on demand for neighbours, a FormatPlugin that replaces the
 * walk, and a second data source built on the first that shares its nodes and links. Each test
 * reads the visible set through shown, or paints a topology with Graphs and reads the result.
 */
package oracle.viz.iview.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.Graphs;
import oracle.viz.iview.ImageMapTopology;
import oracle.viz.iview.InteractionProperties;
import oracle.viz.iview.Topology;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

import org.junit.Test;

public class DefaultDataSourceTest {

    /** The data ids the data source shows, one entry per viz node. */
    static List shown(DataSource ds) {
        // Each viz node is mapped back to its data node, so in duplicate mode one data id can
        // appear several times; tests therefore compare sizes as well as sorted lists.
        NodeContainer nc = InternalDSUtil.getNodes(ds);
        Vector ids = new Vector();
        for (Enumeration e = nc.getVizIdEnumeration(); e.hasMoreElements(); )
            ids.add(nc.getDataNodeByVizId(e.nextElement()).getDataId());
        // Sorting makes the order independent of the enumeration; it needs mutually comparable
        // ids, which are all strings here.
        java.util.Collections.sort(ids);
        return ids;
    }

    @Test
    public void buildsFindsAndEditsAGraph() {
        DefaultDataSource ds = new DefaultDataSource();
        NodeType server = ds.createNodeType("server");
        LinkType wire = ds.createLinkType("wire", "cable");
        Node a = ds.createNode("a", server, "A");
        Node b = ds.createNode("b", new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
        Node c = ds.createNode("c", "C");
        Link ab = ds.createLink("ab", a, b, wire, "a to b");
        Link bc = ds.createLink("bc", b, c);

        assertSame(a, ds.getNodeById("a"));
        assertSame(server, a.getType());
        assertSame(server, ds.getNodeType("server"));
        assertSame(wire, ds.getLinkType("wire"));
        assertSame(ab, ds.getLinkById("ab"));
        assertSame(wire, ab.getType());
        assertSame(ContentType.IMAGE, new Topology(ds).getNodeDesc(b).getActiveNodeContent());
        assertEquals("a to b", new Topology(ds).getLinkDesc(ab).getAttribute(LinkAttribute.LABEL));
        // Node b has ab coming in and bc going out, so each count is one.
        assertEquals(1, b.getLinksInCount());
        assertEquals(1, b.getLinksOutCount());

        // Deleting a link must update the counts at both of its ends.
        ds.deleteLink(ab);
        assertEquals(0, a.getLinksOutCount());
        assertEquals(0, b.getLinksInCount());

        // Deleting c also takes bc out of b's outgoing links, so b's count drops from one to zero.
        ds.deleteNode(c);
        assertNull(ds.getNodeById("c"));
        assertEquals(0, b.getLinksOutCount());
        assertNotNull(bc);

        // Clearing drops the link types as well as the nodes.
        ds.clearAllData();
        assertNull(ds.getNodeById("a"));
        assertNull(ds.getLinkType("wire"));
    }

    @Test
    public void rootDepthExpandFlagsAndSecondaryRootsChooseTheNodesShown() {
        DefaultDataSource ds = Graphs.tree();
        // Depth 0 keeps only the root, and depth 1 adds its direct children.
        ds.setDepth(0);
        assertEquals(Arrays.asList(new Object[] {"root"}), shown(ds));
        ds.setDepth(1);
        assertEquals(Arrays.asList(new Object[] {"a", "b", "c", "root"}), shown(ds));
        // Expanding a shows its children beyond the depth limit, taking the four shown nodes to
        // six.
        ds.setExpandNode(ds.getNodeById("a"), true);
        assertEquals(6, shown(ds).size());
        ds.setExpandNode(ds.getNodeById("a"), false);
        ds.setExpandNode(ds.getNodeById("root"), false);

        // Only lone and loneChild are made after this call, so only they pick up the expand flag.
        ds.setDefaultExpandNode(true);
        Node lone = ds.createNode("lone", "Lone");
        ds.createLink(lone, ds.createNode("loneChild", "Lone child"));
        ds.setDepth(0);
        ds.addRootSecondary(lone);
        // the default expand flag applies to the nodes made after it was set
        assertEquals(Arrays.asList(new Object[] {"lone", "loneChild", "root"}), shown(ds));
        // a secondary root that names no node is left out; duplicate mode lays the others out too
        ds.addRootSecondary("gone");
        assertEquals(Arrays.asList(new Object[] {"lone", "loneChild", "root"}), shown(ds));
        ds.setDuplicateNodes(true);
        Topology top = new Topology(ds);
        // The layout has to run before the node coordinates read by Graphs.at exist.
        Graphs.paint(top, 400, 300);
        assertTrue(Graphs.at(top, "loneChild").x > Graphs.at(top, "lone").x);
        ds.setDuplicateNodes(false);

        // The test expects a null root to show nothing, secondary roots included.
        ds.setRoot((Object) null);
        assertEquals(0, shown(ds).size());
    }

    @Test
    public void duplicateModeShowsANodeOncePerPathAndFiltersFollowOnlyTheirLinkTypes() {
        DefaultDataSource ds = Graphs.tree();
        LinkType special = ds.createLinkType("special");
        // The link type sub is derived from special.
        LinkType sub = ds.createLinkType(special);
        // This gives a1 a second parent, b, besides a.
        ds.createLink(ds.getNodeById("b"), ds.getNodeById("a1"), sub);
        // Without duplicates a1 is listed once, so there are still six nodes.
        assertEquals(6, shown(ds).size());
        ds.setDuplicateNodes(true);
        // In duplicate mode a1 appears under both a and b, which makes seven.
        assertEquals(7, shown(ds).size());
        ds.setDuplicateNodes(false);

        Set filters = new HashSet();
        filters.add(special);
        // With the filter set, only links of type special are followed, and the test expects links
        // of the derived type sub to count as well.
        ds.setLinkFilters(filters);
        // None of root's links is of the filtered type, so root stands alone.
        assertEquals(Arrays.asList(new Object[] {"root"}), shown(ds));
        ds.setRoot(ds.getNodeById("b"));
        // From b, the sub link reaches a1.
        assertEquals(Arrays.asList(new Object[] {"a1", "b"}), shown(ds));
    }

    @Test
    public void searchForLabelFindsNodesWithOrWithoutCase() {
        DefaultDataSource ds = Graphs.tree();
        List found = Arrays.asList(ds.searchForLabel("Alpha"));
        assertEquals(new HashSet(Arrays.asList(new Object[] {"a", "a1", "a2"})), new HashSet(found));
        // Search is case-sensitive unless false is passed as the second argument.
        assertEquals(0, ds.searchForLabel("alpha").length);
        assertEquals(3, ds.searchForLabel("alpha", false).length);
        assertEquals(1, ds.searchForLabel("two", false).length);
    }

    @Test
    public void providerIsAskedForNeighboursAndPluginReplacesTheWalk() {
        final Vector asked = new Vector();
        DefaultDataSource ds = new DefaultDataSource(new DataProvider() {
            public void getNodeNeighborInfo(DataSource ds, Object dataId) {
                asked.add(dataId);
                // The guard stops a second kid being made when the provider is asked about root
                // again.
                if (dataId.equals("root") && ds.getNodeById("kid") == null)
                    ds.createLink(ds.getNodeById("root"), ds.createNode("kid", "Kid"));
            }
        });
        ds.createNode("root", "Root");
        ds.setRoot("root");
        ds.setDepth(1);
        // The kid exists only because the walk asked the provider about root.
        assertEquals(Arrays.asList(new Object[] {"kid", "root"}), shown(ds));
        assertTrue(asked.contains("kid"));

        final Node only = ds.getNodeById("kid");
        ds.setFormatPlugin(new FormatPlugin() {
            // The returned container, with its focus set, is shown as it is, so root and depth no
            // longer matter.
            public NodeContainer getNodes(DataSource ds) {
                NodeContainer nc = new NodeContainer();
                nc.setFocus(nc.addVizNode(only));
                return nc;
            }
        });
        assertEquals(Arrays.asList(new Object[] {"kid"}), shown(ds));
    }

    @Test
    public void aSecondViewSharesNodesAndLinks() {
        DefaultDataSource ds = Graphs.tree();
        // A data source built from another shares its node and link objects, so each side sees
        // links made through the other.
        DefaultDataSource view = new DefaultDataSource(ds);
        assertSame(ds.getNodeById("a"), view.getNodeById("a"));
        assertSame(ds.getLinkById("ra"), view.getLinkById("ra"));
        Link l = view.createLink("x", view.getNodeById("b"), view.getNodeById("c"));
        assertSame(l, ds.getLinkById("x"));
        assertFalse(ds.getNodeById("c").getLinksInCount() == 0);

        // each view draws the shared nodes, the link made through the other view included
        view.setRoot(view.getNodeById("root"));
        view.setDepth(-1);
        ImageMapTopology[] tops = {new ImageMapTopology(ds), new ImageMapTopology(view)};
        for (int i = 0; i < tops.length; i++) {
            tops[i].setInteractionProperties(tops[i].getTopologyDesc().getDefaultNodeDesc(),
                new InteractionProperties(null, null, "n?$DATAID$", null, null));
            Graphs.paint(tops[i], 400, 300);
            assertTrue(tops[i].getImageMapCode("m").indexOf("n?a2") >= 0);
        }
    }
}
