/*
 * Builds one small network and renders it three ways, calling network() afresh for each view so
 * every renderer owns its own data source and the styles set on it. Each view follows the same
 * order: build it on the data source, apply style(), set a size, redraw, then paint or export. An
 * AWT window with a navigator opens only when a display exists.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;

import oracle.viz.iview.ImageMapTopology;
import oracle.viz.iview.InteractionProperties;
import oracle.viz.iview.NavigateTopologyComponent;
import oracle.viz.iview.SVGTopology;
import oracle.viz.iview.TopologyComponent;
import oracle.viz.iview.TopologyObject;
import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.util.codec.PNGEncoder;

/**
 * Builds a small network, writes it as topology.png with an HTML image map (topology.html)
 * and as topology.svg into the folder given as the argument, then shows it in a window when
 * a display is present.
 */
public class TopologyExample {

    /**
     * Yields twelve nodes: the core, three sites each joined to it by a fibre link labelled 10G,
     * two hosts per site, and a rack with two members.
     */
    static DefaultDataSource network() {
        DefaultDataSource ds = new DefaultDataSource();
        Node core = ds.createNode("core", "Core router");
        LinkType fibre = ds.createLinkType("fibre", "fibre");
        String[] sites = {"north", "south", "east"};
        for (int i = 0; i < sites.length; i++) {
            Node site = ds.createNode(sites[i], "Site " + sites[i]);
            ds.createLink(core, site, fibre, "10G");
            // For site "north" this makes the ids north1 and north2, labelled "Host north 1" and
            // "Host north 2".
            for (int j = 1; j <= 2; j++)
                ds.createLink(site, ds.createNode(sites[i] + j, "Host " + sites[i] + " " + j));
        }
        // a rack: a group node holding two members
        Node rack = ds.createNode("rack", "Rack");
        ds.createLink(core, rack, "1G");
        LinkType inGroup = ds.createLinkType(LinkType.CONTAINED_IN_GROUP_ID);
        ds.createLink(rack, ds.createNode("db", "Database"), inGroup);
        ds.createLink(rack, ds.createNode("web", "Web server"), inGroup);
        ds.setExpandNodeGroup(rack, true);
        ds.setRoot(core);
        ds.setDepth(-1);
        return ds;
    }

    /**
     * Each view gets its own data source: the node and link styles live with it.
     */
    static void style(TopologyObject top) {
        DataSource ds = top.getDataSource();
        // The ids looked up here must match those created in network(); the colour goes on the
        // fibre link type, so all three core-to-site links share it.
        top.getNodeDesc(ds.getNodeById("core")).setAttribute(NodeAttribute.BACKGROUNDCOLOR, new Color(255, 210, 120));
        top.getNodeDesc(ds.getNodeById("rack")).setAttribute(NodeAttribute.BACKGROUNDCOLOR, new Color(190, 215, 245));
        top.getLinkDesc(ds.getLinkType("fibre")).setAttribute(LinkAttribute.LINKCOLOR, Color.blue);
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : ".");
        dir.mkdirs();

        ImageMapTopology top = new ImageMapTopology(network());
        style(top);
        top.setInteractionProperties(top.getTopologyDesc().getDefaultNodeDesc(),
            new InteractionProperties(null, null, "#$DATAID$", null, "$LABEL$", "$LABEL$"));
        // The size matches the 600 by 400 image below, and redraw() comes before paint() so the
        // image is drawn at that size.
        top.setSize(600, 400);
        top.redraw();
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        top.paint(g);
        g.dispose();
        new PNGEncoder(new FileOutputStream(new File(dir, "topology.png"))).encode(image);
        Writer html = new FileWriter(new File(dir, "topology.html"));
        // The usemap name #topology must match the name passed to getImageMapCode, or the browser
        // will not tie the map to the image.
        html.write("<html><body>\n<img src=\"topology.png\" usemap=\"#topology\">\n"
                   + top.getImageMapCode("topology") + "</body></html>\n");
        html.close();

        SVGTopology svg = new SVGTopology(network());
        style(svg);
        svg.setRenderTextAsPolygon(false);
        svg.setSize(600, 400);
        svg.redraw();
        // Called with no Graphics and before getXMLDocument(), which is what writes the drawing
        // out.
        svg.paint();
        Writer out = new FileWriter(new File(dir, "topology.svg"));
        out.write(svg.getXMLDocument());
        out.close();
        System.out.println("wrote topology.png, topology.html and topology.svg to " + dir);

        // Without a display the run ends here, after all three files have been written.
        if (GraphicsEnvironment.isHeadless())
            return;
        TopologyComponent view = new TopologyComponent(network());
        style(view);
        NavigateTopologyComponent overview = new NavigateTopologyComponent(view, 160, 120, 4, 3);
        Frame frame = new Frame("Topology");
        frame.add(view, BorderLayout.CENTER);
        frame.add(overview, BorderLayout.EAST);
        frame.setSize(800, 450);
        // Closing the window exits the JVM.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
        // The view is redrawn only after the frame is shown and has laid out its children.
        view.redraw();
    }
}
