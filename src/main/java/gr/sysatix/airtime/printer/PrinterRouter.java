/*
 * Implements Printer by forwarding each call to one of two printer drivers, chosen from the
 * printer model stored in AirtimePreferences. Both drivers are built up front in the constructor.
 * The model is read again on every call, so changing the setting switches drivers for later calls
 * without building a new router. When no driver matches (model NONE or null), each method returns
 * at once: void calls do nothing and isConnected reports false.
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

import app.airtime.core.AirtimePreferences;

import billing.BillingResponse;

public class PrinterRouter implements Printer {

    /**
     * Source of the printer model; it is queried on every call and never cached here.
     */
    private AirtimePreferences settings;

    private ZywellPrinter zywellPrinter;
    private ZoneRichPrinter zoneRichPrinter;

    public PrinterRouter(Context context, AirtimePreferences settings) {
        this.settings = settings;

        // Both drivers are created even if only one is ever used; building ZoneRichPrinter also
        // sets the charset on its shared static ZQ handle.
        zywellPrinter = new ZywellPrinter(context);
        zoneRichPrinter = new ZoneRichPrinter(context);
    }

    /**
     * Only ZYWELL and ZONERICH map to a driver in selectPrinter; NONE leaves the router inert.
     */
    public enum PrinterType {
        NONE,
        ZONERICH,
        ZYWELL
    }

    // Driver for the configured printer model, or null when none is selected.
    private Printer selectPrinter() {
        // Enum constants compare by identity, so a null model matches neither branch and falls
        // through to null, the same as NONE.
        if (settings.getPrinterModel() == PrinterType.ZYWELL) {
            return zywellPrinter;
        } else if (settings.getPrinterModel() == PrinterType.ZONERICH) {
            return zoneRichPrinter;
        }

        return null;
    }

    @Override
    public void disconnect() {
        // Guard-then-forward pattern used by every method below: with no driver selected the call
        // returns quietly, with no error and no event.
        if (selectPrinter() == null) return;
        selectPrinter().disconnect();
    }

    @Override
    public boolean isConnected() {
        // A missing driver reads as disconnected, so callers can handle "no printer" and "not
        // connected" the same way.
        if (selectPrinter() == null) return false;
        return selectPrinter().isConnected();
    }

    @Override
    public void printOktoWallet(Product billProduct, OktoWalletResponse billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printOktoWallet(billProduct, billResp, printOnlyCustomer);
    }

    @Override
    public void printParkAgrinio(Product billProduct, ParkAgrinioResponse billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printParkAgrinio(billProduct, billResp, printOnlyCustomer);
    }

    @Override
    public void connect(String address) {
        if (selectPrinter() == null) return;
        // The address is handed to the driver unchanged; how it is interpreted and whether a
        // repeat connect is ignored is up to that driver.
        selectPrinter().connect(address);
    }

    @Override
    public void whenPrinterReady(StatusCallback statusCallback) {
        if (selectPrinter() == null) return;
        // With no driver selected, statusCallback is never invoked, so a caller that waits on it
        // gets no answer.
        selectPrinter().whenPrinterReady(statusCallback);
    }

    @Override
    public void printParkPalOnline(Product billProduct, ParkPalOnlineResponse billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printParkPalOnline(billProduct, billResp, printOnlyCustomer);
    }

    @Override
    public void checkStatus(StatusCallback statusCallback) {
        if (selectPrinter() == null) return;
        // As in whenPrinterReady, the callback is dropped when no driver is selected, rather than
        // being called with a failure.
        selectPrinter().checkStatus(statusCallback);
    }

    @Override
    public void printBetsson(Product billProduct, BetssonResponse billRes, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printBetsson(billProduct, billRes, printOnlyCustomer);
    }

    @Override
    public void printText(String text) {
        if (selectPrinter() == null) return;
        selectPrinter().printText(text);
    }

    @Override
    public void printVivaOnline(Product billProduct, VivaOnlineResponse billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printVivaOnline(billProduct, billResp, printOnlyCustomer);
    }

    @Override
    public void printNoviCash(Product billProduct, NoviCashResponse billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printNoviCash(billProduct, billResp, printOnlyCustomer);
    }

    @Override
    public void printCashtoCodeOkto(Product billProduct, CashtoCodeOktoResponse billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printCashtoCodeOkto(billProduct, billResp, printOnlyCustomer);
    }

    @Override
    public void printParkNaupaktos(Product billProduct, ParkNaupaktosResponse billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printParkNaupaktos(billProduct, billResp, printOnlyCustomer);
    }

    @Override
    public void printTopupVoucher(Product billProduct, TopupVoucherResponse billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printTopupVoucher(billProduct, billResp, printOnlyCustomer);
    }

    @Override
    public void printParkChania(Product billProduct, ParkChaniaResponse billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printParkChania(billProduct, billResp, printOnlyCustomer);
    }

    @Override
    public void printParkAgrinioPin(Product billProduct, ParkAgrinioPinResponse billResp, String pinCode, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        // The only print call with an extra argument; pinCode is forwarded as-is, between the
        // response and the customer-only flag.
        selectPrinter().printParkAgrinioPin(billProduct, billResp, pinCode, printOnlyCustomer);
    }

    @Override
    public void printTicket365(Product billProduct, Ticket365Responce billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        selectPrinter().printTicket365(billProduct, billResp, printOnlyCustomer);
    }

    @Override
    public void printBilling(Product billProduct, BillingResponse billResp, boolean printOnlyCustomer) {
        if (selectPrinter() == null) return;
        // printOnlyCustomer is passed straight through; the router never reads or changes any of
        // the receipt data.
        selectPrinter().printBilling(billProduct, billResp, printOnlyCustomer);
    }
}
