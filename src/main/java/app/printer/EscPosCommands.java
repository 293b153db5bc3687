package app.printer;

import android.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * ESC/POS commands for the Zywell receipts, one byte[] per command.
 */
public class EscPosCommands {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    // ESC @
    public static byte[] initPrinter() {
        return new byte[]{ESC, 0x40};
    }

    // ESC t n: character code table
    public static byte[] setCodePage(int page) {
        return new byte[]{ESC, 0x74, (byte) page};
    }

    // GS L nL nH: left margin in dots
    public static byte[] setLeftMargin(int nL, int nH) {
        return new byte[]{GS, 0x4C, (byte) nL, (byte) nH};
    }

    // GS W nL nH: printing area width in dots
    public static byte[] setPrintWidth(int nL, int nH) {
        return new byte[]{GS, 0x57, (byte) nL, (byte) nH};
    }

    // ESC d n: print and feed n lines
    public static byte[] feedLines(int lines) {
        return new byte[]{ESC, 0x64, (byte) lines};
    }

    // LF: print and feed one line
    public static byte[] lineFeed() {
        return new byte[]{0x0A};
    }

    // ESC a n: 0 left, 1 center, 2 right
    public static byte[] setAlignment(int align) {
        return new byte[]{ESC, 0x61, (byte) align};
    }

    // ESC E n
    public static byte[] setBold(int on) {
        return new byte[]{ESC, 0x45, (byte) on};
    }

    // ESC G n
    public static byte[] setDoubleStrike(int on) {
        return new byte[]{ESC, 0x47, (byte) on};
    }

    // ESC - n: 0 off, 1 thin, 2 thick
    public static byte[] setUnderline(int mode) {
        return new byte[]{ESC, 0x2D, (byte) mode};
    }

    // ESC M n: 0 (48) font A, 1 (49) font B
    public static byte[] setFont(int font) {
        return new byte[]{ESC, 0x4D, (byte) font};
    }

    // GS ! n: character size, high nibble width, low nibble height
    public static byte[] setFontSize(int size) {
        return new byte[]{GS, 0x21, (byte) size};
    }

    /**
     * GS H n: where the barcode printed by printBarcode puts its readable digits
     * (0 none, 1 above, 2 below, 3 both).
     */
    public static byte[] setBarcodeTextPosition(int position) {
        return new byte[]{GS, 0x48, (byte) position};
    }

    // GS w n: barcode module width 2-6
    public static byte[] setBarcodeWidth(int width) {
        return new byte[]{GS, 0x77, (byte) width};
    }

    // GS h n: barcode height in dots
    public static byte[] setBarcodeHeight(int height) {
        return new byte[]{GS, 0x68, (byte) height};
    }

    /**
     * GS k m d1...dk NUL: one-dimensional barcode of system m (0 UPC-A, 1 UPC-E, 2 EAN-13,
     * 3 EAN-8, 4 CODE39, 5 ITF, 6 CODABAR).
     */
    public static byte[] printBarcode(int system, String data) {
        byte[] digits = data.getBytes(Charset.forName("US-ASCII"));
        byte[] command = new byte[digits.length + 4];
        command[0] = GS;
        command[1] = 0x6B;
        command[2] = (byte) system;
        System.arraycopy(digits, 0, command, 3, digits.length);
        command[command.length - 1] = 0;
        return command;
    }

    /**
     * QR code, model 2: module size in dots, error correction level 48-51 (L, M, Q, H).
     */
    public static byte[] printQrCode(int size, int level, String data) {
        byte[] body = data.getBytes(Charset.forName("UTF-8"));
        int storeLength = body.length + 3;
        byte[] head = {
                GS, 0x28, 0x6B, 4, 0, 49, 65, 50, 0,
                GS, 0x28, 0x6B, 3, 0, 49, 67, (byte) size,
                GS, 0x28, 0x6B, 3, 0, 49, 69, (byte) level,
                GS, 0x28, 0x6B, (byte) (storeLength % 256), (byte) (storeLength / 256), 49, 80, 48};
        byte[] print = {GS, 0x28, 0x6B, 3, 0, 49, 81, 48};
        byte[] command = new byte[head.length + body.length + print.length];
        System.arraycopy(head, 0, command, 0, head.length);
        System.arraycopy(body, 0, command, head.length, body.length);
        System.arraycopy(print, 0, command, head.length + body.length, print.length);
        return command;
    }

    /**
     * GS v 0 m: the bitmap as a raster image (m 0 normal, 1 double width, 2 double height,
     * 3 quadruple), placed on a page of pageWidth dots.
     */
    public static byte[] printImage(int m, Bitmap bitmap, ThermalImageEncoder.DitherMode ditherMode, ThermalImageEncoder.Alignment alignment, int pageWidth) {
        int bytesPerRow = ThermalImageEncoder.bytesPerRow(bitmap, alignment, pageWidth);
        byte[] raster = ThermalImageEncoder.encode(bitmap, ditherMode, alignment, pageWidth);
        int rows = bitmap.getHeight();
        byte[] command = new byte[raster.length + 8];
        command[0] = GS;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = (byte) m;
        command[4] = (byte) (bytesPerRow % 256);
        command[5] = (byte) (bytesPerRow / 256);
        command[6] = (byte) (rows % 256);
        command[7] = (byte) (rows / 256);
        System.arraycopy(raster, 0, command, 8, raster.length);
        return command;
    }
}
