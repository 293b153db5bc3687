/*
 * ReversalRecord is a Realm-storable record of a reversal request, holding an id, a request
 * number, the device guid and the date on which the record was created. The two-argument
 * constructor fills all four fields, reading the device id from the application's preferences
 * singleton. The no-argument constructor leaves every field null so that Realm or Gson can fill
 * them.
 */
package airtime.model;

import android.text.TextUtils;

import gr.sysatix.airtime.Airtime;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.airtime_model_ReversalRecordRealmProxyInterface;

import app.airtime.core.RandomIdGenerator;

/**
 * Pojo that holds the information of a simple transaction.
 */
public class ReversalRecord extends RealmObject implements airtime_model_ReversalRecordRealmProxyInterface {

    @com.google.gson.annotations.SerializedName("id")
    public String id;

    @com.google.gson.annotations.SerializedName("reversalDate")
    public String reversalDate;

    @com.google.gson.annotations.SerializedName("reqNo")
    public String reqNo;

    @com.google.gson.annotations.SerializedName("guid")
    public String guid;

    /**
     * Used by Realm or Gson; every field stays null until it is set or deserialized.
     */
    public ReversalRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The Airtime instance must already hold its preferences before this runs, or the getDeviceId
     * call fails.
     */
    public ReversalRecord(String id, String reqNo) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(id);
        // TextUtils.isEmpty treats both null and "" as empty, so either one gets a newly generated
        // random request number.
        realmSet$reqNo(TextUtils.isEmpty(reqNo) ? RandomIdGenerator.generateRandomId() : reqNo);
        setGuid(Airtime.getInstance().preferences.getDeviceId());
        // The date is stored as text in day/month/four-digit-year form with no time part, using
        // the device's default locale and clock at construction.
        this.reversalDate = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault()).format(new java.util.Date());
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$reversalDate() {
        return this.reversalDate;
    }

    @Override
    public String realmGet$guid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$reqNo() {return this.reqNo;}

    public void realmSet$reqNo(String reqNo) {this.reqNo = reqNo;}
}
