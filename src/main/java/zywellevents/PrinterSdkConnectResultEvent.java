package zywellevents;

/**
 * Result of a Zywell SDK connect; code 0 means connected.
 */
public class PrinterSdkConnectResultEvent {

    public final int code;
    public final boolean success;

    public PrinterSdkConnectResultEvent(int code) {
        this.code = code;
        this.success = code == 0;
    }

    public String getDescription() {
        return success ? "Zywell printer connected" : "Zywell printer connect failed with code " + code;
    }
}
