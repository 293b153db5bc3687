package printing;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ESC/POS byte sequences for printer.Printer. A builder returns {-5} when its input cannot be
 * printed. Text is encoded with the charset given to setCharset.
 */
public class CommandBuilder {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte FS = 0x1C;

    /**
     * UPOS style escapes inside text: ESC|[!][number][letters]Type, for example ESC|bC, ESC|!uC,
     * ESC|cA, ESC|2hC, ESC|3lF, ESC|N.
     */
    private static final Pattern UPOS_ESCAPE = Pattern.compile("ESC\\|(!?)(\\d*)([a-z]*)([A-Z])");

    private static String charset = null;

    private static final byte[] INVALID = {-5};

    public static void setCharset(String name) {
        charset = name;
    }

    private static byte[] encode(String text) {
        if (charset != null) {
            try {
                return text.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return text.getBytes();
    }

    // ESC @
    public static byte[] buildInit() {
        return new byte[]{ESC, 0x40};
    }

    /**
     * GS v 0 raster image; mode 0-3 = normal, double width, double height, quadruple.
     */
    public static byte[] buildImage(Bitmap bitmap, int mode) {
        if (bitmap == null || mode < 0) {
            return INVALID;
        }
        return ThermalPrinterUtil.convertBitmap(bitmap, mode);
    }

    /**
     * ESC p m t1 t2: pulse to the cash drawer on connector pin m (0 = pin 2, 1 = pin 5).
     */
    public static byte[] buildCashDrawerPulse(int pin) {
        return new byte[]{ESC, 0x70, (byte) pin, 0x19, (byte) 0xFA};
    }

    /**
     * One-dimensional barcode: symbology 101 UPC-A, 102 UPC-E, 103/104 EAN-13/JAN-13 (12 digits),
     * 105/106 EAN-8/JAN-8 (7 digits), 107 CODE39, 108 ITF, 109 CODABAR, 110 CODE93, 111/112
     * CODE128; height in dots; width = module width 2-6 (other values leave the printer's 3); hri =
     * position of the human readable text (0 none, 1 above, 2 below, 3 both).
     */
    public static byte[] buildBarcode(String data, int symbology, int height, int width, int hri) {
        if (data == null || data.isEmpty()) {
            return INVALID;
        }
        int m;
        String content = data;
        switch (symbology) {
            case 101: m = 65; break;
            case 102: m = 66; break;
            case 103:
            case 104: m = 67; break;
            case 105:
            case 106: m = 68; break;
            case 107: m = 69; break;
            case 108: m = 70; break;
            case 109: m = 71; break;
            case 110: m = 72; break;
            case 111:
            case 112:
                m = 73;
                content = "{B" + data;
                break;
            default:
                return INVALID;
        }
        if (content.length() > 255) {
            return INVALID;
        }
        int module = (width >= 2 && width <= 6) ? width : 3;
        byte[] body = encode(content);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{GS, 0x68, (byte) height, GS, 0x77, (byte) module, GS, 0x48, (byte) hri, GS, 0x6B, (byte) m, (byte) body.length}, 0, 13);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /**
     * Text with UPOS escapes turned into ESC/POS commands.
     */
    public static byte[] buildText(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Matcher matcher = UPOS_ESCAPE.matcher(text);
        int widthScale = 1;
        int heightScale = 1;
        int last = 0;
        while (matcher.find()) {
            byte[] plain = encode(text.substring(last, matcher.start()));
            out.write(plain, 0, plain.length);
            last = matcher.end();
            boolean off = !matcher.group(1).isEmpty();
            int number = matcher.group(2).isEmpty() ? -1 : Integer.parseInt(matcher.group(2));
            String letters = matcher.group(3);
            String type = matcher.group(4);
            byte[] command = null;
            if (type.equals("N")) {
                widthScale = 1;
                heightScale = 1;
                command = new byte[]{ESC, 0x45, 0, ESC, 0x2D, 0, GS, 0x21, 0, GS, 0x42, 0, ESC, 0x72, 0, ESC, 0x61, 0};
            } else if (type.equals("A")) {
                int align = letters.equals("c") ? 1 : letters.equals("r") ? 2 : 0;
                command = new byte[]{ESC, 0x61, (byte) align};
            } else if (type.equals("F") && letters.equals("l")) {
                command = new byte[]{ESC, 0x64, (byte) (number < 0 ? 1 : number)};
            } else if (type.equals("P")) {
                command = letters.equals("f") ? new byte[]{GS, 0x56, 0x42, 0} : new byte[]{GS, 0x56, (byte) (number >= 0 && number < 100 ? 1 : 0)};
            } else if (type.equals("B")) {
                command = new byte[]{FS, 0x70, (byte) (number < 0 ? 1 : number), 0};
            } else if (type.equals("C")) {
                if (letters.equals("b")) {
                    command = new byte[]{ESC, 0x45, (byte) (off ? 0 : 1)};
                } else if (letters.equals("u")) {
                    command = new byte[]{ESC, 0x2D, (byte) (off ? 0 : number < 0 ? 1 : number)};
                } else if (letters.equals("rv")) {
                    command = new byte[]{GS, 0x42, (byte) (off ? 0 : 1)};
                } else if (letters.equals("r")) {
                    command = new byte[]{ESC, 0x72, (byte) (off ? 0 : 1)};
                } else if (letters.equals("h") || letters.equals("v")) {
                    int scale = Math.max(1, Math.min(8, number < 0 ? 1 : number));
                    if (letters.equals("h")) {
                        widthScale = scale;
                    } else {
                        heightScale = scale;
                    }
                    command = new byte[]{GS, 0x21, (byte) (((widthScale - 1) << 4) | (heightScale - 1))};
                } else if (letters.isEmpty() && number >= 1 && number <= 4) {
                    // 1 normal, 2 double width, 3 double height, 4 double width and height
                    widthScale = (number == 2 || number == 4) ? 2 : 1;
                    heightScale = (number == 3 || number == 4) ? 2 : 1;
                    command = new byte[]{GS, 0x21, (byte) (((widthScale - 1) << 4) | (heightScale - 1))};
                }
            }
            if (command != null) {
                out.write(command, 0, command.length);
            }
        }
        byte[] rest = encode(text.substring(last));
        out.write(rest, 0, rest.length);
        return out.toByteArray();
    }

    /**
     * Two-dimensional symbol: type 50 PDF417, 51 QR code (model 2, error level M).
     */
    public static byte[] build2dCode(int type, String data) {
        byte cn;
        if (type == 50) {
            cn = 48;
        } else if (type == 51) {
            cn = 49;
        } else {
            return INVALID;
        }
        if (data == null || data.isEmpty()) {
            return INVALID;
        }
        byte[] body = encode(data);
        int storeLength = body.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] setup;
        if (cn == 49) {
            setup = new byte[]{
                    GS, 0x28, 0x6B, 4, 0, 49, 65, 50, 0,
                    GS, 0x28, 0x6B, 3, 0, 49, 67, 6,
                    GS, 0x28, 0x6B, 3, 0, 49, 69, 49};
        } else {
            setup = new byte[]{
                    GS, 0x28, 0x6B, 3, 0, 48, 65, 0,
                    GS, 0x28, 0x6B, 3, 0, 48, 67, 3,
                    GS, 0x28, 0x6B, 3, 0, 48, 68, 3,
                    GS, 0x28, 0x6B, 4, 0, 48, 69, 48, 1};
        }
        out.write(setup, 0, setup.length);
        out.write(new byte[]{GS, 0x28, 0x6B, (byte) (storeLength % 256), (byte) (storeLength / 256), cn, 80, 48}, 0, 8);
        out.write(body, 0, body.length);
        out.write(new byte[]{GS, 0x28, 0x6B, 3, 0, cn, 81, 48}, 0, 8);
        return out.toByteArray();
    }

    /**
     * A 1-bit BMP file printed as ESC * bands; mode 0-3, and 4-7 with a line feed after each band.
     */
    public static byte[] buildBmpFile(String path, int mode) {
        byte[] data = ThermalPrinterUtil.loadBmpFile(path, mode);
        return data == null ? INVALID : data;
    }

    // Plain text, no escapes
    public static byte[] buildPlainText(String text) {
        return encode(text);
    }

    // GS V m: cut, m = '0' full, '1' partial
    public static byte[] buildCutWithMode(int mode) {
        return new byte[]{GS, 0x56, (byte) mode};
    }

    // ESC ! n: print mode (font B, emphasized, double height/width, underline)
    public static byte[] buildTextSize(int mode) {
        return new byte[]{ESC, 0x21, (byte) mode};
    }

    // ESC 3 n: line spacing in dots
    public static byte[] buildLineSpacing(int dots) {
        return new byte[]{ESC, 0x33, (byte) dots};
    }

    // ESC d n: print and feed n lines
    public static byte[] buildFeedLines(int lines) {
        return new byte[]{ESC, 0x64, (byte) lines};
    }

    // ESC a n: 0 left, 1 center, 2 right
    public static byte[] buildAlign(int align) {
        return new byte[]{ESC, 0x61, (byte) align};
    }

    // GS V 66 0: feed to the cutter and cut
    public static byte[] buildCut() {
        return new byte[]{GS, 0x56, 0x42, 0};
    }

    // GS FF: feed the paper to the next mark
    public static byte[] buildMarkFeed() {
        return new byte[]{GS, 0x0C};
    }

    /**
     * Text with its alignment (0 left, 1 center, 2 right), attributes (1 font B, 2 bold,
     * 4 underline, 8 reverse) and size (GS ! n: high nibble width, low nibble height). The
     * attributes and size are set back to normal after the text.
     */
    public static byte[] buildFormattedText(String text, int align, int attribute, int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] before = {
                ESC, 0x61, (byte) align,
                ESC, 0x4D, (byte) ((attribute & 1) != 0 ? 1 : 0),
                ESC, 0x45, (byte) ((attribute & 2) != 0 ? 1 : 0),
                ESC, 0x2D, (byte) ((attribute & 4) != 0 ? 1 : 0),
                GS, 0x42, (byte) ((attribute & 8) != 0 ? 1 : 0),
                GS, 0x21, (byte) size};
        out.write(before, 0, before.length);
        byte[] body = encode(text);
        out.write(body, 0, body.length);
        byte[] after = {ESC, 0x4D, 0, ESC, 0x45, 0, ESC, 0x2D, 0, GS, 0x42, 0, GS, 0x21, 0};
        out.write(after, 0, after.length);
        return out.toByteArray();
    }
}
