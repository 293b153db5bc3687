/*
 * Response model whose requestType says which of four request kinds it answers, with booking,
 * amount and event fields that Gson fills by matching JSON keys to the Java field names, since
 * none but the enum constants carry SerializedName. It passes through a Parcel like its siblings:
 * base class data first, then the Strings, the request type as an int and the ticket list, all
 * read back by the protected constructor in that same order.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Ticket365OnlineResponse extends BaseDataResponse {

    public String bookingcode;

    public String amount;

    public String auth;

    public RequestType requestType;

    public String date;

    public String event;

    public String eventdate;

    public String expiredate;

    public String fee;

    public String numoftickets;

    public String reservation;

    public String time;

    public String totalAmount;

    public String transactionId;

    public String venue;

    public ArrayList<Tickets> tickets;

    /**
     * Each constant is bound to the JSON string in its annotation, so a value such as
     * "pricepoints" decodes to PRICE_POINTS; a string that matches no constant leaves requestType
     * null.
     */
    public enum RequestType {
        @SerializedName(value = "pricepoints")
        PRICE_POINTS,
        @SerializedName(value = "payment")
        PAYMENT,
        @SerializedName(value = "abort")
        ABORT,
        @SerializedName(value = "FunangaReprint")
        REPRINT
    }

    public Ticket365OnlineResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.bookingcode);
        dest.writeString(this.amount);
        dest.writeString(this.auth);

        // The enum is written as its ordinal, with -1 standing for null; PAYMENT, for instance, is
        // written as 1 and read back as values()[1], so reordering the constants changes what a
        // written number means.
        dest.writeInt(this.requestType == null ? -1 : this.requestType.ordinal());

        dest.writeString(this.date);
        dest.writeString(this.event);
        dest.writeString(this.eventdate);
        dest.writeString(this.expiredate);
        dest.writeString(this.fee);
        dest.writeString(this.numoftickets);
        dest.writeString(this.reservation);
        dest.writeString(this.time);
        dest.writeString(this.totalAmount);
        dest.writeString(this.transactionId);
        dest.writeString(this.venue);

        // writeList writes each ticket as a Serializable value, and a null list is written so that
        // readArrayList later returns null.
        dest.writeList(this.tickets);
    }

    protected Ticket365OnlineResponse(Parcel in) {
        super(in);

        this.bookingcode = in.readString();
        this.amount = in.readString();
        this.auth = in.readString();

        int requestTypeInt = in.readInt();
        this.requestType = requestTypeInt == -1 ? null : RequestType.values()[requestTypeInt];

        this.date = in.readString();
        this.event = in.readString();
        this.eventdate = in.readString();
        this.expiredate = in.readString();
        this.fee = in.readString();
        this.numoftickets = in.readString();
        this.reservation = in.readString();
        this.time = in.readString();
        this.totalAmount = in.readString();
        this.transactionId = in.readString();
        this.venue = in.readString();

        // The Tickets class loader lets the reader resolve the class of each list entry.
        this.tickets = in.readArrayList(Tickets.class.getClassLoader());
    }

    public static final Parcelable.Creator<Ticket365OnlineResponse> CREATOR = new Parcelable.Creator<Ticket365OnlineResponse>() {
        @Override
        public Ticket365OnlineResponse createFromParcel(Parcel source) {
            return new Ticket365OnlineResponse(source);
        }

        @Override
        public Ticket365OnlineResponse[] newArray(int size) {
            return new Ticket365OnlineResponse[size];
        }
    };
}
