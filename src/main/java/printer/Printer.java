/*
 * Holds one printer connection and turns each public call into a byte command from CommandBuilder,
 * writes it to the shared port field, and reports the outcome as an int: usually 0 for success, -1
 * when no port has been set, -2 for a short write, and -5 when a builder rejects its input.
 * connect picks a Port implementation from the address text, closes the old port, stores the new
 * one and opens it. Every send, read and status method then uses that port. Between
 * beginTransaction and endTransaction, writeBytes collects commands in a buffer, and
 * endTransaction sends them in a single write. Read and status methods always go to the port
 * directly, even while a transaction is open.
 */
package printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import printing.CommandBuilder;
import printing.ThermalPrinterUtil;

import ports.BlePort;
import ports.BluetoothPort;
import ports.FilePort;
import ports.Port;
import ports.SerialPort;
import ports.TcpPort;
import ports.UsbPort;

public class Printer {

    /**
     * Null until connect assigns a port; closePort closes it but keeps the reference, so later
     * sends pass the null check and rely on the port's own write result.
     */
    private Port port = null;
    /**
     * Passed to listDevices during discovery; nothing in this class changes it from false.
     */
    private boolean blocking = false;
    /**
     * Set by startTransaction and cleared only by a commit that writes in full or finds nothing
     * buffered; while true, writeBytes buffers instead of writing.
     */
    private boolean inTransaction = false;
    /**
     * Null when nothing has been buffered; grows with each command sent during a transaction.
     */
    private byte[] transactionBuffer = null;

    public Printer() {
        System.setProperty("file.encoding", "");
    }

    public static String getVersion() {
        return "2.11";
    }

    /**
     * Null chunks are skipped, so the buffer stays null if only null chunks arrive; the first real
     * append passes a null buffer to concat.
     */
    private void appendTransaction(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        transactionBuffer = ThermalPrinterUtil.concat(transactionBuffer, bytes);
    }

    // While a transaction is open, data is buffered instead of written to the port
    private int writeBytes(byte[] bytes) {
        if (inTransaction) {
            appendTransaction(bytes);
            // Reports the full length so callers comparing against the command length see success;
            // real write failures show up only when the transaction is committed.
            return bytes.length;
        }
        return port.write(bytes);
    }

