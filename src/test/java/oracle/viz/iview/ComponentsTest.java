/*
 * Drives the interactive topology components with synthetic AWT mouse events and offscreen
 * snapshots, then checks hover highlighting, listener order, click actions, node dragging,
 * panning, background painting, animation, distortion and the navigator. shot paints a component
 * into an RGB image of its current size, so each component is sized with setBounds before it is
 * captured. mouse and drag feed events straight into dispatchEvent, so no window is ever shown.
 * The panning checks call waitForOffscreen first, because drag-panning works from a buffer that
 * renderer threads fill in the background. Graph fixtures, node positions and pixel counts come
 * from the Graphs helper.
 */
package oracle.viz.iview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.events.TopologyEvent;
import oracle.viz.iview.events.TopologyEventAdapter;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.util.ActionUtil;
import oracle.viz.nodenet.Node;

import org.junit.Test;

public class ComponentsTest {

    /**
     * Paints synchronously through paint() instead of the AWT repaint queue, so the image shows
     * the component's state at the moment of the call. Width and height must both be positive, or
     * the BufferedImage constructor throws.
     */
    static BufferedImage shot(Component c) {
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        c.paint(g);
        g.dispose();
        return img;
    }

    /**
     * Builds a one-click event with button 1 held and no popup trigger, timestamped now, and
     * dispatches it on the calling thread. The same event shape serves the pressed, moved, dragged
     * and released ids.
     */
    static void mouse(Component c, int id, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                                       MouseEvent.BUTTON1_MASK, x, y, 1, false));
    }

    /**
     * A press, two drag steps and a release, so listeners see movement before the end point. For
     * example, dragging from (10,10) to (70,50) passes through (40,30); integer division truncates
     * odd midpoints.
     */
    static void drag(Component c, int x1, int y1, int x2, int y2) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1);
        mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2);
        mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2);
        mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2);
    }

    /** Records the events it gets; consumes the clicks when asked to. */
    static class Recorder extends TopologyEventAdapter {
        /**
         * Descriptions in arrival order. Tests either compare the whole list through toString() or
         * search it with contains().
         */
        Vector events = new Vector();
        boolean consumeClicks;
        public void nodeEntered(TopologyEvent e) { events.add("entered " + e.getDataId()); }
        public void nodeExited(TopologyEvent e) { events.add("exited " + e.getDataId()); }
        public void nodeClicked(TopologyEvent e) {
            // The event is recorded before it is consumed, so a test can see that this listener
            // was reached even when it stops the click.
            events.add("clicked " + e.getDataId());
            if (consumeClicks)
                e.consume();
        }
        public void canvasMoved(TopologyEvent e) { events.add("moved " + e.getChangedX()); }
    }

    /** Waits until the panning buffer exists and every offscreen renderer thread has idled in its wait for five polls. */
    static void waitForOffscreen(TopologyComponent tc) throws InterruptedException {
        // Polls every 20 ms, at most 250 times (about five seconds). It returns early only when
        // five polls in a row find the buffer present, no redraw in progress and no renderer
        // thread outside WAITING; any busy poll resets quiet to zero. If the bound is reached it
        // returns silently, and the assertions that follow fail instead.
        for (int i = 0, quiet = 0; i < 250 && quiet < 5; i++) {
            boolean idle = tc.offscreen2 != null && !tc.offscreenStatusObj.isRedrawInProgress();
            // Renderer threads are picked out by their type from among all live threads.
            Iterator threads = Thread.getAllStackTraces().keySet().iterator();
            while (threads.hasNext()) {
                Thread t = (Thread) threads.next();
                if (t instanceof TopologyComponent.OffscreenRenderer && t.getState() != Thread.State.WAITING)
                    idle = false;
            }
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    @Test
    public void topologyComponentHighlightsClicksDragsPansAndNotifies() throws Exception {
        DefaultDataSource ds = Graphs.tree();
        // Depth 1 loads only the root and its direct children, so a1 has no layout node until node
        // a is expanded below.
        ds.setDepth(1);
        TopologyComponent tc = new TopologyComponent(ds);
        tc.setBounds(0, 0, 500, 300);
        tc.redraw();
        BufferedImage img = shot(tc);
        Point a = Graphs.at(tc, "a");
        // Dark pixels a little inside node a's corner show that its label was painted.
        assertTrue(Graphs.count(img, a.x + 20, a.y + 10, 10, Color.black) > 10);

        Recorder first = new Recorder();
        Recorder last = new Recorder();
        // Index 0 puts first ahead of last in the listener order, which the consumed-click step
        // below depends on.
        tc.addTopologyEventListener(first, 0);
        tc.addTopologyEventListener(last);
        // A one-element array lets the anonymous class count redraw calls, because it can only
        // capture final locals.
        final int[] redraws = new int[1];
        tc.addRedrawableObject(new RedrawableObject() {
            public void redraw() { redraws[0]++; }
            public void redrawNoNewData() { }
            public void redrawNoLayout() { }
        });

        // Moving onto a and then out to an empty corner must produce exactly one entered event and
        // one exited event, in that order.
        mouse(tc, MouseEvent.MOUSE_MOVED, a.x + 5, a.y + 5);
        assertSame(Boolean.TRUE, tc.getNodeDesc(ds.getNodeById("a")).getAttribute(NodeAttribute.HIGHLIGHTED));
        mouse(tc, MouseEvent.MOUSE_MOVED, 490, 290);
        assertSame(Boolean.FALSE, tc.getNodeDesc(ds.getNodeById("a")).getAttribute(NodeAttribute.HIGHLIGHTED));
        assertEquals("[entered a, exited a]", first.events.toString());

        // a consumed click stops at the first listener, so the click action does not run
        tc.getDefaultEventListener().setClickAction(ActionUtil.ACTION_EXPAND_NODE, MouseEvent.BUTTON1_MASK);
        first.consumeClicks = true;
        mouse(tc, MouseEvent.MOUSE_PRESSED, a.x + 5, a.y + 5);
        mouse(tc, MouseEvent.MOUSE_RELEASED, a.x + 5, a.y + 5);
        assertTrue(first.events.contains("clicked a"));
        assertTrue(!last.events.contains("clicked a"));
        assertEquals(0, tc.getLayoutNodesByDataId("a1").length);
        first.consumeClicks = false;
        // Without the consume, the click reaches last and the expand action loads a's child a1,
        // which also triggers the registered redraw.
        mouse(tc, MouseEvent.MOUSE_PRESSED, a.x + 5, a.y + 5);
        mouse(tc, MouseEvent.MOUSE_RELEASED, a.x + 5, a.y + 5);
        assertTrue(last.events.contains("clicked a"));
        assertEquals(1, tc.getLayoutNodesByDataId("a1").length);
        assertTrue(redraws[0] > 0);

        // Node dragging is on by default, so a drag of (60,40) that starts on b moves it by
        // exactly that offset.
        Point b = Graphs.at(tc, "b");
        drag(tc, b.x + 5, b.y + 5, b.x + 65, b.y + 45);
        assertEquals(new Point(b.x + 60, b.y + 40), Graphs.at(tc, "b"));
        // With dragging switched off, the same kind of gesture starting on b must leave b where it
        // is.
        tc.getDefaultEventListener().setAllowNodeDragging(false);
        drag(tc, b.x + 65, b.y + 45, b.x + 165, b.y + 45);
        assertEquals(new Point(b.x + 60, b.y + 40), Graphs.at(tc, "b"));

        // The offscreen buffer must be ready before a drag can pan the canvas.
        waitForOffscreen(tc);
        tc.getDefaultEventListener().setAllowDragPanVert(false);
        // With vertical panning off, a drag of (-50,-20) on empty canvas changes only x, so the
        // offset becomes (-50,0) and canvasMoved reports -50.
        drag(tc, 400, 250, 350, 230);
        assertEquals(new Point(-50, 0), tc.getTopologyDesc().getOffset());
        assertTrue(last.events.contains("moved -50"));
    }

    @Test
    public void topologyComponentPaintsItsBackgroundRenderer() throws Exception {
        // The count around the centre must find all 60 × 40 = 2400 magenta pixels, so the image is
        // painted whole and unscaled.
        BufferedImage bg = Graphs.filled(60, 40, Color.magenta);
        TopologyComponent tc = new TopologyComponent(Graphs.tree());
        tc.setTopologyBackgroundRenderer(new TopologyBackgroundImageRenderer(bg));
        tc.setBounds(0, 0, 400, 300);
        tc.redraw();
        assertEquals(60 * 40, Graphs.count(shot(tc), 200, 150, 40, Color.magenta));

        // set after sizing, and clipped at a wide right and bottom margin while dragged: 1:1
        BufferedImage quarter = Graphs.filled(300, 200, Color.green);
        // The top-left quarter of the 300 by 200 green image is magenta, so the colour boundary
        // lies at x=150 and y=100 in image space.
        quarter.getGraphics().drawImage(Graphs.filled(150, 100, Color.magenta), 0, 0, null);
        tc = new TopologyComponent(Graphs.tree());
        tc.getTopologyDesc().setAttribute(TopologyAttribute.MARGIN_RIGHT, new Integer(60));
        tc.getTopologyDesc().setAttribute(TopologyAttribute.MARGIN_BOTTOM, new Integer(60));
        tc.setBounds(0, 0, 400, 300);
        // The renderer is installed only after sizing and the first offscreen render have
        // finished, which is the order this case covers.
        waitForOffscreen(tc);
        tc.setTopologyBackgroundRenderer(new TopologyBackgroundImageRenderer(quarter));
        tc.redraw();
        waitForOffscreen(tc);
        // The snapshot is taken in the middle of a 2-pixel drag that started near the bottom-right
        // corner, before any release.
        mouse(tc, MouseEvent.MOUSE_PRESSED, 390, 290);
        mouse(tc, MouseEvent.MOUSE_DRAGGED, 388, 290);
        BufferedImage img = shot(tc);
        // The four checks straddle x=200 and y=150. This matches the 300 by 200 image drawn from
        // (50,50) inside the 400 by 300 component, i.e. 50+150 and 50+100.
        assertEquals(Color.magenta.getRGB(), img.getRGB(199, 100));
        assertEquals(Color.green.getRGB(), img.getRGB(200, 100));
        assertEquals(Color.magenta.getRGB(), img.getRGB(100, 149));
        assertEquals(Color.green.getRGB(), img.getRGB(100, 150));
    }

    @Test
    public void animateTopologyMovesNodesInStepsToTheNewLayout() throws Exception {
        DefaultDataSource ds = Graphs.tree();
        ds.setDepth(1);
        AnimateTopology at = new AnimateTopology(ds);
        // the component threads do not keep the program running
        Iterator threads = Thread.getAllStackTraces().keySet().iterator();
        while (threads.hasNext()) {
            Thread t = (Thread) threads.next();
            if (t instanceof TopologyComponent.OffscreenRenderer || t instanceof AnimateTopology.AnimateThread)
                assertTrue(t.isDaemon());
        }
        at.setBounds(0, 0, 500, 300);
        at.redraw();
        // Waits out the initial animation, so start is b's settled y.
        while (at.animating)
            Thread.sleep(50);
        double start = at.getLayoutNodesByDataId("b")[0].getCoordY();

        ((oracle.viz.iview.layout.HierarchicalLayout.HierarchicalLayoutDesc)
            at.getTopologyDesc().getLayoutManager().getLayoutDesc()).setLayoutStyle(
            oracle.viz.iview.layout.HierarchicalLayout.HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP);
        // Switching to the top-down style moves b by more than 10 in y. Redraw starts the
        // animation, and newPicLNC already holds the target layout, which is read here through the
        // static lookup.
        at.redraw();
        double end = Topology.getLayoutNodesByDataId("b", at.newPicLNC)[0].getCoordY();
        assertTrue(Math.abs(end - start) > 10);
        // Collects the distinct y values strictly between start and end, sampled every 30 ms. At
        // least three of them show that the move happens in steps, not as a jump.
        HashSet between = new HashSet();
        while (at.animating) {
            double y = at.getLayoutNodesByDataId("b")[0].getCoordY();
            if (y != start && y != end)
                between.add(new Double(y));
            Thread.sleep(30);
        }
        assertTrue(between.toString(), between.size() >= 3);
        // When animating ends, the current container is the target container itself, and b sits at
        // end within 0.001.
        assertSame(at.newPicLNC, at.getLastLayoutNodeContainer());
        assertEquals(end, at.getLayoutNodesByDataId("b")[0].getCoordY(), 0.001);
    }

    @Test
    public void distortionCompressesFarNodesAndHighlightsNodesInsideTheBand() {
        // Twenty children of one root, at depth 1, make a column too tall for 300 pixels, so the
        // distortion has to compress it.
        DefaultDataSource ds = new DefaultDataSource();
        Node root = ds.createNode("root", "Root");
        for (int i = 0; i < 20; i++)
            ds.createLink(root, ds.createNode("k" + i, "Kid " + i));
        ds.setRoot(root);
        ds.setDepth(1);
        TopologyComponentDistortion tc = new TopologyComponentDistortion(ds);
        // Cyan backgrounds let the pixel scans find where the compressed nodes are drawn.
        tc.getTopologyDesc().getDefaultNodeDesc().setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.cyan);
        // setBounds, as a shown frame calls it, loads the data; no redraw() is needed
        tc.setBounds(0, 0, 400, 300);
        BufferedImage img = shot(tc);
        // k19 lies far below the view; compressed, it is drawn inside it
        Point far = Graphs.at(tc, "k19");
        // k19's layout position is below the view, yet cyan pixels in rows 240 to 299 of its
        // column show that it is painted inside the view.
        assertTrue(far.y > 300);
        int cyanBelowBand = 0;
        for (int y = 240; y < 300; y++)
            cyanBelowBand += Graphs.count(img, far.x + 10, y, 0, Color.cyan);
        assertTrue(cyanBelowBand > 20);
        // the links end at the compressed places, at the kids' left edge, and run no further
        int linkPixels = 0;
        // Grey (102,102,102) is the link colour scanned for. None may appear from 4 pixels right
        // of the kids' x to the right edge, but some must appear in the neighbourhood 20 pixels to
        // the left of them.
        for (int x = far.x + 4; x < 400; x++)
            for (int y = 0; y < 300; y++)
                linkPixels += Graphs.count(img, x, y, 0, new Color(102, 102, 102));
        assertEquals(0, linkPixels);
        assertTrue(Graphs.count(img, far.x - 20, 150, 20, new Color(102, 102, 102)) > 20);
        // and start at the root's east anchor, not at its top-left corner
        for (int x = 0; x < Graphs.at(tc, "root").x + 20; x++)
            for (int y = 0; y < 300; y++)
                linkPixels += Graphs.count(img, x, y, 0, new Color(102, 102, 102));
        // linkPixels was still zero before this scan, so this asserts that the strip left of
        // root.x+20 holds no link pixels either.
        assertEquals(0, linkPixels);

        Point k5 = Graphs.at(tc, "k5");
        // A move onto k5 in the distorted view must highlight it, just as in the plain component.
        mouse(tc, MouseEvent.MOUSE_MOVED, k5.x + 5, k5.y + 5);
        assertSame(Boolean.TRUE, tc.getNodeDesc(ds.getNodeById("k5")).getAttribute(NodeAttribute.HIGHLIGHTED));
    }

    @Test
    public void navigatorComponentFollowsItsTopologyAndAClickPansIt() {
        DefaultDataSource ds = Graphs.tree();
        // Twenty extra children under c make the topology larger than its 300 by 200 view, so the
        // navigator has something to pan across.
        for (int i = 0; i < 20; i++)
            ds.createLink(ds.getNodeById("c"), ds.createNode("x" + i, "Extra " + i));
        TopologyComponent tc = new TopologyComponent(ds);
        tc.setBounds(0, 0, 300, 200);
        NavigateTopologyComponent nav = new NavigateTopologyComponent(tc, 200, 150, 4, 3);
        nav.setBounds(0, 0, 200, 150);
        tc.redraw();
        Color box = nav.getNavigateTopology().getPanBoxColor();
        BufferedImage before = shot(nav);
        // Before any click, pan box pixels appear around the navigator's centre.
        assertTrue(Graphs.count(before, 100, 75, 100, box) > 20);

        // A click near the navigator's bottom-right pans the topology that way, giving negative
        // offsets, and more box pixels then lie around the clicked point.
        nav.dispatchEvent(new MouseEvent(nav, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                                         MouseEvent.BUTTON1_MASK, 180, 130, 1, false));
        Point offset = tc.getTopologyDesc().getOffset();
        assertTrue(offset.x < 0 && offset.y < 0);
        BufferedImage after = shot(nav);
        assertTrue(Graphs.count(after, 180, 130, 20, box) > Graphs.count(before, 180, 130, 20, box));
        // the clicked point becomes the pan box's corner
        mouse(nav, MouseEvent.MOUSE_CLICKED, 60, 40);
        // Only the RGB bits are compared; alpha is masked off on both sides.
        assertEquals(box.getRGB() & 0xffffff, shot(nav).getRGB(60, 40) & 0xffffff);

        nav.setSize(160, 120);
        // The navigator keeps a size set after construction.
        assertEquals(new Dimension(160, 120), nav.getSize());
    }
}
