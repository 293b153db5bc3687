/*
 * Robolectric test that the HTTP logger writes to logcat only while the active network is Wi-Fi,
 * and that it masks credentials before writing.
 */
package app.airtime.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiOnlyHttpLoggerTest {

    /**
     * Sets the shadow ConnectivityManager's active network to the given type, or to no network for
     * null. It then logs four sample lines through a new logger and returns the messages that
     * reached the OkHttp tag.
     */
    private List<String> logged(Integer networkType) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                networkType == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        networkType, 0, true, NetworkInfo.State.CONNECTED));
        // Clearing first keeps lines from an earlier call in the same test out of the result.
        ShadowLog.clear();
        WifiOnlyHttpLogger logger = new WifiOnlyHttpLogger(context, "OkHttp");
        for (String line : new String[] {"Authorization: Bearer abc", "a=1&password=x&b=2", "password=x", "GET /"}) {
            logger.log(Log.DEBUG, line);
        }
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OkHttp")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void forwardsMaskedLinesOnlyOnWifi() {
        // The Authorization value is replaced whole. A password parameter is masked up to the next
        // ampersand, whether it sits between other parameters or stands alone. Lines with neither
        // pass unchanged.
        assertEquals(Arrays.asList("Authorization: *****", "a=1&password=****&b=2", "password=****", "GET /"),
                logged(ConnectivityManager.TYPE_WIFI));
        // Mobile data and no network both suppress every line, including lines with nothing
        // sensitive in them.
        assertEquals(0, logged(ConnectivityManager.TYPE_MOBILE).size());
        assertEquals(0, logged(null).size());
    }
}
