/*
 * A Realm-stored receipt of a topup or payment transaction, filled by Gson from JSON. It holds
 * identifiers, timestamps as text, amounts, running totals, limits and event or ticket details. It
 * converts both ways with TopupVoucherResponse: getTopupVoucherResponse copies all 35 stored
 * fields into a new response, and setFromTopupVoucherResponse copies the same 35 fields back in.
 * Both go through the realmGet$/realmSet$ methods, so a Realm-managed instance is read and written
 * through its proxy. Any field added to the class must be added to both copy methods, or it is
 * silently lost in one direction.
 */
package gr.sysatix.airtime.net.models.products;

import com.google.gson.annotations.SerializedName;

import gr.sysatix.airtime.net.models.TopupVoucherResponse;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.gr_sysatix_airtime_net_models_products_TopupVoucherRealmProxyInterface;

public class TopupVoucher extends RealmObject implements gr_sysatix_airtime_net_models_products_TopupVoucherRealmProxyInterface {

    /**
     * Identifiers and codes are kept as the text received; nothing in this class parses or checks
     * them.
     */
    @SerializedName("auth")
    public String auth;

    @SerializedName("refcode")
    public String refcode;

    @SerializedName("extraInfo1")
    public String extraInfo1;

    @SerializedName("extraInfo2")
    public String extraInfo2;

    @SerializedName("extraInfo3")
    public String extraInfo3;

    @SerializedName("trefcode")
    public String trefcode;

    @SerializedName("merchantId")
    public String merchantId;

    @SerializedName("cashierId")
    public String cashierId;

    /**
     * date and time are separate strings with no format enforced here.
     */
    @SerializedName("date")
    public String date;

    @SerializedName("time")
    public String time;

    @SerializedName("serialNo")
    public String serialNo;

    @SerializedName("requestType")
    public String requestType;

    /**
     * Running totals are primitive doubles. A key absent from the JSON leaves 0.0, which cannot be
     * told apart from a real zero.
     */
    @SerializedName("runningDaySales")
    public double runningDaySales;

    @SerializedName("runningWeekSales")
    public double runningWeekSales;

    @SerializedName("runningPayments")
    public double runningPayments;

    @SerializedName("runningCredit")
    public double runningCredit;

    @SerializedName("reqNo")
    public String reqNo;

    /**
     * amount, fee and totalAmount are strings while price is a double. This class does not check
     * that totalAmount equals amount plus fee.
     */
    @SerializedName("amount")
    public String amount;

    @SerializedName("fee")
    public String fee;

    @SerializedName("totalAmount")
    public String totalAmount;

    /**
     * transactionId is an Integer, so a missing value stays null instead of 0. Unboxing it into an
     * int throws NullPointerException.
     */
    @SerializedName("transactionId")
    public Integer transactionId;

    @SerializedName("expireDate")
    public String expireDate;

    @SerializedName("lastPayable")
    public double lastPayable;

    /**
     * The limits and their balances are stored as received. Nothing here compares a balance
     * against its limit.
     */
    @SerializedName("weekLimitBalance")
    public double weekLimitBalance;

    @SerializedName("weekLimit")
    public double weekLimit;

    @SerializedName("dayLimitBalance")
    public double dayLimitBalance;

    @SerializedName("dayLimit")
    public double dayLimit;

    @SerializedName("reservation")
    public String reservation;

    @SerializedName("event")
    public String event;

    @SerializedName("eventdate")
    public String eventdate;

    @SerializedName("venue")
    public String venue;

    @SerializedName("productDescr")
    public String productDescr;

    @SerializedName("numoftickets")
    public String numoftickets;

    @SerializedName("pin")
    public String pin;

    @SerializedName("price")
    public double price;

