/*
 * Drives a purchase from the login screen to the printer chosen in preferences, then checks what
 * each printing path writes to disk and reports to the backend. The login helper sets the printer
 * model and address before start and grants Bluetooth only when a model is set. buyCosmote taps
 * through to a sale, and the backend's sale list, the SDK printout files and temporary folders
 * show where the voucher went. The terminal path takes its output folder from the
 * terminal.printouts system property, which tearDown clears. The last two tests drive the printer
 * test bench and its track reader directly.
 */
package gr.sysatix.airtime.printer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import backend.AirtimeBackend;
import driver.Session;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.activities.PrinterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A top-up bought from the start reaches the printer the settings pick: the Zywell SDK, the ZQ
 * printer (whose status request stays blank so it never reports ready) or, once the Bluetooth
 * permission is granted, the payment terminal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterStacksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created by a test or by login; closed in tearDown.
     */
    private Session session;

    @After
    public void tearDown() {
        // Cleared so no later test picks up this test's terminal folder.
        System.clearProperty("terminal.printouts");
        // Still null when a test fails before creating a session.
        if (session != null) session.close();
    }

    /** Bluetooth was granted on an earlier run, so the Cards screen asks nothing and keeps the router. */
    private Session login(String model, String address) throws Exception {
        // Reuses a session a test made earlier to seed the backend; otherwise creates one.
        if (session == null) session = new Session();
        // An empty model means no printer is chosen, so Bluetooth stays ungranted and the cards
        // screen will ask for it.
        if (!model.isEmpty()) shadowOf(session.app).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        PreferenceManager.getDefaultSharedPreferences(session.app).edit()
                .putString("pref_printer_model", model).putString("pref_printer", address).commit();
        // Preferences are written before start, so the app picks up the printer settings from its
        // first screen.
        session.start().type("username", "demo").type("password", "demo1234").tap("submit");
        return session;
    }

    private void buyCosmote() {
        session.tap("COSMOTE").tap("Cosmote 5€").tap("action");
    }

    private static String pin(AirtimeBackend.Sale sale) {
        // Keeps only the digits after "pin=" in the reply's text; when "pin=" is absent,
        // replaceAll leaves the whole text as it was.
        return sale.reply.toString().replaceAll(".*pin=(\\d+).*", "$1");
    }

    /** A stored promo: a black 200x40 banner. */
    private static String promoImage() {
        // NATIVE graphics mode makes Bitmap drawing and PNG compression run for real under
        // Robolectric.
        Bitmap banner = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        banner.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        banner.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    private File[] zywellPrintouts() {
        File[] files = session.app.getExternalFilesDir("printouts").listFiles((d, n) -> n.endsWith("-zywell.txt"));
        // listFiles gives null when the folder does not exist yet, so an empty array is returned
        // instead.
        return files == null ? new File[0] : files;
    }

    @Test
    public void zywellModelPrintsTheVoucherThroughTheSdkAndConfirmsIt() throws Exception {
        // This folder must stay empty, showing that nothing went down the ZQ path.
        File zq = tmp.newFolder("zq");
        session = new Session();
        // The promo is seeded before sign-in so it is stored and printed with the voucher.
        session.backend.setPromo(promoImage());
        login(PrinterHelper.ZYWELL_NAME.toString(), "00:11:22:33:44:55");
        buyCosmote();

        List<AirtimeBackend.Sale> sales = session.backend.getSales();
        assertEquals(1, sales.size());
        File[] printouts = zywellPrintouts();
        assertEquals(1, printouts.length);
        String text = new String(Files.readAllBytes(printouts[0].toPath()), StandardCharsets.UTF_8);
        // The printout must carry the pin the backend issued for this sale.
        assertTrue(text, text.contains(pin(sales.get(0))));
        assertTrue("the stored 200x40 promo: " + text, text.contains("[GS v 48 0 25 0 40 0"));
        // The sale is confirmed as printed after the first copy.
        assertTrue("setPrintOK after the first copy", sales.get(0).printed);
        assertEquals(0, zq.list().length);
    }

    @Test
    public void zqModelWithNoReadyStatusStopsThePurchaseBeforeTheCharge() throws Exception {
        File zq = tmp.newFolder("zq");
        // Here the ZQ printer's address is a folder path.
        login(PrinterHelper.ZONERICH_NAME.toString(), zq.getPath());
        buyCosmote();

        // The ZQ printer never reports ready, so no sale reaches the backend.
        assertTrue(session.backend.getSales().isEmpty());
        // The screen shows the message of notice code -3.
        assertTrue(session.texts(), session.texts().contains(session.app.getString(new printerevents.Notice(-3).getMessageResId())));
        assertEquals(0, zywellPrintouts().length);
    }

    @Test
    public void terminalPrintsOnceGrantedAndAFailedReprintIsReported() throws Exception {
        File terminal = tmp.newFolder("terminal");
        session = new Session();
        System.setProperty("terminal.printouts", terminal.getPath());
        // No model and no address, so Bluetooth is not granted beforehand.
        login("", "");
        // The user grants CardsActivity's Bluetooth request (code 1): the terminal's printer is installed.
        session.tap("COSMOTE");
        // Tapping the card installs the terminal's printer, a ZonerichPrinter.
        assertTrue(Airtime.getInstance().printer instanceof ZonerichPrinter);
        session.tap("Cosmote 5€").tap("action");

        assertEquals(1, session.backend.getSales().size());
        // The single file in the terminal folder is the voucher's printout.
        assertEquals(1, terminal.list().length);
        // Saved so the failed reprint can be shown to leave the screen as it was.
        String screen = session.texts();

        // The terminal's printer fails (its folder is a file): nothing is printed, and the failure event
        // dismisses the progress and offers the reprint again.
        System.setProperty("terminal.printouts", tmp.newFile("gone").getPath());
        // The property now names a file rather than a folder, so the terminal has nowhere to
        // write.
        session.tap("btnReprint");
        assertEquals(1, terminal.list().length);
        // The texts match the earlier snapshot: the progress was dismissed and the reprint is
        // offered again.
        assertEquals(screen, session.texts());
    }

    @Test
    public void zqTestBenchPrintsToItsPortAndOpensTheTrackReader() throws Exception {
        // The folder's capitals are kept in the port's path.
        File zq = tmp.newFolder("ZQ");
        session = new Session();
        // The device has the ZQ printer paired, so the bench lists it as a port.
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The bonded name is what the bench lists as a port.
        shadowOf(paired).setName("ZQ");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        // Connects to the folder path, prints sample text and asks for status, all through view
        // ids.
        session.open(new Intent(session.app, PrinterActivity.class)).type("EdAddress", zq.getPath())
                .tap("ButConnect").tap("ButPrintText").tap("ButStatus");

        // The output lands in ZQPrinterSDK.dat inside that folder and is read back in the Greek
        // windows-1253 charset.
        String text = new String(Files.readAllBytes(new File(zq, "ZQPrinterSDK.dat").toPath()), "windows-1253");
        assertTrue(text, text.contains("CenterBOLD11"));
        // No printer answers at the folder, so the status reads Offline.
        assertTrue(session.texts(), session.texts().contains("Offline"));
        session.tap("ButTestTrack");
        assertEquals("TrackActivity", session.activity().getClass().getSimpleName());
    }

    @Test
    public void trackReaderPollsOneTrackModeAtATime() throws Exception {
        File zq = tmp.newFolder("zq");
        session = new Session();
        session.open(new Intent(session.app, PrinterActivity.class)).type("EdAddress", zq.getPath())
                .tap("ButConnect").tap("ButTestTrack").tap("ButTrack12");
        // While one track mode runs, the other mode's button is disabled.
        assertFalse("Track123 cannot start a second reader", session.find("ButTrack123").isEnabled());

        // Tapping the running mode again stops it; pass(1000) gives the reader time to finish
        // before the checks.
        session.tap("ButTrack12").pass(1000);
        // Once the reader stops, the button's label is back to Track12 and the other mode is
        // enabled again.
        assertEquals("Track12", ((TextView) session.find("ButTrack12")).getText().toString());
        assertTrue(session.find("ButTrack123").isEnabled());
    }
}
