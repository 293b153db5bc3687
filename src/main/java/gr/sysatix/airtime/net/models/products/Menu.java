/*
 * Describes one menu entry persisted through Realm: page, group, name and image strings plus a
 * list of Product records, each field filled from the JSON key of the same name. Every field is
 * reached through realmGet$ and realmSet$ accessors, which a Realm proxy subclass replaces for
 * stored objects.
 */
package gr.sysatix.airtime.net.models.products;

import com.google.gson.annotations.SerializedName;

import io.realm.gr_sysatix_airtime_net_models_products_MenuRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmList;

public class Menu extends RealmObject implements gr_sysatix_airtime_net_models_products_MenuRealmProxyInterface {

    @SerializedName("page")
    public String page;

    @SerializedName("group")
    public String group;

    @SerializedName("name")
    public String name;

    @SerializedName("image")
    public String image;

    @SerializedName("product")
    public RealmList<Product> product;

    public Menu() {
        // Realm proxies set up their object context on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Set through the accessor rather than the field, so a proxy subclass's overriding setter
        // handles the initial null; product stays null until something assigns a list.
        realmSet$product(null);
    }

    @Override
    public String realmGet$group() {
        return group;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$page() {
        return page;
    }

    /**
     * Returns a raw RealmList, so callers get no Product element type without a cast.
     */
    @Override
    public RealmList realmGet$product() {
        return product;
    }

    public void realmSet$group(String group) {
        this.group = group;
    }

    public void realmSet$image(String image) {
        this.image = image;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$page(String page) {
        this.page = page;
    }

    public void realmSet$product(RealmList product) {
        this.product = product;
    }

}
