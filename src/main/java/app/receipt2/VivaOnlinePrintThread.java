/*
 * Fills each section hook of ProductPrintThread straight from the fields of a VivaOnlineResponse.
 * The sections, in order, are a store header, then payment and merchant identification, then the
 * amount and fee breakdowns, then transaction details, and finally a fixed, centred footer.
 * buildSecondReceipt pairs the same product and response.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Paint;

import app.airtime.core.ReceiptFormat;
import app.printing.PrintBuilder;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.VivaOnlineResponse;
import gr.sysatix.airtime.net.models.products.Product;

/**
 * Viva payment receipt built only from the response fields, with no template and no barcode.
 */
public class VivaOnlinePrintThread extends ProductPrintThread {

    /**
     * This is the source of every printed value. It is dereferenced without null checks, so it and
     * each amount field read with doubleValue must be non-null when the hooks run.
     */
    private VivaOnlineResponse response;

    public VivaOnlinePrintThread(Context context, Product product, VivaOnlineResponse response, boolean suppressPromo) {
        super(context, product, suppressPromo);
        this.response = response;
    }

    @Override
    void printTitle(PrintBuilder builder) {
        printStoreHeader(builder, "ΕΙΣΠΡΑΚΤΙΚΟ ΣΗΜΕΙΟ");
    }

    @Override
    void printItems(PrintBuilder builder) {
        // Alignment is set back to LEFT after each centred block, so the label lines that follow
        // print left-aligned.
        builder.setAlign(Paint.Align.CENTER);
        builder.addText("ΑΠΟΔΕΙΚΤΙΚΟ ΣΥΝΑΛΛΑΓΗΣ", true);
        builder.setAlign(Paint.Align.LEFT);
        builder.addSpace(20);
        builder.addText("ΠΛΗΡΩΜΗ", true);
        // Company and merchant names go through addWrappedText, since they may exceed a line,
        // while the codes below use plain addText.
        builder.addWrappedText(response.companyName);
        builder.addSpace(20);
        builder.addText("ΕΜΠΟΡΟΣ", true);
        builder.addWrappedText(response.resellerSourceName);
        builder.addSpace(20);
        builder.addText("ΚΩΔΙΚΟΣ ΠΛΗΡΩΜΗΣ", true);
        builder.addText(response.orderCode, true);
        builder.addSpace(20);
        builder.addText("ΚΩΔΙΚΟΣ ΕΜΠΟΡΟΥ", true);
        builder.addText(response.resellerSourceCode, true);
        builder.addSpace(20);

        builder.addText("ΑΝΑΛΥΣΗ ΠΛΗΡΩΜΗΣ", true);
        builder.addLine();
        // Each amount is converted with doubleValue and formatted by ReceiptFormat.formatEuro; the
        // rows show the amount without fee, the total fee and the final amount.
        printLabeledLine(builder, "ΠΟΣΟ ΕΝΤΟΛΗΣ:", ReceiptFormat.formatEuro(response.amountWithoutFee.doubleValue()));
        printLabeledLine(builder, "ΣΥΝΟΛΙΚΗ ΕΠΙΒΑΡΥΝΣΗ", ReceiptFormat.formatEuro(response.totalFee.doubleValue()));
        printLabeledLine(builder, "ΤΕΛΙΚΟ ΠΛΗΡΩΤΕΟ", ReceiptFormat.formatEuro(response.amount.doubleValue()));
        builder.addSpace(20);

        builder.setAlign(Paint.Align.LEFT);
        builder.addText("ΑΝΑΛΥΣΗ ΕΠΙΒΑΡΥΝΣΕΩΝ", true);
        builder.addLine();
        // This label is split over two lines: the first part prints alone, and the second part
        // shares its row with the conversion-fee value.
        builder.addText("ΚΟΣΤΟΣ ΜΕΤΑΤΡΟΠΗΣ ΣΕ", true);
        printLabeledLine(builder, "ΗΛΕΚΤΡΟΝΙΚΟ ΧΡΗΜΑ:", ReceiptFormat.formatEuro(response.totalConversionFee.doubleValue()));
        // One row for the bill, service and collection fees together.
        printLabeledLine(builder, "ΕΞΟΔΑ Δ/ΓΙΑΣ ΠΛΗΡΩΜΗΣ:", ReceiptFormat.formatEuro(response.billFee.doubleValue() + response.serviceFee.doubleValue() + response.collectionFee.doubleValue()));
        builder.setAlign(Paint.Align.LEFT);
        // Another two-line label: this part prints alone, and the next row carries onTopFee.
        builder.addText("ΕΞΟΔΑ ΜΕΤΑΚΥΛΙΟΜΕΝΑ", true);
        printLabeledLine(builder, "ΑΠΟ ΤΟΝ ΕΜΠΟΡΟ:", ReceiptFormat.formatEuro(response.onTopFee.doubleValue()));
        builder.setAlign(Paint.Align.LEFT);
    }

    @Override
    void printDetails(PrintBuilder builder) {
        // The shared details block takes date, time and transactionId from the response; the
        // provider's own transaction id follows under its own heading.
        printTransactionDetails(builder, response.date, response.time, response.transactionId);
        builder.setAlign(Paint.Align.LEFT);
        builder.addText("ΚΩΔΙΚΟΣ ΣΥΝΑΛΛΑΓΗΣ VIVA", true);
        builder.addText(response.vivaTransactionId, true);
    }

    @Override
    void printExtras(PrintBuilder builder) {
        // The fixed footer lines print centred, then alignment returns to LEFT for anything
        // printed later.
        builder.setAlign(Paint.Align.CENTER);
        builder.addText("VIVA ΥΠΗΡΕΣΙΕΣ ΠΛΗΡΩΜΩΝ ΑΕ", true);
        builder.addText("Λ.ΚΑΠΟΔΙΣΤΡΙΟΥ 2, ΜΑΡΟΥΣΙ, 15123", true);
        builder.addText("ΑΦΜ: 997671771", true);
        builder.addText("ΑΡΜΑΕ: 70355/01ΑΤ/Β/10/311", true);
        builder.addText("www.vivapayments.com", true);
        builder.setAlign(Paint.Align.LEFT);
    }

    @Override
    SecondReceipt buildSecondReceipt() {
        return new SecondReceipt(product, response);
    }
}
