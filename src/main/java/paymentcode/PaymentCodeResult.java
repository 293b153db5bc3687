package paymentcode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One biller that a payment code may belong to, with the station types (billers) through which
 * it can be paid.
 */
public class PaymentCodeResult {

    @SerializedName("billerId")
    private String billerId;

    @SerializedName("name")
    private String name;

    @SerializedName("billers")
    private List<Biller> billers;

    public String getBillerId() {
        return billerId;
    }

    public String getName() {
        return name;
    }

    public List<Biller> getBillers() {
        return billers;
    }

    /**
     * The biller id to use for one station type (otrocard, otrocash or winbank).
     */
    public static class Biller {

        @SerializedName("id")
        private String id;

        @SerializedName("stationType")
        private String stationType;

        public String getId() {
            return id;
        }

        public String getStationType() {
            return stationType;
        }
    }
}
