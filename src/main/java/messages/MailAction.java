package messages;

/**
 * What was done with a message, reported to the server as the "type" of POST messages/{id}.
 */
public enum MailAction {
    READ
}
