// Stand-in for io.realm.RealmList (realm-android-library): the list type of a model's to-many link.
// Like an unmanaged RealmList it is a plain list; the stand-in Realm stores its model elements
// together with the object that holds it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
