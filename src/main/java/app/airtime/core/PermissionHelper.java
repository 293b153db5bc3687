/*
 * PermissionHelper handles runtime permissions for one activity under a single request code.
 * hasPermissions checks them, and requestPermissions asks for them, through a rationale dialog
 * when needed. The activity must forward its permission callback to onRequestPermissionsResult,
 * which logs any denials.
 */
package app.airtime.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import logging.ErrorLogger;

/**
 * Checks and requests runtime permissions for an activity. When Android advises it (the user
 * declined before), the rationale is shown first and the request follows when it is confirmed.
 */
public class PermissionHelper {
    /**
     * The code that onRequestPermissionsResult uses to tell this helper's requests from others.
     */
    private static final int PERMISSION_REQUEST_CODE = 1002;

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * True for an empty array; false as soon as one permission is not granted.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(final String[] permissions, int rationaleRes) {
        boolean showRationale = false;
        for (String permission : permissions) {
            // If any one permission needs a rationale, the dialog is shown and then the whole set
            // is requested.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (showRationale) {
            // The request is only made from the OK button; closing the dialog any other way
            // requests nothing.
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleRes)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Logs the permissions the user declined in answer to a request made here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of requests made elsewhere in the activity are ignored.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // Bounded by both arrays, so a shorter grantResults cannot index past its end.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                ErrorLogger.warning("Permission denied: %s", permissions[i]);
            }
        }
    }
}
