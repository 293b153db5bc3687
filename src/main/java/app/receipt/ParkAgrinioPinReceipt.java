/*
 * Builds a top-up receipt for a product. It prints a centred bilingual title, then the template,
 * then the shared transaction-details block built from the response's date, time and
 * transactionId. No second receipt is made.
 */
package app.receipt;

import gr.sysatix.airtime.net.models.ParkAgrinioPinResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import java.util.ArrayList;
import java.util.List;

import app.printer.EscPosCommands;
import app.printing.PrintContext;

/**
 * Parking wallet top-up receipt. The footer holds the transaction details and the header is the
 * sales-point block.
 */
public class ParkAgrinioPinReceipt extends ReceiptPrintTask {

    private ParkAgrinioPinResponse response;
    private String pinNumber;

    public ParkAgrinioPinReceipt(PrintContext printContext, Product product, ParkAgrinioPinResponse response, String pinNumber, boolean secondReceipt) {
        super(printContext, product, secondReceipt);
        this.response = response;
        this.pinNumber = pinNumber;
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
        record.add(EscPosCommands.setAlignment(1));
        // The title string holds a raw newline between its first two parts, so those break without
        // a lineFeed command. The third part follows after one.
        record.add("ΑΠΟΔΕΙΚΤΙΚΟ ΦΌΡΤΩΣΗΣ\nPARKING WALLET".getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.add("TOP-UP RECEIPT".getBytes(charset));
        record.add(EscPosCommands.feedLines(2));
        // Alignment returns to left before the template, so its lines are not centred.
        record.add(EscPosCommands.setAlignment(0));
        String[] lines = product.realmGet$template().split("\r\n", -1);
        // Each template line gets its own feed, as in ParkAgrinioReceipt.
        for (String ln : lines) {
            record.add(ln.getBytes(charset));
            record.add(EscPosCommands.lineFeed());
        }
        return record;
    }

    @Override
    List<byte[]> buildTransactionInfo() {
        return buildTransactionDetails(response.date, response.time, response.transactionId);
    }

    @Override
    List<byte[]> buildHeader() {
        return buildSalesPointHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    SecondReceipt createSecondReceipt() {
        // Returns null, where ParkAgrinioReceipt wraps the product and response in a
        // SecondReceipt.
        return null;
    }
}
