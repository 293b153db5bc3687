// Stand-in for Realm's generated proxy interface of airtime.model.Promo
// (airtime_model_PromoRealmProxyInterface), under the name the model implements,
// with the accessors the model overrides.
package io.realm;

public interface o2_2 {
    String realmGet$id();

    String realmGet$imageBase64();
}
