/*
 * TopupRecord is a Realm-storable pairing of the product that was topped up with the voucher
 * returned for it, and Gson maps it from the keys "product" and "topupResponse". The two-argument
 * constructor stores both references, and the no-argument constructor leaves them null for Realm
 * or Gson. copyProduct builds a separate Product from the stored one, reading each value through
 * its realmGet$ accessor.
 */
package airtime.model;

import gr.sysatix.airtime.net.models.products.Product;
import gr.sysatix.airtime.net.models.products.TopupVoucher;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.airtime_model_TopupRecordRealmProxyInterface;

/**
 * Pojo that holds the information of a simple transaction.
 */
public class TopupRecord extends RealmObject implements airtime_model_TopupRecordRealmProxyInterface {

    /**
     * Gson fills this field from the JSON key "product"; it may be null after the no-argument
     * constructor.
     */
    @com.google.gson.annotations.SerializedName("product")
    public Product product;

    /**
     * This is the voucher from the top-up response, keyed "topupResponse" in JSON.
     */
    @com.google.gson.annotations.SerializedName("topupResponse")
    public TopupVoucher topupResponse;

    public TopupRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Both arguments are stored as given, so null is accepted here and only fails later in
     * copyProduct.
     */
    public TopupRecord(Product product, TopupVoucher voucher) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setProduct(product);
        setTopupResponse(voucher);
    }

    @Override
    public TopupVoucher realmGet$topupResponse() {
        return this.topupResponse;
    }

    /**
     * Requires a non-null product, because every line dereferences realmGet$product(). The result
     * is a new Product instance that receives 14 values through the realmSet$ setters plus
     * extraInfo, so changes to the copy's fields do not touch the stored product.
     */
    public Product copyProduct() {
        Product p = new Product();

        p.realmSet$topupId(realmGet$product().realmGet$topupId());
        p.realmSet$name(realmGet$product().realmGet$name());
        p.realmSet$buttonText(realmGet$product().realmGet$buttonText());
        p.realmSet$barcode(realmGet$product().realmGet$barcode());
        p.realmSet$template(realmGet$product().realmGet$template());
        p.realmSet$logo(realmGet$product().realmGet$logo());
        p.realmSet$winbank(realmGet$product().realmGet$winbank());
        p.realmSet$billerId(realmGet$product().realmGet$billerId());
        p.realmSet$group(realmGet$product().realmGet$group());
        p.realmSet$image(realmGet$product().realmGet$image());
        p.realmSet$visibleFields(realmGet$product().realmGet$visibleFields());
        p.realmSet$requiredFields(realmGet$product().realmGet$requiredFields());
        p.realmSet$merchantInfo(realmGet$product().realmGet$merchantInfo());
        p.realmSet$actionKey(realmGet$product().realmGet$actionKey());
        // extraInfo has no accessor here, so it is copied by direct field access, reading the
        // field of whatever object realmGet$product() returns.
        p.extraInfo = realmGet$product().extraInfo;
        return p;
    }

    @Override
    public Product realmGet$product() {
        return this.product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setTopupResponse(TopupVoucher topupResponse) {
        this.topupResponse = topupResponse;
    }

}
