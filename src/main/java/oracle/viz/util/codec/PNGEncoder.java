package oracle.viz.util.codec;

import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes a non-interlaced PNG from a RenderedImage with no row filtering; each encode closes the
 * output stream.
 */
public class PNGEncoder {
	// Debug flag
	private static final boolean DEBUG = false;

	// PNG constants
	private static final byte PNG_MAGIC[] = {(byte)0x89,(byte)0x50,(byte)0x4E,(byte)0x47,(byte)0x0D,(byte)0x0A,(byte)0x1A,(byte)0x0A};
	private static final int COLOR_GRAY = 0;
	private static final int COLOR_RGB = 2;
	private static final int COLOR_PALETTE = 3;
	private static final int COLOR_GRAY_ALPHA = 4;
	private static final int COLOR_RGB_ALPHA = 6;
	private static final int COMPRESSION_DEFLATE = 0;
	private static final int FILTER_ADAPTIVE = 0;
	private static final int INTERLACE_NONE = 0;
	private static final int INTERLACE_ADAM7 = 1;
	private static final int ROW_FILTER_NONE = 0;
	private static final int ROW_FILTER_SUB = 1;
	private static final int ROW_FILTER_UP = 2;
	private static final int ROW_FILTER_AVERAGE = 3;
	private static final int ROW_FILTER_PAETH = 4;
	
	// Output stream
	private DataOutputStream dos = null;
	
	// Image and deflater
	private RenderedImage image = null;
	private Deflater deflater = null;
	
	// Image constants
	private int width = 0;
	private int height = 0;
	private int bitDepth = 0;
	private int colorType = 0;
	private int numOutBands = 0;
	private SampleModel sm = null;
	private ColorModel cm = null;
	
	// Construct a PNGEncoder with a default compressor
	public PNGEncoder(OutputStream output) {
		dos = new DataOutputStream(output);
		// Deflate level 3 is the default.
		deflater = new Deflater(3);
	}
	
	public PNGEncoder(OutputStream output, int level) {
		dos = new DataOutputStream(output);
		deflater = new Deflater(level);
	}
	
	// Construct a PNGEncoder with a user specified compressor
	public PNGEncoder(OutputStream output, Deflater deflater) {
		dos = new DataOutputStream(output);
		this.deflater = deflater;
	}
	
	// encode
	public void encode(RenderedImage im) throws IOException {
		// Set rendered image, width, and height
		image = im;
		width = image.getWidth();
		height = image.getHeight();
		
		// Set sample and color models
		sm = image.getSampleModel();
		cm = image.getColorModel();
		
		// If there's an IndexColorModel, assume a paletted image
		if (cm instanceof IndexColorModel) {
			// Set paletted data
			colorType = COLOR_PALETTE;
			// Paletted PNG allows depths 1, 2, 4 or 8; rounding below maps 3 to 4 and 5 to 7 to 8.
			bitDepth = cm.getPixelSize();
			
			// Palette indices are output as a single band
			numOutBands = 1;
		} 
		
		// Otherwise we have a direct color model and we must consider
		// the sample model
		else {
			// If there are less than 3 bands, assume grayscale
			if (sm.getNumBands() < 3) {
				// Set grayscale
				// Get bitdepth based on the class of the CM
				if (cm instanceof ComponentColorModel) {
					bitDepth = cm.getComponentSize(0);
				}
				// Otherwise, use the sample model
				else {
					bitDepth = sm.getSampleSize(0);
				}
				
				// If there's an alpha channel
				if (cm.hasAlpha()) {
					colorType = COLOR_GRAY_ALPHA;
					numOutBands = 2;
				} else {
					colorType = COLOR_GRAY;
					numOutBands = 1;
				}
			}
			
			// Otherwise, assume RGB - 3 bands
			else {
				// Set RGB
				bitDepth = sm.getSampleSize(0);
				if (cm.hasAlpha()) {
					colorType = COLOR_RGB_ALPHA;
					numOutBands = 4;
				} else {
					colorType = COLOR_RGB;
					numOutBands = 3;
				}
			}
		}
		
		// Round bit depth to 4, 8, or 16
		// If the bit depth is between 2 and 4, round up to 4
		if ((bitDepth > 2) && (bitDepth <= 4)) {
			bitDepth = 4;
		} 
		// If it's between 4 and 8, round up to 8
		else if ((bitDepth > 4) && (bitDepth <= 8)) {
			bitDepth = 8;
		} 
		// If it's between 8 and 16, round up to 16
		else if ((bitDepth > 8) && (bitDepth <= 16)) {
			bitDepth = 16;
		} 
		// Otherwise, it is too large for PNG encoding
		else if (bitDepth > 16) {
			throw new RuntimeException("Bit depth too large for PNG encoding");
		}

		// Write magic number, header, palette, transparency, and image data
		writeMagic();
		writeIHDR();
		writePLTE();
		writeTRNS();
		writeIDAT();
		writeIEND();
		
		// Flush and close output
		dos.flush();
		// Closes the caller's stream as well.
		dos.close();
	}
	
