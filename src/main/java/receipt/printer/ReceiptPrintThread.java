/*
 * Prints one receipt on a thermal printer from a background thread, then reports completion on an
 * event bus. Each constructor stores the printer, the product and one kind of transaction
 * response, sends the character-set setup to the printer and, for all but the billing kind,
 * decodes the product's Base64 logo. run() picks a builder by checking the response fields in a
 * fixed order. The builder streams images, text and feeds through the Printer, sums the values
 * those calls return and grows printDelayMs for each image it accounts for. The thread then sleeps
 * for the accumulated delay and posts a PrintJobFinishedEvent; for a first copy that event carries
 * a SecondReceipt, and on success reversal records are cleared and, for vouchers, a print-finished
 * call goes to the server.
 */
package receipt.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.BetssonResponse;
import gr.sysatix.airtime.net.models.CashtoCodeOktoResponse;
import gr.sysatix.airtime.net.models.NoviCashResponse;
import gr.sysatix.airtime.net.models.OktoWalletResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioPinResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioResponse;
import gr.sysatix.airtime.net.models.ParkChaniaResponse;
import gr.sysatix.airtime.net.models.ParkNaupaktosResponse;
import gr.sysatix.airtime.net.models.ParkPalOnlineResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.Ticket365Responce;
import gr.sysatix.airtime.net.models.TopupVoucherResponse;
import gr.sysatix.airtime.net.models.VivaOnlineResponse;
import gr.sysatix.airtime.net.models.products.Product;

import billing.BillingResponse;
import app.airtime.core.QrCodeGenerator;
import app.airtime.core.RealmHelper;
import app.airtime.core.ReceiptFormat;
import printerevents.PrintJobFinishedEvent;
import images.ReceiptImages;
import logging.ErrorLogger;
import airtime.model.Promo;
import printer.Printer;
import app.text.LineWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each constructor fills one response field and leaves the others null. run() checks them in a
 * fixed order, so if several were set, only the first in that order would be printed.
 */
public class ReceiptPrintThread extends Thread {

    /**
     * Printer that every builder writes to; the int each call returns is added into the size
     * reported in the finish event.
     */
    private Printer escPos;
    private Product product;
    private Ticket365Responce ticket365Response;
    private VivaOnlineResponse vivaOnlineResponse;
    private BillingResponse billingResponse;
    private TopupVoucherResponse topupVoucherResponse;
    private ParkPalOnlineResponse parkPalOnlineResponse;
    private ParkAgrinioResponse parkAgrinioResponse;
    private ParkAgrinioPinResponse parkAgrinioPinResponse;
    private ParkNaupaktosResponse parkNaupaktosResponse;
    private ParkChaniaResponse parkChaniaResponse;
    private CashtoCodeOktoResponse cashToCodeResponse;
    private NoviCashResponse noviCashResponse;
    private BetssonResponse betssonResponse;
    private OktoWalletResponse oktoWalletResponse;
    private Bitmap bitmap;
    /**
     * Decoded product logo. It is null when the product has none, when the billing constructor is
     * used (it never decodes one) or when BitmapFactory cannot decode the bytes; builders skip the
     * logo when it is null.
     */
    private Bitmap logo;
    /**
     * When true, run() posts a finish event without a SecondReceipt and skips reversal clearing
     * and the server notification.
     */
    private boolean secondCopy;
    /**
     * Milliseconds run() sleeps after sending the job: a 4000 ms base plus whatever addImageDelay
     * and addRasterDelay add while the receipt is built.
     */
    private long printDelayMs = 4000;
    private String extraText;

    /**
     * Printer setup and logo decoding happen here, on the thread that constructs the object, not
     * inside run().
     */
    public ReceiptPrintThread(Printer escPos, Product product, ParkPalOnlineResponse response, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.parkPalOnlineResponse = response;
        this.secondCopy = secondCopy;
        initPrinter();
        // Base64.decode throws IllegalArgumentException on malformed input, and that exception
        // escapes the constructor. Bytes that are valid Base64 but not an image make
        // decodeByteArray return null, leaving logo null.
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }


