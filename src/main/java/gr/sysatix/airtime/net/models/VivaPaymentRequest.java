/*
 * Builds a payment request around an order code, stamping it with a fresh random request number
 * and the device id, and passes it between Android components as a Parcelable.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import gr.sysatix.airtime.Airtime;

import app.airtime.core.RandomIdGenerator;

public class VivaPaymentRequest implements Parcelable {

    public String orderCode;

    public String reqNo;

    public String guid;

    /**
     * Each call generates a new reqNo, so two requests for the same order code carry different
     * request numbers.
     */
    public VivaPaymentRequest(String orderCode) {
        this.orderCode = orderCode;
        this.reqNo = RandomIdGenerator.generateRandomId();
        // Needs the Airtime singleton and its preferences in place when the request is built.
        this.guid = Airtime.getInstance().preferences.getDeviceId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderCode);
        dest.writeString(this.reqNo);
        dest.writeString(this.guid);
    }

    /**
     * Restores the three strings in the order writeToParcel wrote them. No new reqNo is generated,
     * so an unparcelled copy keeps the original request number.
     */
    protected VivaPaymentRequest(Parcel in) {
        this.orderCode = in.readString();
        this.reqNo = in.readString();
        this.guid = in.readString();
    }

    public static final Parcelable.Creator<VivaPaymentRequest> CREATOR = new Parcelable.Creator<VivaPaymentRequest>() {
        @Override
        public VivaPaymentRequest createFromParcel(Parcel source) {
            return new VivaPaymentRequest(source);
        }

        @Override
        public VivaPaymentRequest[] newArray(int size) {
            return new VivaPaymentRequest[size];
        }
    };
}
