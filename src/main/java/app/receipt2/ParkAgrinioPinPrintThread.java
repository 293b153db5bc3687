/*
 * Prints a parking-wallet top-up receipt. It has a compact station header, a centred three-line
 * bilingual banner, the product template wrapped at 32 characters, and the shared date, time and
 * transaction id block taken from the response. No SecondReceipt is built, so the finishing event
 * after a successful print carries null whether or not the promo is suppressed.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Paint;

import app.airtime.core.TextWrapper;
import app.printing.PrintBuilder;
import gr.sysatix.airtime.net.models.ParkAgrinioPinResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

public class ParkAgrinioPinPrintThread extends ProductPrintThread {
    private ParkAgrinioPinResponse response;

    private String pin;

    public ParkAgrinioPinPrintThread(Context context, Product product,
                                     ParkAgrinioPinResponse response, String pin, boolean suppressPromo) {
        super(context, product, suppressPromo);
        this.response = response;
        this.pin = pin;
    }

    @Override
    void printTitle(PrintBuilder builder) {
        printCompactHeader(builder, "ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    void printItems(PrintBuilder builder) {
        // PARKING WALLET
        builder.setAlign(Paint.Align.CENTER);
        builder.addText("ΑΠΟΔΕΙΚΤΙΚΟ ΦΌΡΤΩΣΗΣ", true);
        builder.addText("PARKING WALLET", true);
        builder.addText("TOP-UP RECEIPT", true);
        // Gap between the banner and the template body.
        builder.addSpace(40);

        builder.setAlign(Paint.Align.LEFT);
        // The -1 limit keeps trailing empty entries, so blank lines at the end of the template
        // still print.
        for (String line : product.realmGet$template().split("\n", -1)) {
            for (String wrappedLine : TextWrapper.wrapText(line, 32)) {
                builder.addText(wrappedLine, true);
            }
        }
    }

    @Override
    void printDetails(PrintBuilder builder) {
        // Inside printTransactionDetails, the label in front of the id depends on the station's
        // otro flags.
        printTransactionDetails(builder, response.date, response.time, response.transactionId);
    }

    @Override
    void printExtras(PrintBuilder builder) {
    }

    @Override
    SecondReceipt buildSecondReceipt() {
        // Because this returns null, onSuccess posts PrintJobFinishedEvent with a null
        // SecondReceipt, the same outcome as a suppressed promo.
        return null;
    }
}
