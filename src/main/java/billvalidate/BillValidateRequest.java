/*
 * Holds a bill to validate as an immutable object that Gson serializes under its SerializedName
 * keys. The constructor sets every value once, and no value is read back.
 */
package billvalidate;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST billing/validate: the bill as typed or scanned, and the station that will collect
 * it.
 */
public class BillValidateRequest {

    @SerializedName("billerId")
    private final String billerId;

    @SerializedName("paymentCode")
    private final String paymentCode;

    @SerializedName("amount")
    private final double amount;

    @SerializedName("date")
    private final String date;

    @SerializedName("barcode")
    private final String barcode;

    @SerializedName("barcode2")
    private final String barcode2;

    /**
     * The station is sent as an int id here, while the payment body names it by text.
     */
    @SerializedName("stationId")
    private final int stationId;

    @SerializedName("stationType")
    private final String stationType;

    @SerializedName("name")
    private final String name;

    @SerializedName("phone")
    private final String phone;

    /**
     * Neighbouring Strings such as barcode and barcode2, or name and phone, compile in either
     * order, so call sites must keep this order.
     */
    public BillValidateRequest(String billerId, String paymentCode, double amount, String date, String barcode,
                               String barcode2, int stationId, String stationType, String name, String phone) {
        this.billerId = billerId;
        this.paymentCode = paymentCode;
        this.amount = amount;
        this.date = date;
        this.barcode = barcode;
        this.barcode2 = barcode2;
        this.stationId = stationId;
        this.stationType = stationType;
        this.name = name;
        this.phone = phone;
    }
}
