package app.printstatus;

/**
 * Posted when the terminal printer reports a failure, posted on the default EventBus.
 */
public class PrintFailedEvent {
}
