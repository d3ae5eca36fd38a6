/*
 * Blurs an image with a triangle-weighted moving window of 2 * radius + 1 samples, first along
 * each row and then down each column, on red, green and blue only. The row pass reads the packed
 * pixels and writes per-channel averages into the red, green and blue arrays. The column pass
 * reads those arrays and writes back into pixels, keeping each pixel's alpha. Samples past an edge
 * repeat the edge pixel. Both passes share the stack ring buffer and the vmin table, so the row
 * pass must finish first.
 */
package app.image;

import android.graphics.Bitmap;

public class FastBlur {
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap, Bitmap.Config bitmapConfig) {
        // With canReuseInBitmap true the caller's bitmap is blurred in place; otherwise a mutable
        // copy in bitmapConfig is written and returned.
        Bitmap output = canReuseInBitmap ? bitmap : bitmap.copy(bitmapConfig, true);
        // A radius below 1 returns null rather than an unblurred bitmap.
        if (radius < 1) {
            return null;
        }
        int width = output.getWidth();
        int height = output.getHeight();
        int pixelsTotal = width * height;
        int[] pixels = new int[pixelsTotal];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMinus1 = width - 1;
        int heightMinus1 = height - 1;
        // The window size, 2 * radius + 1, e.g. 81 samples for radius 40.
        int windowSize = radius + radius + 1;
        int[] red = new int[pixelsTotal];
        int[] green = new int[pixelsTotal];
        int[] blue = new int[pixelsTotal];
        int[] vmin = new int[Math.max(width, height)];
        // Equals radius + 1. The weights radius + 1 - |offset| add up to divisor squared, e.g. 1 +
        // 2 + 1 = 4 for radius 1.
        int divisor = (windowSize + 1) >> 1;
        // Maps a weighted channel sum to its average. The largest sum, 255 * divisor squared,
        // stays below the table length of 256 * divisor squared, which is 430336 entries for
        // radius 40.
        int[] dv = new int[(divisor * divisor) * 256];

        for (int i = 0; i < dv.length; i++) {
            dv[i] = i / (divisor * divisor);
        }
        int[][] stack = new int[windowSize][3];
        // The weight of the center sample.
        int centerWeight = radius + 1;
        int y = 0;
        int offset = 0;
        int yw = 0;
        int rbs;
        int stackIn;
        int rsum, gsum, bsum;
        int rinsum, ginsum, binsum;
        int routsum, goutsum, boutsum;
        int i;

        // Horizontal blur
        while (y < height) {
            rsum = gsum = bsum = 0;
            rinsum = ginsum = binsum = 0;
            routsum = goutsum = boutsum = 0;

            // Primes the window for this row, repeating the first pixel for the positions left of
            // the edge. Samples right of center feed routsum; the center and left side feed
            // rinsum.
            for (i = -radius; i <= radius; i++) {
                int index = Math.min(widthMinus1, Math.max(i, 0));
                int pixel = pixels[offset + index];
                int[] stackPixel = stack[i + radius];
                stackPixel[0] = (pixel & 0xFF0000) >> 16; // Red
                stackPixel[1] = (pixel & 0x00FF00) >> 8;  // Green
                stackPixel[2] = pixel & 0x0000FF;        // Blue
                rbs = centerWeight - Math.abs(i);
                rsum += stackPixel[0] * rbs;
                gsum += stackPixel[1] * rbs;
                bsum += stackPixel[2] * rbs;
                if (i > 0) {
                    routsum += stackPixel[0];
                    goutsum += stackPixel[1];
                    boutsum += stackPixel[2];
                } else {
                    rinsum += stackPixel[0];
                    ginsum += stackPixel[1];
                    binsum += stackPixel[2];
                }
            }

            stackIn = radius;
            for (i = 0; i < width; i++) {
                red[offset] = dv[rsum];
                green[offset] = dv[gsum];
                blue[offset] = dv[bsum];

                // One step right lowers the weight of every sample at or left of center by one.
                // Then the oldest sample leaves the ring and its slot takes the next pixel on the
                // right.
                rsum -= rinsum;
                gsum -= ginsum;
                bsum -= binsum;

                int[] stackOutPixel = stack[(stackIn - radius + windowSize) % windowSize];
                rinsum -= stackOutPixel[0];
                ginsum -= stackOutPixel[1];
                binsum -= stackOutPixel[2];

                if (y == 0) {
                    // The clamped column of the incoming sample is computed on the first row and
                    // reused for every later row. For example, with width 10 and radius 3, column
                    // 7 reads column 9.
                    vmin[i] = Math.min(widthMinus1, i + radius + 1);
                }

                int pixelIn = pixels[yw + vmin[i]];
                stackOutPixel[0] = (pixelIn & 0xFF0000) >> 16;
                stackOutPixel[1] = (pixelIn & 0x00FF00) >> 8;
                stackOutPixel[2] = pixelIn & 0x0000FF;

                routsum += stackOutPixel[0];
                goutsum += stackOutPixel[1];
                boutsum += stackOutPixel[2];

                // Every sample right of center, the new one included, gains one unit of weight.
                rsum += routsum;
                gsum += goutsum;
                bsum += boutsum;

                // The slot just right of the old center becomes the new center and moves from the
                // right-hand sum to the left-hand sum.
                stackIn = (stackIn + 1) % windowSize;
                int[] stackInPixel = stack[stackIn % windowSize];

                rinsum += stackInPixel[0];
                ginsum += stackInPixel[1];
                binsum += stackInPixel[2];

                routsum -= stackInPixel[0];
                goutsum -= stackInPixel[1];
                boutsum -= stackInPixel[2];

                offset++;
            }
            yw += width;
            y++;
        }

        // Vertical blur
        for (i = 0; i < width; i++) {
            rsum = gsum = bsum = 0;
            rinsum = ginsum = binsum = 0;
            routsum = goutsum = boutsum = 0;
            // Starts radius rows above the image. Math.max clamps those rows to row 0, and the k
            // check stops advancing at the last row for images shorter than the window.
            int yp = -radius * width;

            for (int k = -radius; k <= radius; k++) {
                offset = Math.max(0, yp) + i;
                int[] stackPixel = stack[k + radius];

                stackPixel[0] = red[offset];
                stackPixel[1] = green[offset];
                stackPixel[2] = blue[offset];

                rbs = centerWeight - Math.abs(k);
                rsum += red[offset] * rbs;
                gsum += green[offset] * rbs;
                bsum += blue[offset] * rbs;

                if (k > 0) {
                    routsum += stackPixel[0];
                    goutsum += stackPixel[1];
                    boutsum += stackPixel[2];
                } else {
                    rinsum += stackPixel[0];
                    ginsum += stackPixel[1];
                    binsum += stackPixel[2];
                }

                if (k < heightMinus1) {
                    yp += width;
                }
            }

            offset = i;
            stackIn = radius;
            for (y = 0; y < height; y++) {
                // Results are written to pixels only here, and pixels still held the source until
                // now, so the original alpha byte survives.
                pixels[offset] = (pixels[offset] & 0xFF000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= rinsum;
                gsum -= ginsum;
                bsum -= binsum;

                int[] stackOutPixel = stack[(stackIn - radius + windowSize) % windowSize];
                rinsum -= stackOutPixel[0];
                ginsum -= stackOutPixel[1];
                binsum -= stackOutPixel[2];

                if (i == 0) {
                    // vmin is refilled with row offsets on the first column, replacing the column
                    // indices the row pass no longer needs. Its length of max(width, height)
                    // covers both uses.
                    vmin[y] = Math.min(y + centerWeight, heightMinus1) * width;
                }

                int vx = vmin[y] + i;
                stackOutPixel[0] = red[vx];
                stackOutPixel[1] = green[vx];
                stackOutPixel[2] = blue[vx];

                routsum += stackOutPixel[0];
                goutsum += stackOutPixel[1];
                boutsum += stackOutPixel[2];

                rsum += routsum;
                gsum += goutsum;
                bsum += boutsum;

                stackIn = (stackIn + 1) % windowSize;
                int[] stackInPixel = stack[stackIn];

                rinsum += stackInPixel[0];
                ginsum += stackInPixel[1];
                binsum += stackInPixel[2];

                routsum -= stackInPixel[0];
                goutsum -= stackInPixel[1];
                boutsum -= stackInPixel[2];

                offset += width;
            }
        }

        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }
}
