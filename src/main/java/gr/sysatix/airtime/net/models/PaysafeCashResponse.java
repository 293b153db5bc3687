/*
 * Carries a response with PIN, serial number, price and a set of running limit and balance
 * figures, and copies it through a Parcel. writeToParcel writes the BaseDataResponse state, then
 * the strings and doubles in a fixed order, then the request type as an int. The Parcel
 * constructor reads the same sequence back. The nested enum lets Gson map the server's
 * request-type strings onto constants, and the constant's ordinal is what crosses the Parcel.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaysafeCashResponse extends BaseDataResponse {

    public String pin;
    public String serialNo;
    public String productDescr;
    public String expireDate;
    public String date;
    public String time;
    /**
     * price through weekLimitBalance are all doubles written in declaration order. Every value is
     * read back by position, so reordering these writes without the matching reads swaps their
     * meanings silently.
     */
    public double price;
    public double dayLimit;
    public double weekLimit;
    public double lastPayable;
    public double runningWeekSales;
    public double runningPayments;
    public double runningDaySales;
    public double runningCredit;
    public double dayLimitBalance;
    public double weekLimitBalance;
    public String extraInfo1;
    public String extraInfo2;
    public String extraInfo3;
    public RequestType requestType;
    public int transactionId;


    public PaysafeCashResponse() {

    }

    public enum RequestType {
        @SerializedName("pricepoints") PRICE_POINTS,
        @SerializedName("payment") PAYMENT,
        @SerializedName("abort") ABORT,
        @SerializedName("FunangaReprint") REPRINT
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(pin);
        dest.writeString(serialNo);
        dest.writeString(productDescr);
        dest.writeString(expireDate);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeDouble(price);
        dest.writeDouble(dayLimit);
        dest.writeDouble(weekLimit);
        dest.writeDouble(lastPayable);
        dest.writeDouble(runningWeekSales);
        dest.writeDouble(runningPayments);
        dest.writeDouble(runningDaySales);
        dest.writeDouble(runningCredit);
        dest.writeDouble(dayLimitBalance);
        dest.writeDouble(weekLimitBalance);
        dest.writeString(extraInfo1);
        dest.writeString(extraInfo2);
        dest.writeString(extraInfo3);
        // -1 marks a missing request type
        dest.writeInt(requestType == null ? -1 : this.requestType.ordinal());
    }

    protected PaysafeCashResponse(Parcel in) {
        super(in);
        pin = in.readString();
        serialNo = in.readString();
        productDescr = in.readString();
        expireDate = in.readString();
        date = in.readString();
        time = in.readString();
        price = in.readDouble();
        dayLimit = in.readDouble();
        weekLimit = in.readDouble();
        lastPayable = in.readDouble();
        runningWeekSales = in.readDouble();
        runningPayments = in.readDouble();
        runningDaySales = in.readDouble();
        runningCredit = in.readDouble();
        dayLimitBalance = in.readDouble();
        weekLimitBalance = in.readDouble();
        extraInfo1 = in.readString();
        extraInfo2 = in.readString();
        extraInfo3 = in.readString();
        // Decodes the int written last: -1 restores null, and any other value indexes values().
        // For example, 1 gives PAYMENT. Because ordinals are used, reordering or inserting enum
        // constants changes which constant a given number maps to.
        int rt = in.readInt();
        requestType = rt == -1 ? null : RequestType.values()[rt];
    }

    public static final Creator<PaysafeCashResponse> CREATOR = new Creator<PaysafeCashResponse>() {
        @Override
        public PaysafeCashResponse createFromParcel(Parcel source) {
            return new PaysafeCashResponse(source);
        }

        @Override
        public PaysafeCashResponse[] newArray(int size) {
            return new PaysafeCashResponse[size];
        }
    };
}
