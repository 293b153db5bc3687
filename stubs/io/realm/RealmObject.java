// Stand-in for io.realm.RealmObject (realm-android-library): the base class of the models that the
// stand-in Realm stores.
package io.realm;

public abstract class RealmObject {
}
