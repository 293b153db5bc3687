/*
 * Prints a NoviCash receipt by filling the four print hooks of ProductPrintThread. The title is
 * the product logo. The items are the response date, time and reference code, followed by the
 * product template. The details are a "Powered by" image and the station's name, address and
 * phone. Template lines are wrapped at 32 characters, except a line equal to the ADDLINE marker,
 * which becomes a separator. After a successful print, the base class gets a SecondReceipt built
 * from the same product and response unless the promo is suppressed.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Paint;

import app.airtime.core.TextWrapper;
import images.ReceiptImages;
import logging.ErrorLogger;
import app.printing.PrintBuilder;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.NoviCashResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

public class NoviCashPrintThread extends ProductPrintThread {
    private NoviCashResponse response;

    public NoviCashPrintThread(Context context, Product product, NoviCashResponse response, boolean suppressPromo) {
        super(context, product, suppressPromo);
        this.response = response;
    }

    @Override
    void printTitle(PrintBuilder builder) {
        // The title is only the decoded product logo. If the product had no logo, or its bytes
        // could not be decoded in the base constructor, this section adds nothing.
        if (logo != null) {
            builder.addImage(logo);
        }
    }

    @Override
    void printItems(PrintBuilder builder) {
        builder.addLine();
        String headerText = "Ημέρα:  " + response.date + ", Ώρα: " + response.time;
        builder.addText(headerText, Boolean.TRUE);
        builder.addText("Κωδ. Συναλλαγής: " + response.refcode, Boolean.TRUE);
        // The -1 limit keeps trailing empty strings, so "a\n\n" yields three lines and blank lines
        // at the end of the template still print.
        for (String templateLine : product.realmGet$template().split("\n", -1)) {
            // Only an exact match becomes a separator. A line that merely contains the marker
            // among other text is wrapped and printed as text.
            if (templateLine.equals("------ADDLINE------")) {
                builder.addLine();
            } else {
                for (String line : TextWrapper.wrapText(templateLine, 32)) {
                    builder.addText(line, Boolean.TRUE);
                    ErrorLogger.debug("TopUpProductPrintThread.token = %s", line);
                }
            }
        }
    }

    @Override
    void printDetails(PrintBuilder builder) {
        builder.setAlign(Paint.Align.CENTER);
        builder.addText("Powered by ", Boolean.TRUE);
        // The shared powered-by image is passed through scaleBitmap, which sizes it to 300 pixels
        // wide.
        builder.addImage(scaleBitmap(ReceiptImages.poweredByLogo,300,300));
        builder.addSpace(50);
        builder.addWrappedText("Σημείο Πώλησης");
        builder.addLine();
        // Station details come from the app-wide preferences at print time, not from the NoviCash
        // response.
        builder.addWrappedText(Airtime.getInstance().preferences.getStationData().stationName);
        builder.addWrappedText(Airtime.getInstance().preferences.getStationData().storeAddress);
        builder.addWrappedText("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone);
    }

    @Override
    void printExtras(PrintBuilder builder) {

    }

    @Override
    SecondReceipt buildSecondReceipt() {
        return new SecondReceipt(product, response);
    }
}
