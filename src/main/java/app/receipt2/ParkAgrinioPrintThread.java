/*
 * Prints a parking-fee payment receipt. It has the full store header with station details, a
 * centred bilingual banner, the left-aligned product template wrapped at 32 characters, and the
 * date, time and transaction id from the response. No SecondReceipt is built.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Paint;

import app.airtime.core.TextWrapper;
import app.printing.PrintBuilder;
import gr.sysatix.airtime.net.models.ParkAgrinioResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

public class ParkAgrinioPrintThread extends ProductPrintThread {

    private ParkAgrinioResponse response;

    public ParkAgrinioPrintThread(Context context, Product product, ParkAgrinioResponse response, boolean suppressPromo) {
        super(context, product, suppressPromo);
        this.response = response;
    }

    @Override
    void printTitle(PrintBuilder builder) {
        printStoreHeader(builder, "ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    void printItems(PrintBuilder builder) {
        // The banner is centred, and alignment returns to left before the template so the body
        // lines print left-aligned.
        builder.setAlign(Paint.Align.CENTER);
        builder.addText("ΑΠΟΔΕΙΚΤΙΚΟ ΕΙΣΠΡΑΞΗΣ", true);
        builder.addText("ΤΕΛΩΝ ΣΤΑΘΜΕΥΣΗΣ", true);
        builder.addText("PARKING PAYMENT RECEIPT", true);

        builder.setAlign(Paint.Align.LEFT);
        builder.addSpace(40);
        // The -1 limit keeps trailing empty entries, e.g. "x\n" gives "x" and "".
        for (String line : product.realmGet$template().split("\n", -1)) {
            for (String wrappedLine : TextWrapper.wrapText(line, 32)) {
                builder.addText(wrappedLine, true);
            }
        }
    }

    @Override
    void printDetails(PrintBuilder builder) {
        // The otro flags in printTransactionDetails choose the label printed before the
        // transaction id.
        printTransactionDetails(builder, response.date, response.time, response.transactionId);
    }

    @Override
    void printExtras(PrintBuilder builder) {
    }

    @Override
    SecondReceipt buildSecondReceipt() {
        // A null result means the success event carries no SecondReceipt, regardless of
        // suppressPromo.
        return null;
    }
}
