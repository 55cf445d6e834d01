/*
 * Encodes small in-memory images with PNGEncoder, GIFEncoder and WBMPEncoder, reads the bytes back
 * through ImageIO and compares pixels. pattern makes a 7×5 gradient with varying alpha, and
 * readBack decodes the output stream. The GIF tests also check that an image must be quantized to
 * indexed colour before it can be encoded.
 */
package oracle.viz.util.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Test;

public class EncodersTest {

    private static BufferedImage pattern(int type) {
        BufferedImage img = new BufferedImage(7, 5, type);
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 7; x++)
                img.setRGB(x, y, new Color(x * 36, y * 50, 200, 40 + x * 30).getRGB());
        return img;
    }

    private static BufferedImage readBack(ByteArrayOutputStream out) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void pngKeepsPixelsOfRgbAndArgbImages() throws Exception {
        int[] types = {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_INT_ARGB};
        for (int t = 0; t < types.length; t++) {
            BufferedImage img = pattern(types[t]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new PNGEncoder(out).encode(img);
            BufferedImage back = readBack(out);
            assertEquals(img.getColorModel().hasAlpha(), back.getColorModel().hasAlpha());
            for (int y = 0; y < 5; y++)
                for (int x = 0; x < 7; x++)
                    assertEquals(img.getRGB(x, y), back.getRGB(x, y));
        }
    }

    @Test
    public void gifOfQuantizedImageHasCloseColours() throws Exception {
        BufferedImage img = pattern(BufferedImage.TYPE_INT_RGB);
        // Quantizing produces the indexed image that GIFEncoder accepts; the next test shows that
        // raw RGB is refused.
        RenderedImage indexed = Quantizer.rgb24to8(img);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new GIFEncoder(out).encode(indexed);
        BufferedImage back = readBack(out);
        assertEquals(7, back.getWidth());
        assertEquals(5, back.getHeight());
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 7; x++) {
                Color a = new Color(img.getRGB(x, y));
                Color b = new Color(back.getRGB(x, y));
                // Quantizing may shift each channel by up to 16.
                assertTrue(Math.abs(a.getRed() - b.getRed()) <= 16);
                assertTrue(Math.abs(a.getGreen() - b.getGreen()) <= 16);
                assertTrue(Math.abs(a.getBlue() - b.getBlue()) <= 16);
            }
    }

    @Test
    public void gifRefusesImageThatIsNotIndexed() throws Exception {
        try {
            new GIFEncoder(new ByteArrayOutputStream()).encode(pattern(BufferedImage.TYPE_INT_RGB));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Non-encodable rendered image", e.getMessage());
        }
    }

    @Test
    public void wbmpKeepsBlackAndWhitePixels() throws Exception {
        // A width of 11 leaves a partial last byte in each row, and the white pixels at columns 9
        // and 10 fall in it.
        BufferedImage img = new BufferedImage(11, 3, BufferedImage.TYPE_BYTE_BINARY);
        img.setRGB(0, 0, Color.white.getRGB());
        img.setRGB(9, 1, Color.white.getRGB());
        img.setRGB(10, 2, Color.white.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WBMPEncoder(out).encode(img);
        BufferedImage back = readBack(out);
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 11; x++)
                assertEquals(img.getRGB(x, y), back.getRGB(x, y));
        // 16384 has an empty middle 7-bit group in the header's width
        out.reset();
        new WBMPEncoder(out).encode(new BufferedImage(16384, 1, BufferedImage.TYPE_BYTE_BINARY));
        // Only the header is read to get the width, so the large image is never fully decoded.
        ImageReader reader = (ImageReader) ImageIO.getImageReadersByFormatName("wbmp").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(16384, reader.getWidth(0));
    }
}
