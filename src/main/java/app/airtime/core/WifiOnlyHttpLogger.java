/*
 * Sends log messages to LogTree only while the device's active network is Wi-Fi, and masks
 * credentials before they are logged. The log method checks the connection on every call and
 * passes the redacted message to the parent. Messages logged on any other network, or with no
 * network, are dropped.
 */
package app.airtime.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import logging.LogTree;

public class WifiOnlyHttpLogger extends LogTree {
    private ConnectivityManager connectivityManager;

    public WifiOnlyHttpLogger(Context context, String tag) {
        super(tag);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private String redactSensitive(String message) {
        // The checks run in order. A message over 50000 characters keeps only its first 100, and
        // one starting with "Authorization" is replaced whole. Otherwise the first "password="
        // value is masked, so "a=1&password=x&b=2" becomes "a=1&password=****&b=2".
        if (message.length() > 50000) {
            return "TRUNCATE message: " + message.substring(0, 100) + "...";
        } else if (message.startsWith("Authorization")) {
            return "Authorization: *****";
        } else {
            int index = message.indexOf("password=");
            if (index >= 0) {
                int endIndex = message.indexOf("&", index);
                // Without a following parameter the rest of the message is the password
                String rest = endIndex >= 0 ? message.substring(endIndex, message.length()) : "";
                return message.substring(0, index) + "password=****" + rest;
            } else {
                return message;
            }
        }
    }

    private boolean isOnWifi() {
        // With no active network the result is null, which counts as not on Wi-Fi.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable throwable) {
        if (isOnWifi()) {
            super.log(priority, tag, redactSensitive(message), throwable);
        }

    }
}
