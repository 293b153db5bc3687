// Stand-in for Realm's generated proxy interface of airtime.model.ReversalRecord,
// with the accessors the model overrides.
package io.realm;

public interface airtime_model_ReversalRecordRealmProxyInterface {
    String realmGet$id();

    String realmGet$reversalDate();

    String realmGet$guid();

    String realmGet$reqNo();
}
