/*
 * Carries a response with card, PIN, zone, plate, amount, start and stop times and product
 * details, and copies it across a Parcel. writeToParcel writes the BaseDataResponse state and then
 * seventeen values in a fixed order. The Parcel constructor reads them in the same order, so
 * adding or moving a field means changing both. The two Date fields travel as millisecond counts
 * rather than as objects.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ParkPalOnlineResponse extends BaseDataResponse {

    public String reqNo;
    public int status;
    public long cardNo;
    public String pinCode;
    public String message;
    public String pZone;
    public String plateNo;
    /**
     * A float, so it is written and read with writeFloat and readFloat; changing its type means
     * changing both calls.
     */
    public float amount;
    public Date startDt;
    public Date stopDt;
    public String RequestType;
    public int transactionId;
    public String date;
    public String time;
public int minutes;
public String productDescr;
    public String expireDate;


    public ParkPalOnlineResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.reqNo);
        dest.writeInt(this.status);
        dest.writeLong(this.cardNo);
        dest.writeString(this.pinCode);
        dest.writeString(this.message);
        dest.writeString(this.pZone);
        dest.writeString(this.plateNo);
        dest.writeFloat(this.amount);
        // getTime() is called on both dates, so startDt and stopDt must be non-null before
        // parceling, or a NullPointerException is thrown here.
        dest.writeLong(this.startDt.getTime());
        dest.writeLong(this.stopDt.getTime());
        dest.writeString(this.RequestType);
        dest.writeInt(this.transactionId);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeInt(this.minutes);
        dest.writeString(this.productDescr);
        dest.writeString(this.expireDate);



    }

    protected ParkPalOnlineResponse(Parcel in) {
        super(in);
        this.reqNo = in.readString();
        this.status = in.readInt();
        this.cardNo = in.readLong();
        this.pinCode = in.readString();
        this.message = in.readString();
        this.pZone = in.readString();
        this.plateNo = in.readString();
        this.amount = in.readFloat();
        // Rebuilds each Date from the millisecond count written by getTime(), so both fields are
        // always non-null after unparceling.
        this.startDt = new Date(in.readLong());
        this.stopDt = new Date(in.readLong());
        this.RequestType = in.readString();
        this.transactionId = in.readInt();
        this.date = in.readString();
        this.time = in.readString();
        this.minutes = in.readInt();
        this.productDescr = in.readString();
        this.expireDate = in.readString();


    }

    public static final Creator<ParkPalOnlineResponse> CREATOR = new Creator<ParkPalOnlineResponse>() {
        @Override
        public ParkPalOnlineResponse createFromParcel(Parcel source) {
            return new ParkPalOnlineResponse(source);
        }

        @Override
        public ParkPalOnlineResponse[] newArray(int size) {
            return new ParkPalOnlineResponse[size];
        }
    };
}