    public ReceiptPrintThread(Printer escPos, Product product, VivaOnlineResponse vivaOnlineResponse, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.vivaOnlineResponse = vivaOnlineResponse;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    /**
     * Unlike the other constructors, this one does not decode the product logo, so logo stays null
     * and buildHeader prints no logo for billing receipts.
     */
    public ReceiptPrintThread(Printer escPos, Product product, BillingResponse billingResponse, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.billingResponse = billingResponse;
        this.secondCopy = secondCopy;
        initPrinter();
    }

    public ReceiptPrintThread(Printer escPos, Product product, TopupVoucherResponse topupVoucherResponse, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.topupVoucherResponse = topupVoucherResponse;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    public ReceiptPrintThread(Printer escPos, Product product, CashtoCodeOktoResponse response, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.cashToCodeResponse = response;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    public ReceiptPrintThread(Printer escPos, Product product, BetssonResponse response, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.betssonResponse = response;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    public ReceiptPrintThread(Printer escPos, Product product, NoviCashResponse response, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.noviCashResponse = response;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    public ReceiptPrintThread(Printer escPos, Product product, ParkAgrinioResponse response, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.parkAgrinioResponse = response;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    public ReceiptPrintThread(Printer escPos, Product product, ParkChaniaResponse response, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.parkChaniaResponse = response;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    public ReceiptPrintThread(Printer escPos, Product product, ParkNaupaktosResponse response, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.parkNaupaktosResponse = response;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    /**
     * Only constructor that takes extraText. It sets only parkAgrinioPinResponse, which run()
     * routes to buildParkAgrinioPinReceipt.
     */
    public ReceiptPrintThread(Printer escPos, Product product, ParkAgrinioPinResponse response, String extraText, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.parkAgrinioPinResponse = response;
        this.extraText = extraText;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    /**
     * A ticket response is printed through buildTopupReceipt, so run() prints it only when the
     * product template is non-empty.
     */
    public ReceiptPrintThread(Printer escPos, Product product, Ticket365Responce response, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.ticket365Response = response;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    public ReceiptPrintThread(Printer escPos, Product product, OktoWalletResponse response, boolean secondCopy) {
        this.escPos = escPos;
        this.product = product;
        this.oktoWalletResponse = response;
        this.secondCopy = secondCopy;
        initPrinter();
        if (product.realmGet$logo() != null) {
            byte[] decodedString = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
            logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    /*
     * fill the % placeholders with the appropriate substitutions
     */
    private String fillPlaceholders(String template) {
        // Placeholders are filled only for voucher responses. For any other response, including
        // the ticket path that shares buildTopupReceipt, the template comes back unchanged.
        if (topupVoucherResponse != null) {
            // A placeholder is replaced only when its value is non-empty; otherwise the literal
            // text such as %PIN_NUMBER stays in the template. Each value is wrapped in [b]...[/b]
            // so convertMarkup later makes it bold, e.g. pin 1234 becomes [b]1234[/b].
            if (template.contains("%PIN_NUMBER") && !TextUtils.isEmpty(topupVoucherResponse.pin)) {
                template = template.replace("%PIN_NUMBER", "[b]" + topupVoucherResponse.pin + "[/b]");
            }
            if (template.contains("%BATCH_NUMBER") && !TextUtils.isEmpty(topupVoucherResponse.serialNo)) {
                template = template.replace("%BATCH_NUMBER", "[b]" + topupVoucherResponse.serialNo + "[/b]");
            }
            if (template.contains("%EXPIRE_DATE") && !TextUtils.isEmpty(topupVoucherResponse.expireDate)) {
                template = template.replace("%EXPIRE_DATE", "[b]" + topupVoucherResponse.expireDate + "[/b]");
            }
            // String.replace swaps every occurrence, so a placeholder used twice is filled in both
            // places.
            if (template.contains("%EXTRA1") && !TextUtils.isEmpty(topupVoucherResponse.extraInfo1)) {
                template = template.replace("%EXTRA1", "[b]" + topupVoucherResponse.extraInfo1 + "[/b]");
            }
            if (template.contains("%EXTRA2") && !TextUtils.isEmpty(topupVoucherResponse.extraInfo2)) {
                template = template.replace("%EXTRA2", "[b]" + topupVoucherResponse.extraInfo2 + "[/b]");
            }
            if (template.contains("%EXTRA3") && !TextUtils.isEmpty(topupVoucherResponse.extraInfo3)) {
                template = template.replace("%EXTRA3", "[b]" + topupVoucherResponse.extraInfo3 + "[/b]");
            }
        }
        return template;
    }

    /**
     * Returns false only for the single printer name compared here, case-insensitively;
     * buildPromoFooter uses the result to skip the promo image on that printer.
     */
    private boolean isPrinterSupported() {
        return !Airtime.getInstance().preferences.getPrinterName().equalsIgnoreCase("AB-DM501");
    }

    /**
     * Returns null instead of throwing when zxing cannot encode the text, so callers test for null
     * and simply omit the image.
     */
    private Bitmap createQrBitmap(String qrString, int width, int height, BarcodeFormat format) {
        MultiFormatWriter qrCodeWriter = new MultiFormatWriter();

        com.google.zxing.common.BitMatrix bitMatrix;
        try {
            // Passing null hints makes the writer use its defaults.
            bitMatrix = qrCodeWriter.encode(qrString, format, width, height, null);
        } catch (IllegalArgumentException | WriterException e) {
            return null;
        }

        // Render the matrix to a bitmap.
        int bmWidth = bitMatrix.getWidth();
        int bmHeight = bitMatrix.getHeight();

        // One colour int per matrix cell, in row-major order; a 300 by 300 matrix needs 90,000
        // entries.
        int[] pixels = new int[bmWidth * bmHeight];

        // offset = y * bmWidth is the start of row y, so cell (x, y) lands at index y * bmWidth +
        // x. That is the layout setPixels expects with stride bmWidth.
        for (int y = 0; y < bmHeight; y++) {
            int offset = y * bmWidth;
            for (int x = 0; x < bmWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // RGB_565 stores 2 bytes per pixel, and getByteCount later reports that size to
        // addImageDelay: a 300 by 300 code is 180,000 bytes.
        Bitmap bmp = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565);
        bmp.setPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

        return bmp;
    }

    //Get Promo image
    private Bitmap loadPromoBitmap() {
        // Any failure, including a bad Base64 string in the stored promo, is logged and turned
        // into a null result, so the receipt prints without a promo.
        try {
            Promo promo = RealmHelper.getPromo();
            if (promo != null) {
                // If the bytes are not a decodable image, decodeByteArray returns null, which the
                // footer treats the same as having no promo.
                byte[] decodedString = Base64.decode(promo.getImageBase64(), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }
        } catch (Exception e) {
            ErrorLogger.error(e, "Failed to retrieve promo");
        }
        return null;
    }

    /*
     * Tags become single marker characters, each line is wrapped, then the markers
     * are turned into printer escape sequences.
     */
    private String convertMarkup(String template) {
        // Inline styles and the QR opening tag become single marker characters, so each counts as
        // one character during wrapping. The QR marker is never converted back, which lets
        // buildTopupReceipt recognise QR lines by their first character; the closing QR tag is
        // simply dropped.
        template = template.replaceAll("\\[b\\]", "\u00c0")
                .replaceAll("\\[/b\\]", "\u00c1")
                .replaceAll("\\[u\\]", "\u00c2")
                .replaceAll("\\[/u\\]", "\u00c3")
                .replaceAll("\\[qrcode\\]", "\u00c5")
                .replaceAll("\\[/qrcode\\]", "");

        // Alignment tags get their own markers, and every closing alignment tag and [normal] share
        // one marker that later becomes ESC|N. The last pattern deletes any remaining bracketed
        // tag, so an unknown tag such as [big] vanishes instead of being printed.
        template = template.replaceAll("\\[center\\]", "\u1d10")
                .replaceAll("\\[/center\\]", "\u1d15")
                .replaceAll("\\[left\\]", "\u1d17")
                .replaceAll("\\[/left\\]", "\u1d15")
                .replaceAll("\\[right\\]", "\u1d12")
                .replaceAll("\\[/right\\]", "\u1d15")
                .replaceAll("\\[normal\\]", "\u1d15")
                .replaceAll("\\[[^]]+\\]", "");


        String result = "";
        // The -1 limit keeps trailing empty strings, so blank lines at the end of the template
        // survive as blank printed lines.
        String[] lines = template.split("\r\n", -1);

        for (String line : lines) {
            // Wrapping runs while each tag is still one character long, so the longer escape
            // sequences added afterwards do not count toward the 32 columns.
            String wrappedLine = LineWrapper.wrap(line, 32);
            // Every line, including the last, gets CRLF appended. The result therefore always ends
            // with CRLF, and the caller's split yields one extra empty line at the end.
            result += wrappedLine + "\r\n";
        }
        
        // Markers become the printer's text escape sequences; for example, a bold marker before
        // and after Total becomes ESC|bCTotalESC|!bC.
        result = result.replaceAll("\u00c0", "ESC|bC")
                .replaceAll("\u00c1", "ESC|!bC")
                .replaceAll("\u00c2", "ESC|uC")
                .replaceAll("\u00c3", "ESC|!uC")
                .replaceAll("\u1d17", "ESC|lA")
                .replaceAll("\u1d10", "ESC|cA")
                .replaceAll("\u1d12", "ESC|rA")
                .replaceAll("\u1d15", "ESC|N");
        return result;
    }

    /**
     * Receipt built around the product template: logo, separator, date and reference lines,
     * template lines, a powered-by image, then the station's name, address and phone.
     */
    private int buildBetssonReceipt() {
        int size = 0;

        if (logo != null) {
            // addImageDelay is called before each image that should lengthen the wait. Images sent
            // without it, such as some separators elsewhere, add nothing to printDelayMs.
            addImageDelay(logo);
            size += escPos.sendImage(logo, 0);
            size += escPos.feedLines(1);
        }

        addImageDelay(ReceiptImages.separator);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.feedLines(1);

        size += escPos.sendFormattedText("Ημέρα: " + " " + betssonResponse.date + "Ώρα: " + betssonResponse.time, 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("Αρ. Συναλλαγής: " + betssonResponse.refcode, 0, 0, 0);
        size += escPos.feedLines(1);

        // Template lines are printed as they are, with no placeholder or markup processing. A line
        // equal to the ADDLINE marker prints a separator image instead of text.
        String[] templateLines = product.realmGet$template().split("\r\n", -1);
        for (String line : templateLines) {
            if (line.equals("------ADDLINE------")) {
                addImageDelay(ReceiptImages.separator);
                size += escPos.sendImage(ReceiptImages.separator, 0);
                size += escPos.feedLines(1);
                continue;
            }
            size += escPos.sendFormattedText(line, 0, 0, 0);
            size += escPos.feedLines(1);
        }

        size += escPos.sendFormattedText("Powered by ", 0, 2, 0);
        size += escPos.feedLines(1);


        addImageDelay(ReceiptImages.poweredByLogo);
        size += escPos.sendImage(ReceiptImages.poweredByLogo, 0);
        size += escPos.feedLines(2);

        size += escPos.sendFormattedText("Σημείο Πώλησης", 1, 2, 0);
        size += escPos.feedLines(1);

        addImageDelay(ReceiptImages.separator);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        // Station name, address and phone are read from preferences at print time, so any change
        // there shows on the next receipt.
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().stationName, 1, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().storeAddress, 1, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone, 1, 0, 0);
        size += escPos.feedLines(4);

        return size;
    }

    /**
     * Billing receipt. The issuer name, fee label and closing legal block switch between two fixed
     * texts depending on whether either station flag equals 1, and the same check is repeated
     * wherever the wording differs.
     */
    private int buildBillingReceipt() {
        int size = buildHeader("ΕΙΣΠΡΑΚΤΙΚΟ ΣΗΜΕΙΟ");

        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
            size += escPos.sendFormattedText("OTRO PAY", 0, 2, 0);

        } else {
            size += escPos.sendFormattedText("ΤΡΑΠΕΖΑ ΠΕΙΡΑΙΩΣ ΑΕ", 0, 2, 0);
        }

        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΑΠΟΔΕΙΞΗ ΕΙΣΠΡΑΞΗΣ", 0, 2, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("ΠΛΗΡΩΜΗ ΛΟΓΑΡΙΑΣΜΟΥ", 0, 0, 0);
        size += escPos.feedLines(1);
        // The separator is sent here without addImageDelay, so it adds nothing to the wait.
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.sendFormattedText(product.realmGet$name(), 0, 2, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("ΚΩΔΙΚΟΣ ΠΛΗΡΩΜΗΣ", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        // getPaymentCode() must not return null, because its length is read at once.
        String paymentCode = billingResponse.getPaymentCode();
        // center is the split point for codes over 20 characters. A 25-character code gives center
        // 12 and prints 12 then 13 characters; a 20-character code stays on one line.
        int center = paymentCode.length() / 2;
        // Long payment codes are printed on two lines
        if (paymentCode.length() > 20) {
            String firstHalf = paymentCode.substring(0, center);
            String secondHalf = paymentCode.substring(center);

            size += escPos.sendFormattedText(firstHalf, 0, 2, 0);
            size += escPos.feedLines(1);
            size += escPos.sendFormattedText(secondHalf, 0, 2, 0);
        } else {
            size += escPos.sendFormattedText(paymentCode, 0, 2, 0);
        }
        size += escPos.feedLines(2);

        // Amount lines are padded with a width of 32, the same width convertMarkup wraps to.
        size += escPos.sendFormattedText(ReceiptFormat.padLine("ΠΟΣΟ", ReceiptFormat.formatEuro(billingResponse.getAmount()), 32), 0, 0, 0);
        size += escPos.feedLines(1);
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
            size += escPos.sendFormattedText(ReceiptFormat.padLine("ΕΞΟΔΑ ΕΜΒΑΣΜΑΤΟΣ", ReceiptFormat.formatEuro(billingResponse.getFee()), 32), 0, 0, 0);
        } else {
            size += escPos.sendFormattedText(ReceiptFormat.padLine("ΠΡΟΜΗΘΕΙΑ", ReceiptFormat.formatEuro(billingResponse.getFee()), 32), 0, 0, 0);
        }
        size += escPos.feedLines(1);

        // The fee VAT line appears only when the amount is positive; zero or negative values leave
        // it out.
        if(billingResponse.getFeeVat() > 0) {
            size += escPos.sendFormattedText(ReceiptFormat.padLine("ΦΠΑ ΠΡΟΜΗΘΕΙΑΣ", ReceiptFormat.formatEuro(billingResponse.getFeeVat()), 32), 0, 0, 0);
            size += escPos.feedLines(1);
        }

        size += escPos.sendFormattedText(ReceiptFormat.padLine("ΣΥΝΟΛΟ", ReceiptFormat.formatEuro(billingResponse.getTotal()), 32), 0, 2, 0);

        size += escPos.feedLines(2);

        // Date, time and transaction id go through buildDateTimeLines, whose label for the id
        // follows the same station flag check.
        size += buildDateTimeLines(this.billingResponse.date, this.billingResponse.getTime(), this.billingResponse.getTransactionId());
        size += escPos.feedLines(1);

        // The literal contains a newline, so this notice is sent as two lines in one call.
        size += escPos.sendFormattedText("ΟΙ ΕΝΤΟΛΕΣ ΜΕΤΑ ΤΙΣ 14:00 \u0398A\nΕΚΤΕΛΟΥΝΤΑΙ ΤΗΝ ΕΠΟΜΕΝΗ ΕΡΓΑΣΙΜΗ",
                1, 2, 0);
        size += escPos.feedLines(1);

        size += escPos.sendImage(ReceiptImages.separator, 0);
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
            size += escPos.feedLines(1);
            size += escPos.sendFormattedText("Απαλλαγή ΦΠΑ Ν.2859/2000 αρ.22\nπαρ.1 περ.κε'",
                    1, 2, 0);
        }
        size += escPos.feedLines(1);

        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
            size += escPos.sendFormattedText("OTRO PAY ΙΔΡΥΜΑ ΗΛΕΚΤΡΟΝΙΚΟΥ",
                    1, 0, 0);
            size += escPos.feedLines(1);
            size += escPos.sendFormattedText("ΧΡΗΜΑΤΟΣ Μ.ΑΕ",
                    1, 0, 0);

            size += escPos.feedLines(1);
            size += escPos.sendFormattedText("βάσει αδειοδότησης της ΤτΕ",
                    1, 0, 0);
            size += escPos.feedLines(1);

            size += escPos.sendFormattedText("(Αριθμ. απόφ. 400/9/27.09.2021)",
                    1, 0, 0);
            size += escPos.feedLines(1);

            size += escPos.sendFormattedText("ΔΟΡΥΛΑΙΟΥ 10-12, ΤΚ 115 21 ΑΘΗΝΑ",
                    1, 0, 0);
            size += escPos.feedLines(1);

            size += escPos.sendFormattedText("ΑΦΜ 801587027",
                    1, 0, 0);
            size += escPos.feedLines(1);

            size += escPos.sendFormattedText("ΑΡ. ΓΕΜΗ 159640801000",
                    1, 0, 0);
            size += escPos.feedLines(1);

            size += escPos.sendFormattedText("ΤΗΛ.+30 2160020110",
                    1, 0, 0);
            size += escPos.feedLines(1);
            size += escPos.sendFormattedText("www.otropay.gr",
                    1, 0, 0);

        } else {
            size += escPos.sendFormattedText("ΤΡΑΠΕΖΑ ΠΕΙΡΑΙΩΣ ΑΕ",
                    1, 0, 0);

            size += escPos.feedLines(1);
            size += escPos.sendFormattedText("ΑΜΕΡΙΚΗΣ 4, 10564, ΑΘΗΝΑ",
                    1, 0, 0);
            size += escPos.feedLines(1);
            size += escPos.sendFormattedText("ΑΦΜ 996763330",
                    1, 0, 0);
            size += escPos.feedLines(1);

            size += escPos.sendFormattedText("ΤΗΛ. 182838, +30 210 3288000",
                    1, 0, 0);
        }

        // The note and the QR code are optional; each is printed only when the response carries
        // it.
        if (billingResponse.note != null) {
            size += escPos.feedLines(2);
            size += escPos.sendFormattedText(billingResponse.note, 1, 2, 0);
        }

        if (billingResponse.qrCode != null) {
            // This path uses QrCodeGenerator rather than createQrBitmap, and a null result skips
            // the image. Adding the delay after sending changes nothing, because the sleep happens
            // only once the whole receipt is built.
            Bitmap qr = QrCodeGenerator.encodeQrCode(billingResponse.qrCode, 300, 300);
            if (qr != null) {
                size += escPos.feedLines(1);
                size += escPos.sendImage(qr, 0);
                addImageDelay(qr);
            }
        }

        size += escPos.feedLines(4);
        return size;
    }

    /**
     * Header for the billing receipt: a header image chosen by the station flags, the caption, a
     * separator, the station name, then the logo if present. Unlike buildParkHeader, it prints no
     * address or phone.
     */
    private int buildHeader(String header) {
        int size = 0;
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
            addImageDelay(ReceiptImages.otroHeader);
            size += escPos.sendImage(ReceiptImages.otroHeader, 0);
        } else {
            addImageDelay(ReceiptImages.defaultHeader);
            size += escPos.sendImage(ReceiptImages.defaultHeader, 0);
        }
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText(header, 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().stationName, 0, 2, 0);
        size += escPos.feedLines(2);

        if (logo != null) {
            addImageDelay(logo);
            // Any exception while printing the logo is swallowed, so the header still returns and
            // the receipt carries on without it. size then lacks whatever that call would have
            // added.
            try {
                size += escPos.sendImage(logo, 0);
                size += escPos.feedLines(1);
            } catch (Exception e) {
            }
        }
        return size;
    }

    /**
     * Header with no logo and no station-flag choice of image; only the parking pin receipt uses
     * it.
     */
    private int buildSimpleHeader(String header) {
        int size = 0;
        addImageDelay(ReceiptImages.defaultHeader);
        size += escPos.sendImage(ReceiptImages.defaultHeader, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText(header, 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().stationName, 0, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().storeAddress, 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone, 0, 0, 0);
        size += escPos.feedLines(2);

        return size;
    }

    /**
     * Same layout as the other template-driven receipt above; only the reference label text
     * differs.
     */
    private int buildNoviCashReceipt() {
        int size = 0;

        if (logo != null) {
            addImageDelay(logo);
            size += escPos.sendImage(logo, 0);
            size += escPos.feedLines(1);
        }

        addImageDelay(ReceiptImages.separator);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.feedLines(1);

        size += escPos.sendFormattedText("Ημέρα: " + " " + noviCashResponse.date + "Ώρα: " + noviCashResponse.time, 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("Κωδ. Συναλλαγής: " + noviCashResponse.refcode, 0, 0, 0);
        size += escPos.feedLines(1);

        String[] templateLines = product.realmGet$template().split("\r\n", -1);
        for (String line : templateLines) {
            if (line.equals("------ADDLINE------")) {
                addImageDelay(ReceiptImages.separator);
                size += escPos.sendImage(ReceiptImages.separator, 0);
                size += escPos.feedLines(1);
                continue;
            }
            size += escPos.sendFormattedText(line, 0, 0, 0);
            size += escPos.feedLines(1);
        }

        size += escPos.sendFormattedText("Powered by ", 0, 2, 0);
        size += escPos.feedLines(1);


        addImageDelay(ReceiptImages.poweredByLogo);
        size += escPos.sendImage(ReceiptImages.poweredByLogo, 0);
        size += escPos.feedLines(2);

        size += escPos.sendFormattedText("Σημείο Πώλησης", 1, 2, 0);
        size += escPos.feedLines(1);

        addImageDelay(ReceiptImages.separator);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().stationName, 1, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().storeAddress, 1, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone, 1, 0, 0);
        size += escPos.feedLines(4);

        return size;
    }

    /**
     * Header, a fixed label, the product name and the template lines, then date and time with the
     * transaction id parsed from text, and the promo footer.
     */
    private int buildOktoWalletReceipt() {
        int size = buildParkHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
        size += escPos.sendFormattedText("OKTO", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.sendFormattedText(product.realmGet$name(), 0, 0, 0);
        size += escPos.feedLines(2);

        // No feed is sent between template lines here, unlike the pin receipt, which feeds after
        // each line.
        String[] templateLines = product.realmGet$template().split("\r\n", -1);
        for (String line : templateLines) {
            size += escPos.sendFormattedText(line, 0, 0, 0);
        }
        // transId must hold a decimal integer within int range; Integer.parseInt throws
        // NumberFormatException for anything else, null included.
        size += buildDateTimeLines(this.oktoWalletResponse.date, this.oktoWalletResponse.time, Integer.parseInt(this.oktoWalletResponse.transId));
        size += escPos.feedLines(2);
        size += buildPromoFooter();
        return size;
    }

    /**
     * Like the other template-driven receipts, but the closing block uses the default header image
     * and a QR code made from a fixed web address, and it ends with the promo footer.
     */
    private int buildCashToCodeReceipt() {
        int size = 0;

        if (logo != null) {
            addImageDelay(logo);
            size += escPos.sendImage(logo, 0);
            size += escPos.feedLines(1);
        }

        addImageDelay(ReceiptImages.separator);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.feedLines(1);

        size += escPos.sendFormattedText("Ημέρα: " + " " + cashToCodeResponse.date + "Ώρα: " + cashToCodeResponse.time, 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("Αρ. Συναλλαγής: " + cashToCodeResponse.refcode, 0, 0, 0);
        size += escPos.feedLines(1);

        String[] templateLines = product.realmGet$template().split("\r\n", -1);
        for (String line : templateLines) {
            if (line.equals("------ADDLINE------")) {
                addImageDelay(ReceiptImages.separator);
                size += escPos.sendImage(ReceiptImages.separator, 0);
                size += escPos.feedLines(1);
                continue;
            }
            size += escPos.sendFormattedText(line, 0, 0, 0);
            size += escPos.feedLines(1);
        }

        size += escPos.sendFormattedText("Powered by ", 0, 2, 0);
        size += escPos.feedLines(1);


        addImageDelay(ReceiptImages.defaultHeader);
        size += escPos.sendImage(ReceiptImages.defaultHeader, 0);
        size += escPos.feedLines(2);

        size += escPos.sendFormattedText("Πληροφορίες:  www.oktopay.eu", 1, 0, 0);
        size += escPos.feedLines(1);

        // A 200 by 200 code; if encoding fails, the receipt simply has no QR image and only the
        // feed below is sent.
        Bitmap qr = createQrBitmap("www.oktopay.eu", 200, 200, BarcodeFormat.QR_CODE);

        if (qr != null) {
            addImageDelay(qr);
            size += escPos.sendImage(qr, 0);
        }

        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("Σημείο Πώλησης", 1, 2, 0);
        size += escPos.feedLines(1);

        addImageDelay(ReceiptImages.separator);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().stationName, 1, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().storeAddress, 1, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone, 1, 0, 0);
        size += escPos.feedLines(4);
        size += buildPromoFooter();
        return size;

    }

    /**
     * Pin receipt: simple header, fixed title lines, template lines each followed by a feed, then
     * date and time from the pin response and the promo footer.
     */
    private int buildParkAgrinioPinReceipt() {
        int size = buildSimpleHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
        size += escPos.sendFormattedText("ΑΠΟΔΕΙΚΤΙΚΟ ΦΌΡΤΩΣΗΣ\nPARKING WALLET", 1, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("TOP-UP RECEIPT", 1, 0, 0);
        size += escPos.feedLines(2);

        String[] templateLines = product.realmGet$template().split("\r\n", -1);
        for (String line : templateLines) {
            size += escPos.sendFormattedText(line, 0, 0, 0);
            size += escPos.feedLines(1);
        }
        if (this.parkAgrinioResponse != null)
            size += buildDateTimeLines(this.parkAgrinioPinResponse.date, this.parkAgrinioPinResponse.time, this.parkAgrinioPinResponse.transactionId);
        else
            size += buildDateTimeLines(this.parkAgrinioPinResponse.date, this.parkAgrinioPinResponse.time, this.parkAgrinioPinResponse.transactionId);
        size += escPos.feedLines(2);
        size += buildPromoFooter();
        return size;
    }

    /**
     * Shared by two parking responses. Date, time and transaction id come from parkAgrinioResponse
     * when it is set and otherwise from parkNaupaktosResponse, so one of the two must be non-null.
     */
    private int buildParkPaymentReceipt() {
        int size = buildParkHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
        size += escPos.sendFormattedText("ΑΠΟΔΕΙΚΤΙΚΟ ΕΙΣΠΡΑΞΗΣ", 1, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΤΕΛΩΝ ΣΤΑΘΜΕΥΣΗΣ", 1, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("PARKING PAYMENT RECEIPT", 1, 0, 0);
        size += escPos.feedLines(2);
        String[] templateLines = product.realmGet$template().split("\r\n", -1);
        for (String line : templateLines) {
            size += escPos.sendFormattedText(line, 0, 0, 0);
        }
        if (this.parkAgrinioResponse != null)
            size += buildDateTimeLines(this.parkAgrinioResponse.date, this.parkAgrinioResponse.time, this.parkAgrinioResponse.transactionId);
        else
            size += buildDateTimeLines(this.parkNaupaktosResponse.date, this.parkNaupaktosResponse.time, this.parkNaupaktosResponse.transactionId);
        size += escPos.feedLines(2);
        size += buildPromoFooter();
        return size;
    }

    /**
     * Same layout as buildParkPaymentReceipt, but it reads only the response this constructor
     * stored.
     */
    private int buildParkChaniaReceipt() {
        int size = buildParkHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
        size += escPos.sendFormattedText("ΑΠΟΔΕΙΚΤΙΚΟ ΕΙΣΠΡΑΞΗΣ", 1, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΤΕΛΩΝ ΣΤΑΘΜΕΥΣΗΣ", 1, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("PARKING PAYMENT RECEIPT", 1, 0, 0);
        size += escPos.feedLines(2);
        String[] templateLines = product.realmGet$template().split("\r\n", -1);
        for (String line : templateLines) {
            size += escPos.sendFormattedText(line, 0, 0, 0);
        }
        size += buildDateTimeLines(this.parkChaniaResponse.date, this.parkChaniaResponse.time, this.parkChaniaResponse.transactionId);
        size += escPos.feedLines(2);
        size += buildPromoFooter();
        return size;
    }

    /**
     * Fixed two-language parking receipt filled from the response's plate, zone, expiry, date and
     * amount, followed by the date and time lines and the promo footer.
     */
    private int buildParkPalReceipt() {
        int size = buildParkHeader("ΕΙΣΠΡΑΚΤΙΚΟ ΣΗΜΕΙΟ");

        size += escPos.sendFormattedText("ΑΠΟΔΕΙΚΤΙΚΟ ΕΙΣΠΡΑΞΗΣ", 1, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΤΕΛΩΝ ΣΤΑΘΜΕΥΣΗΣ", 1, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("PARKING PAYMENT RECEIPT", 1, 2, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("Αριθμός Κυκλοφορίας / License\nplate number :", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(parkPalOnlineResponse.plateNo, 1, 2, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("Τομέας / Sector :", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(parkPalOnlineResponse.pZone, 1, 2, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("Ώρα ισχύος στάθμευσης / Valid\nparking time:", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(parkPalOnlineResponse.expireDate, 1, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(parkPalOnlineResponse.date, 1, 2, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("Κόστος / Cost :", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(ReceiptFormat.formatEuro(parkPalOnlineResponse.amount), 1, 2, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("Δε χρειάζεται να τοποθετήσετε\nτην απόδειξη στο αυτοκίνητό σας.", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("Η στάθμευσή σας έχει ήδη\nνομιμοποιηθεί ηλεκτρονικά!", 0, 0, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("Για διευκρινήσεις, καλέστε την\nγραμμή εξυπηρέτησης: 15102", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("For further assistance, please\ncall the help desk: 15102", 0, 0, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("Ευχαριστούμε / Thank you", 0, 0, 0);
        size += escPos.feedLines(1);

        // The response date is printed twice: once under the validity heading and again by
        // buildDateTimeLines.
        size += buildDateTimeLines(this.parkPalOnlineResponse.date, this.parkPalOnlineResponse.time, this.parkPalOnlineResponse.transactionId);
        size += escPos.feedLines(4);

        size += buildPromoFooter();
        return size;
    }


    /*
     * Promo image at the end of the receipt; not printed on the AB-DM501
     */
    private int buildPromoFooter() {
        int size = 0;
        Bitmap promo = loadPromoBitmap();

        // The promo is loaded and decoded even for the excluded printer; only the printing is
        // skipped.
        if (promo != null && isPrinterSupported()) {
            // Promo images use addRasterDelay, whose factor is 200 times smaller than
            // addImageDelay's: a 180,000-byte bitmap adds 18 ms here, against 3600 ms there.
            addRasterDelay(promo);
            size += escPos.sendImage(promo, 0);
            size += escPos.feedLines(4);
        }

        return size;
    }

    /**
     * Labels are padded to 19 characters so every value starts in column 20: the 11-character date
     * label has 8 spaces, the 4-character time label has 15, and each id label with its spaces
     * also comes to 19.
     */
    private int buildDateTimeLines(String date, String time, Integer transactionId) {
        int size = 0;
        size += escPos.sendFormattedText("ΗΜΕΡΟΜΗΝΙΑ:        " + date, 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΩΡΑ:               " + time, 0, 0, 0);
        size += escPos.feedLines(1);
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
            // String concatenation prints a null transactionId as the text null.
            size += escPos.sendFormattedText("ΜΟΝ.ΑΡ.ΣΥΝΑΛΛΑΓΗΣ: " + transactionId, 0, 0, 0);
        } else {
            size += escPos.sendFormattedText("ΑΡ.ΕΓΚΡΙΣΗΣ:       " + transactionId, 0, 0, 0);
        }
        size += escPos.feedLines(2);
        return size;
    }

    /**
     * Header shared by most receipt builders: default image, caption, separator, station name,
     * address and phone, then the product logo if one was decoded.
     */
    private int buildParkHeader(String header) {
        int size = 0;
        addImageDelay(ReceiptImages.defaultHeader);
        size += escPos.sendImage(ReceiptImages.defaultHeader, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText(header, 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().stationName, 0, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(Airtime.getInstance().preferences.getStationData().storeAddress, 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone, 0, 0, 0);
        size += escPos.feedLines(2);

        if (logo != null) {
            addImageDelay(logo);
            size += escPos.sendImage(logo, 0);
            size += escPos.feedLines(1);
        }

        return size;
    }

    /**
     * Used for voucher and ticket responses. Placeholders are filled, markup becomes escape
     * sequences, then each line is printed either as a QR image or as text.
     */
    private int buildTopupReceipt() {
        int size = buildParkHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
        size += escPos.sendFormattedText("ΚΑΡΤΑ", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.sendFormattedText(product.realmGet$name(), 0, 2, 0);

        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("ΟΔΗΓΙΕΣ / INSTRUCTIONS", 0, 0, 0);
        size += escPos.feedLines(2);

        String templateStr;
        String[] templateLines;
        templateStr = product.realmGet$template();

        // Order matters: fillPlaceholders inserts [b] tags, so it must run before convertMarkup
        // turns tags into escape sequences.
        templateStr = fillPlaceholders(templateStr);
        templateStr = convertMarkup(templateStr);

        templateLines = templateStr.split("\r\n", -1);

        for (String line : templateLines) {
            // Lines marked as QR code are printed as an image
            if (line.startsWith("\u00c5")) {
                // The line starts with the QR marker. Dropping that marker and stripping bold and
                // underline sequences leaves the text that is encoded.
                String qrTemplate = stripEscapes(line.substring(1));
                Bitmap qr = createQrBitmap(qrTemplate, 300, 300, BarcodeFormat.QR_CODE);
                if (qr != null) {
                    addImageDelay(qr);
                    size += escPos.sendImage(qr, 0);
                    size += escPos.feedLines(1);
                }
                continue;
            }
            // A line that begins bold is printed at text size 16, and size is reset to 0 after
            // every line. Because filled placeholders are wrapped in bold tags, a line that starts
            // with one is enlarged.
            if (line.startsWith("ESC|bC")) {
                size += escPos.setTextSize(16);
            }
            // Uses sendText, so the ESC| sequences produced by convertMarkup reach the Printer
            // inside the text.
            size += escPos.sendText(line);
            size += escPos.feedLines(1);
            size += escPos.setTextSize(0);
        }

        // The fallback to the date stored on product.extraInfo applies only when the response date
        // is exactly the empty string; a null date is passed on as it is.
        if ("".equals(this.topupVoucherResponse.date))
            size += buildDateTimeLines(product.extraInfo.date, this.topupVoucherResponse.time, this.topupVoucherResponse.transactionId);
        else
            size += buildDateTimeLines(this.topupVoucherResponse.date, this.topupVoucherResponse.time, this.topupVoucherResponse.transactionId);

        if (!TextUtils.isEmpty(product.realmGet$barcode())) {
            String barcodeStr = product.realmGet$barcode();
            // Codes longer than 12 characters lose their last character, so a 13-character code is
            // sent as its first 12. Codes of 12 or fewer characters are sent unchanged.
            if (product.realmGet$barcode().length() > 12) {
                barcodeStr = product.realmGet$barcode().substring(0, product.realmGet$barcode().length() - 1);
            }

            size += escPos.sendBarcode(barcodeStr, 103, 120, 100, 2);
            size += escPos.feedLines(2);
        }

        size += buildPromoFooter();
        return size;
    }

    /**
     * Payment receipt: header, payee and merchant details, amount and fee breakdown, transaction
     * ids, then the issuer's fixed block and the promo footer.
     */
    private int buildVivaReceipt() {
        int size = buildParkHeader("ΕΙΣΠΡΑΚΤΙΚΟ ΣΗΜΕΙΟ");
        size += escPos.sendFormattedText("ΑΠΟΔΕΙΚΤΙΚΌ ΣΥΝΑΛΛΑΓΗΣ", 0, 2, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("ΠΛΗΡΩΜΗ", 0, 2, 0);
        size += escPos.feedLines(1);
        // Only the company name is wrapped to 32 columns; the other values here are sent without
        // wrapping.
        size += escPos.sendFormattedText(LineWrapper.wrap(vivaOnlineResponse.companyName, 32), 0, 0, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("ΕΜΠΟΡΟΣ", 0, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(vivaOnlineResponse.resellerSourceName, 0, 0, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("ΚΩΔΙΚΟΣ ΠΛΗΡΩΜΗΣ", 0, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(vivaOnlineResponse.orderCode, 0, 0, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("ΚΩΔΙΚΟΣ ΕΜΠΟΡΟΥ", 0, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(vivaOnlineResponse.resellerSourceCode, 0, 0, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("ΑΝΑΛΥΣΗ ΠΛΗΡΩΜΗΣ", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.sendFormattedText(ReceiptFormat.padLine("ΠΟΣΟ ΕΝΤΟΛΗΣ:", ReceiptFormat.formatEuro(vivaOnlineResponse.amountWithoutFee), 32), 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(ReceiptFormat.padLine("ΣΥΝΟΛΙΚΗ ΕΠΙΒΑΡΥΝΣΗ", ReceiptFormat.formatEuro(vivaOnlineResponse.totalFee), 32), 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(ReceiptFormat.padLine("ΤΕΛΙΚΟ ΠΛΗΡΩΤΕΟ", ReceiptFormat.formatEuro(vivaOnlineResponse.amount), 32), 0, 2, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("ΑΝΑΛΥΣΗ ΕΠΙΒΑΡΥΝΣΕΩΝ", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendImage(ReceiptImages.separator, 0);
        size += escPos.sendFormattedText("ΚΟΣΤΟΣ ΜΕΤΑΤΡΟΠΗΣ ΣΕ", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(ReceiptFormat.padLine("ΗΛΕΚΤΡΟΝΙΚΟ ΧΡΗΜΑ:", ReceiptFormat.formatEuro(vivaOnlineResponse.totalConversionFee), 32), 0, 0, 0);
        size += escPos.feedLines(1);
        // The service-costs line is the sum of three fee fields passed as one value; fees of 1, 2
        // and 3 give 6.
        size += escPos.sendFormattedText(ReceiptFormat.padLine("ΕΞΟΔΑ Δ/ΓΙΑΣ ΠΛΗΡΩΜΗΣ:", ReceiptFormat.formatEuro((vivaOnlineResponse.billFee + vivaOnlineResponse.serviceFee + vivaOnlineResponse.collectionFee)), 32), 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΕΞΟΔΑ ΜΕΤΑΚΥΛΙΟΜΕΝΑ", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(ReceiptFormat.padLine("ΑΠΟ ΤΟΝ ΕΜΠΟΡΟ:", ReceiptFormat.formatEuro(vivaOnlineResponse.onTopFee), 32), 0, 0, 0);
        size += escPos.feedLines(2);

        size += buildDateTimeLines(this.vivaOnlineResponse.date, this.vivaOnlineResponse.time, this.vivaOnlineResponse.transactionId);
        size += escPos.sendFormattedText("ΚΩΔΙΚΟΣ ΣΥΝΑΛΛΑΓΗΣ VIVA", 0, 2, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText(this.vivaOnlineResponse.vivaTransactionId, 0, 0, 0);
        size += escPos.feedLines(2);
        size += escPos.sendFormattedText("VIVA ΥΠΗΡΕΣΙΕΣ ΠΛΗΡΩΜΩΝ ΑΕ", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("Λ.ΚΑΠΟΔΙΣΤΡΙΟΥ 2, ΜΑΡΟΥΣΙ, 15123", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΑΦΜ: 997671771", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("ΑΡΜΑΕ: 70355/01ΑΤ/Β/10/311", 0, 0, 0);
        size += escPos.feedLines(1);
        size += escPos.sendFormattedText("www.vivapayments.com", 0, 4, 0);
        size += escPos.feedLines(4);
        size += buildPromoFooter();
        return size;
    }

    /**
     * Called from every constructor, so this setup reaches the printer before any builder sends
     * text.
     */
    private void initPrinter() {
        // ESC t 6: select character table 6
        escPos.sendRaw(new byte[]{0x1b, 0x74, 0x06});
        escPos.setCharset(charsetName());
    }

    /**
     * cp1253 is the Windows Greek code page, which covers the Greek literals the builders print.
     */
    private String charsetName() {
        return "cp1253";
    }

    private String stripEscapes(String template) {
        template = template.replace("ESC|bC", "")
                .replace("ESC|!bC", "")
                .replace("ESC|uC", "")
                .replace("ESC|!uC", "");
        return template;
    }

    /**
     * The compound assignment truncates the double product back to long: a 180,000-byte 300 by 300
     * RGB_565 image adds 3600 ms, and a 100-byte image adds 2 ms.
     */
    private void addImageDelay(Bitmap bitmap) {
        printDelayMs += (bitmap.getByteCount() * 0.02);
    }

    /**
     * Same truncation as addImageDelay: 180,000 bytes add 18 ms, and any bitmap under 10,000 bytes
     * adds nothing.
     */
    private void addRasterDelay(Bitmap promo) {
        printDelayMs += promo.getByteCount() * 0.0001;
    }

    /**
     * Builds the receipt for the first non-null response in the order below, waits for the
     * estimated print time, then posts the finish event. size stays 0 when no branch matches.
     */
    @Override
    public void run() {
        ErrorLogger.debug("Started printer thread" + (this.secondCopy ? " 2nd Receipt" : ""));
        int size = 0;
        // Stays null unless the chosen branch builds one from the product and its response.
        SecondReceipt secondReceipt = null;
        if (vivaOnlineResponse != null) {
            ErrorLogger.debug("printVivaProduct");
            size = buildVivaReceipt();
            secondReceipt = new SecondReceipt(product, vivaOnlineResponse);
        } else if (billingResponse != null) {
            ErrorLogger.debug("printBillingProduct");
            size = buildBillingReceipt();
            secondReceipt = new SecondReceipt(product, billingResponse);
        } else if (topupVoucherResponse != null && !TextUtils.isEmpty(product.realmGet$template())) {
            ErrorLogger.debug("printTopupProduct");
            size = buildTopupReceipt();
            secondReceipt = new SecondReceipt(product, topupVoucherResponse);
        } else if (parkPalOnlineResponse != null) {
            ErrorLogger.debug("printParkPalProduct");
            size = buildParkPalReceipt();
            secondReceipt = new SecondReceipt(product, parkPalOnlineResponse);
        } else if (parkAgrinioResponse != null) {
            ErrorLogger.debug("printParkAgrProduct");
            // Two parking responses share buildParkPaymentReceipt, which picks whichever of the
            // two is non-null.
            size = buildParkPaymentReceipt();
            secondReceipt = new SecondReceipt(product, parkAgrinioResponse);
        } else if (parkAgrinioPinResponse != null) {
            ErrorLogger.debug("printParkAgrPinResponse");
            // This branch leaves secondReceipt null, so the finish event carries no second receipt.
            size = buildParkAgrinioPinReceipt();
        } else if (parkChaniaResponse != null) {
            ErrorLogger.debug("printParkChaniaProduct");
            size = buildParkChaniaReceipt();
            secondReceipt = new SecondReceipt(product, parkChaniaResponse);
        } else if (parkNaupaktosResponse != null) {
            ErrorLogger.debug("printParkNaupProduct");
            size = buildParkPaymentReceipt();
            secondReceipt = new SecondReceipt(product, parkNaupaktosResponse);
        } else if (cashToCodeResponse != null) {
            ErrorLogger.debug("OKTO cash2code");
            size = buildCashToCodeReceipt();
            secondReceipt = new SecondReceipt(product, cashToCodeResponse);
        } else if (betssonResponse != null) {
            ErrorLogger.debug("OKTO Betsson Cash");
            size = buildBetssonReceipt();
            secondReceipt = new SecondReceipt(product, betssonResponse);
        } else if (noviCashResponse != null) {
            ErrorLogger.debug("OKTO NoviCash");
            size = buildNoviCashReceipt();
            secondReceipt = new SecondReceipt(product, noviCashResponse);
        } else if (oktoWalletResponse != null) {
            ErrorLogger.debug("peintOktoWallet");
            size = buildOktoWalletReceipt();
            secondReceipt = new SecondReceipt(product, oktoWalletResponse);
        } else if (bitmap != null) {
            size = escPos.sendImage(bitmap, 0);
        } else if (ticket365Response != null && !TextUtils.isEmpty(product.realmGet$template())) {
            ErrorLogger.debug("Ticket365Product");
            size = buildTopupReceipt();
            secondReceipt = new SecondReceipt(product, ticket365Response);
        }
        try {
            // The event is posted only after this wait, so listeners hear of completion no sooner
            // than printDelayMs after the data was sent.
            Thread.sleep(printDelayMs);
        } catch (InterruptedException e) {
            // An interrupt cuts the wait short; it is logged and the event is still posted.
            ErrorLogger.error(e, e.getMessage());
        }
        ErrorLogger.debug("Send PrinterJobFinished event with status: " + size);
        // A second copy posts an event without secondReceipt. It never clears the pending receipt or
        // notifies the server.
        if (this.secondCopy)
            org.greenrobot.eventbus.EventBus.getDefault().post(new PrintJobFinishedEvent(0, size));
        else {
            // success is read from the event built from status 0 and size; how it is derived is
            // decided inside PrintJobFinishedEvent.
            PrintJobFinishedEvent finishedEvent = new PrintJobFinishedEvent(0, size, secondReceipt);
            if (finishedEvent.success) {
                // Reversal records are cleared only for a successful first copy.
                RealmHelper.clearReversalRecords();
                // Tell the server that the voucher was printed
                if (topupVoucherResponse != null) {
                    // enqueue runs the call asynchronously and both outcomes are ignored, so the
                    // event below is posted without waiting for the server.
                    Airtime.getInstance().apiClient.getApi().printFinish(topupVoucherResponse.transactionId).enqueue(new Callback<AirtimeResponse.BaseResponse>() {
                        @Override
                        public void onResponse(Call<AirtimeResponse.BaseResponse> call, Response<AirtimeResponse.BaseResponse> response) {
                            // Not necessary to take action here
                        }

                        @Override
                        public void onFailure(Call<AirtimeResponse.BaseResponse> call, Throwable t) {
                            // Not necessary to take action here
                        }
                    });
                }
            }
            // Posted for every first copy, whether or not the job succeeded, carrying the
            // SecondReceipt built by the chosen branch.
            org.greenrobot.eventbus.EventBus.getDefault().post(finishedEvent);
        }
    }
}
