/*
 * Writes a one-bit, single-band byte image as a type 0 WBMP stream. The stream holds four
 * multi-byte integers (type 0, fixed header 0, width, height), then each row packed eight pixels
 * per byte, leftmost pixel in the high bit. Pixels with a nonzero sample become set bits, and
 * every bit is flipped when palette entry 1 has no red. The stream is written but never flushed or
 * closed here, and width and height are overwritten on each encode call.
 */
package oracle.viz.util.codec;

import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.IOException;
import java.io.OutputStream;

public class WBMPEncoder {

    private static final boolean DEBUG = false;

    private OutputStream output = null;
    private int width = 0;
    private int height = 0;

    public WBMPEncoder(OutputStream output) {
        this.output = output;
    }
  
    public void encode(RenderedImage im) throws IOException {
    
        final SampleModel sampleModel = im.getSampleModel();

        int dataType = sampleModel.getTransferType();
        // Only byte samples in a single band are accepted.
        if (dataType != DataBuffer.TYPE_BYTE || sampleModel.getNumBands() > 1)
            throw new RuntimeException("Sample format not supported by WBMP");

        ColorModel colorModel = im.getColorModel();
        if (colorModel.getPixelSize() != 1) { 
            // Only bilevel images can be written
            throw new RuntimeException("Color format not supported by WBMP");
        }

        // Type field
        writeMBInt(0, output);

        // Fixed header field
        writeMBInt(0, output);

        width = im.getWidth();
        height = im.getHeight();
        writeMBInt(width, output);  
        writeMBInt(height, output);  

        // Invert the bits when palette entry 1 has no red component,
        // i.e. when a set pixel value does not stand for white.
        boolean invertBits = false;
        if (colorModel instanceof IndexColorModel && colorModel.getPixelSize() == 1) {
            IndexColorModel icm = (IndexColorModel)colorModel;
            int size = icm.getMapSize();
            byte[] reds = new byte[size];
            icm.getReds(reds);
            if ((byte) 0 == reds[1])
                invertBits = true;
        }

        DataBufferByte dbuf = (DataBufferByte) im.getData().getDataBuffer();

        // Each row fills whole bytes: width 10 gives (10 + 7) / 8 = 2.
        final int scanlineBytes = (width + 7) / 8;
        byte[] pixels = new byte[scanlineBytes];

        int buf[] = new int[width];

        for (int row = 0; row < height; row++) {
            sampleModel.getPixels(im.getMinX(), row + im.getMinY(), width, 1, buf, dbuf);
            for (int i = 0; i < pixels.length; i++)  pixels[i] = 0;
            for (int col = 0; col < width; col++) { 
                // Column 9 goes to byte 1 with mask 1 << 6, that is 0x40.
                if (buf[col] != 0)
                    pixels[col / 8] |= ( 1 << (7 - (col % 8)));
            }

            if (invertBits) {
                invertBuffer(pixels);
                // Clear the padding bits of the last byte
                final int padding = 8 - (width % 8);
                if (padding < 8)
                    pixels[pixels.length - 1] &= 0xff << padding;
            }

            output.write(pixels);
        } 
    }

    private void invertBuffer(byte[] buf) {
        // XOR with all ones flips every bit of each byte.
        for (int i = 0; i < buf.length; i++)
            buf[i] ^= 0xffffffff;
    }

    /**
     * Writes val in 7-bit groups, most significant first, with 0x80 set on every byte but the
     * last: 200 becomes 0x81 0x48, and 0 becomes a single 0x00.
     */
    private void writeMBInt(int val, OutputStream stream)
        throws IOException {
        int mask = 0x7f;
        int shift = 0;

        // bit mask to find smallest number of 7-bit integers needed
        while ((val >>> 7 >>> shift) != 0) {
            mask <<= 7;
            shift += 7;
        }

        while (mask != 0) {
            int octet = ((val & mask) >> shift);
            if (mask >> 7 != 0)
                octet |= 0x80;

            stream.write(octet);
            mask >>= 7;
            shift -= 7;
        }
    }

}
