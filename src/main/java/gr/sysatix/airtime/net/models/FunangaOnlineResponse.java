/*
 * Models a voucher service reply as shown in the sample. It holds codes, a pin, the request kind,
 * transaction and device ids, amount, currency, dates, description and country, all strings except
 * the request kind. Gson reads the request kind into the nested enum through each constant's
 * @SerializedName. writeToParcel stores the base fields, then this class's fields in a fixed
 * order, writing the enum as its ordinal. The Parcel constructor reads them back in that order and
 * maps the ordinal through values().
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * <pre>{@code
 *{
 * "paycode":"1110000000011",
 * "vouchercode":"THB#2000",
 * "pin":"",
 * "requestType":"pricepoints",
 * "transactionId" : "SZ160002",
 * "business_id" : "",
 * "device_id" : "201612/6/31",
 * "amount" : "17",
 * "currency" : "EUR",
 * "date" : "20170228",
 * "time" : "13:14",
 * "productDescr" : "2000 Serfini",
 * "expireDate" : "2017/04/12",
 * "reqNo" : "SZ160002",
 * "country" : "GR"}
 * }</pre>
 */
public class FunangaOnlineResponse extends BaseDataResponse
{
    public String paycode;
    public String vouchercode;

    public String pin;

    /**
     * Gson's enum binding leaves this null when the JSON value matches none of the constants'
     * serialized names.
     */
    public RequestType requestType;

    public String transactionId;

    public String business_id;

    public String device_id;

    public String amount;

    public String currency;

    public String date;


    public String time;

    public String productDescr;

    public String expireDate;


    public String reqNo;


    public String country;

    public FunangaOnlineResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(paycode);
        dest.writeString(vouchercode);
        dest.writeString(pin);

        // Ordinal encoding: PRICE_POINTS is 0, PAYMENT 1, ABORT 2 and REPRINT 3. Null is written
        // as -1, which is why the reader checks for -1 before indexing values().
        dest.writeInt(requestType == null ? -1 : requestType.ordinal());


        dest.writeString(transactionId);
        dest.writeString(business_id);
        dest.writeString(device_id);
        dest.writeString(amount);
        dest.writeString(currency);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(productDescr);
        dest.writeString(expireDate);

        dest.writeString(reqNo);
        dest.writeString(country);


    }

    protected FunangaOnlineResponse(Parcel in)
    {
        super(in);
        this.paycode = in.readString();
        this.vouchercode = in.readString();
        this.pin = in.readString();

        int requestTypeOrdinal = in.readInt();
        // values()[ordinal] depends on the enum's declaration order. Inserting or reordering
        // constants changes which constant a written ordinal decodes to.
        this.requestType = requestTypeOrdinal == -1 ? null : RequestType.values()[requestTypeOrdinal];


        // The remaining strings follow the enum slot in exactly the order writeToParcel used.
        this.transactionId = in.readString();
        this.business_id = in.readString();
        this.device_id = in.readString();
        this.amount = in.readString();
        this.currency = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.productDescr = in.readString();
        this.expireDate = in.readString();

        this.reqNo = in.readString();
        this.country = in.readString();

    }

    public static final Creator<FunangaOnlineResponse> CREATOR = new Creator<FunangaOnlineResponse>() {
        @Override
        public FunangaOnlineResponse createFromParcel(Parcel source) {
            return new FunangaOnlineResponse(source);
        }

        @Override
        public FunangaOnlineResponse[] newArray(int size) {
            return new FunangaOnlineResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * JSON strings map to constants through the annotations, for example "pricepoints" to
     * PRICE_POINTS and "abort" to ABORT.
     */
    public static enum RequestType
    {
        @SerializedName("pricepoints")
        PRICE_POINTS,

        @SerializedName("payment")
        PAYMENT,

        @SerializedName("abort")
        ABORT,

        @SerializedName("FunangaReprint")
        REPRINT
    }
}
