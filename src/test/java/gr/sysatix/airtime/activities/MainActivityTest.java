/*
 * Tests for the main screen after a sign-in: catalog tabs, the back-to-exit gesture, incoming
 * mail, the promo refresh, update snackbars, and the about and menu entries. Each test gets a
 * Session either from LoginActivityTest.login or by seeding the backend on a fresh Session before
 * start, and the @After method closes it. Assertions read the Realm store through RealmHelper, the
 * preferences on the Airtime singleton and the backend's event log. This way they check what the
 * screen shows as well as what was stored locally or reported to the server.
 */
package gr.sysatix.airtime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import airtime.model.Promo;
import app.airtime.core.RealmHelper;
import driver.Session;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.models.products.Menu;
import gr.sysatix.airtime.net.models.products.Product;
import mail.MailMessage;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Assigned by every test; stopBackend closes it.
     */
    private Session session;

    @After
    public void stopBackend() {
        session.close();
    }

    private int mailIcon() {
        // Returns the resource id the mail menu icon was created from, through the Robolectric
        // drawable shadow, so tests compare drawable ids rather than pixels.
        return shadowOf(((MainActivity) session.activity()).mailMenuItem.getIcon()).getCreatedFromResId();
    }

    @Test
    public void tabsShowCatalogCardsAndTapOpensTheCardsProducts() throws Exception {
        session = LoginActivityTest.login("demo", "demo1234");

        // Screen text is captured once; every Menu stored for pages "1" and "3" must appear in
        // that one snapshot.
        String texts = session.texts();
        for (String page : new String[]{"1", "3"}) {
            for (Menu menu : RealmHelper.getRealm().where(Menu.class).equalTo("page", page).findAll())
                assertTrue(menu.realmGet$name() + " missing in " + texts, texts.contains(menu.realmGet$name()));
        }
        // Read before the tap so its products can be compared with the screen the tap opens.
        Menu cosmote = RealmHelper.getRealm().where(Menu.class).equalTo("name", "COSMOTE").findFirst();

        session.tap("COSMOTE");

        assertTrue(session.activity() instanceof CardsActivity);
        assertEquals("COSMOTE", ((CardsActivity) session.activity()).getSupportActionBar().getTitle());
        // Every product of the tapped card must be listed on the opened cards screen.
        for (Object product : cosmote.realmGet$product())
            assertTrue(session.texts().contains(((Product) product).realmGet$name()));
    }

    @Test
    public void backOnceShowsToastTwiceWithinThreeSecondsExits() throws Exception {
        session = LoginActivityTest.login("demo", "demo1234");
        String toast = session.app.getString(R.string.Press_back_again_to_exit);

        // The first back only shows a toast; texts() reports toasts with a "[toast] " prefix.
        session.back();
        assertTrue(session.texts().contains("[toast] " + toast));
        Thread.sleep(3100); // the app reads the wall clock
        // More than three seconds after the first press, this back counts as a first press again,
        // so the main screen stays.
        session.back();
        assertTrue(session.activity() instanceof MainActivity);
        // Kept so the activity can still be checked after it leaves the foreground.
        MainActivity main = (MainActivity) session.activity();

        // A second press within the window finishes the activity, and no activity is left in
        // front.
        session.back();
        assertTrue(main.isFinishing() || main.isDestroyed());
        assertNull(session.activity());
    }

    @Test
    public void mailArrivesShowsUnreadIsReadAndIconTurnsBack() throws Exception {
        // The message is added to the backend before start, so it arrives during the first
        // sign-in; its id is used to match the read event later.
        Session fresh = new Session();
        int id = fresh.backend.addMessage("New products", "Gift cards are on sale from Monday.");
        session = fresh.start().type("username", "demo").type("password", "demo1234").tap("submit");

        MailMessage stored = RealmHelper.getRealm().where(MailMessage.class).equalTo("subject", "New products").findFirst();
        assertEquals("New products", stored.getSubject());
        assertFalse(stored.isRead());
        // The unread-mail icon is shown while a stored message is unread.
        assertEquals(R.drawable.mail2, mailIcon());

        session.menu("action_mail");
        assertTrue(session.texts().contains("Gift cards are on sale from Monday."));
        // Confirming the dialog marks the message read in Realm, reports it to the backend and
        // restores the plain icon.
        session.tap(session.app.getString(android.R.string.ok));

        assertNull(RealmHelper.getRealm().where(MailMessage.class).equalTo("isRead", false).findFirst());
        // The event names the station id 1001, which LoginActivityTest also expects, then the
        // message id and READ.
        assertTrue(session.backend.getEvents().contains("1001: message " + id + " READ"));
        assertEquals(R.drawable.ic_mail, mailIcon());

        session.menu("action_mail");
        // With nothing unread, the mail entry shows a notice instead of a message.
        assertTrue(session.texts().contains(session.app.getString(R.string.no_unread_mail)));
    }

    @Test
    public void promoIsStoredFromServerOnlyWhenDueAndClearedOnDisable() throws Exception {
        Session fresh = new Session();
        // A promo image is set on the backend before sign-in so the first run stores it.
        fresh.backend.setPromo("iVBORw0KGgo=");
        session = fresh.start().type("username", "demo").type("password", "demo1234").tap("submit");

        Promo promo = RealmHelper.getPromo();
        assertNotNull(promo);
        assertEquals("iVBORw0KGgo=", promo.getImageBase64());

        // The server promo is cleared, then reports is opened and left; the refresh must not run
        // again, because the last update was just made.
        session.backend.setPromo(null);
        session.menu("action_reports").back();
        assertNotNull("promo service ran again before it was due", RealmHelper.getPromo());

        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_YEAR, -3);
        // Back-dating the stored promo update time by three days makes the refresh due when
        // settings is left.
        session.app.getSharedPreferences("airtime_preferences", 0).edit().putLong("promo_update_date", threeDaysAgo.getTimeInMillis()).commit();
        session.menu("action_settings").back();
        // The server now has no promo, so the due refresh removes the stored one.
        assertNull(RealmHelper.getPromo());
        // The refresh also moves the stored update date past the back-dated value.
        assertTrue(Airtime.getInstance().preferences.getPromoUpdateDate().after(threeDaysAgo));
    }

    @Test
    public void productsThenAppUpdateSnackbarsOnResume() throws Exception {
        Session fresh = new Session();
        // A server app version is set before start, so an app update is on offer alongside the
        // product update.
        fresh.backend.setAppVersion(28600);
        session = fresh.start().type("username", "demo").type("password", "demo1234").tap("submit");
        // The products snackbar is shown first.
        assertTrue(session.texts().contains(session.app.getString(R.string.products_update_available)));

        // Tapping the snackbar's action downloads the catalog and returns to the main screen.
        session.tap(session.app.getString(R.string.UPDATE));

        assertTrue(session.activity() instanceof MainActivity);
        // The stored resources hash now equals the backend catalog hash.
        assertEquals(session.backend.getCatalogHash(), Airtime.getInstance().preferences.getResourcesHash());
        assertFalse(session.texts().contains(session.app.getString(R.string.products_update_available)));
        // Only once products are up to date does the app update snackbar appear.
        assertTrue(session.texts().contains(session.app.getString(R.string.app_update_available)));
    }

    @Test
    public void aboutShowsRcOnlyAfterHiddenToggleAndMenuOpensReportsAndSettings() throws Exception {
        // About is opened from the login screen, before any sign-in.
        session = new Session().start().menu("action_about");
        String version = " - " + session.backend.getCatalogVersion();
        // The catalog version follows " - " and ends its line, since the release-candidate flag is
        // not set yet.
        assertTrue(session.texts(), session.texts().contains(version + "\n"));
        assertTrue(session.texts().contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        // The rc credentials are typed but never submitted; together with the long press on the
        // logo they form the hidden toggle.
        session.back().type("username", "rc").type("password", "1234");
        session.find("logo").performLongClick();
        // settle() lets queued work run before the texts are read.
        assertTrue(session.settle().texts().contains(session.app.getString(R.string.release_candidate_enabled)));
        assertTrue(Airtime.getInstance().preferences.isReleaseCandidate());
        // With the flag on, about appends " - RC" after the version.
        assertTrue(session.menu("action_about").texts().contains(version + " - RC"));

        // After a real sign-in, the menu entries open the reports and settings screens.
        session.back().type("username", "demo").type("password", "demo1234").tap("submit");
        assertTrue(session.menu("action_reports").activity() instanceof ReportListActivity);
        assertTrue(session.back().menu("action_settings").activity() instanceof SettingsActivity);
    }
}
