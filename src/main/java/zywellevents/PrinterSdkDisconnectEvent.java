package zywellevents;

/**
 * Posted when the Zywell SDK has closed the printer port.
 */
public class PrinterSdkDisconnectEvent {
}
