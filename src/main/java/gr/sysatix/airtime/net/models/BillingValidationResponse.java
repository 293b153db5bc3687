/*
 * Holds a billing validation reply (expiry date, supply number and a set of scan amounts and
 * fees). Gson fills it from JSON through the @SerializedName keys, and it moves between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the base fields
 * first and then these eight fields in the same order. A Parcel is read back by position, with no
 * field names.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BillingValidationResponse extends BaseDataResponse
{
    @SerializedName("expirationDate")
    public String expirationDate;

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

    @SerializedName("supplyNumber")
    public String supplyNumber;

    /**
     * The no-arg constructor leaves every field at its default, null or 0.0, so Gson can fill in
     * whatever keys the reply carries.
     */
    public BillingValidationResponse() {}

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        // This order is a contract with the Parcel constructor. Nothing tags the doubles, so
        // swapping two writes, for example scanFee and scanFeeTax, would silently exchange their
        // values on the reading side.
        dest.writeString(expirationDate);
        dest.writeDouble(roundedTotal);
        dest.writeDouble(scanFee);
        dest.writeDouble(scanFeeTax);
        dest.writeDouble(scanRoundValue);
        dest.writeDouble(scanSubTotal);
        dest.writeDouble(scanValue);
        dest.writeString(supplyNumber);
    }

    protected BillingValidationResponse(Parcel in)
    {
        // super(in) must come first, because writeToParcel wrote the base class's fields before
        // these.
        super(in);

        this.expirationDate = in.readString();
        this.roundedTotal = in.readDouble();
        this.scanFee = in.readDouble();
        this.scanFeeTax = in.readDouble();
        this.scanRoundValue = in.readDouble();
        this.scanSubTotal = in.readDouble();
        this.scanValue = in.readDouble();
        this.supplyNumber = in.readString();
    }

    public static final Parcelable.Creator<BillingValidationResponse> CREATOR = new Parcelable.Creator<BillingValidationResponse>()
    {
        @Override
        public BillingValidationResponse createFromParcel(Parcel in)
        {
            return new BillingValidationResponse(in);
        }

        @Override
        public BillingValidationResponse[] newArray(int size)
        {
            return new BillingValidationResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }
}
