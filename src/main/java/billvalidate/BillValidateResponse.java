package billvalidate;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of POST billing/validate: the amount due for the bill.
 */
public class BillValidateResponse {

    @SerializedName("amount")
    private double amount;

    public double getAmount() {
        return amount;
    }
}
