// Stand-in for Realm's generated proxy interface of gr.sysatix.airtime.net.models.products.TemplateItem
// (gr_sysatix_airtime_net_models_products_TemplateItemRealmProxyInterface), under the name the model implements,
// with the accessors the model overrides.
package io.realm;

public interface g2_2 {
    String realmGet$key();

    String realmGet$value();
}
