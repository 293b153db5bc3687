// Stand-in for io.realm.Realm (realm-android-library), whose native store cannot run on a JVM.
// Each configuration's objects are kept in memory, one table per model class. Storing an object
// also stores the model objects it links to (fields and RealmList elements), as Realm does.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.Ignore;

public class Realm {
    private static final Map<String, Realm> instances = new HashMap<>();
    static Context applicationContext;

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext();
    }

    /**
     * Every configuration naming the same file, in the app's files folder as Realm keeps it, shares one store.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        String file = new java.io.File(applicationContext.getFilesDir(), configuration.getRealmFileName()).getPath();
        Realm realm = instances.get(file);
        if (realm == null) {
            realm = new Realm();
            instances.put(file, realm);
        }
        return realm;
    }

    /**
     * Blocks while another thread holds the write transaction.
     */
    public void beginTransaction() {
        // A second beginTransaction on the same thread only holds the lock again here, where Realm
        // throws IllegalStateException, and a single commit then leaves it held.
        writeLock.lock();
    }

    public void commitTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changes cannot be committed if no transaction is active.");
        }
        writeLock.unlock();
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        table(clazz).clear();
    }

    public synchronized void insert(RealmObject object) {
        checkInTransaction();
        store(object, new IdentityHashMap<Object, Boolean>());
    }

    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        store(object, new IdentityHashMap<Object, Boolean>());
        // The caller's own object is stored and returned, where Realm returns a new managed copy,
        // so later changes to it, even outside a transaction, show up in queries.
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * A snapshot of the class's table, so that later writes do not change a query's results.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
        return new ArrayList<>((List<E>) table(clazz));
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void store(RealmObject object, IdentityHashMap<Object, Boolean> seen) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (seen.put(object, Boolean.TRUE) != null) {
            return;
        }
        List<RealmObject> table = table(object.getClass());
        boolean stored = false;
        for (RealmObject row : table) {
            stored |= row == object;
        }
        // An object already in its table is matched by identity and not added again, where Realm
        // writes another row for an unmanaged object stored twice.
        if (!stored) {
            table.add(object);
        }
        for (Class<?> c = object.getClass(); c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                Object value = RealmQuery.read(field, object);
                if (value instanceof RealmObject) {
                    store((RealmObject) value, seen);
                } else if (value instanceof RealmList) {
                    for (Object element : (RealmList<?>) value) {
                        if (element instanceof RealmObject) {
                            store((RealmObject) element, seen);
                        }
                    }
                }
            }
        }
    }
}
