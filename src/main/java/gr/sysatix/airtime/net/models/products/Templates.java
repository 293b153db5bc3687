/*
 * A Realm-stored list of TemplateItem entries, filled by Gson. Its only state is that list, which
 * starts as null. The getter and setter pass the list through unchanged.
 */
package gr.sysatix.airtime.net.models.products;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.gr_sysatix_airtime_net_models_products_TemplatesRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmList;

public class Templates extends RealmObject implements gr_sysatix_airtime_net_models_products_TemplatesRealmProxyInterface {

    /**
     * The JSON key is the singular "item" while the field is named items. Changing the annotation
     * breaks the mapping.
     */
    @SerializedName("item")
    public RealmList<TemplateItem> items;

    /**
     * items stays null until Gson or Realm assigns a list, so callers must check for null before
     * iterating.
     */
    public Templates() {

        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        realmSet$items(null);

    }

    @Override
    public RealmList realmGet$items() { return items; }

    public void realmSet$items(RealmList items) { this.items = items; }
}
