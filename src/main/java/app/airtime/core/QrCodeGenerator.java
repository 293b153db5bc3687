/*
 * Renders text as a barcode bitmap with ZXing. encodeQrCode fixes the format to QR and hands off
 * to encode, which builds a BitMatrix and copies it cell by cell into an ARGB bitmap.
 */
package app.airtime.core;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QrCodeGenerator {
    public static Bitmap encodeQrCode(String contents, int width, int height) {
        return encode(contents, BarcodeFormat.QR_CODE, width, height);
    }

    /** The code of the given format, black on white, as a bitmap; null when the contents can't be encoded. */
    public static Bitmap encode(String contents, BarcodeFormat format, int width, int height) {
        MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = null;

        try {
            // Passing null hints keeps ZXing's default options.
            bitMatrix = qrCodeWriter.encode(contents, format, width, height, null);
        } catch (IllegalArgumentException | WriterException e) {
            return null;
        }

        // The bitmap is sized from the returned matrix rather than from the arguments, so the
        // pixel array always matches what was encoded.
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            // Rows are packed one after another: with a 200-wide matrix, cell (3, 2) lands at
            // index 2 * 200 + 3 = 403.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the pixel array has no padding between rows.
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }
}
