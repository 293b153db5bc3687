/*
 * Robolectric tests that drive the login screen through the Session driver and its in-test
 * backend. They check what a sign-in stores in preferences and which screen it leads to. Each test
 * must assign the session field, because the @After method closes it. The static login helper is
 * also used by the other screens' tests to reach a signed-in state.
 */
package gr.sysatix.airtime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.airtime.core.AirtimePreferences;
import driver.Session;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Set by each test and closed by stopBackend after every test.
     */
    private Session session;

    /** Signs in from the first start as a user does; used by the other screens' tests. */
    static Session login(String username, String password) throws Exception {
        // Starts the app, fills both fields by their ids and taps submit. The returned session is
        // on whatever screen submit led to, so callers check activity() themselves.
        return new Session().start().type("username", username).type("password", password).tap("submit");
    }

    @After
    public void stopBackend() {
        session.close();
    }

    @Test
    public void loginStoresTokenAndStationThenShowsMainScreen() throws Exception {
        session = login("demo", "demo1234");

        assertTrue(session.activity() instanceof MainActivity);
        AirtimePreferences preferences = Airtime.getInstance().preferences;
        // The stored token must name a session the backend still holds, which ties the local state
        // to the server side.
        assertTrue(session.backend.hasSession(preferences.getToken()));
        assertEquals("Demo Kiosk", preferences.getStationData().stationName);
        assertEquals(1001, preferences.getStationData().stationId);
        assertTrue(preferences.getAutocompleteUsernames().contains("demo"));

        // A later run that signs in another user keeps the names stored before.
        new AirtimePreferences(session.app).addAutocompleteUsername("other");
        // Each AirtimePreferences here is built fresh over the app context, so the check reads
        // back through new instances rather than the one held by the Airtime singleton.
        assertTrue(new AirtimePreferences(session.app).getAutocompleteUsernames().containsAll(Arrays.asList("demo", "other")));
    }

    @Test
    public void emptyUsernameAndShortPasswordShowFieldErrorsWithoutCallingServer() throws Exception {
        session = login("", "123");

        TextInputLayout username = session.find("username"), password = session.find("password");
        assertEquals(session.app.getString(R.string.error_email), String.valueOf(username.getError()));
        assertEquals(session.app.getString(R.string.error_password), String.valueOf(password.getError()));
        // No backend session means the field checks stopped the request before any server call.
        assertEquals(0, session.backend.getSessionCount());

        // Correcting both fields on the same screen still signs in, so the earlier errors do not
        // block a retry.
        session.type("username", "demo").type("password", "demo1234").tap("submit");
        assertTrue(session.activity() instanceof MainActivity);
    }

    @Test
    public void wrongPasswordShowsErrorDialogAndStoresNoToken() throws Exception {
        session = login("demo", "wrong-password");

        assertTrue(session.activity() instanceof LoginActivity);
        assertTrue(session.texts().contains(session.app.getString(R.string.error_generic)));
        // A rejected sign-in leaves no token stored.
        assertNull(Airtime.getInstance().preferences.getToken());
        assertEquals(0, session.backend.getSessionCount());
    }

    @Test
    public void noNetworkShowsOfflineDialog() throws Exception {
        session = new Session().start();
        // Clearing the active network on the Robolectric ConnectivityManager shadow makes the
        // device look offline before submit is tapped.
        shadowOf((ConnectivityManager) session.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        session.type("username", "demo").type("password", "demo1234").tap("submit");

        assertTrue(session.activity() instanceof LoginActivity);
        // The screen texts are passed as the assertion message, so a failure shows what was on
        // screen.
        assertTrue(session.texts(), session.texts().contains("Device is Offline! Check WiFi or GPRS."));
        assertEquals(0, session.backend.getSessionCount());
    }
}
