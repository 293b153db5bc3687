// Stand-in for the Zywell/Xprinter "posprinter" SDK service (net.posprinter.service.PosprinterService),
// which is not on Maven Central. It stands at the device boundary: instead of a Bluetooth printer it
// records every job it is sent under getExternalFilesDir("printouts") as <time>-zywell.bin (the bytes)
// and <time>-zywell.txt (a readable text of them), and it answers as a connected printer with paper.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public class PosprinterService extends Service {

    private static final String TAG = "PosprinterService";

    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder implements IMyBinder {

        private final Handler main = new Handler(Looper.getMainLooper());
        private String address;

        private void answer(TaskCallback callback, boolean ok) {
            main.post(() -> {
                if (ok) {
                    callback.OnSucceed();
                } else {
                    callback.OnFailed();
                }
            });
        }

        @Override
        public void ConnectBtPort(String bluetoothAddress, TaskCallback callback) {
            // Succeeds for any well-formed address with no device behind it, where the SDK opens a
            // Bluetooth link to the printer; the address is kept only so that the later calls can
            // answer.
            boolean ok = bluetoothAddress != null && BluetoothAdapter.checkBluetoothAddress(bluetoothAddress);
            if (ok) {
                address = bluetoothAddress;
            }
            answer(callback, ok);
        }

        @Override
        public void DisconnectCurrentPort(TaskCallback callback) {
            boolean ok = address != null;
            address = null;
            answer(callback, ok);
        }

        @Override
        public void CheckLinkedState(TaskCallback callback) {
            answer(callback, address != null);
        }

        @Override
        public void WriteSendData(TaskCallback callback, ProcessData processData) {
            if (address == null) {
                answer(callback, false);
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            List<byte[]> parts = processData.processDataBeforeSend();
            for (byte[] part : parts) {
                if (part != null) {
                    out.write(part, 0, part.length);
                }
            }
            answer(callback, record(out.toByteArray()));
        }
    }

    /**
     * Each job goes to its own pair of files named by the current milliseconds, and falls back to
     * the internal files directory when external storage is absent; an IOException reports the job
     * to the callback as failed, in place of a printer error.
     */
    private boolean record(byte[] bytes) {
        File dir = getExternalFilesDir("printouts");
        if (dir == null) {
            dir = new File(getFilesDir(), "printouts");
        }
        dir.mkdirs();
        String name = System.currentTimeMillis() + "-zywell";
        try (FileOutputStream bin = new FileOutputStream(new File(dir, name + ".bin"));
             FileOutputStream txt = new FileOutputStream(new File(dir, name + ".txt"))) {
            bin.write(bytes);
            txt.write(readable(bytes).getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            Log.e(TAG, "recording failed", e);
            return false;
        }
        Log.i(TAG, "printed " + bytes.length + " bytes to " + new File(dir, name + ".bin"));
        return true;
    }

    /**
     * windows-1253 text as is, line feeds as new lines, each ESC/GS/DLE/FS command as one tag such
     * as [ESC a 1] (long data such as raster images is summed up by its size).
     */
    static String readable(byte[] bytes) {
        Charset cp = Charset.forName("windows-1253");
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int i = 0;
        while (i < bytes.length) {
            int v = bytes[i] & 0xff;
            if (v == 0x1b || v == 0x1d || v == 0x10 || v == 0x1c) {
                sb.append(new String(text.toByteArray(), cp));
                text.reset();
                // A command cut short by the end of the data is clamped to the bytes that are
                // left, so the tag loop never reads past the array.
                int len = Math.min(commandLength(bytes, i), bytes.length - i);
                sb.append('[').append(v == 0x1b ? "ESC" : v == 0x1d ? "GS" : v == 0x10 ? "DLE" : "FS");
                if (len > 1) {
                    sb.append(' ').append((char) (bytes[i + 1] & 0xff));
                }
                for (int k = i + 2; k < i + Math.min(len, 8); k++) {
                    sb.append(' ').append(bytes[k] & 0xff);
                }
                if (len > 8) {
                    sb.append(" +").append(len - 8).append(" bytes");
                }
                sb.append(']');
                i += len;
            } else if (v == 0x0a) {
                sb.append(new String(text.toByteArray(), cp)).append('\n');
                text.reset();
                i++;
            } else if (v < 0x20) {
                sb.append(new String(text.toByteArray(), cp));
                text.reset();
                if (v != 0x0d) {
                    sb.append(String.format("[%02X]", v));
                }
                i++;
            } else {
                text.write(v);
                i++;
            }
        }
        sb.append(new String(text.toByteArray(), cp));
        return sb.toString();
    }

    private static int at(byte[] bytes, int index) {
        return index < bytes.length ? bytes[index] & 0xff : 0;
    }

    /**
     * Length of the ESC/POS command starting at i, its prefix byte included.
     */
    private static int commandLength(byte[] b, int i) {
        int prefix = at(b, i);
        int c = at(b, i + 1);
        if (prefix == 0x1b) {
            switch (c) {
                case '@':
                case '2':
                    return 2;
                case 'p':
                    return 5;
                case '$':
                    return 4;
                case '*':
                    return 5 + (at(b, i + 3) + 256 * at(b, i + 4)) * (at(b, i + 2) >= 32 ? 3 : 1);
                default:
                    return 3;
            }
        } else if (prefix == 0x1d) {
            switch (c) {
                case 'L':
                case 'W':
                case 'P':
                case '$':
                    return 4;
                case 'V':
                    return at(b, i + 2) >= 65 ? 4 : 3;
                case 'k':
                    if (at(b, i + 2) <= 6) {
                        int end = i + 3;
                        while (end < b.length && b[end] != 0) {
                            end++;
                        }
                        return end - i + 1;
                    }
                    return 4 + at(b, i + 3);
                case 'v':
                    // For example, GS v with 30 bytes a row and 120 rows counts 8 + 30 * 120 =
                    // 3608 bytes, so the whole raster image shows as one tag.
                    return 8 + (at(b, i + 4) + 256 * at(b, i + 5)) * (at(b, i + 6) + 256 * at(b, i + 7));
                case '(':
                    return 5 + at(b, i + 3) + 256 * at(b, i + 4);
                default:
                    return 3;
            }
        } else if (prefix == 0x1c && (c == '&' || c == '.')) {
            return 2;
        }
        return 3;
    }
}
