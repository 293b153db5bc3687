package messages;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of POST messages/{id}: the server's result for the reported action.
 */
public class MessageAnalyticsResponse {

    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }
}
