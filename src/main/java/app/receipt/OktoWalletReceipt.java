/*
 * Builds receipt byte chunks for a product. The body is a fixed title, a separator, the product
 * name, and the template with one feed per line. The footer is the shared transaction-details
 * block, and the header is the inherited store header with a sales-point label.
 */
package app.receipt;

import gr.sysatix.airtime.net.models.OktoWalletResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import java.util.ArrayList;
import java.util.List;

import app.printer.EscPosCommands;
import app.printing.PrintContext;

public class OktoWalletReceipt extends ReceiptPrintTask {

    private OktoWalletResponse response;

    public OktoWalletReceipt(PrintContext printContext, Product product, OktoWalletResponse response, boolean secondReceipt) {
        super(printContext, product, secondReceipt);
        this.response = response;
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
    List<byte[]> buildBody() {
        List<byte[]> record = new ArrayList<>();
        record.add("OKTO".getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.addAll(buildSeparator());

        record.add(product.realmGet$name().getBytes(charset));
        record.add(EscPosCommands.feedLines(2));

        // There is no marker check here, so every piece, including an ADDLINE marker or a trailing
        // empty piece from limit -1, prints as text.
        String[] lines = product.realmGet$template().split("\r\n", -1);

        for (String ln : lines) {
            record.add(ln.getBytes(charset));
            record.add(EscPosCommands.lineFeed());
        }
        return record;
    }

    @Override
    List<byte[]> buildTransactionInfo() {
        // transId is a string parsed with Integer.parseInt. A null, empty or non-numeric value
        // throws NumberFormatException, so the footer is not built.
        return buildTransactionDetails(response.date, response.time, Integer.parseInt(response.transId));
    }

    @Override
    List<byte[]> buildHeader() {
        return buildStoreHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    SecondReceipt createSecondReceipt() {
        return new SecondReceipt(product, response);
    }
}
