package app.receipt2;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;

import app.airtime.core.QrCodeGenerator;
import app.printing.PrintBuilder;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.TopupVoucherResponse;
import gr.sysatix.airtime.net.models.products.Product;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Voucher receipt: the product's template with the voucher's values filled in, [b] lines large
 * and centred, [qrcode] lines as a QR code, and the product barcode as EAN-13 at the end. The
 * server is told once the first copy has printed.
 */
public class TopupReceipt extends ProductPrintThread {

    private TopupVoucherResponse topupVoucher;

    public TopupReceipt(Context context, Product product, TopupVoucherResponse topupVoucher, boolean suppressPromo) {
        super(context, product, suppressPromo);
        this.topupVoucher = topupVoucher;
    }

    @Override
    void printTitle(PrintBuilder builder) {
        printStoreHeader(builder, "ΣΗΜΕΙΟ ΔΙΑΘΕΣΗΣ");
    }

    @Override
    void printItems(PrintBuilder builder) {
        builder.addText("ΚΑΡΤΑ", true);
        builder.addLine();
        builder.addText(product.realmGet$name(), true);
        builder.addText("ΟΔΗΓΙΕΣ / INSTRUCTIONS", true);

        if (TextUtils.isEmpty(product.realmGet$template())) {
            return;
        }
        String receipt = wrapText(replacePlaceholders(product.realmGet$template()));
        for (String line : receipt.split("\r\n", -1)) {
            String text = line.replace("[b]", "").replace("[/b]", "").replace("[u]", "").replace("[/u]", "");
            if (line.startsWith("[qrcode]")) {
                String qrData = text.replace("[qrcode]", "").replace("[/qrcode]", "");
                builder.setAlign(Paint.Align.CENTER).addImage(QrCodeGenerator.encodeQrCode(qrData, 300, 300));
                builder.setAlign(Paint.Align.LEFT);
            } else if (line.startsWith("[b]")) {
                setLargeBoldFont(builder);
                builder.addText(text, true);
                setRegularFont(builder);
            } else {
                builder.addText(text, true);
            }
        }
    }

    /**
     * A placeholder whose value is null or empty stays in the text unchanged.
     */
    private String replacePlaceholders(String template) {
        if (topupVoucher == null) {
            return template;
        }
        template = replace(template, "%PIN_NUMBER", topupVoucher.pin);
        template = replace(template, "%BATCH_NUMBER", topupVoucher.serialNo);
        template = replace(template, "%EXPIRE_DATE", topupVoucher.expireDate);
        template = replace(template, "%EXTRA1", topupVoucher.extraInfo1);
        template = replace(template, "%EXTRA2", topupVoucher.extraInfo2);
        template = replace(template, "%EXTRA3", topupVoucher.extraInfo3);
        return template;
    }

    private static String replace(String template, String placeholder, String value) {
        if (template.contains(placeholder) && !TextUtils.isEmpty(value)) {
            return template.replace(placeholder, "[b]" + value + "[/b]");
        }
        return template;
    }

    @Override
    void printDetails(PrintBuilder builder) {
        // Only an empty voucher date falls back to the product's date.
        if ("".equals(topupVoucher.date)) {
            printTransactionDetails(builder, product.extraInfo.date, topupVoucher.time, topupVoucher.transactionId);
        } else {
            printTransactionDetails(builder, topupVoucher.date, topupVoucher.time, topupVoucher.transactionId);
        }
    }

    @Override
    void printExtras(PrintBuilder builder) {
        if (TextUtils.isEmpty(product.realmGet$barcode())) {
            return;
        }
        // EAN-13 takes the first 12 digits; the check digit is computed by the encoder.
        String data = product.realmGet$barcode();
        if (data.length() > 12) {
            data = data.substring(0, data.length() - 1);
        }
        builder.setAlign(Paint.Align.CENTER).addImage(QrCodeGenerator.encode(data, BarcodeFormat.EAN_13, 360, 120));
        builder.addText(product.realmGet$barcode(), true);
        builder.setAlign(Paint.Align.LEFT);
    }

    @Override
    SecondReceipt buildSecondReceipt() {
        return new SecondReceipt(product, topupVoucher);
    }

    /**
     * Tells the server that the voucher was printed, on the first copy only; the answer is not
     * needed.
     */
    @Override
    protected void onSuccess() {
        super.onSuccess();
        if (suppressPromo) {
            return;
        }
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