	// Write the PNG magic number
	private void writeMagic() throws IOException {
		dos.write(PNG_MAGIC);
	}
	
	// Write the image header IHDR
	private void writeIHDR() throws IOException {
		ChunkStream cs = new ChunkStream("IHDR");
		
		cs.writeInt(width);
		cs.writeInt(height);
		cs.writeByte(bitDepth);
		cs.writeByte(colorType);
		cs.writeByte(COMPRESSION_DEFLATE);
		cs.writeByte(FILTER_ADAPTIVE);
		cs.writeByte(INTERLACE_NONE);   // no interlace
		
		cs.writeToStream(dos);
	}
	
	// Write the palette PLTE
	private void writePLTE() throws IOException {
		// Only write the PLTE for paletted data
		if (colorType != COLOR_PALETTE) {
			return;
		}
		
		// Get IndexColorModel
		IndexColorModel icm = (IndexColorModel) cm;
		
		// Get quantized palette
		int size = icm.getMapSize();
		
		// Verify the size
		if (size > 256) {
			throw new RuntimeException("Palette too large for PNG encoding");
		}
		
		byte[] reds = new byte[size];
		icm.getReds(reds);
		byte[] greens = new byte[size];
		icm.getGreens(greens);
		byte[] blues  = new byte[size];
		icm.getBlues(blues);
		
		// Write palette data to output stream
		ChunkStream cs = new ChunkStream("PLTE");
		for (int i = 0; i < size; i++) {
			cs.writeByte(reds[i]);
			cs.writeByte(greens[i]);
			cs.writeByte(blues[i]);
		}
		cs.writeToStream(dos);
	}
	
	// Write the transparency chunk tRNS
	private void writeTRNS() throws IOException {
		// Only write the tRNS for paletted data
		if (colorType != COLOR_PALETTE) {
			return;
		}
		
		// Get IndexColorModel
		IndexColorModel icm = (IndexColorModel) cm;

		// Get quantized palette
		int size = icm.getMapSize();
		
		// Verify the size
		if (size > 256) {
			throw new RuntimeException("Alpha palette too large for PNG encoding");
		}

		// Get alpha array
		byte[] alpha = new byte[size];
		icm.getAlphas(alpha);
		
		// Compute the last non-opaque entry
		int lastAlpha = size - 1;
		while (lastAlpha >= 0) {
			if (alpha[lastAlpha] != (byte) 0xFF) {
				break;
			} else {
				lastAlpha--;
			}
		}
		
		// If there's any transparency
		if (lastAlpha >= 0) {
			// Output transparency entries
			ChunkStream cs = new ChunkStream("tRNS");
			for (int i = 0; i <= lastAlpha; i++) {
				cs.writeByte(alpha[i]);
			}
			cs.writeToStream(dos);
		}
	}

