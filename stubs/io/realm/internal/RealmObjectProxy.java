// Stand-in for io.realm.internal.RealmObjectProxy (realm-android-library): the interface of the
// proxy subclasses Realm generates for managed objects. The stand-in makes no proxies, so models
// never implement it and their constructors skip the call.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
