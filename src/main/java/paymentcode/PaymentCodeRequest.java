package paymentcode;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST billing/checkPaymentCode: the payment code to look up and the kind of billers
 * wanted ("all").
 */
public class PaymentCodeRequest {

    @SerializedName("paymentCode")
    private final String paymentCode;

    @SerializedName("type")
    private final String type;

    public PaymentCodeRequest(String paymentCode, String type) {
        this.paymentCode = paymentCode;
        this.type = type;
    }
}
