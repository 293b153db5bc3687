package app.printstatus;

/**
 * Posted when a terminal receipt has been sent to the printer, posted on the default EventBus.
 */
public class PrintStartedEvent {
}
