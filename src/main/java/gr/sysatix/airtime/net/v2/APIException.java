/*
 * An IOException that carries a message and no cause.
 */
package gr.sysatix.airtime.net.v2;

import java.io.IOException;

public class APIException extends IOException {

    public APIException(String message) {
        super(message);
    }
}
