// Stand-in for Realm's generated proxy interface of gr.sysatix.airtime.net.models.products.Product,
// with the accessors the model overrides.
package io.realm;

public interface gr_sysatix_airtime_net_models_products_ProductRealmProxyInterface {
    String realmGet$image();

    String realmGet$barcode();

    String realmGet$name();

    String realmGet$winbank();

    String realmGet$logo();

    String realmGet$buttonText();

    String realmGet$merchantInfo();

    String realmGet$template();

    String realmGet$topupId();

    String realmGet$visibleFields();

    String realmGet$requiredFields();

    String realmGet$billerId();

    String realmGet$actionKey();

    String realmGet$group();
}
