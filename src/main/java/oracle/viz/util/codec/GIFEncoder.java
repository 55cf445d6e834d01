package oracle.viz.util.codec;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one 87a GIF holding a single image: header, global color table, image descriptor, LZW
 * data, trailer. Not thread-safe, since encoding state lives in fields and is reset on each encode
 * call.
 */
public class GIFEncoder {
	// Debug flag
	private static final boolean DEBUG = false;
	
	// Output stream
	private OutputStream output = null;

	// GIF constants
	private final char[] MAGIC_ID = {'G', 'I', 'F', '8', '7', 'a'};
	private final int GIF_IMG_CODE = 0x2C;
	private final int GIF_END_CODE = 0x3B;
	
	// Image constants
	private int width = 0;
	private int height = 0;
	private int initialCodeSize = 0;
	
	// LZW codec constants
	private int clearCode = 0;
	private int endCode = 0;
	private int codeSize = 0;
	private int numCodes = 0;
	private byte[] lzwByteDict = null;
	private int[] lzwParentDict = null;
	private int[] lzwHash = null;

	// Hash table constants
	private final int NO_PIXEL= -1;
	/**
	 * HASH_FREE and HASH_ROOT share 0xFFFF, so an empty slot, a missing code and "no prefix yet"
	 * all read the same; real codes stay below MAX_STR, so none can collide with it.
	 */
	private final int HASH_FREE = 0xFFFF;
	private final int HASH_ROOT = 0xFFFF;
	/**
	 * HASH_SIZE is well above MAX_STR, so linear probing with HASH_STEP always finds a free slot
	 * before the dictionary fills.
	 */
	private final int HASH_SIZE = 9973;
	private final int HASH_STEP = 2039;

	// Maximum dictionary size
	// 2^MAX_BITS
	private final int MAX_BITS = 12;
	private final int MAX_STR = 4096; // 2^MAX_BITS
	
	// Bit packer constants
	private byte[] bitStore = null;
	private int bitStoreOff = 0;
	private int bitOffset = 0;
	
	// Pixel reader constants
	private int pixrX = 0;
	private int pixrY = 0;
	private int pixrMinX = 0;
	private int pixrMinY = 0;
	private Raster pixrSrc = null;

	// Utility tables,  that allow us to avoid repeated
	// power or shift operations in inner loops
	private final int MAX_CODE[] = {0, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4095};
	/**
	 * Masks the low bitOffset bits (0 to 7) already held in the current output byte.
	 */
	private final int BIT_MASK[] = {0, 1, 3, 7, 15, 31, 63, 127};	

	public GIFEncoder(OutputStream output) {
		this.output = output;
	}	
	
