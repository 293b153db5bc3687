/*
 * Carries the details of one payment or transaction of several kinds, with each constructor
 * filling only the fields its kind uses and leaving the rest at Java defaults. Parcelable support
 * copies a fixed subset of nine fields, written and read in the same order, so fields outside that
 * subset come back at defaults in a parcelled copy.
 */
package gr.sysatix.airtime.models;

import android.os.Parcel;
import android.os.Parcelable;

import gr.sysatix.airtime.net.models.CashtoCodeOktoBeneficiaryInfo;
import gr.sysatix.airtime.net.models.CashtoCodeOktoOther;
import gr.sysatix.airtime.net.models.SQL_Lite;
import gr.sysatix.airtime.net.models.Tickets;

public class ExtraInfo implements Parcelable

{
    public boolean payerIsCustomer,rePrint;
    public String paymentCode, trefcode,name,phone,name2,phone2,barcode,remoteTransactionId,eventdate, licensePlate, date,
            reqNo,barcode2,errorCode,stationType,fee,errorMessage;
    public String time,payment_code,firstName,iDNumber,requestType,lastName,merchantId,targetRefId,productDescr,reqNumber,reservation,total_amount,event,venue,numoftickets;
    public double amount;
    public long timestamp;
    public int protductid;
    public String transactionId,location,expiredate,billerId,totalAmount,auth,promh8ia;
    public SQL_Lite sql_lite;
    public int operatorId;
    public Tickets tickets;

    public CashtoCodeOktoBeneficiaryInfo beneficiaryInfo;
    public CashtoCodeOktoOther other;


    /**
     * The parameter order puts initPhone2 before initName2; date is set to "-".
     */
    public ExtraInfo(boolean payerIsCustomer, String paymentCode, double amount, String name, String phone, String barcode ,
                     String barcode2 , String initPhone2 , String initName2){
        this.payerIsCustomer = payerIsCustomer;
        this.paymentCode = paymentCode;
        this.barcode = barcode;
        this.barcode2 = barcode2;
        this.amount = amount;
        this.date = "-";
        this.name = name;
        this.phone = phone;
        this.name2 = initName2;
        this.phone2 = initPhone2;
    }

    /**
     * other must be non-null because trefcode is read from it, and amount is unboxed from Double,
     * so a null amount throws. The code goes to payment_code rather than paymentCode, so the
     * parcelled copy carries a null paymentCode for this kind.
     */
    public ExtraInfo(String paymentCode, String firstName, CashtoCodeOktoBeneficiaryInfo beneficiaryInfo
            , CashtoCodeOktoOther other , String iDNumber , String requestType ,
                     String lastName, String merchantId, String productDescr , String targetRefId, Double amount , String fee)
    {
        this.payment_code = paymentCode;
        this.firstName = firstName;
        this.beneficiaryInfo = beneficiaryInfo;
        this.other = other;
        this.iDNumber = iDNumber;
        this.requestType = requestType;
        this.lastName = lastName;
        this.merchantId = merchantId;
        this.targetRefId = targetRefId;
        this.productDescr = productDescr;
        this.amount = amount;
        this.fee = fee;
        this.trefcode=other.getextSysData();

    }

    public ExtraInfo (double amount, String barcode)
    {
        this.amount = amount;

        this.barcode = barcode;
    }



    public ExtraInfo(double amount)
    {
        this.amount = amount;
    }

    /**
     * The int transaction ID is kept as text, so 42 becomes "42".
     */
    public ExtraInfo(int transactionId,double amount,String date,String time,String paymentCode,String barcode,int protductid){
        this.transactionId = String.valueOf(transactionId);
        this.amount = amount;
        this.paymentCode = paymentCode;
        this.date = date;
        this.time = time;
        this.barcode = barcode;
        this.protductid = protductid;
    }


    /**
     * amount is the double value while fee and total_amount stay as the caller's strings.
     */
    public ExtraInfo(double amount, String fee, String date, String reservation, String total_amount, String event,String venue,String numoftickets,String remoteTransactionId){
        this.amount = amount;
        this.fee = fee;
        this.date = date;
        this.total_amount = total_amount;
        this.reservation = reservation;
        this.event = event;
        this.venue = venue;
        this.numoftickets = numoftickets;
        this.remoteTransactionId = remoteTransactionId;
    }

    /**
     * Unlike the first constructor, name2 comes before phone2 here, and the caller supplies date
     * and timestamp.
     */
    public ExtraInfo(boolean payerIsCustomer, String paymentCode, double amount,String date,long timestamp, String name, String phone,
                     String initName2 , String initPhone2){
        this.payerIsCustomer = payerIsCustomer;
        this.paymentCode = paymentCode;
        this.name2 = initName2;
        this.phone2 = initPhone2;
        this.amount = amount;
        this.date = date;
        this.timestamp = timestamp;
        this.name = name;
        this.phone = phone;
    }

    /**
     * rePrint is set here but is not among the parcelled fields.
     */
    public ExtraInfo (String barcode , String barcode2 , double amount , String remoteTransactionId, String reqNumber, boolean rePrint)
    {
        this.barcode = barcode;
        this.barcode2 = barcode2;
        this.remoteTransactionId = remoteTransactionId;
        this.reqNumber = reqNumber;
        this.amount = amount;
        this.rePrint = rePrint;
    }






    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every later field. payerIsCustomer, rePrint, every object field and all other strings are
     * left at defaults.
     */
    protected ExtraInfo(Parcel in) {
        paymentCode = in.readString();
        barcode = in.readString();
        barcode2 = in.readString();
        amount = in.readDouble();
        date = in.readString();
        name = in.readString();
        phone = in.readString();
        remoteTransactionId = in.readString();
        reqNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentCode);
        dest.writeString(barcode);
        dest.writeString(barcode2);
        dest.writeDouble(amount);
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(remoteTransactionId);
        dest.writeString(reqNumber);
    }

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The static CREATOR that Android uses to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ExtraInfo> CREATOR = new Creator<ExtraInfo>() {
        @Override
        public ExtraInfo createFromParcel(Parcel in) {
            return new ExtraInfo(in);
        }

        @Override
        public ExtraInfo[] newArray(int size) {
            return new ExtraInfo[size];
        }
    };
}
