/*
 * Prints an online parking receipt whose body is built entirely from the ParkPalOnlineResponse
 * fields rather than a product template. Each field is printed as a left-aligned bilingual label,
 * then a centred value, then a reset to left alignment and two blank lines. The body ends with
 * fixed help and thank-you text. ReceiptPrintTask adds the store header (with product logo), the
 * transaction details and the promo image around this body.
 */
package app.receipt;

import gr.sysatix.airtime.net.models.ParkPalOnlineResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import app.printer.EscPosCommands;
import app.airtime.core.ReceiptFormat;
import app.printing.PrintContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PalOnlineParkingReceipt extends ReceiptPrintTask {
    /**
     * A day/month/four-digit-year pattern with Locale.ENGLISH, shared by all instances through the
     * static field, used only to print stopDt.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    /**
     * Provides plate, zone, expiry text, stop time, amount and the transaction fields, and is
     * attached to the second receipt.
     */
    private ParkPalOnlineResponse palOnlineResponse;

    public PalOnlineParkingReceipt(PrintContext printer, Product product, ParkPalOnlineResponse palOnlineResponse, boolean secondReceipt) {
        super(printer, product, secondReceipt);
        this.palOnlineResponse = palOnlineResponse;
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

        // The embedded "\n" splits the long bilingual label over two printed lines before the
        // value.
        commands.add("Αριθμός Κυκλοφορίας / License\nplate number :".getBytes(charset));
        commands.add(EscPosCommands.lineFeed());
        // Alignment is switched to centre just for the value and restored right after, so the next
        // label starts at the left margin again.
        commands.add(EscPosCommands.setAlignment(1));
        commands.add(palOnlineResponse.plateNo.getBytes(charset));
        commands.add(EscPosCommands.setAlignment(0));
        commands.add(EscPosCommands.feedLines(2));

        commands.add("Τομέας / Sector :".getBytes(charset));
        commands.add(EscPosCommands.lineFeed());
        commands.add(EscPosCommands.setAlignment(1));
        commands.add(palOnlineResponse.pZone.getBytes(charset));
        commands.add(EscPosCommands.setAlignment(0));
        commands.add(EscPosCommands.feedLines(2));

        // The validity block prints two values on separate centred lines: expireDate exactly as
        // the response gives it, then stopDt formatted with dateFormat.
        commands.add("Ώρα ισχύος στάθμευσης / Valid\nparking time:".getBytes(charset));
        commands.add(EscPosCommands.lineFeed());
        commands.add(EscPosCommands.setAlignment(1));
        commands.add(palOnlineResponse.expireDate.getBytes(charset));
        commands.add(EscPosCommands.lineFeed());
        commands.add(dateFormat.format(palOnlineResponse.stopDt).getBytes(charset));
        commands.add(EscPosCommands.setAlignment(0));
        commands.add(EscPosCommands.feedLines(2));


        commands.add("Κόστος / Cost :".getBytes(charset));
        commands.add(EscPosCommands.lineFeed());
        commands.add(EscPosCommands.setAlignment(1));
        // The amount goes through ReceiptFormat.formatEuro rather than being printed raw.
        commands.add(ReceiptFormat.formatEuro(palOnlineResponse.amount).getBytes(charset));
        commands.add(EscPosCommands.setAlignment(0));
        commands.add(EscPosCommands.feedLines(2));


        // The notices are fixed strings with their own "\n" breaks, so their wrapping does not
        // depend on wrapLines.
        commands.add("Δε χρειάζεται να τοποθετήσετε\nτην απόδειξη στο αυτοκίνητό σας.".getBytes(charset));
        commands.add(EscPosCommands.lineFeed());
        commands.add("Η στάθμευσή σας έχει ήδη\nνομιμοποιηθεί ηλεκτρονικά!".getBytes(charset));
        commands.add(EscPosCommands.feedLines(2));

        commands.add("Για διευκρινήσεις, καλέστε την\nγραμμή εξυπηρέτησης: 10101".getBytes(charset));

        commands.add(EscPosCommands.lineFeed());
        commands.add("For further assistance, please\ncall the help desk: 10101".getBytes(charset));
        commands.add(EscPosCommands.feedLines(2));
        commands.add("Ευχαριστούμε / Thank you".getBytes(charset));
        commands.add(EscPosCommands.lineFeed());

        return commands;
    }

    @Override
    List<byte[]> buildTransactionInfo() {
        return buildTransactionDetails(palOnlineResponse.date, palOnlineResponse.time, palOnlineResponse.transactionId);
    }

    @Override
    List<byte[]> buildHeader() { return buildStoreHeader("ΕΙΣΠΡΑΚΤΙΚΟ ΣΗΜΕΙΟ"); }

    @Override
    SecondReceipt createSecondReceipt() {
        return new SecondReceipt(product, palOnlineResponse);
    }

    @Override
    boolean shouldPrint() {
        return true;
    }

    @Override
    List<byte[]> buildExtra() {
        // Null makes buildReceipt skip the extra section.
        return null;
    }
}
