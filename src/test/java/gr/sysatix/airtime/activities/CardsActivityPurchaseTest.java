/*
 * Buys card products from CardsActivity as a logged-in user and checks what the backend recorded,
 * what was printed and what Realm kept. Each test taps through menus and presses action to charge.
 * It then waits with awaitReceipts for a running count of printouts and reads the newest sale
 * through lastSale. Bills go through a form, a preview and a second press. A timed-out charge
 * leaves a reversal record that the next purchase clears, and rotation tests recreate the activity
 * and settle before going on.
 */
package gr.sysatix.airtime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import airtime.model.TopupRecord;
import app.airtime.core.RealmHelper;
import app.topup.SecondReceiptDialog;
import backend.AirtimeBackend.Sale;
import driver.Session;

/**
 * Purchases from a card's products (CardsActivity) as the user makes them, against the back-end
 * stand-in and the terminal printer stand-in (receipts land as PNGs in a temporary folder).
 */
@RunWith(RobolectricTestRunner.class)
public class CardsActivityPurchaseTest {

    private Session session;

    @Before
    public void logIn() throws Exception {
        session = new Session().start();
        session.type("username", "demo").type("password", "demo1234").tap("submit");
    }

    @After
    public void stop() {
        session.close();
    }

    /** Waits for the printer, which works off the main thread, to finish the given number of receipts. */
    private void awaitReceipts(int count) {
        // The count is cumulative within a test, so a second purchase waits for 2.
        assertEquals(count, session.printouts(count).length);
    }

    private Sale lastSale() {
        List<Sale> sales = session.backend.getSales();
        return sales.get(sales.size() - 1);
    }

    @Test
    public void voucherIsChargedPrintedAndStoredForReprint() {
        session.tap("COSMOTE");
        session.tap("Cosmote 10€");
        assertTrue(session.texts().contains("Πατήστε Εκτύπωση για να εκδοθεί το PIN"));
        session.tap("action");
        awaitReceipts(1);

        Sale sale = lastSale();
        assertEquals("102", sale.productId);
        assertTrue(sale.printed);
        TopupRecord record = RealmHelper.getTopupRecord();
        // The pin stored for reprint must equal the pin under "return" in the server's reply map.
        assertEquals(((java.util.Map<?, ?>) sale.reply.get("return")).get("pin"), record.realmGet$topupResponse().getTopupVoucherResponse().pin);
        // A completed charge leaves no reversal record behind.
        assertNull(RealmHelper.getReversalRecord());
        // pref_second_receipt is off: the dialog offers a reprint only.
        assertTrue(session.texts().contains("Επανεκτύπωση"));
        assertFalse(session.texts().contains("Δεύτερη απόδειξη"));
    }

    /** Each screen gets its own copy of the products (through a Parcel), so the catalog still finds the template. */
    @Test
    public void sameVoucherBoughtTwiceInOneSessionPrintsTwice() {
        for (int bought = 1; bought <= 2; bought++) {
            session.tap("COSMOTE").tap("Cosmote 5€").tap("action");
            awaitReceipts(bought);
            // btnCancel dismisses the after-print dialog, so each round starts again from the card
            // menu.
            session.tap("btnCancel");
        }
        assertEquals(2, session.backend.getSales().size());
    }

    @Test
    public void psnProductAsksForConfirmationBeforeCharging() {
        session.tap("PLAYSTATION");
        session.tap("PlayStation Store 20€").tap("action");
        // Pressing action only shows the region warning; no sale exists until the dialog's print
        // button is pressed.
        assertTrue(session.texts().contains("εξαργυρώνεται μόνο σε λογαριασμούς PSN της Ελλάδας"));
        assertTrue(session.backend.getSales().isEmpty());

        session.tap("dialog_print_psn_action_print");
        awaitReceipts(1);
        assertEquals("201", lastSale().productId);
        assertTrue(lastSale().printed);
    }

