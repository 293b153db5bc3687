/*
 * Drives a ZQ receipt printer by queuing job objects on the executor that BasePrinter provides,
 * while tracking a PrinterState. Caller-facing methods set a transitional state (CONNECTING,
 * PRINTING or STATUS_CHECK) and queue a job. EventBus subscribers, delivered on the main thread,
 * move the state on when a job reports a connect result, a disconnect, a finished print or a
 * status. Print calls need the CONNECTED state, connect refuses to start while connecting or
 * connected, and checkStatus runs in any state.
 */
package gr.sysatix.airtime.printer;

import android.content.Context;

import gr.sysatix.airtime.net.models.BetssonResponse;
import gr.sysatix.airtime.net.models.CashtoCodeOktoResponse;
import gr.sysatix.airtime.net.models.NoviCashResponse;
import gr.sysatix.airtime.net.models.OktoWalletResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioPinResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioResponse;
import gr.sysatix.airtime.net.models.ParkChaniaResponse;
import gr.sysatix.airtime.net.models.ParkNaupaktosResponse;
import gr.sysatix.airtime.net.models.ParkPalOnlineResponse;
import gr.sysatix.airtime.net.models.Ticket365Responce;
import gr.sysatix.airtime.net.models.TopupVoucherResponse;
import gr.sysatix.airtime.net.models.VivaOnlineResponse;
import gr.sysatix.airtime.net.models.products.Product;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import printerevents.Notice;
import printerevents.PrintJobFinishedEvent;
import printerevents.PrinterConnectEvent;
import events.PrinterDisconnectEvent;

import receipt.printer.ConnectPrinterJob;
import receipt.printer.FeedPrinterJob;
import receipt.printer.PrintTextJob;
import receipt.printer.ReceiptPrintThread;
import receipt.printer.StatusCheckJob;

import logging.ErrorLogger;

import billing.BillingResponse;

import org.greenrobot.eventbus.ThreadMode;

public class ZoneRichPrinter extends BasePrinter {

    /**
     * Static, so every instance shares one ZQ printer connection, and each new instance sets its
     * charset again.
     */
    private static final printer.Printer zqPrinter = new printer.Printer();

    /**
     * The context goes to BasePrinter and comes back through getContext when connect builds its
     * ConnectPrinterJob.
     */
    public ZoneRichPrinter(Context ctx) {
        super(ctx);
        // cp1253 is the Windows Greek code page; it is set before any job can use the ZQ printer.
        zqPrinter.setCharset("cp1253");
    }

    @Override
    public void disconnect() {
        // Nothing is queued unless the printer reports connected.
        if (!isConnected()) return;
        // The state is not changed here; it drops to INIT only when a PrinterDisconnectEvent
        // reaches onPrinterDisconnected.
        getExecutor().execute(new FeedPrinterJob(zqPrinter));
    }

