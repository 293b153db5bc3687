/*
 * Maps the JSON key "return", a Java keyword that cannot be a field name, onto the isSuccess flag.
 */
package gr.sysatix.airtime.net.models;

import com.google.gson.annotations.SerializedName;

public class SimpleResponse {

    @SerializedName("return")
    private boolean isSuccess;


    public boolean isSuccess() {
        return isSuccess;
    }

    public void setReturn(boolean success) {
        this.isSuccess = success;
    }
}
