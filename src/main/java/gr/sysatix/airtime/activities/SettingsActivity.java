/*
 * Shows the settings screen with an up button on top of the Bluetooth printer base class. It
 * forwards permission results to the SettingsFragment declared in its layout.
 */
package gr.sysatix.airtime.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.fragments.SettingsFragment;

import bluetooth.printer.setup.BluetoothPrinterActivity;

public class SettingsActivity extends BluetoothPrinterActivity {

    /**
     * Found by id in onCreate from the inflated layout, and onRequestPermissionsResult relies on
     * it being set.
     */
    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        settingsFragment = (SettingsFragment) fragmentManager.findFragmentById(R.id.settingsFragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class handles the result first, then the fragment receives the same request
        // code, permissions and grant results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        settingsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