    @Override
    public void printOktoWallet(Product billProduct, OktoWalletResponse billResp, boolean printOnlyCustomer) {
        // Every print method follows this pattern: assertState gates on CONNECTED with a per-call
        // label, the state moves to PRINTING, and the job is queued. The state returns to
        // CONNECTED only when onPrinterJobFinished runs.
        if (assertState("Print.OktoWalletResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            // The same ReceiptPrintThread class takes each response type through its own
            // constructor; every job shares the one static zqPrinter.
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }

    @Override
    public void printParkAgrinio(Product billProduct, ParkAgrinioResponse billResp, boolean printOnlyCustomer) {
        if (assertState("Print.ParkAgrinioResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }

    @Override
    public void connect(String address) {
        // Stops a second ConnectPrinterJob from being queued while the first is still running.
        if (getState() == PrinterState.CONNECTING) {
            ErrorLogger.debug("Printer is already connecting");
            return;
        }
        if (isConnected()) {
            ErrorLogger.debug("Printer is already connected");
            // Posts a PrinterConnectEvent with code 0 so that subscribers waiting for a connect
            // result still get one, even though no job runs.
            EventBus.getDefault().post(new PrinterConnectEvent(0));
            return;
        }
        ErrorLogger.debug("Printer will connect");
        // The state is set before the job is queued, so a connect call made while the job runs is
        // caught by the CONNECTING guard.
        setState(PrinterState.CONNECTING);
        getExecutor().execute(new ConnectPrinterJob(getContext(), zqPrinter, address));
    }

    /**
     * Bridges a status result to both sides: it updates this driver's state first, then tells the
     * caller. A null callback is allowed and only updates the state.
     */
    private void notifyStatus(StatusCallback callback, Notice status) {
        // Called directly here, so unlike EventBus delivery it runs on whatever thread
        // StatusCheckJob uses to report.
        onPrinterStatusEvent(status);
        if (callback != null) {
            callback.onStatus(status);
        }
    }

    @Override
    public void printParkPalOnline(Product billProduct, ParkPalOnlineResponse billResp, boolean printOnlyCustomer) {
        if (assertState("Print.ParkPalOnlineResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }

    @Override
    public void checkStatus(StatusCallback statusCallback) {
        // No assertState check here, so a status check can start from any state, including while
        // printing or connecting; the result then overwrites STATUS_CHECK.
        setState(PrinterState.STATUS_CHECK);
        // Wraps the caller's callback so the state always follows the status result, whatever the
        // caller does with it.
        StatusCallback cb = status -> notifyStatus(statusCallback, status);
        getExecutor().execute(new StatusCheckJob(zqPrinter, cb));
    }

    @Override
    public void printBetsson(Product billProduct, BetssonResponse billRes, boolean printOnlyCustomer) {
        if (assertState("Print.BetssonResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billRes, printOnlyCustomer));
        }
    }

    @Override
    public void printText(String text) {
        if (assertState("Print.Text", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            // Plain text goes through PrintTextJob rather than ReceiptPrintThread, but the same
            // PRINTING/CONNECTED cycle applies.
            getExecutor().execute(new PrintTextJob(zqPrinter, text));
        }
    }

    @Override
    public void printVivaOnline(Product billProduct, VivaOnlineResponse billResp, boolean printOnlyCustomer) {
        if (assertState("Print.VivaOnlineResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }

    @Override
    public void printNoviCash(Product billProduct, NoviCashResponse billResp, boolean printOnlyCustomer) {
        if (assertState("Print.noviCashResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }

    @Override
    public void printCashtoCodeOkto(Product billProduct, CashtoCodeOktoResponse billResp, boolean printOnlyCustomer) {
        if (assertState("Print.CashtoCodeOktoResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }

    @Override
    public void printTicket365(Product billProduct, Ticket365Responce billResp, boolean printOnlyCustomer) {
        if (assertState("Print.Ticket365Responce", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }

    @Override
    public void printParkNaupaktos(Product billProduct, ParkNaupaktosResponse billResp, boolean printOnlyCustomer) {
        if (assertState("Print.ParkNaupaktosResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }

    @Override
    public void printTopupVoucher(Product billProduct, TopupVoucherResponse billResp, boolean printOnlyCustomer) {
        if (assertState("Print.TopUpVoucherResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }

    @Override
    public void printParkChania(Product billProduct, ParkChaniaResponse billResp, boolean printOnlyCustomer) {
        if (assertState("Print.ParkChaniaResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterConnectFinished(PrinterConnectEvent event) {
        ErrorLogger.debug("Printer.onPrinterConnectFinished %s", event.getDescription());
        // On failure the state falls back to INIT, which lets a later connect call get past the
        // CONNECTING guard and try again.
        if (event.success) {
            setState(PrinterState.CONNECTED);
        } else {
            setState(PrinterState.INIT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterDisconnected(PrinterDisconnectEvent event) {
        ErrorLogger.debug("Printer.onPrinterDisconnected");
        // Any state, even PRINTING, is replaced with INIT, so print calls fail their CONNECTED
        // check until a new connect succeeds.
        setState(PrinterState.INIT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterJobFinished(PrintJobFinishedEvent event) {
        ErrorLogger.debug("PrinterHelper.onPrinterJobFinished %s", event.getDescription());
        // The event's contents are only logged; the state returns to CONNECTED whether or not the
        // job reported success.
        setState(PrinterState.CONNECTED);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterStatusEvent(Notice status) {
        ErrorLogger.debug("");
        // Success always means CONNECTED, ending STATUS_CHECK or a paper or cover state.
        if (status.isSuccess()) {
            setState(PrinterState.CONNECTED);
        } else {
            // Status codes: -2 out of paper, -1 cover open
            if (status.code == -2) {
                setState(PrinterState.OUT_OF_PAPER);
            } else if (status.code == -1) {
                setState(PrinterState.COVER_OPEN);
            } else {
                // Any other failure code, for example -3, resets to INIT, so a new connect is
                // needed before printing.
                setState(PrinterState.INIT);
            }
        }
    }

    @Override
    public void printParkAgrinioPin(Product billProduct, ParkAgrinioPinResponse billResp, String pinCode, boolean printOnlyCustomer) {
        if (assertState("Print.ParkAgrinioPinResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            // Same pattern as the other print calls, but pinCode goes to the ReceiptPrintThread
            // constructor along with the response.
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, pinCode, printOnlyCustomer));
        }
    }

    @Override
    public void printBilling(Product billProduct, BillingResponse billResp, boolean printOnlyCustomer) {
        if (assertState("Print.BillingResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            // Billing receipts use the same shared printer handle and state cycle as every other
            // receipt type.
            getExecutor().execute(new ReceiptPrintThread(zqPrinter, billProduct, billResp, printOnlyCustomer));
        }
    }
}
