package ports;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import printing.ThermalPrinterUtil;

/**
 * Printer on a serial line of the device (/dev/ttySn and the like). The line speed is set with
 * stty as root, the same way the SDK opens file permissions.
 */
public class SerialPort extends Port {

    private static final String[] DEVICE_PREFIXES = {"ttyS", "ttyUSB", "ttyMT", "s3c2410_serial"};

    private final String device;
    private final int baudRate;
    private FileInputStream in;
    private FileOutputStream out;

    /**
     * device is a full path, a bare number (ttyS number) or a name under /dev.
     */
    public SerialPort(String device, int baudRate) {
        this.device = device;
        this.baudRate = baudRate;
    }

    private String devicePath() {
        if (device.startsWith("/")) {
            return device;
        }
        if (device.matches("[0-9]+")) {
            return "/dev/ttyS" + device;
        }
        return "/dev/" + device;
    }

    @Override
    public int open() {
        String path = devicePath();
        File file = new File(path);
        if (!file.canRead() || !file.canWrite()) {
            ThermalPrinterUtil.runCommand("chmod 666 '" + path.replace("'", "'\\''") + "'\nexit\n");
        }
        ThermalPrinterUtil.runCommand("stty -F '" + path.replace("'", "'\\''") + "' " + baudRate + " raw -echo\nexit\n");
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(file);
            state = STATE_OPEN;
            return 0;
        } catch (IOException e) {
            Log.e("ZQPrinterSDK", "Serial open failed: " + e.getMessage());
            close();
            return -1;
        }
    }

    @Override
    public void close() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        in = null;
        out = null;
        state = STATE_CLOSED;
    }

    @Override
    public int write(byte[] data) {
        if (out == null) {
            return -1;
        }
        try {
            out.write(data);
            out.flush();
            return data.length;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int length, int timeout) {
        return readStream(in, buffer, length, timeout);
    }

    @Override
    public void clearReadBuffer() {
        skipAvailable(in);
    }

    /**
     * The serial devices present under /dev, as full paths.
     */
    @Override
    public String[] listDevices(boolean blocking) {
        List<String> devices = new ArrayList<>();
        String[] names = new File("/dev").list();
        if (names != null) {
            for (String name : names) {
                for (String prefix : DEVICE_PREFIXES) {
                    if (name.startsWith(prefix)) {
                        devices.add("/dev/" + name);
                        break;
                    }
                }
            }
        }
        return devices.toArray(new String[0]);
    }
}
