/*
 * A plain Gson wrapper for the JSON "root" object; it is not a RealmObject, so only Root and below
 * are stored.
 */
package gr.sysatix.airtime.net.models.products;

import com.google.gson.annotations.SerializedName;

public class ProductsCatalog {

    @SerializedName("root")
    public Root root;

}
