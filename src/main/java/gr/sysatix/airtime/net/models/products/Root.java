/*
 * The top node of the product catalog, mapped by Gson from the "root" object and stored by Realm.
 * It holds version text, a candidate flag, column and row counts kept as strings, a menu list, and
 * the Images, Logos and Templates objects. isCandidate interprets the flag. The remaining methods
 * only get and set fields through the Realm proxy interface.
 */
package gr.sysatix.airtime.net.models.products;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.gr_sysatix_airtime_net_models_products_RootRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmList;

public class Root extends RealmObject implements gr_sysatix_airtime_net_models_products_RootRealmProxyInterface {

    @SerializedName("version")
    public String version;

    @SerializedName("candidate")
    public String candidate;

    /**
     * columns and rows are kept as text. They must be parsed before any arithmetic, and
     * Integer.parseInt throws on null or non-numeric values.
     */
    @SerializedName("columns")
    public String columns;

    @SerializedName("rows")
    public String rows;

    @SerializedName("menu")
    public RealmList<Menu> menu;

    @SerializedName("images")
    public Images images;

    @SerializedName("logos")
    public Logos logos;

    @SerializedName("templates")
    public Templates templates;

    /**
     * menu is explicitly set to null after the proxy check. It stays null until Gson or Realm
     * assigns a list, so callers must check for null before iterating.
     */
    public Root() {

        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        realmSet$menu(null);

    }

    /**
     * Only the exact text "True" counts. "true", "TRUE" and null all return false.
     */
    public boolean isCandidate() {
        return "True".equals(realmGet$candidate());
    }

    @Override
    public String realmGet$version() {
        return version;
    }

    @Override
    public String realmGet$candidate() {
        return candidate;
    }

    @Override
    public String realmGet$columns() {
        return columns;
    }

    @Override
    public String realmGet$rows() {
        return rows;
    }

    /**
     * Returns the raw RealmList type required by the interface signature. The Menu element type
     * exists only on the field declaration.
     */
    @Override
    public RealmList realmGet$menu() {
        return menu;
    }

    @Override
    public Images realmGet$images() {
        return images;
    }

    @Override
    public Logos realmGet$logos() {
        return logos;
    }

    @Override
    public Templates realmGet$templates() {
        return templates;
    }

    public void realmSet$version(String version) {
        this.version = version;
    }

    public void realmSet$candidate(String candidate) {
        this.candidate = candidate;
    }

    public void realmSet$columns(String columns) {
        this.columns = columns;
    }

    public void realmSet$rows(String rows) {
        this.rows = rows;
    }

    public void realmSet$menu(RealmList menu) {
        this.menu = menu;
    }

    public void realmSet$images(Images images) {
        this.images = images;
    }

    public void realmSet$logos(Logos logos) {
        this.logos = logos;
    }

    public void realmSet$templates(Templates templates) {
        this.templates = templates;
    }
}
