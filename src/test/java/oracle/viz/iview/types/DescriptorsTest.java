/*
 * Checks that node and link descriptors keep typed attributes and refuse values of the wrong type.
 * It also checks that link settings resolve from the link, then its type, then the default, and
 * that the settings show in the painted image. Each case builds a Topology on the Graphs tree,
 * sets attributes through getNodeDesc, getLinkDesc or the TopologyDesc, paints with Graphs.paint
 * and counts pixels of a chosen colour. The last case reads the state log, a text of source-like
 * calls that rebuild the data and its settings.
 */
package oracle.viz.iview.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import oracle.viz.iview.Graphs;
import oracle.viz.iview.Topology;
import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;

import org.junit.Test;

public class DescriptorsTest {

    static int countBox(BufferedImage img, Point p, int w, int h, Color c) {
        // Sums Graphs.count with radius 0 over each point of the w by h box whose top-left is p.
        // For example, a 10 by 5 box visits 50 points.
        int n = 0;
        for (int x = p.x; x < p.x + w; x++)
            for (int y = p.y; y < p.y + h; y++)
                n += Graphs.count(img, x, y, 0, c);
        return n;
    }

    @Test
    public void nodeBackgroundShapeAndLabelArePaintedAndWrongTypesAreRefused() {
        DefaultDataSource ds = Graphs.tree();
        Topology top = new Topology(ds);
        NodeDesc root = top.getNodeDesc(ds.getNodeById("root"));
        root.setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.orange);
        root.setAttribute(NodeAttribute.SHAPE, NodeAttribute.SHAPE_OVAL);
        top.getNodeDesc(ds.getNodeById("b")).setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.green);
        NodeDesc a1 = top.getNodeDesc(ds.getNodeById("a1"));
        a1.setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.green);
        a1.setAttribute(NodeAttribute.STYLE, NodeAttribute.STYLE_NO_BORDER);
        java.text.AttributedString styled = new java.text.AttributedString("Styled");
        styled.addAttribute(java.awt.font.TextAttribute.FOREGROUND, Color.red);
        // c's centre label is an attributed string with a red foreground, so red pixels in c's box
        // can only come from the label.
        top.getNodeDesc(ds.getNodeById("c")).setAttribute(NodeDesc.LOCATION_CENTER, true,
            LabelAttribute.ATTRIBUTEDLABEL, styled);

        // Each of these three calls passes a value of the wrong type. The asserts that follow show
        // that the earlier orange, oval and data label "Root" all survived.
        root.setAttribute(NodeAttribute.BACKGROUNDCOLOR, "red");
        root.setAttribute(NodeAttribute.SHAPE, new Integer(0));
        root.setAttribute(NodeDesc.LOCATION_CENTER, true, LabelAttribute.LABEL, new Integer(3));
        assertEquals(Color.orange, root.getAttribute(NodeAttribute.BACKGROUNDCOLOR));
        assertSame(NodeAttribute.SHAPE_OVAL, root.getAttribute(NodeAttribute.SHAPE));
        assertEquals("Root", root.getAttribute(LabelAttribute.LABEL));

        BufferedImage img = Graphs.paint(top, 500, 300);
        Point r = Graphs.at(top, "root");
        Point b = Graphs.at(top, "b");
        int w = (int) root.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, 1.0);
        int h = (int) root.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, 1.0);
        // More than a third of the root's box is orange, and black pixels show its label.
        assertTrue(countBox(img, r, w, h, Color.orange) > w * h / 3);
        assertTrue(countBox(img, r, w, h, Color.black) > 10);
        // an oval leaves the corners of its box, a rectangle fills them
        assertEquals(0, Graphs.count(img, r.x + 1, r.y + 1, 1, Color.orange));
        // All nine pixels of the radius-1 neighbourhood near b's corner are green, because a
        // rectangle fills its corners.
        assertEquals(9, Graphs.count(img, b.x + 3, b.y + 3, 1, Color.green));
        // the default style borders the node in its outline colour, STYLE_NO_BORDER does not
        Color outline = (Color) a1.getAttribute(NodeAttribute.OUTLINECOLOR);
        // The root's size is reused for the b and a1 boxes. b shows outline pixels along its
        // border, and a1, drawn without a border, shows none.
        assertTrue(countBox(img, b, w, h, outline) > w);
        assertEquals(0, countBox(img, Graphs.at(top, "a1"), w, h, outline));
        Point c = Graphs.at(top, "c");
        NodeDesc cd = top.getNodeDesc(ds.getNodeById("c"));
        assertTrue(countBox(img, c, (int) cd.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, 1.0),
                            (int) cd.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, 1.0), Color.red) > 10);
        // a label on the west side widens the inner west column only
        cd.setAttribute(NodeDesc.LOCATION_WEST, true, LabelAttribute.LABEL, "West");
        // Only the west inner width grows; the east inner width stays exactly 0.
        assertTrue(cd.getMeasurement(NodeDesc.MEASUREMENT_INNER_WEST_WIDTH, 1.0) > 10);
        assertEquals(0, cd.getMeasurement(NodeDesc.MEASUREMENT_INNER_EAST_WIDTH, 1.0), 0);
    }

    @Test
    public void linkSettingsComeFromTheLinkItsTypeOrTheDefault() {
        DefaultDataSource ds = Graphs.tree();
        LinkType special = ds.createLinkType("special");
        Link ba1 = ds.createLink("ba1", ds.getNodeById("b"), ds.getNodeById("a1"), special);
        Link ca2 = ds.createLink("ca2", ds.getNodeById("c"), ds.getNodeById("a2"), special);
        Topology top = new Topology(ds);
        top.getTopologyDesc().getDefaultLinkDesc().setAttribute(LinkAttribute.LINKCOLOR, Color.blue);
        top.getLinkDesc(special).setAttribute(LinkAttribute.LINKCOLOR, Color.red);
        top.getLinkDesc(special).setAttribute(LinkAttribute.THICKNESS, new Float(4));
        top.getLinkDesc(ca2).setAttribute(LinkAttribute.LINKCOLOR, Color.green);
        top.getLinkDesc(ds.getLinkById("rb")).setAttribute(LinkAttribute.LABEL, "labelled");
        top.getLinkDesc(ds.getLinkById("rb")).setAttribute(LinkAttribute.LABELCOLOR, Color.magenta);

        // ba1 has no colour of its own, so it gets red from its type. ca2's own green overrides
        // the red of its type.
        assertEquals(Color.red, top.getLinkDesc(ba1).getAttribute(LinkAttribute.LINKCOLOR));
        assertEquals(Color.green, top.getLinkDesc(ca2).getAttribute(LinkAttribute.LINKCOLOR));
        BufferedImage img = Graphs.paint(top, 500, 300);
        // Links with no settings of their own, such as root to a, take the default blue.
        int blue = Graphs.count(img, 250, 150, 250, Color.blue);
        int red = Graphs.count(img, 250, 150, 250, Color.red);
        int green = Graphs.count(img, 250, 150, 250, Color.green);
        assertTrue(blue > 50);
        // b->a1 is 4 pixels thick, c->a2 keeps its own colour at that thickness
        assertTrue(red > 150);
        assertTrue(green > 150);
        // Magenta pixels come from the label set on link rb.
        assertTrue(Graphs.count(img, 250, 150, 250, Color.magenta) > 10);

        // Dotting the type cuts ca2's green pixels below three quarters of the earlier count. The
        // muted rc link is drawn in the topology's mute colour, orange.
        top.getLinkDesc(special).setAttribute(LinkAttribute.DOTTED, Boolean.TRUE);
        top.getLinkDesc(ba1).setAttribute(LinkAttribute.DRAWARROW, Boolean.TRUE);
        top.getTopologyDesc().setAttribute(TopologyAttribute.MUTE_LINK_COLOR, Color.orange);
        top.getLinkDesc(ds.getLinkById("rc")).setAttribute(LinkAttribute.MUTED, Boolean.TRUE);
        img = Graphs.paint(top, 500, 300);
        assertTrue(Graphs.count(img, 250, 150, 250, Color.green) < green * 3 / 4);
        assertTrue(Graphs.count(img, 250, 150, 250, Color.orange) > 10);
    }

    @Test
    public void stateLogNamesTheCallsMadeUnlessSwitchedOff() {
        DefaultDataSource ds = Graphs.tree();
        Topology top = new Topology(ds);
        top.getNodeDesc(ds.getNodeById("b")).setAttribute(NodeAttribute.SHAPE, NodeAttribute.SHAPE_OVAL);
        top.getNodeDesc(ds.getNodeById("b")).setAttribute(NodeAttribute.STYLE, NodeAttribute.STYLE_EM11);
        top.getLinkDesc(ds.getLinkById("rb")).setAttribute(LinkAttribute.DOTTED, Boolean.TRUE);
        Graphs.paint(top, 400, 300);
        String state = top.getState();
        // The log quotes each call with its exact arguments, including the cast on ids and the
        // constructor for boxed values.
        assertTrue(state, state.indexOf("Node a1 = ds.createNode((Object)\"a1\",\"Alpha one\",ContentType.LABEL);") >= 0);
        assertTrue(state, state.indexOf("Link rb = ds.createLink((Object)\"rb\",root,b") >= 0);
        assertTrue(state, state.indexOf("top.getNodeDesc(b).setAttribute(NodeAttribute.STYLE,NodeAttribute.STYLE_EM11);") >= 0);
        assertTrue(state, state.indexOf("top.getLinkDesc(rb).setAttribute(LinkAttribute.DOTTED,new Boolean(true));") >= 0);
        assertTrue(state, state.indexOf("ds.setRoot(root);") >= 0);

        top.setStateLoggingEnable(false);
        // With logging off, getState returns nothing at all.
        assertEquals("", top.getState());
    }
}
