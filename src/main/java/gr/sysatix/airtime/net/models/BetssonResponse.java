/*
 * Gson and Parcel model for a payment result with customer, merchant, amount and receipt fields,
 * on top of the base status. Fields without @SerializedName are read from JSON keys equal to their
 * Java names. The public four-argument constructor fills only the receipt values. The Parcel
 * constructor and writeToParcel handle every field in one matching order.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class BetssonResponse extends BaseDataResponse {

    public static final Creator<BetssonResponse> CREATOR = new Creator<BetssonResponse>() {
        public BetssonResponse createFromParcel(Parcel in) {
            return new BetssonResponse(in);
        }

        public BetssonResponse[] newArray(int size) {
            return new BetssonResponse[size];
        }
    };

    /**
     * The annotations map the lowercase keys "beneficiaryInfo" and "other" onto these capitalized
     * field names. Without them, Gson would look for "BeneficiaryInfo" and "Other".
     */
    @SerializedName("beneficiaryInfo")
    public CashtoCodeOktoBeneficiaryInfo BeneficiaryInfo;

    /**
     * Gson matches these by exact name, so JSON keys such as "iDExpire" and "targetRefId" must use
     * this casing.
     */
    public String firstName;
    public String iDExpire;
    public String iDNumber;
    public String iDType;
    public String lastName;
    public String currency;
    public String merchantId;
    public String operationId;
    public String extSysData;
    public String merchantInfo;
    public String targetRefId;
    /**
     * Boxed, so a missing total stays null. It is parcelled with writeValue so that null survives
     * the round trip.
     */
    public Double totalAmount;
    public String totalFee;
    public String amount;
    public int refcode;
    public String date;
    public String time;
    public String trefcode;
    public String productDescr;
    public String extraInfo3;

    @SerializedName("other")
    public CashtoCodeOktoOther Other;

    /**
     * Sets only amount, date, time and refcode. Every other field stays null, or 0 for the base
     * errorCode, so isSuccessful is true.
     */
    public BetssonResponse(String amount,String date,String time,int refcode) {
        this.amount = amount;
        this.date = date;
        this.time = time;
        this.refcode = refcode;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * After the base fields, the order here must match the Parcel constructor field for field.
     * refcode alone goes as an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.firstName);
        dest.writeString(this.iDExpire);
        dest.writeString(this.iDNumber);
        dest.writeString(this.iDType);
        dest.writeString(this.lastName);
        dest.writeString(this.currency);

        dest.writeString(this.merchantId);
        dest.writeString(this.operationId);
        dest.writeString(this.extSysData);
        dest.writeString(this.merchantInfo);
        dest.writeString(this.targetRefId);
        dest.writeValue(this.totalAmount);
        dest.writeString(this.totalFee);
        dest.writeString(this.amount);

        dest.writeInt(this.refcode);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeString(this.trefcode);
        dest.writeString(this.productDescr);
        dest.writeString(this.extraInfo3);
        // writeValue stores a type tag before each value. The reader casts readValue's result back
        // using each class's own loader.
        dest.writeValue(this.Other);
        dest.writeValue(this.BeneficiaryInfo);
    }

    /**
     * Mirrors writeToParcel: the base fields first, then the same sequence.
     */
    protected BetssonResponse(Parcel in) {
        super(in);
        this.firstName = in.readString();
        this.iDExpire= in.readString();
        this.iDNumber= in.readString();
        this.iDType= in.readString();
        this.lastName= in.readString();
        this.currency= in.readString();
        this.merchantId= in.readString();
        this.operationId= in.readString();
        this.extSysData= in.readString();
        this.merchantInfo = in.readString();
        this.targetRefId = in.readString();
        this.totalAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.totalFee  = in.readString();
        this.amount = in.readString();
        this.refcode  = in.readInt();
        this.date = in.readString();
        this.time = in.readString();
        this.trefcode = in.readString();
        this.productDescr = in.readString();
        this.extraInfo3 = in.readString();
        this.Other = (CashtoCodeOktoOther) in.readValue(CashtoCodeOktoOther.class.getClassLoader());
        this.BeneficiaryInfo = (CashtoCodeOktoBeneficiaryInfo) in.readValue(CashtoCodeOktoBeneficiaryInfo.class.getClassLoader());
    }
}
