/*
 * Builds receipt byte chunks from a transaction response and the product's template, in the same
 * layout as BetssonReceipt. The body has a separator, then date, time and refcode, then the
 * template with ADDLINE markers turned into separators. The footer has an image plus the station's
 * name, address and phone. buildHeader and buildExtra return null.
 */
package app.receipt;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.NoviCashResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import java.util.ArrayList;
import java.util.List;

import app.printer.EscPosCommands;
import images.ReceiptImages;
import app.printing.PrintContext;

public class NoviCashReceipt extends ReceiptPrintTask {

    /**
     * Set by the constructor and not reassigned in this class. buildBody reads date, time and
     * refcode from it.
     */
    private NoviCashResponse response;

    public NoviCashReceipt(PrintContext printContext, Product product, NoviCashResponse response, boolean secondReceipt) {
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
        record.addAll(buildSeparator());
        record.add(EscPosCommands.lineFeed());
        // Two spaces follow the colon, and the fields are joined as they are, so a null date or
        // time prints as the word null.
        record.add(("Ημέρα:  " + response.date + ", Ώρα: " + response.time).getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.add(("Κωδ. Συναλλαγής: " + response.refcode).getBytes(charset));
        record.add(EscPosCommands.lineFeed());

        // A null template would throw here. An empty one splits into one empty piece, which prints
        // as a single fed blank line.
        String[] lines = product.realmGet$template().split("\r\n", -1);

        for (String ln : lines) {
            if (ln.equals("------ADDLINE------"))
                record.addAll(buildSeparator());
            else {
                record.add(ln.getBytes(charset));
                record.add(EscPosCommands.lineFeed());
            }
        }
        return record;
    }

    @Override
    List<byte[]> buildTransactionInfo() {
        List<byte[]> record = new ArrayList<>();
        record.add("Powered by ".getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.addAll(buildImage(ReceiptImages.poweredByLogo, 300, 300));
        record.add(EscPosCommands.feedLines(2));
        record.add(EscPosCommands.setAlignment(1));
        record.add("Σημείο Πώλησης".getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.addAll(buildSeparator());
        // Station data is fetched from preferences again for each of the three rows rather than
        // held in a local.
        record.add(Airtime.getInstance().preferences.getStationData().stationName.getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.add(Airtime.getInstance().preferences.getStationData().storeAddress.getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.add(("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone).getBytes(charset));
        record.add(EscPosCommands.setAlignment(0));
        record.add(EscPosCommands.lineFeed());
        return record;
    }

    @Override
    List<byte[]> buildHeader() {
        return null;
    }

    @Override
    SecondReceipt createSecondReceipt() {
        return new SecondReceipt(product, response);
    }
}
