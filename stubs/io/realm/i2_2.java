// Stand-in for Realm's generated proxy interface of gr.sysatix.airtime.net.models.products.Templates
// (gr_sysatix_airtime_net_models_products_TemplatesRealmProxyInterface), under the name the model implements,
// with the accessors the model overrides.
package io.realm;

public interface i2_2 {
    RealmList realmGet$items();
}
