package gr.sysatix.airtime;

import android.app.Application;

import com.evernote.android.job.JobManager;

import org.greenrobot.eventbus.EventBus;

import app.airtime.core.AirtimePreferences;
import app.printing.PrintContext;

import gr.sysatix.airtime.net.ApiClient;
import gr.sysatix.airtime.printer.Printer;
import gr.sysatix.airtime.printer.PrinterHelper;
import gr.sysatix.airtime.printer.PrinterRouter;

import images.ReceiptImages;

import io.realm.Realm;

/**
 * The application: holds the settings, the API client and the printer that every screen and
 * receipt reaches through getInstance().
 */
public class Airtime extends Application {

    private static Airtime instance;

    public AirtimePreferences preferences;
    public ApiClient apiClient;
    /**
     * Replaced by AirtimeActivity when the printer permission is granted.
     */
    public Printer printer;
    public PrintContext printContext;

    public static Airtime getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // RealmHelper opens its Realm on first use, so this comes before anything else.
        Realm.init(this);
        JobManager.create(this);

        preferences = new AirtimePreferences(this);
        apiClient = new ApiClient(this);

        // Header and logo bitmaps shared by every receipt.
        ReceiptImages.load(this);

        // The Zywell driver reads printContext, so it is built before the router.
        printContext = new PrintContext(this);
        printer = new PrinterRouter(this, preferences);

        // PrinterHelper does not register itself.
        EventBus.getDefault().register(new PrinterHelper());
    }

    /**
     * Drops the printer connection; the next screen that prints connects again.
     */
    public void shutdown() {
        printer.disconnect();
    }
}