    @Test
    public void billIsCheckedValidatedCollectedAndPrinted() {
        session.tap("bill");
        session.tap("ΕΠΙΚΟΙΝΩΝΙΕΣ");
        session.tap("OTE λογαριασμός");
        // With all five fields filled, the first action validates and shows a preview with the
        // code and cash payment; the second action collects.
        session.type("payment_code", "RF12345678901234567890").type("amount", "48.3").type("phone", "2101234567")
                .type("name", "Maria Papadopoulou").type("date", "31/12/2026");
        session.tap("action");
        String preview = session.texts();
        assertTrue(preview, preview.contains("Κωδικός πληρωμής: RF12345678901234567890"));
        assertTrue(preview.contains("Μετρητά"));

        session.tap("action");
        awaitReceipts(1);
        Sale sale = lastSale();
        assertTrue(sale.bill);
        assertEquals("RF12345678901234567890", sale.code);
        // A bill sale records a composite product id and the payment code, and the flow ends back
        // on MainActivity.
        assertEquals("104-2", sale.productId);
        assertTrue(session.activity() instanceof MainActivity);
    }

    @Test
    public void billingFormsShowTheirFieldErrorsAndAForeignCodeIsRefused() {
        session.tap("bill");
        session.tap("ΤΕΛΗ ΚΥΚΛΟΦΟΡΙΑΣ");
        session.tap("Τέλη κυκλοφορίας");
        // A five-character code breaks the 25-character rule, and the empty amount, phone and name
        // fields each show their own error in the same pass.
        session.type("payment_code", "RF123").tap("action");
        String errors = session.texts();
        assertTrue(errors, errors.contains("Ο κωδικός πληρωμής πρέπει να έχει 25 χαρακτήρες"));
        assertTrue(errors.contains("Συμπληρώστε ένα έγκυρο ποσό"));
        assertTrue(errors.contains("Συμπληρώστε ένα έγκυρο τηλέφωνο"));
        assertTrue(errors.contains("Συμπληρώστε το ονοματεπώνυμο"));
        session.back().back();

        session.tap("ΕΠΙΚΟΙΝΩΝΙΕΣ");
        // Submitting the empty form must show the code and date errors.
        session.tap("OTE λογαριασμός").tap("action");
        assertTrue(session.texts().contains("Συμπληρώστε τον κωδικό"));
        assertTrue(session.texts().contains("Συμπληρώστε την ημερομηνία"));
        // A code the server knows for another biller (101) is refused for the OTE product (104).
        session.type("payment_code", "RF99887766554433221100").type("amount", "120").type("phone", "2101234567")
                .type("name", "Maria Papadopoulou").type("date", "31/12/2026").tap("action");
        assertTrue(session.texts().contains("Ο φορέας του προϊόντος OTE λογαριασμός δεν βρέθηκε"));
        // Neither refused form may record a sale.
        assertTrue(session.backend.getSales().isEmpty());
    }

    @Test
    public void unansweredChargeIsReversedAndTheNextPurchaseRetries() throws Exception {
        session.tap("COSMOTE");
        session.tap("Cosmote 10€");
        // The server takes the charge but answers only after the app's 10 s read timeout.
        synchronized (session.backend) {
            session.find("action").performClick();
            Thread.sleep(11000);
        }
        session.settle();
        session.settle();
        Sale lost = lastSale();
        // The lost sale is marked reversed, an error is shown, and its request number is kept as
        // the reversal record.
        assertTrue(lost.reversed);
        assertTrue(session.texts().contains("Παρουσιάστηκε"));
        assertEquals(lost.reqNo, RealmHelper.getReversalRecord().realmGet$reqNo());

        // The record left behind sends the next purchase through retryAfterReversal.
        session.tap("Cosmote 5€").tap("action");
        // Only one receipt is awaited because the timed-out charge printed none; the retry then
        // clears the reversal record.
        awaitReceipts(1);
        assertEquals("101", lastSale().productId);
        assertFalse(lastSale().reversed);
        assertNull(RealmHelper.getReversalRecord());
    }

    @Test
    public void walletIsNotChargedWhileThePrinterCannotPrint() throws Exception {
        session.tap("OKTO WALLET").tap("Okto Wallet").tap("action");
        assertTrue(session.texts().contains("P2M-0001"));
        // The terminal's printer fails (its folder is a file).
        System.setProperty("terminal.printouts", java.io.File.createTempFile("gone", null).getPath());
        try {
            session.tap("action");
        } finally {
            System.clearProperty("terminal.printouts");
        }
        // With the printer failing, the wallet request is neither charged nor left with a reversal
        // record.
        assertTrue(session.backend.getSales().isEmpty());
        assertNull(RealmHelper.getReversalRecord());
    }

