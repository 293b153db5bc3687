// Stand-in for Realm's generated proxy interface of gr.sysatix.airtime.net.models.products.Menu
// (gr_sysatix_airtime_net_models_products_MenuRealmProxyInterface), under the name the model implements,
// with the accessors the model overrides.
package io.realm;

public interface a2_2 {
    String realmGet$group();

    String realmGet$image();

    String realmGet$name();

    String realmGet$page();

    RealmList realmGet$product();
}
