/*
 * Builds the receipt for an online payment: a store header, a body of labelled payment fields with
 * a payment and a fee breakdown, transaction details followed by fixed payment-provider details,
 * and no extra section. Amounts are converted to double and formatted as euro against labels at a
 * width of 33. Since shouldPrint is always true, the response must be non-null with every string
 * and amount field set before any builder runs.
 */
package app.receipt;

import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.VivaOnlineResponse;
import gr.sysatix.airtime.net.models.products.Product;

import java.util.ArrayList;
import java.util.List;

import app.airtime.core.ReceiptFormat;
import app.printer.EscPosCommands;
import app.printing.PrintContext;
import app.text.LineWrapper;

public class VivaOnlineReceipt extends ReceiptPrintTask {

    /**
     * Source of every printed value in this receipt; no field is checked for null.
     */
    private VivaOnlineResponse vivaOnlineResponse;

    public VivaOnlineReceipt(PrintContext printContext, Product product, VivaOnlineResponse vivaOnlineResponse, boolean secondReceipt) {
        super(printContext, product, secondReceipt);
        this.vivaOnlineResponse = vivaOnlineResponse;
    }

    @Override
    List<byte[]> buildHeader() {
        return buildStoreHeader("ΕΙΣΠΡΑΚΤΙΚΟ ΣΗΜΕΙΟ");
    }

    @Override
    List<byte[]> buildBody() {
        List<byte[]> output = new ArrayList<>();

        output.add("ΑΠΟΔΕΙΚΤΙΚ\u038c ΣΥΝΑΛΛΑΓΗΣ".getBytes(charset));
        output.add(EscPosCommands.feedLines(2));

        output.add("ΠΛΗΡΩΜΗ".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        // Only the company name is wrapped at 33 columns; the other values are printed as given.
        output.add(LineWrapper.wrap(vivaOnlineResponse.companyName, 33).getBytes(charset));
        output.add(EscPosCommands.feedLines(2));

        output.add("ΕΜΠΟΡΟΣ".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add(vivaOnlineResponse.resellerSourceName.getBytes(charset));
        output.add(EscPosCommands.feedLines(2));

        output.add("ΚΩΔΙΚΟΣ ΠΛΗΡΩΜΗΣ".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add(vivaOnlineResponse.orderCode.getBytes(charset));
        output.add(EscPosCommands.feedLines(2));

        output.add("ΚΩΔΙΚΟΣ ΕΜΠΟΡΟΥ".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add(vivaOnlineResponse.resellerSourceCode.getBytes(charset));
        output.add(EscPosCommands.feedLines(2));

        output.add("ΑΝΑΛΥΣΗ ΠΛΗΡΩΜΗΣ".getBytes(charset));
        output.add(EscPosCommands.lineFeed());

        output.addAll(buildSeparator());

        // Each amount is converted with doubleValue before formatting, so the formatted figure is
        // based on the double value, not the exact stored number.
        output.add(ReceiptFormat.padLine("ΠΟΣΟ ΕΝΤΟΛΗΣ:", ReceiptFormat.formatEuro(vivaOnlineResponse.amountWithoutFee.doubleValue()), 33).getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add(ReceiptFormat.padLine("ΣΥΝΟΛΙΚΗ ΕΠΙΒΑΡΥΝΣΗ", ReceiptFormat.formatEuro(vivaOnlineResponse.totalFee.doubleValue()), 33).getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add(ReceiptFormat.padLine("ΤΕΛΙΚΟ ΠΛΗΡΩΤΕΟ", ReceiptFormat.formatEuro(vivaOnlineResponse.amount.doubleValue()), 33).getBytes(charset));
        output.add(EscPosCommands.feedLines(2));

        output.add("ΑΝΑΛΥΣΗ ΕΠΙΒΑΡΥΝΣΕΩΝ".getBytes(charset));
        output.add(EscPosCommands.lineFeed());

        output.addAll(buildSeparator());

        output.add("ΚΟΣΤΟΣ ΜΕΤΑΤΡΟΠΗΣ ΣΕ".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add(ReceiptFormat.padLine("ΗΛΕΚΤΡΟΝΙΚΟ ΧΡΗΜΑ:", ReceiptFormat.formatEuro(vivaOnlineResponse.totalConversionFee.doubleValue()), 33).getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        // The three fees are summed into one printed figure; for example, 0.50 + 0.30 + 0.20
        // prints as a single 1.00 amount.
        output.add(ReceiptFormat.padLine("ΕΞΟΔΑ Δ/ΓΙΑΣ ΠΛΗΡΩΜΗΣ:", ReceiptFormat.formatEuro(vivaOnlineResponse.billFee.doubleValue() + vivaOnlineResponse.serviceFee.doubleValue() + vivaOnlineResponse.collectionFee.doubleValue()), 33).getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add("ΕΞΟΔΑ ΜΕΤΑΚΥΛΙΟΜΕΝΑ".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add(ReceiptFormat.padLine("ΑΠΟ ΤΟΝ ΕΜΠΟΡΟ:", ReceiptFormat.formatEuro(vivaOnlineResponse.onTopFee.doubleValue()), 33).getBytes(charset));
        output.add(EscPosCommands.feedLines(2));

        return output;
    }

    @Override
    List<byte[]> buildTransactionInfo() {
        // Appends to the list returned by buildTransactionDetails, so that list has to accept
        // additions.
        List<byte[]> output = buildTransactionDetails(vivaOnlineResponse.date, vivaOnlineResponse.time, vivaOnlineResponse.transactionId);
        output.add("ΚΩΔΙΚΟΣ ΣΥΝΑΛΛΑΓΗΣ VIVA".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add(vivaOnlineResponse.vivaTransactionId.getBytes(charset));
        output.add(EscPosCommands.feedLines(2));
        output.add("VIVA ΥΠΗΡΕΣΙΕΣ ΠΛΗΡΩΜΩΝ ΑΕ".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add("Λ.ΚΑΠΟΔΙΣΤΡΙΟΥ 2, ΜΑΡΟΥΣΙ, 15123".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add("ΑΦΜ: 997671771".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add("ΑΡΜΑΕ: 70355/01ΑΤ/Β/10/311".getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        // Ends without a line feed, unlike the lines above it.
        output.add("www.vivapayments.com".getBytes(charset));
        return output;
    }

    @Override
    List<byte[]> buildExtra() {
        // Returns null instead of an empty list when there is no extra section.
        return null;
    }

    @Override
    boolean shouldPrint() {
        // Printing is always allowed, regardless of the response's contents.
        return true;
    }

    @Override
    SecondReceipt createSecondReceipt() {
        // Keeps the product and response together so the same receipt can be printed again as a
        // copy.
        return new SecondReceipt(product, vivaOnlineResponse);
    }

}
