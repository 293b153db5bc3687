/*
 * Holds a bill payment answer that Gson fills into the public fields by their SerializedName keys.
 * The object can also be flattened into a Parcel and rebuilt from it. A Parcel is read back by
 * position, so writeToParcel and the Parcel constructor must list the fields in the same order.
 * CREATOR is what Android calls to rebuild the object.
 */
package billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a bill payment (POST billing/collect): the amounts and transaction details that the
 * bill receipt prints. Parcelable, so a second receipt can carry it through a dialog.
 */
public class BillingResponse implements Parcelable {

    @SerializedName("paymentCode")
    public String paymentCode;

    @SerializedName("amount")
    public double amount;

    @SerializedName("fee")
    public double fee;

    @SerializedName("feeVat")
    public double feeVat;

    @SerializedName("total")
    public double total;

    @SerializedName("date")
    public String date;

    @SerializedName("time")
    public String time;

    /**
     * Boxed, so an answer without a transaction id stays null instead of becoming 0.
     */
    @SerializedName("transactionId")
    public Integer transactionId;

    @SerializedName("note")
    public String note;

    @SerializedName("qrCode")
    public String qrCode;

    /**
     * No-argument constructor so Gson can create the object before setting its fields.
     */
    public BillingResponse() {
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public double getAmount() {
        return amount;
    }

    public double getFee() {
        return fee;
    }

    public double getFeeVat() {
        return feeVat;
    }

    public double getTotal() {
        return total;
    }

    public String getTime() {
        return time;
    }

    public Integer getTransactionId() {
        return transactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them; a new field must go
        // at the same place in both.
        dest.writeString(this.paymentCode);
        dest.writeDouble(this.amount);
        dest.writeDouble(this.fee);
        dest.writeDouble(this.feeVat);
        dest.writeDouble(this.total);
        dest.writeString(this.date);
        dest.writeString(this.time);
        // writeValue records a type tag with the value, so a null id survives the round trip;
        // writeInt would fail when unboxing null.
        dest.writeValue(this.transactionId);
        dest.writeString(this.note);
        dest.writeString(this.qrCode);
    }

    protected BillingResponse(Parcel in) {
        this.paymentCode = in.readString();
        this.amount = in.readDouble();
        this.fee = in.readDouble();
        this.feeVat = in.readDouble();
        this.total = in.readDouble();
        this.date = in.readString();
        this.time = in.readString();
        // readValue returns Object, hence the cast back to Integer.
        this.transactionId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.note = in.readString();
        this.qrCode = in.readString();
    }

    public static final Parcelable.Creator<BillingResponse> CREATOR = new Parcelable.Creator<BillingResponse>() {
        @Override
        public BillingResponse createFromParcel(Parcel source) {
            return new BillingResponse(source);
        }

        @Override
        public BillingResponse[] newArray(int size) {
            return new BillingResponse[size];
        }
    };
}
