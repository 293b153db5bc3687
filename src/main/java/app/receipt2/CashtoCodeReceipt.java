/*
 * Prints a product receipt from a CashtoCodeOktoResponse, filling in the ProductPrintThread hooks.
 * printItems prints a rule, date/time and transaction-number lines, then the product template line
 * by line. printDetails prints a centered footer with a scaled header image, an info line with a
 * matching QR image, and the station's name, address and phone. printTitle prints the inherited
 * logo if present, buildSecondReceipt pairs the product with this response, and printExtras adds
 * nothing.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.CashtoCodeOktoResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import app.airtime.core.QrCodeGenerator;
import app.airtime.core.TextWrapper;
import logging.ErrorLogger;
import images.ReceiptImages;
import app.printing.PrintBuilder;

public class CashtoCodeReceipt
extends ProductPrintThread {
    private CashtoCodeOktoResponse response;

    public CashtoCodeReceipt(Context context, Product product, CashtoCodeOktoResponse response, boolean copy) {
        super(context, product, copy);
        this.response = response;
    }

    @Override
    void printItems(PrintBuilder printer) {
        printer.addLine();
        String infos = "Ημέρα:  " + response.date + ", Ώρα: " + response.time;
        printer.addText(infos, true);
        infos = "Αρ. Συναλλαγής: " + response.refcode;
        printer.addText(infos, true);
        // The -1 limit keeps trailing empty lines of the template. Only a line exactly equal to
        // the marker becomes a rule, so surrounding whitespace or a carriage return makes it print
        // as text.
        String[] lines = product.realmGet$template().split("\n", -1);
        // The marker line prints as a rule; every other line is wrapped to at most 32
        // characters.
        for (String line : lines)
            if (line.equals("------ADDLINE------")) {
                printer.addLine();
            } else {
                // Non-marker lines, empty ones included, are wrapped with a width of 32, and each
                // piece prints on its own line and is logged at debug level.
                String[] tokens = TextWrapper.wrapText(line, 32);
                for (String token : tokens) {
                    printer.addText(token, true);
                    ErrorLogger.debug("TopUpProductPrintThread.token = %s", token);
                }
            }
    }

    @Override
    void printDetails(PrintBuilder printer) {
        // footer...
        printer.setAlign(Paint.Align.CENTER);
        // Everything from here on is centered, because the alignment set just above is not reset
        // in this method.
        printer.addText("Powered by ", true);
        // The default header image is scaled to 300×300 and shown after the Powered by line.
        printer.addImage(scaleBitmap(ReceiptImages.defaultHeader, 300, 300));
        printer.addSpace(50);
        printer.addText("Πληροφορίες: www.vouchers.example", true);
        // The QR image encodes the same fixed text printed on the line above, at 300×300, followed
        // by a 50-unit gap.
        printer.addImage(QrCodeGenerator.encode("www.vouchers.example", BarcodeFormat.QR_CODE, 300, 300));
        printer.addSpace(50);
        printer.addWrappedText("Σημείο Πώλησης");
        printer.newLine();
        // Station name, address and phone are read from the app-wide station data three times.
        printer.addWrappedText(Airtime.getInstance().preferences.getStationData().stationName);
        printer.addWrappedText(Airtime.getInstance().preferences.getStationData().storeAddress);
        printer.addWrappedText("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone);
    }

    @Override
    void printTitle(PrintBuilder printer) {
        // When no logo is loaded, the title section is empty.
        if (logo != null) {
            printer.addImage(logo);
        }
    }

    @Override
    SecondReceipt buildSecondReceipt() {
        // The second receipt gets the same product and response objects used for this one.
        return new SecondReceipt(product, response);
    }

    @Override
    void printExtras(PrintBuilder printer) {
    }
}
