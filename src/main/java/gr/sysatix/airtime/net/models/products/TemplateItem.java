/*
 * A single key/value string pair inside a Templates list, filled by Gson from the "key" and
 * "value" JSON keys and stored by Realm. Nothing here requires keys to be unique or values to be
 * non-null. Its methods only get and set fields through the Realm proxy interface.
 */
package gr.sysatix.airtime.net.models.products;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.gr_sysatix_airtime_net_models_products_TemplateItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class TemplateItem extends RealmObject implements gr_sysatix_airtime_net_models_products_TemplateItemRealmProxyInterface {

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;

    public TemplateItem() {

        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

    }

    @Override
    public String realmGet$key() { return key; }

    @Override
    public String realmGet$value() { return value; }

    public void realmSet$key(String key) { this.key = key; }

    public void realmSet$value(String value) { this.value = value; }
}
