package receipt.printer;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import printer.Printer;
import printerevents.PrinterConnectEvent;

/**
 * Opens the port to the printer at address and posts a PrinterConnectEvent with the SDK's result
 * code (0 = connected). With no address saved there is nothing to open: -5, the SDK's parameter
 * error.
 */
public class ConnectPrinterJob implements Runnable {

    private final Context context;
    private final Printer printer;
    private final String address;

    public ConnectPrinterJob(Context context, Printer printer, String address) {
        this.context = context;
        this.printer = printer;
        this.address = address;
    }

    @Override
    public void run() {
        int code = address == null ? -5 : printer.connect(address, context);
        EventBus.getDefault().post(new PrinterConnectEvent(code));
    }
}
