/*
 * Bill payment receipt model that adds amounts, fees, identifiers and a plate to the report header
 * fields. Gson fills it from the "return" payload of billingCollect. The Parcel layout is base
 * status, then header strings, then these fields, with CREATOR rebuilding it through the protected
 * constructor.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BillingResponse extends BaseReportResponse {


    public static final Parcelable.Creator<BillingResponse> CREATOR = new Parcelable.Creator<BillingResponse>() {
        public BillingResponse createFromParcel(Parcel in) {
            return new BillingResponse(in);
        }

        public BillingResponse[] newArray(int size) {
            return new BillingResponse[size];
        }
    };


    /**
     * Primitive doubles keep 0.0 when the JSON omits them, so a missing amount cannot be told
     * apart from zero.
     */
    @SerializedName("amountCarried")
    public double amountCarried;

    @SerializedName("paidTotal")
    public double paidTotal;

    @SerializedName("roundedTotal")
    public double roundedTotal;

    @SerializedName("scanFee")
    public double scanFee;

    @SerializedName("scanFeeTax")
    public double scanFeeTax;

    @SerializedName("scanRoundValue")
    public double scanRoundValue;

    @SerializedName("scanSubTotal")
    public double scanSubTotal;

    @SerializedName("scanValue")
    public double scanValue;

    @SerializedName("stationUserCode")
    public String stationUserCode;

    @SerializedName("supplyNumber")
    public String supplyNumber;

    @SerializedName("time")
    public String time;

    /**
     * A primitive int, so a missing transactionId reads as 0.
     */
    @SerializedName("transactionId")
    public int transactionId;


    /**
     * Read from the JSON key "plate" despite the Java name licensePlate.
     */
    @SerializedName("plate")
    public String licensePlate;

    public BillingResponse() {
        super();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order after super: eight doubles from amountCarried to scanValue, then three strings, the
     * int transactionId, and licensePlate. The Parcel constructor reads in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeDouble(this.amountCarried);
        dest.writeDouble(this.paidTotal);
        dest.writeDouble(this.roundedTotal);
        dest.writeDouble(this.scanFee);
        dest.writeDouble(this.scanFeeTax);
        dest.writeDouble(this.scanRoundValue);
        dest.writeDouble(this.scanSubTotal);
        dest.writeDouble(this.scanValue);
        dest.writeString(this.stationUserCode);
        dest.writeString(this.supplyNumber);
        dest.writeString(this.time);
        dest.writeInt(this.transactionId);
        dest.writeString(this.licensePlate);
    }

    /**
     * super(in) consumes the base and header fields before these reads start.
     */
    protected BillingResponse(Parcel in) {
        super(in);
        this.amountCarried = in.readDouble();
        this.paidTotal = in.readDouble();
        this.roundedTotal = in.readDouble();
        this.scanFee = in.readDouble();
        this.scanFeeTax = in.readDouble();
        this.scanRoundValue = in.readDouble();
        this.scanSubTotal = in.readDouble();
        this.scanValue = in.readDouble();
        this.stationUserCode = in.readString();
        this.supplyNumber = in.readString();
        this.time = in.readString();
        this.transactionId = in.readInt();
        this.licensePlate = in.readString();
    }


}