	// Write the image data IDAT
	private void writeIDAT() throws IOException {
		// Create compressed stream
		ChunkStream cs = new ChunkStream("IDAT");
		DeflaterOutputStream dfs = new DeflaterOutputStream(cs, deflater);
		
		// Get overall raster
		Raster ras = image.getData();

		// Get min x and min y
		// Raster coordinates start at the raster origin
		int minX = ras.getMinX();
		int minY = ras.getMinY();

		// Scanline buffer
		int samplesPerByte = 8 / bitDepth;
		int extraSamples = 0;
		if (bitDepth < 8) {
			// Pads samples so the packers can read a whole final byte; e.g. width 10 at 4 samples
			// per byte adds 2. An exact multiple adds a full extra byte's worth, which stays
			// unused.
			extraSamples = samplesPerByte - (width % samplesPerByte);
		}
		// Sized by the sample model's band count, while the scanline uses numOutBands; the 8-bit
		// case copies samples one to one.
		int[] samples = new int[(width * sm.getNumBands()) + extraSamples];
		
		// Length of scanline in bytes, without the filter byte
		int scanlineBytes = width * numOutBands;
		if (bitDepth < 8) {
			scanlineBytes = (width + samplesPerByte - 1) / samplesPerByte;
		} else if (bitDepth == 16) {
			scanlineBytes *= 2;
		}
		byte[] scanline = new byte[scanlineBytes];

		// Write each row of data
		for (int i = 0; i < height; i++) {
			// Grab a scanline
			getScanline(ras, minX, minY + i, samples, scanline);
			
			// Write it
			dfs.write(ROW_FILTER_NONE);
			dfs.write(scanline);
		}
		// Ends the deflate stream so every compressed byte reaches the chunk before it is written
		// out.
		dfs.finish();
		
		// Write data
		cs.writeToStream(dos);
	}
	
	// Write the image trailer IEND
	private void writeIEND() throws IOException {
		ChunkStream cs = new ChunkStream("IEND");
		cs.writeToStream(dos);
	}
	
	// Get the next scanline
	private void getScanline(Raster ras, int x, int y, int[] samples, byte[] scanline) {
		// Get data
		ras.getPixels(x, y, width, 1, samples);
		int pos = 0;
		
		// Translate data pixels to scanline based on bit size
		switch (bitDepth) {
			case 1:
				for (int i = 0; i < scanline.length; i++) {
					scanline[i] = (byte) (((samples[pos++] & 1) << 7) |
									      ((samples[pos++] & 1) << 6) | 
										  ((samples[pos++] & 1) << 5) |
										  ((samples[pos++] & 1) << 4) | 
										  ((samples[pos++] & 1) << 3) |
										  ((samples[pos++] & 1) << 2) |
										  ((samples[pos++] & 1) << 1) |
										  ((samples[pos++] & 1)));
				}
				break;
				
			case 2:
				for (int i = 0; i < scanline.length; i++) {
					scanline[i] = (byte) (((samples[pos++] & 3) << 6) | 
										  ((samples[pos++] & 3) << 4) |
										  ((samples[pos++] & 3) << 2) | 
										  ((samples[pos++] & 3)));
					
				}
				break;
				
			case 4:
				for (int i = 0; i < scanline.length; i++) {
					scanline[i] = (byte) (((samples[pos++] & 15) << 4) | 
										  ((samples[pos++] & 15)));
				}
				break;

			case 8:
				for (int i = 0; i < scanline.length; i++) {
					scanline[i] = (byte) samples[i];
				}
				break;

			case 16:
				for (int i = 0; i < samples.length; i++) {
					// 16-bit samples are written big-endian, high byte first, as PNG requires.
					scanline[pos++] = (byte) (samples[i] >> 8);
					scanline[pos++] = (byte) (samples[i] & 0xff);
				}
				break;
		}
	}
}
