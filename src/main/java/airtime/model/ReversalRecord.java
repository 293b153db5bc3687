package airtime.model;

import android.text.TextUtils;

import gr.sysatix.airtime.Airtime;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.q2_2;

import app.airtime.core.RandomIdGenerator;

/**
 * Pojo that holds the information of a simple transaction.
 */
public class ReversalRecord extends RealmObject implements q2_2 {

    @json.JsonName("id")
    public String id;

    @json.JsonName("reversalDate")
    public String reversalDate;

    @json.JsonName("reqNo")
    public String reqNo;

    @json.JsonName("guid")
    public String guid;

    public ReversalRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * A null or empty reqNo is replaced by a newly generated random id. The guid is read from the
     * device identity at construction time, not when the record is saved.
     */
    public ReversalRecord(String id, String reqNo) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(id);
        // Written through realmSet$reqNo so that a realm subclass stores the value.
        realmSet$reqNo(TextUtils.isEmpty(reqNo) ? RandomIdGenerator.generateRandomId() : reqNo);
        setGuid(Airtime.getInstance().deviceIdentity.getGuid());
    }

    @Override
    public String a() {
        return this.id;
    }

    @Override
    public String e() {
        return this.reversalDate;
    }

    @Override
    public String g() {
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
