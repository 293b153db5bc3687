// Stand-in for Realm's generated proxy interface of gr.sysatix.airtime.net.models.products.Menu,
// with the accessors the model overrides.
package io.realm;

public interface gr_sysatix_airtime_net_models_products_MenuRealmProxyInterface {
    String realmGet$group();

    String realmGet$image();

    String realmGet$name();

    String realmGet$page();

    RealmList realmGet$product();
}
