/*
 * Tests group nodes, that is members joined to their group by links of the CONTAINED_IN_GROUP_ID
 * type, and PagingDataSource. For groups it checks that painted members sit inside their group's
 * box and that collapsing a group removes its members. It also checks that a group with no parent
 * of its own is drawn under its member's parent. For paging it checks that one page of children is
 * laid out, that clicking an arrow node turns the page, and which icons the parent shows. box,
 * assertInside, black and kidsShown read the painted topology for these checks.
 */
package oracle.viz.iview.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import oracle.viz.iview.Graphs;
import oracle.viz.iview.Topology;
import oracle.viz.iview.events.TopologyEvent;
import oracle.viz.iview.icons.PagingIcons;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.ImageAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;

import org.junit.Test;

public class GroupsAndPagingTest {

    /** The painted box of a node: x, y, width, height. */
    static int[] box(Topology top, String id) {
        Point p = Graphs.at(top, id);
        NodeDesc nd = top.getLayoutNodesByDataId(id)[0].getNodeDesc();
        // Width and height come from the node description measured at scale 1.0.
        return new int[] {p.x, p.y, (int) nd.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, 1.0),
                          (int) nd.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, 1.0)};
    }

    static void assertInside(int[] inner, int[] outer) {
        // The left and top edges must not start before the outer box.
        assertTrue(inner[0] >= outer[0] && inner[1] >= outer[1]);
        // The right edge, x plus width, must stay within the outer right edge.
        assertTrue(inner[0] + inner[2] <= outer[0] + outer[2]);
        assertTrue(inner[1] + inner[3] <= outer[1] + outer[3]);
    }

    static int black(BufferedImage img, int[] b) {
        // The centre is passed as x + w/2, y + h/2; the box {10, 20, 40, 16} gives (30, 28) and 8
        // as the last size argument.
        return Graphs.count(img, b[0] + b[2] / 2, b[1] + b[3] / 2, b[3] / 2, Color.black);
    }

    @Test
    public void expandedGroupsShowTheirMembersInsideNestedBoxesAndCollapsedOnesHideThem() {
        DefaultDataSource ds = Graphs.tree();
        LinkType grp = ds.createLinkType(LinkType.CONTAINED_IN_GROUP_ID);
        Node outer = ds.createNode("outer", "Outer");
        Node inner = ds.createNode("inner", "Inner");
        // An ordinary link from b places outer in the tree.
        ds.createLink(ds.getNodeById("b"), outer);
        // Outer holds m1 and inner, and inner holds m2 and m3, giving two levels of nesting.
        ds.createLink(outer, ds.createNode("m1", "Member one"), grp);
        ds.createLink(outer, inner, grp);
        ds.createLink(inner, ds.createNode("m2", "Member two"), grp);
        ds.createLink(inner, ds.createNode("m3", "Member three"), grp);
        ds.setExpandNodeGroup(outer, true);
        ds.setExpandNodeGroup(inner, true);
        Topology top = new Topology(ds);

        BufferedImage img = Graphs.paint(top, 600, 400);
        assertInside(box(top, "m1"), box(top, "outer"));
        assertInside(box(top, "inner"), box(top, "outer"));
        assertInside(box(top, "m2"), box(top, "inner"));
        assertInside(box(top, "m3"), box(top, "inner"));
        String[] members = {"m1", "m2", "m3"};
        for (int i = 0; i < members.length; i++)
            assertTrue(members[i], black(img, box(top, members[i])) > 10);

        // Collapsing inner keeps inner itself but removes its members.
        ds.setExpandNodeGroup(inner, false);
        Graphs.paint(top, 600, 400);
        assertEquals(1, top.getLayoutNodesByDataId("inner").length);
        assertEquals(0, top.getLayoutNodesByDataId("m2").length);
        // Collapsing outer also removes inner, since inner is one of outer's members.
        ds.setExpandNodeGroup(outer, false);
        Graphs.paint(top, 600, 400);
        assertEquals(0, top.getLayoutNodesByDataId("m1").length);
        assertEquals(0, top.getLayoutNodesByDataId("inner").length);

        // with a depth limit, a member whose other parent sits on a cycle of expanded nodes
        Node x = ds.createNode("x", "X");
        Node y = ds.createNode("y", "Y");
        ds.createLink(y, x);
        ds.createLink(x, y);
        ds.createLink(ds.getNodeById("c"), x);
        // This link gives m1 a second parent, x, which lies on the x–y cycle.
        ds.createLink(x, ds.getNodeById("m1"));
        ds.setExpandNode(x, true);
        ds.setExpandNode(y, true);
        ds.setExpandNodeGroup(outer, true);
        ds.setDepth(2);
        Graphs.paint(top, 600, 400);
        // The test expects m1 exactly once, neither dropped nor repeated.
        assertEquals(1, top.getLayoutNodesByDataId("m1").length);
    }

    @Test
    public void anOrphanedGroupIsDrawnUnderItsMembersParentWithTheMemberInside() {
        // The two passes make core→vm before or after the group link, so the result must not
        // depend on creation order.
        for (int order = 0; order < 2; order++) {
            DefaultDataSource ds = new DefaultDataSource();
            Node core = ds.createNode("core", "Core");
            Node vm = ds.createNode("vm", "VM");
            Node pool = ds.createNode("pool", "Pool");
            LinkType grp = ds.createLinkType(LinkType.CONTAINED_IN_GROUP_ID);
            ds.createLink(core, ds.createNode("site", "Site"));
            if (order == 0)
                ds.createLink(core, vm);
            ds.createLink(pool, vm, grp);
            if (order == 1)
                ds.createLink(core, vm);
            ds.setExpandNodeGroup(pool, true);
            ds.setRoot(core);
            ds.setDepth(-1);
            Topology top = new Topology(ds);
            Graphs.paint(top, 400, 300);
            assertInside(box(top, "vm"), box(top, "pool"));
            // The test expects pool to get an incoming link from core, its member's parent.
            assertSame(core, ((Link) pool.getLinksInIterator().next()).getSrcNode());
        }
    }

    static int kidsShown(Topology top, int first) {
        int n = 0;
        // Only ids k0 to k24 exist, and each shown one must fall on the current page, for example
        // k20 to k24 when first is 20.
        for (int i = 0; i < 25; i++)
            if (top.getLayoutNodesByDataId("k" + i).length > 0) {
                assertTrue(i >= first && i < first + 10);
                n++;
            }
        return n;
    }

    @Test
    public void pagingShowsOnePageOfChildrenWithArrowsThatTurnThePage() {
        PagingDataSource ds = new PagingDataSource();
        Node root = ds.createNode("root", "Root");
        for (int i = 0; i < 25; i++)
            ds.createLink(root, ds.createNode("k" + i, "Kid " + i));
        ds.setRoot(root);
        ds.setDepth(1);
        ds.setPageSize(10);
        ds.setPagingArrowStyle(PagingDataSource.ARROWS_ON_CHILDREN);
        Topology top = new Topology(ds);
        Graphs.paint(top, 500, 600);
        assertEquals(10, kidsShown(top, 0));

        LayoutNode upArrow = null;
        LayoutNodeContainer lnc = top.getLastLayoutNodeContainer();
        // The up arrow is found by its data id type, because arrow nodes are not data nodes that
        // were created by the test.
        for (Enumeration e = lnc.getVizIdEnumeration(); e.hasMoreElements(); ) {
            LayoutNode ln = lnc.getLayoutNode(e.nextElement());
            Object id = ln.getDataNode().getDataId();
            if (id instanceof PagingDataSource.ArrowNodeIdType
                && ((PagingDataSource.ArrowNodeIdType) id).isUpArrow())
                upArrow = ln;
        }
        assertNotNull(upArrow);
        // the arrows stand in the children's column
        assertEquals(Graphs.at(top, "k0").x, top.getNodeCoords(upArrow.getVizId()).x);
        // A synthetic click on the arrow must be consumed and move root to page 1, which shows k10
        // to k19.
        TopologyEvent click = new TopologyEvent(top, TopologyEvent.NODE_CLICKED,
            upArrow.getDataNode().getDataId(), upArrow.getVizId(), null, 0, 0);
        ds.createTopologyListener(top).nodeClicked(click);
        assertTrue(click.isConsumed());
        assertEquals(1, ds.getPageNumber(root));
        Graphs.paint(top, 500, 600);
        assertEquals(10, kidsShown(top, 10));

        // With arrows drawn on the node itself, page 2 holds the last five children, k20 to k24.
        ds.setPagingArrowStyle(PagingDataSource.ARROWS_ON_NODE);
        ds.setPageNumber(root, 2);
        Graphs.paint(top, 500, 600);
        assertEquals(5, kidsShown(top, 20));
        NodeDesc rootD = top.getNodeDesc(root);
        assertSame(PagingIcons.ArrowUp, rootD.getAttribute(NodeDesc.LOCATION_NORTH, false, ImageAttribute.IMAGE));
        // On this last page there is no further page, so the south arrow is the muted one.
        assertSame(PagingIcons.ArrowDownMute, rootD.getAttribute(NodeDesc.LOCATION_SOUTH, false, ImageAttribute.IMAGE));
        assertNotNull(PagingIcons.ArrowUp);
        assertNotNull(PagingIcons.ArrowDownMute);
        assertEquals(12, new javax.swing.ImageIcon(PagingIcons.ArrowUp).getIconWidth());
    }
}
