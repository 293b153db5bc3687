package sync;

/**
 * Lock object held by PrinterHelper for printer state changes.
 */
public class PrinterLock {
}
