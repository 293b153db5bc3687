/*
 * Models a cash-code payment reply made of flat transaction fields plus two nested objects. Gson
 * reads it from JSON, and it passes between Android components as a Parcelable. The Parcel form is
 * the base class's fields followed by twenty-two values in a fixed order, which the Parcel
 * constructor reads back one for one. The nullable total and the nested objects travel through
 * writeValue/readValue, whose type tag lets null survive; the rest use typed writes.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
{
    "amount": "11",
    "beneficiaryInfo": {
        "firstName": "...",
        "iDExpire": "265262",
        "iDNumber": "265262",
        "iDType": "sas",
        "lastName": "sas"
    },
    "curency": "978",
    "merchantId": "345678",
    "operationId": "5dKp3Kot",
    "other": {
        "extSysData": "359:1:1:0000:0001:0001:",
        "merchantInfo": "merchantNameMock\nBUSINESS ADDRESS\ndd/mm/yyyy\r\nKPG120ZQ"
    },
    "requestId": "5dKp3Kot",
    "targetRefId": "98767866",
    "totalAmount": 12,
    "totalFee": "1"
}
        */
public class CashtoCodeOktoResponse extends BaseDataResponse
{
    public String firstName;

    public String iDExpire;

    public String iDNumber;

    public String iDType;

    public String lastName;

    /**
     * The sample JSON spells this key "curency"; "currency" is read too.
     */
    @SerializedName(value = "curency", alternate = {"currency"})
    public String currency;

    public String merchantId;

    public String operationId;

    public String extSysData;

    public String merchantInfo;

    public String targetRefId;

    /**
     * This is a boxed Double, so a missing totalAmount stays null. The sample sends it as a number
     * (12), while the other amounts arrive as strings.
     */
    public Double totalAmount;

    public String totalFee;

    public String amount;
    /**
     * refcode is a primitive int, so it is 0 unless set. It is parcelled with writeInt.
     */
    public int refcode;

    public String date;

    public String time;

    public String trefcode;
    public String productDescr;
    public String extraInfo3;

    /**
     * These nested objects are bound from the "other" and "beneficiaryInfo" keys. Its Parcel form
     * carries them last, as serialized values.
     */
    @SerializedName("other")
    public CashtoCodeOktoOther Other;

  @SerializedName("beneficiaryInfo")
    public CashtoCodeOktoBeneficiaryInfo BeneficiaryInfo;


    /**
     * Sets amount, date, time and refcode for a locally built result; every other field stays null
     * until something assigns it.
     */
    public CashtoCodeOktoResponse(String amount, String date, String time, int refcode) {
        super();
        this.amount= amount;
        this.date= date;
        this.time= time;
        this.refcode= refcode;

    }
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(firstName);
        dest.writeString(iDExpire);
        dest.writeString(iDNumber);
        dest.writeString(iDType);
        dest.writeString(lastName);
        dest.writeString(currency);
        dest.writeString(merchantId);
        dest.writeString(operationId);
        dest.writeString(extSysData);
        dest.writeString(merchantInfo);

        dest.writeString(targetRefId);
        // writeValue tags the Double, so a null total is written and read back as null, which
        // writeDouble could not express.
        dest.writeValue(totalAmount);
        dest.writeString(totalFee);
        dest.writeString(amount);
        dest.writeInt(refcode);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(trefcode);
        dest.writeString(productDescr);
        dest.writeString(extraInfo3);
        // The nested objects go last as Serializable values. The two readValue calls at the end of
        // the Parcel constructor must keep this same order.
        dest.writeValue(this.Other);
        dest.writeValue(this.BeneficiaryInfo);



    }

    protected CashtoCodeOktoResponse(Parcel in)
    {
        // The base class wrote its fields before these, so super(in) must consume them first.
        super(in);
        this.firstName = in.readString();
        this.iDExpire = in.readString();
        this.iDNumber = in.readString();
        this.iDType = in.readString();
        this.lastName = in.readString();
        this.currency = in.readString();
       this.merchantId = in.readString();
        this.operationId = in.readString();
        this.extSysData = in.readString();
        this.merchantInfo = in.readString();
        this.targetRefId = in.readString();
        // The cast matches the tag written by writeValue; a null total comes back as null.
        this.totalAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.totalFee = in.readString();
        this.amount = in.readString();
        this.refcode = in.readInt();
        this.date = in.readString();
        this.time = in.readString();
        this.trefcode = in.readString();
        this.productDescr = in.readString();
        this.extraInfo3 = in.readString();
        // The class loader passed here lets readValue resolve the Serializable nested type while
        // rebuilding it.
        this.Other = (CashtoCodeOktoOther) in.readValue(CashtoCodeOktoOther.class.getClassLoader());
        this.BeneficiaryInfo = (CashtoCodeOktoBeneficiaryInfo) in.readValue(CashtoCodeOktoBeneficiaryInfo.class.getClassLoader());

    }

    public static final Creator<CashtoCodeOktoResponse> CREATOR = new Creator<CashtoCodeOktoResponse>() {
        @Override
        public CashtoCodeOktoResponse createFromParcel(Parcel source) {
            return new CashtoCodeOktoResponse(source);
        }

        @Override
        public CashtoCodeOktoResponse[] newArray(int size) {
            return new CashtoCodeOktoResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Returning 0 declares that no file descriptors are in the parcel.
        return 0;
    }
}
