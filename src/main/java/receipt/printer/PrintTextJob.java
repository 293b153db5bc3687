package receipt.printer;

import org.greenrobot.eventbus.EventBus;

import printer.Printer;
import printerevents.PrintJobFinishedEvent;

/**
 * Prints plain text (a report) and posts a PrintJobFinishedEvent whose status is the sum of the
 * printer calls' results, as ReceiptPrintThread does.
 */
public class PrintTextJob implements Runnable {

    private final Printer printer;
    private final String text;

    public PrintTextJob(Printer printer, String text) {
        this.printer = printer;
        this.text = text;
    }

    @Override
    public void run() {
        int size = 0;
        // ESC t 6: the Greek character table that the cp1253 encoding needs
        size += printer.sendRaw(new byte[]{0x1b, 0x74, 0x06});
        size += printer.sendFormattedText(text, 0, 0, 0);
        size += printer.feedLines(4);
        EventBus.getDefault().post(new PrintJobFinishedEvent(0, size));
    }
}
