/*
 * ThermalPrinterUtil turns images into ESC/POS printer byte streams and runs shell commands
 * through su. A Bitmap becomes one GS v 0 raster block: an 8-byte header followed by one bit per
 * dot, packed row by row. A 1-bit BMP file is read, padded to 32-bit rows and 24-row multiples,
 * flipped top-down, and then emitted as a series of ESC * column bands. Those bands are
 * accumulated in the static buffer through appendBuffer. Because of that shared buffer, a BMP
 * conversion must finish before another one starts.
 */
package printing;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class ThermalPrinterUtil {

    /**
     * This accumulator is reset to null at the start of each readBmpData call and grows by one
     * band per appendBuffer call.
     */
    private static byte[] buffer;
    private static String TAG = "common";

    /**
     * Keeps the top mPixcnt bits of bt and forces the rest to 1, which the band conversion later
     * treats as no dot. For example, bt=0x00 with mPixcnt=3 gives 0x1F.
     */
    private static byte padBits(byte bt, int mPixcnt) {
        int[] pixb = new int[8];
        byte[] basebyte = {(byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10, (byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01};
        for (int i = 0; i < 8; i++) {
            if (i < mPixcnt) {
                if ((basebyte[i] & bt) == 0) {
                    pixb[i] = 0x00;
                } else {
                    pixb[i] = 0x01;
                }
            } else {
                pixb[i] = 0x01;
            }
        }
        byte data = 0x00;
        // Each set bit adds a distinct power of two, so the byte sum has no carries and the 0x80
        // term wraps correctly even though it is negative as a byte.
        for (int k = 0; k < 8; k++) {
            data += pixb[k] * basebyte[k];
        }
        return data;
    }

    /**
     * Each call copies the whole buffer plus value into a new array, so building N bands costs
     * time proportional to N times the total size.
     */
    private static void appendBuffer(byte[] value) {
        buffer = ThermalPrinterUtil.concat(buffer, value);
    }

    public static boolean runCommand(String cmd) {
        return execRootCommand(cmd);
    }

    /**
     * See bitmapToRaster for how mode is reduced and where the width is capped.
     */
    public static byte[] convertBitmap(Bitmap bitmap, int mode) {
        return bitmapToRaster(bitmap, mode);
    }

    public static byte[] loadBmpFile(String path, int mode) {
        return readBmpData(path, mode);
    }

    public static byte[] concat(byte[] array1, byte[] array2) {
        return concatArrays(array1, array2);
    }


    /**
     * The command is passed to su through its standard input rather than as an argument; waitFor
     * blocks until su exits.
     */
    private static boolean execRootCommand(String cmd) {
        int result = -1;
        // Only the exact empty string is rejected at this point.
        if ("".equals(cmd)){
            Log.e(TAG, "RunCmd is null");
            return false;
        }
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/su");
            OutputStream outputStream = process.getOutputStream();
            outputStream.write(cmd.getBytes());
            // 关闭输入流，su读到结尾后才会执行并退出
            outputStream.close();
            result = process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        // True only when su exits with status 0; I/O errors and interruption return false.
        return result == 0;
    }

    /**
     * Builds a GS v 0 raster command: a header 1D 76 30 m xl xh yl yh followed by the packed row
     * bytes, where the leftmost dot is the most significant bit.
     */
    private static byte[] bitmapToRaster(Bitmap bit, int mode) {
        byte[] result = null;
        int h = 0;
        int w = 0;
        int wblen = 0;
        Bitmap bitnew = null;
        // Values above 4 wrap around: 5 becomes 1 and 8 becomes 0, while 4 itself stays 4.
        if (mode > 4) {
            mode = mode % 4;
        }
        final int PRINTER_MAX_WIDTH = 832;
        w = bit.getWidth();
        h = bit.getHeight();
        int pixel;
        // Wider images are scaled to 832 dots, keeping the aspect ratio. For example, 1000x500
        // becomes 832x416.
        if (w > PRINTER_MAX_WIDTH) {
            w = PRINTER_MAX_WIDTH;
            bitnew = Bitmap.createScaledBitmap(bit, w, PRINTER_MAX_WIDTH * h / bit.getWidth(), true);
            h = bitnew.getHeight();
        } else {
            bitnew = bit;
        }
        // The width is rounded up to a multiple of 32 dots. For example, w=100 gives 128 dots,
        // which is 16 bytes per row.
        wblen = (w + 31) / 8 / 4 * 4 * 8;
        // 添加1D76头8个字节(1D,76,30,m,xl,xh,yl,yh)
        // m 模式，xl xh每行字节数，yl yh行数
        int len = wblen * h / 8 + 8;
        // For w=100 and h=50 this gives len = 16*50+8 = 808, with xl=16, xh=0, yl=50 and yh=0.
        result = new byte[len];
        byte xl = (byte) ((wblen / 8) % 256);
        byte xh = (byte) ((wblen / 8) / 256);
        byte yl = (byte) (h % 256);
        byte yh = (byte) (h / 256);
        result[0] = 0x1D;
        result[1] = 0x76;
        result[2] = 0x30;
        result[3] = (byte) mode;
        result[4] = xl;
        result[5] = xh;
        result[6] = yl;
        result[7] = yh;
        // 取模
        int[] p = new int[8];
        for (int height = 0; height < h; height++) {
            for (int i = 0, mk = 0; i < wblen / 8; i++, mk++) {
                for (int j = 0; j < 8; j++) {
                    if (i * 8 + j < w) {
                        pixel = bitnew.getPixel(i * 8 + j, height);
                    } else {
                        // Padding dots past the image width are treated as opaque white, so they
                        // never print.
                        pixel = 0XFFFFFFFF;
                    }
                    int red = ((pixel & 0x00FF0000) >> 16); // 取高两位
                    int green = ((pixel & 0x0000FF00) >> 8); // 取中两位
                    int blue = pixel & 0x000000FF; // 取低两位
                    int a = ((pixel & 0xFF000000) >>> 24); // 取高两位
                    // A dot prints when the pixel is opaque and all three channels are below 128;
                    // pure opaque black also matches that test.
                    if ((pixel == 0xff000000) || (a == 255 && red < 128 && green < 128 && blue < 128)) {
                        p[j] = 1;
                    } else {
                        p[j] = 0;
                    }
                }
                // mk always equals i, so this is row height, byte i, offset past the 8-byte
                // header.
                result[height * wblen / 8 + 8 + mk] = (byte) (p[0] * 128 + p[1] * 64 + p[2] * 32 + p[3] * 16
                        + p[4] * 8 + p[5] * 4 + p[6] * 2 + p[7]);
            }
        }
        Log.v(TAG, String.format("1D76:%dx%d, %d bytes", wblen, h, len));
        return result;
    }

    /**
     * Accepts only uncompressed 1-bit BMPs. It returns null if the file is missing or unreadable
     * or has a different bit count; otherwise it returns the concatenated ESC * bands.
     */
    private static byte[] readBmpData(String filePath, int mode) {
        // Must come first, because appendBuffer adds onto whatever the previous call left behind.
        buffer = null;
        File bitmapFile = new File(filePath);
        FileInputStream fin;
        try {
            fin = new FileInputStream(bitmapFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        int mk;
        byte vH;
        byte vL;
        byte[] buf = new byte[54];
        byte[] t;
        byte[] allDot;
        int verticalByte = 1; //垂直字节数
        int modeS = 0;  //模式
        //根据不同模式获取不同模式标志字和每次所占的字节数
        switch (mode) {
            case 1:
            case 5:
                verticalByte = 1;//每次一个字节
                modeS = 1;
                break;
            case 2:
            case 6:
                verticalByte = 3;//每次3个字节
                modeS = 32;
                break;
            case 3:
            case 7:
                verticalByte = 3;//每次3个字节
                modeS = 33;
                break;
        }
        try (fin) {
            fin.read(buf, 0, 54);
            // Byte 28 of the BMP header is the low byte of the bits-per-pixel field.
            if (buf[28] != 1) {
                fin.close();
                Log.e(TAG, "the file format is wrong!");
                return null;
            }
            // Reads the little-endian 32-bit width at offset 18, adding 256 to negative bytes. For
            // example, 0x80 becomes 128.
            int width = (buf[18] < 0 ? 256 + buf[18] : buf[18]) +
                    (buf[19] < 0 ? (256 * (256 + buf[19])) : (buf[19] * 256)) +
                    (buf[20] < 0 ? (256 * 256 * (256 + buf[20])) : (buf[20] * 256 * 256)) +
                    (buf[21] < 0 ? (256 * 256 * 256 * (256 + buf[21])) : (buf[21] * 256 * 256 * 256));
            int high = (buf[22] < 0 ? 256 + buf[22] : buf[22]) +
                    (buf[23] < 0 ? (256 * (256 + buf[23])) : (buf[23] * 256)) +
                    (buf[24] < 0 ? (256 * 256 * (256 + buf[24])) : (buf[24] * 256 * 256)) +
                    (buf[25] < 0 ? (256 * 256 * 256 * (256 + buf[25])) : (buf[25] * 256 * 256 * 256));
            // 每行位数补齐到32的倍数，行数补齐到24的倍数
            int lineBits = (width + 31) / 8 / 4 * 4 * 8;
            // Height is rounded up to a multiple of 24 rows so that every band is full. For
            // example, 50 rows becomes 72.
            int allHigh = (high + 23) / 24 * 24;
            allDot = new byte[lineBits * allHigh / 8];
            // Skips the 8-byte two-entry colour table that follows the 54-byte header in a 1-bit
            // BMP.
            fin.read(buf, 0, 8);
            t = new byte[lineBits / 8];
            for (int line = 0; line < allHigh; line++) {
                if (line < high) {
                    fin.read(t, 0, lineBits / 8);
                    // This blanks everything past the image width. For width=100, lineBits=128:
                    // byte 12 keeps its top 4 bits via padBits and bytes 13 to 15 become 0xff.
                    if (width % 8 == 0) {
                        for (int k = 0; k < lineBits / 8 - width / 8; k++) {
                            t[width / 8 + k] = (byte) 0xff;
                        }
                    } else {
                        for (int j = 0; j < lineBits / 8 - width / 8 - 1; j++) {
                            t[width / 8 + 1 + j] = (byte) 0xff;
                        }
                        t[width / 8] = padBits(t[width / 8], width % 8);
                    }
                    // BMP行数据自下而上存放
                    for (int k = 0; k < lineBits / 8; k++) {
                        allDot[(high - line - 1) * (lineBits / 8) + k] = t[k];
                    }
                } else {
                    // Rows added by rounding up to 24 are filled with 0xff, meaning no dots.
                    for (int k = 0; k < lineBits / 8; k++) {
                        allDot[lineBits / 8 * line + k] = (byte) 0xff;
                    }
                }
            }
            fin.close();
            // x and y are the high and low bytes of the dot count per line, so allDotLine equals
            // lineBits.
            int x = lineBits / 256;
            int y = lineBits % 256;
            int allDotLine = x * 256 + y;
            byte[] bt;
            //模式4~7时末尾多加一个LF字符
            int btLen = allDotLine * verticalByte + 5;
            if (mode >= 4 && mode <= 7) {
                btLen++;
            }
            bt = new byte[btLen];
            bt[0] = 0x1B;
            bt[1] = 0x2A;
            bt[2] = (byte) modeS;
            bt[3] = (byte) y;
            bt[4] = (byte) x;
            // Prefills the band body with 0xff; the packing loop below then overwrites every body
            // byte.
            for (int n = 0; n < bt.length - 5; n++) {
                bt[n + 5] = (byte) 0xff;
            }
            byte[] bandColumn;
            byte[] basebyte = {(byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10, (byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01};
            bandColumn = new byte[verticalByte * 8];
            // Bands are 8 or 24 rows tall. Because allHigh is a multiple of 24, the division
            // leaves no partial band.
            for (int i = 0; i < allHigh / 8 / verticalByte; i++) {
                mk = 0;
                for (int l = 0; l < allDotLine / 8; l++) {
                    // Gathers the same byte column from each of the band's 8*verticalByte rows.
                    for (int row = 0; row < verticalByte * 8; row++)
                        bandColumn[row] = allDot[(i * 8 * verticalByte + row) * lineBits / 8 + l];
                    for (int bit = 0; bit < 8; bit++) {
                        for (int v = 0; v < verticalByte; v++) {
                            int k = v * 8;
                            vH = 0x00;
                            if ((bandColumn[k] & basebyte[bit]) == 0)
                                vH = 0x01;
                            vL = 0x00;
                            if ((bandColumn[k + 1] & basebyte[bit]) == 0)
                                vL = 0x01;
                            // Source bits are inverted, so a 0 bit prints a dot. The topmost of
                            // the 8 rows becomes the most significant bit of each vertical byte.
                            bt[mk + 5] = (byte) (vH * 0x80 + vL * 0x40 + ((bandColumn[k + 2] & basebyte[bit]) == 0 ? 0x01 : 0x00) * 0x20 + ((bandColumn[k + 3] & basebyte[bit]) == 0 ? 0x01 : 0x00) * 0x10 + ((bandColumn[k + 4] & basebyte[bit]) == 0 ? 0x01 : 0x00) * 0x08 + ((bandColumn[k + 5] & basebyte[bit]) == 0 ? 0x01 : 0x00) * 0x04 + ((bandColumn[k + 6] & basebyte[bit]) == 0 ? 0x01 : 0x00) * 0x02 + ((bandColumn[k + 7] & basebyte[bit]) == 0 ? 0x01 : 0x00));
                            mk++;
                        }
                    }
                }
                if (mode >= 4 && mode <= 7) {
                    bt[bt.length - 1] = 0x0A;  //末尾发送LF换行
                }
                // bt is reused for the next band; this is only correct because concatArrays copies
                // its contents into a new array.
                appendBuffer(bt);
            }
            Log.v(TAG, String.format("1B2A:%dx%d,%d bytes", lineBits, allHigh, buffer.length));
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Get file data exception!");
            return null;
        }
    }

    /**
     * A null first array is treated as empty, and the result is always a newly allocated array.
     */
    private static byte[] concatArrays(byte[] buffer, byte[] b) {
        byte[] joined = null;
        if (buffer != null) {
            joined = new byte[buffer.length + b.length];
            System.arraycopy(buffer, 0, joined, 0, buffer.length);
            System.arraycopy(b, 0, joined, buffer.length, b.length);
        } else {
            joined = new byte[b.length];
            System.arraycopy(b, 0, joined, 0, b.length);
        }
        return joined;
    }
}
