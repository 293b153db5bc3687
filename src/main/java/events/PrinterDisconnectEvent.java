package events;

/**
 * Posted when the ESC/POS printer connection has been closed.
 */
public class PrinterDisconnectEvent {
}
