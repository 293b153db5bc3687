/*
 * Prints an OKTO wallet receipt. It starts with the standard store header, then an OKTO banner
 * with the product name and template text, then the shared date, time and transaction-number
 * block. Template lines have their [b] and [u] tags stripped before being wrapped at 32
 * characters. After a successful print, the base class can receive a SecondReceipt built from the
 * product and response.
 */
package app.receipt2;

import android.content.Context;

import app.airtime.core.TextWrapper;
import app.printing.PrintBuilder;
import gr.sysatix.airtime.net.models.OktoWalletResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

public class OktoWalletPrintThread extends ProductPrintThread {
    private OktoWalletResponse response;

    public OktoWalletPrintThread(Context context, Product product, OktoWalletResponse response, boolean suppressPromo) {
        super(context, product, suppressPromo);
        this.response = response;
    }

    @Override
    void printTitle(PrintBuilder builder) {
        printStoreHeader(builder, "ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    void printItems(PrintBuilder builder) {
        builder.addText("OKTO", Boolean.TRUE);
        builder.addLine();
        builder.addText(product.realmGet$name(), Boolean.TRUE);
        builder.addSpace(50);
        for (String line : product.realmGet$template().split("\n", -1)) {
            // The bold and underline tags are removed as plain text, not applied as styling, so
            // "[b]Total[/b]" prints as "Total".
            String modifiedLine = line
                    .replace("[b]", "")
                    .replace("[/b]", "")
                    .replace("[u]", "")
                    .replace("[/u]", "");
            for (String wrappedLine : TextWrapper.wrapText(modifiedLine, 32)) {
                builder.addText(wrappedLine, Boolean.TRUE);
            }
            // This runs after every template line and restores the left-aligned 28pt regular font.
            setRegularFont(builder);
        }
    }

    @Override
    void printDetails(PrintBuilder builder) {
        // The date comes from the product's extraInfo, while the time and id come from the
        // response. Integer.parseInt throws NumberFormatException if transId is not a plain
        // integer. That exception leaves run() before anything is sent to the printer.
        printTransactionDetails(builder, product.extraInfo.date, response.time, Integer.parseInt(response.transId));
    }

    @Override
    void printExtras(PrintBuilder builder) {

    }

    @Override
    SecondReceipt buildSecondReceipt() {
        return new SecondReceipt(product, response);
    }
}
