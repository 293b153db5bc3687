package ports;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes everything sent to the printer into dir/ZQPrinterSDK.dat, appending across connections.
 * A file gives no replies, so read() returns 0 bytes.
 */
public class FilePort extends StreamPort {

    public static final String FILE_NAME = "ZQPrinterSDK.dat";

    private final File file;

    public FilePort(String dir) {
        this.file = new File(dir, FILE_NAME);
    }

    @Override
    public int open() {
        try {
            out = new FileOutputStream(file, true);
            state = STATE_OPEN;
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int length, int timeout) {
        return out == null ? -1 : 0;
    }
}
