/*
 * Driver for the Zywell SDK printer that guards each print method it defines with BasePrinter's
 * state machine. Nothing works until a ZywellSetupEvent reports success; before that isConnected,
 * connect and disconnect throw PrinterNotAvailable. connect moves to CONNECTING and queues a
 * connect task, each print needs CONNECTED, sets PRINTING and queues a receipt job, and
 * main-thread EventBus handlers for connect results, status notices, finished jobs and disconnects
 * move the state back. All tasks share the single-thread executor and the app-wide PrintContext.
 */
package gr.sysatix.airtime.printer;

import android.content.Context;

import billing.BillingResponse;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.BetssonResponse;
import gr.sysatix.airtime.net.models.CashtoCodeOktoResponse;
import gr.sysatix.airtime.net.models.NoviCashResponse;
import gr.sysatix.airtime.net.models.OktoWalletResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioPinResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioResponse;
import gr.sysatix.airtime.net.models.ParkChaniaResponse;
import gr.sysatix.airtime.net.models.ParkNaupaktosResponse;
import gr.sysatix.airtime.net.models.ParkPalOnlineResponse;
import gr.sysatix.airtime.net.models.TopupVoucherResponse;
import gr.sysatix.airtime.net.models.VivaOnlineResponse;
import gr.sysatix.airtime.net.models.products.Product;

import logging.ErrorLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import printerevents.Notice;
import printerevents.PrintJobFinishedEvent;

import app.printing.PrintContext;

import zywell.ZywellConnectTask;
import zywell.ZywellDisconnectTask;
import zywell.ZywellSetupEvent;
import zywell.ZywellStatusTask;

import zywellevents.PrinterSdkConnectResultEvent;
import zywellevents.PrinterSdkDisconnectEvent;

import app.receipt.BetssonReceipt;
import app.receipt.CashtoCodeOktoReceipt;
import app.receipt.ChaniaParkingReceipt;
import app.receipt.NaupaktosParkingReceipt;
import app.receipt.NoviCashReceipt;
import app.receipt.OktoWalletReceipt;
import app.receipt.OtroReceipt;
import app.receipt.PalOnlineParkingReceipt;
import app.receipt.ParkAgrinioPinReceipt;
import app.receipt.ParkAgrinioReceipt;
import app.receipt.TextPrintTask;
import app.receipt.TopupVoucherReceipt;
import app.receipt.VivaOnlineReceipt;

public class ZywellPrinter extends BasePrinter {

    /**
     * Only onZywellPrinterDidFinishSetup writes this; a later failed setup event sets it back to
     * false.
     */
    private boolean setupDone = false;

    public ZywellPrinter(Context context) {
        super(context);
    }

    /**
     * Every Zywell task receives this shared app-wide PrintContext; the connect and disconnect
     * tasks also get the Android context.
     */
    private static PrintContext getConfig() {
        return Airtime.getInstance().printContext;
    }

    /**
     * Updates this driver's state from the notice before the caller hears about it, so a callback
     * that prints next already sees CONNECTED after a successful check. A null callback is allowed
     * and only the state changes.
     */
    private void notifyStatus(StatusCallback callback, Notice notice) {
        onPrinterStatusEvent(notice);
        if (callback != null) {
            callback.onStatus(notice);
        }
    }

    /**
     * Only queues the disconnect task when connected; otherwise nothing happens, and before setup
     * the isConnected call throws. State moves to INIT when the disconnect event arrives.
     */
    @Override
    public void disconnect() {
        if (isConnected()) {
            getExecutor().execute(new ZywellDisconnectTask(getContext(), getConfig()));
        }
    }

    private void checkAvailable() {
        if (!setupDone) {
            throw new PrinterNotAvailable();
        }
    }

    /**
     * Throws PrinterNotAvailable before setup, so callers see an exception rather than false.
     */
    @Override
    public boolean isConnected() {
        checkAvailable();
        return super.isConnected();
    }


