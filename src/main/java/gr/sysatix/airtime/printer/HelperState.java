/*
 * States PrinterHelper's event handlers move between; same values as PrinterState.
 */
package gr.sysatix.airtime.printer;

enum HelperState {
    INIT,
    SCANNING,
    SCANNED,
    CONNECTING,
    CONNECTED,
    STATUS_CHECK,
    PRINTING,
    OUT_OF_PAPER,
    COVER_OPEN
}
