/*
 * Renders a block of text into a bitmap, one builder line per text line followed by trailing
 * space. It then hands the bitmap to the payment controller client to print. When the result
 * arrives, it posts a PrintJobFinishedEvent with status 0 on success or -2 otherwise. All of this
 * work runs in run, so it happens off the caller's thread when the thread is started.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import app.printing.PrintBuilder;
import payment.PaymentControllerClient;
import payment.PrintListener;
import payment.model.PrintResponse;
import printerevents.PrintJobFinishedEvent;

/**
 * Prints a plain text block, such as a report, on the terminal's printer. The outcome is posted as
 * a PrintJobFinishedEvent without a second receipt.
 */
public class TextPrintThread extends Thread {

    private final Context context;
    private final String text;

    public TextPrintThread(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        final PrintBuilder builder = new PrintBuilder(420);
        builder.setMargins(20, 0);
        builder.setTextSize(24.0F);
        builder.setFont(context, "fonts/OpenSans_SemiCondensed-Regular.ttf");
        if (!TextUtils.isEmpty(text)) {
            // The pattern splits on LF or CRLF, and limit -1 keeps trailing empty strings as blank
            // lines; for example, "a\r\n\r\n" gives "a", "", "".
            for (String line : text.split("\\r?\\n", -1)) {
                builder.addText(line, true);
            }
        }
        builder.addSpace(80);
        builder.newLine();

        final Bitmap bitmap = builder.toBitmap();
        PaymentControllerClient.Companion.getInstance().printBitmap(bitmap, 200, "receipt", true,
                new PrintListener() {
                    @Override
                    public void onPrintResult(PrintResponse printResponse) {
                        // Only result code "0" counts as success; a null response or any other
                        // code posts status -2.
                        boolean ok = printResponse != null && "0".equals(printResponse.getResultCode());
                        EventBus.getDefault().post(new PrintJobFinishedEvent(0, ok ? 0 : -2));
                    }
                });
    }
}
