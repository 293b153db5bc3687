package receipt.printer;

import android.os.Handler;
import android.os.Looper;

import gr.sysatix.airtime.printer.Printer.StatusCallback;
import printer.Printer;
import printerevents.Notice;

/**
 * Asks the printer for its status (0 ok, -2 out of paper, -3 no answer, -4 port closed) and hands
 * it to the callback on the main thread.
 */
public class StatusCheckJob implements Runnable {

    private final Printer printer;
    private final StatusCallback callback;

    public StatusCheckJob(Printer printer, StatusCallback callback) {
        this.printer = printer;
        this.callback = callback;
    }

    @Override
    public void run() {
        final Notice notice = new Notice(printer.getStatus());
        new Handler(Looper.getMainLooper()).post(() -> callback.onStatus(notice));
    }
}
