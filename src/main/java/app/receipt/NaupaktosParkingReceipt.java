/*
 * Prints a Naupaktos parking-fee receipt with the same layout as the other template-based parking
 * receipts: a centred bilingual title, then the product template line by line. ReceiptPrintTask
 * calls the builders here to assemble the receipt. The ParkNaupaktosResponse supplies the
 * transaction date, time and id, and it becomes the payload of the second receipt.
 */
package app.receipt;

import gr.sysatix.airtime.net.models.ParkNaupaktosResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import app.printer.EscPosCommands;
import app.printing.PrintContext;

import java.util.ArrayList;
import java.util.List;

public class NaupaktosParkingReceipt extends ReceiptPrintTask {
    /**
     * Set once in the constructor and read by buildTransactionInfo and createSecondReceipt.
     */
    private ParkNaupaktosResponse naupaktosResponse;

    public NaupaktosParkingReceipt(PrintContext printer, Product product, ParkNaupaktosResponse naupaktosResponse, boolean secondReceipt) {
        super(printer, product, secondReceipt);
        this.naupaktosResponse = naupaktosResponse;
    }

    @Override
    List<byte[]> buildBody() {
        List<byte[]> commands = new ArrayList<>();

        commands.add(EscPosCommands.setAlignment(1));
        commands.add("ΑΠΟΔΕΙΚΤΙΚΟ ΕΙΣΠΡΑΞΗΣ".getBytes(charset));
        commands.add(EscPosCommands.lineFeed());

        commands.add("ΤΕΛΩΝ ΣΤΑΘΜΕΥΣΗΣ".getBytes(charset));
        commands.add(EscPosCommands.lineFeed());

        commands.add("PARKING PAYMENT RECEIPT".getBytes(charset));

        commands.add(EscPosCommands.feedLines(2));
        commands.add(EscPosCommands.setAlignment(0));


        // Splitting on "\r\n" with limit -1 keeps empty lines. For example, "X\r\n\r\nY" prints X,
        // a blank line and Y, each followed by its own line feed.
        String[] lines = product.realmGet$template().split("\r\n", -1);

        for (String line: lines) {
            commands.add(line.getBytes(charset));
            commands.add(EscPosCommands.lineFeed());
        }

        return commands;
    }

    @Override
    List<byte[]> buildTransactionInfo() {
        return buildTransactionDetails(naupaktosResponse.date, naupaktosResponse.time, naupaktosResponse.transactionId);
    }

    @Override
    List<byte[]> buildHeader() {
        return buildStoreHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    SecondReceipt createSecondReceipt() {
        // Called only by onPrintSuccess, and only when this task is not itself a second receipt.
        return new SecondReceipt(product, naupaktosResponse);
    }

    @Override
    boolean shouldPrint() {
        return true;
    }

    @Override
    List<byte[]> buildExtra() {
        // Null tells buildReceipt to add nothing between the transaction details and the promo
        // image.
        return null;
    }
}
