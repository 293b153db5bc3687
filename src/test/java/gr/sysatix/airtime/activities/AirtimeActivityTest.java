/*
 * Checks the main screen's contact menu: choosing an option sends it to the backend, which records
 * it as an event, and a success message is shown. The second test holds the backend's monitor from
 * another thread so the reply comes late. Meanwhile the user leaves for the settings screen, and
 * the message must appear on return to MainActivity.
 */
package gr.sysatix.airtime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import driver.Session;
import gr.sysatix.airtime.R;

@RunWith(RobolectricTestRunner.class)
public class AirtimeActivityTest {

    @Test
    public void contactOptionIsRecordedByServerAndConfirmed() throws Exception {
        Session session = LoginActivityTest.login("demo", "demo1234");
        // Index 1 of contact_options is chosen; the only recorded event must read "1001: "
        // followed by that option's text.
        String option = session.app.getResources().getStringArray(R.array.contact_options)[1];

        session.menu("action_contact").tap(option);

        assertEquals(Collections.singletonList("1001: " + option), session.backend.getEvents());
        assertTrue(session.texts().contains(session.app.getString(R.string.contact_success)));
        session.close();
    }

    @Test
    public void contactReplyArrivingAfterTheUserLeftIsShownOnReturn() throws Exception {
        Session session = LoginActivityTest.login("demo", "demo1234");
        session.menu("action_contact");
        // The latch makes the test wait until the thread holds the backend's monitor, so the click
        // below meets a lock held for about 2.5 s.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (session.backend) {
                held.countDown();
                try { Thread.sleep(2500); } catch (InterruptedException e) { }
            }
        }).start();
        held.await();
        // The user picks an option, then opens the settings before the server replies.
        View option = session.find(session.app.getResources().getStringArray(R.array.contact_options)[0]);
        ListView list = (ListView) option.getParent();
        // performItemClick runs the list's item handler with the row's own position.
        list.performItemClick(option, list.getPositionForView(option), 0);
        assertTrue(session.menu("action_settings").activity() instanceof SettingsActivity);

        // The success message must appear on MainActivity even though the reply came while
        // settings was open.
        assertTrue(session.back().activity() instanceof MainActivity);
        assertTrue(session.texts().contains(session.app.getString(R.string.contact_success)));
        session.close();
    }
}
