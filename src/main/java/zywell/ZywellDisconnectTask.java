/*
 * Asks the print context to disconnect and posts PrinterSdkDisconnectEvent from whichever callback
 * fires. Because both callbacks post the same event, listeners learn that the attempt ended but
 * not whether it succeeded.
 */
package zywell;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import app.printing.PrintCallback;
import app.printing.PrintContext;
import zywellevents.PrinterSdkDisconnectEvent;

/**
 * Closes the SDK's printer port; PrinterSdkDisconnectEvent follows whether or not a port was open.
 */
public class ZywellDisconnectTask implements Runnable {

    private final Context context;
    private final PrintContext printContext;

    public ZywellDisconnectTask(Context context, PrintContext printContext) {
        this.context = context;
        this.printContext = printContext;
    }

    @Override
    public void run() {
        printContext.disconnect(new PrintCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new PrinterSdkDisconnectEvent());
            }

            @Override
            public void onFailure() {
                // Failure posts the same event as success, so code that waits for the disconnect
                // hears back either way.
                EventBus.getDefault().post(new PrinterSdkDisconnectEvent());
            }
        });
    }
}
