/*
 * Wraps a Realm list of Item key and value pairs, read from the JSON key item and persisted
 * through Realm.
 */
package gr.sysatix.airtime.net.models.products;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.gr_sysatix_airtime_net_models_products_ItemListRealmProxyInterface;
import io.realm.RealmList;

@SuppressWarnings("unused")
public class ItemList extends RealmObject implements gr_sysatix_airtime_net_models_products_ItemListRealmProxyInterface {

    @SerializedName("item")
    public RealmList<Item> items;

    public ItemList() {
        // Realm proxies set up their object context on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Assigned through the accessor, not the field, so a proxy subclass's overriding setter
        // handles the initial null.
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
