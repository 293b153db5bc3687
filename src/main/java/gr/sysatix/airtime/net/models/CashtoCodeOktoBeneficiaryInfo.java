/*
 * Maps the nested beneficiaryInfo JSON object, which holds names and identity-document fields as
 * strings. It is java.io.Serializable so an enclosing response can parcel it whole through
 * writeValue.
 */
package gr.sysatix.airtime.net.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
public class CashtoCodeOktoBeneficiaryInfo implements java.io.Serializable
{
    @Expose
    @SerializedName("firstName")
    public String firstName;

    @Expose
    @SerializedName("iDExpire")
    public String iDExpire;

    @Expose
    @SerializedName("iDNumber")
    public String iDNumber;

    @Expose
    @SerializedName("iDType")
    public String iDType;

    @Expose
    @SerializedName("lastName")
    public String lastName;

    /**
     * These getters return the public fields as they are, with no checks or copies.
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
