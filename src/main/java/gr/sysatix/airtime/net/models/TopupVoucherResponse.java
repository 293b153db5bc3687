/*
 * Result of a sale that returns a pin, serial number and price together with running credit,
 * sales, payments and day and week limit figures, plus a second block of ticket and payment fields
 * kept in the same class. Gson fills each field from the JSON key in its SerializedName.
 * writeToParcel writes the base data first and then each group in turn; the protected constructor
 * reads the same sequence, and CREATOR hands parcels to that constructor.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopupVoucherResponse extends BaseDataResponse {

    @SerializedName(value = "date")
    public String date;

    /**
     * Amounts and limits are doubles, so a missing key leaves 0.0, which cannot be told apart from
     * a real zero.
     */
    @SerializedName(value = "dayLimit")
    public double dayLimit;

    @SerializedName(value = "dayLimitBalance")
    public double dayLimitBalance;

    @SerializedName(value = "lastPayable")
    public double lastPayable;

    @SerializedName(value = "pin")
    public String pin;

    @SerializedName(value = "price")
    public double price;

    @SerializedName(value = "productDescr")
    public String productDescr;

    @SerializedName(value = "runningCredit")
    public double runningCredit;

    @SerializedName(value = "runningDaySales")
    public double runningDaySales;

    @SerializedName(value = "runningPayments")
    public double runningPayments;

    @SerializedName(value = "runningWeekSales")
    public double runningWeekSales;

    @SerializedName(value = "serialNo")
    public String serialNo;

    @SerializedName(value = "time")
    public String time;

    /**
     * An Integer so that a missing transactionId stays null; that is also why it is parceled with
     * writeValue.
     */
    @SerializedName(value = "transactionId")
    public Integer transactionId;

    @SerializedName(value = "weekLimit")
    public double weekLimit;

    @SerializedName(value = "weekLimitBalance")
    public double weekLimitBalance;

    @SerializedName(value = "expireDate")
    public String expireDate;

    @SerializedName(value = "extraInfo1")
    public String extraInfo1;

    @SerializedName(value = "extraInfo2")
    public String extraInfo2;

    @SerializedName(value = "extraInfo3")
    public String extraInfo3;

    @Expose
    @SerializedName(value = "amount")
    public String amount;

    @Expose
    @SerializedName(value = "auth")
    public String auth;

    @Expose
    @SerializedName(value = "event")
    public String event;

    @Expose
    @SerializedName(value = "eventdate")
    public String eventdate;

    @Expose
    @SerializedName(value = "numoftickets")
    public String numoftickets;

    @Expose
    @SerializedName(value = "reqNo")
    public String reqNo;

    /**
     * Kept as the raw JSON string rather than mapped onto an enum, so whatever value the JSON
     * holds is stored as it comes.
     */
    @Expose
    @SerializedName(value = "requestType")
    public String requestType;

    @Expose
    @SerializedName(value = "reservation")
    public String reservation;

    /**
     * Parceled as one serialized array, so a null array survives the round trip as null.
     */
    @Expose
    @SerializedName(value = "tickets")
    public Tickets[] tickets;

    @Expose
    @SerializedName(value = "venue")
    public String venue;

    @Expose
    @SerializedName(value = "totalAmount")
    public String totalAmount;

    @Expose
    @SerializedName(value = "fee")
    public String fee;

    @Expose
    @SerializedName(value = "cashierId")
    public String cashierId;

    @Expose
    @SerializedName(value = "merchantId")
    public String merchantId;

    @Expose
    @SerializedName(value = "refcode")
    public String refcode;

    @Expose
    @SerializedName(value = "trefcode")
    public String trefcode;

    public TopupVoucherResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base data goes first, since the Parcel constructor starts with super(in).
        super.writeToParcel(dest, flags);

        dest.writeString(this.date);
        // Doubles go through writeDouble and keep their exact bits, so the figures read back
        // unchanged.
        dest.writeDouble(this.dayLimit);
        dest.writeDouble(this.dayLimitBalance);
        dest.writeDouble(this.lastPayable);
        dest.writeString(this.pin);
        dest.writeDouble(this.price);
        dest.writeString(this.productDescr);
        dest.writeDouble(this.runningCredit);
        dest.writeDouble(this.runningDaySales);
        dest.writeDouble(this.runningPayments);
        dest.writeDouble(this.runningWeekSales);
        dest.writeString(this.serialNo);
        dest.writeString(this.time);
        // writeValue tags the value with its type, which lets the reader tell null apart from a
        // number.
        dest.writeValue(this.transactionId);
        dest.writeDouble(this.weekLimit);
        dest.writeDouble(this.weekLimitBalance);

        dest.writeString(this.expireDate);
        dest.writeString(this.extraInfo1);
        dest.writeString(this.extraInfo2);
        dest.writeString(this.extraInfo3);

        // The fields from here on are plain Strings, but for tickets. Null is written and read back
        // as null.
        dest.writeString(this.amount);
        dest.writeString(this.auth);
        dest.writeString(this.event);
        dest.writeString(this.eventdate);
        dest.writeString(this.numoftickets);
        dest.writeString(this.reqNo);
        dest.writeString(this.requestType);
        dest.writeString(this.reservation);
        dest.writeSerializable(this.tickets);
        dest.writeString(this.venue);
        dest.writeString(this.totalAmount);
        dest.writeString(this.fee);

        // These four close the parcel; a field added later has to be appended after them here and
        // read after them in the constructor.
        dest.writeString(this.cashierId);
        dest.writeString(this.merchantId);
        dest.writeString(this.refcode);
        dest.writeString(this.trefcode);

    }

    /**
     * Reads mirror writeToParcel line for line, including the grouping, so the two must always
     * change together.
     */
    protected TopupVoucherResponse(Parcel in) {
        super(in);

        this.date = in.readString();
        this.dayLimit = in.readDouble();
        this.dayLimitBalance = in.readDouble();
        this.lastPayable = in.readDouble();
        this.pin = in.readString();
        this.price = in.readDouble();
        this.productDescr = in.readString();
        this.runningCredit = in.readDouble();
        this.runningDaySales = in.readDouble();
        this.runningPayments = in.readDouble();
        this.runningWeekSales = in.readDouble();
        this.serialNo = in.readString();
        this.time = in.readString();
        // The cast receives null when null was written.
        this.transactionId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.weekLimit = in.readDouble();
        this.weekLimitBalance = in.readDouble();

        this.expireDate = in.readString();
        this.extraInfo1 = in.readString();
        this.extraInfo2 = in.readString();
        this.extraInfo3 = in.readString();

        this.amount = in.readString();
        this.auth = in.readString();
        this.event = in.readString();
        this.eventdate = in.readString();
        this.numoftickets = in.readString();
        this.reqNo = in.readString();
        this.requestType = in.readString();
        this.reservation = in.readString();
        // The cast holds as long as the writer stored a Tickets array or null.
        this.tickets = (Tickets[]) in.readSerializable();
        this.venue = in.readString();
        this.totalAmount = in.readString();
        this.fee = in.readString();

        this.cashierId = in.readString();
        this.merchantId = in.readString();
        this.refcode = in.readString();
        this.trefcode = in.readString();

    }

    /**
     * The platform calls createFromParcel through this static CREATOR field when it rebuilds the
     * response.
     */
    public static final Parcelable.Creator<TopupVoucherResponse> CREATOR = new Parcelable.Creator<TopupVoucherResponse>() {
        @Override
        public TopupVoucherResponse createFromParcel(Parcel source) {
            return new TopupVoucherResponse(source);
        }

        @Override
        public TopupVoucherResponse[] newArray(int size) {
            return new TopupVoucherResponse[size];
        }
    };
}
