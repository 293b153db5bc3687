/*
 * ControllerSyncResponse carries one string across processes. writeToParcel writes only that
 * string, and CREATOR rebuilds the object through the protected constructor, so both must handle
 * the same single field.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The controller service's reply to a ControllerSyncRequest: one JSON document (empty when
 * there is none).
 */
public class ControllerSyncResponse implements Parcelable {

    private final String response;

    public ControllerSyncResponse(String response) {
        this.response = response;
    }

    protected ControllerSyncResponse(Parcel in) {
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
     * Android finds this field by its name CREATOR when it unparcels the reply.
     */
    public static final Creator<ControllerSyncResponse> CREATOR =
            new Creator<ControllerSyncResponse>() {
        @Override
        public ControllerSyncResponse createFromParcel(Parcel in) {
            return new ControllerSyncResponse(in);
        }

        @Override
        public ControllerSyncResponse[] newArray(int size) {
            return new ControllerSyncResponse[size];
        }
    };
}
