/*
 * Holds one bill payment as an immutable object that Gson serializes into the request body, each
 * field under the key in its SerializedName annotation. The constructor sets every value once, and
 * the class has no getters, so data only flows outward to the server.
 */
package billing;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a bill payment (POST billing/collect): who pays which bill, how much, from which
 * station.
 */
public class BillCollectRequest {

    @SerializedName("stationType")
    private final String stationType;

    @SerializedName("stationName")
    private final String stationName;

    @SerializedName("storeAddress")
    private final String storeAddress;

    @SerializedName("billerId")
    private final String billerId;

    @SerializedName("paymentCode")
    private final String paymentCode;

    @SerializedName("name")
    private final String name;

    @SerializedName("phone")
    private final String phone;

    @SerializedName("timestamp")
    private final long timestamp;

    @SerializedName("payerIsCustomer")
    private final boolean payerIsCustomer;

    @SerializedName("amount")
    private final double amount;

    @SerializedName("name2")
    private final String name2;

    @SerializedName("phone2")
    private final String phone2;

    /**
     * The arguments are positional and many neighbouring ones are Strings. Swapping two, such as
     * name and phone or name2 and phone2, still compiles but sends each value under the wrong key,
     * so every call site must keep this order.
     */
    public BillCollectRequest(String stationType, String stationName, String storeAddress, String billerId,
                              String paymentCode, String name, String phone, long timestamp,
                              boolean payerIsCustomer, double amount, String name2, String phone2) {
        this.stationType = stationType;
        this.stationName = stationName;
        this.storeAddress = storeAddress;
        this.billerId = billerId;
        this.paymentCode = paymentCode;
        this.name = name;
        this.phone = phone;
        this.timestamp = timestamp;
        this.payerIsCustomer = payerIsCustomer;
        this.amount = amount;
        this.name2 = name2;
        this.phone2 = phone2;
    }
}
