package oracle.viz.iview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.NodeAttribute;

import org.junit.Test;

public class RenderTest {

    @Test
    public void paintsNodesAtTheirCoordsAndLinksBetweenThem() {
        DefaultDataSource ds = Graphs.tree();
        ImageMapTopology top = new ImageMapTopology(ds);
        top.getTopologyDesc().getDefaultNodeDesc().setAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.blue);
        top.getTopologyDesc().getDefaultLinkDesc().setAttribute(LinkAttribute.LINKCOLOR, Color.red);
        BufferedImage img = Graphs.paint(top, 500, 300);

        String[] ids = {"root", "a", "b", "c", "a1", "a2"};
        for (int i = 0; i < ids.length; i++) {
            Point p = Graphs.at(top, ids[i]);
            assertEquals(ids[i], Color.blue.getRGB(), img.getRGB(p.x + 3, p.y + 3));
        }
        // the link from the root to b runs between the two nodes, to the right of the root
        Point root = Graphs.at(top, "root");
        Point b = Graphs.at(top, "b");
        int red = 0;
        for (int x = root.x + 40; x < b.x; x++)
            red += Graphs.count(img, x, b.y + 8, 8, Color.red);
        assertTrue(red > 10);
    }
}
