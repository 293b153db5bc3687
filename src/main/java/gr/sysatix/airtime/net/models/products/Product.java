/*
 * A catalog product that Gson fills from JSON, Realm stores, and Android passes between components
 * as a Parcelable. Its string fields are read from the JSON keys named in the annotations. getType
 * and the is* predicates decide what kind of product it is, either from which of topupId,
 * actionKey and billerId are non-empty or by exact match against fixed literals. writeToParcel and
 * the Parcel constructor are a matched pair that must handle the same fields in the same order.
 * Field access goes through the realmGet$/realmSet$ methods. extraInfo is marked @Ignore, so Realm
 * does not store it, yet it still travels in the Parcel.
 */
package gr.sysatix.airtime.net.models.products;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import gr.sysatix.airtime.models.ExtraInfo;

import io.realm.RealmObject;
import io.realm.gr_sysatix_airtime_net_models_products_ProductRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Product extends RealmObject implements Parcelable, gr_sysatix_airtime_net_models_products_ProductRealmProxyInterface {
    @SerializedName("image")
    public String image;

    @SerializedName("barcode")
    public String barcode;

    @SerializedName("name")
    public String name;

    @SerializedName("winbank")
    public String winbank;

    @SerializedName("logo")
    public String logo;

    @SerializedName("buttonText")
    public String buttonText;

    @SerializedName("merchantInfo")
    public String merchantInfo;

    @SerializedName("template")
    public String template;

    @SerializedName("topupId")
    public String topupId;

    @SerializedName("visibleFields")
    public String visibleFields;

    @SerializedName("requiredFields")
    public String requiredFields;

    @SerializedName("billerId")
    public String billerId;

    @SerializedName("actionKey")
    public String actionKey;

    @SerializedName("group")
    public String group;

    /**
     * This field has no SerializedName key, unlike the fields above. It is still carried through the Parcel
     * by writeValue/readValue.
     */
    @io.realm.annotations.Ignore public ExtraInfo extraInfo;

    /**
     * The literal is on the left, so a null actionKey returns false instead of throwing. The match
     * is exact and case-sensitive, so the key ending in "_Pin" fails here and only
     * isParkingAgrinioWallet accepts it.
     */
    public boolean isParkingAgrinio() {
        return "Park_Agrinio".equals(realmGet$actionKey());
    }

    /**
     * getType returns only TOP_UP, ONLINE_TOP_UP, BILLING or UNKNOWN. Nothing in this class
     * produces ACS.
     */
    public enum Type {
        TOP_UP,
        ONLINE_TOP_UP,
        BILLING,
        ACS,
        UNKNOWN
    }

    /**
     * Every model constructor here runs this RealmObjectProxy check first, before any field is set.
     */
    public Product() {

        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

    }

    /**
     * Checks run in a fixed order. A non-empty topupId with an empty actionKey gives TOP_UP, and a
     * non-empty topupId with a non-empty actionKey gives ONLINE_TOP_UP. Only when topupId is empty
     * does a non-empty billerId give BILLING, and anything else is UNKNOWN. Example: topupId "7"
     * with actionKey null gives TOP_UP, while topupId null with billerId "140" gives BILLING.
     */
    public Type getType() {

        // TextUtils.isEmpty treats null and "" the same, so a missing JSON key and an empty string
        // classify alike.
        if (!TextUtils.isEmpty(realmGet$topupId()) && TextUtils.isEmpty(realmGet$actionKey())) {
            return Type.TOP_UP;
        } else if (!TextUtils.isEmpty(realmGet$topupId()) && !TextUtils.isEmpty(realmGet$actionKey())) {
            return Type.ONLINE_TOP_UP;
        } else if (!TextUtils.isEmpty(realmGet$billerId())) {
            return Type.BILLING;
        }

        return Type.UNKNOWN;
    }

    /**
     * Each predicate of this form compares actionKey with one fixed literal, case-sensitively and
     * null-safely. Because actionKey holds a single value, at most one of them is true at a time.
     * They do not consult getType.
     */
    public boolean isBetssonPayment(){ return "Betsson_Payment".equals(realmGet$actionKey()); }

    public boolean isOktoPayments(){ return "Stoiximan_Payment".equals(realmGet$actionKey()); }

    public boolean isCashToCode(){ return "Funanga_Payment".equals(realmGet$actionKey()); }

    public boolean isVivaPayments(){ return "Viva_Payment".equals(realmGet$actionKey()); }

    public boolean isPaysafeDirect(){ return "Paysafe_Direct".equals(realmGet$actionKey()); }

    public boolean isPaysafeCash(){ return "Paysafe_Cash".equals(realmGet$actionKey()); }

    public boolean isOktoWallet(){ return "Okto_P2M_Payment".equals(realmGet$actionKey()); }

    public boolean isParkingChania(){ return "Park_Chania".equals(realmGet$actionKey()); }

    public boolean isParkingAgrinioWallet(){ return "Park_Agrinio_Pin".equals(realmGet$actionKey()); }

    /**
     * This predicate tests template rather than actionKey, so it can be true together with any of
     * the actionKey predicates.
     */
    public boolean isPsn() {return "psn".equals(realmGet$template()); }

    public boolean isParkingNaupaktou() {return "ParkNet_Payment".equals(realmGet$actionKey()); }

    public boolean isTicket365Payments() {return "Ticket365_Payment".equals(realmGet$actionKey()); }

    public boolean isParkPalPayments() {return "ParkPal_Payment".equals(realmGet$actionKey()); }

    public boolean isNoviCashPayment() {return "NoviCash_Payment".equals(realmGet$actionKey()); }

    public boolean isCash2CodePayment() {return "Cash2Code_Payment".equals(realmGet$actionKey()); }

    /**
     * This is an exact string comparison, so "0140" or " 140" does not match. When it is true
     * billerId is non-empty, and getType gives BILLING unless topupId is also set.
     */
    public boolean isVehicleExerciseDutyPayments() {return "140".equals(realmGet$billerId()); }

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel stores values without field names, so Product(Parcel) must read them back in
     * exactly this order. A new field has to be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(realmGet$topupId());
        dest.writeString(realmGet$name());
        dest.writeString(realmGet$buttonText());
        dest.writeString(realmGet$barcode());
        dest.writeString(realmGet$template());
        dest.writeString(realmGet$logo());
        dest.writeString(realmGet$winbank());
        dest.writeString(realmGet$billerId());
        dest.writeString(realmGet$group());
        dest.writeString(realmGet$image());
        dest.writeString(realmGet$visibleFields());
        dest.writeString(realmGet$requiredFields());
        dest.writeString(realmGet$actionKey());
        dest.writeString(realmGet$merchantInfo());
        // writeValue writes a type tag before the value, so a null extraInfo comes back as null.
        // The ExtraInfo type must be one that Parcel can marshal, otherwise writeValue throws at
        // runtime.
        dest.writeValue(extraInfo);

    }

    /**
     * Reads mirror writeToParcel one to one. If two reads are swapped, the values land in the
     * wrong fields with no error; for example, name would end up in topupId.
     */
    protected Product(Parcel in) {

        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        realmSet$topupId(in.readString());
        realmSet$name(in.readString());
        realmSet$buttonText(in.readString());
        realmSet$barcode(in.readString());
        realmSet$template(in.readString());
        realmSet$logo(in.readString());
        realmSet$winbank(in.readString());
        realmSet$billerId(in.readString());
        realmSet$group(in.readString());
        realmSet$image(in.readString());
        realmSet$visibleFields(in.readString());
        realmSet$requiredFields(in.readString());
        realmSet$actionKey(in.readString());
        realmSet$merchantInfo(in.readString());
        // The class loader lets readValue rebuild the tagged object. The cast throws
        // ClassCastException if the value written in that slot was not an ExtraInfo.
        extraInfo = (ExtraInfo) in.readValue(ExtraInfo.class.getClassLoader());


    }

    /**
     * Android finds this static field by the name CREATOR when unparcelling a Product.
     * createFromParcel delegates to the protected constructor, and newArray returns an array
     * filled with nulls.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * These getters implement the Realm proxy interface. All logic in the class reads through them
     * rather than the fields, so an override in a RealmObjectProxy subclass takes effect.
     */
    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$barcode() {
        return barcode;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$winbank() {
        return winbank;
    }

    @Override
    public String realmGet$logo() {
        return logo;
    }

    @Override
    public String realmGet$buttonText() {
        return buttonText;
    }

    @Override
    public String realmGet$merchantInfo() {
        return merchantInfo;
    }

    @Override
    public String realmGet$template() {
        return template;
    }

    @Override
    public String realmGet$topupId() {
        return topupId;
    }

    @Override
    public String realmGet$visibleFields() {
        return visibleFields;
    }

    @Override
    public String realmGet$requiredFields() {
        return requiredFields;
    }

    @Override
    public String realmGet$billerId() {
        return billerId;
    }

    @Override
    public String realmGet$actionKey() {
        return actionKey;
    }

    @Override
    public String realmGet$group() {
        return group;
    }

    /**
     * The setters only assign. They do no validation or trimming and accept null.
     */
    public void realmSet$image(String image) {
        this.image = image;
    }

    public void realmSet$barcode(String barcode) {
        this.barcode = barcode;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$winbank(String winbank) {
        this.winbank = winbank;
    }

    public void realmSet$logo(String logo) {
        this.logo = logo;
    }

    public void realmSet$buttonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void realmSet$merchantInfo(String merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public void realmSet$template(String template) {
        this.template = template;
    }

    public void realmSet$topupId(String topupId) {
        this.topupId = topupId;
    }

    public void realmSet$visibleFields(String visibleFields) {
        this.visibleFields = visibleFields;
    }

    public void realmSet$requiredFields(String requiredFields) {
        this.requiredFields = requiredFields;
    }

    public void realmSet$billerId(String billerId) {
        this.billerId = billerId;
    }

    public void realmSet$actionKey(String actionKey) {
        this.actionKey = actionKey;
    }

    public void realmSet$group(String group) {
        this.group = group;
    }
}
