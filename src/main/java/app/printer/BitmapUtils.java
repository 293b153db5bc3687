package app.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap steps before an image is sent to a receipt printer.
 */
public class BitmapUtils {

    /**
     * Fits the bitmap into width dots: a wider bitmap is scaled down with its aspect ratio kept, a
     * narrower one is returned as it is.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap.getWidth() <= width) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Cuts the bitmap into strips of stripHeight rows, top to bottom; the last strip may be lower.
     */
    public static List<Bitmap> splitIntoStrips(int stripHeight, Bitmap bitmap) {
        List<Bitmap> strips = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y += stripHeight) {
            strips.add(Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), Math.min(stripHeight, bitmap.getHeight() - y)));
        }
        return strips;
    }
}
