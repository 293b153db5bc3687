/*
 * Models a parking reply with the same fields, types and Parcel layout as the other float-amount
 * parking response. Gson fills it from JSON by field name. writeToParcel stores the base fields,
 * then reqNo, message, amount, the two times, transactionId, date, time, hours, plate, position
 * and requestType. The Parcel constructor reads them in exactly that order.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;

public class ParkChaniaResponse extends BaseDataResponse
{
    public String reqNo;

    public String message;


    /**
     * As a primitive int, transactionId defaults to 0 when the JSON omits it.
     */
    public int transactionId;

    public String startDt;


    public String stopDt;

    public float amount;

    public String date;


    public String hours;

    public String time;

    public String plate;

    public String requestType;

    public String position;

    public ParkChaniaResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeString(reqNo);
        dest.writeString(message);
        // amount goes through writeFloat, so an amount missing from the JSON is parcelled as 0.0.
        dest.writeFloat(amount);

        dest.writeString(startDt);
        dest.writeString(stopDt);
        dest.writeInt(transactionId);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(hours);

        dest.writeString(plate);
        dest.writeString(position);
        dest.writeString(requestType);

    }

    protected ParkChaniaResponse(Parcel in)
    {
        // The base fields precede these in the parcel, so super(in) reads them first.
        super(in);

        this.reqNo = in.readString();
        this.message = in.readString();
        this.amount = in.readFloat();


        this.startDt = in.readString();
        this.stopDt = in.readString();
        this.transactionId = in.readInt();
        this.date = in.readString();
        this.time = in.readString();
        this.hours = in.readString();


        this.plate = in.readString();
        this.position = in.readString();
        // The last value read must be the last one written, so a new field has to be appended at
        // the end of both methods.
        this.requestType = in.readString();

    }

    public static final Creator<ParkChaniaResponse> CREATOR = new Creator<ParkChaniaResponse>() {
        @Override
        public ParkChaniaResponse createFromParcel(Parcel source) {
            return new ParkChaniaResponse(source);
        }

        @Override
        public ParkChaniaResponse[] newArray(int size) {
            return new ParkChaniaResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