    /**
     * Type picks the probe port: 0 TCP on 9100, 1 Bluetooth, 2 USB (needs a context), 3 serial at
     * 9600, 4 file; any other type, or USB without a context, returns null.
     */
    private String[] searchPorts(int type, Context context) {
        Port searchPort = null;
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type == 3) {
                        searchPort = new SerialPort("", 9600);
                    } else if (type == 4) {
                        searchPort = new FilePort("");
                    }
                } else if (context != null) {
                    searchPort = new UsbPort(context, 0);
                } else {
                    Log.e("ZQPrinterSDK", "Context is null");
                }
            } else {
                searchPort = new BluetoothPort(context, "");
            }
        } else {
            searchPort = new TcpPort("", 9100);
        }
        if (searchPort != null) {
            return searchPort.listDevices(blocking);
        }
        return null;
    }

    /**
     * A buffer left by an earlier transaction that was never committed is discarded here; the
     * method always returns 0.
     */
    private int startTransaction() {
        if (transactionBuffer != null) {
            Log.e("ZQPrinterSDK", "Transaction is not null");
            transactionBuffer = null;
        }
        inTransaction = true;
        return 0;
    }

    /**
     * Returns -5 when no transaction is open. A short write returns -2 but keeps both the buffer
     * and the flag, so endTransaction can be retried. An empty transaction clears the flag and
     * also returns -2.
     */
    private int commitTransaction() {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        } else if (!inTransaction) {
            return -5;
        } else {
            byte[] buffer = transactionBuffer;
            if (buffer != null) {
                if (port.write(buffer) == transactionBuffer.length) {
                    transactionBuffer = null;
                    inTransaction = false;
                    return 0;
                }
            } else {
                Log.e("ZQPrinterSDK", "No Transaction to print");
                inTransaction = false;
            }
            return -2;
        }
    }

    /**
     * Returns 0 whether or not a port existed; the closed port stays in the field.
     */
    private int resetPort() {
        Port currentPort = port;
        if (currentPort == null) {
            return 0;
        }
        currentPort.close();
        return 0;
    }

    private int connectPort(String address, Context context) {
        // The current port is closed before the address is parsed, so even a rejected address (-5)
        // leaves the old connection closed.
        resetPort();
        String upperCase = address.toUpperCase().trim();
        Log.i("ZQPrinterSDK", "Connect:" + upperCase);
        if (Pattern.compile("").matcher(upperCase).matches()) {
            Log.i("ZQPrinterSDK", "connect WIFI");
            int colonIndex = upperCase.indexOf(58, 0);
            if (colonIndex <= 0) {
                Log.e("ZQPrinterSDK", "Param Error");
                return -5;
            }
            port = new TcpPort(upperCase.substring(0, colonIndex), Integer.parseInt(upperCase.substring(colonIndex + 1, upperCase.length())));
        } else if (Pattern.compile("").matcher(upperCase).matches()) {
            // Built first as a classic Bluetooth port so isBle can inspect the device; if it
            // reports BLE, a BlePort for the same address replaces it.
            port = new BluetoothPort(context, upperCase);
            if (port.isBle()) {
                port = null;
                port = new BlePort(context, upperCase);
                Log.i("ZQPrinterSDK", "connect BLE");
            } else {
                Log.i("ZQPrinterSDK", "connect Bluetooth");
            }
        } else if (Pattern.compile("").matcher(upperCase).matches()) {
            Log.i("ZQPrinterSDK", "connect Serial Port");
            int colonIndex = upperCase.indexOf(58, 0);
            if (colonIndex <= 0) {
                Log.e("ZQPrinterSDK", "Param Error");
                return -5;
            }
            // The device part has "TTYS" removed, and "S3C2410_SERIAL" is turned back to lowercase
            // because the address was uppercased; e.g. "S3C2410_SERIAL1:115200" opens
            // "s3c2410_serial1" at 115200.
            port = new SerialPort(upperCase.substring(0, colonIndex).replace("TTYS", "").replace("", "").replace("S3C2410_SERIAL", "s3c2410_serial"), Integer.parseInt(upperCase.substring(colonIndex + 1, upperCase.length())));
        } else if (Pattern.compile("USB[0-9]").matcher(upperCase).matches()) {
            Log.i("ZQPrinterSDK", "connect USB");
            if (context == null) {
                Log.e("ZQPrinterSDK", "Context is null");
                return -5;
            }
            port = new UsbPort(context, Integer.parseInt(upperCase.replace("USB", "")));
        } else {
            // Uses the trimmed original address rather than the uppercased copy, since file paths
            // are case-sensitive.
            String folder = address.trim();
            Log.i("ZQPrinterSDK", String.format("Write to file:%s%sZQPrinterSDK.dat", folder, File.separator));
            File file = new File(folder, FilePort.FILE_NAME);
            // When the target file is missing and not writable, chmod is run on the folder through
            // the shell before the file is created; failure to create it returns -5.
            if (!file.exists()) {
                if (!file.canWrite()) {
                    // Quote the path so it is passed to the shell as a single argument
                    ThermalPrinterUtil.runCommand("chmod 777 '" + folder.replace("'", "'\\''") + "'\nexit\n");
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("ZQPrinterSDK", "Param Error");
                    return -5;
                }
            }
            port = new FilePort(folder);
        }
        // The result comes from the chosen port's open; the field is assigned even when open
        // fails.
        return port.open();
    }

    private int sendInitCommand() {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildInit();
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendBitmap(Bitmap bitmap, int mode) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        // Builders signal rejected input with a one-byte array holding -5; that is returned as-is
        // and nothing is written or buffered.
        byte[] hImageData = CommandBuilder.buildImage(bitmap, mode);
        if (hImageData.length == 1 && hImageData[0] == -5) {
            return -5;
        }
        if (writeBytes(hImageData) == hImageData.length) {
            return 0;
        }
        return -2;
    }

    private int sendCashDrawerCommand(int pin) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildCashDrawerPulse(pin);
        if (writeBytes(command) == command.length) {
            return 0;
        }
        // Unlike the other senders, a short write here returns -1, not -2.
        return -1;
    }

    private int sendBarcodeCommand(String data, int symbology, int height, int width, int hri) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildBarcode(data, symbology, height, width, hri);
        // Same one-byte -5 rejection signal as the image path.
        if (command.length == 1 && command[0] == -5) {
            return -5;
        }
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendStringCommand(String text) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildText(text);
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int send2dCodeCommand(int type, String data) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.build2dCode(type, data);
        if (command.length == 1 && command[0] == -5) {
            return -5;
        }
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendBmpFileCommand(String path, int mode) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildBmpFile(path, mode);
        if (command.length == 1 && command[0] == -5) {
            return -5;
        }
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendPlainTextCommand(String text) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildPlainText(text);
        // Goes through writeBytes, so during a transaction this is buffered and always reports
        // success.
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendCutWithModeCommand(int mode) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildCutWithMode(mode);
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendTextSizeCommand(int value) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildTextSize(value);
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendLineSpacingCommand(int value) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildLineSpacing(value);
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendFeedLinesCommand(int lines) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        } else if (lines == 0) {
            return 0;
        } else {
            byte[] command = CommandBuilder.buildFeedLines(lines);
            if (writeBytes(command) == command.length) {
                return 0;
            }
            return -2;
        }
    }

    private int sendAlignCommand(int value) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildAlign(value);
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendCutCommand() {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildCut();
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendMarkFeedCommand() {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        byte[] command = CommandBuilder.buildMarkFeed();
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    private int sendBytes(byte[] data) {
        // Passes the full length, so this path never truncates.
        return sendBytesLimited(data, data.length);
    }

    private int sendBytesLimited(byte[] data, int length) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        // A length of 0 means the whole array. A smaller length sends a prefix, e.g. 10 bytes with
        // length 4 send the first four. A larger length sends the array unchanged, since nothing
        // is padded.
        if (length == 0) {
            length = data.length;
        }
        if (data.length > length) {
            byte[] truncated = new byte[length];
            System.arraycopy(data, 0, truncated, 0, length);
            data = truncated;
        }
        if (writeBytes(data) == data.length) {
            return 0;
        }
        return -2;
    }

    /**
     * Reads straight from the port and returns its count; buffered transaction data is not
     * affected.
     */
    private int readPort(byte[] buffer, int length, int timeout) {
        if (port != null) {
            return port.read(buffer, length, timeout);
        }
        Log.e("ZQPrinterSDK", "port is null");
        return -1;
    }

    /**
     * Types 1 to 5 first write, check the write count, then read a fixed-size reply of 84, 45,
     * 112, 122 or 150 bytes, returning it only on an exact count. Type 6 skips the write and
     * returns the whole 242-byte array once any byte arrives, with unread slots left zero. Other
     * types or failures return null.
     */
    private byte[] readResponse(int type, int timeout) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return null;
        } else if (type == 1) {
            if (port.write(new byte[0]) == 6) {
                byte[] response1 = new byte[84];
                if (port.read(response1, 84, timeout) == 84) {
                    return response1;
                }
            }
        } else if (type == 2) {
            if (port.write(new byte[0]) == 6) {
                byte[] response2 = new byte[45];
                if (port.read(response2, 45, timeout) == 45) {
                    return response2;
                }
            }
        } else if (type == 3) {
            if (port.write(new byte[0]) == 6) {
                byte[] response3 = new byte[112];
                if (port.read(response3, 112, timeout) == 112) {
                    return response3;
                }
            }
        } else if (type == 4) {
            if (port.write(new byte[0]) == 6) {
                byte[] response4 = new byte[122];
                if (port.read(response4, 122, timeout) == 122) {
                    return response4;
                }
            }
        } else if (type == 5) {
            if (port.write(new byte[0]) == 6) {
                byte[] response5 = new byte[150];
                if (port.read(response5, 150, timeout) == 150) {
                    return response5;
                }
            }
        } else if (type == 6) {
            byte[] response6 = new byte[242];
            if (port.read(response6, 242, timeout) > 0) {
                return response6;
            }
        }
        return null;
    }

    /**
     * Returns -4 for a closed port, -3 for a null port or a failed write or read, -2 when the
     * reply byte is 114, and 0 for any other byte.
     */
    private int readStatusCode() {
        String message;
        Port currentPort = port;
        if (currentPort != null) {
            if (currentPort.getState() == Port.STATE_CLOSED) {
                return -4;
            }
            // Stale input is dropped first so an earlier unread byte is not taken as the status
            // reply.
            port.clearReadBuffer();
            if (port.write(new byte[0]) == 3) {
                byte[] response = new byte[2];
                if (port.read(response, 1, 1000) == 1) {
                    return response[0] == 114 ? -2 : 0;
                }
                message = "Read error";
            } else {
                message = "Write error";
            }
        } else {
            message = "Port is null";
        }
        Log.e("ZQPrinterSDK", message);
        return -3;
    }

    // Maps the third byte of the 4-byte reply to a power level code 700..704
    private int readPowerCode() {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        // Same stale-input clearing as the status check; a failed write returns -2 and a short
        // read returns -3.
        port.clearReadBuffer();
        if (port.write(new byte[0]) == 3) {
            byte[] response = new byte[5];
            if (port.read(response, 4, 1000) != 4) {
                return -3;
            }
            byte header = response[0];
            // A reply starting with 17 is logged, and its fourth byte is shifted into the third
            // slot before mapping; leftover input is cleared.
            if (header == 17) {
                Log.e("ZQPrinterSDK", String.format("", new Object[]{Byte.valueOf(response[0]), Byte.valueOf(response[1]), Byte.valueOf(response[2]), Byte.valueOf(response[3])}));
                response[2] = response[3];
                port.clearReadBuffer();
            }
            byte status = response[2];
            if (status == 48) {
                return 700;
            }
            if (status == 49) {
                return 701;
            }
            if (status == 50) {
                return 702;
            }
            if (status == 51) {
                return 703;
            }
            // E.g. a third byte of 50 yields 702; anything outside 48..52 yields -3.
            return status == 52 ? 704 : -3;
        }
        return -2;
    }

    public int beginTransaction() {
        return startTransaction();
    }

    public int connect(String address, Context context) {
        return connectPort(address, context);
    }

    public int closePort() {
        return resetPort();
    }

    public int sendReset() {
        return sendInitCommand();
    }

    public int sendPlainText(String text) {
        return sendPlainTextCommand(text);
    }

    public int sendBarcode(String data, int symbology, int height, int width, int hri) {
        return sendBarcodeCommand(data, symbology, height, width, hri);
    }

    public int sendText(String text) {
        return sendStringCommand(text);
    }

    public int sendImage(Bitmap bitmap, int mode) {
        return sendBitmap(bitmap, mode);
    }

    public int sendBmpFile(String path, int mode) {
        return sendBmpFileCommand(path, mode);
    }

    public int send2dCode(int type, String data) {
        return send2dCodeCommand(type, data);
    }

    public int setCharset(String charset) {
        return applyCharset(charset);
    }

    /**
     * Stores the charset in CommandBuilder, where it applies to later builds for every Printer; no
     * port is needed and the result is always 0.
     */
    private int applyCharset(String charset) {
        CommandBuilder.setCharset(charset);
        return 0;
    }

    public int cutPaperWithMode(int mode) {
        return sendCutWithModeCommand(mode);
    }

    public int sendRaw(byte[] data) {
        return sendBytes(data);
    }

    public String[] discoverPorts(int type, Context context) {
        return searchPorts(type, context);
    }

    public byte[] readTrack(int type, int timeout) {
        return readResponse(type, timeout);
    }

    public int readBytes(byte[] buffer, int length, int timeout) {
        return readPort(buffer, length, timeout);
    }

    public int getStatus() {
        return readStatusCode();
    }

    public int readPowerStatus() {
        return readPowerCode();
    }

    public int openCashDrawer(int pin) {
        return sendCashDrawerCommand(pin);
    }

    /**
     * Uses pin 0.
     */
    public int openCashDrawer() {
        return openCashDrawer(0);
    }

    public int sendFormattedText(String text, int align, int attribute, int size) {
        return sendFormattedTextCommand(text, align, attribute, size);
    }

    private int sendFormattedTextCommand(String text, int align, int attribute, int size) {
        if (port == null) {
            Log.e("ZQPrinterSDK", "port is null");
            return -1;
        }
        // Alignment, attribute and size are encoded by the builder in the same command as the
        // text; there is no rejection check here.
        byte[] command = CommandBuilder.buildFormattedText(text, align, attribute, size);
        if (writeBytes(command) == command.length) {
            return 0;
        }
        return -2;
    }

    public int setAlign(int value) {
        return sendAlignCommand(value);
    }

    /**
     * Must follow beginTransaction, otherwise it returns -5.
     */
    public int endTransaction() {
        return commitTransaction();
    }

    /**
     * Like the other setters, this writes a command immediately, or buffers it during a
     * transaction; no state is kept in this class.
     */
    public int setTextSize(int value) {
        return sendTextSizeCommand(value);
    }

    public int setLineSpacing(int value) {
        return sendLineSpacingCommand(value);
    }

    public int feedLines(int lines) {
        return sendFeedLinesCommand(lines);
    }

    /**
     * Sends the builder's mark-feed command with the usual -1/-2/0 results.
     */
    public int feedToMark() {
        return sendMarkFeedCommand();
    }

    public int cutPaper() {
        return sendCutCommand();
    }
}
