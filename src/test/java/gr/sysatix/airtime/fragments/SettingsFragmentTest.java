/*
 * Tests the printer settings: the choice of bonded printer and model, how the Bluetooth permission
 * request behaves, and the reprint of the last voucher. Before each test one bonded device is set
 * on the default adapter's shadow and the demo user signs in. printerStatus collects the printer's
 * notice codes, and zywellPrintouts counts the files the printer writes to the app's external
 * printouts folder. Permissions are granted inside each test, so one test can see the request made
 * when settings first opens.
 */
package gr.sysatix.airtime.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import driver.Session;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The four permissions granted together and expected in one request.
     */
    private static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};

    private Session session;

    @Before
    public void bondPrinter() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("ZM01 counter");
        // The only bonded device, so it is the single entry the printer list can offer.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        session = new Session().start().type("username", "demo").type("password", "demo1234").tap("submit");
    }

    @After
    public void stop() {
        session.close();
    }

    private void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH);
    }

    private List<Integer> printerStatus() {
        List<Integer> codes = new ArrayList<>();
        // Registers a callback that collects each notice code, then settles so queued notices
        // arrive before the list is returned.
        Airtime.getInstance().printer.whenPrinterReady(notice -> codes.add(notice.code));
        session.settle();
        return codes;
    }

    private int zywellPrintouts() {
        // Counts printouts by their file-name suffix.
        return session.app.getExternalFilesDir("printouts").listFiles((dir, name) -> name.endsWith("-zywell.txt")).length;
    }

    @Test
    public void printerModelAndBondedPrinterSwitchThePrinterStack() {
        grantBluetooth();
        session.menu("action_settings");
        // Taps the settings entry by its title, then the device by its bonded name.
        session.tap("Εκτυπωτής Bluetooth").tap("ZM01 counter");
        session.tap("Μοντέλο εκτυπωτή").tap("Zywell ZM01");
        assertTrue(session.texts().contains("ZM01 counter"));
        // Exactly one notice, code 0, is reported once the first model and the bonded printer are
        // chosen.
        assertEquals(Collections.singletonList(0), printerStatus());
        Airtime.getInstance().printer.printText("TEST");
        session.settle();
        // One print leaves one printout file.
        assertEquals(1, zywellPrintouts());

        session.tap("Μοντέλο εκτυπωτή").tap("Zonerich ZQ");
        // After switching model, code 0 is no longer reported.
        assertFalse(printerStatus().contains(0));
        Airtime.getInstance().printer.printText("TEST");
        session.settle();
        // The count stays at 1, because the second model writes no file with this suffix.
        assertEquals(1, zywellPrintouts());
    }

    @Test
    public void bluetoothPermissionsAreAskedOnceAndADenialIsNotAskedAgain() {
        session.menu("action_settings");
        SettingsActivity settings = (SettingsActivity) session.activity();
        // Opening settings made a request; its code and permissions are reused below.
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(BLUETOOTH.length, asked.requestedPermissions.length);

        int[] denied = new int[BLUETOOTH.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // All four are denied; settings handles this without asking again or closing.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        session.settle();
        // assertSame shows no later request was recorded.
        assertSame(asked, shadowOf(settings).getLastRequestedPermission());
        assertFalse(settings.isFinishing());

        grantBluetooth();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission is
        // reported as granted.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[BLUETOOTH.length]);
        ListPreference printers = (ListPreference) ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsFragment)).findPreference("pref_printer");
        // Once permission exists, the bonded device's name is the first printer entry.
        assertEquals("ZM01 counter", printers.getEntries()[0]);
    }

    @Test
    public void reprintLastVoucherTellsTheServerAndPrintsItAgain() {
        grantBluetooth();
        // Model and printer are written straight into preferences instead of picked through the
        // screen.
        PreferenceManager.getDefaultSharedPreferences(session.app).edit().putString("pref_printer_model", "Zywell ZM01")
                .putString("pref_printer", "00:11:22:33:44:55").commit();
        session.menu("action_settings");
        // No voucher has been printed yet, so reprint is disabled.
        assertFalse(reprint().isEnabled());

        // Buys a voucher from the first card and prints it, giving the reprint something to use.
        session.back().tap("COSMOTE").tap("Cosmote 5€").tap("Εκτύπωση");
        assertEquals(1, zywellPrintouts());
        session.menu("action_settings");
        assertTrue(reprint().isEnabled());
        session.tap("Επανεκτύπωση τελευταίας απόδειξης");
        // The reprint writes a second printout.
        assertEquals(2, zywellPrintouts());
        // The first backend event must be the reprint and name the product.
        assertTrue(session.backend.getEvents().toString(), session.backend.getEvents().get(0).contains("REPRINT") && session.backend.getEvents().get(0).contains("Cosmote 5€"));
    }

    private Preference reprint() {
        // Looks up the reprint preference by key in the current settings activity's fragment, so
        // each call reads the screen that is open now.
        return ((SettingsFragment) ((SettingsActivity) session.activity()).getSupportFragmentManager().findFragmentById(R.id.settingsFragment)).findPreference("pref_print_last_product");
    }
}
