/*
 * Opens the printer at the given address through the print context and turns the callback into an
 * event on the default EventBus. Each event is posted from inside the callback, on whatever thread
 * the context calls it from. Subscribers read code 0 as connected, which is what
 * PrinterSdkConnectResultEvent turns into its success flag.
 */
package zywell;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import app.printing.PrintCallback;
import app.printing.PrintContext;
import zywellevents.PrinterSdkConnectResultEvent;

/**
 * Opens the Bluetooth port of the Zywell printer through the SDK and posts the result as a
 * PrinterSdkConnectResultEvent (0 connected, -1 failed).
 */
public class ZywellConnectTask implements Runnable {

    private final Context context;
    private final PrintContext printContext;
    private final String address;

    public ZywellConnectTask(Context context, PrintContext printContext, String address) {
        this.context = context;
        this.printContext = printContext;
        this.address = address;
    }

    @Override
    public void run() {
        printContext.connect(address, new PrintCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new PrinterSdkConnectResultEvent(0));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new PrinterSdkConnectResultEvent(-1));
            }
        });
    }
}
