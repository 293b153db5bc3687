/*
 * Checks that logging out from settings ends the server session, clears the stored token and
 * station data, and returns to the login screen. The h800dp qualifier gives a taller screen. The
 * test closes its own session at the end instead of in an @After method.
 */
package gr.sysatix.airtime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import driver.Session;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingsActivityTest {

    @Test
    public void logoutEndsServerSessionAndShowsLogin() throws Exception {
        Session session = LoginActivityTest.login("demo", "demo1234");
        // The token is saved before logout so the backend can be asked about it afterwards.
        String token = Airtime.getInstance().preferences.getToken();

        session.menu("action_settings").tap(session.app.getString(R.string.pref_title_logout));

        assertTrue(session.activity() instanceof LoginActivity);
        assertFalse(session.backend.hasSession(token));
        assertNull(Airtime.getInstance().preferences.getToken());
        assertNull(Airtime.getInstance().preferences.getStationData());
        // The backend must hold no sessions at all, not only lose this one token.
        assertEquals(0, session.backend.getSessionCount());
        session.close();
    }
}
