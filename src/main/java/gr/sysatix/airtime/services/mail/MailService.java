/*
 * Fetches the active mail messages from the remote API when the service is started with station
 * extras, and rebroadcasts them to the app as one Intent. It also reports per-message actions back
 * to the API. onStartCommand reads the station extras and calls checkNewMessages, whose async
 * callback hands the returned list to broadcastMessages. Other code reaches the service through
 * the static instance, which onCreate overwrites with the system-created object, and the enabled
 * flag tracks whether the service is between onCreate and onDestroy.
 */
package gr.sysatix.airtime.services.mail;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import mail.MailMessage;

import gr.sysatix.airtime.Airtime;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.ErrorLogger;
import messages.ActiveMessagesResponse;
import messages.MailAction;
import messages.MessageAnalyticsResponse;

public class MailService extends Service {

    /**
     * Shared handle returned by getInstance. onCreate replaces it with the running service, so a
     * caller that asks before the service starts gets a separately constructed object instead.
     */
    private static MailService instance;
    /**
     * Set true in onCreate and false in onDestroy, and read through isCreated.
     */
    private Boolean enabled = false;

    public static synchronized MailService getInstance() {
        if (instance == null) {
            instance = new MailService();
        }
        return instance;
    }

    /**
     * Packs every message into one Bundle keyed by the message id as a string, each key mapping to
     * a nested Bundle of that message's fields; id 42 is stored under "42". If two messages share
     * an id, only the later one is kept. No count or list is sent, so receivers have to walk the
     * extras' keys.
     */
    private void broadcastMessages(List<MailMessage> messages) {
        ErrorLogger.debug("handleMessagesReceived: %d", messages.size());

        Intent intent = new Intent("gr.sysatix.airtime.service.mail.message_received");
        Bundle bundle = new Bundle();
        for (MailMessage message : messages) {
            Bundle messageBundle = new Bundle();
            messageBundle.putInt("message.id", message.getId());
            messageBundle.putString("message.subject", message.getSubject());
            messageBundle.putString("message.body", message.getBody());
            messageBundle.putBoolean("message.read", message.isRead());
            messageBundle.putString("message.date", message.realmGet$date());

            bundle.putBundle(String.valueOf(message.getId()), messageBundle);
        }
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        enabled = true;
        ErrorLogger.info("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        enabled = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without extras does nothing. A missing "station_id" reads as 0 through getInt,
        // and checkNewMessages skips that value.
        if (intent != null && intent.getExtras() != null) {
            int stationId = intent.getExtras().getInt("station_id");
            String stationName = intent.getExtras().getString("station_name");
            String stationSerialNumber = intent.getExtras().getString("station_serial_number");
            checkNewMessages(stationId, stationName, stationSerialNumber);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The result is only logged. An unsuccessful response or an empty body is dropped without any
     * log line.
     */
    public void updateMessageAnalytics(final String messageId, MailAction action) {
        ErrorLogger.debug("UpdateMessageAnalytics: %s", messageId);

        Airtime.getInstance().apiClient.getApiService().updateMessageAnalytics(messageId, action).enqueue(new Callback<MessageAnalyticsResponse>() {
            @Override
            public void onResponse(Call<MessageAnalyticsResponse> call, Response<MessageAnalyticsResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                ErrorLogger.debug("UpdateMessageAnalytics: %s", response.body().getResult());
            }

            @Override
            public void onFailure(Call<MessageAnalyticsResponse> call, Throwable t) {
                ErrorLogger.error("UpdateMessageAnalytics: %s", t.getMessage());
            }
        });
    }

    /**
     * The station values appear only in the log line. The request passes a fixed string and does
     * not depend on them.
     */
    public void checkNewMessages(final int stationId, final String stationName, String stationSerialNumber) {
        if (stationId == 0) {
            ErrorLogger.debug("Skipping check for new messages for stationId = 0");
            return;
        }
        ErrorLogger.debug("Checking for new messages for station [%d - %s - %s], action", stationId, stationName, stationSerialNumber);

        Airtime.getInstance().apiClient.getApiService().getActiveMessages("NetlinkAirtime").enqueue(new Callback<ActiveMessagesResponse>() {
            @Override
            public void onResponse(Call<ActiveMessagesResponse> call, Response<ActiveMessagesResponse> response) {
                // An unsuccessful response or an empty body produces no broadcast, the same as a
                // network failure.
                if (response.isSuccessful() && response.body() != null) {
                    List<MailMessage> messages = response.body().getMessages();
                    broadcastMessages(messages);
                }
            }

            @Override
            public void onFailure(Call<ActiveMessagesResponse> call, Throwable t) {
                ErrorLogger.error(" Fail mail ", t.getMessage() + "");
            }
        });

    }

    public Boolean isCreated() {
        return enabled;
    }
}
