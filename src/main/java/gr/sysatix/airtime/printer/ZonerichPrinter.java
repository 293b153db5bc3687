/*
 * Driver for the printer reached through PaymentControllerClient: the constructor connects to that
 * payment service and, once it is ready, requests POS and app information. Connect and the print
 * methods with a body queue a task on BasePrinter's single-thread executor without checking or
 * changing state, so jobs run one after another in call order. checkStatus instead reads the
 * printer status from the client synchronously and translates it into a Notice. Connection results
 * arrive as an EventBus event that sets CONNECTED or INIT.
 */
package gr.sysatix.airtime.printer;

import android.content.Context;

import billing.BillingResponse;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import payment.PaymentControllerClient;
import payment.ServiceListener;


import printerevents.Notice;

import zonerich.ZonerichConnectTask;

import zonerichevents.PrinterConnectResultEvent;

import app.receipt2.BetssonReceipt;
import app.receipt2.OtroReceipt;
import app.receipt2.CashtoCodeReceipt;
import app.receipt2.NoviCashPrintThread;
import app.receipt2.OktoWalletPrintThread;
import app.receipt2.ParkAgrinioPinPrintThread;
import app.receipt2.ParkAgrinioPrintThread;
import app.receipt2.ParkChaniaPrintThread;
import app.receipt2.ParkNaupaktosPrintThread;
import app.receipt2.ParkPalOnlinePrintThread;
import app.receipt2.TextPrintThread;
import app.receipt2.TopupReceipt;
import app.receipt2.VivaOnlinePrintThread;

public class ZonerichPrinter extends BasePrinter {

    public ZonerichPrinter(Context context) {
        super(context);
        // The listener fires only after the service is ready, so the two information requests are
        // not sent against an unconnected client; checkStatus later uses the same singleton
        // client.
        PaymentControllerClient.Companion.getInstance().connect(context, new ServiceListener() {
            @Override
            public void onServiceReady() {
                PaymentControllerClient.Companion.getInstance().getPosInformation();
                PaymentControllerClient.Companion.getInstance().getAppInformation();
            }
        });
    }

    @Override
    public void disconnect(){
        // no op
    }

    /**
     * The name is ignored; BasePrinter.whenPrinterReady passes the saved printer address, but the
     * Zonerich task is built from the context alone. State stays unchanged until the connect
     * result event arrives.
     */
    @Override
    public void connect(String btPrinterName) {
        getExecutor().execute(new ZonerichConnectTask(getContext()));
    }

    /**
     * Print calls here queue the receipt job straight away, with no CONNECTED check and no
     * PRINTING state; a print queued after connect still runs only after the connect task, as the
     * executor has one thread.
     */
    @Override
    public void printParkAgrinioPin(Product product, ParkAgrinioPinResponse parkAgrinioPinResponse, String pinCode, boolean customerReceiptOnly) {
        getExecutor().execute(new ParkAgrinioPinPrintThread(getContext(), product, parkAgrinioPinResponse, pinCode, customerReceiptOnly));
    }

    @Override
    public void printBetsson(Product product, BetssonResponse betssonResponse, boolean customerReceiptOnly) {
        getExecutor().execute(new BetssonReceipt(getContext(), product, betssonResponse, customerReceiptOnly));
    }

    @Override
    public void printParkAgrinio(Product product, ParkAgrinioResponse parkAgrinioResponse, boolean customerReceiptOnly) {
        getExecutor().execute(new ParkAgrinioPrintThread(getContext(), product, parkAgrinioResponse, customerReceiptOnly));
    }

    @Override
    public void printOktoWallet(Product product, OktoWalletResponse oktoWalletResponse, boolean customerReceiptOnly) {
        getExecutor().execute(new OktoWalletPrintThread(getContext(), product, oktoWalletResponse, customerReceiptOnly));
    }

