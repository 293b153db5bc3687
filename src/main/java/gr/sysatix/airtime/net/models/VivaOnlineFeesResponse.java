/*
 * Fee lookup result with a response code, description and timestamp, which Gson matches by their
 * Java field names. Its parcel follows the base class data with these four fields, and the
 * protected constructor reads them back in the same order.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Fee lookup response. Of its own fields, only fee carries SerializedName, with the capitalised name "Fee".
 */
public class VivaOnlineFeesResponse extends BaseDataResponse {

    public VivaOnlineFeesResponse() {
    }

    /**
     * An Integer, so a missing code stays null; writeValue and readValue carry that null through
     * the parcel.
     */
    public Integer respondCode;

    public String respondDescription;

    public String timeStamp;

    @SerializedName(value = "Fee")
    public String fee;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The order here, code, description, timestamp, fee, must match the reads in the Parcel
        // constructor.
        dest.writeValue(this.respondCode);
        dest.writeString(this.respondDescription);
        dest.writeString(this.timeStamp);
        dest.writeString(this.fee);
    }

    protected VivaOnlineFeesResponse(Parcel in) {
        super(in);

        this.respondCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.respondDescription = in.readString();
        this.timeStamp = in.readString();
        this.fee = in.readString();
    }

    /**
     * The platform rebuilds instances through this static CREATOR field, which passes the parcel
     * to the protected constructor.
     */
    public static final Parcelable.Creator<VivaOnlineFeesResponse> CREATOR = new Parcelable.Creator<VivaOnlineFeesResponse>() {
        @Override
        public VivaOnlineFeesResponse createFromParcel(Parcel source) {
            return new VivaOnlineFeesResponse(source);
        }

        @Override
        public VivaOnlineFeesResponse[] newArray(int size) {
            return new VivaOnlineFeesResponse[size];
        }
    };
}
