// Stand-in for Realm's generated proxy interface of airtime.model.ReversalRecord
// (airtime_model_ReversalRecordRealmProxyInterface), under the name the model implements,
// with the accessors the model overrides.
package io.realm;

public interface q2_2 {
    String realmGet$id();

    String realmGet$reversalDate();

    String realmGet$guid();

    String realmGet$reqNo();
}
