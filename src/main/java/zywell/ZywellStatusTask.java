package zywell;

import android.os.Handler;
import android.os.Looper;

import app.printing.PrintCallback;
import app.printing.PrintContext;
import gr.sysatix.airtime.printer.Printer;
import printerevents.Notice;

/**
 * Asks the SDK whether its printer port is open and hands the answer to the callback on the main
 * thread: Notice 0 when it is, -4 when it is not.
 */
public class ZywellStatusTask implements Runnable {

    private final PrintContext printContext;
    private final Printer.StatusCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ZywellStatusTask(PrintContext printContext, Printer.StatusCallback callback) {
        this.printContext = printContext;
        this.callback = callback;
    }

    @Override
    public void run() {
        printContext.checkLink(new PrintCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(() -> callback.onStatus(new Notice(0)));
            }

            @Override
            public void onFailure() {
                mainHandler.post(() -> callback.onStatus(new Notice(-4)));
            }
        });
    }
}
