// Stand-in for Realm's generated proxy interface of gr.sysatix.airtime.net.models.products.ItemList
// (gr_sysatix_airtime_net_models_products_ItemListRealmProxyInterface), under the name the model implements,
// with the accessors the model overrides.
package io.realm;

public interface s1_2 {
    RealmList realmGet$items();
}
