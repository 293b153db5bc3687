/*
 * Connects to a Bluetooth Low Energy printer and moves bytes between it and the caller through the
 * GATT callback. open starts the connection and waits until the callback releases the ready
 * semaphore: on connect it runs service discovery, keeps a write characteristic, turns on
 * notifications and marks the port open. write sends 20-byte pieces one at a time and waits for
 * each write confirmation on the written semaphore. Notifications are collected in a buffer that
 * read and clearReadBuffer drain, and every access to that buffer locks on it because the
 * callbacks run on another thread.
 */
package ports;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth Low Energy printer: bytes go out through the first writable characteristic of the
 * device's services, in 20-byte pieces; replies come back as notifications.
 */
public class BlePort extends Port {

    /**
     * Descriptor that gets ENABLE_NOTIFICATION_VALUE written to it, so the device starts sending
     * notifications for its characteristic.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Piece size used by write: 45 bytes go out as 20, 20 and 5.
     */
    private static final int CHUNK = 20;
    /**
     * Milliseconds. open uses it once for the whole connect and discovery; write uses it again for
     * each piece's confirmation.
     */
    private static final int TIMEOUT = 5000;

    private final Context context;
    private final String address;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Released once for each connect outcome, either after discovery or on disconnect; open blocks
     * on it.
     */
    private final Semaphore ready = new Semaphore(0);
    /**
     * Released each time a characteristic write completes; write waits on it before sending the
     * next piece.
     */
    private final Semaphore written = new Semaphore(0);
    /**
     * Notification bytes wait here until read takes them.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Connecting alone does not release ready; open keeps waiting until discovery has
            // finished.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect releases ready so that a waiting open sees the closed state at once
                // instead of waiting out the timeout.
                state = STATE_CLOSED;
                ready.release();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int props = c.getProperties();
                    // The null check keeps only the first characteristic in discovery order that
                    // allows either kind of write.
                    if (writeCharacteristic == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeCharacteristic = c;
                    }
                    // Every characteristic that can notify is enabled, both locally and on the
                    // device through its descriptor.
                    if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        g.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            g.writeDescriptor(descriptor);
                        }
                    }
                }
            }
            // If no writable characteristic was found the state stays closed, and open then fails.
            if (writeCharacteristic != null) {
                state = STATE_OPEN;
            }
            ready.release();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // The status is not checked, so any completion lets the next piece go.
            written.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            synchronized (received) {
                received.write(c.getValue(), 0, c.getValue().length);
            }
        }
    };

    public BlePort(Context context, String address) {
        this.context = context;
        this.address = address;
    }

    @Override
    public int open() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || context == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return -1;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            gatt = device.connectGatt(context, false, callback);
            // This also fails when no callback arrives within TIMEOUT, or when discovery found
            // nothing to write to; close resets the fields.
            if (gatt == null || !ready.tryAcquire(TIMEOUT, TimeUnit.MILLISECONDS) || state != STATE_OPEN) {
                Log.e("ZQPrinterSDK", "BLE connect failed");
                close();
                return -1;
            }
            return 0;
        } catch (InterruptedException | SecurityException e) {
            close();
            return -1;
        }
    }

    @Override
    public void close() {
        try {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        gatt = null;
        writeCharacteristic = null;
        state = STATE_CLOSED;
    }

    @Override
    public int write(byte[] data) {
        if (gatt == null || writeCharacteristic == null) {
            return -1;
        }
        try {
            for (int offset = 0; offset < data.length; offset += CHUNK) {
                int len = Math.min(CHUNK, data.length - offset);
                byte[] piece = new byte[len];
                System.arraycopy(data, offset, piece, 0, len);
                writeCharacteristic.setValue(piece);
                // Returns how many bytes were confirmed before the failed piece. For example, if
                // the third piece of a 45-byte write fails, it returns 40.
                if (!gatt.writeCharacteristic(writeCharacteristic) || !written.tryAcquire(TIMEOUT, TimeUnit.MILLISECONDS)) {
                    return offset;
                }
            }
            return data.length;
        } catch (InterruptedException | SecurityException e) {
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int length, int timeout) {
        if (gatt == null) {
            return -1;
        }
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            synchronized (received) {
                // Returns as soon as enough bytes have arrived or the deadline has passed. At the
                // deadline it returns whatever is buffered, possibly 0, and a timeout of 0 returns
                // at once.
                if (received.size() >= length || System.currentTimeMillis() >= end) {
                    byte[] data = received.toByteArray();
                    int n = Math.min(length, data.length);
                    System.arraycopy(data, 0, buffer, 0, n);
                    // Bytes beyond n are put back for the next read: with 30 bytes buffered and a
                    // length of 20, it returns 20 and 10 stay.
                    received.reset();
                    received.write(data, n, data.length - n);
                    return n;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt returns 0, not the -1 used for a closed port.
                return 0;
            }
        }
    }

    @Override
    public void clearReadBuffer() {
        synchronized (received) {
            received.reset();
        }
    }

    @Override
    public boolean isBle() {
        return true;
    }
}
