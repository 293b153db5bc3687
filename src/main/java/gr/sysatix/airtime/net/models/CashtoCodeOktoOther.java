/*
 * Maps the nested "other" JSON object, an external-system data string plus a multi-line merchant
 * text. It is Serializable so an enclosing response can parcel it as one value.
 */
package gr.sysatix.airtime.net.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <pre>{@code
 * "other": {
 *         "extSysData": "359:1:1:0000:0001:0001:",
 *         "merchantInfo": "merchantNameMock\nBUSINESS ADDRESS\ndd/mm/yyyy\r\nKPG120ZQ"
 *   }
 * }</pre>
 */
public class CashtoCodeOktoOther implements java.io.Serializable
{
    @Expose
    @SerializedName("extSysData")
    public String extSysData;

    @Expose
    @SerializedName("merchantInfo")
    public String merchantInfo;


    /**
     * Plain accessors over the public fields.
     */
    public String getextSysData() {
        return this.extSysData;
    }
    public String getmerchantInfo() {
        return this.merchantInfo;
    }

}
