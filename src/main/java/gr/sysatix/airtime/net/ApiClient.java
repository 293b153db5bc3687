package gr.sysatix.airtime.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.airtime.core.WifiOnlyHttpLogger;
import java.util.concurrent.Executor;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.interceptors.ApiErrorInterceptor;
import gr.sysatix.airtime.net.interceptors.ConnectivityInterceptor;
import gr.sysatix.airtime.net.interceptors.SessionInterceptor;
import gr.sysatix.airtime.net.v2.APIService;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one AirtimeService (legacy servlets, replies under "return") and the one v2 APIService
 * (plain JSON). Both base URLs are settings ("pref_api_url", "pref_api_v2_url") defaulting to the
 * values in res/values/server.xml; they are read once, at the first request.
 */
public class ApiClient {
    /**
     * The format of dates sent as text, e.g. ParkPal's startDt and stopDt; ISO-8601 also parses.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Context context;
    private AirtimeService api;
    private APIService apiService;

    public ApiClient(Context context) {
        this.context = context;
    }

    private void create() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String apiUrl = settings.getString("pref_api_url", context.getString(R.string.default_api_url));
        String apiV2Url = settings.getString("pref_api_v2_url", context.getString(R.string.default_api_v2_url));

        // The server's log flag (stored by AirtimePreferences.setLogEnabled) decides per line.
        final SharedPreferences airtimePreferences = context.getSharedPreferences("airtime_preferences", Context.MODE_PRIVATE);
        final WifiOnlyHttpLogger httpLogger = new WifiOnlyHttpLogger(context, "OkHttp");
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                if (airtimePreferences.getBoolean("log_enabled", false)) {
                    httpLogger.log(Log.DEBUG, message);
                }
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConnectivityInterceptor(context))
                .addInterceptor(new SessionInterceptor())
                .addInterceptor(logging)
                .build();
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        // Callbacks run on the main thread, as Retrofit arranges by itself on a device.
        Executor mainThread = new Handler(Looper.getMainLooper())::post;

        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(client)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(AirtimeService.class);
        apiService = new Retrofit.Builder()
                .baseUrl(apiV2Url)
                .client(client.newBuilder().addInterceptor(new ApiErrorInterceptor()).build())
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(APIService.class);
    }

    public AirtimeService getApi() {
        if (api == null) {
            create();
        }
        return api;
    }

    public APIService getApiService() {
        if (apiService == null) {
            create();
        }
        return apiService;
    }
}
