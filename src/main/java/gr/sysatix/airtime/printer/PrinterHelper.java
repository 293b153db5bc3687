/*
 * Tracks printer state from EventBus events alone: each @Subscribe handler maps a connect result,
 * status notice, scan result, finished job or disconnect to a HelperState, mirroring the
 * transitions ZywellPrinter makes on its own PrinterState. It starts nothing itself and does not
 * register itself, so the state only changes once the object is registered and those events are
 * posted. PRINTER_NAMES holds the two printer name constants, Zonerich first.
 */
package gr.sysatix.airtime.printer;

import logging.ErrorLogger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import printerevents.Notice;
import printerevents.PrintJobFinishedEvent;
import printerevents.PrinterConnectEvent;
import printerevents.PrinterScanEvent;

import sync.PrinterLock;

import zywellevents.PrinterSdkConnectResultEvent;
import zywellevents.PrinterSdkDisconnectEvent;

public class PrinterHelper {

    private static final PrinterLock lock = new PrinterLock();
    public static final CharSequence ZONERICH_NAME = "Zonerich ZQ";
    public static final CharSequence ZYWELL_NAME = "Zywell ZM01";
    public static final CharSequence[] PRINTER_NAMES = new CharSequence[]{ZONERICH_NAME, ZYWELL_NAME};


    private HelperState state = HelperState.INIT;

    public PrinterHelper() {

    }

    private void setState(HelperState state) {
        ErrorLogger.debug("PrinterHelper setState %s -> %s ", this.state.name(), state.name());
        this.state = state;
    }

    /**
     * A failed connect drops back to INIT rather than keeping an intermediate state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterConnectFinished(PrinterConnectEvent event) {
        ErrorLogger.debug("PrinterHelper onPrinterConnectFinished %s", event.getDescription());
        if (event.success) {
            setState(HelperState.CONNECTED);
        } else {
            setState(HelperState.INIT);
        }
    }

    /**
     * Success is checked before the codes, so it wins; any failure code other than -1 or -2, for
     * example the -4 ZonerichPrinter sends for an unrecognised SDK status, resets to INIT.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterStatusEvent(Notice event) {
        ErrorLogger.debug("PrinterHelper onPrinterStatusEvent %s", event.getDescription());
        if (event.isSuccess()) {
            setState(HelperState.CONNECTED);
        } else if (event.code == -1) {
            setState(HelperState.COVER_OPEN);
        } else if (event.code == -2) {
            setState(HelperState.OUT_OF_PAPER);
        } else {
            setState(HelperState.INIT);
        }
    }

    /**
     * Any finished job returns to CONNECTED without the event's contents being checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterJobFinished(PrintJobFinishedEvent event) {
        ErrorLogger.debug("PrinterHelper onPrinterJobFinished %s", event.getDescription());
        setState(HelperState.CONNECTED);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZywellPrinterDisconnected(PrinterSdkDisconnectEvent event) {
        ErrorLogger.debug("PrinterHelper.Zywell.onZywellPrinterServiceConnected");
        setState(HelperState.INIT);
    }

    /**
     * Only marks the scan done; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterScanFinished(PrinterScanEvent event) {
        setState(HelperState.SCANNED);
    }


    /**
     * Overload for the Zywell SDK connect result; same mapping as the PrinterConnectEvent handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterConnectFinished(PrinterSdkConnectResultEvent event) {
        ErrorLogger.debug("PrinterHelper onPrinterConnectFinished %s", event.getDescription());
        if (event.success) {
            setState(HelperState.CONNECTED);
        } else {
            setState(HelperState.INIT);
        }
    }

}
