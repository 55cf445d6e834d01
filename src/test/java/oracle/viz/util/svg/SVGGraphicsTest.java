/*
 * Draws several kinds of shape, text and image on an SVGGraphics that wraps an ARGB image's
 * Graphics2D. It then parses getXMLDocument's output with DOM to check that the document is well
 * formed and carries the expected colours, escaped text, image link and hidden style.
 */
package oracle.viz.util.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class SVGGraphicsTest {

    /**
     * Parses an SVG document without fetching its DTD.
     */
    public static Document parse(char[] svg) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The character array is turned into UTF-8 bytes for the parser.
        return f.newDocumentBuilder().parse(
            new ByteArrayInputStream(new String(svg).getBytes("UTF-8")));
    }

    @Test
    public void drawnShapesTextAndImageMakeWellFormedSvgWithTheirColours() throws Exception {
        SVGGraphics g = new SVGGraphics(
            new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).createGraphics());
        g.setDocumentSize(100, 100);
        g.setColor(new Color(255, 0, 128, 128));
        g.fill(new Rectangle(5, 5, 20, 10));
        g.setColor(new Color(0, 160, 0));
        g.draw(new Rectangle(30, 5, 20, 10));
        // The < has to be escaped for parsing to succeed, and the text node then reads it back
        // unescaped.
        g.drawString("a < b", 10, 50);
        // The hint supplies the href written for the next drawImage.
        g.setRenderingHint(SVGGraphics.IMAGE_SOURCE, "icon.png");
        g.drawImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), 60, 60, 64, 64,
                    0, 0, 4, 4, null);
        g.fillRectInvisible(70, 5, 10, 10);

        String text = new String(g.getXMLDocument());
        Document doc = parse(g.getXMLDocument());
        assertEquals("svg", doc.getDocumentElement().getNodeName());
        assertTrue(text, text.contains("#ff0080"));
        assertTrue(text, text.contains("0.5"));
        assertTrue(text, text.contains("#00a000"));
        assertEquals(1, doc.getElementsByTagName("text").getLength());
        assertEquals("a < b", doc.getElementsByTagName("text").item(0).getTextContent());
        assertEquals("icon.png", ((org.w3c.dom.Element) doc.getElementsByTagName("image").item(0))
                     .getAttribute("xlink:href"));
        // The test expects the first rect element to be the invisible one, so the earlier fill and
        // draw must not write rect elements.
        String hidden = ((org.w3c.dom.Element) doc.getElementsByTagName("rect").item(0)).getAttribute("style");
        assertTrue(hidden, hidden.endsWith("; visibility:hidden"));
    }
}
