/*
 * Builds the printer byte stream for a topup voucher receipt and reports a finished first print
 * back to the server. It overrides the section hooks of ReceiptPrintTask for the header, body,
 * transaction info, extra section and second receipt. The body fills the product's template with
 * voucher values, wraps it, then turns each line's [b], [u] and [qrcode] markers into ESC/POS
 * commands. shouldPrint requires both a voucher and a template, and the transaction and success
 * paths read topupVoucher directly, so they rely on that check having passed.
 */
package app.receipt;

import android.text.TextUtils;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.TopupVoucherResponse;
import gr.sysatix.airtime.net.models.products.Product;

import java.util.ArrayList;
import java.util.List;

import app.printer.EscPosCommands;
import app.printing.PrintContext;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopupVoucherReceipt extends ReceiptPrintTask {

    /**
     * Holds the PIN, serial, expiry, extra fields, date, time and transaction id used below; when
     * null, no placeholders are replaced and shouldPrint returns false.
     */
    private TopupVoucherResponse topupVoucher;

    public TopupVoucherReceipt(PrintContext printContext, Product product, TopupVoucherResponse topupVoucherResponse, boolean secondReceipt) {
        super(printContext, product, secondReceipt);
        this.topupVoucher = topupVoucherResponse;
    }

    @Override
    List<byte[]> buildHeader() {
        return buildStoreHeader("ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    List<byte[]> buildBody() {
        List<byte[]> output = new ArrayList<>();

        output.add("ΚΑΡΤΑ".getBytes(charset));
        output.add(EscPosCommands.lineFeed());

        output.addAll(buildSeparator());

        output.add(product.realmGet$name().getBytes(charset));
        output.add(EscPosCommands.lineFeed());
        output.add("ΟΔΗΓΙΕΣ / INSTRUCTIONS".getBytes(charset));
        output.add(EscPosCommands.lineFeed());

        // Process template
        String receipt = wrapLines(replacePlaceholders(product.realmGet$template()));
        // The -1 limit keeps trailing empty strings, so a template ending in "\r\n" yields one
        // extra empty element that prints as a blank line.
        String[] lines = receipt.split("\r\n", -1);

        // Styling is decided only from the start of each line and undone at the end of the same
        // line, so no formatting carries over into the next line.
        for(String line : lines) {
            // CENTER, BOLD, FONT SIZE ON
            if(line.startsWith("[b]")) {
                output.add(EscPosCommands.setAlignment(1));
                output.add(EscPosCommands.setFontSize(16));
                output.add(EscPosCommands.setBold(1));
            }
            else if(line.startsWith("[u]")) {
                output.add(EscPosCommands.setUnderline(2));
            }

            // qr code generation
            if(line.startsWith("[qrcode]")) {
                // Both bold and qrcode tags are stripped so only the payload is encoded; the QR is
                // centered and alignment goes back to left straight after.
                String qrData = line
                        .replace("[qrcode]", "")
                        .replace("[/qrcode]", "")
                        .replace("[b]", "")
                        .replace("[/b]", "");
                output.add(EscPosCommands.setAlignment(1));
                output.add(EscPosCommands.printQrCode(5, 51, qrData));
                output.add(EscPosCommands.setAlignment(0));
            }
            else {
                // Tags are removed wherever they occur, so a tag in the middle of a line prints
                // neither styling nor literal tag text.
                output.add(line
                        .replace("[b]", "")
                        .replace("[/b]", "")
                        .replace("[u]", "")
                        .replace("[/u]", "")
                        .getBytes(charset));
            }

            // tags reset
            if(line.startsWith("[b]")) {
                // Undoes the size and bold set for a [b] line before the line feed, so the
                // enlarged font does not reach the next line.
                output.add(EscPosCommands.setFontSize(0));
                output.add(EscPosCommands.setBold(0));
            }
            else if(line.startsWith("[u]")) {
                output.add(EscPosCommands.setUnderline(0));
            }
            // general reset
            output.add(EscPosCommands.setBold(0));
            output.add(EscPosCommands.setAlignment(0));
            output.add(EscPosCommands.lineFeed());
        }

        return output;
    }

    // REPLACE IN TEMPLATE TAGS with CORRECT VALUES
    private String replacePlaceholders(String template) {
        if(topupVoucher != null) {
            // A placeholder is replaced only when its value is non-empty; for example, an empty
            // PIN leaves the literal "%PIN_NUMBER" in the printed text.
            if(template.contains("%PIN_NUMBER")) {
                if(!TextUtils.isEmpty(topupVoucher.pin)) {
                    // Substituted values get [b]..[/b] here and are wrapped afterwards, so the
                    // tags are still in the text when wrapLines runs. They only bold a line that
                    // starts with the placeholder.
                    template = template.replace("%PIN_NUMBER", "[b]" + topupVoucher.pin + "[/b]");
                }
            }
            if(template.contains("%BATCH_NUMBER")) {
                if(!TextUtils.isEmpty(topupVoucher.serialNo)) {
                    template = template.replace("%BATCH_NUMBER", "[b]" + topupVoucher.serialNo + "[/b]");
                }
            }
            if(template.contains("%EXPIRE_DATE")) {
                if(!TextUtils.isEmpty(topupVoucher.expireDate)) {
                    template = template.replace("%EXPIRE_DATE", "[b]" + topupVoucher.expireDate + "[/b]");
                }
            }
            if(template.contains("%EXTRA1")) {
                if(!TextUtils.isEmpty(topupVoucher.extraInfo1)) {
                    template = template.replace("%EXTRA1", "[b]" + topupVoucher.extraInfo1 + "[/b]");
                }
            }
            if(template.contains("%EXTRA2")) {
                if(!TextUtils.isEmpty(topupVoucher.extraInfo2)) {
                    template = template.replace("%EXTRA2", "[b]" + topupVoucher.extraInfo2 + "[/b]");
                }
            }
            if(template.contains("%EXTRA3")) {
                if(!TextUtils.isEmpty(topupVoucher.extraInfo3)) {
                    template = template.replace("%EXTRA3", "[b]" + topupVoucher.extraInfo3 + "[/b]");
                }
            }
        }
        return template;
    }

    @Override
    boolean shouldPrint() {
        // Gates the whole receipt: both the voucher and a non-empty template are needed before any
        // section is built.
        return topupVoucher != null && !TextUtils.isEmpty(product.realmGet$template());
    }

    @Override
    List<byte[]> buildTransactionInfo() {
        List<byte[]> output = new ArrayList<>();
        // Only an exact empty string falls back to the product's date; a null date is not equal to
        // "" and is passed on unchanged.
        if("".equals(topupVoucher.date)) {
            output.addAll(buildTransactionDetails(product.extraInfo.date, topupVoucher.time, topupVoucher.transactionId));
        } else {
            output.addAll(buildTransactionDetails(topupVoucher.date, topupVoucher.time, topupVoucher.transactionId));
        }
        return output;
    }

    @Override
    List<byte[]> buildExtra() {
        List<byte[]> bytes = new ArrayList<>();
        if(!TextUtils.isEmpty(product.realmGet$barcode())) {
            String data = product.realmGet$barcode();
            // Barcodes longer than 12 characters lose their last character before QR encoding, so
            // 13 characters become 12, while a 12-character barcode is used whole.
            if (product.realmGet$barcode().length() > 12) {
                data = product.realmGet$barcode().substring(0, product.realmGet$barcode().length() - 1);
            }
            bytes.addAll(buildQrCode(data));
        }
        return bytes;
    }

    @Override
    SecondReceipt createSecondReceipt() {
        // Pairs the same product and voucher so a copy can be printed later.
        return new SecondReceipt(product, topupVoucher);
    }

    @Override
    protected void onPrintSuccess() {
        super.onPrintSuccess();
        // The server is notified only after the first receipt; a second receipt returns here, and
        // the asynchronous call's response and failure leave the receipt unchanged.
        if (secondReceipt) return;
        Airtime.getInstance().apiClient.getApi().printFinish(topupVoucher.transactionId).enqueue(new Callback<AirtimeResponse.BaseResponse>() {
            @Override
            public void onResponse(Call<AirtimeResponse.BaseResponse> call, Response<AirtimeResponse.BaseResponse> response) {

            }

            @Override
            public void onFailure(Call<AirtimeResponse.BaseResponse> call, Throwable t) {

            }
        });
    }

}
