package gr.sysatix.airtime.net.interceptors;

import android.text.TextUtils;

import java.io.IOException;

import gr.sysatix.airtime.Airtime;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the login token in the Authorization header, since calls such as getStationDataEx3 or
 * logout carry no id of their own. Before login there is no token and no header.
 */
public class SessionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = Airtime.getInstance().preferences.getToken();
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header("Authorization", token).build();
        }
        return chain.proceed(request);
    }
}
