package printerevents;

/**
 * Result of a printer connect; code 0 means connected.
 */
public class PrinterConnectEvent {

    public final int code;
    public final boolean success;

    public PrinterConnectEvent(int code) {
        this.code = code;
        this.success = code == 0;
    }

    public String getDescription() {
        return success ? "Printer connected" : "Printer connect failed with code " + code;
    }
}