    /**
     * Print pattern shared by every method below: refuse unless CONNECTED, which assertState only
     * logs, so a refused job is dropped with no callback; set PRINTING before queueing so a second
     * print before PrintJobFinishedEvent is refused; the event handler restores CONNECTED.
     */
    @Override
    public void printOktoWallet(Product product, OktoWalletResponse oktoWalletResponse, boolean customerReceiptOnly) {
        if (assertState("Print.OktoWalletResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new OktoWalletReceipt(getConfig(), product, oktoWalletResponse, customerReceiptOnly));
        }
    }


    @Override
    public void printParkAgrinio(Product product, ParkAgrinioResponse parkAgrinioResponse, boolean customerReceiptOnly) {
        if (assertState("Print.ParkAgrinioResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ParkAgrinioReceipt(getConfig(), product, parkAgrinioResponse, customerReceiptOnly));
        }
    }

    /**
     * Three cases: while CONNECTING it returns without posting anything; when CONNECTED or
     * PRINTING it posts a PrinterSdkConnectResultEvent built from 0 instead of reconnecting, which
     * also reaches this object's own handler; otherwise it sets CONNECTING and queues the connect
     * task, whose result event sets CONNECTED or INIT. Checking availability first makes every
     * path throw before setup.
     */
    @Override
    public void connect(String btPrinterName) {
        checkAvailable();
        if (getState() == PrinterState.CONNECTING) {
            ErrorLogger.debug("Printer is already connecting");
            return;
        }
        if (isConnected()) {
            ErrorLogger.debug("PrinterHelper already connected");
            EventBus.getDefault().post(new PrinterSdkConnectResultEvent(0));
        } else {
            ErrorLogger.debug("PrinterHelper connecting");
            setState(PrinterState.CONNECTING);
            getExecutor().execute(new ZywellConnectTask(getContext(), getConfig(), btPrinterName));
        }
    }

    @Override
    public void printParkPalOnline(Product product, ParkPalOnlineResponse parkPalOnlineResponse, boolean customerReceiptOnly) {
        if (assertState("Print.ParkPalOnlineResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new PalOnlineParkingReceipt(getConfig(), product, parkPalOnlineResponse, customerReceiptOnly));
        }
    }

    /**
     * Sets STATUS_CHECK at once, so print calls are refused until a notice arrives; when
     * whenPrinterReady calls this right after connect, the status job runs after the queued
     * connect job on the single thread. The wrapper routes the notice through notifyStatus.
     */
    @Override
    public void checkStatus(StatusCallback statusCallback) {
        setState(PrinterState.STATUS_CHECK);
        StatusCallback mainThreadCallback = notice -> notifyStatus(statusCallback, notice);
        getExecutor().execute(new ZywellStatusTask(getConfig(), mainThreadCallback));
    }

    @Override
    public void printBetsson(Product product, BetssonResponse betssonResponse, boolean customerReceiptOnly) {
        if (assertState("Print.BetssonResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new BetssonReceipt(getConfig(), product, betssonResponse, customerReceiptOnly));
        }
    }

    @Override
    public void printText(String text) {
        if (assertState("Print.Text", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new TextPrintTask(getConfig(), text));
        }
    }

    @Override
    public void printVivaOnline(Product product, VivaOnlineResponse response, boolean customerReceiptOnly) {
        if (assertState("Print.VivaOnlineResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new VivaOnlineReceipt(getConfig(), product, response, customerReceiptOnly));
        }
    }

    /**
     * Example: a Notice -1 sets COVER_OPEN and -2 sets OUT_OF_PAPER; any other failure code, such
     * as the -4 ZonerichPrinter sends, sets INIT, after which connect starts a fresh connection.
     * It runs both for posted Notice events and directly from notifyStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterStatusEvent(Notice event) {
        ErrorLogger.debug("Printer.onPrinterStatusEvent %s", event.getDescription());
        if (event.isSuccess()) {
            setState(PrinterState.CONNECTED);
        } else if (event.code == -1) {
            setState(PrinterState.COVER_OPEN);
        } else if (event.code == -2) {
            setState(PrinterState.OUT_OF_PAPER);
        } else {
            setState(PrinterState.INIT);
        }
    }

    /**
     * A disconnect event resets to INIT, so the next connect queues a new connect task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterDisconnected(PrinterSdkDisconnectEvent event) {
        ErrorLogger.debug("onPrinterDisconnected");
        setState(PrinterState.INIT);
    }

    /**
     * Ends the PRINTING window for any finished job, letting the next print pass assertState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductPrintFinished(PrintJobFinishedEvent event) {
        ErrorLogger.debug("printerJobFinished");
        setState(PrinterState.CONNECTED);
    }

    /**
     * Also receives the event connect posts when already connected, not only results from the
     * connect task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZywellPrinterServiceConnected(PrinterSdkConnectResultEvent event) {
        ErrorLogger.debug("onZywellPrinterServiceConnected %s", event.getDescription());
        if (event.success) {
            setState(PrinterState.CONNECTED);
        } else {
            setState(PrinterState.INIT);
        }
    }

    /**
     * Enables the driver; until success arrives here, availability checks throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZywellPrinterDidFinishSetup(ZywellSetupEvent event) {
        ErrorLogger.debug("onZywellPrinterDidFinishSetup %b", event.isSuccess());
        setupDone = event.isSuccess();
    }

    @Override
    public void printNoviCash(Product product, NoviCashResponse response, boolean customerReceiptOnly) {
        if (assertState("Print.noviCashResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new NoviCashReceipt(getConfig(), product, response, customerReceiptOnly));
        }
    }

    @Override
    public void printCashtoCodeOkto(Product product, CashtoCodeOktoResponse cashtoCodeOktoResponse, boolean customerReceiptOnly) {
        if (assertState("Print.CashtoCodeOktoResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new CashtoCodeOktoReceipt(getConfig(), product, cashtoCodeOktoResponse, customerReceiptOnly));
        }
    }

    @Override
    public void printParkNaupaktos(Product product, ParkNaupaktosResponse parkNaupaktos, boolean customerReceiptOnly) {
        if (assertState("Print.ParkNaupaktosResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new NaupaktosParkingReceipt(getConfig(), product, parkNaupaktos, customerReceiptOnly));
        }
    }

    @Override
    public void printTopupVoucher(Product product, TopupVoucherResponse topupVoucherResponse, boolean customerReceiptOnly) {
        if (assertState("Print.TopupVoucherResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new TopupVoucherReceipt(getConfig(), product, topupVoucherResponse, customerReceiptOnly));
        }
    }

    @Override
    public void printParkChania(Product product, ParkChaniaResponse parkChaniaResponse, boolean customerReceiptOnly) {
        if (assertState("Print.ParkChaniaResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ChaniaParkingReceipt(getConfig(), product, parkChaniaResponse, customerReceiptOnly));
        }
    }

    @Override
    public void printParkAgrinioPin(Product product, ParkAgrinioPinResponse parkAgrinioPinResponse, String pinCode, boolean customerReceiptOnly) {
        if (assertState("Print.ParkAgrinioPinResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new ParkAgrinioPinReceipt(getConfig(), product, parkAgrinioPinResponse, pinCode, customerReceiptOnly));
        }
    }

    /**
     * Billing results print as an app.receipt OtroReceipt under the same guard.
     */
    @Override
    public void printBilling(Product product, BillingResponse billingResponse, boolean customerReceiptOnly) {
        if (assertState("Print.BillingResponse", PrinterState.CONNECTED)) {
            setState(PrinterState.PRINTING);
            getExecutor().execute(new OtroReceipt(getConfig(), product, billingResponse, customerReceiptOnly));
        }

    }

    /**
     * Unchecked, so callers of isConnected, connect and disconnect are not forced to catch it; the
     * message is fixed.
     */
    public static class PrinterNotAvailable extends RuntimeException {
        public PrinterNotAvailable() {
            super("Zywell printer is not available.");
        }
    }

}
