/*
 * Holds a settlement report that Gson fills from the annotated JSON keys: overall commission,
 * deposit, due and payable figures, plus a list of per-group lines. writeToParcel writes the
 * BaseReportResponse state first, then three doubles, the line list and three more doubles. The
 * Parcel constructor reads the same sequence, rebuilding each Line through Line.CREATOR. Line does
 * its own parceling of five values, so both the outer order and the inner order must stay in step
 * between writer and reader.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SettlementResponse extends BaseReportResponse {

    /**
     * Gson matches the annotation string, so this key is "comission" while Line uses "commision".
     * Renaming a field does not change its JSON key.
     */
    @SerializedName("comission")
    public double comission;

    @SerializedName("deposits")
    public double deposits;

    @SerializedName("dues")
    public double dues;

    /**
     * Stays null when the JSON has no "lines" key. writeTypedList and createTypedArrayList carry a
     * null list through as null and an empty list as empty.
     */
    @SerializedName("lines")
    public List<Line> lines = null;

    @SerializedName("payable")
    public double payable;

    @SerializedName("total")
    public double total;

    @SerializedName("totalPayable")
    public double totalPayable;

    public SettlementResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.comission);
        dest.writeDouble(this.deposits);
        dest.writeDouble(this.dues);
        dest.writeTypedList(lines);
        dest.writeDouble(this.payable);
        dest.writeDouble(this.total);
        dest.writeDouble(this.totalPayable);
    }

    protected SettlementResponse(Parcel in) {
        super(in);
        this.comission = in.readDouble();
        this.deposits = in.readDouble();
        this.dues = in.readDouble();
        // Reads the list at the same position writeToParcel wrote it, between dues and payable.
        // Each element is built by Line.CREATOR reading its five values.
        this.lines = in.createTypedArrayList(Line.CREATOR);
        this.payable = in.readDouble();
        this.total = in.readDouble();
        this.totalPayable = in.readDouble();
    }

    public static final Creator<SettlementResponse> CREATOR = new Creator<SettlementResponse>() {
        @Override
        public SettlementResponse createFromParcel(Parcel source) {
            return new SettlementResponse(source);
        }

        @Override
        public SettlementResponse[] newArray(int size) {
            return new SettlementResponse[size];
        }
    };

    /**
     * One row of the report, identified by productGroup. commissionPcnt is kept as a string, so no
     * percentage arithmetic happens in this class.
     */
    public static class Line implements Parcelable {

        @SerializedName("commision")
        public double commision;

        @SerializedName("commissionPcnt")
        public String commissionPcnt;

        @SerializedName("payable")
        public double payable;

        @SerializedName("productGroup")
        public String productGroup;

        @SerializedName("total")
        public double total;

        public Line() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order double, string, double, string, double must match the Line(Parcel)
            // constructor below, which reads purely by position.
            dest.writeDouble(this.commision);
            dest.writeString(this.commissionPcnt);
            dest.writeDouble(this.payable);
            dest.writeString(this.productGroup);
            dest.writeDouble(this.total);
        }

        protected Line(Parcel in) {
            this.commision = in.readDouble();
            this.commissionPcnt = in.readString();
            this.payable = in.readDouble();
            this.productGroup = in.readString();
            this.total = in.readDouble();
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