    /**
     * Billing results print with the app.receipt2 OtroReceipt job, the same class name
     * ZywellPrinter uses from app.receipt.
     */
    @Override
    public void printBilling(Product product, BillingResponse billingResponse, boolean customerReceiptOnly) {
        getExecutor().execute(new OtroReceipt(getContext(), product, billingResponse, customerReceiptOnly));
    }

    @Override
    public void printNoviCash(Product product, NoviCashResponse response, boolean customerReceiptOnly) {
        getExecutor().execute(new NoviCashPrintThread(getContext(), product, response, customerReceiptOnly));
    }

    @Override
    public void printCashtoCodeOkto(Product product, CashtoCodeOktoResponse cashtoCodeOktoResponse, boolean customerReceiptOnly) {
        getExecutor().execute(new CashtoCodeReceipt(getContext(), product, cashtoCodeOktoResponse, customerReceiptOnly));
    }

    @Override
    public void printParkNaupaktos(Product product, ParkNaupaktosResponse parkNaupaktos, boolean customerReceiptOnly) {
        getExecutor().execute(new ParkNaupaktosPrintThread(getContext(), product, parkNaupaktos, customerReceiptOnly));
    }

    @Override
    public void printTopupVoucher(Product product, TopupVoucherResponse topupVoucherResponse, boolean customerReceiptOnly) {
        getExecutor().execute(new TopupReceipt(getContext(), product, topupVoucherResponse, customerReceiptOnly));
    }

    @Override
    public void printParkChania(Product product, ParkChaniaResponse parkChaniaResponse, boolean customerReceiptOnly) {
        getExecutor().execute(new ParkChaniaPrintThread(getContext(), product, parkChaniaResponse, customerReceiptOnly));
    }

    @Override
    public void printParkPalOnline(Product product, ParkPalOnlineResponse parkPalOnlineResponse, boolean customerReceiptOnly) {
        getExecutor().execute(new ParkPalOnlinePrintThread(getContext(), product, parkPalOnlineResponse, customerReceiptOnly));
    }

    @Override
    public void printVivaOnline(Product product, VivaOnlineResponse response, boolean customerReceiptOnly) {
        getExecutor().execute(new VivaOnlinePrintThread(getContext(), product, response, customerReceiptOnly));
    }

    /**
     * Runs on the caller's thread and calls the callback before returning; a null callback throws
     * NullPointerException, unlike ZywellPrinter's null check. This driver's own state is left
     * unchanged.
     */
    @Override
    public void checkStatus(StatusCallback statusCallback) {

        // maps the SDK's printer status code to a Notice code
        int code = PaymentControllerClient.Companion.getInstance().getPrinterStatus().getPrinterStatus();
        // Example: an SDK value of 2 or -6 becomes Notice -2, the code the Notice handlers in
        // ZywellPrinter and PrinterHelper map to OUT_OF_PAPER; -5 becomes -1, their COVER_OPEN
        // code; 0 stays 0; 4 becomes -3; any other value, say 7, becomes -4.
        switch (code) {
            case 4:
                statusCallback.onStatus(new Notice(-3));
                break;
            case 0:
                statusCallback.onStatus(new Notice(0));
                break;
            case -6:
            case 2:
                statusCallback.onStatus(new Notice(-2));
                break;
            case -5:
                statusCallback.onStatus(new Notice(-1));
                break;
            default:
                statusCallback.onStatus(new Notice(-4));
                break;
        }
    }

    @Override
    public void printText(String text) {
        getExecutor().execute(new TextPrintThread(getContext(), text));
    }

    @Override
    public boolean isConnected(){
         return false;
    }

    @Override
    public void printTicket365(Product product, Ticket365Responce ticket365Responce, boolean customerReceiptOnly) {

    }

    /**
     * Receives the Zonerich connect result on the main thread; success gives CONNECTED, failure
     * INIT. Because isConnected is overridden here, this state shows only through getState and
     * assertState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterConnectFinished(PrinterConnectResultEvent event) {
        if (event.success) {
            setState(PrinterState.CONNECTED);
        } else {
            setState(PrinterState.INIT);
        }

    }
}
