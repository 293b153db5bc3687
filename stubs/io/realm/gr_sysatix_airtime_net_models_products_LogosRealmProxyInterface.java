// Stand-in for Realm's generated proxy interface of gr.sysatix.airtime.net.models.products.Logos,
// with the accessors the model overrides.
package io.realm;

public interface gr_sysatix_airtime_net_models_products_LogosRealmProxyInterface {
    RealmList realmGet$items();
}
