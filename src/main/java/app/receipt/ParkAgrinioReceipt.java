/*
 * Builds a parking-fee receipt for a product and its response. buildTransactionInfo delegates to
 * buildTransactionDetails with the response's date, time and transactionId, and buildHeader uses
 * buildStoreHeader. buildExtra returns null, and createSecondReceipt wraps the product and the
 * response.
 */
package app.receipt;

import gr.sysatix.airtime.net.models.ParkAgrinioResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import java.util.ArrayList;
import java.util.List;

import app.printer.EscPosCommands;
import app.printing.PrintContext;

/**
 * Parking fee receipt. The store header comes first, then a centred bilingual title, each template
 * line with its own feed and the transaction details.
 */
public class ParkAgrinioReceipt extends ReceiptPrintTask {

    /**
     * Set in the constructor. It is read for the transaction details and passed whole to
     * createSecondReceipt.
     */
    private ParkAgrinioResponse response;

    public ParkAgrinioReceipt(PrintContext printContext, Product product, ParkAgrinioResponse response, boolean secondReceipt) {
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
        record.add(EscPosCommands.setAlignment(1));
        record.add("ΑΠΟΔΕΙΚΤΙΚΟ ΕΙΣΠΡΑΞΗΣ".getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.add("ΤΕΛΩΝ ΣΤΑΘΜΕΥΣΗΣ".getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.add("PARKING PAYMENT RECEIPT".getBytes(charset));
        record.add(EscPosCommands.feedLines(2));
        // Reset to left after the title so template lines print left-aligned.
        // ParkAgrinioPinReceipt follows the same order.
        record.add(EscPosCommands.setAlignment(0));
        // Limit -1 keeps trailing empty pieces, so a template ending in CRLF prints one more blank
        // line. No ADDLINE markers are handled here.
        String[] lines = product.realmGet$template().split("\r\n", -1);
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
        return buildStoreHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    SecondReceipt createSecondReceipt() {
        return new SecondReceipt(product, response);
    }
}
