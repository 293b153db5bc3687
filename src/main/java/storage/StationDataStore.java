package storage;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.StationDataResponse;

/**
 * Publishes the station just stored in the preferences to the crash reports, so every later
 * report names the station it came from.
 */
public class StationDataStore {

    public static void save() {
        StationDataResponse stationData = Airtime.getInstance().preferences.getStationData();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("STATION ID", String.valueOf(stationData.stationId));
        crashlytics.setCustomKey("STATION NAME", stationData.stationName);
    }
}
