/*
 * Startup screen that brings the stored product catalog up to date and then routes the user. With
 * a stored token, it asks the server for resource info sent with the station id, catalog version,
 * release-candidate flag and stored hash. It records the app-update, resource-update and logging
 * flags, downloads and stores a new catalog when needed, then opens the next screen. Without a
 * token, it seeds Realm from the bundled Products.json when no catalog is stored and routes at
 * once. Network failures leave the screen open with red status text and do not navigate; an
 * unusable response shows a toast and continues with the stored catalog.
 */
package gr.sysatix.airtime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.ResourcesResponse;
import gr.sysatix.airtime.net.models.products.ImageItem;
import gr.sysatix.airtime.net.models.products.LogoItem;
import gr.sysatix.airtime.net.models.products.Menu;
import gr.sysatix.airtime.net.models.products.ProductsCatalog;
import gr.sysatix.airtime.net.models.products.Root;
import gr.sysatix.airtime.net.models.products.TemplateItem;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;

import logging.ErrorLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.airtime.core.RealmHelper;

public class SplashActivity extends AirtimeActivity {

    private TextView statusView;
    /**
     * Obtained when the activity is constructed and shared by onCreate and all network callbacks.
     */
    private Realm realm = RealmHelper.getRealm();

    private void checkProductUpdates() {
        ErrorLogger.debug("Checking for product updates");
        statusView.setText(R.string.checking_updates);
        // Station id 0 is sent when no station data is stored.
        int stationId = Airtime.getInstance().preferences.getStationData() != null ? Airtime.getInstance().preferences.getStationData().stationId : 0;
        // Check for resource updates
        Root currentRoot = realm.where(Root.class).findFirst();
        // "0" is sent as the version when no catalog is stored yet.
        String version = currentRoot != null ? currentRoot.realmGet$version() : "0";
        Airtime.getInstance().apiClient.getApi().getAndroidResources(
                stationId,
                version,
                Airtime.getInstance().preferences.isReleaseCandidate() ? 1 : 0,
                Airtime.getInstance().preferences.getResourcesHash()).enqueue(
                new Callback<AirtimeResponse.ResourcesResponse>() {
                    @Override
                    public void onFailure(Call<AirtimeResponse.ResourcesResponse> call, Throwable t) {
                        // On failure the screen stays open: the status turns red and
                        // openNextScreen is not called.
                        statusView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                        ErrorLogger.error(t, call.toString());
                        if (t instanceof NoConnectivityException) {
                            statusView.setText(t.getMessage());
                        } else
                            statusView.setText(R.string.error_generic);
                    }

                    @Override
                    public void onResponse(Call<AirtimeResponse.ResourcesResponse> call,
                                           Response<AirtimeResponse.ResourcesResponse> response) {
                        // A response that is unsuccessful or lacks a body or data changes nothing;
                        // like a failed download it is reported and the stored catalog stays in use.
                        if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                            //app update available
                            Airtime.getInstance().preferences.setAppUpdateAvailable(response.body().data.appVersion > 28500);

                            //products update available
                            Airtime.getInstance().preferences.setResourcesUpdateAvailable(response.body().data.update == 1);

                            //update logging availability
                            Airtime.getInstance().preferences.setLogEnabled(response.body().data.log == 1);

                            // An update is skipped only when the server reports update 0 and no
                            // forced update is pending; update 1 or a forced update leads to a
                            // download. The force flag is cleared before downloading, so it stays
                            // cleared even if the download fails.
                            if (response.body().data.update == 0 && !Airtime.getInstance().preferences.isForceUpdateProducts()) {
                                ErrorLogger.debug("No updated needed");
                                openNextScreen();
                            } else {
                                Airtime.getInstance().preferences.setForceUpdateProducts(false);
                                downloadResources(response.body().data);
                            }
                        } else {
                            // The toast is centred, and the app continues with whatever catalog is
                            // already stored.
                            Toast toast = Toast.makeText(SplashActivity.this, R.string.error_downloading_updates, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            openNextScreen();
                        }
                    }
                });
    }

