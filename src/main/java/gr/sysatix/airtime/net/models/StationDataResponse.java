/*
 * Holds a station's account and settings data as decoded by Gson, each public field bound to the
 * JSON key named in its SerializedName annotation, and carries it between Android components
 * inside a Parcel. writeToParcel lets the base class write its part first and then appends every
 * field in one fixed order. The protected Parcel constructor reads the base part through super(in)
 * and then the fields in that same order, and CREATOR calls that constructor when the platform
 * rebuilds the object. A Parcel is read by position, so both lists must stay in step.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StationDataResponse extends BaseDataResponse {

    /**
     * Gson can build instances through this no-argument constructor before setting fields by
     * reflection; int fields whose key is missing from the JSON stay 0 and String fields stay
     * null.
     */
    public StationDataResponse() {
    }

    /**
     * The JSON key begins with @, which no Java identifier can, so the annotation is what binds
     * that key to this field.
     */
    @SerializedName(value = "@type")
    public String type;
    @SerializedName(value = "acs_StationId")
    public String acsStationId;
    @SerializedName(value = "acs_branchId")
    public String acsBranchId;
    @SerializedName(value = "acs_enabled")
    public int acsEnabled;
    @SerializedName(value = "billing_enabled")
    public int billingEnabled;
    @SerializedName(value = "bspId")
    public int bspId;
    @SerializedName(value = "bspName")
    public String bspName;
    @SerializedName(value = "cphone")
    public String cphone;
    @SerializedName(value = "is_supervisor")
    public int isSupervisor;
    @SerializedName(value = "second_receipt")
    public int secondReceipt;
    @SerializedName(value = "sg_Id")
    public int sgId;
    @SerializedName(value = "sg_name")
    public String sgName;
    @SerializedName(value = "st_serialnumber")
    public String stSerialnumber;
    @SerializedName(value = "stationId")
    public int stationId;
    @SerializedName(value = "stationName")
    public String stationName;
    @SerializedName(value = "store_address")
    public String storeAddress;
    @SerializedName(value = "store_address2")
    public String storeAddress2;
    @SerializedName(value = "serverDateTime")
    public String serverDateTime;
    @SerializedName(value = "winbankBilling")
    public int winbankBilling;
    @SerializedName(value = "otroEnabled")
    public int otroEnabled;
    @SerializedName(value = "otroCardEnabled")
    public int otroCardEnabled;
    @SerializedName(value = "spare1")
    public String spare1;
    @SerializedName(value = "spare2")
    public String spare2;

    @Override
    public int describeContents() {
        // Returning 0 tells the platform that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base data goes first because the Parcel constructor calls super(in) before reading
        // any field of its own.
        super.writeToParcel(dest, flags);

        // Strings go through writeString, which keeps null, and ints through writeInt; moving any
        // line here without moving its match in the constructor would shift every later value.
        dest.writeString(this.type);
        dest.writeString(this.acsStationId);
        dest.writeString(this.acsBranchId);
        dest.writeInt(this.acsEnabled);
        dest.writeInt(this.billingEnabled);
        dest.writeInt(this.bspId);
        dest.writeString(this.bspName);
        dest.writeString(this.cphone);
        dest.writeInt(this.isSupervisor);
        dest.writeInt(this.secondReceipt);
        dest.writeInt(this.sgId);
        dest.writeString(this.sgName);
        dest.writeString(this.stSerialnumber);
        dest.writeInt(this.stationId);
        dest.writeString(this.stationName);
        dest.writeString(this.storeAddress);
        dest.writeString(this.storeAddress2);
        dest.writeString(this.serverDateTime);
        dest.writeInt(this.winbankBilling);
        dest.writeInt(this.otroEnabled);
        dest.writeInt(this.otroCardEnabled);
        dest.writeString(this.spare1);
        dest.writeString(this.spare2);
    }

    /**
     * Each read mirrors one write in writeToParcel, so a new field must be added at the same
     * position in both.
     */
    protected StationDataResponse(Parcel in) {
        super(in);
        this.type = in.readString();
        this.acsStationId = in.readString();
        this.acsBranchId = in.readString();
        this.acsEnabled = in.readInt();
        this.billingEnabled = in.readInt();
        this.bspId = in.readInt();
        this.bspName = in.readString();
        this.cphone = in.readString();
        this.isSupervisor = in.readInt();
        this.secondReceipt = in.readInt();
        this.sgId = in.readInt();
        this.sgName = in.readString();
        this.stSerialnumber = in.readString();
        this.stationId = in.readInt();
        this.stationName = in.readString();
        this.storeAddress = in.readString();
        this.storeAddress2 = in.readString();
        this.serverDateTime = in.readString();
        this.winbankBilling = in.readInt();
        this.otroEnabled = in.readInt();
        this.otroCardEnabled = in.readInt();
        this.spare1 = in.readString();
        this.spare2 = in.readString();
    }

    /**
     * The platform looks up a static field named CREATOR to rebuild instances, so the name must
     * stay as it is.
     */
    public static final Parcelable.Creator<StationDataResponse> CREATOR = new Parcelable.Creator<StationDataResponse>() {
        @Override
        public StationDataResponse createFromParcel(Parcel source) {
            return new StationDataResponse(source);
        }

        @Override
        public StationDataResponse[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new StationDataResponse[size];
        }
    };
}
