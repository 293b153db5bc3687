/*
 * Carries a detailed daily report: the base report fields plus a list of per-transaction lines.
 * Each line has a counter, product, timestamp, transaction value and subSum. Gson fills the list
 * from the "lines" key. For parceling, the outer object writes its base fields and then the list
 * through writeTypedList, and each Line writes its own five fields. The reading side rebuilds the
 * lines through Line.CREATOR in the same order.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyDetailReportResponse extends BaseReportResponse
{
    /**
     * Stays null when the JSON has no "lines" key. writeTypedList writes a -1 marker for null and
     * createTypedArrayList turns it back into null, so null survives the round trip and an empty
     * list stays empty.
     */
    @SerializedName("lines")
    public List<Line> lines = null;

    public DailyDetailReportResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(lines);
    }

    protected DailyDetailReportResponse(Parcel in)
    {
        // Base report fields precede the list in the parcel, so they are read first.
        super(in);

        this.lines = in.createTypedArrayList(Line.CREATOR);
    }

    public static final Creator<DailyDetailReportResponse> CREATOR = new Creator<DailyDetailReportResponse>() {
        @Override
        public DailyDetailReportResponse createFromParcel(Parcel source) {
            return new DailyDetailReportResponse(source);
        }

        @Override
        public DailyDetailReportResponse[] newArray(int size) {
            return new DailyDetailReportResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Line must stay Parcelable and keep its CREATOR, because the outer Parcel constructor
     * rebuilds every element through it.
     */
    public static class Line implements Parcelable
    {
        @SerializedName("counter")
        public int counter;

        @SerializedName("product")
        public String product;

        @SerializedName("subSum")
        public double subSum;

        @SerializedName("trnTimeStamp")
        public String trnTimeStamp;

        @SerializedName("trnValue")
        public double trnValue;

        public Line() {
            super();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // This field order (counter, product, subSum, trnTimeStamp, trnValue) must match
            // Line(Parcel) exactly.
            dest.writeInt(counter);
            dest.writeString(product);
            dest.writeDouble(subSum);
            dest.writeString(trnTimeStamp);
            dest.writeDouble(trnValue);
        }

        protected Line(Parcel in)
        {
            this.counter = in.readInt();
            this.product = in.readString();
            this.subSum = in.readDouble();
            this.trnTimeStamp = in.readString();
            this.trnValue = in.readDouble();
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
