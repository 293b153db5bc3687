package app.airtime.core;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import airtime.model.Promo;
import airtime.model.ReversalRecord;
import airtime.model.TopupRecord;

public class RealmHelper {
    private static RealmConfiguration realmConfiguration;

    public static void clearPromos() {
        Realm realm = getRealm();
        realm.a();
        realm.m0(Promo.class);
        realm.h();
    }

    public static void clearReversalRecords() {
        Realm realm = getRealm();
        realm.a();
        realm.m0(ReversalRecord.class);
        realm.h();
    }

    private static RealmConfiguration createRealmConfiguration() {
        if (realmConfiguration == null) {
            RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
            builder.b();

            // Encryption key built from a hashed seed followed by the hash of that hash
            String hash = ReceiptFormat.md5Hex("REALM_KEY_SEED");
            if (!TextUtils.isEmpty(hash)) {
                builder.encryptionKey((hash + ReceiptFormat.md5Hex(hash)).getBytes());
            }

            realmConfiguration = builder.a();
        }

        return realmConfiguration;
    }

    public static Realm getRealm() {
        return Realm.getInstance(createRealmConfiguration());
    }

    public static TopupRecord getTopupRecord() {
        return getRealm().x0(TopupRecord.class).h();
    }

    public static Promo getPromo() {
        return getRealm().x0(Promo.class).h();
    }

    public static ReversalRecord getReversalRecord() {
        return getRealm().x0(ReversalRecord.class).h();
    }

    public static void saveTopupRecord(TopupRecord topupRecord) {
        Realm realm = getRealm();
        realm.a();
        realm.m0(TopupRecord.class);
        realm.u0(topupRecord);
        realm.h();
    }

    public static void savePromo(Promo promo) {
        Realm realm = getRealm();
        realm.a();
        realm.m0(Promo.class);
        realm.u0(promo);
        realm.h();
    }

    public static void saveReversalRecord(ReversalRecord reversalRecord) {
        Realm realm = getRealm();
        realm.a();
        realm.u0(reversalRecord);
        realm.h();
    }
}
