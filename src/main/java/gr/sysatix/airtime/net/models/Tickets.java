/*
 * Holds one ticket's area, row, seat, holder name, barcode and type as Strings that Gson reads
 * from the matching JSON keys. Every field carries both SerializedName and Expose, so each is
 * decoded even when Gson is limited to exposed fields.
 */
package gr.sysatix.airtime.net.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A plain holder for one ticket's fields. It does not implement Parcelable itself; the responses'
 * parcels carry it as a Serializable value.
 */
public class Tickets implements java.io.Serializable {

    @SerializedName(value = "area")
    @Expose
    public String area;

    @SerializedName(value = "barcode")
    @Expose
    public String barcode;

    @SerializedName(value = "name")
    @Expose
    public String name;

    @SerializedName(value = "row")
    @Expose
    public String row;

    @SerializedName(value = "seat")
    @Expose
    public String seat;

    @SerializedName(value = "surname")
    @Expose
    public String surname;

    @SerializedName(value = "tickettype")
    @Expose
    public String tickettype;

    public String getArea() {
        return area;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getName() {
        return name;
    }

    public String getRow() {
        return row;
    }

    public String getSeat() {
        return seat;
    }

    public String getSurname() {
        return surname;
    }

    public String getTickettype() {
        return tickettype;
    }

    /**
     * Each value is wrapped in quotes, so a field left null prints as the word null inside them,
     * for example area='null'.
     */
    @Override
    public String toString() {
        return "Tickets{" +
                "area='" + area + '\'' +
                ", barcode='" + barcode + '\'' +
                ", name='" + name + '\'' +
                ", row='" + row + '\'' +
                ", seat='" + seat + '\'' +
                ", surname='" + surname + '\'' +
                ", tickettype='" + tickettype + '\'' +
                '}';
    }
}
