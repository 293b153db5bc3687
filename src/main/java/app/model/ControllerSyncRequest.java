/*
 * ControllerSyncRequest carries one string across processes. writeToParcel writes just that
 * string, and CREATOR reads it back through the protected constructor; the two must stay in step.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A synchronous request to the payment terminal's controller service: one JSON document.
 */
public class ControllerSyncRequest implements Parcelable {

    private final String request;

    public ControllerSyncRequest(String request) {
        this.request = request;
    }

    protected ControllerSyncRequest(Parcel in) {
        request = in.readString();
    }

    public String getRequest() {
        return request;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(request);
    }

    @Override
    public int describeContents() {
        // Zero: the contents hold no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by its name CREATOR to rebuild requests from a Parcel.
     */
    public static final Creator<ControllerSyncRequest> CREATOR =
            new Creator<ControllerSyncRequest>() {
        @Override
        public ControllerSyncRequest createFromParcel(Parcel in) {
            return new ControllerSyncRequest(in);
        }

        @Override
        public ControllerSyncRequest[] newArray(int size) {
            return new ControllerSyncRequest[size];
        }
    };
}
