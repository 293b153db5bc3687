/*
 * Builds a bill-payment receipt from a BillingResponse. The body shows an issuer title, the
 * product name, the payment code, and amount, fee, optional fee VAT and total rows. The footer
 * adds the shared transaction details, a cut-off notice, issuer legal text, an optional note and
 * an optional QR code. At each point, the station data flags otroCardEnabled and otroEnabled
 * decide which issuer texts appear. isPromoEnabled is forced off and the header is the logo
 * header.
 */
package app.receipt;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import java.util.ArrayList;
import java.util.List;

import billing.BillingResponse;
import app.printer.EscPosCommands;
import app.airtime.core.ReceiptFormat;
import app.printing.PrintContext;

public class OtroReceipt extends ReceiptPrintTask {

    /**
     * The only response object here. buildBody and buildTransactionInfo read the amounts, code,
     * ids, note and QR text from it.
     */
    private BillingResponse payment;

    public OtroReceipt(PrintContext printContext, Product product, BillingResponse payment, boolean secondReceipt) {
        super(printContext, product, secondReceipt);
        this.payment = payment;
    }

    @Override
    boolean shouldPrint() {
        return true;
    }

    @Override
    List<byte[]> buildExtra() {
        return null;
    }

    @Override
    protected boolean isPromoEnabled() {
        return false;
    }

    @Override
    List<byte[]> buildBody() {
        List<byte[]> record = new ArrayList<>();
        // The same condition is repeated three more times, in the commission row and twice in
        // buildTransactionInfo. Keep every copy identical, or the header and footer will name
        // different issuers.
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1){
            record.add("OTRO PAY".getBytes(charset));
        } else {
            record.add("ΤΡΑΠΕΖΑ ΠΕΙΡΑΙΩΣ ΑΕ".getBytes(charset));
        }
        record.add(EscPosCommands.lineFeed());
        record.add("ΑΠΟΔΕΙΞΗ ΕΙΣΠΡΑΞΗΣ".getBytes(charset));
        record.add(EscPosCommands.feedLines(2));

        record.add("ΠΛΗΡΩΜΗ ΛΟΓΑΡΙΑΣΜΟΥ".getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.add(product.realmGet$name().getBytes(charset));
        record.add(EscPosCommands.feedLines(2));

        record.add("ΚΩΔΙΚΟΣ ΠΛΗΡΩΜΗΣ".getBytes(charset));
        record.add(EscPosCommands.lineFeed());

        // The code must not be null, since its length is read at once.
        String code = payment.getPaymentCode();
        int codeLength = code.length();
        // Integer division rounds down, so an odd length puts the extra character on the second
        // line.
        int middle = codeLength / 2;

        // Check if the code is longer than 20 characters
        if (code.length() > 20) {
            // If yes, break it into two lines at the middle
            String line1 = code.substring(0, middle);
            String line2 = code.substring(middle);
            record.add(line1.getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add(line2.getBytes(charset));
        } else {
            // If no, print it as one line
            record.add(code.getBytes(charset));
        }
        // Neither branch adds its own feed, so this one call follows either the single line or the
        // second half.
        record.add(EscPosCommands.feedLines(2));

        // All four amount rows pass 33 to padLine and format through formatEuro, so labels and
        // values share one layout.
        record.add(ReceiptFormat.padLine("ΠΟΣΟ", ReceiptFormat.formatEuro(payment.getAmount()), 33).getBytes(charset));
        record.add(EscPosCommands.lineFeed());

        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1){
            record.add(ReceiptFormat.padLine("ΕΞΟΔΑ ΕΜΒΑΣΜΑΤΟΣ",
                    ReceiptFormat.formatEuro(payment.getFee()), 33).getBytes(charset));
        } else {
            record.add(ReceiptFormat.padLine("ΠΡΟΜΗΘΕΙΑ",
                    ReceiptFormat.formatEuro(payment.getFee()), 33).getBytes(charset));
        }
        record.add(EscPosCommands.lineFeed());

        // The fee VAT row appears only when getFeeVat() is above zero. With zero, the total
        // follows the fee row after a single lineFeed. With VAT present, two feeds come before the
        // total.
        if (payment.getFeeVat() > 0) {
            record.add(ReceiptFormat.padLine("ΦΠΑ ΠΡΟΜΗΘΕΙΑΣ",
                    ReceiptFormat.formatEuro(payment.getFeeVat()), 33).getBytes(charset));
            record.add(EscPosCommands.feedLines(2));
        }
        record.add(ReceiptFormat.padLine("ΣΥΝΟΛΟ",
                ReceiptFormat.formatEuro(payment.getTotal()), 33).getBytes(charset));
        record.add(EscPosCommands.feedLines(2));

        return record;
    }

