/*
 * Ticket booking result that Gson fills from JSON and that can also be built directly through the
 * all-fields constructor, with getters for the amount, fee, reservation and total fields. Its
 * parcel holds the Strings, the tickets array as one serialized value and, last, the transaction
 * id, with the protected constructor reading them back in that exact order.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike the other responses here, it implements Parcelable itself rather than extending
 * BaseDataResponse, so no base-class data precedes its own fields in the parcel.
 */
public class Ticket365Responce implements Parcelable {

    @SerializedName(value = "amount")
    public String amount;

    @SerializedName(value = "date")
    public String date;

    @SerializedName(value = "event")
    public String event;

    @SerializedName(value = "eventdate")
    public String eventdate;

    @SerializedName(value = "expiredate")
    public String expiredate;

    @SerializedName(value = "numoftickets")
    public String numoftickets;

    @SerializedName(value = "reservation")
    public String reservation;

    @SerializedName(value = "tickets")
    public Tickets[] tickets;

    @SerializedName(value = "time")
    public String time;

    @SerializedName(value = "totalAmount")
    public String totalAmount;

    /**
     * An Integer rather than an int, so a JSON body without this key leaves it null rather than 0.
     */
    @SerializedName(value = "transactionId")
    public Integer transactionId;

    @SerializedName(value = "venue")
    public String venue;

    @SerializedName(value = "fee")
    public String fee;

    public String getAmount() {
        return amount;
    }

    public String getFee() {
        return fee;
    }

    public String getReservation() {
        return reservation;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    /**
     * transactionId arrives as an int and is boxed, so an object built through this constructor
     * never has a null id.
     */
    public Ticket365Responce(String amount, String date, String event, String eventdate, String expiredate, String numoftickets, String reservation, Tickets[] tickets, String time, String totalAmount, int transactionId, String venue, String fee) {
        this.amount = amount;
        this.date = date;
        this.event = event;
        this.eventdate = eventdate;
        this.expiredate = expiredate;
        this.numoftickets = numoftickets;
        this.reservation = reservation;
        this.tickets = tickets;
        this.time = time;
        this.totalAmount = totalAmount;
        this.transactionId = transactionId;
        this.venue = venue;
        this.fee = fee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.amount);
        dest.writeString(this.date);
        dest.writeString(this.event);
        dest.writeString(this.eventdate);
        dest.writeString(this.expiredate);
        dest.writeString(this.numoftickets);
        dest.writeString(this.reservation);
        // The whole array, null included, goes through Java serialization, which works because
        // Tickets implements Serializable.
        dest.writeSerializable(this.tickets);
        dest.writeString(this.time);
        dest.writeString(this.totalAmount);
        dest.writeString(this.venue);
        dest.writeString(this.fee);
        // writeValue is used because transactionId is a nullable Integer, as when the JSON has no
        // transactionId.
        dest.writeValue(this.transactionId);
    }

    /**
     * The reads follow writeToParcel, where transactionId comes last rather than in declaration
     * order; reading it any earlier would misplace every value after it.
     */
    protected Ticket365Responce(Parcel in) {
        this.amount = in.readString();
        this.date = in.readString();
        this.event = in.readString();
        this.eventdate = in.readString();
        this.expiredate = in.readString();
        this.numoftickets = in.readString();
        this.reservation = in.readString();
        // The cast holds as long as the writer stored a Tickets array or null.
        this.tickets = (Tickets[]) in.readSerializable();
        this.time = in.readString();
        this.totalAmount = in.readString();
        this.venue = in.readString();
        this.fee = in.readString();
        // readValue gives back null when null was written and otherwise the boxed number.
        this.transactionId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Ticket365Responce> CREATOR = new Parcelable.Creator<Ticket365Responce>() {
        @Override
        public Ticket365Responce createFromParcel(Parcel source) {
            return new Ticket365Responce(source);
        }

        @Override
        public Ticket365Responce[] newArray(int size) {
            return new Ticket365Responce[size];
        }
    };
}
