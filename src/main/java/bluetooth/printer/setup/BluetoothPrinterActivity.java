package bluetooth.printer.setup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.activities.AirtimeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the screens that print. Request code 1 is the printer setup code that AirtimeActivity
 * answers: a grant sets up the printer, a denial closes the screen.
 */
public abstract class BluetoothPrinterActivity extends AirtimeActivity {

    private String[] getBluetoothPermissions() {
        List<String> permissions = new ArrayList<String>();

        permissions.add(Manifest.permission.BLUETOOTH);
        permissions.add(Manifest.permission.BLUETOOTH_ADMIN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
        }

        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Connects the shared printer to the printer chosen in the settings. While a Bluetooth
     * permission is missing they are requested instead, and nothing is connected this time.
     */
    public void connectToPrinter() {
        String[] permissions = getBluetoothPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
        }

        Airtime.getInstance().printer.connect(Airtime.getInstance().preferences.getPrinterAddress());
    }
}
