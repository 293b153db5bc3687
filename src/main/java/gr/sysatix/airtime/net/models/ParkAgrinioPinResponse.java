/*
 * Models a parking reply with a message, plate, position, start and stop times, hours and request
 * type, keeping the amount as text. Gson fills it from JSON by field name. The Parcel form is the
 * base fields followed by twelve values in the order writeToParcel uses. That order differs from
 * the declaration order, and the Parcel constructor mirrors it exactly.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;

public class ParkAgrinioPinResponse extends BaseDataResponse
{
    public String reqNo;

    public String message;


    /**
     * transactionId is a primitive int: it reads as 0 when absent and is parcelled with writeInt,
     * between the stop time and the date.
     */
    public int transactionId;

    public String startDt;


    public String stopDt;

    public String amount;

    public String date;


    public String hours;

    public String time;

    public String plate;

    public String requestType;

    public String position;

    public ParkAgrinioPinResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeString(reqNo);
        dest.writeString(message);
        // amount goes third, right after message rather than in declaration order, and the reader
        // relies on this position.
        dest.writeString(amount);

        dest.writeString(startDt);
        dest.writeString(stopDt);
        dest.writeInt(transactionId);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(hours);

        dest.writeString(plate);
        // position precedes requestType here, the reverse of declaration order, and the reader
        // follows suit.
        dest.writeString(position);
        dest.writeString(requestType);

    }

    protected ParkAgrinioPinResponse(Parcel in)
    {
        // super(in) consumes the base fields, which writeToParcel wrote ahead of these.
        super(in);

        this.reqNo = in.readString();
        this.message = in.readString();
        this.amount = in.readString();


        this.startDt = in.readString();
        this.stopDt = in.readString();
        this.transactionId = in.readInt();
        this.date = in.readString();
        this.time = in.readString();
        this.hours = in.readString();


        this.plate = in.readString();
        this.position = in.readString();
        this.requestType = in.readString();

    }

    public static final Creator<ParkAgrinioPinResponse> CREATOR = new Creator<ParkAgrinioPinResponse>() {
        @Override
        public ParkAgrinioPinResponse createFromParcel(Parcel source) {
            return new ParkAgrinioPinResponse(source);
        }

        @Override
        public ParkAgrinioPinResponse[] newArray(int size) {
            return new ParkAgrinioPinResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
