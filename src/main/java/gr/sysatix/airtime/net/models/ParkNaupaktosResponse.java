/*
 * Carries a response's request number, period, message, amount, transaction, date, time, plate and
 * request-type fields, and lets Android copy it through a Parcel. writeToParcel writes the
 * superclass state and then eleven values in a fixed order. The Parcel constructor reads them back
 * in that same order, so both lists must be edited together. CREATOR is what the platform calls to
 * rebuild an instance or to allocate arrays of it.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ParkNaupaktosResponse extends BaseDataResponse{

    public String reqNo;
    public String valid_period;
    public String end_time;
    public String message;
/**
 * Written and read as a double; the SecondReceipt constructor for this type narrows it to float
 * when it builds the cost line.
 */
public double value;
public int transactionId;
public String date;
public String time;
public String hours;
public String plate;
public String requestType;


public ParkNaupaktosResponse() {}
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.reqNo);
        dest.writeString(this.valid_period);
        dest.writeString(this.end_time);
        dest.writeString(this.message);
        dest.writeDouble(this.value);
        dest.writeInt(this.transactionId);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeString(this.hours);
        dest.writeString(this.plate);
        dest.writeString(this.requestType);


    }
    protected ParkNaupaktosResponse(Parcel in) {
        // super(in) must run first because writeToParcel calls super.writeToParcel before writing
        // these fields. Reading out of order would shift every later value.
        super(in);


        this.reqNo = in.readString();
        this.valid_period = in.readString();
        this.end_time = in.readString();
        this.message = in.readString();
        this.value = in.readDouble();
        this.transactionId = in.readInt();
        this.date = in.readString();
        this.time = in.readString();
        this.hours = in.readString();
        this.plate = in.readString();
        this.requestType = in.readString();

}
    public static final Parcelable.Creator<ParkNaupaktosResponse> CREATOR = new Parcelable.Creator<ParkNaupaktosResponse>() {
        @Override
        public ParkNaupaktosResponse createFromParcel(Parcel source) {
            return new ParkNaupaktosResponse(source);
        }

        @Override
        public ParkNaupaktosResponse[] newArray(int size) {
            return new ParkNaupaktosResponse[size];
        }
    };


}
