// Stand-in for Realm's generated proxy interface of gr.sysatix.airtime.net.models.products.Root,
// with the accessors the model overrides.
package io.realm;

import gr.sysatix.airtime.net.models.products.Images;
import gr.sysatix.airtime.net.models.products.Logos;
import gr.sysatix.airtime.net.models.products.Templates;

public interface gr_sysatix_airtime_net_models_products_RootRealmProxyInterface {
    String realmGet$version();

    String realmGet$candidate();

    String realmGet$columns();

    String realmGet$rows();

    RealmList realmGet$menu();

    Images realmGet$images();

    Logos realmGet$logos();

    Templates realmGet$templates();
}
