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
public class SerialPort extends StreamPort {

    private static final String[] DEVICE_PREFIXES = {"ttyS", "ttyUSB", "ttyMT", "s3c2410_serial"};

    private final String device;
    private final int baudRate;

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
