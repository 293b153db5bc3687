package gr.sysatix.airtime.net.models;

import g5.c_2;

public class SimpleResponse {

    /**
     * Holds false until setReturn is called or the field is filled in, so an unset response reads
     * as a failure.
     */
    @c_2("return")
    private boolean isSuccess;


    public boolean isSuccess() {
        return isSuccess;
    }

    public void setReturn(boolean success) {
        this.isSuccess = success;
    }
}
