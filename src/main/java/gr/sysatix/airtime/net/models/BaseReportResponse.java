/*
 * Report header model that adds shared string fields to the base status fields. getDateString
 * picks the single date or a from-to range. The Parcel layout is base status first, then these
 * strings in one fixed order used by both the constructor and writeToParcel.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BaseReportResponse extends BaseDataResponse {

    /**
     * The read order must match writeToParcel exactly. Moving one line shifts every string after
     * it into the wrong field.
     */
    protected BaseReportResponse(Parcel in) {
        super(in);
        this.reportDateTimeStamp = in.readString();
        this.serviceProvider = in.readString();
        this.station = in.readString();
        this.title = in.readString();
        this.toDate = in.readString();
        this.fromDate = in.readString();
        this.date = in.readString();
        this.user = in.readString();
        this.account = in.readString();
        this.bank = in.readString();
        this.code = in.readString();
    }

    @SerializedName("reportDateTimeStamp")
    public String reportDateTimeStamp;

    @SerializedName("serviceProvider")
    public String serviceProvider;

    @SerializedName("station")
    public String station;

    @SerializedName("title")
    public String title;

    @SerializedName("toDate")
    public String toDate;

    @SerializedName("fromDate")
    public String fromDate;

    @SerializedName("date")
    public String date;

    @SerializedName("user")
    public String user;

    @SerializedName("account")
    public String account;

    @SerializedName("bank")
    public String bank;

    @SerializedName("code")
    public String code;

    public BaseReportResponse() {
    }

    /**
     * When date is null or empty, returns fromDate + " - " + toDate: A and B give "A - B".
     * Concatenation turns a null part into the text "null".
     */
    public String getDateString() {
        if(TextUtils.isEmpty(date)) {
            return fromDate + " - " + toDate;
        }
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * super writes errorCode and errorMessage first, which is what the Parcel constructor expects
     * to read first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.reportDateTimeStamp);
        dest.writeString(this.serviceProvider);
        dest.writeString(this.station);
        dest.writeString(this.title);
        dest.writeString(this.toDate);
        dest.writeString(this.fromDate);
        dest.writeString(this.date);
        dest.writeString(this.user);
        dest.writeString(this.account);
        dest.writeString(this.bank);
        dest.writeString(this.code);
    }
}
