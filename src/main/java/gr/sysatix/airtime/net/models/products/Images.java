/*
 * Wraps a Realm list of ImageItem entries, read from the JSON key item and persisted through
 * Realm.
 */
package gr.sysatix.airtime.net.models.products;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.gr_sysatix_airtime_net_models_products_ImagesRealmProxyInterface;
import io.realm.RealmList;

public class Images extends RealmObject implements gr_sysatix_airtime_net_models_products_ImagesRealmProxyInterface {

    @SerializedName("item")
    public RealmList<ImageItem> items;

    public Images() {
        // Realm proxies set up their object context on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Goes through the setter instead of the field so that, on a proxy subclass, the
        // overriding setter receives the initial null.
        realmSet$items(null);
    }

    @Override
    public RealmList realmGet$items() {
        return items;
    }

    public void realmSet$items(RealmList items) {
        this.items = items;
    }

}