	public void encode(RenderedImage im) throws IOException {
		// Set width and height
		width = im.getWidth();
		height = im.getHeight();
		
		// Get sample model and color model parameters
		SampleModel sm = im.getSampleModel();
		ColorModel cm = im.getColorModel();		
		int bitsPerPixel = 0;
		int paletteEntries = 0;
		int gifPaletteEntries = 0;
		byte[] r = null;
		byte[] g = null;
		byte[] b = null;
		
		// If there's a palette
		if (cm instanceof IndexColorModel) {
			// Get IndexColorModel
			IndexColorModel icm = (IndexColorModel) cm;
			
			// Calculate bits per pixel
			paletteEntries = icm.getMapSize();
			// Smallest power of two covering the palette, e.g. 200 entries gives 8 bits and 256
			// table slots.
			while (paletteEntries > (1 << bitsPerPixel)) {
				bitsPerPixel++;			
			}
			
			// Set palette entries
			gifPaletteEntries = (int) Math.pow(2, bitsPerPixel);
			if (gifPaletteEntries > 256) {
				throw new RuntimeException("Palette too large for GIF encoding");
			}
			// The color table is padded to a power of two; getReds fills only getMapSize entries
			// and the rest stay zero.
			r = new byte[gifPaletteEntries];
			g = new byte[gifPaletteEntries];
			b = new byte[gifPaletteEntries];
			
			// Get color components
			icm.getReds(r);
			icm.getGreens(g);
			icm.getBlues(b);
		} 
		
		// Otherwise, make a grayscale ramp
		else {
			// GIF only supports one band
			if (sm.getNumBands() != 1) {
				throw new RuntimeException("Non-encodable rendered image");
			}
			
			// Set bits per pixel based on sample size of band 0
			bitsPerPixel = sm.getSampleSize()[0];
			
			// Set palette entries
			paletteEntries = (int) Math.pow(2, bitsPerPixel);
			gifPaletteEntries = paletteEntries;
			if (gifPaletteEntries > 256) {
				throw new RuntimeException("Palette too large for GIF encoding");
			}
			r = new byte[gifPaletteEntries];
			g = new byte[gifPaletteEntries];
			b = new byte[gifPaletteEntries];
			
			// Make gray ramp for grayscale color components
			for (int i = 0; i < gifPaletteEntries; i++) {
				r[i] = (byte) (i * 255 / (gifPaletteEntries - 1));
				g[i] = (byte) (i * 255 / (gifPaletteEntries - 1));
				b[i] = (byte) (i * 255 / (gifPaletteEntries - 1));
			}
		}

		// Write image header
		writeHeader(bitsPerPixel);
		
		// Write color table
		writeColorTable(r, g, b);
		
		// Write local header
		writeLocalHeader();
		
		// The initial code size must be at least 2
		if (bitsPerPixel < 2) {
			// GIF LZW needs a minimum code size of 2, so 1-bit images start with 3-bit codes.
			initialCodeSize = 2;
		} else {
			// Otherwise, set it equal to bitsPerPixel
			initialCodeSize = bitsPerPixel;
		}
		
		// Encode image data
		encodeRaster(im);
		
		// Write trailer
		output.write(GIF_END_CODE);
	}

	/**
	 * The color-resolution and table-size fields both hold bpp - 1, so the table written must have
	 * exactly 2^bpp entries.
	 */
	private void writeHeader(int bpp) throws IOException {
		// Write magic ID
		for (int i = 0; i < MAGIC_ID.length; i++) {
			output.write((byte) MAGIC_ID[i]);
		}
		
		// Write width and height
		writeUB2(width);
		writeUB2(height);
		
		// Create bit field
		int bitfield = 0x80 |     // Global color table present
					   (bpp - 1) << 4 | // Color resolution
					   (bpp - 1) << 0;  // Palette size
		
		// Write bit field and pad bytes
		output.write(bitfield);
		output.write(0);
		output.write(0);
	}

	private void writeColorTable(byte[] r, byte[] g, byte[] b) throws IOException {
		// Write color table entries
		for (int i = 0; i < r.length; i++) {
			output.write(r[i]);
			output.write(g[i]);
			output.write(b[i]);
		}
	}
	
	private void writeLocalHeader() throws IOException {
		// Write code
		output.write(GIF_IMG_CODE);
		
		// Write image left and top
		writeUB2(0);
		writeUB2(0);
		
		// Write image width and height
		writeUB2(width);
		writeUB2(height);
		
		// Write bit field
		int bitfield = 0;
		// Zero means no local color table and no interlace; the global table applies.
		output.write(bitfield);
	}
	
