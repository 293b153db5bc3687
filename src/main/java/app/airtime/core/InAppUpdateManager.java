package app.airtime.core;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import logging.ErrorLogger;

/**
 * Flexible in-app update through Google Play: a newer version is downloaded in the background
 * while the app stays usable, and the listener hears when the download runs and when it is ready
 * to install.
 */
public class InAppUpdateManager {

    public interface UpdateListener {
        void onUpdateReady();

        void onUpdateLoading();
    }

    private static final int UPDATE_REQUEST_CODE = 1001;

    private final Activity activity;
    private final UpdateListener listener;
    private final AppUpdateManager appUpdateManager;

    private final InstallStateUpdatedListener installListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            onInstallStatus(state.installStatus());
        }
    };

    public InAppUpdateManager(Activity activity, UpdateListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.registerListener(installListener);
    }

    /**
     * A download finished earlier is reported as ready; an available update starts the flexible
     * flow, which asks the user first.
     */
    public void checkForUpdates() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    listener.onUpdateReady();
                } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        ErrorLogger.error(e, "In-app update flow failed");
                    }
                }
            }
        });
    }

    /**
     * Installs the downloaded update; Play restarts the app.
     */
    public void completeUpdate() {
        appUpdateManager.unregisterListener(installListener);
        appUpdateManager.completeUpdate();
    }

    private void onInstallStatus(int status) {
        if (status == InstallStatus.DOWNLOADED) {
            listener.onUpdateReady();
        } else if (status == InstallStatus.PENDING || status == InstallStatus.DOWNLOADING) {
            listener.onUpdateLoading();
        }
    }
}
