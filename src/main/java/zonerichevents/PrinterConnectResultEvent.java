package zonerichevents;

/**
 * Result of binding the payment terminal's controller service, which hosts its printer.
 */
public class PrinterConnectResultEvent {

    public final boolean success;

    public PrinterConnectResultEvent(boolean success) {
        this.success = success;
    }
}
