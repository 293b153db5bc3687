/*
 * Shared base for the printer drivers: it keeps the Android context, one single-thread executor on
 * which subclasses queue connect, status and print jobs so they run one at a time in submission
 * order, and a PrinterState that subclasses move through setState and check with assertState. The
 * constructor registers the object with the default EventBus, so @Subscribe methods declared in
 * subclasses receive events.
 */
package gr.sysatix.airtime.printer;

import android.content.Context;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.Ticket365Responce;
import gr.sysatix.airtime.net.models.products.Product;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.ErrorLogger;

import org.greenrobot.eventbus.EventBus;

public abstract class BasePrinter implements Printer {

    private Context context;
    private ExecutorService executor;

    enum PrinterState {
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

    private PrinterState state = PrinterState.INIT;

    public BasePrinter(Context context) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
        EventBus.getDefault().register(this);
    }

    /**
     * PRINTING counts as connected, so a job in progress does not read as a lost link.
     */
    @Override
    public boolean isConnected() {
        return state == PrinterState.CONNECTED || state == PrinterState.PRINTING;
    }

    Context getContext() {
        return context;
    }

    ExecutorService getExecutor() {
        return executor;
    }

    PrinterState getState(){
        return state;
    }

    void setState(PrinterState state) {
        ErrorLogger.debug("Printer.setState %s -> %s ", this.state.name(), state.name());
        this.state = state;
    }

    /**
     * Only logs on a mismatch and returns false; callers decide whether to skip the work.
     */
    boolean assertState(String subject, PrinterState expected) {
        boolean ok = state == expected;
        if (!ok) {
            ErrorLogger.warning("PrinterHelper stateAssert " + subject + " expected: " + expected.name() + " found: " + state.name());
        }
        return ok;
    }

    @Override
    public void whenPrinterReady(StatusCallback statusCallback) {
        connect(Airtime.getInstance().preferences.getPrinterAddress());
        checkStatus(statusCallback);
    }

    @Override
    public void printTicket365(Product product, Ticket365Responce ticket365Responce, boolean customerReceiptOnly) {
    }

}
