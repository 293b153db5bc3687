// Stand-in for Realm's generated proxy interface of airtime.model.TopupRecord
// (airtime_model_TopupRecordRealmProxyInterface), under the name the model implements,
// with the accessors the model overrides.
package io.realm;

import gr.sysatix.airtime.net.models.products.Product;
import gr.sysatix.airtime.net.models.products.TopupVoucher;

public interface m2_2 {
    TopupVoucher realmGet$topupResponse();

    Product realmGet$product();
}
