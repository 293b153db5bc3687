package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import logging.ErrorLogger;

/**
 * The fixed images printed on receipts, decoded once from the assets at start-up by load().
 * An image whose asset cannot be read stays null.
 */
public class ReceiptImages {

    /**
     * Header logo of every receipt that is not an OTRO one.
     */
    public static Bitmap defaultHeader;
    /**
     * Header logo used when the store has OTRO or OTRO card enabled.
     */
    public static Bitmap otroHeader;
    /**
     * Logo printed under "Powered by".
     */
    public static Bitmap poweredByLogo;
    /**
     * Horizontal rule between receipt sections.
     */
    public static Bitmap separator;

    public static void load(Context context) {
        defaultHeader = decode(context, "receipt/default_header.png");
        otroHeader = decode(context, "receipt/otro_header.png");
        poweredByLogo = decode(context, "receipt/powered_by.png");
        separator = decode(context, "receipt/separator.png");
    }

    private static Bitmap decode(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            ErrorLogger.error(e, "Receipt image " + path + " not found");
            return null;
        }
    }
}
