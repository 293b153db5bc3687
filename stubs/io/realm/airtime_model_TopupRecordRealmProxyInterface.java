// Stand-in for Realm's generated proxy interface of airtime.model.TopupRecord,
// with the accessors the model overrides.
package io.realm;

import gr.sysatix.airtime.net.models.products.Product;
import gr.sysatix.airtime.net.models.products.TopupVoucher;

public interface airtime_model_TopupRecordRealmProxyInterface {
    TopupVoucher realmGet$topupResponse();

    Product realmGet$product();
}
