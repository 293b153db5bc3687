/*
 * Checks the active network on each request and throws before the chain proceeds, so an offline
 * call never reaches the network.
 */
package gr.sysatix.airtime.net.interceptors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails every request with NoConnectivityException before it is sent while the device has no
 * connected active network.
 */
public class ConnectivityInterceptor implements Interceptor {
    private ConnectivityManager connectivityManager;

    public ConnectivityInterceptor(Context context) {
        // Looked up once here and reused for every request.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active; a network that exists but is
        // still connecting also counts as offline.
        if (info == null || !info.isConnected()) {
            throw new NoConnectivityException();
        }
        return chain.proceed(chain.request());
    }
}
