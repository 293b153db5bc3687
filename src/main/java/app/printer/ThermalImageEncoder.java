package app.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into the 1-bit rows of an ESC/POS raster image: one bit per dot, most significant
 * bit leftmost, set = black.
 */
public class ThermalImageEncoder {

    /**
     * How grey is turned into black and white dots: error diffusion (Floyd-Steinberg).
     */
    public enum DitherMode {
        Dithering
    }

    /**
     * Where the image sits on the page: in the middle.
     */
    public enum Alignment {
        Center
    }

    private static int offset(Bitmap bitmap, Alignment alignment, int pageWidth) {
        return Math.max(0, (pageWidth - bitmap.getWidth()) / 2);
    }

    static int bytesPerRow(Bitmap bitmap, Alignment alignment, int pageWidth) {
        return (offset(bitmap, alignment, pageWidth) + bitmap.getWidth() + 7) / 8;
    }

    static byte[] encode(Bitmap bitmap, DitherMode ditherMode, Alignment alignment, int pageWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int offset = offset(bitmap, alignment, pageWidth);
        int bytesPerRow = bytesPerRow(bitmap, alignment, pageWidth);
        // Grey level per pixel, 0 black .. 255 white; transparent pixels count as white paper.
        float[] grey = new float[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                grey[y * width + x] = Color.alpha(pixel) < 128 ? 255
                        : 0.299f * Color.red(pixel) + 0.587f * Color.green(pixel) + 0.114f * Color.blue(pixel);
            }
        }
        byte[] raster = new byte[bytesPerRow * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float old = grey[y * width + x];
                boolean black = old < 128;
                if (black) {
                    int dot = offset + x;
                    raster[y * bytesPerRow + dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
                float error = old - (black ? 0 : 255);
                if (x + 1 < width) {
                    grey[y * width + x + 1] += error * 7 / 16;
                }
                if (y + 1 < height) {
                    if (x > 0) {
                        grey[(y + 1) * width + x - 1] += error * 3 / 16;
                    }
                    grey[(y + 1) * width + x] += error * 5 / 16;
                    if (x + 1 < width) {
                        grey[(y + 1) * width + x + 1] += error / 16;
                    }
                }
            }
        }
        return raster;
    }
}
