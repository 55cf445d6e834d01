/*
 * Reduces an RGB image to an indexed image of 256 or 16 colors by median cut. computeRGBLUTMedian
 * counts pixels into a 5-bit-per-channel histogram. It then splits boxes of that color cube until
 * the palette is full or no box can split, and makes each box one palette entry from its weighted
 * mean color. It can also return a cube-shaped table that maps every histogram cell to its box's
 * entry. quantize24Bits writes each output pixel either from that table or by a cached
 * nearest-color search of the palette, and an optional pin color replaces the entry of the box
 * that holds it.
 */
package oracle.viz.util.codec;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public class Quantizer {

    private static final int RGB_HIST_DEPTH = 5;
    private static final int ARGB_HIST_DEPTH = 4;

     /**
      * Converts to an 8-bit indexed image of 256 palette entries, histogramming every pixel and
      * mapping pixels through the box table.
      */
     public static RenderedImage rgb24to8(RenderedImage input) {
     return rgb24to8(input, false, 1, null);
     }

     /**
      * Same as the one-argument form, but the palette entry of the box that holds pinColor is set
      * to exactly that color, so pixels mapped there reproduce it.
      */
     public static RenderedImage rgb24to8(RenderedImage input, 
                                     Color pinColor) {
     return rgb24to8(input, false, 1, pinColor);
    }

    /**
     * When accurate is false, pixels are mapped by the box table passed back through
     * spatialHolder; when true, no table is built and each distinct color is matched to its
     * nearest palette entry. sampling is the row and column step used when building the histogram.
     */
    private static RenderedImage rgb24to8(RenderedImage input, boolean accurate,
                                   int sampling, Color pinColor) {

        Object[] spatialHolder = null;
        if (!accurate)
            spatialHolder = new Object[1];
        byte[][] byteLUT = computeRGBLUTMedian(input, sampling, 256, spatialHolder, pinColor);
        byte[][][] spatialIndex = null;
        if (!accurate)
            spatialIndex = (byte[][][]) spatialHolder[0];

        // The palette has maxColors entries, here 256, even when fewer boxes were made; the unused
        // entries are black.
        IndexColorModel icm = new IndexColorModel(8, byteLUT[0].length, byteLUT[0],
                                                  byteLUT[1], byteLUT[2]);
        BufferedImage output = new BufferedImage(input.getWidth(), input.getHeight(),
                                                 BufferedImage.TYPE_BYTE_INDEXED, icm);
                                                 
        quantize24Bits(input, output, byteLUT, spatialIndex);

        return output;
    }

    /**
     * Same as rgb24to8 but with 16 palette entries, stored in a 4-bit indexed image.
     */
    public static RenderedImage rgb24to4(RenderedImage input) {
        return rgb24to4(input, false, 1, null);
    }

    private static RenderedImage rgb24to4(RenderedImage input, boolean accurate,
                                   int sampling, Color pinColor) {

        Object[] spatialHolder = null;
        if (!accurate)
            spatialHolder = new Object[1];
        byte[][] byteLUT = computeRGBLUTMedian(input, sampling, 16, spatialHolder, pinColor);
        byte[][][] spatialIndex = null;
        if (!accurate)
            spatialIndex = (byte[][][])spatialHolder[0];

        IndexColorModel icm = new IndexColorModel(4, byteLUT[0].length, byteLUT[0],
                                                  byteLUT[1], byteLUT[2]);

        BufferedImage output = new BufferedImage(input.getWidth(), input.getHeight(),
                                                 BufferedImage.TYPE_BYTE_INDEXED, icm);
                                                 
        quantize24Bits(input, output, byteLUT, spatialIndex);

        return output;
    }

// The histogram is 32x32x32, viewed as a 5-bit RGB color cube. Each cube is
// first shrunk to the bounding box that just encloses its nonzero cells, and
// is split along its longest side at the point that divides its population
// in half. The cube to subdivide next is the splittable one with the lowest
// generation.

    private static byte[][] computeRGBLUTMedian(RenderedImage img, int sampling, int maxColors,
                                         Object[] indexOut, Color pinColor) {
        // Returns the palette as red, green and blue byte arrays, each maxColors long. When
        // indexOut is non-null, indexOut[0] receives a 32x32x32 table giving each histogram cell
        // its palette index. With 32 cells each channel keeps its top 5 bits, and the shifts
        // elsewhere are derived from hist.length, so they follow this value.
        int histDim = 32;
        int [][][] hist = new int[histDim][histDim][histDim];
        Cube[] cubes;
        int toSplit;
        int minGeneration;
        int splitDim;
        int color;
        byte[][] tableData = new byte[3][maxColors];
        byte[][][] index;

        fillRGBHistogram(img, hist, sampling);

        cubes = new Cube[maxColors];
        // The first box spans the whole cube and is shrunk at once to the cells that hold pixels.
        cubes[0] = new Cube(0, 0, 0, histDim - 1, histDim - 1, histDim - 1, hist);
        int numCubes = 1;

        // Stops at maxColors boxes, or earlier when no box can split, for instance when fewer
        // histogram cells are occupied than maxColors.
        while (numCubes < maxColors) {

// Choose the cube to split
            toSplit = -1;
            minGeneration = Integer.MAX_VALUE;
            // Strict < means that among splittable boxes of equal generation the earliest in the
            // array wins; both halves of a split get the next generation, so every splittable box
            // of one generation is split before any of the next.
            for (int i = 0; i < numCubes; i++) {
                if (cubes[i].generation < minGeneration && cubes[i].canSplit()) {
                    toSplit = i;
                    minGeneration = cubes[toSplit].generation;
                }
            }

            if (toSplit < 0)
                break;

// Choose and execute a splitting plane

            splitDim = cubes[toSplit].findSplit();
            // findSplit repeats the canSplit test, so 0 here would mean the box chosen above
            // cannot be split after all.
            if (splitDim == 0)
                throw new RuntimeException("Cube split inconsistency");

            // splitDim 1, 2 and 3 mean red, green and blue; the chosen box keeps its low half in
            // place and the new high half is appended.
            switch (splitDim) {
                case 1 : 
                    cubes[numCubes++] = cubes[toSplit].splitRed(hist);
                    break;
                case 2 : 
                    cubes[numCubes++] = cubes[toSplit].splitGreen(hist);
                    break;
                case 3 : 
                    cubes[numCubes++] = cubes[toSplit].splitBlue(hist);
                    break;
            }

        }

        // Entries from numCubes up to maxColors - 1 stay zero, that is black.
        for (int i = 0; i < numCubes; i++) {
            color = cubes[i].color(hist);
            tableData[0][i] = (byte)((color >> 16) & 0xff);
            tableData[1][i] = (byte)((color >> 8) & 0xff);
            tableData[2][i] = (byte)(color & 0xff);
        }

        if (pinColor != null) {
            // im1 is 8 - 5 = 3 for the 32-cell histogram, so pin color (255, 0, 128) falls in cell
            // (31, 0, 16).
            int im1 = 8 - numColorsToBits(hist.length);
            int r   = pinColor.getRed();
            int g   = pinColor.getGreen();
            int b   = pinColor.getBlue();
            int ri  = r >> im1;  // index of red
            int gi  = g >> im1;  // index of green
            int bi  = b >> im1;  // index of blue
            // Boxes never overlap, so at most one matches; if the cell lies in no box because no
            // pixel fell near it, the palette is left unchanged.
            for (int i = 0; i < numCubes; i++) {
                if (cubes[i].inCube(ri, gi, bi)) {
                    tableData[0][i] = (byte) r;
                    tableData[1][i] = (byte) g;
                    tableData[2][i] = (byte) b;
                    break;
                }
            }
        }

        if (indexOut != null) {
            // Cells outside every box held no counted pixel; they keep 0 and so map to palette
            // entry 0.
            index = new byte[histDim][histDim][histDim];
            for (int i = 0; i < numCubes; i++) {
                for (int r = cubes[i].rmin; r <= cubes[i].rmax; r++) {
                    for (int g = cubes[i].gmin; g <= cubes[i].gmax; g++) {
                        for (int b = cubes[i].bmin; b <= cubes[i].bmax; b++) {
                            index[r][g][b] = (byte)i;
                        }
                    }
                }
            }
            indexOut[0] = index;
        }

        return tableData;

    }

// RGB images only

    private static void fillRGBHistogram(RenderedImage img, int[][][] hist,
                                  int sampling) {

        // Counts pixels into hist, reading one row at a time through getData and treating the top
        // bits of bands 0, 1 and 2 as red, green and blue.
        int minX = img.getMinX();
        int minY = img.getMinY();
        int width = img.getWidth();
        int height = img.getHeight();
        int numBands = img.getSampleModel().getNumBands();
        if (numBands < 3)
            throw new RuntimeException("Insufficient bit depth in fillRGBHistogram input image");
        int[] pixels = new int[width * numBands];

        // With 32 cells per channel shift is 3, so a sample of 200 lands in cell 25.
        int shift = 8 - numColorsToBits(hist.length);
        // With sampling n, only every nth row and every nth pixel of each row is counted; sampling
        // 1 counts all pixels.
        int rowStride = sampling;
        int colStride = numBands * sampling;

        Raster src;

        for (int row = minY; row < minY + height; row += rowStride) {
            src = img.getData(new Rectangle(minX, row, width, 1));
            src.getPixels(minX, row, width, 1, pixels);
            for (int col = 0; col < numBands * width; col += colStride) {
                int r = pixels[col] >> shift;
                int g = pixels[col + 1] >> shift;
                int b = pixels[col + 2] >> shift;

                hist[r][g][b]++;
            }
        }

    }

    /**
     * Fills band 0 of output with each pixel's palette index, one input row at a time. With
     * spatialIndex the index is read from the table cell of the pixel's top 5 bits per channel.
     * Without it, findNearestRGBIndex is used, and its Hashtable lives for this one call, so a
     * repeated color is searched only once.
     */
    private static void quantize24Bits(RenderedImage input, BufferedImage output,
                                byte[][] lut, byte[][][] spatialIndex) {

        int shift = 0;
        // The table's length of 32 gives a shift of 3, matching the histogram.
        if (spatialIndex != null) shift = 8 - numColorsToBits(spatialIndex.length);

        Hashtable rgbToLUT = null;
        if (spatialIndex == null) rgbToLUT = new Hashtable();

        int numBands = input.getSampleModel().getNumBands();
        if (numBands < 3)
            throw new RuntimeException("Insufficient bit depth in quantize24Bits input image");

        int minX = input.getMinX();
        int minY = input.getMinY();
        int width = input.getWidth();
        int height = input.getHeight();
        int pixels[] = new int[width * numBands];

        WritableRaster dest = output.getRaster();
        Raster src;

        // x and y count from 0, so input with nonzero minimum coordinates still fills output from
        // its top-left corner.
        int y = 0;

        for (int row = minY; row < minY + height; row++) {
            src = input.getData(new Rectangle(minX, row, width, 1));

            src.getPixels(minX, row, width, 1, pixels);

            int x = 0;

            if (spatialIndex != null) {
                for (int col = 0; col < numBands * width; col += numBands) {
                    int index = spatialIndex[pixels[col] >> shift][pixels[col + 1] >> shift][pixels[col + 2] >> shift];
                    dest.setSample(x++, y, 0, index);
                }
            } else {
                for (int col = 0; col < numBands * width; col += numBands) {
                    int index = findNearestRGBIndex(pixels[col], pixels[col + 1], pixels[col + 2],
                                                    lut, rgbToLUT);
                    dest.setSample(x++, y, 0, index);
                }
            }
            y++;
        }
    }

    /**
     * Returns the palette index at least squared Euclidean distance from (r, g, b), checking and
     * then filling rgbToLUT under the packed 24-bit color. Ties keep the lowest index, and an
     * exact match ends the search.
     */
    private static int findNearestRGBIndex(int r, int g, int b,
                                    byte[][] lut, Hashtable rgbToLUT) {

        Integer rgb = null;
        rgb = new Integer((r << 16) | (g << 8) | b);
        Integer mapIndex = (Integer) rgbToLUT.get(rgb);
        if (mapIndex != null)
            return mapIndex.intValue();

        // Starts above the largest possible distance, 3 * 255 * 255 = 195075, so the first entry
        // is always taken.
        int bestDist = 3 * 256 * 256;
        int bestIndex = 0;
        for (int i = 0; i < lut[0].length; i++) {
            // & 0xff reads the signed palette bytes as 0 to 255.
            final int dist = (r - (lut[0][i] & 0xff)) * (r - (lut[0][i] & 0xff)) +
                             (g - (lut[1][i] & 0xff)) * (g - (lut[1][i] & 0xff)) +
                             (b - (lut[2][i] & 0xff)) * (b - (lut[2][i] & 0xff));
            if (dist == 0) {
                bestIndex = i;
                break;
            }
            if (dist < bestDist) {
                bestIndex = i;
                bestDist = dist;
            }
        }
        rgbToLUT.put(rgb, new Integer(bestIndex));

        return bestIndex;
    }

    /**
     * Same search without a cache; it returns at once on an exact match.
     */
    private static int findNearestRGBIndex(int r, int g, int b, byte[][] lut) {

        int bestDist = 3 * 256 * 256;
        int bestIndex = 0;
        for (int i = 0; i < lut[0].length; i++) {
            final int dist = (r - (lut[0][i] & 0xff)) * (r - (lut[0][i] & 0xff)) +
                             (g - (lut[1][i] & 0xff)) * (g - (lut[1][i] & 0xff)) +
                             (b - (lut[2][i] & 0xff)) * (b - (lut[2][i] & 0xff));
            if (dist == 0)
                return i;
            if (dist < bestDist) {
                bestIndex = i;
                bestDist = dist;
            }
        }

        return bestIndex;
    }

    /**
     * An axis-aligned box of histogram cells with inclusive bounds on each channel, the pixel
     * count inside it and the number of splits that led to it. After shrink, the bounds are the
     * tightest box around its nonzero cells.
     */
    static class Cube {

// Note that the ranges of these variables are limited by the depth of the histogram.
// We use ints, but really they need log(depth)/log(2) bits each.

        int rmin;
        int rmax;
        int gmin;
        int gmax;
        int bmin;
        int bmax;
        /**
         * Raised by one on each split, on both halves.
         */
        int generation = 0;
        /**
         * Sum of histogram counts inside the box; shrink adds to it, so it is 0 whenever shrink is
         * called, which the constructor and split methods ensure.
         */
        int population = 0;

        /**
         * Takes an 8-bit color and im1, the number of low bits dropped to reach histogram cells.
         */
        boolean inCube(Color color, int im1) {
            int red = color.getRed();
            int green = color.getGreen();
            int blue = color.getBlue();
            red >>= im1;
            green >>= im1;
            blue >>= im1;

            if (red < rmin || red > rmax) return false;
            if (green < gmin || green > gmax) return false;
             if (blue < bmin || blue > bmax) return false;

            return true;
        }

        boolean inCube(int red, int green, int blue) {
            if (red < rmin || red > rmax) return false;
            if (green < gmin || green > gmax) return false;
            if (blue < bmin || blue > bmax) return false;
            return true;
        }

        /**
         * Arguments are the three minimums, then the three maximums; shrinking at once also
         * computes population.
         */
        Cube(int rn, int gn, int bn, int rm, int gm, int bm, int[][][] hist) {
            rmin = rn;
            rmax = rm;
            gmin = gn;
            gmax = gm;
            bmin = bn;
            bmax = bm;
            shrink(hist);
        }

// The color is the population-weighted mean of the cube, rather than giving
// equal weight to all points within the enclosing box.
        int color(int[][][] hist) {
            // factor is 8 for 32 cells. Example: 3 pixels in red cell 4 and 1 in cell 5 give (17 *
            // 8) / 4 = 34. The box must hold at least one counted pixel, since sum is the divisor.
            int factor = 256 / hist.length;
            long rsum = 0;
            long gsum = 0;
            long bsum = 0;
            long sum = 0;

            for (int r = rmin; r <= rmax; r++) {
                for (int g = gmin; g <= gmax; g++) {
                    for (int b = bmin; b <= bmax; b++) {
                        if (hist[r][g][b] != 0) {
                            rsum += r * hist[r][g][b];
                            gsum += g * hist[r][g][b];
                            bsum += b * hist[r][g][b];
                            sum += hist[r][g][b];
                        }
                    }
                }
            }
// Scale back from histogram resolution to 8 bits per channel.
// The top histogram bucket is mapped to 255.
            int red = (int)((rsum * factor) / sum);
            int green = (int)((gsum * factor) / sum);
            int blue = (int)((bsum * factor) / sum);

            int max = (hist.length - 1) * factor;
            if (red == max)
                red = 255;
            if (green == max)
                green = 255;
            if (blue == max)
                blue = 255;
            return (red << 16) | (green << 8) | blue;

        }

        /**
         * Starting each new minimum at the old maximum and each new maximum at the old minimum
         * lets the first nonzero cell set both. A box with no nonzero cell ends with its bounds
         * swapped and population unchanged.
         */
        void shrink(int[][][] hist) {
            int newRmin = rmax;
            int newRmax = rmin;
            int newGmin = gmax;
            int newGmax = gmin;
            int newBmin = bmax;
            int newBmax = bmin;

            for (int r = rmin; r <= rmax; r++) {
                for (int g = gmin; g <= gmax; g++) {
                    for (int b = bmin; b <= bmax; b++) {
                        if (hist[r][g][b] != 0) {
                            if (r < newRmin)
                                newRmin = r;
                            if (g < newGmin)
                                newGmin = g;
                            if (b < newBmin)
                                newBmin = b;
                            if (r > newRmax)
                                newRmax = r;
                            if (g > newGmax)
                                newGmax = g;
                            if (b > newBmax)
                                newBmax = b;
                            population += hist[r][g][b];
                        }
                    }
                }
            }

            rmin = newRmin;
            rmax = newRmax;
            gmin = newGmin;
            gmax = newGmax;
            bmin = newBmin;
            bmax = newBmax;
        }

        /**
         * A box splits only if it spans more than one cell and holds at least two pixels, so half
         * in the split methods is at least 1.
         */
        boolean canSplit() {
            if (rmax - rmin == 0 && gmax - gmin == 0 && bmax - bmin == 0)
                return false;

            if (population < 2)
                return false;

            return true;
        }

        /**
         * Returns 0 when the box cannot split, else its longest side: 2 for green, 1 for red, 3
         * for blue, with ties going to green first, then red.
         */
        int findSplit() {
            int rLen = rmax - rmin;
            int gLen = gmax - gmin;
            int bLen = bmax - bmin;

            if (!canSplit())
                return 0;

            if (gLen >= rLen && gLen >= bLen)
                return 2;
            if (rLen >= bLen)
                return 1;
            return 3;
        }

        /**
         * Moves red planes from rmin upward into the low half until its count reaches half the
         * population; split ends one past the plane where that happens and never exceeds rmax.
         * Example: planes 0 to 3 holding 5, 1, 1, 5 pixels with half 6: plane 0 gives 5, plane 1
         * gives 6, so split is 2 and the halves are red 0-1 and 2-3 with 6 each. Shrink left
         * nonzero cells on both end planes, so neither half is empty.
         */
        Cube splitRed(int[][][] hist) {
            Cube cube;
            int pop = 0;
            int split;

            // A side two cells wide is split between its two planes without counting.
            if (rmax - rmin == 1) {
                split = rmax;
            } else {
                int half = population / 2;
                for (split = rmin; split < rmax; split++) {
                    if (pop >= half) break;
                    for (int g = gmin; g <= gmax; g++) {
                        if (pop >= half) break;
                        for (int b = bmin; b <= bmax; b++) {
                            if (pop >= half) break;
                            pop += hist[split][g][b];
                        }
                    }
                }
            }
            // Keeps at least the rmin plane in the low half.
            if (split == rmin)
                ++split;

            // The new box takes planes split to rmax, this box keeps rmin to split - 1, and
            // population is reset because shrink adds the recount to it.
            cube = new Cube(split, gmin, bmin, rmax, gmax, bmax, hist);
            cube.generation = generation + 1;
            this.generation++;
            this.population = 0;
            this.rmax = split - 1;
            this.shrink(hist);

            return cube;
        }

        /**
         * Same as splitRed, along green.
         */
        Cube splitGreen(int[][][] hist) {
            Cube cube;
            int pop = 0;
            int split;

            if (gmax - gmin == 1) {
                split = gmax;
            } else {
                int half = population / 2;

                for (split = gmin; split < gmax; split++) {
                    if (pop >= half) break;
                    for (int r = rmin; r <= rmax; r++) {
                        if (pop >= half) break;
                        for (int b = bmin; b <= bmax; b++) {
                            if (pop >= half) break;
                            pop += hist[r][split][b];
                        }
                    }
                }
            }
            if (split == gmin)
                ++split;

            cube = new Cube(rmin, split, bmin, rmax, gmax, bmax, hist);
            cube.generation = generation + 1;
            this.generation++;
            this.population = 0;
            this.gmax = split - 1;
            this.shrink(hist);

            return cube;
        }

        /**
         * Same as splitRed, along blue.
         */
        Cube splitBlue(int[][][] hist) {
            Cube cube;
            int pop = 0;
            int split;

            if (bmax - bmin == 1) {
                split = bmax;
            } else {
                int half = population / 2;

                for (split = bmin; split < bmax; split++) {
                    if (pop >= half) break;
                    for (int r = rmin; r <= rmax; r++) {
                        if (pop >= half) break;
                        for (int g = gmin; g <= gmax; g++) {
                            if (pop >= half) break;
                            pop += hist[r][g][split];
                        }
                    }
                }
            }
            if (split == bmin)
                ++split;

            cube = new Cube(rmin, gmin, split, rmax, gmax, bmax, hist);
            cube.generation = generation + 1;
            this.generation++;
            this.population = 0;
            this.bmax = split - 1;
            this.shrink(hist);

            return cube;
        }

        /**
         * Formats the box as (rmin, gmin, bmin) (rmax, gmax, bmax); gen = n; pop = n.
         */
        public String toString() {
            String s = new StringBuffer().append("(").append(rmin).append(", ").
                       append(gmin).append(", ").append(bmin).append(") (").
                       append(rmax).append(", ").append(gmax).append(", ").
                       append(bmax).append("); gen = ").append(generation).
                       append("; pop = ").append(population).toString();
            return s;
        }

    }

    /**
     * Returns the bits needed for value distinct values, the ceiling of log base 2: 32 gives 5
     * because 31 shifts to 0 in five steps, 16 gives 4, 33 gives 6 and 1 gives 0.
     */
    private static int numColorsToBits(final int value) {

        int size = value;
        int n = 0;

        size--;
        while (size > 0) {
            size >>>= 1;
            n++;
        }

        return n;
    }
}
