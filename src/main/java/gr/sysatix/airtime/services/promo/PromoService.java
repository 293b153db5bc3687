/*
 * Runs one promo lookup per start: it asks the API for promos, picks the first active promo that
 * has an image, announces the result by broadcast, and then stops itself. Every path through the
 * callbacks sends exactly one broadcast. It is the enable action with the image id and image data,
 * or the disable action when the call fails, the body is null, no promo is active or the promo's
 * image is missing. onBind returns null, so the service is only started, never bound.
 */
package gr.sysatix.airtime.services.promo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import gr.sysatix.airtime.Airtime;

import java.util.Collection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.ErrorLogger;
import promo.PromoResponse;

public class PromoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void requestPromo() {
        // Both callbacks call stopSelf after broadcasting, so the service ends as soon as the
        // single request completes.
        Airtime.getInstance().apiClient.getApiService().fetchPromo().enqueue(new Callback<PromoResponse>() {
            @Override
            public void onResponse(Call<PromoResponse> call, Response<PromoResponse> response) {
                ErrorLogger.debug("Received promo response %d", response.code());
                // For a non-2xx code, body() is null, and handlePromoResponse turns that into a
                // disable broadcast.
                PromoResponse promo = response.body();
                handlePromoResponse(promo);
                stopSelf();
            }

            @Override
            public void onFailure(Call<PromoResponse> call, Throwable t) {
                ErrorLogger.error(t, "Received promo response");
                sendDisabledBroadcast();
                stopSelf();
            }
        });

    }

    /**
     * Returns the first promo in the collection's iteration order that is active and has an image
     * id. Later matches are ignored, and null means no promo qualified.
     */
    private PromoResponse.Promo findActivePromo(Collection<PromoResponse.Promo> promos) {
        for (PromoResponse.Promo promo : promos) {
            if (promo.isActive() && promo.getImageId() != null) {
                return promo;
            }
        }
        return null;
    }

    /**
     * Ids are compared by exact string equality, and the image must also carry data. An entry with
     * the right id but no image counts as not found.
     */
    private PromoResponse.PromoImage findPromoImage(String id, Collection<PromoResponse.PromoImage> images) {
        for (PromoResponse.PromoImage image : images) {
            if (image.getId().equals(id) && image.getImage() != null) {
                return image;
            }
        }
        return null;
    }

    private void handlePromoResponse(PromoResponse promo) {

        if (promo == null) {
            ErrorLogger.debug("Promo response is null");
            sendDisabledBroadcast();
            return;
        }
        PromoResponse.Promo activePromo = findActivePromo(promo.getPromos());
        if (activePromo == null) {
            ErrorLogger.debug("No Active Promo found");
            sendDisabledBroadcast();
            return;
        }

        ErrorLogger.debug("Active promo found: %s", activePromo.getImageId());

        PromoResponse.PromoImage activePromoImage = findPromoImage(activePromo.getImageId(), promo.getImages());

        if (activePromoImage == null) {
            ErrorLogger.warning("Active promo image not found for promo: [id = %s, imageId = %s]", activePromo.getId(), activePromo.getImageId());
            sendDisabledBroadcast();
            return;
        }

        ErrorLogger.debug("Active promo image found: %s", activePromo.getId());
        sendEnabledBroadcast(activePromoImage.getId(), activePromoImage.getImage());
    }

    private void sendDisabledBroadcast() {
        Intent disablePromoIntent = new Intent("gr.sysatix.airtime.service.promo.disable");
        sendBroadcast(disablePromoIntent);
    }

    private void sendEnabledBroadcast(String promoId, String image) {
        Intent enablePromoIntent = new Intent("gr.sysatix.airtime.service.promo.enable");
        enablePromoIntent.putExtra("promo.id", promoId);
        enablePromoIntent.putExtra("promo.image", image);
        sendBroadcast(enablePromoIntent);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        requestPromo();
        return super.onStartCommand(intent, flags, startId);
    }
}
