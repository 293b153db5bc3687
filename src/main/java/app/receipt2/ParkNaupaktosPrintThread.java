/*
 * Prints a parking-fee payment receipt. It has the full store header, a centred bilingual banner,
 * the left-aligned product template wrapped at 32 characters, and the response's date, time and
 * transaction id. After a successful print, a SecondReceipt built from the product and response is
 * passed on when the promo is not suppressed.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Paint;

import app.airtime.core.TextWrapper;
import app.printing.PrintBuilder;
import gr.sysatix.airtime.net.models.ParkNaupaktosResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

public class ParkNaupaktosPrintThread extends ProductPrintThread {

    private ParkNaupaktosResponse response;

    public ParkNaupaktosPrintThread(Context context,
                                    Product product,
                                    ParkNaupaktosResponse response,
                                    boolean suppressPromo) {
        super(context, product, suppressPromo);
        this.response = response;
    }

    @Override
    void printTitle(PrintBuilder builder) {
        printStoreHeader(builder, "ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    void printItems(PrintBuilder builder) {
        // Only the three banner lines are centred. Alignment is reset to left before the template.
        builder.setAlign(Paint.Align.CENTER);
        builder.addText("ΑΠΟΔΕΙΚΤΙΚΟ ΕΙΣΠΡΑΞΗΣ", true);
        builder.addText("ΤΕΛΩΝ ΣΤΑΘΜΕΥΣΗΣ", true);
        builder.addText("PARKING PAYMENT RECEIPT", true);

        builder.setAlign(Paint.Align.LEFT);
        builder.addSpace(40);
        // The -1 limit keeps trailing empty strings, e.g. "a\nb\n" gives "a", "b" and "", so
        // template spacing is kept.
        for (String line : product.realmGet$template().split("\n", -1)) {
            for (String wrappedLine : TextWrapper.wrapText(line, 32)) {
                builder.addText(wrappedLine, true);
            }
        }
    }

    @Override
    void printDetails(PrintBuilder builder) {
        // Inside printTransactionDetails, the station's otro flags decide between the two id
        // labels.
        printTransactionDetails(builder, response.date, response.time, response.transactionId);
    }

    @Override
    void printExtras(PrintBuilder builder) {
    }

    @Override
    SecondReceipt buildSecondReceipt() {
        // onSuccess calls this only when suppressPromo is false, and then posts the result with
        // the finishing event.
        return new SecondReceipt(product, response);
    }
}
