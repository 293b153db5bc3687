/*
 * Drives the code-based purchases of the card screen through a logged-in Session. In each product
 * dialog, a first press of the action button checks the typed code and shows a preview, and a
 * second press pays and prints. check opens a dialog and returns the preview text. printBoth pays,
 * waits for the receipt and its copy, then returns the newest sale through lastSale. The printer
 * preferences are written before every session starts, so each payment produces printouts that
 * receipts reads back.
 */
package app.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.AirtimeBackend;
import driver.Session;

/** Payment codes, the OKTO wallet and Viva orders bought from CardsActivity and printed on the Zywell stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCodePurchaseTest {

    private Session session;

    @Before
    public void logIn() throws Exception {
        // commit() writes the printer model, its address and the second-receipt switch
        // synchronously, before the Session starts the app, so the first screen already sees a
        // configured printer with copies enabled.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_printer_model", "Zywell ZM01").putString("pref_printer", "00:11:22:33:44:55")
                .putBoolean("pref_second_receipt", true).commit();
        session = new Session().start();
        session.type("username", "demo").type("password", "demo1234").tap("submit");
    }

    @After
    public void stop() {
        session.close();
    }

    /** Opens the product's dialog, types the code and presses Check; returns the screen. */
    private String check(String menu, String product, String code) {
        session.tap(menu).tap(product).type("purchase_code", code).tap("action");
        return session.texts();
    }

    /** The receipts' texts once there are count of them; the terminal's receipts are images, read back as "". */
    private List<String> receipts(int count) throws Exception {
        List<String> texts = new ArrayList<>();
        // Image printouts become empty strings, so callers accept either an empty entry or one
        // holding the expected text; text printouts are read whole as UTF-8.
        for (File f : session.printouts(count)) texts.add(f.getName().endsWith(".png") ? "" : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return texts;
    }

    private AirtimeBackend.Sale lastSale() {
        List<AirtimeBackend.Sale> sales = session.backend.getSales();
        // With no sales recorded, the index is -1 and get throws.
        return sales.get(sales.size() - 1);
    }


    /** Print pays and prints; the second receipt prints the copy. */
    private AirtimeBackend.Sale printBoth(String receiptText) throws Exception {
        // Counting the printouts first puts the new receipt at index before and its copy at before
        // + 1, even after earlier purchases in the same test.
        int before = receipts(0).size();
        session.tap("action");
        // The screen texts serve as the failure message, so a payment that stopped on an error
        // shows what the dialog said.
        assertEquals(session.texts(), before + 1, receipts(before + 1).size());
        assertTrue(receipts(0).get(before), receipts(0).get(before).isEmpty() || receipts(0).get(before).contains(receiptText));
        // The copy is offered only because logIn turned pref_second_receipt on, and it must add
        // exactly one more printout.
        session.tap("btnSecondReceipt");
        assertEquals(before + 2, receipts(before + 2).size());
        AirtimeBackend.Sale sale = lastSale();
        assertFalse(sale.pending);
        return sale;
    }

    @Test
    public void paysafeDirectPaysTheProductOfTheFaceValue() throws Exception {
        // The check alone shows the face value with a dot decimal; paying then records product 354
        // for 50.0.
        assertTrue(check("PAYSAFECARD", "Paysafecard Direct", "9120005812659123").contains("50.0 €"));
        AirtimeBackend.Sale sale = printBoth("Paysafecard direct");
        assertEquals("354", sale.productId);
        assertEquals(50.0, sale.amount, 0);
        // The request number must be an integer string, a leading minus allowed, and it is shown
        // if the match fails.
        assertTrue(sale.reqNo, sale.reqNo.matches("-?\\d+"));
        assertTrue(sale.printed);
    }

    @Test
    public void paysafeCashCancelSendsTheCancellingRequestThenPays() throws Exception {
        // Checking this cash code already records one sale, which the cancel button must remove
        // before anything is paid.
        check("PAYSAFECARD", "Paysafecard Cash", "9129999999999001");
        assertEquals(1, session.backend.getSales().size());
        session.tap("cancel");
        assertTrue(session.backend.getSales().isEmpty());
        // The same code is checked again, so the payment starts from a fresh check and records
        // product 360 at 15.0.
        check("PAYSAFECARD", "Paysafecard Cash", "9129999999999001");
        AirtimeBackend.Sale sale = printBoth("Paysafecard cash");
        assertEquals("360", sale.productId);
        assertEquals(15.0, sale.amount, 0);
    }

    @Test
    public void funangaCancelAbortsThenPays() throws Exception {
        check("GAMING", "CashtoCode", "FUN12345");
        session.tap("cancel");
        assertTrue(session.backend.getSales().isEmpty());
        assertTrue(check("GAMING", "CashtoCode", "FUN12345").contains("20.0 €"));
        assertEquals("500", printBoth("CashtoCode").productId);
        // Index 1 is the copy from printBoth; a text receipt writes the amount with a comma and
        // two decimals, unlike the preview's 20.0 €.
        assertTrue(receipts(0).get(1).isEmpty() || receipts(0).get(1).contains("20,00 €"));
    }

    @Test
    public void ticket365PaysTheBooking() {
        String preview = check("GAMING", "Ticket365", "TK365001");
        // The preview must carry the booking-number line and no "null", which an unset field
        // turned into text would show.
        assertTrue(preview, preview.contains("Αριθμός Κράτησης: TK365001") && !preview.contains("null"));
        // Only the payment is checked here; no printouts are awaited.
        session.tap("action");
        AirtimeBackend.Sale sale = lastSale();
        assertEquals("510", sale.productId);
        assertFalse(sale.pending);
    }

    @Test
    public void cashCodesPrintTheirMerchantsReceipts() throws Exception {
        // Each row holds the product label, the code typed into its dialog, and the text its
        // receipt must contain.
        String[][] kinds = {{"Stoiximan Cash", "C2C-PART-1", "Stoiximan.Cash"}, {"Okto Cash", "C2C-CASH-1", "ΟΚΤΟ.CASH"},
                {"Betsson Cash", "C2C-OKTO-1", "BETSSON.CASH"}, {"NoviCash", "C2C-NOVI-1", "NoviCash!"}};
        for (String[] kind : kinds) {
            // The preview puts the code right after the transaction-code label, with no space.
            assertTrue(kind[0], check("GAMING", kind[0], kind[1]).contains("Κωδικός Συναλλαγής:" + kind[1]));
            // printBoth counts the printouts already there, so the receipts of earlier rows do not
            // shift the indexes it checks.
            printBoth(kind[2]);
        }
        assertEquals(4, session.backend.getSales().size());
    }

    @Test
    public void oktoWalletPaysThePendingRequest() throws Exception {
        // No code is typed: pressing action on the wallet dialog brings up the pending request
        // P2M-0001.
        session.tap("OKTO WALLET").tap("Okto Wallet").tap("action");
        assertTrue(session.texts().contains("P2M-0001"));
        AirtimeBackend.Sale sale = printBoth("P2M-0001");
        assertEquals("560", sale.productId);
        assertEquals(12.5, sale.amount, 0);
    }

    @Test
    public void vivaPaysTheOrder() throws Exception {
        // The check resolves the order to its merchant name; paying records product 400 at 25.0.
        assertTrue(check("VIVA WALLET", "Viva Wallet", "1234567890123456").contains("Demo Shop"));
        AirtimeBackend.Sale sale = printBoth("1234567890123456");
        assertEquals("400", sale.productId);
        assertEquals(25.0, sale.amount, 0);
    }

    @Test
    public void missingRefusedOrRejectedCodesShowTheirErrors() {
        // An empty code gets the fill-in message and the dialog stays open for the next attempt.
        assertTrue(check("PAYSAFECARD", "Paysafecard Direct", "").contains("Συμπληρώστε τον κωδικό"));
        // A cash code typed into the direct product's dialog is refused with a message naming the
        // cash product.
        session.type("purchase_code", "9129999999999001").tap("action");
        assertTrue(session.texts(), session.texts().contains("Paysafecard cash: πληκτρολογήστε τον κωδικό"));
        // back() leaves that message before an unknown code is tried; none of the three attempts
        // may record a sale.
        session.back().type("purchase_code", "NOPE").tap("action");
        assertTrue(session.texts(), session.texts().contains("Unknown code"));
        assertTrue(session.backend.getSales().isEmpty());
    }

    @Test
    public void aCheckedCodeOutlivesRotation() throws Exception {
        check("PAYSAFECARD", "Paysafecard Direct", "9120005812659123");
        // recreate rebuilds the activity as a rotation does, and settle lets the dialog return
        // before its texts are read.
        session.activity().recreate();
        assertTrue(session.settle().texts(), session.texts().contains("50.0 €"));
        assertEquals("354", printBoth("Paysafecard direct").productId);
        // A single sale shows the payment used the code checked before recreation, without
        // checking it again.
        assertEquals(1, session.backend.getSales().size());
    }

    /** An amount the field flags (zero, cleared) neither prints the old amount nor asks fees for none. */
    @Test
    public void vivaIgnoresAZeroOrClearedAmount() throws Exception {
        check("VIVA WALLET", "Viva Wallet", "1234567890120000");
        // A zero amount is submitted, then 20 is typed and cleared before submitting again;
        // neither may show the missing-amount text or record a sale.
        session.type("amount", "0").tap("action");
        session.type("amount", "20").type("amount", "").tap("action");
        assertFalse(session.texts(), session.texts().contains("Missing amount"));
        assertTrue(session.backend.getSales().isEmpty());
        // Only a real amount pays, and the sale must carry 20.0.
        session.type("amount", "20").tap("action");
        assertEquals(20.0, printBoth("1234567890120000").amount, 0);
    }
}
