/*
 * Prints an online parking receipt built from the response fields instead of a product template.
 * The fields are plate number, zone, expiry time, issue date and formatted cost. Each field is
 * shown as a left-aligned label followed by a centred value in the large bold font, then the
 * regular font is restored so the next label prints normally. Fixed bilingual notes follow. The
 * details section repeats date, time and transaction id. After a successful print, a SecondReceipt
 * built from product and response is passed on unless the promo is suppressed.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Paint;

import app.airtime.core.ReceiptFormat;
import app.printing.PrintBuilder;
import gr.sysatix.airtime.net.models.ParkPalOnlineResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

public class ParkPalOnlinePrintThread
        extends ProductPrintThread {

    private ParkPalOnlineResponse response;

    public ParkPalOnlinePrintThread(Context context,
                                    Product product,
                                    ParkPalOnlineResponse response,
                                    boolean suppressPromo) {
        super(context, product, suppressPromo);

        this.response = response;
    }

    @Override
    void printTitle(PrintBuilder builder) {
        printStoreHeader(builder, "ΕΙΣΠΡΑΚΤΙΚΟ ΣΗΜΕΙΟ");
    }

    @Override
    void printItems(PrintBuilder builder) {
        builder.setAlign(Paint.Align.CENTER);
        builder.addText("ΑΠΟΔΕΙΚΤΙΚΟ ΕΙΣΠΡΑΞΗΣ", true);
        builder.addText("ΤΕΛΩΝ ΣΤΑΘΜΕΥΣΗΣ", true);
        builder.addText("PARKING PAYMENT RECEIPT", true);

        builder.setAlign(Paint.Align.LEFT);
        builder.addSpace(40);
        // Plate number
        builder.addWrappedText("Αριθμός Κυκλοφορίας / License\nplate number :");
        builder.setAlign(Paint.Align.CENTER);
        // setLargeBoldFont centres the text and switches to the 42pt bold font. The setRegularFont
        // call after the value returns to left-aligned 28pt.
        setLargeBoldFont(builder);
        builder.addText(response.plateNo, true);
        setRegularFont(builder);
        // Sector
        builder.setAlign(Paint.Align.LEFT);
        builder.addSpace(40);
        builder.addText("Τομέας / Sector :", true);
        builder.setAlign(Paint.Align.CENTER);
        setLargeBoldFont(builder);
        builder.addText(response.pZone, true);
        setRegularFont(builder);
        // Duration
        builder.setAlign(Paint.Align.LEFT);
        builder.addSpace(40);
        builder.addText("Ώρα ισχύος στάθμευσης / Valid\nparking time:", true);
        builder.setAlign(Paint.Align.CENTER);
        setLargeBoldFont(builder);
        // The expiry text goes through addWrappedText, so a long value can span lines in the large
        // font. The issue date below prints in the regular font.
        builder.addWrappedText(response.expireDate);
        setRegularFont(builder);
        // response.date is printed again in the details section through printTransactionDetails.
        builder.addWrappedText(response.date);
        // Price
        builder.setAlign(Paint.Align.LEFT);
        builder.addSpace(40);
        builder.addText("Κόστος / Cost :", true);
        builder.setAlign(Paint.Align.CENTER);
        setLargeBoldFont(builder);
        // ReceiptFormat.formatEuro turns the raw amount into the printed price string.
        builder.addText(ReceiptFormat.formatEuro(response.amount), true);
        setRegularFont(builder);
        // Warning / disclaimer
        builder.setAlign(Paint.Align.LEFT);
        builder.addSpace(40);
        // The fixed disclaimer and help-line text is split by hand into separate addText calls
        // rather than wrapped automatically.
        builder.addText("Δε χρειάζεται να τοποθετήσετε", true);
        builder.addText("την απόδειξη στο αυτοκίνητό σας.", true);
        builder.addText("Η στάθμευσή σας έχει ήδη", true);
        builder.addText("νομιμοποιηθεί ηλεκτρονικά!", true);
        builder.addSpace(40);
        builder.addText("Για διευκρινήσεις, καλέστε την", true);
        builder.addText("γραμμή εξυπηρέτησης: 15102", true);
        builder.addText("For further assistance, please", true);
        builder.addText("call the help desk: 15102", true);
        builder.addSpace(40);
        builder.addText("Ευχαριστούμε / Thank you", true);
    }

    @Override
    void printDetails(PrintBuilder builder) {
        // The otro flags in printTransactionDetails choose the label printed before the
        // transaction id.
        printTransactionDetails(builder, response.date, response.time, response.transactionId);
    }

    @Override
    void printExtras(PrintBuilder builder) {}

    @Override
    SecondReceipt buildSecondReceipt() {
        // Sent with the finishing event only when suppressPromo is false.
        return new SecondReceipt(product, response);
    }
}
