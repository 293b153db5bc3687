package messages;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mail.MailMessage;

/**
 * Answer of GET messages/active: the messages currently active for the station.
 */
public class ActiveMessagesResponse {

    @SerializedName("messages")
    private List<MailMessage> messages;

    public List<MailMessage> getMessages() {
        return messages;
    }
}
