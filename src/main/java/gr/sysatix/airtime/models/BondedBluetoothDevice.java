/*
 * Wraps a Bluetooth device and classifies it into two printer families; each check accepts a
 * device name pattern or an address prefix.
 */
package gr.sysatix.airtime.models;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import logging.ErrorLogger;

public class BondedBluetoothDevice
{
    /**
     * May be replaced through setDevice and may be null; the two checks return false on null, but
     * getDeviceAddress dereferences it directly.
     */
    private BluetoothDevice device;

    public BondedBluetoothDevice(BluetoothDevice device)
    {
        this.device = device;
    }

    public BluetoothDevice getDevice()
    {
        return device;
    }

    public String getDeviceAddress()
    {
        return device.getAddress();
    }

    public boolean isZonerichDevice()
    {
        if (device == null)
        {
            return false;
        }

        String deviceName = device.getName();
        String deviceAddress = device.getAddress();

        // The name check runs first and any name starting with "AB-" matches; otherwise the
        // address is upper-cased before the prefix test, so lower-case addresses also match.
        if (deviceName != null && deviceName.startsWith("AB-"))
        {
            return true;
        }

        if (!TextUtils.isEmpty(deviceAddress) && deviceAddress.toUpperCase().startsWith("B8:69:C2"))
        {
            return true;
        }

        return false;
    }

    public boolean isZywellDevice()
    {
        if (device == null)
        {
            return false;
        }

        String deviceName = device.getName();
        String deviceAddress = device.getAddress();

        ErrorLogger.debug("deviceName is" + deviceName);

        // Requires an exact, case-sensitive name match, then falls back to the address prefix with
        // the same upper-casing.
        if("Printer001".equals(deviceName)){
            return true;
        }

        if (!TextUtils.isEmpty(deviceAddress) && deviceAddress.toUpperCase().startsWith("DC:0D:30"))
        {
            return true;
        }

        return false;
    }


    public void setDevice(BluetoothDevice device)
    {
        this.device = device;
    }
}
