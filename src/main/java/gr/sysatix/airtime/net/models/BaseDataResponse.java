/*
 * Gson model holding a server status code and message. Subclasses inherit it and add report or
 * payment fields. The Parcel layout puts errorCode then errorMessage first, and subclasses call
 * super before writing their own fields.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.StringUtils;

public class BaseDataResponse implements Parcelable{

    public static final Parcelable.Creator<BaseDataResponse> CREATOR = new Parcelable.Creator<BaseDataResponse>() {
        public BaseDataResponse createFromParcel(Parcel in) {
            return new BaseDataResponse(in);
        }

        public BaseDataResponse[] newArray(int size) {
            return new BaseDataResponse[size];
        }
    };

    @SerializedName("errorCode")
    private int errorCode;

    @SerializedName("errorMessage")
    private String errorMessage;

    public BaseDataResponse() {
    }

    /**
     * Returns "" for a null or empty message. Otherwise it returns the trimmed text between the
     * first '-' and the first ':'. For "E1 - Card declined: x" it returns "Card declined".
     */
    public String getErrorMessage() {
        if(!TextUtils.isEmpty(errorMessage)) {
            // Keep the text between the first '-' and the first ':'
            errorMessage = errorMessage.replace("&l", "\n");
            int index1 = errorMessage.indexOf("-") + 1;
            int index2 = errorMessage.indexOf(":");
            // With no '-', indexOf returns -1 and the +1 gives 0, so the text starts at the
            // beginning.
            if (index1 <= 0) {
                index1 = 0;
            }
            // A missing ':' (-1), or one at position 0, makes the text run to the end.
            if (index2 <= 0) {
                index2 = errorMessage.length();
            }
            // If the first ':' comes before the first '-', as in "a:b-c", this check fails and ""
            // is returned.
            if (index1 <= index2) {
                return StringUtils.trim(errorMessage.substring(index1, index2));
            }
        }
        return "";
    }

    /**
     * When the JSON has no errorCode, the int keeps its default 0, so the response counts as
     * successful.
     */
    public boolean isSuccessful() {
        return errorCode == 0;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMessage);
    }

    protected BaseDataResponse(Parcel in) {
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
    }
}