	private void encodeRaster(RenderedImage im) throws IOException {
		// Initialize LZW encoder
		initLZWEncoder();
		
		// Initial code size
		output.write(initialCodeSize);
		
		// Initialize bit streamer
		initBitStreamer();
		
		// Initialize pixel reader
		initPixelReader(im);
		
		// Write the clear code
		writeCode(clearCode);
		
		// Encode image data
		int prefix = HASH_ROOT;
		int pixelVal = 0;
		// Greedy LZW: extend the current string while it is in the dictionary, and emit its code
		// once the next pixel breaks the match.
		while ((pixelVal = getNextPixelVal()) != NO_PIXEL) {
			// Search codes in dictionary for
			// concat(prefix, pixelVal)
			int currentCode = searchDictionary((byte)pixelVal, prefix);
			
			// If a code was found
			if (currentCode != HASH_ROOT) {
				// Use new code as prefix
				prefix = currentCode;
			} 
			
			// Otherwise, no code was found
			else {
				// Output current prefix
				writeCode(prefix);
				
				// Add concat(prefix, pixelVal) and output code
				// to dictionary
				if (addCode((byte)pixelVal, prefix) == MAX_CODE[codeSize]) {
					// If we're at the max code size
					if (codeSize == MAX_BITS) {
						// Clear the dictionary
						writeCode(clearCode);
						// On reaching 4095 codes a clear code goes out at 12 bits and the
						// dictionary restarts at initialCodeSize + 1 bits.
						initLZWDictionary();
					} else {
						// Increment code size
						codeSize++;
					}
				}
				
				// Use pixelVal as prefix
				prefix = pixelVal;
			}
		}
		
		// If anything's left in the prefix
		if (prefix != HASH_ROOT) {
			writeCode(prefix);
		}
		
		// Write the end code
		writeCode(endCode);
		
		// Finish
		flushBitStreamer();
	}
	
	private void initLZWEncoder() {
		// Set clear code by shifting 1 over by initial code size
		clearCode = 1 << (initialCodeSize);
		
		// End code is just 1 after clear code
		endCode = clearCode + 1;
		
		// Init dictionary for MAX_STR codes
		lzwByteDict = new byte[MAX_STR];
		lzwParentDict = new int[MAX_STR];
		
		// Init dictionary hash table
		lzwHash = new int[HASH_SIZE];
		
		// Init LZW dictionary
		initLZWDictionary();
	}
	
	/**
	 * Seeds codes 0..endCode as roots, so literals, clear and end codes take their fixed numbers
	 * and the first new string gets endCode + 1.
	 */
	private void initLZWDictionary() {
		// Set default number of codes
		numCodes = 0;
		
		// Set default code size
		codeSize = initialCodeSize + 1;
		
		// Init dictionary hash table
		for (int j = 0; j < lzwHash.length; j++) {
			lzwHash[j] = HASH_FREE;
		}
		
		// Code tree = [0, endCode]
		for (int i = 0; i <= endCode; i++) {
			addCode((byte)i, HASH_ROOT);
		}
	}

	private void initBitStreamer() {
		// Init bit store
		bitStore = new byte[257]; // 255-byte block
												// + 2 spill-over bytes
		bitStoreOff = 0; // Init offset
		bitOffset =  0;  // Init bit-offset
	}	
	
	private void initPixelReader(RenderedImage im) {
		// Init bounding box vars
		pixrMinX = im.getMinX();
		pixrMinY = im.getMinY();
		
		// Create a bogus pre-starting position
		pixrX = pixrMinX + width;
		pixrY = pixrMinY - 1;
		
		// Get raster
		pixrSrc = im.getData(new Rectangle(pixrMinX, pixrMinY, width, height));		
	}
	
	private int getNextPixelVal() {
		// Advance along a row
		if (++pixrX >= (pixrMinX + width)) {
			// If we're at the end of a row, move back to the left most column
			pixrX = pixrMinX;
		
			// And advance one row down
			pixrY++;
			
			// If we're at the end, exit with NO_PIXEL
			if (pixrY >= (pixrMinY + height)) {
				return NO_PIXEL;
			}
		}
		
		// Otherwise, return next pixel value
		return pixrSrc.getSample(pixrX, pixrY, 0);
	}
	