    /**
     * A null catalog, as returned when the bundled asset cannot be read, leaves the store
     * untouched. The deletes and the copy run in one Realm transaction, so readers see either the
     * old catalog or the new one, never an empty store.
     */
    private void saveProductsCatalog(ProductsCatalog catalog) {
        if (catalog == null) return;
        // Clear current menu
        realm.beginTransaction();
        realm.delete(Root.class);
        realm.delete(Menu.class);
        realm.delete(TemplateItem.class);
        realm.delete(LogoItem.class);
        realm.delete(ImageItem.class);

        // copyToRealm copies the root together with the objects it references, which refills the
        // classes deleted above.
        realm.copyToRealm(catalog.root);
        realm.commitTransaction();

        ErrorLogger.debug("Resources update finished! Version is now: " + catalog.root.realmGet$version());
    }

    private void downloadResources(final ResourcesResponse resourcesResponse) {
        ErrorLogger.debug("Performing resources update");
        statusView.setText(R.string.downloading_updates);
        //update resources
        Airtime.getInstance().apiClient.getApi().downloadProducts(resourcesResponse.resourceUrl).
                enqueue(new Callback<ProductsCatalog>() {
                    @Override
                    public void onFailure(Call<ProductsCatalog> call, Throwable t) {
                        statusView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                        ErrorLogger.error(t, call.toString());
                        if (t instanceof NoConnectivityException) {
                            statusView.setText(t.getMessage());
                        } else
                            statusView.setText(R.string.error_generic);
                    }

                    @Override
                    public void onResponse(Call<ProductsCatalog> call,
                                           Response<ProductsCatalog> response) {
                        // The new hash is saved and the update flag cleared only after the catalog
                        // is stored. On failure both keep their earlier values, so the resume
                        // snackbar can still offer the update.
                        if (response.isSuccessful() && response.body() != null) {
                            ErrorLogger.debug("Resources updated to: " + resourcesResponse.version);
                            saveProductsCatalog(response.body());
                            Airtime.getInstance().preferences.setResourcesHash(resourcesResponse.hash);
                            Airtime.getInstance().preferences.setResourcesUpdateAvailable(false);
                        } else {
                            ErrorLogger.debug("Resources update failed!");
                            Toast toast = Toast.makeText(SplashActivity.this, R.string.error_downloading_updates, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        // Both success and an unusable response move on to the next screen.
                        openNextScreen();
                    }
                });
    }

    /**
     * MainActivity requires both a non-empty token and station data; if either is missing,
     * LoginActivity opens. finish removes the splash from the back stack.
     */
    private void openNextScreen() {
        Intent intent;
        if (!TextUtils.isEmpty(Airtime.getInstance().preferences.getToken()) && Airtime.getInstance().preferences.getStationData() != null) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private ProductsCatalog loadBundledProducts() {
        String json = null;
        try {
            InputStream is = getAssets().open("Products.json");

            // The buffer is sized to available() and filled by a single read, then decoded as
            // UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            // An I/O error is logged and yields null, which saveProductsCatalog ignores.
            ErrorLogger.error(ex, ex.getMessage());
            return null;
        }

        // Empty text also yields null. Otherwise Gson maps the JSON onto ProductsCatalog.
        if (!TextUtils.isEmpty(json)) {
            return new GsonBuilder().create().fromJson(json, ProductsCatalog.class);
        } else
            return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        statusView = findViewById(R.id.status);

        // Only the logged-in path checks the server. Otherwise the bundled catalog is stored only
        // when Realm holds no Root, so it never overwrites a downloaded one.
        if (!TextUtils.isEmpty(Airtime.getInstance().preferences.getToken())) {
            checkProductUpdates();
        } else {
            if(realm.where(Root.class).findFirst()==null)
            {
                saveProductsCatalog(loadBundledProducts());
            }
            openNextScreen();
        }
    }

}
