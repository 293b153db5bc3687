// Stand-in for the paper of the Zonerich ZQ receipt printer, which is not available here.
// printer.Printer sends every non-USB address to ports.FilePort (its address patterns are blank),
// and FilePort appends the printer's bytes to <dir>/ZQPrinterSDK.dat: that file is the record.
// This reads the record back as a readable text, <dir>/ZQPrinterSDK.txt: windows-1253 text as
// printed, ESC/POS commands as tags such as [ESC a 1] or [GS v 0: 48x120 raster].
// For the start driver and the tests; the app does not call it.
package ports;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class ZqPrintout {

    /**
     * Writes dir/ZQPrinterSDK.txt from dir/ZQPrinterSDK.dat and returns it.
     */
    public static File writeText(File dir) throws IOException {
        // Throws NoSuchFileException if nothing has been printed yet, and each call replaces the
        // earlier text file.
        byte[] bytes = Files.readAllBytes(new File(dir, FilePort.FILE_NAME).toPath());
        File text = new File(dir, "ZQPrinterSDK.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write(readable(bytes).getBytes(Charset.forName("UTF-8")));
        }
        return text;
    }

    public static String readable(byte[] b) {
        Charset cp = Charset.forName("windows-1253");
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < b.length) {
            int v = b[i] & 0xff;
            if (v == 0x0a) {
                sb.append('\n');
                i++;
            } else if (v == 0x0d) {
                i++;
            } else if (v == 0x1b && i + 1 < b.length) {
                i = esc(b, i, sb);
            } else if (v == 0x1d && i + 1 < b.length) {
                i = gs(b, i, sb);
            } else if (v == 0x1c && i + 3 < b.length && b[i + 1] == 0x70) {
                sb.append("[FS p ").append(b[i + 2] & 0xff).append(']');
                i += 4;
            } else if (v == 0x10 && i + 2 < b.length && b[i + 1] == 0x04) {
                sb.append("[DLE EOT ").append(b[i + 2] & 0xff).append(']');
                i += 3;
            } else if (v < 0x20) {
                sb.append(String.format("[%02X]", v));
                i++;
            } else {
                int start = i;
                while (i < b.length && (b[i] & 0xff) >= 0x20) {
                    i++;
                }
                sb.append(new String(b, start, i - start, cp));
            }
        }
        return sb.toString();
    }

    private static int arg(byte[] b, int i) {
        return i < b.length ? b[i] & 0xff : 0;
    }

    private static int esc(byte[] b, int i, StringBuilder sb) {
        char c = (char) arg(b, i + 1);
        if (c == '@') {
            sb.append("[ESC @]");
            return i + 2;
        }
        if (c == '*') {
            int dots = arg(b, i + 3) + 256 * arg(b, i + 4);
            int m = arg(b, i + 2);
            int len = dots * (m >= 32 ? 3 : 1);
            sb.append("[ESC * ").append(m).append(": ").append(dots).append(" dot band]");
            return i + 5 + len;
        }
        if (c == 'p') {
            sb.append("[ESC p ").append(arg(b, i + 2)).append(" drawer]");
            return i + 5;
        }
        sb.append("[ESC ").append(c).append(' ').append(arg(b, i + 2)).append(']');
        return i + 3;
    }

    private static int gs(byte[] b, int i, StringBuilder sb) {
        char c = (char) arg(b, i + 1);
        switch (c) {
            case 'v': {
                int bytesPerRow = arg(b, i + 4) + 256 * arg(b, i + 5);
                int rows = arg(b, i + 6) + 256 * arg(b, i + 7);
                sb.append("[GS v 0: ").append(bytesPerRow * 8).append('x').append(rows).append(" raster]");
                // For example, 48 bytes a row and 120 rows read as 384x120, and the next command
                // starts 8 + 5760 bytes on.
                return i + 8 + bytesPerRow * rows;
            }
            case 'k': {
                int m = arg(b, i + 2);
                int start = m >= 65 ? i + 4 : i + 3;
                int end = m >= 65 ? start + arg(b, i + 3) : start;
                while (m < 65 && end < b.length && b[end] != 0) {
                    end++;
                }
                sb.append("[GS k ").append(m).append(": ").append(new String(b, start, Math.min(end, b.length) - start, Charset.forName("US-ASCII"))).append(']');
                // Values of m from 65 up carry a length byte; lower ones end at a zero byte, which
                // is skipped as well.
                return m >= 65 ? end : end + 1;
            }
            case '(': {
                int len = arg(b, i + 3) + 256 * arg(b, i + 4);
                int fn = arg(b, i + 6);
                if (fn == 80) {
                    sb.append("[GS ( k store: ").append(new String(b, i + 8, Math.max(0, Math.min(len - 3, b.length - i - 8)), Charset.forName("UTF-8"))).append(']');
                } else {
                    sb.append("[GS ( k ").append(arg(b, i + 5)).append(' ').append(fn).append(']');
                }
                return i + 5 + len;
            }
            case 'V':
                if (arg(b, i + 2) == 65 || arg(b, i + 2) == 66) {
                    sb.append("[GS V ").append(arg(b, i + 2)).append(" cut]");
                    return i + 4;
                }
                sb.append("[GS V ").append(arg(b, i + 2)).append(" cut]");
                return i + 3;
            case 0x0c:
                sb.append("[GS FF]");
                return i + 2;
            case 'L':
            case 'W':
                sb.append("[GS ").append(c).append(' ').append(arg(b, i + 2) + 256 * arg(b, i + 3)).append(']');
                return i + 4;
            default:
                sb.append("[GS ").append(c).append(' ').append(arg(b, i + 2)).append(']');
                return i + 3;
        }
    }
}
