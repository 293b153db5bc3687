/*
 * Prints free-form text with its own short printer setup, outside the ReceiptPrintTask structure.
 * run passes PrintContext a callback and a lambda that builds the job. Success and failure each
 * post a PrintJobFinishedEvent with the same codes that ReceiptPrintTask uses.
 */
package app.receipt;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import printerevents.PrintJobFinishedEvent;
import app.printer.EscPosCommands;
import app.printing.PrintCallback;
import app.printing.PrintContext;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class TextPrintTask extends Thread {
    /**
     * The same Greek Windows-1253 encoding as the receipt tasks, so text prints under the same
     * code page setting.
     */
    private static Charset charset = Charset.forName("windows-1253");
    private String text;
    private PrintContext printer;

    public TextPrintTask(PrintContext printer, String text) {
        this.printer = printer;
        this.text = text;
    }

    private List buildTextJob() {
        List commands = new ArrayList();
        commands.addAll(buildInitCommands());

        // TextUtils.isEmpty is true for both null and "", so such text produces a job with only
        // the setup commands and no trailing feed.
        if (!TextUtils.isEmpty(this.text)) {
            commands.add(this.text.getBytes(charset));
            commands.add(EscPosCommands.feedLines(4));
        }

        return commands;
    }

    /**
     * The margin and print width differ from ReceiptPrintTask's preamble. The font is set once
     * before the layout commands and reset to 0 at the end.
     */
    private List<byte[]> buildInitCommands() {
        List<byte[]> commands = new ArrayList<>();
        commands.add(EscPosCommands.initPrinter());
        commands.add(EscPosCommands.setFont(49));
        commands.add(EscPosCommands.setCodePage(7));
        commands.add(EscPosCommands.setLeftMargin(5, 0));
        commands.add(EscPosCommands.setPrintWidth(120, 25));
        commands.add(EscPosCommands.setFont(0));

        return commands;
    }

    @Override
    public void run() {
        super.run();
        // No shouldPrint gate applies here: every run submits a job, and the text is encoded only
        // when PrintContext calls the lambda.
        this.printer.print(new PrintCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new PrintJobFinishedEvent(0, 0));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new PrintJobFinishedEvent(0, -2));
            }
        }, () -> buildTextJob());
    }
}
