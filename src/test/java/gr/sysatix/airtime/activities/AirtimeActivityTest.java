package gr.sysatix.airtime.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import driver.Session;
import gr.sysatix.airtime.R;

@RunWith(RobolectricTestRunner.class)
public class AirtimeActivityTest {

    @Test
    public void contactOptionIsRecordedByServerAndConfirmed() throws Exception {
        Session session = LoginActivityTest.login("demo", "demo1234");
        String option = session.app.getResources().getStringArray(R.array.contact_options)[1];

        session.menu("action_contact").tap(option);

        assertEquals(Collections.singletonList("1001: " + option), session.backend.getEvents());
        assertTrue(session.texts().contains(session.app.getString(R.string.contact_success)));
        session.close();
    }
}
