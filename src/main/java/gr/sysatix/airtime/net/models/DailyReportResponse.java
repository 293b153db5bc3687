/*
 * Carries a daily summary report: the base report fields plus a list of lines, each a code with a
 * transaction count and value. @SerializedName binds the JSON keys trnCount and trnValue to the
 * shorter fields count and value. Parceling writes the base fields and then the list through
 * writeTypedList. The Parcel constructor reads them back through Line.CREATOR.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyReportResponse extends BaseReportResponse
{
    @SerializedName("lines")
    public List<Line> lines = null;

    public DailyReportResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(lines);
    }

    protected DailyReportResponse(Parcel in)
    {
        super(in);

        // A null list round-trips as null, because writeTypedList marks it with -1 and
        // createTypedArrayList returns null for that marker.
        lines = in.createTypedArrayList(Line.CREATOR);
    }

    public static final Creator<DailyReportResponse> CREATOR = new Creator<DailyReportResponse>() {
        @Override
        public DailyReportResponse createFromParcel(Parcel source) {
            return new DailyReportResponse(source);
        }

        @Override
        public DailyReportResponse[] newArray(int size) {
            return new DailyReportResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static class Line implements Parcelable
    {
        @SerializedName("code")
        public String code;

        /**
         * The JSON key comes from the annotation, so renaming this field does not affect parsing.
         * Only the parcel order below must stay fixed.
         */
        @SerializedName("trnCount")
        public int count;

        @SerializedName("trnValue")
        public double value;

        public Line() {
            super();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The order code, count, value must match Line(Parcel).
            dest.writeString(code);
            dest.writeInt(count);
            dest.writeDouble(value);
        }

        protected Line(Parcel in)
        {
            this.code = in.readString();
            this.count = in.readInt();
            this.value = in.readDouble();
        }

        public static final Creator<Line> CREATOR = new Creator<Line>()
        {
            @Override
            public Line createFromParcel(Parcel in)
            {
                return new Line(in);
            }

            @Override
            public Line[] newArray(int size)
            {
                return new Line[size];
            }
        };

        @Override
        public int describeContents()
        {
            return 0;
        }
    }
}
