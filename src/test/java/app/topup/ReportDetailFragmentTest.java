/*
 * Exercises the reports screens against a backend that already holds one sale. logIn signs in,
 * posts a product 101 sale straight to the API, then opens the reports menu. Tests open a report
 * from the list and read its text through report(). They cover the date picker, every report
 * entry, printing, the printer failure toast, the two-pane layout on a wide screen, and replies
 * that arrive after the report fragment is gone. Printouts are read from the app's external
 * printouts folder.
 */
package app.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import driver.Session;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.ReportDetailActivity;
import gr.sysatix.airtime.activities.ReportListActivity;

@RunWith(RobolectricTestRunner.class)
public class ReportDetailFragmentTest {

    private Session session;

    @Before
    public void logIn() throws Exception {
        // The Bluetooth permissions are granted on the application before any screen starts, so
        // the printing tests run with them already held.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        session = new Session().start().type("username", "demo").type("password", "demo1234").tap("submit");
        // A Cosmote 5€ voucher sold today, as the server records it.
        HttpURLConnection sale = (HttpURLConnection) new URL(session.backend.getApiUrl() + "topupVoucherEx3WA?productId=101&reqNo=77").openConnection();
        // The request is authorised with the token openSession returns for the demo user.
        sale.setRequestProperty("Authorization", session.backend.openSession("demo"));
        // Opening the input stream sends the request; closing it at once discards the reply, since
        // only the recorded sale matters.
        sale.getInputStream().close();
        session.menu("action_reports");
    }

    @After
    public void stop() {
        session.close();
    }

    private String report() {
        return ((TextView) session.find("report_detail")).getText().toString();
    }

    @Test
    public void dailyReportListsRecordedSalesAndOtherDatesFromThePicker() {
        session.tap("Ημερήσια αναφορά");
        assertTrue(session.activity() instanceof ReportDetailActivity);
        // The daily line holds product, amount with a comma decimal and count 1, aligned with
        // spaces; the total line repeats 5,00 €.
        assertTrue(report(), report().contains("101           5,00 €    1"));
        assertTrue(report(), report().contains("Σύνολο:       5,00 €"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Menu item 333 opens the date picker; settle lets it appear before it is looked up by its
        // tag.
        shadowOf(session.activity()).clickMenuItem(333);
        session.settle();
        DatePickerDialog picker = (DatePickerDialog) ((ReportDetailActivity) session.activity()).getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Picking yesterday and confirming reloads the report for a day without sales, so the
        // header shows that date as dd/MM/yyyy next to the empty-day message.
        picker.onDayOfMonthSelected(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        session.tap("mdtp_ok");
        assertTrue(report(), report().contains("ΗΜΕΡΟΜΗΝΙΑ : " + new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(yesterday.getTime())));
        assertTrue(report(), report().contains("ΔΕΝ ΥΠΑΡΧΟΥΝ ΣΥΝΑΛΛΑΓΕΣ"));
    }

    @Test
    public void everyReportLoadsFromItsEndpoint() {
        String[] reports = session.app.getResources().getStringArray(R.array.report_options);
        // bodies runs parallel to report_options: index i holds a text that report i must contain.
        String[] bodies = {"101", "ΠΡΟΙΟΝ", "ΗΜΕΡΑ", "ΗΜΕΡΑ", "ΚΛΙΜΑΚΑ ΠΡΟΜΗΘΕΙΩΝ", "ΚΛΙΜΑΚΑ ΠΡΟΜΗΘΕΙΩΝ",
                "ΔΕΝ ΥΠΑΡΧΟΥΝ ΣΥΝΑΛΛΑΓΕΣ", "ΩΡΑ", "ΔΕΝ ΥΠΑΡΧΕΙ ΑΝΑΛΥΣΗ", "ΔΕΝ ΥΠΑΡΧΕΙ ΑΝΑΛΥΣΗ"};
        for (int i = 0; i < reports.length; i++) {
            ((RecyclerView) session.find("report_list")).scrollToPosition(i < 6 ? i + 1 : i + 2);
            session.settle().tap(reports[i]);
            // The action-bar title must equal the option's name, and every report body must carry
            // the kiosk name.
            assertEquals(reports[i], ((ReportDetailActivity) session.activity()).getSupportActionBar().getTitle());
            assertTrue(reports[i] + ": " + report(), report().contains(bodies[i]) && report().contains("Demo Kiosk"));
            session.back();
        }
    }

    @Test
    public void printingAReportSendsItsTextToThePrinter() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(session.app).edit().putString("pref_printer_model", "Zywell ZM01")
                .putString("pref_printer", "00:11:22:33:44:55").commit();
        session.tap("Ημερήσια αναφορά").tap("print");
        // Only text printouts, picked by their file-name suffix, are counted; exactly one must
        // exist and hold the kiosk name and the daily amount.
        File[] printed = session.app.getExternalFilesDir("printouts").listFiles((dir, name) -> name.endsWith("-zywell.txt"));
        assertEquals(1, printed.length);
        String text = new String(Files.readAllBytes(printed[0].toPath()), "UTF-8");
        assertTrue(text, text.contains("Demo Kiosk") && text.contains("5,00"));
    }

    @Test
    public void aFailedPrinterShowsItsToast() {
        // Only the model is stored, with no printer address, so printing shows the not-available
        // toast and writes no file.
        PreferenceManager.getDefaultSharedPreferences(session.app).edit().putString("pref_printer_model", "Zywell ZM01").commit();
        session.tap("Ημερήσια αναφορά").tap("print");
        assertEquals(session.app.getString(R.string.printer_status_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(0, session.app.getExternalFilesDir("printouts").list().length);
    }

    @Test
    @Config(qualifiers = "w1000dp-land")
    public void wideScreenShowsTheReportBesideTheList() {
        // The wide landscape qualifier shows the report beside the list, so the tap stays on
        // ReportListActivity while report_detail is still found.
        session.tap("Τρέχουσα εκκαθάριση");
        assertTrue(session.activity() instanceof ReportListActivity);
        assertTrue(report(), report().contains("ΠΩΛΗΣΕΙΣ:") && report().contains("5,00 €"));
    }

    /** Replies that come after the user left the report (its fragment gone): a failed reload is dropped, a print still prints. */
    @Test
    public void repliesAfterTheScreenWasLeftDoNotCrash() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(session.app).edit().putString("pref_printer_model", "Zywell ZM01")
                .putString("pref_printer", "00:11:22:33:44:55").commit();
        session.tap("Εκκαθάριση εβδομάδας");
        ReportDetailActivity screen = (ReportDetailActivity) session.activity();
        // The picker is opened first; the network is removed after it, so the reload that its OK
        // starts cannot succeed.
        shadowOf(screen).clickMenuItem(333);
        session.settle();
        shadowOf((ConnectivityManager) session.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Print is clicked before OK, so both requests are pending when the fragment goes.
        session.find("print").performClick();
        session.find("mdtp_ok").performClick();
        Fragment report = screen.getSupportFragmentManager().findFragmentById(R.id.report_detail_container);
        // commitNow removes the report fragment at once, before either reply is handled.
        screen.getSupportFragmentManager().beginTransaction().remove(report).commitNow();
        // The print must still yield exactly one printout with the kiosk name, while the failed
        // reload passes without a crash.
        File[] printed = session.printouts(1);
        assertEquals(1, printed.length);
        assertTrue(new String(Files.readAllBytes(printed[0].toPath()), "UTF-8").contains("Demo Kiosk"));
    }
}
