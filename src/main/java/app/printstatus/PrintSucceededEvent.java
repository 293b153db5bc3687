package app.printstatus;

/**
 * Posted when the terminal printer reports success, posted on the default EventBus.
 */
public class PrintSucceededEvent {
}
