/*
 * Pairs a Product with one of several response types and sets the receipt template that goes with
 * that response. Each public constructor stores the product and one response, and most of them
 * also overwrite the product's template through realmSet$template, so the Product passed in is
 * changed in place. writeToParcel writes the product and all twelve response fields in a fixed
 * order, carrying unset ones as null. The Parcel constructor reads them back in that order.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import gr.sysatix.airtime.net.models.products.Product;

import app.airtime.core.ReceiptTemplates;

import billing.BillingResponse;

public class SecondReceipt implements Parcelable {

    /**
     * Only the field matching the public constructor used is set; every other response field stays
     * null.
     */
    public VivaOnlineResponse vivaOnlineResponse;

    public BillingResponse billingResponse;

    public TopupVoucherResponse topupVoucherResponse;

    public ParkPalOnlineResponse parkPalOnlineResponse;

    public Ticket365Responce ticket365Responce;

    public ParkAgrinioResponse parkAgrResponse;

    public ParkNaupaktosResponse parkNaupaktosResponse;

    public CashtoCodeOktoResponse cashtoCodeOktoResponse;

    public OktoWalletResponse oktoWalletResponse;

    public BetssonResponse betssonResponse;

    public NoviCashResponse noviCashResponse;

    public ParkChaniaResponse parkChaniaResponse;

    public Product product;

    private SecondReceipt() {
    }

    /**
     * The template is built from the reservation and the amounts. getAmount() is parsed with
     * Double.parseDouble, so a non-numeric amount string throws NumberFormatException and a null
     * one throws NullPointerException.
     */
    public SecondReceipt(Product product, Ticket365Responce ticketResponse) {
        this.product = product;
        this.product.realmSet$template(ReceiptTemplates.buildBookingReceipt(ticketResponse.getReservation(),
                Double.parseDouble(ticketResponse.getAmount()), ticketResponse.getFee(), ticketResponse.getTotalAmount()));
        this.ticket365Responce = ticketResponse;
    }

    /**
     * Replaces the template with a fixed two-line text whose %BATCH_NUMBER token is not resolved
     * here. The Viva, ParkPal, ParkChania and non-CashToCode topup constructors share this exact
     * string, so a change to it must be made in each.
     */
    public SecondReceipt(Product p, VivaOnlineResponse r) {
        this.product = p;
        this.product.realmSet$template("ΣΕΙΡΙΑΚΟΣ ΑΡΙΘΜΟΣ:\r\n%BATCH_NUMBER\r\n");
        this.vivaOnlineResponse = r;
    }

    public SecondReceipt(Product p, ParkPalOnlineResponse r) {
        this.product = p;
        this.parkPalOnlineResponse = r;
        this.product.realmSet$template("ΣΕΙΡΙΑΚΟΣ ΑΡΙΘΜΟΣ:\r\n%BATCH_NUMBER\r\n");
    }
    public SecondReceipt(Product p, ParkChaniaResponse r) {
        this.product = p;
        this.parkChaniaResponse = r;
        this.product.realmSet$template("ΣΕΙΡΙΑΚΟΣ ΑΡΙΘΜΟΣ:\r\n%BATCH_NUMBER\r\n");
    }

    /**
     * The cost line comes from the response's amount field rather than from the product.
     */
    public SecondReceipt(Product p, ParkAgrinioResponse r) {
        this.product = p;
        this.parkAgrResponse = r;
        this.product.realmSet$template(ReceiptTemplates.buildCostLine(r.amount));
    }

    /**
     * value is a double and is cast to float for buildCostLine, so any digits beyond float
     * precision are dropped before formatting.
     */
    public SecondReceipt(Product p, ParkNaupaktosResponse r) {
        this.product = p;
        this.parkNaupaktosResponse = r;
        this.product.realmSet$template(ReceiptTemplates.buildCostLine((float) r.value));
    }

    /**
     * The receipt is built from the product's extraInfo, not from the response, so p.extraInfo and
     * p.extraInfo.other must be non-null. The fixed "Reprint" argument is passed only on this
     * path, not to the Betsson or NoviBet builders.
     */
    public SecondReceipt(Product p, CashtoCodeOktoResponse r) {
        this.product = p;
        this.cashtoCodeOktoResponse = r;
        this.product.realmSet$template(ReceiptTemplates.buildStoiximanReceipt(p.extraInfo.amount, p.extraInfo.merchantId, p.extraInfo.other.getmerchantInfo(), "Reprint"));
    }
    public SecondReceipt(Product p, BetssonResponse r){
        this.product = p;
        this.betssonResponse = r;
        this.product.realmSet$template(ReceiptTemplates.buildBetssonReceipt(p.extraInfo.amount, p.extraInfo.merchantId, p.extraInfo.other.getmerchantInfo()));
    }
    public SecondReceipt(Product p, NoviCashResponse r){
        this.product = p;
        this.noviCashResponse = r;
        this.product.realmSet$template(ReceiptTemplates.buildNoviBetReceipt(p.extraInfo.amount, p.extraInfo.merchantId,p.extraInfo.other.getmerchantInfo()));
    }
    /**
     * Leaves the product's template untouched, so the receipt uses whatever template the product
     * already had.
     */
    public SecondReceipt(Product p, BillingResponse r) {
        this.product = p;
        this.billingResponse = r;
    }

    public SecondReceipt(Product p, TopupVoucherResponse r) {
        this.product = p;
        this.product.realmSet$template("ΣΕΙΡΙΑΚΟΣ ΑΡΙΘΜΟΣ:\r\n%BATCH_NUMBER\r\n");
        // For CashToCode products, the serial-number template set just above is overwritten by a
        // centered amount line using the %EXTRA1 token. Swapping the two calls would leave the
        // serial template in place.
        if (p.isCashToCode()) {
            this.product.realmSet$template("[center]Ποσό / Amount:\r\n%EXTRA1\r\n[/center]");
        }
        this.topupVoucherResponse = r;
    }

    /**
     * Unlike the park and betting constructors, this one builds the template from the response
     * object itself, so that response must be non-null.
     */
    public SecondReceipt(Product product, OktoWalletResponse oktoWalletResponse) {
        this.product = product;
        this.oktoWalletResponse = oktoWalletResponse;
        this.product.realmSet$template(ReceiptTemplates.buildOktoWalletReceipt(oktoWalletResponse));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The product goes first, then the responses. writeParcelable accepts null, so unset
        // responses are written as null and read back as null.
        dest.writeParcelable(this.product, flags);
        dest.writeParcelable(this.vivaOnlineResponse, flags);
        dest.writeParcelable(this.billingResponse, flags);
        dest.writeParcelable(this.topupVoucherResponse, flags);
        dest.writeParcelable(this.parkPalOnlineResponse, flags);
        dest.writeParcelable(this.ticket365Responce, flags);
        dest.writeParcelable(this.parkAgrResponse, flags);
        dest.writeParcelable(this.parkNaupaktosResponse, flags);
        dest.writeParcelable(this.cashtoCodeOktoResponse, flags);
        dest.writeParcelable(this.oktoWalletResponse, flags);
        dest.writeParcelable(this.betssonResponse, flags);
        dest.writeParcelable(this.noviCashResponse, flags);
        dest.writeParcelable(this.parkChaniaResponse, flags);
    }

    /**
     * Must read in exactly the order writeToParcel writes. Each call passes the class loader of
     * the expected type so the platform can find that type's CREATOR.
     */
    protected SecondReceipt(Parcel in) {
        this.product = in.readParcelable(Product.class.getClassLoader());
        this.vivaOnlineResponse = in.readParcelable(VivaOnlineResponse.class.getClassLoader());
        this.billingResponse = in.readParcelable(BillingResponse.class.getClassLoader());
        this.topupVoucherResponse = in.readParcelable(TopupVoucherResponse.class.getClassLoader());
        this.parkPalOnlineResponse = in.readParcelable(ParkPalOnlineResponse.class.getClassLoader());
        this.ticket365Responce= in.readParcelable(Ticket365Responce.class.getClassLoader());
        this.parkAgrResponse = in.readParcelable(ParkAgrinioResponse.class.getClassLoader());
        this.parkNaupaktosResponse = in.readParcelable(ParkNaupaktosResponse.class.getClassLoader());
        this.cashtoCodeOktoResponse = in.readParcelable(CashtoCodeOktoResponse.class.getClassLoader());
        this.oktoWalletResponse = in.readParcelable(OktoWalletResponse.class.getClassLoader());
        this.betssonResponse = in.readParcelable(BetssonResponse.class.getClassLoader());
        this.noviCashResponse = in.readParcelable(NoviCashResponse.class.getClassLoader());
        this.parkChaniaResponse = in.readParcelable(ParkChaniaResponse.class.getClassLoader());
    }

    public static final Creator<SecondReceipt> CREATOR = new Creator<SecondReceipt>() {
        @Override
        public SecondReceipt createFromParcel(Parcel source) {
            return new SecondReceipt(source);
        }

        @Override
        public SecondReceipt[] newArray(int size) {
            return new SecondReceipt[size];
        }
    };
}
