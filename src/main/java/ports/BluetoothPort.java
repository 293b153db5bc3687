/*
 * Opens an RFCOMM socket to a classic Bluetooth printer by its MAC address and hands the socket's
 * streams to StreamPort, which writes, reads and closes them. listDevices lists the bonded
 * devices, and isBle shows when the address belongs to a Low Energy only device.
 */
package ports;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Classic Bluetooth printer reached over an RFCOMM serial (SPP) socket. listDevices gives the
 * bonded devices as "ADDRESS[name]".
 */
public class BluetoothPort extends StreamPort {

    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String address;

    public BluetoothPort(Context context, String address) {
        this.address = address;
    }

    /**
     * Returns null when there is no adapter or the address is malformed. getRemoteDevice only
     * checks the address format, so the device does not have to be in range.
     */
    private BluetoothDevice device() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    @Override
    public int open() {
        BluetoothDevice device = device();
        if (device == null) {
            Log.e("ZQPrinterSDK", "Bluetooth device not found: " + address);
            return -1;
        }
        try {
            // Discovery is cancelled before connecting because an active discovery slows the
            // connection.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // The socket is stored before connect so that close in the catch block closes it even
            // when connecting fails.
            connection = socket;
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
            state = STATE_OPEN;
            return 0;
        } catch (IOException | SecurityException e) {
            Log.e("ZQPrinterSDK", "Bluetooth connect failed: " + e.getMessage());
            close();
            return -1;
        }
    }

    /**
     * True when the remote device is a Bluetooth Low Energy only device, which needs a BlePort.
     */
    @Override
    public boolean isBle() {
        BluetoothDevice device = device();
        try {
            // Dual-mode and classic devices give false and can use this port.
            return device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    public String[] listDevices(boolean blocking) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        List<String> devices = new ArrayList<>();
        try {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    // Produces entries such as "00:11:22:33:44:55[Printer]"; when getName returns
                    // null, the concatenation gives "null".
                    devices.add(device.getAddress() + "[" + device.getName() + "]");
                }
            }
        } catch (SecurityException e) {
            Log.e("ZQPrinterSDK", "No Bluetooth permission");
            // Returns null when permission is missing, but an empty array when no device is
            // bonded.
            return null;
        }
        return devices.toArray(new String[0]);
    }
}
