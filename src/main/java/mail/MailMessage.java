/*
 * Defines the message record that Gson can fill from JSON and that Realm stores. The JSON key is
 * "read" but the field is isRead. Renaming the field would break queries on "isRead", even though
 * the JSON mapping would still work.
 */
package mail;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A message from the server's inbox, stored in Realm. The read flag is queried by its field name
 * "isRead".
 */
public class MailMessage extends RealmObject {

    @SerializedName("id")
    public int id;

    @SerializedName("subject")
    public String subject;

    @SerializedName("body")
    public String body;

    @SerializedName("read")
    public boolean isRead;

    @SerializedName("date")
    public String date;

    /**
     * Realm and Gson create instances through this no-argument constructor.
     */
    public MailMessage() {
    }

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public boolean isRead() {
        return isRead;
    }

    public String realmGet$date() {
        return date;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public void realmSet$subject(String subject) {
        this.subject = subject;
    }

    public void realmSet$body(String body) {
        this.body = body;
    }

    /**
     * UnreadMailDialog calls this on stored messages between beginTransaction and
     * commitTransaction.
     */
    public void realmSet$isRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void realmSet$date(String date) {
        this.date = date;
    }
}