    @Test
    public void afterThePrintReprintSecondReceiptAndCancel() {
        // Turning pref_second_receipt on adds the second-receipt button to the after-print dialog.
        PreferenceManager.getDefaultSharedPreferences(session.app).edit().putBoolean("pref_second_receipt", true).commit();
        session.tap("COSMOTE");
        session.tap("Cosmote 10€").tap("action");
        awaitReceipts(1);
        assertTrue(session.texts().contains("Δεύτερη απόδειξη"));

        session.tap("btnReprint");
        awaitReceipts(2);
        // The reprint is logged as the backend's first event, with a REPRINT line carrying the
        // time and the sale's transaction id.
        assertTrue(session.backend.getEvents().get(0).contains("REPRINT -- Time: "));
        assertTrue(session.backend.getEvents().get(0).contains("Transaction ID: " + lastSale().transactionId));

        // The copy makes three printouts and returns the flow to MainActivity.
        session.tap("btnSecondReceipt");
        awaitReceipts(3);
        assertTrue(session.activity() instanceof MainActivity);

        session.tap("VODAFONE");
        session.tap("Vodafone 10€").tap("action");
        // A new purchase brings the total to four; cancelling its dialog also returns to
        // MainActivity.
        awaitReceipts(4);
        session.tap("btnCancel");
        assertTrue(session.activity() instanceof MainActivity);
    }

    /** Rotating the device with the PSN confirmation open keeps it, with its product, on the new screen. */
    @Test
    public void psnConfirmationOutlivesRotation() {
        session.tap("PLAYSTATION");
        session.tap("PlayStation Store 20€").tap("action");
        // recreate rebuilds the activity as a rotation does; the restored dialog still holds its
        // product, so its print button charges 201.
        session.activity().recreate();
        assertTrue(session.settle().texts().contains("εξαργυρώνεται μόνο σε λογαριασμούς PSN της Ελλάδας"));
        session.tap("dialog_print_psn_action_print");
        awaitReceipts(1);
        assertEquals("201", lastSale().productId);
    }

    /** A second-receipt dialog keeps the buttons it was made with, even when another one is made before it shows. */
    @Test
    public void secondReceiptDialogKeepsItsOwnButtons() {
        session.tap("COSMOTE");
        SecondReceiptDialog offered = SecondReceiptDialog.newInstance(null, true, true);
        // This instance is never shown; it is made only so that its false, false arguments would
        // override any state shared between instances.
        SecondReceiptDialog.newInstance(null, false, false);
        offered.show(((CardsActivity) session.activity()).getSupportFragmentManager(), "TAG_PRINT_SECOND_FRAGMENT");
        String texts = session.settle().texts();
        assertTrue(texts, texts.contains("Δεύτερη απόδειξη") && texts.contains("Επανεκτύπωση"));
    }

    /** Rotating the device with the print dialog open keeps it on the new screen: a voucher still prints, a bill form is there. */
    @Test
    public void printDialogOutlivesRotation() {
        session.tap("COSMOTE").tap("Cosmote 10€");
        // After recreation with the print dialog open, pressing action on the new screen still
        // charges product 102.
        session.activity().recreate();
        session.settle().tap("action");
        awaitReceipts(1);
        assertEquals("102", lastSale().productId);
        session.tap("btnCancel").tap("bill").tap("ΕΠΙΚΟΙΝΩΝΙΕΣ").tap("OTE λογαριασμός");
        // The bill form rebuilt by recreation takes input and reaches the preview.
        session.activity().recreate();
        session.settle().type("payment_code", "RF12345678901234567890").type("amount", "48.3").type("phone", "2101234567")
                .type("name", "Maria Papadopoulou").type("date", "31/12/2026").tap("action");
        assertTrue(session.texts(), session.texts().contains("Κωδικός πληρωμής: RF12345678901234567890"));
    }
}
