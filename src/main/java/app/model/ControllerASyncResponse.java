/*
 * ControllerASyncResponse carries one string across processes. writeToParcel writes only that
 * string, and CREATOR rebuilds the object through the protected constructor, so both must read and
 * write the same single field.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message the controller service sends on its own (print results, barcode scans): one JSON
 * document.
 */
public class ControllerASyncResponse implements Parcelable {

    private final String response;

    public ControllerASyncResponse(String response) {
        this.response = response;
    }

    protected ControllerASyncResponse(Parcel in) {
        response = in.readString();
    }

    public String getResponse() {
        return response;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(response);
    }

    @Override
    public int describeContents() {
        // Zero: the contents hold no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by its name CREATOR when it unparcels the object.
     */
    public static final Creator<ControllerASyncResponse> CREATOR =
            new Creator<ControllerASyncResponse>() {
        @Override
        public ControllerASyncResponse createFromParcel(Parcel in) {
            return new ControllerASyncResponse(in);
        }

        @Override
        public ControllerASyncResponse[] newArray(int size) {
            return new ControllerASyncResponse[size];
        }
    };
}
