/*
 * Tests the splash screen's start when a token is already stored. It checks the server for catalog
 * updates, downloads one when reported, and moves on to the main screen whether or not the check
 * succeeds. Each test signs in first so a token exists, then reopens the splash screen with an
 * Intent and closes its own session at the end.
 */
package gr.sysatix.airtime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.airtime.core.RealmHelper;
import driver.Session;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.ApiClient;
import gr.sysatix.airtime.net.models.products.Root;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void storedTokenDownloadsReportedUpdateThenGoesStraightOn() throws Exception {
        Session session = LoginActivityTest.login("demo", "demo1234");
        // Raising the backend catalog version after sign-in makes the next start see an update.
        session.backend.setCatalogVersion("7");

        session.open(new Intent(session.app, SplashActivity.class));
        assertTrue(session.activity() instanceof MainActivity);
        // The Root record in Realm carries the version of the catalog that was downloaded.
        assertEquals("7", RealmHelper.getRealm().where(Root.class).findFirst().realmGet$version());
        assertEquals(session.backend.getCatalogHash(), Airtime.getInstance().preferences.getResourcesHash());
        // After the download, no update remains flagged.
        assertFalse(Airtime.getInstance().preferences.isResourcesUpdateAvailable());

        // Nothing new on the server: the next start goes straight to the main screen.
        session.open(new Intent(session.app, SplashActivity.class));
        assertTrue(session.activity() instanceof MainActivity);
        assertFalse(Airtime.getInstance().preferences.isResourcesUpdateAvailable());
        session.close();
    }

    @Test
    public void resourcesCheckAnsweredWithAnErrorStatusIsReportedAndGoesOn() throws Exception {
        Session session = LoginActivityTest.login("demo", "demo1234");
        // The server answers the check with 404 and no body.
        PreferenceManager.getDefaultSharedPreferences(session.app).edit()
                .putString("pref_api_url", session.backend.getApiUrl().replace("/airtime/", "/gone/")).commit();
        // The API client is rebuilt after the preference change so the next request uses the
        // changed url.
        Airtime.getInstance().apiClient = new ApiClient(session.app);

        session.open(new Intent(session.app, SplashActivity.class));
        assertTrue(session.activity() instanceof MainActivity);
        // The failed check shows a toast but does not stop the start.
        assertTrue(session.texts().contains("[toast] " + session.app.getString(R.string.error_downloading_updates)));
        session.close();
    }
}
