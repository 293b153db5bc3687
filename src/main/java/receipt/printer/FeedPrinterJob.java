package receipt.printer;

import org.greenrobot.eventbus.EventBus;

import events.PrinterDisconnectEvent;
import printer.Printer;

/**
 * Feeds the last receipt out past the tear bar, closes the port and posts a
 * PrinterDisconnectEvent.
 */
public class FeedPrinterJob implements Runnable {

    private final Printer printer;

    public FeedPrinterJob(Printer printer) {
        this.printer = printer;
    }

    @Override
    public void run() {
        printer.feedLines(4);
        printer.closePort();
        EventBus.getDefault().post(new PrinterDisconnectEvent());
    }
}
