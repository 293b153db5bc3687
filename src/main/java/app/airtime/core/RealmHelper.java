/*
 * Gives static access to a Realm database holding promos, reversal records and top-up records,
 * encrypted when a key can be derived. Each method opens a Realm through getRealm, using one
 * configuration that is built on first use and then kept. Writes run inside a transaction.
 * savePromo and saveTopupRecord replace every existing row so that one of each remains, while
 * saveReversalRecord appends. The getters return the first row or null.
 */
package app.airtime.core;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import airtime.model.Promo;
import airtime.model.ReversalRecord;
import airtime.model.TopupRecord;

public class RealmHelper {
    /**
     * Built once and shared, so every Realm opened here uses the same file, schema and key.
     */
    private static RealmConfiguration realmConfiguration;

    public static void clearPromos() {
        Realm realm = getRealm();
        realm.beginTransaction();
        realm.delete(Promo.class);
        realm.commitTransaction();
    }

    public static void clearReversalRecords() {
        Realm realm = getRealm();
        realm.beginTransaction();
        realm.delete(ReversalRecord.class);
        realm.commitTransaction();
    }

    private static RealmConfiguration createRealmConfiguration() {
        if (realmConfiguration == null) {
            RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
            // On a schema change the stored database is deleted instead of migrated, and all saved
            // records are lost.
            builder.deleteRealmIfMigrationNeeded();

            // Encryption key built from a hashed seed followed by the hash of that hash
            String hash = ReceiptFormat.md5Hex("REALM_KEY_SEED");
            // With an empty hash no key is set and the database opens unencrypted. Realm accepts
            // only 64-byte keys, so the combined string must encode to exactly 64 bytes.
            if (!TextUtils.isEmpty(hash)) {
                builder.encryptionKey((hash + ReceiptFormat.md5Hex(hash)).getBytes());
            }

            realmConfiguration = builder.build();
        }

        return realmConfiguration;
    }

    public static Realm getRealm() {
        return Realm.getInstance(createRealmConfiguration());
    }

    public static TopupRecord getTopupRecord() {
        // The returned object is managed by the Realm instance it came from.
        return getRealm().where(TopupRecord.class).findFirst();
    }

    public static Promo getPromo() {
        return getRealm().where(Promo.class).findFirst();
    }

    public static ReversalRecord getReversalRecord() {
        return getRealm().where(ReversalRecord.class).findFirst();
    }

    public static void saveTopupRecord(TopupRecord topupRecord) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // Deleting first keeps at most one TopupRecord stored.
        realm.delete(TopupRecord.class);
        realm.insert(topupRecord);
        realm.commitTransaction();
    }

    public static void savePromo(Promo promo) {
        Realm realm = getRealm();
        realm.beginTransaction();
        realm.delete(Promo.class);
        realm.insert(promo);
        realm.commitTransaction();
    }

    public static void saveReversalRecord(ReversalRecord reversalRecord) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // Nothing is deleted here, so records build up until clearReversalRecords, while
        // getReversalRecord reads only the first.
        realm.insert(reversalRecord);
        realm.commitTransaction();
    }
}
