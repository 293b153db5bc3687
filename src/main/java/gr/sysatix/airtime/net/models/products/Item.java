/*
 * Stores one generic key and value string pair, filled from JSON keys of the same names and
 * persisted through Realm; ItemList collects these.
 */
package gr.sysatix.airtime.net.models.products;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.gr_sysatix_airtime_net_models_products_ItemRealmProxyInterface;

public class Item extends RealmObject implements gr_sysatix_airtime_net_models_products_ItemRealmProxyInterface {

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;

    public Item() {
        // Realm proxies set up their object context on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * On an unmanaged instance these accessors just touch the fields; a Realm proxy subclass
     * replaces them so reads and writes reach the stored object.
     */
    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    public void realmSet$value(String value) {
        this.value = value;
    }

}
