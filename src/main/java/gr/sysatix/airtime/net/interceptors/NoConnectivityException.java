/*
 * IOException subtype whose overridden message reports the device as offline.
 */
package gr.sysatix.airtime.net.interceptors;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "Device is Offline! Check WiFi or GPRS.";
    }
}
