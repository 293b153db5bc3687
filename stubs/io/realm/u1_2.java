// Stand-in for Realm's generated proxy interface of gr.sysatix.airtime.net.models.products.Item
// (gr_sysatix_airtime_net_models_products_ItemRealmProxyInterface), under the name the model implements,
// with the accessors the model overrides.
package io.realm;

public interface u1_2 {
    String realmGet$key();

    String realmGet$value();
}
