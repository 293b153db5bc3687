package gr.sysatix.airtime.net.models;

import json.BaseActivity;
import json.JsonField;

/**
 * <pre>{@code
 * "beneficiaryInfo": {
 *      "firstName": "...",
 *      "iDExpire": "265262",
 *      "iDNumber": "265262",
 *      "iDType": "sas",
 *      "lastName": "sas"
 *  }
 * }</pre>
 */
public class CashtoCodeOktoBeneficiaryInfo
{
    @BaseActivity
    @JsonField("firstName")
    public String firstName;

    @BaseActivity
    @JsonField("iDExpire")
    public String iDExpire;

    @BaseActivity
    @JsonField("iDNumber")
    public String iDNumber;

    @BaseActivity
    @JsonField("iDType")
    public String iDType;

    @BaseActivity
    @JsonField("lastName")
    public String lastName;

    /**
     * Plain accessors named with "get" plus the field name as written. Each returns null until the
     * field is set.
     */
    public String getfirstName() {
        return this.firstName;
    }
    public String getiDExpire() {
        return this.iDExpire;
    }
    public String getiDNumber() {
        return this.iDNumber;
    }
    public String getiDType() {
        return this.iDType;
    }
    public String getlastName() {
        return this.lastName;
    }


}
