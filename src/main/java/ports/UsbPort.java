/*
 * Finds attached USB devices that have a printer-class interface and opens the one at the given
 * position. It claims that interface and keeps its bulk endpoints: write sends data out through
 * the OUT endpoint in large transfers, and read does one IN transfer. open needs the permission to
 * be granted already, and close releases the interface before closing the connection.
 */
package ports;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * USB printer on the device's host port: the index-th attached device with a printer-class
 * interface ("USB0", "USB1", ...), written through its bulk OUT endpoint and read through its bulk
 * IN endpoint. The app must already hold USB permission for the device.
 */
public class UsbPort extends Port {

    /**
     * Milliseconds for each bulk OUT transfer; read uses the caller's timeout instead.
     */
    private static final int TIMEOUT = 3000;

    private final Context context;
    private final int index;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;
    private UsbEndpoint endpointIn;

    public UsbPort(Context context, int index) {
        this.context = context;
        this.index = index;
    }

    /**
     * The order follows iteration of UsbManager's device map, so an index is only a position in
     * this list and can point to another device after one is unplugged.
     */
    private List<UsbDevice> printers() {
        List<UsbDevice> printers = new ArrayList<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return printers;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (printerInterface(device) != null) {
                printers.add(device);
            }
        }
        return printers;
    }

    /**
     * Returns the first printer-class interface only.
     */
    private static UsbInterface printerInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return device.getInterface(i);
            }
        }
        return null;
    }

    @Override
    public int open() {
        List<UsbDevice> printers = printers();
        if (index >= printers.size()) {
            Log.e("ZQPrinterSDK", "USB printer not found: USB" + index);
            return -1;
        }
        UsbDevice device = printers.get(index);
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Fails without asking for permission; the caller must have obtained it beforehand.
        if (!manager.hasPermission(device)) {
            Log.e("ZQPrinterSDK", "No permission for USB" + index);
            return -1;
        }
        usbInterface = printerInterface(device);
        // When several bulk endpoints share a direction, the last one found is kept.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    endpointOut = endpoint;
                } else {
                    endpointIn = endpoint;
                }
            }
        }
        connection = manager.openDevice(device);
        // endpointIn may stay null. The port then opens and writes, but read returns -1. Passing
        // true to claimInterface forces the claim.
        if (connection == null || endpointOut == null || !connection.claimInterface(usbInterface, true)) {
            // close releases any interface and connection already set up.
            close();
            return -1;
        }
        state = STATE_OPEN;
        return 0;
    }

    @Override
    public void close() {
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
        connection = null;
        usbInterface = null;
        endpointOut = null;
        endpointIn = null;
        state = STATE_CLOSED;
    }

    @Override
    public int write(byte[] data) {
        if (connection == null) {
            return -1;
        }
        // Transfer size is 64 times the endpoint's max packet size: a 64-byte endpoint gives 4096
        // bytes per transfer.
        int packet = endpointOut.getMaxPacketSize() * 64;
        int sent = 0;
        while (sent < data.length) {
            int len = Math.min(packet, data.length - sent);
            byte[] piece = new byte[len];
            System.arraycopy(data, sent, piece, 0, len);
            // A short transfer is allowed; the next pass continues from sent plus n.
            int n = connection.bulkTransfer(endpointOut, piece, len, TIMEOUT);
            if (n < 0) {
                // On failure it returns the bytes sent so far, which is 0 if the first transfer
                // fails.
                return sent;
            }
            sent += n;
        }
        return sent;
    }

    @Override
    public int read(byte[] buffer, int length, int timeout) {
        if (connection == null || endpointIn == null) {
            return -1;
        }
        int n = connection.bulkTransfer(endpointIn, buffer, length, timeout);
        // A negative result, whether a timeout or an error, becomes 0, so the caller cannot tell
        // the two apart.
        return n < 0 ? 0 : n;
    }

    @Override
    public String[] listDevices(boolean blocking) {
        // The names are positions matching the constructor's index: two printers give "USB0" and
        // "USB1".
        int count = printers().size();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = "USB" + i;
        }
        return names;
    }
}
