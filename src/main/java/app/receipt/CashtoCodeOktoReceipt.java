/*
 * Builds the byte chunks for a receipt from a transaction response and the product's template, in
 * BetssonReceipt's body layout. The refcode line is labelled differently. The footer adds a fixed
 * info line and a QR code of that same text after the image. The header depends on the inherited
 * logo field. buildExtra returns null, and createSecondReceipt wraps the product and the response.
 */
package app.receipt;

import android.graphics.Bitmap;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.CashtoCodeOktoResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import java.util.ArrayList;
import java.util.List;

import app.printer.EscPosCommands;
import images.ReceiptImages;
import app.printing.PrintContext;

/**
 * Template receipt labelled with "Αρ. Συναλλαγής". Its footer carries an image, an info line and a
 * QR code, and its header is the store logo when one is set.
 */
public class CashtoCodeOktoReceipt extends ReceiptPrintTask {

    /**
     * Read in buildBody and handed whole to createSecondReceipt.
     */
    private CashtoCodeOktoResponse response;

    public CashtoCodeOktoReceipt(PrintContext printContext, Product product, CashtoCodeOktoResponse response, boolean secondReceipt) {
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
        record.add(("Ημέρα:  " + response.date + ", Ώρα: " + response.time).getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.add(("Αρ. Συναλλαγής: " + response.refcode).getBytes(charset));
        record.add(EscPosCommands.lineFeed());

        // The split is on CRLF with limit -1, so empty lines, including a trailing one, are
        // printed and fed. Bare LF breaks stay inside one chunk.
        String[] lines = product.realmGet$template().split("\r\n", -1);

        for (String ln : lines) {
            // This is an exact, whole-line match. The separator replaces the line and no lineFeed
            // follows it.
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
        record.addAll(buildImage(ReceiptImages.defaultHeader, 300, 300));
        record.add(EscPosCommands.feedLines(2));
        // The centred alignment set here covers the info line, the QR code, the station block and
        // the phone, and is cleared near the end of this method.
        record.add(EscPosCommands.setAlignment(1));
        record.add("Πληροφορίες:  www.oktopay.eu".getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        // printQrCode gets 3, 48 and the literal text, and returns a single byte[]. Images, by
        // contrast, add a list through addAll.
        record.add(EscPosCommands.printQrCode(3, 48, "www.oktopay.eu"));
        record.add(EscPosCommands.lineFeed());
        record.add("Σημείο Πώλησης".getBytes(charset));
        record.add(EscPosCommands.lineFeed());
        record.addAll(buildSeparator());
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
        List<byte[]> record = new ArrayList<>();
        // The logo is read once into a local. When it is null the result is an empty list, not
        // null, so no header is printed.
        Bitmap logo = this.logo;
        if (logo != null) {
            // The header image is passed 500 and 300, where the footer image gets 300 and 300.
            record.addAll(buildImage(logo, 500, 300));
            record.add(EscPosCommands.lineFeed());
        }
        return record;
    }

    @Override
    SecondReceipt createSecondReceipt() {
        // Unlike buildHeader, this does not depend on the logo. The product and response are
        // passed as given.
        return new SecondReceipt(product, response);
    }
}
