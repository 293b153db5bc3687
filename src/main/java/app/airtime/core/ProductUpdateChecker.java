/*
 * Asks the server for update information about the app and its resources, sending the station id,
 * stored product version, release-candidate flag and resources hash. The reply is saved as
 * preference flags. The call runs asynchronously through Retrofit, and callback.onFinished runs
 * after either outcome, so a caller waiting on it always continues.
 */
package app.airtime.core;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.products.Root;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.ErrorLogger;

public class ProductUpdateChecker {
    public interface UpdateCallback {
        void onFinished();
    }

    public static void checkForProductUpdates(UpdateCallback callback) {
        ErrorLogger.info("Checking for product updates");
        // Station id 0 is sent when no station data is stored.
        int stationId = Airtime.getInstance().preferences.getStationData() != null ? Airtime.getInstance().preferences.getStationData().stationId : 0;
        Root productData = RealmHelper.getRealm().where(Root.class).findFirst();
        // Version "0" is sent when no product Root exists in Realm yet.
        String productVersion = productData != null ? productData.realmGet$version() : "0";
        Airtime.getInstance().apiClient.getApi().getAndroidResources(stationId, productVersion, Airtime.getInstance().preferences.isReleaseCandidate() ? 1 : 0, Airtime.getInstance().preferences.getResourcesHash()).enqueue(new Callback<AirtimeResponse.ResourcesResponse>() {
            public void onResponse(Call<AirtimeResponse.ResourcesResponse> call, Response<AirtimeResponse.ResourcesResponse> response) {
                // Only a successful reply with a body and data changes the flags; otherwise the
                // earlier values stay.
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    // The app flag is set or cleared by comparison with a fixed threshold:
                    // appVersion 28501 gives true, 28500 gives false.
                    boolean newVersion = response.body().data.appVersion > 28500;
                    Airtime.getInstance().preferences.setAppUpdateAvailable(newVersion);
                    Airtime.getInstance().preferences.setResourcesUpdateAvailable(response.body().data.update == 1);
                    Airtime.getInstance().preferences.setLogEnabled(response.body().data.log == 1);
                }

                callback.onFinished();
            }

            public void onFailure(Call<AirtimeResponse.ResourcesResponse> call, Throwable t) {
                ErrorLogger.error(t, call.toString());
                callback.onFinished();
            }
        });
    }
}