	private void writeCode(int code) throws IOException {
		// Init the code shifted by the bit offset
		// bitwise-OR it with the bitOffset bits already in the current byte
		int scode = (code << bitOffset) | (bitStore[bitStoreOff] & BIT_MASK[bitOffset]);
		
		// Update bit offset by code size
		int bits = codeSize + bitOffset;
		
		// Update actual bit offset
		bitOffset = bits % 8;
				
		// Output a byte and push all bits right 8 until all bits gone
		while (bits > 0) {       
			// Get lower byte, shift code right 8 bits, and mask it
			bitStore[bitStoreOff] = (byte) (0xFF & scode);
			scode >>= 8;
			
			// Decrement bits by 8
			bits -= 8;

			// Advance to next bitStore element
			if (bits >= 0) {
				bitStoreOff++;
			}
		}

		// Flush a 255-byte block once the buffer is full
		// At most 2 spill-over bytes remain for 12-bit code words
		if (bitStoreOff > 254) {
			// Write first 255 bytes
			output.write(0xFF);
			output.write(bitStore, 0, 0xFF);
			
			// Advance array to last 2 spill over bytes
			bitStoreOff -= 0xFF;
			
			// Count the remaining bits
			bits = bitStoreOff * 8 + bitOffset;
			
			if (bits > 0) {
				bitStore[0] = bitStore[0xFF]; 
			}
			
			if (bits > 8) {
				bitStore[1] = bitStore[0xFF + 1]; 
			} 
		}
	}
	
	private void flushBitStreamer() throws IOException {
		// Check offset bits
		if (bitOffset != 0) {
			// Counts a partly filled last byte in the final block.
			bitStoreOff++;
		}
		
		// If write offset isn't zero
		if (bitStoreOff != 0) {
			// Write codes
			output.write(bitStoreOff);
			output.write(bitStore, 0, bitStoreOff);
		}
		
		// Block terminator
		output.write(0);
	}
	
	/**
	 * Returns the new code, or HASH_ROOT once MAX_STR codes exist, a value MAX_CODE never matches.
	 */
	private int addCode(byte k, int prefix) {  
		// Make sure we're not exceeding our max strings
		if (numCodes >= MAX_STR) {
			return HASH_ROOT;
		}
		
		// Find index into string table
		// using hash of concat(prefix + byte).
		int hashIdx = hash(k, prefix);
		// While there's an entry
		while (lzwHash[hashIdx] != HASH_FREE) {
			// Get next entry index
			// Increment the table index by a prime number
			hashIdx = (hashIdx + HASH_STEP) % HASH_SIZE;
		}

		// Add the code		
		lzwHash[hashIdx] = numCodes;
		lzwParentDict[numCodes] = prefix;
		lzwByteDict[numCodes] = k;

		// Increment/output code and return it
		return numCodes++;
	}

	private int searchDictionary(byte k, int prefix) {
		// Find index into string table
		// based on hash value of concat(prefix + byte)
		int hashIdx = hash(k, prefix);
		int nextIdx = 0;
		
		// While there's an entry
		while ((nextIdx = lzwHash[hashIdx]) != HASH_FREE) {
			// If the parent code matches and the byte is the same
			// as the current interval byte, return it
			if ((lzwParentDict[nextIdx] == prefix) &&
				(lzwByteDict[nextIdx] == k)) {
				return nextIdx;
			}
			
			// Increment the table index by a prime number
			hashIdx = (hashIdx + HASH_STEP) % HASH_SIZE;
		}

		// Return HASH_ROOT if nothing was found
		return HASH_ROOT;
	}
	
	// Compute hash value from prefix + k
	private int hash(byte k, int prefix) {
		// Combines the byte and prefix codes into 16 bits, then reduces to a table slot; k is a
		// signed byte here.
		return ((((k<<8) ^ prefix)) & 0xFFFF) % HASH_SIZE;
	}
	
	private void writeUB2(int data) throws IOException {
		output.write(data       & 0xFF);
		// GIF stores 16-bit values little-endian; only the low 16 bits of data are written.
		output.write((data & 0xFF00) >> 8);
	}	
}
