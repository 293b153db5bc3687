/*
 * Tests that a code read on the scanner screen lands in the field of the form that launched it.
 * Before each test the camera and Bluetooth permissions are granted and the demo user signs in, so
 * scan() can tap the scan button without a permission prompt. Each test walks to a payment form by
 * tapping tab and product titles, then scans into the form. The last test withdraws the camera
 * permission and checks the prompt the scanner shows.
 */
package gr.sysatix.airtime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import driver.Session;
import gr.sysatix.airtime.R;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    /**
     * Created and signed in by logIn before each test, and closed by stop after it.
     */
    private Session session;

    @Before
    public void logIn() throws Exception {
        session = new Session();
        // Granting before start means neither the scanner nor any Bluetooth-using screen stops at
        // a permission request.
        shadowOf(session.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        session.start().type("username", "demo").type("password", "demo1234").tap("submit");
    }

    @After
    public void stop() {
        session.close();
    }

    /** Taps the scan button and lets the camera read a code, as ZXingScannerView hands it over. */
    private String scan(String field, String code) {
        session.tap("scan");
        ScannerActivity scanner = (ScannerActivity) session.activity();
        // Hands the code to handleResult as a CODE_128 Result, through the same entry a camera
        // read uses.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
        // returnResult passes the scanner's result back to the form activity, which fills its
        // field.
        session.returnResult();
        // Reads the text of the EditText inside the TextInputLayout found by the field id.
        return ((TextInputLayout) session.find(field)).getEditText().getText().toString();
    }

    @Test
    public void aScanFillsThePaymentCodeDialog() {
        session.tap("PAYSAFECARD").tap("Paysafecard Direct");
        assertEquals("0123456789", scan("purchase_code", "0123456789"));
    }

    @Test
    public void aScanFillsTheVivaDialog() {
        session.tap("VIVA WALLET").tap("Viva Wallet");
        assertEquals("4455667788", scan("purchase_code", "4455667788"));
    }

    @Test
    public void aScanFillsTheBillingForms() {
        session.tap("ΕΝΕΡΓΕΙΑ").tap("ΔΕΗ λογαριασμός");
        assertEquals("12345678901234567890", scan("payment_code", "12345678901234567890"));
        // Backs out of the first billing form before opening the second one; both billing forms
        // fill the payment_code field.
        session.back().back().back().tap("ΕΠΙΚΟΙΝΩΝΙΕΣ").tap("OTE λογαριασμός");
        assertEquals("998877", scan("payment_code", "998877"));
    }

    @Test
    public void aDeniedCameraAsksForItInTheSettings() {
        // The camera is denied after the setup grant, so opening the scanner now requests it.
        shadowOf(session.app).denyPermissions(Manifest.permission.CAMERA);
        session.open(new Intent(session.app, ScannerActivity.class));
        ScannerActivity scanner = (ScannerActivity) session.activity();
        // The camera must be the first permission in the scanner's request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // Reports a denial for request code 1 directly to the activity.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        session.settle();
        // A denial leads to a prompt to enable the camera in the settings.
        assertTrue(session.texts(), session.texts().contains(session.app.getString(R.string.permission_camera_enable_prompt)));
    }
}
