/*
 * Prints a Chania parking-fee receipt from a ParkChaniaResponse and the product's text template.
 * ReceiptPrintTask runs the job and assembles the receipt from this class's header, body,
 * transaction and extra builders, in that order. The stored response supplies both the transaction
 * details and the data attached to the second receipt. Printing is always enabled, and there is no
 * extra block.
 */
package app.receipt;

import gr.sysatix.airtime.net.models.ParkChaniaResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import app.printer.EscPosCommands;
import app.printing.PrintContext;

import java.util.ArrayList;
import java.util.List;

public class ChaniaParkingReceipt extends ReceiptPrintTask {
    /**
     * Read by buildTransactionInfo for the date, time and transaction id, and handed to
     * SecondReceipt after a successful first print.
     */
    private ParkChaniaResponse chaniaResponse;


    public ChaniaParkingReceipt(PrintContext printer, Product product, ParkChaniaResponse chaniaResponse, boolean secondReceipt) {
        super(printer, product, secondReceipt);
        this.chaniaResponse = chaniaResponse;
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

        // The title lines are centred, then alignment goes back to left so the template text that
        // follows prints flush left.
        commands.add(EscPosCommands.feedLines(2));
        commands.add(EscPosCommands.setAlignment(0));


        // A limit of -1 keeps trailing empty segments, so "A\r\nB\r\n" yields three lines and each
        // is followed by a line feed.
        String[] lines = product.realmGet$template().split("\r\n", -1);

        for (String line: lines) {
            commands.add(line.getBytes(charset));
            commands.add(EscPosCommands.lineFeed());
        }

        return commands;
    }

    @Override
    List<byte[]> buildTransactionInfo() {
        return buildTransactionDetails(chaniaResponse.date, chaniaResponse.time, chaniaResponse.transactionId);
    }

    @Override
    List<byte[]> buildHeader() {
        return buildStoreHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    SecondReceipt createSecondReceipt() {
        return new SecondReceipt(product, chaniaResponse);
    }

    @Override
    boolean shouldPrint() {
        return true;
    }

    @Override
    List<byte[]> buildExtra() {
        // A null result makes buildReceipt leave out the extra block.
        return null;
    }
}
