package gr.sysatix.airtime.net.models;

import g5.a_2;
import g5.c_2;

/**
 * A plain holder for one ticket's fields. It does not implement Parcelable itself.
 */
public class Tickets {

    @c_2(value = "area")
    @a_2
    public String area;

    @c_2(value = "barcode")
    @a_2
    public String barcode;

    @c_2(value = "name")
    @a_2
    public String name;

    @c_2(value = "row")
    @a_2
    public String row;

    @c_2(value = "seat")
    @a_2
    public String seat;

    @c_2(value = "surname")
    @a_2
    public String surname;

    @c_2(value = "tickettype")
    @a_2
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
     * Lists every field, including name and surname. Unset fields print as "null".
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
