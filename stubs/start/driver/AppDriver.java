/*
 * The start: runs the app as Robolectric hosts it (not a test). Starts the back-end stand-in, launches the
 * Application and SplashActivity, then runs the user actions given as arguments, separated by ";":
 *   tap <id name or text> | longtap <id name or text> | type <id name> <text> | menu <id name> | back | wait (5 s)
 *   | open <activity class> | scan <code> (the scanner screen reads it, as its camera would)
 * Receipts that the printer stand-ins record are copied to target/printouts/ and named after the step.
 * After each step it prints the screen's texts and saves a screenshot under target/screens/ (airtime.screens).
 * Run it with the README's start command.
 */
package driver;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {

    public static void main(String[] args) {
        System.setProperty("airtime.actions", String.join(" ", args));
        Result result = new JUnitCore().run(Request.method(AppDriver.class, "run"));
        for (Failure failure : result.getFailures()) System.out.println("FAILED: " + failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Session session = new Session();
        System.out.println("Back-end stand-in on " + session.backend.getApiUrl() + " (user demo / demo1234)");
        session.start();
        show(session, 0, "start");
        int step = 1;
        for (String action : System.getProperty("airtime.actions", "").split(";")) {
            String[] words = action.trim().split(" ", 3);
            if (words[0].isEmpty()) continue;
            switch (words[0]) {
                case "tap": session.tap(action.trim().substring(4)); break;
                case "type": session.type(words[1], words.length > 2 ? words[2] : ""); break;
                case "longtap": session.longTap(action.trim().substring(8)); break;
                case "menu": session.menu(words[1]); break;
                case "back": session.back(); break;
                case "scan": ((gr.sysatix.airtime.activities.ScannerActivity) session.activity()).handleResult(
                        new com.google.zxing.Result(words[1], null, null, com.google.zxing.BarcodeFormat.CODE_128));
                    session.settle(); break;
                case "wait": session.pass(5000); break;
                case "open": session.open(new Intent().setClassName(session.app, words[1].contains(".") ? words[1]
                        : "gr.sysatix.airtime.activities." + words[1])); break;
                default: throw new IllegalArgumentException("Unknown action: " + action);
            }
            show(session, step++, action.trim());
        }
        session.backend.stop();
    }

    private static void show(Session session, int step, String action) throws Exception {
        File screens = new File(System.getProperty("airtime.screens", "target/screens"));
        File png = new File(screens, String.format("%02d.png", step));
        if (session.activity() == null) {
            System.out.println("== " + step + ": " + action + "  [the app has closed]");
            return;
        }
        session.screenshot(png);
        System.out.println("== " + step + ": " + action + "  [" + session.activity().getClass().getSimpleName() + ", " + png + "]");
        System.out.print(session.texts());
        File[] printed = session.app.getExternalFilesDir("printouts").listFiles();
        for (File receipt : printed == null ? new File[0] : printed) {
            File copy = new File(new File(screens.getParentFile(), "printouts"), receipt.getName());
            if (copy.exists()) continue;
            copy.getParentFile().mkdirs();
            java.nio.file.Files.copy(receipt.toPath(), copy.toPath());
            System.out.println("[printed] " + copy);
        }
    }
}
