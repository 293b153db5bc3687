/*
 * Scans a barcode with the camera and returns its text to the caller. onCreate adds a
 * ZXingScannerView and asks for camera permission; onResume starts the camera with this activity
 * as the result handler, and onPause stops it. A grant that arrives later restarts the camera,
 * while a refusal leads to a dialog offering the app's settings page. The first decoded result
 * ends the activity with RESULT_OK and the text under EXTRA_SCAN_RESULT.
 */
package gr.sysatix.airtime.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.Result;

import gr.sysatix.airtime.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import logging.ErrorLogger;

public class ScannerActivity extends AirtimeActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    /**
     * Request code that links onRequestPermissionsResult to the request made here; results with
     * other codes are ignored.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 1;

    /**
     * Does nothing when the permission is already granted, since onResume starts the camera. When
     * the system asks for a rationale, the request waits until the user taps OK on an indefinite
     * snackbar; otherwise it is sent at once.
     */
    private void requestCameraPermission() {
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar.make(scannerView, R.string.permission_camera_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(ScannerActivity.this, new String[]{Manifest.permission.CAMERA},
                                        RC_HANDLE_CAMERA_PERM);
                            }
                        })
                        .show();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
            }
        }
    }

    @Override
    public void handleResult(Result result) {
        ErrorLogger.info("Contents = " + result.getText() +
                ", Format = " + result.getBarcodeFormat().toString());
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_SCAN_RESULT", result.getText());
        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scanner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.netlink_logo_white);
        getSupportActionBar().setTitle("");
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        contentFrame.addView(scannerView);
        requestCameraPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RC_HANDLE_CAMERA_PERM) {
            // An empty grantResults array counts as a denial. On a grant the camera is stopped and
            // started again, because onResume already tried to start it before the permission
            // existed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scannerView.stopCamera();
                scannerView.startCamera();
            } else {
                scannerView.stopCamera();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permission_camera_enable_prompt)
                        .setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in the system settings, addressed
                                // by a package URI built from getPackageName, where the user can
                                // grant the camera permission.
                                final Intent d_intent = new Intent();
                                d_intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                d_intent.setData(uri);
                                startActivity(d_intent);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autofocus and the result handler are set before startCamera on every resume.
        scannerView.setAutoFocus(true);
        scannerView.setResultHandler(this);           // Register ourselves as a handler for scan results.
        scannerView.startCamera();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