    /**
     * Apart from the proxy check, only Java defaults apply: strings and transactionId start as
     * null, and doubles start as 0.0.
     */
    public TopupVoucher() {

        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Builds a new response on every call. Later changes to the returned object do not write back
     * to this voucher, and changes to the voucher do not reach a response already returned.
     */
    public TopupVoucherResponse getTopupVoucherResponse() {
        TopupVoucherResponse answer = new TopupVoucherResponse();

        // Each assignment is independent, so their order does not matter. What matters is that
        // this list and setFromTopupVoucherResponse cover the same fields.
        answer.amount = realmGet$amount();
        answer.auth = realmGet$auth();
        answer.cashierId = realmGet$cashierId();
        answer.date = realmGet$date();
        answer.fee = realmGet$fee();
        answer.dayLimit = realmGet$dayLimit();
        answer.dayLimitBalance = realmGet$dayLimitBalance();
        answer.event = realmGet$event();
        answer.eventdate = realmGet$eventdate();
        answer.expireDate = realmGet$expireDate();
        answer.extraInfo1 = realmGet$extraInfo1();
        answer.extraInfo2 = realmGet$extraInfo2();
        answer.extraInfo3 = realmGet$extraInfo3();
        answer.lastPayable = realmGet$lastPayable();
        answer.merchantId = realmGet$merchantId();
        answer.numoftickets = realmGet$numoftickets();
        answer.pin = realmGet$pin();
        answer.price = realmGet$price();
        answer.productDescr = realmGet$productDescr();
        answer.refcode = realmGet$refcode();
        answer.reqNo = realmGet$reqNo();
        answer.requestType = realmGet$requestType();
        answer.reservation = realmGet$reservation();
        answer.runningCredit = realmGet$runningCredit();
        answer.runningDaySales = realmGet$runningDaySales();
        answer.runningPayments = realmGet$runningPayments();
        answer.runningWeekSales = realmGet$runningWeekSales();
        answer.serialNo = realmGet$serialNo();
        answer.time = realmGet$time();
        answer.totalAmount = realmGet$totalAmount();
        answer.transactionId = realmGet$transactionId();
        answer.trefcode = realmGet$trefcode();
        answer.venue = realmGet$venue();
        answer.weekLimit = realmGet$weekLimit();
        answer.weekLimitBalance = realmGet$weekLimitBalance();

        return answer;
    }

    /**
     * Overwrites all 35 fields, including with nulls and zeros from the response. A null argument
     * throws NullPointerException on the first line, before any field changes. On a Realm-managed
     * instance, Realm requires an open write transaction for these setters.
     */
    public void setFromTopupVoucherResponse(TopupVoucherResponse topupVoucherResponse) {
        realmSet$amount(topupVoucherResponse.amount);
        realmSet$auth(topupVoucherResponse.auth);
        realmSet$cashierId(topupVoucherResponse.cashierId);
        realmSet$date(topupVoucherResponse.date);
        realmSet$fee(topupVoucherResponse.fee);
        realmSet$dayLimit(topupVoucherResponse.dayLimit);
        realmSet$dayLimitBalance(topupVoucherResponse.dayLimitBalance);
        realmSet$event(topupVoucherResponse.event);
        realmSet$eventdate(topupVoucherResponse.eventdate);
        realmSet$expireDate(topupVoucherResponse.expireDate);
        realmSet$extraInfo1(topupVoucherResponse.extraInfo1);
        realmSet$extraInfo2(topupVoucherResponse.extraInfo2);
        realmSet$extraInfo3(topupVoucherResponse.extraInfo3);
        realmSet$lastPayable(topupVoucherResponse.lastPayable);
        realmSet$merchantId(topupVoucherResponse.merchantId);
        realmSet$numoftickets(topupVoucherResponse.numoftickets);
        realmSet$pin(topupVoucherResponse.pin);
        realmSet$price(topupVoucherResponse.price);
        realmSet$productDescr(topupVoucherResponse.productDescr);
        realmSet$refcode(topupVoucherResponse.refcode);
        realmSet$reqNo(topupVoucherResponse.reqNo);
        realmSet$requestType(topupVoucherResponse.requestType);
        realmSet$reservation(topupVoucherResponse.reservation);
        realmSet$runningCredit(topupVoucherResponse.runningCredit);
        realmSet$runningDaySales(topupVoucherResponse.runningDaySales);
        realmSet$runningPayments(topupVoucherResponse.runningPayments);
        realmSet$runningWeekSales(topupVoucherResponse.runningWeekSales);
        realmSet$serialNo(topupVoucherResponse.serialNo);
        realmSet$time(topupVoucherResponse.time);
        realmSet$totalAmount(topupVoucherResponse.totalAmount);
        realmSet$transactionId(topupVoucherResponse.transactionId);
        realmSet$trefcode(topupVoucherResponse.trefcode);
        realmSet$venue(topupVoucherResponse.venue);
        realmSet$weekLimit(topupVoucherResponse.weekLimit);
        realmSet$weekLimitBalance(topupVoucherResponse.weekLimitBalance);
    }

    /**
     * These getters satisfy the Realm proxy interface. Both conversion methods read through them
     * rather than the fields.
     */
    @Override
    public String realmGet$auth() { return auth; }

    @Override
    public String realmGet$refcode() { return refcode; }

    @Override
    public String realmGet$extraInfo1() { return extraInfo1; }

    @Override
    public String realmGet$extraInfo2() { return extraInfo2; }

    @Override
    public String realmGet$extraInfo3() { return extraInfo3; }

    @Override
    public String realmGet$trefcode() { return trefcode; }

    @Override
    public String realmGet$merchantId() { return merchantId; }

    @Override
    public String realmGet$cashierId() { return cashierId; }

    @Override
    public String realmGet$date() { return date; }

    @Override
    public String realmGet$time() { return time; }

    @Override
    public String realmGet$serialNo() { return serialNo; }

    @Override
    public String realmGet$requestType() { return requestType; }

    @Override
    public double realmGet$runningDaySales() { return runningDaySales; }

    @Override
    public double realmGet$runningWeekSales() { return runningWeekSales; }

    @Override
    public double realmGet$runningPayments() { return runningPayments; }

    @Override
    public double realmGet$runningCredit() { return runningCredit; }

    @Override
    public String realmGet$reqNo() { return reqNo; }

    @Override
    public String realmGet$amount() { return amount; }

    @Override
    public String realmGet$fee() { return fee; }

    @Override
    public String realmGet$totalAmount() { return totalAmount; }

    @Override
    public Integer realmGet$transactionId() { return transactionId; }

    @Override
    public String realmGet$expireDate() { return expireDate; }

    @Override
    public double realmGet$lastPayable() { return lastPayable; }

    @Override
    public double realmGet$weekLimitBalance() { return weekLimitBalance; }

    @Override
    public double realmGet$weekLimit() { return weekLimit; }

    @Override
    public double realmGet$dayLimitBalance() { return dayLimitBalance; }

    @Override
    public double realmGet$dayLimit() { return dayLimit; }

    @Override
    public String realmGet$reservation() { return reservation; }

    @Override
    public String realmGet$event() { return event; }

    @Override
    public String realmGet$eventdate() { return eventdate; }

    @Override
    public String realmGet$venue() { return venue; }

    @Override
    public String realmGet$productDescr() { return productDescr; }

    @Override
    public String realmGet$numoftickets() { return numoftickets; }

    @Override
    public String realmGet$pin() { return pin; }

    @Override
    public double realmGet$price() { return price; }

    /**
     * The setters only assign. They do no validation, and the String and Integer setters accept
     * null.
     */
    public void realmSet$auth(String auth) {
        this.auth = auth;
    }

    public void realmSet$refcode(String refcode) {
        this.refcode = refcode;
    }

    public void realmSet$extraInfo1(String extraInfo1) {
        this.extraInfo1 = extraInfo1;
    }

    public void realmSet$extraInfo2(String extraInfo2) {
        this.extraInfo2 = extraInfo2;
    }

    public void realmSet$extraInfo3(String extraInfo3) {
        this.extraInfo3 = extraInfo3;
    }

    public void realmSet$trefcode(String trefcode) {
        this.trefcode = trefcode;
    }

    public void realmSet$merchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void realmSet$cashierId(String cashierId) {
        this.cashierId = cashierId;
    }

    public void realmSet$date(String date) {
        this.date = date;
    }

    public void realmSet$time(String time) {
        this.time = time;
    }

    public void realmSet$serialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void realmSet$requestType(String requestType) {
        this.requestType = requestType;
    }

    public void realmSet$runningDaySales(double runningDaySales) {
        this.runningDaySales = runningDaySales;
    }

    public void realmSet$runningWeekSales(double runningWeekSales) {
        this.runningWeekSales = runningWeekSales;
    }

    public void realmSet$runningPayments(double runningPayments) {
        this.runningPayments = runningPayments;
    }

    public void realmSet$runningCredit(double runningCredit) {
        this.runningCredit = runningCredit;
    }

    public void realmSet$reqNo(String reqNo) {
        this.reqNo = reqNo;
    }

    public void realmSet$amount(String amount) {
        this.amount = amount;
    }

    public void realmSet$fee(String fee) {
        this.fee = fee;
    }

    public void realmSet$totalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void realmSet$transactionId(Integer transactionId) {
        this.transactionId = transactionId;
    }

    public void realmSet$expireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void realmSet$lastPayable(double lastPayable) {
        this.lastPayable = lastPayable;
    }

    public void realmSet$weekLimitBalance(double weekLimitBalance) {
        this.weekLimitBalance = weekLimitBalance;
    }

    public void realmSet$weekLimit(double weekLimit) {
        this.weekLimit = weekLimit;
    }

    public void realmSet$dayLimitBalance(double dayLimitBalance) {
        this.dayLimitBalance = dayLimitBalance;
    }

    public void realmSet$dayLimit(double dayLimit) {
        this.dayLimit = dayLimit;
    }

    public void realmSet$reservation(String reservation) {
        this.reservation = reservation;
    }

    public void realmSet$event(String event) {
        this.event = event;
    }

    public void realmSet$eventdate(String eventdate) {
        this.eventdate = eventdate;
    }

    public void realmSet$venue(String venue) {
        this.venue = venue;
    }

    public void realmSet$productDescr(String productDescr) {
        this.productDescr = productDescr;
    }

    public void realmSet$numoftickets(String numoftickets) {
        this.numoftickets = numoftickets;
    }

    public void realmSet$pin(String pin) {
        this.pin = pin;
    }

    public void realmSet$price(double price) {
        this.price = price;
    }
}
