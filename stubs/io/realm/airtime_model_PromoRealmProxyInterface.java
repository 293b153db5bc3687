// Stand-in for Realm's generated proxy interface of airtime.model.Promo,
// with the accessors the model overrides.
package io.realm;

public interface airtime_model_PromoRealmProxyInterface {
    String realmGet$id();

    String realmGet$imageBase64();
}
