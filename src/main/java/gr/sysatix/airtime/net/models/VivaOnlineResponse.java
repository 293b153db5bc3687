/*
 * Holds a payment transaction response as plain public fields and carries it between Android
 * components as a Parcelable. On top of the parent's data it adds fee and limit figures, customer
 * and reseller details, and a respond code and description that narrow the parent's success and
 * error checks. getAmountWithoutFee derives a net amount when the response lacks one.
 * writeToParcel and the Parcel constructor must list every field in the same order after the
 * parent's own data, and CREATOR is what the platform calls to rebuild an instance.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

@SuppressWarnings({"unused", "ConstantConditions"})
public class VivaOnlineResponse extends BaseDataResponse {

    public Integer transactionId;

    public String vivaTransactionId;

    public String date;

    public String time;

    public String insDate;

    public Double amount;

    public String fullName;

    public String phone;

    public String email;

    public String orderCode;

    public String customerTrns;

    public String channelId;

    public String channelName;

    public String companyName;

    public Integer currencyCode;

    public String currencyName;

    public String statusId;

    public String merchantId;

    public String sourceCode;

    public Double requestAmount;

    public Double onTopFee;

    public String resellerId;

    public Double runningCredit;

    public Double runningPayments;

    public Double runningDaySales;

    public Double runningWeekSales;

    public Double dayLimit;

    public Double weekLimit;

    public Double dayLimitBalance;

    public Double weekLimitBalance;

    public Double lastPayable;

    public Integer currentInstallment;

    public String totalInstallments;

    public String extraInfo1;

    public String extraInfo2;

    public String extraInfo3;

    public String expirationDate;

    public String resellerSourceCode;

    public String resellerSourceName;

    public Double resellerFee;

    public String merchantTrns;

    public Boolean isManualRefund;

    public Integer vivaTransactionTypeId;

    public Boolean disableExactAmount;

    // When non-null, getAmountWithoutFee returns it unchanged; otherwise that method derives a
    // value from amount and totalFee.
    public Double amountWithoutFee;

    public Double totalFee;

    public Double totalConversionFee;

    public Double billFee;

    public Double serviceFee;

    public Double collectionFee;

    // Only the value 0 lets isSuccessful return true; null or any other code counts as failure.
    public Integer respondCode;

    // When non-empty, getErrorMessage returns it instead of the parent's error message.
    public String respondDescription;

    // Falls back step by step: a stored amountWithoutFee wins, a missing amount gives 0.0, a
    // missing totalFee gives the full amount, and otherwise the fee is subtracted. For example,
    // with amountWithoutFee null, amount 20.0 and totalFee 1.5, the result is 18.5; with amount
    // null the result is 0.0 whatever the fee.
    public Double getAmountWithoutFee() {
        if (amountWithoutFee != null) {
            return amountWithoutFee;
        }

        if (amount == null) {
            return 0.0;
        }

        if (totalFee == null) {
            return amount;
        }

        return amount - totalFee;
    }

    @Override
    public String getErrorMessage() {
        // TextUtils.isEmpty treats both null and the empty string as empty, so either one falls
        // through to the parent's message.
        if (!TextUtils.isEmpty(respondDescription)) {
            return respondDescription;
        }

        return super.getErrorMessage();
    }

    @Override
    public boolean isSuccessful() {
        // Calling equals on the boxed constant keeps a null respondCode from throwing and makes it
        // count as failure; the parent's check must pass as well.
        return super.isSuccessful() && Integer.valueOf(0).equals(respondCode);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its data first, then each field follows in a fixed order that the
        // Parcel constructor reads back one to one. Adding, removing or reordering a field here
        // without the same change there shifts every later value. Boxed numbers and booleans go
        // through writeValue so that a null survives the round trip.
        super.writeToParcel(dest, flags);
        dest.writeValue(this.respondCode);
        dest.writeString(this.respondDescription);
        dest.writeValue(this.amount);
        dest.writeValue(this.amountWithoutFee);
        dest.writeValue(this.totalConversionFee);
        dest.writeValue(this.totalFee);
        dest.writeValue(this.billFee);
        dest.writeString(this.channelId);
        dest.writeString(this.channelName);
        dest.writeValue(this.collectionFee);
        dest.writeString(this.companyName);
        dest.writeValue(this.currencyCode);
        dest.writeString(this.currencyName);
        dest.writeValue(this.currentInstallment);
        dest.writeString(this.customerTrns);
        dest.writeString(this.date);
        dest.writeValue(this.dayLimit);
        dest.writeValue(this.dayLimitBalance);
        dest.writeValue(this.disableExactAmount);
        dest.writeString(this.email);
        dest.writeString(this.expirationDate);
        dest.writeString(this.extraInfo1);
        dest.writeString(this.extraInfo2);
        dest.writeString(this.extraInfo3);
        dest.writeString(this.fullName);
        dest.writeString(this.insDate);
        dest.writeValue(this.isManualRefund);
        dest.writeValue(this.lastPayable);
        dest.writeString(this.merchantId);
        dest.writeString(this.merchantTrns);
        dest.writeValue(this.onTopFee);
        dest.writeString(this.orderCode);
        dest.writeString(this.phone);
        dest.writeValue(this.requestAmount);
        dest.writeValue(this.resellerFee);
        dest.writeString(this.resellerId);
        dest.writeString(this.resellerSourceCode);
        dest.writeString(this.resellerSourceName);
        dest.writeValue(this.runningCredit);
        dest.writeValue(this.runningDaySales);
        dest.writeValue(this.runningPayments);
        dest.writeValue(this.runningWeekSales);
        dest.writeValue(this.serviceFee);
        dest.writeString(this.sourceCode);
        dest.writeString(this.statusId);
        dest.writeString(this.time);
        dest.writeString(this.totalInstallments);
        dest.writeValue(this.transactionId);
        dest.writeString(this.vivaTransactionId);
        dest.writeValue(this.vivaTransactionTypeId);
        dest.writeValue(this.weekLimit);
        dest.writeValue(this.weekLimitBalance);
    }

    // Leaves every field null, so getAmountWithoutFee returns 0.0 and isSuccessful cannot return
    // true until respondCode is set to 0.
    public VivaOnlineResponse() {
    }

    // Mirrors writeToParcel field for field after the parent reads its part. Each readValue result
    // is cast to the declared type and is null wherever null was written.
    protected VivaOnlineResponse(Parcel in) {
        super(in);
        this.respondCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.respondDescription = in.readString();
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.amountWithoutFee = (Double) in.readValue(Double.class.getClassLoader());
        this.totalConversionFee = (Double) in.readValue(Double.class.getClassLoader());
        this.totalFee = (Double) in.readValue(Double.class.getClassLoader());
        this.billFee = (Double) in.readValue(Double.class.getClassLoader());
        this.channelId = in.readString();
        this.channelName = in.readString();
        this.collectionFee = (Double) in.readValue(Double.class.getClassLoader());
        this.companyName = in.readString();
        this.currencyCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.currencyName = in.readString();
        this.currentInstallment = (Integer) in.readValue(Integer.class.getClassLoader());
        this.customerTrns = in.readString();
        this.date = in.readString();
        this.dayLimit = (Double) in.readValue(Double.class.getClassLoader());
        this.dayLimitBalance = (Double) in.readValue(Double.class.getClassLoader());
        this.disableExactAmount = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.email = in.readString();
        this.expirationDate = in.readString();
        this.extraInfo1 = in.readString();
        this.extraInfo2 = in.readString();
        this.extraInfo3 = in.readString();
        this.fullName = in.readString();
        this.insDate = in.readString();
        this.isManualRefund = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.lastPayable = (Double) in.readValue(Double.class.getClassLoader());
        this.merchantId = in.readString();
        this.merchantTrns = in.readString();
        this.onTopFee = (Double) in.readValue(Double.class.getClassLoader());
        this.orderCode = in.readString();
        this.phone = in.readString();
        this.requestAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.resellerFee = (Double) in.readValue(Double.class.getClassLoader());
        this.resellerId = in.readString();
        this.resellerSourceCode = in.readString();
        this.resellerSourceName = in.readString();
        this.runningCredit = (Double) in.readValue(Double.class.getClassLoader());
        this.runningDaySales = (Double) in.readValue(Double.class.getClassLoader());
        this.runningPayments = (Double) in.readValue(Double.class.getClassLoader());
        this.runningWeekSales = (Double) in.readValue(Double.class.getClassLoader());
        this.serviceFee = (Double) in.readValue(Double.class.getClassLoader());
        this.sourceCode = in.readString();
        this.statusId = in.readString();
        this.time = in.readString();
        this.totalInstallments = in.readString();
        this.transactionId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.vivaTransactionId = in.readString();
        this.vivaTransactionTypeId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.weekLimit = (Double) in.readValue(Double.class.getClassLoader());
        this.weekLimitBalance = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    // The platform uses this to rebuild instances from a Parcel and to allocate arrays of them.
    public static final Parcelable.Creator<VivaOnlineResponse> CREATOR = new Parcelable.Creator<VivaOnlineResponse>() {
        @Override
        public VivaOnlineResponse createFromParcel(Parcel source) {
            return new VivaOnlineResponse(source);
        }

        @Override
        public VivaOnlineResponse[] newArray(int size) {
            return new VivaOnlineResponse[size];
        }
    };
}
