/*
 * Prints a bill-payment receipt from a BillingResponse. It shows the payment code, amount, fee,
 * optional fee VAT and total, then transaction details, a processing-time notice, a footer, an
 * optional note and an optional QR image. One station test, otroCardEnabled or otroEnabled equal
 * to 1, chooses the brand line, the fee label, whether tax-exemption lines print, and which footer
 * block appears. printTitle prints a card header, buildSecondReceipt pairs the product with the
 * response, and shouldPrintPromo returns false.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import app.airtime.core.QrCodeGenerator;
import app.airtime.core.ReceiptFormat;
import app.airtime.core.TextWrapper;
import billing.BillingResponse;
import app.printing.PrintBuilder;

public class OtroReceipt
extends ProductPrintThread {
    private BillingResponse response;

    public OtroReceipt(Context context, Product product, BillingResponse response, boolean copy) {
        super(context, product, copy);
        this.response = response;
    }

    @Override
    void printItems(PrintBuilder printer) {
        // If either station flag equals 1, the wallet brand line prints; otherwise the bank brand
        // line prints.
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1)
            printer.addText("EXAMPLE WALLET", true);
        else
            printer.addText("EXAMPLE BANK", true);
        printer.addText("ΑΠΟΔΕΙΞΗ ΠΛΗΡΩΜΗΣ", true);
        printer.newLine();
        printer.addText("ΠΛΗΡΩΜΗ ΛΟΓΑΡΙΑΣΜΟΥ", true);
        printer.addLine();
        printer.addText(product.realmGet$name(), true);
        printer.addSpace(50);
        String text;
        printer.addText("ΚΩΔΙΚΟΣ ΠΛΗΡΩΜΗΣ", true);
        printer.addLine();
        // paymentCode must be non-null, because its length is read unconditionally on the next
        // line.
        text = response.paymentCode;
        int half = text.length()/2;
        // Codes longer than 20 characters are split at length/2 across two lines. A 25-character
        // code prints 12 characters, then 13. A code of exactly 20 stays on one line.
        if (text.length() > 20) {
            String firstHalf = text.substring(0, half);
            String secondHalf = text.substring(half);
            printer.addWrappedText(firstHalf);
            printer.newLine();
            printer.addWrappedText(secondHalf);
        } else {
            printer.addWrappedText(text);
        }

        printer.newLine();

        // Amounts are formatted through ReceiptFormat.formatEuro, both here and in the lines
        // below.
        printLabeledLine(printer, "ΠΟΣΟ:", ReceiptFormat.formatEuro(response.amount));

        // Both branches print the same response.fee; only the label differs, with a
        // transfer-charge label in wallet mode and a commission label otherwise.
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1)
            printLabeledLine(printer, "ΕΞΟΔΑ ΕΜΒΑΣΜΑΤΟΣ:", ReceiptFormat.formatEuro(response.fee));
        else
            printLabeledLine(printer, "ΠΡΟΜΗΘΕΙΑ:", ReceiptFormat.formatEuro(response.fee));

        // The fee-VAT line and its 50-unit gap appear only when feeVat is positive, so zero or
        // negative VAT prints nothing.
        if (response.feeVat > 0) {
            printLabeledLine(printer, "ΦΠΑ ΠΡΟΜΗΘΕΙΑΣ:", ReceiptFormat.formatEuro(response.feeVat));
            printer.addSpace(50);
        }
        printLabeledLine(printer, "ΣΥΝΟΛΟ:", ReceiptFormat.formatEuro(response.total));
        printer.addSpace(50);
    }

    @Override
    void printDetails(PrintBuilder printer) {
        // Date, time and transaction id go to the inherited helper, which lays out the transaction
        // block.
        printTransactionDetails(printer, response.date, response.time, response.transactionId);
        printer.addSpace(50);

        printer.setAlign(Paint.Align.CENTER);
        printer.addText("ΟΙ ΕΝΤΟΛΕΣ ΜΕΤΑ ΤΙΣ 14:00 ΘΑ", true);
        printer.addText("ΕΚΤΕΛΟΥΝΤΑΙ ΤΗΝ ΕΠΟΜΕΝΗ ΕΡΓΑΣΙΜΗ", true);
        printer.addSpace(50);

        // The tax-exemption lines print only in wallet mode.
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
            printer.addText("Απαλλαγή ΦΠΑ Ν.2859/2000 αρ.22", true);
            printer.addWrappedText("παρ.1 περ.κε'");
            printer.addSpace(50);
        }
        /* footer...*/
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled != 1 && Airtime.getInstance().preferences.getStationData().otroEnabled != 1) {
            // This block runs when both flags differ from 1, the exact negation of the wallet
            // test, so exactly one of the two footer blocks prints.
            printer.addText("EXAMPLE BANK", true);
            printer.addText("EXAMPLE STREET 1, 00000, EXAMPLE CITY", true);
            printer.addText("ΑΦΜ 000000000", true);
            printer.addText("ΤΗΛ. 000000, +30 210 0000000", true);

        } else {
            printer.addText("EXAMPLE WALLET ΙΔΡΥΜΑ ΗΛΕΚΤΡΟΝΙΚΟΥ", true);
            printer.addText("ΧΡΗΜΑΤΟΣ Μ.ΑΕ", true);
            printer.addText("βάσει αδειοδότησης της ΤτΕ", true);
            printer.addText("(Αριθμ. απόφ. 400/9/27.09.2021)", true);
            printer.addText("EXAMPLE STREET 2, ΤΚ 000 00 EXAMPLE CITY", true);
            printer.addText("ΑΦΜ 000000001", true);
            printer.addText("ΑΡ. ΓΕΜΗ 000000000000", true);
            printer.addText("ΤΗΛ.+30 2100000000", true);
            printer.addText("www.wallet.example", true);
        }
        printer.addSpace(50);
        // A null note skips this block; otherwise the note is wrapped with a width of 32 and each
        // piece printed.
        if (response.note != null) {
            String[] lines = TextWrapper.wrapText(response.note, 32);
            for (String line : lines)
                printer.addText(line, true);
        }
        // A null or empty QR string skips the image; otherwise it is encoded as a 400×400 QR
        // image.
        if (response.qrCode != null && !response.qrCode.isEmpty()) {
            printer.addImage(QrCodeGenerator.encode(response.qrCode, BarcodeFormat.QR_CODE, 400, 400));
        }
        // The printer is left right-aligned when this method returns.
        printer.setAlign(Paint.Align.RIGHT);
    }

    @Override
    protected boolean shouldPrintPromo() {
        // Overrides the inherited flag to false for this receipt type.
        return false;
    }

    @Override
    void printTitle(PrintBuilder printer) {
        // The title is a card header with a fixed collection-point caption; no logo is printed.
        printCardHeader(printer, "ΕΙΣΠΡΑΚΤΙΚΟ ΣΗΜΕΙΟ");
    }

    @Override
    SecondReceipt buildSecondReceipt() {
        return new SecondReceipt(product, response);
    }

    @Override
    void printExtras(PrintBuilder printer) {
    }
}
