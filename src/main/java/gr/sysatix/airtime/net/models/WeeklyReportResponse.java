/*
 * Holds a weekly report as a list of lines, each with a total, a transaction count and a date
 * string, mapped from JSON keys through Gson annotations. Both the report and its lines are
 * Parcelables: the report writes the parent's data and then the typed list, and reads them back in
 * that same order.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class WeeklyReportResponse extends BaseReportResponse {

    /**
     * Stays null when nothing fills it. A null list is written as a marker that
     * createTypedArrayList reads back as null, so readers must handle both null and empty.
     */
    @SerializedName("lines") public List<Line> lines = null;

    public WeeklyReportResponse() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.lines);
    }

    protected WeeklyReportResponse(Parcel in) {
        super(in);
        // Must come after the parent's read to match the write order; Line.CREATOR rebuilds each
        // element.
        this.lines = in.createTypedArrayList(Line.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WeeklyReportResponse> CREATOR = new Parcelable.Creator<WeeklyReportResponse>() {
        @Override
        public WeeklyReportResponse createFromParcel(Parcel source) {
            return new WeeklyReportResponse(source);
        }

        @Override
        public WeeklyReportResponse[] newArray(int size) {
            return new WeeklyReportResponse[size];
        }
    };

    public static class Line implements Parcelable {

        @SerializedName("total") public double total;
        @SerializedName("trnCount") public int trnCount;
        @SerializedName("trnDate") public String trnDate;

        public Line() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as double, int, then string; the Parcel constructor reads them back in
            // exactly this order.
            dest.writeDouble(this.total);
            dest.writeInt(this.trnCount);
            dest.writeString(this.trnDate);
        }

        protected Line(Parcel in) {
            this.total = in.readDouble();
            this.trnCount = in.readInt();
            this.trnDate = in.readString();
        }

        public static final Creator<Line> CREATOR = new Creator<Line>() {
            @Override
            public Line createFromParcel(Parcel source) {
                return new Line(source);
            }

            @Override
            public Line[] newArray(int size) {
                return new Line[size];
            }
        };
    }
}
