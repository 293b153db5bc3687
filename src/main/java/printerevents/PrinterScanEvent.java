package printerevents;

/**
 * Posted when a printer scan has finished, whether or not a printer was found.
 */
public class PrinterScanEvent {
}
