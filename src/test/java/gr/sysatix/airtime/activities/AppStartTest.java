/*
 * Checks the app's first start: the Session opens on LoginActivity, and the bundled catalog is
 * already stored in Realm with a Root of version "1" and a Menu for page "3". The session count of
 * 0 shows that no backend session was opened to get it.
 */
package gr.sysatix.airtime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.airtime.core.RealmHelper;
import driver.Session;
import gr.sysatix.airtime.net.models.products.Menu;
import gr.sysatix.airtime.net.models.products.Root;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartStoresBundledCatalogAndShowsLogin() throws Exception {
        Session session = new Session().start();

        assertTrue(session.activity() instanceof LoginActivity);
        Root root = RealmHelper.getRealm().where(Root.class).findFirst();
        assertEquals("1", root.realmGet$version());
        assertTrue(RealmHelper.getRealm().where(Menu.class).equalTo("page", "3").findFirst() != null);
        assertTrue(session.backend.getSessionCount() == 0);
        session.close();
    }
}