    @Override
    List<byte[]> buildTransactionInfo() {
        // Starts from the shared transaction-details list and appends to it, so
        // buildTransactionDetails must return a mutable list.
        List<byte[]> record = buildTransactionDetails(payment.date, payment.getTime(), payment.getTransactionId());
        record.add(EscPosCommands.setAlignment(1));
        record.add("ΟΙ ΕΝΤΟΛΕΣ ΜΕΤΑ ΤΙΣ 14:00 ΘΑ".getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.add("ΕΚΤΕΛΟΥΝΤΑΙ ΤΗΝ ΕΠΟΜΕΝΗ ΕΡΓΑΣΙΜΗ".getBytes(charset));
        record.add(EscPosCommands.feedLines(2));
        // The VAT-exemption lines print only under the same flag test that picks the issuer in
        // buildBody.
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1){
            record.add("Απαλλαγή ΦΠΑ Ν.2859/2000 αρ.22".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("παρ.1 περ.κε'".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
        }
        record.add(EscPosCommands.feedLines(2));
        // Each issuer's identity block is fixed text, and only the flag test chooses between the
        // two.
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1){
            record.add("OTRO PAY ΙΔΡΥΜΑ ΗΛΕΚΤΡΟΝΙΚΟΥ".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("ΧΡΗΜΑΤΟΣ Μ.ΑΕ".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("βάσει αδειοδότησης της ΤτΕ".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("(Αριθμ. απόφ. 400/9/27.09.2021)".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("ΔΟΡΥΛΑΙΟΥ 10-12, ΤΚ 115 21 ΑΘΗΝΑ".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("ΑΦΜ 801587027".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("ΑΡ. ΓΕΜΗ 159640801000".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("ΤΗΛ.+30 2160020110".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("www.otropay.gr".getBytes(charset));
        } else {
            record.add("ΤΡΑΠΕΖΑ ΠΕΙΡΑΙΩΣ ΑΕ".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("ΑΜΕΡΙΚΗΣ 4, 10564, ΑΘΗΝΑ".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("ΑΦΜ 996763330".getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add("ΤΗΛ. 182838, +30 210 3288000".getBytes(charset));
        }

        record.add(EscPosCommands.feedLines(2));

        // A null note is skipped. When present, it prints still centred from the earlier
        // setAlignment(1), and left alignment is restored after it.
        if (payment.note != null) {
            record.add(payment.note.getBytes(charset));
            record.add(EscPosCommands.lineFeed());
            record.add(EscPosCommands.setAlignment(0));
        }

        // The QR code is centred on its own and left alignment is restored after it, whatever the
        // note branch did.
        if (payment.qrCode != null) {
            record.add(EscPosCommands.setAlignment(1));
            record.add(EscPosCommands.printQrCode(4, 51, payment.qrCode));
            record.add(EscPosCommands.setAlignment(0));
        }

        // Left alignment is set once more so the list always ends left-aligned, even when both the
        // note and the QR code are null.
        record.add(EscPosCommands.setAlignment(0));
        record.add(EscPosCommands.feedLines(4));
        return record;
    }

    @Override
    List<byte[]> buildHeader() {
        // Uses buildLogoHeader rather than the store header that some sibling receipts use.
        return buildLogoHeader("ΕΙΣΠΡΑΚΤΙΚΟ ΣΗΜΕΙΟ");
    }

    @Override
    SecondReceipt createSecondReceipt() {
        return new SecondReceipt(product, payment);
    }
}
