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

    private List<String> logOn(NetworkInfo network, String... lines) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(network);
        ShadowLog.clear();
        WifiOnlyHttpLogger logger = new WifiOnlyHttpLogger(context, "OkHttp");
        for (String line : lines) {
            logger.log(Log.DEBUG, line);
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OkHttp")) {
            logged.add(item.msg);
        }
        return logged;
    }

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void forwardsMaskedLinesOnlyOnWifi() {
        String[] lines = {"Authorization: Bearer abc", "user=a&password=secret&x=1", "password=secret", "GET /x"};
        assertEquals(Arrays.asList("Authorization: *****", "user=a&password=****&x=1", "password=****", "GET /x"),
                logOn(network(ConnectivityManager.TYPE_WIFI), lines));
        assertEquals(0, logOn(network(ConnectivityManager.TYPE_MOBILE), lines).size());
        assertEquals(0, logOn(null, lines).size());
    }
}
