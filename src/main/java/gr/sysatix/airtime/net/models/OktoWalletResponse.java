/*
 * Models a wallet top-up reply: request and payment ids, cashier, amount, fees, commission, dates,
 * status, transaction id and type. All of them are kept as strings, as the sample sends them. With
 * no annotations, Gson matches JSON keys to the field names. writeToParcel stores the base fields
 * and then the fourteen strings in one fixed order, and the Parcel constructor reads them back in
 * that order.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;

/**
 * <pre>{@code
 *{
 "reqNo:"SZ160130"
 "cashierId:"12345"
 "amount:"1"
 "merchantFee:"0.01"
 "fee:"0"
 "paymentRequestId:"SZ160130"
 "referenceId:"160130"
 "operatorCommission:"0"
 "date:"20160227"
 "time:"16:16"
 "requestDate:"20160227160342"
 "status:"success"
 "transId:"5637183508"
 "type:"TOPUP"
 }
 * }</pre>
 */
public class OktoWalletResponse extends BaseDataResponse
{
    /**
     * Amounts and fees are strings, so any arithmetic must parse them first; the sample shows
     * values such as "0.01".
     */
    public String reqNo;

    public String cashierId;

    public String amount;

    public String merchantFee;

    public String fee;

    /**
     * referenceId is declared before paymentRequestId, and both parcel methods follow that order
     * rather than the sample's order.
     */
    public String referenceId;

    public String paymentRequestId;

    public String operatorCommission;

    public String date;


    public String time;



    public String requestDate;

    public String status;


    public String transId;

    public String type;


    public OktoWalletResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // writeString accepts null, so fields missing from the JSON round-trip as null.
        dest.writeString(reqNo);
        dest.writeString(cashierId);
        dest.writeString(amount);
        dest.writeString(merchantFee);




        // referenceId is written before paymentRequestId, matching the reader even though the
        // sample lists them the other way round; only the write/read pairing matters.
        dest.writeString(fee);
        dest.writeString(referenceId);
        dest.writeString(paymentRequestId);
        dest.writeString(operatorCommission);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(requestDate);
        dest.writeString(status);
        dest.writeString(transId);
        dest.writeString(type);


    }

    protected OktoWalletResponse(Parcel in)
    {
        // The base class's fields come first in the parcel, so super(in) must run before these
        // reads.
        super(in);
        this.reqNo = in.readString();
        this.cashierId = in.readString();
        this.amount = in.readString();
        this.merchantFee = in.readString();
        this.fee = in.readString();
        this.referenceId = in.readString();
        this.paymentRequestId = in.readString();
        this.operatorCommission = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.requestDate = in.readString();

        // status, transId and type are read last, in the order they were written.
        this.status = in.readString();
        this.transId = in.readString();
        this.type = in.readString();

    }

    public static final Creator<OktoWalletResponse> CREATOR = new Creator<OktoWalletResponse>() {
        @Override
        public OktoWalletResponse createFromParcel(Parcel source) {
            return new OktoWalletResponse(source);
        }

        @Override
        public OktoWalletResponse[] newArray(int size) {
            return new OktoWalletResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
