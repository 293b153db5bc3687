/*
 * End-to-end Robolectric test of the parking products. Each test logs in through Session, opens
 * the parking card, fills one product's form, and checks the preview, the single recorded sale and
 * the printed receipt file. Session drives the taps, typing and spinner selections; its backend
 * records the sales, and printouts collects the receipt images. checkAndPrint and assertPrinted
 * hold the shared assertions, and rotate recreates the activity to show that dialogs survive a
 * rotation.
 */
package app.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import backend.AirtimeBackend;
import driver.Session;
import gr.sysatix.airtime.R;

/**
 * The parking purchases from the ΣΤΑΘΜΕΥΣΗ card: form, server query, print preview, print press,
 * receipt on the payment terminal stand-in (the printer the app picks on the device).
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingPurchaseTest {

    private Session session;

    /**
     * Each test starts from a new logged-in session on the parking card. The After method closes
     * it so nothing carries over between tests.
     */
    @Before
    public void openParking() throws Exception {
        session = new Session().start().type("username", "demo").type("password", "demo1234").tap("submit").tap("ΣΤΑΘΜΕΥΣΗ");
    }

    @After
    public void stop() {
        session.close();
    }

    /** Picks a spinner row; row 0 is the hint. */
    private Session select(String spinner, int position) {
        ((Spinner) session.find(spinner)).setSelection(position);
        // Returns the session so a tap can be chained after the selection.
        return session.settle();
    }

    /** Presses Check, returns the preview, presses Print and returns the one sale recorded. */
    private AirtimeBackend.Sale checkAndPrint(String... previewLines) {
        // The first press of the action button runs the check and shows the preview. The second
        // press prints, after which the print button text must be gone.
        String preview = session.tap("action").texts();
        for (String line : previewLines) assertTrue(preview, preview.contains(line));
        assertTrue(preview.contains("Εκτύπωση"));
        assertFalse(session.tap("action").texts().contains("Εκτύπωση"));
        List<AirtimeBackend.Sale> sales = session.backend.getSales();
        // The check and the payment together must leave exactly one sale, and it must no longer be
        // pending.
        assertEquals(1, sales.size());
        assertFalse(sales.get(0).pending);
        return sales.get(0);
    }

    /** Waits for the terminal stand-in to record the receipt image. */
    private void assertPrinted() {
        File[] printed = session.printouts(1);
        assertEquals(1, printed.length);
        // Only an image whose name ends in -terminal.png counts as the receipt.
        assertTrue(printed[0].getName().endsWith("-terminal.png"));
    }

    @Test
    public void parkPalQueriesThenPaysThenPrints() throws Exception {
        session.tap("ParkPal").type("plate_number", "ΙΚΖ1234").type("sector", "12");
        // Row 2 is the second real duration, because row 0 is the hint. The preview should show 60
        // and 1,20 €.
        select("duration", 2);
        AirtimeBackend.Sale sale = checkAndPrint("ΙΚΖ1234", "60", "1,20 €");
        // 60 minutes is ParkPal product 415; the query left it pending, the payment settled it.
        assertEquals("415", sale.productId);
        assertEquals(1.2, sale.amount, 0.001);
        assertPrinted();
    }

    @Test
    public void chaniaPrintsTheServersTicket() throws Exception {
        session.tap("Στάθμευση Χανίων").type("plate_number", "ΧΝΑ4321").type("sector", "3");
        select("duration", 1);
        // This preview must show the amount as 1.0 €, with a dot, where the first product shows a
        // comma.
        AirtimeBackend.Sale sale = checkAndPrint("ΧΝΑ4321", "1.0 €");
        assertEquals("430", sale.productId);
        assertEquals(1.0, sale.amount, 0.001);
        assertPrinted();
    }

    @Test
    public void agrinioPrintsTheServersTicket() throws Exception {
        session.tap("Στάθμευση Αγρινίου").type("plate_number", "ΑΓΡ1111").type("sector", "5");
        select("duration", 2);
        AirtimeBackend.Sale sale = checkAndPrint("ΑΓΡ1111", "1.6 €");
        assertEquals("440", sale.productId);
        assertEquals(1.6, sale.amount, 0.001);
        assertPrinted();
    }

    @Test
    public void agrinioPinLoadsTheChosenPackage() throws Exception {
        session.tap("Στάθμευση Αγρινίου PIN").type("pin_text_input_layout", "123456");
        // Row 3 of the package spinner records product 441 at 20.00 €.
        select("park_agrinio_wallet_package", 3);
        AirtimeBackend.Sale sale = checkAndPrint("123456", "20.00 €");
        assertEquals("441", sale.productId);
        assertEquals(20.0, sale.amount, 0.001);
        assertPrinted();
    }

    @Test
    public void naupaktosPrintsTheServersTicket() throws Exception {
        session.tap("Στάθμευση Ναυπάκτου").type("plate_number", "ΝΑΥ2222");
        select("duration", 2);
        // No sector is typed for this product, and its preview must show the duration as 120'.
        AirtimeBackend.Sale sale = checkAndPrint("ΝΑΥ2222", "120'", "2.0 €");
        assertEquals("450", sale.productId);
        assertPrinted();
    }

    /** Each field check flags its own field, and nothing reaches the server until all pass. */
    @Test
    public void fieldChecksFlagTheirOwnField() {
        String plateMissing = session.app.getString(R.string.error_license_plate_missing);
        String sectorMissing = session.app.getString(R.string.error_sector_missing);
        for (String product : new String[] {"ParkPal", "Στάθμευση Χανίων", "Στάθμευση Αγρινίου"}) {
            session.tap(product).type("sector", "7");
            // Row 1 is a valid duration, so the empty plate is the only missing field.
            select("duration", 1).tap("action");
            assertEquals(product, plateMissing, String.valueOf(((TextInputLayout) session.find("plate_number")).getError()));
            assertNull(product, ((TextInputLayout) session.find("sector")).getError());

            // Once the plate is filled and the sector is cleared, the error moves: the plate loses
            // its error and the sector is flagged.
            session.type("plate_number", "ΙΚΖ1234").type("sector", "").tap("action");
            assertNull(product, ((TextInputLayout) session.find("plate_number")).getError());
            assertEquals(product, sectorMissing, String.valueOf(((TextInputLayout) session.find("sector")).getError()));

            // The hint row is no duration.
            session.type("sector", "7");
            select("duration", 0).tap("action");
            // With the hint row chosen, the dialog stays on its check step, still showing Έλεγχος.
            // Cancel then closes it before the next product.
            assertTrue(session.texts().contains("Έλεγχος"));
            session.tap("cancel");
        }
        assertTrue(session.backend.getSales().isEmpty());
    }

    /** Rotates the device: the activity is recreated and the retained dialog must show on the new one. */
    private Session rotate() {
        // Recreating the activity rebuilds it, so the dialog must reattach to the new instance.
        session.activity().recreate();
        return session.settle();
    }

    @Test
    public void parkingDialogsOutliveRotation() {
        session.tap("Στάθμευση Ναυπάκτου");
        // Rotating the first product's dialog and then cancelling it shows that the retained
        // dialog still answers. The second dialog is then rotated at the form and again at the
        // preview.
        rotate().tap("cancel").tap("ParkPal").type("plate_number", "ΙΚΖ1234").type("sector", "12");
        select("duration", 2);
        rotate().tap("action");
        String preview = rotate().texts();
        assertTrue(preview, preview.contains("1,20 €") && preview.contains("Εκτύπωση"));
        assertFalse(session.tap("action").texts().contains("Εκτύπωση"));
        // The print pressed after two rotations still settles the sale that the check recorded.
        assertFalse(session.backend.getSales().get(0).pending);
        assertPrinted();
    }

    @Test
    public void agrinioPinDialogOutlivesRotation() throws Exception {
        session.tap("Στάθμευση Αγρινίου PIN").type("pin_text_input_layout", "123456");
        select("park_agrinio_wallet_package", 3);
        rotate().tap("action");
        // The preview is checked after a second rotation, so the PIN and the print button must
        // both survive.
        String preview = rotate().texts();
        assertTrue(preview, preview.contains("123456") && preview.contains("Εκτύπωση"));
        session.tap("action");
        assertPrinted();
    }
}
