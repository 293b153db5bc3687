/*
 * Common contract for the receipt printer drivers: connecting, disconnecting and status checks,
 * plus one print method per product response type, each given the Product, the server response and
 * a customerReceiptOnly flag. Status results come back as a Notice through StatusCallback rather
 * than a return value. ZonerichPrinter and ZywellPrinter queue print jobs on a single-thread
 * executor, so print calls return before anything is printed and report no outcome to the caller.
 */
package gr.sysatix.airtime.printer;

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

import printerevents.Notice;

public interface Printer {

    /**
     * Receives the Notice from checkStatus; ZywellPrinter updates its own state before calling it.
     */
    interface StatusCallback {
        void onStatus(Notice status);
    }

    /**
     * ZonerichPrinter ignores the name; ZywellPrinter passes it to its connect task.
     */
    void connect(String name);

    /**
     * Connects to the printer saved in the settings, then checks its status; the callback gets the
     * result, so a sale can stop before the charge when the printer is not ready.
     */
    void whenPrinterReady(StatusCallback statusCallback);

    void disconnect();

    /**
     * ZywellPrinter throws PrinterNotAvailable here until its setup event has reported success.
     */
    boolean isConnected();

    void printText(String text);

    void printOktoWallet(Product product, OktoWalletResponse oktoWalletResponse, boolean customerReceiptOnly);

    void printParkAgrinio(Product product, ParkAgrinioResponse parkAgrinioResponse, boolean customerReceiptOnly);

    void printParkPalOnline(Product product, ParkPalOnlineResponse parkPalOnlineResponse, boolean customerReceiptOnly);

    /**
     * ZonerichPrinter calls the callback before returning; ZywellPrinter hands it to a queued
     * status task.
     */
    void checkStatus(StatusCallback statusCallback);

    void printBetsson(Product product, BetssonResponse betssonResponse, boolean customerReceiptOnly);

    void printVivaOnline(Product product, VivaOnlineResponse response, boolean customerReceiptOnly);

    void printNoviCash(Product product, NoviCashResponse response, boolean customerReceiptOnly);

    void printCashtoCodeOkto(Product product, CashtoCodeOktoResponse cashtoCodeOktoResponse, boolean customerReceiptOnly);

    void printParkNaupaktos(Product product, ParkNaupaktosResponse parkNaupaktos, boolean customerReceiptOnly);

    void printTopupVoucher(Product product, TopupVoucherResponse topupVoucherResponse, boolean customerReceiptOnly);

    void printParkChania(Product product, ParkChaniaResponse parkChaniaResponse, boolean customerReceiptOnly);

    /**
     * The only print call with a pinCode, which is passed to the receipt unchanged.
     */
    void printParkAgrinioPin(Product product, ParkAgrinioPinResponse parkAgrinioPinResponse, String pinCode, boolean customerReceiptOnly);

    void printTicket365(Product product, Ticket365Responce ticket365Responce, boolean customerReceiptOnly);

    void printBilling(Product product, BillingResponse billingResponse, boolean customerReceiptOnly);
}
