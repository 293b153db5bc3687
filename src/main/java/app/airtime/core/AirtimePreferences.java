/*
 * Persists the app's settings in two SharedPreferences files: a private file for session data,
 * device id, update flags, station data and autocomplete names, and the default preferences file
 * for printer settings. Several getters read a value once into a nullable field and serve that
 * copy afterwards. Their setters update the field and write through with commit(), so the file is
 * written before the call returns. Other entries are read from the file on every call, such as the
 * migration flag, promo date, force-update and release-candidate flags and the printer settings.
 * Station data is kept as Gson JSON, and clearCredentials drops session entries from both the file
 * and the cache.
 */
package app.airtime.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonSyntaxException;

import gr.sysatix.airtime.net.models.StationDataResponse;
import gr.sysatix.airtime.printer.PrinterHelper;
import gr.sysatix.airtime.printer.PrinterRouter;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import logging.ErrorLogger;

public class AirtimePreferences {
    private static final String RESOURCES_HASH_KEY = "resources_hash_key";
    private static final String DEFAULT_RESOURCES_HASH = "42adf940c41fe97e7bb1c4a18a0a5d27";
    private static final String USERNAME_KEY = "username_key";
    private static final String PASSWORD_KEY = "password_key";
    private static final String TOKEN_KEY = "token_key";
    private static final String DEVICE_ID_KEY = "device_id_key";
    private static final String STATION_DATA_KEY = "station_data_key";
    private static final String TOPUP_REVERSAL_KEY = "topup_reversal_key";
    private static final String APP_UPDATE_AVAILABLE_KEY = "app_update_available_key";
    private static final String RESOURCES_UPDATE_AVAILABLE_KEY = "resources_update_available_key";
    private static final String AUTOCOMPLETE_USERNAMES_KEY = "autocomplete_usernames_key";
    private static final String HAS_MIGRATED = "pref_has_migrated";
    private static final String PROMO_UPDATE_DATE = "promo_update_date";
    private static final String SHOULD_FORCE_UPDATE_PRODUCTS = "should_force_update_products";
    private static final String LOG_ENABLED_KEY = "log_enabled";
    private static final String RELEASE_CANDIDATE_KEY = "release_candidate";

    /**
     * Cached copies of stored values, where null means not loaded yet; this is why the flags are
     * Boolean objects rather than boolean. Once a value is cached, writes to the file made other
     * than through this instance's setters are not seen.
     */
    private String resourcesHash;
    private String username;
    private String password;
    private String token;
    private String deviceId;
    private Boolean appUpdateAvailable;
    private Boolean resourcesUpdateAvailable;
    private Boolean logEnabled;
    private Set<String> autocompleteUsernames;
    private StationDataResponse stationData;

    private Context context;
    private SharedPreferences prefs;
    /**
     * A single Gson instance, used only to turn StationDataResponse into JSON and back.
     */
    private Gson serializer;

    /**
     * The app-wide default preferences file, used only for the printer address, model and name.
     */
    private SharedPreferences defaultPrefs;

    public AirtimePreferences(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps this file readable only by this app.
        this.prefs = context.getSharedPreferences("airtime_preferences", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        serializer = new GsonBuilder().create();
    }

    public String getResourcesHash() {
        // With nothing stored, the built-in default hash is returned and cached just like a stored
        // one.
        if (resourcesHash == null) {
            resourcesHash = prefs.getString(RESOURCES_HASH_KEY, DEFAULT_RESOURCES_HASH);
        }

        return resourcesHash;
    }

    public void setResourcesHash(String resourcesHash) {
        this.resourcesHash = resourcesHash;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RESOURCES_HASH_KEY, this.resourcesHash);
        editor.commit();
    }

    public String getUsername() {
        if (this.username == null) {
            this.username = prefs.getString(USERNAME_KEY, null);
        }

        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERNAME_KEY, username);
        editor.commit();
    }

    /**
     * Creates a random UUID on the first call and stores it, so the same id comes back on later
     * launches. clearCredentials does not remove it, so it outlives a logout.
     */
    public String getDeviceId() {
        if (deviceId == null) {
            // Checked with contains so that only an absent key triggers generation.
            if (prefs.contains(DEVICE_ID_KEY)) {
                deviceId = prefs.getString(DEVICE_ID_KEY, null);
            } else {
                deviceId = UUID.randomUUID().toString();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(DEVICE_ID_KEY, deviceId);
                editor.commit();
            }
        }

        return deviceId;
    }

    public String getToken() {
        if (this.token == null) {
            this.token = prefs.getString(TOKEN_KEY, null);
        }

        return this.token;
    }

    public void setToken(String token) {
        this.token = token;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TOKEN_KEY, token);
        editor.commit();
    }

    public StationDataResponse getStationData() {
        try {
            ErrorLogger.debug("getStationData");

            // With nothing stored, Gson gets a null string and returns null. The field then stays
            // null and the file is read again on the next call.
            if (stationData == null) {
                String stationDataJson = prefs.getString(STATION_DATA_KEY, null);
                stationData = serializer.fromJson(stationDataJson, StationDataResponse.class);
            }
        } catch (JsonSyntaxException e) {
            ErrorLogger.error(e.toString());
            return null;
        }

        return stationData;
    }

    public void setStationData(StationDataResponse stationData) {
        // Cache and file are updated together, so a later getStationData returns this object
        // without parsing.
        this.stationData = stationData;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(STATION_DATA_KEY, serializer.toJson(stationData));
        editor.commit();
    }

    public void setPrinterAddress(String printer) {
        defaultPrefs.edit().putString("pref_printer", printer).apply();
    }

    public String getPrinterAddress() {
        return defaultPrefs.getString("pref_printer", null);
    }

    /**
     * Only the two known models are written; any other type, including NONE, leaves the stored
     * model as it was.
     */
    public void setPrinterModel(PrinterRouter.PrinterType model) {
        if (model == PrinterRouter.PrinterType.ZONERICH) {
            defaultPrefs.edit().putString("pref_printer_model", PrinterHelper.ZONERICH_NAME.toString()).apply();
        } else if (model == PrinterRouter.PrinterType.ZYWELL) {
            defaultPrefs.edit().putString("pref_printer_model", PrinterHelper.ZYWELL_NAME.toString()).apply();
        }
    }

    public PrinterRouter.PrinterType getPrinterModel() {
        // A missing entry reads as an empty string, which matches neither name and so gives NONE.
        String model = defaultPrefs.getString("pref_printer_model", "");
        if (model.contentEquals(PrinterHelper.ZONERICH_NAME)) {
            return PrinterRouter.PrinterType.ZONERICH;
        } else if (model.contentEquals(PrinterHelper.ZYWELL_NAME)) {
            return PrinterRouter.PrinterType.ZYWELL;
        } else {
            return PrinterRouter.PrinterType.NONE;
        }
    }

    public String getPrinterName() {
        // Falls back to a fixed default name when none has been saved.
        return defaultPrefs.getString("pref_printer_name", "AB-DM501");
    }

    public void setPrinterName(String printer) {
        defaultPrefs.edit().putString("pref_printer_name", printer).apply();
    }

    public boolean isAppUpdateAvailable() {
        if (appUpdateAvailable == null) {
            appUpdateAvailable = prefs.getBoolean(APP_UPDATE_AVAILABLE_KEY, false);
        }

        return appUpdateAvailable;
    }

    public void setAppUpdateAvailable(boolean appUpdateAvailable) {
        this.appUpdateAvailable = appUpdateAvailable;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(APP_UPDATE_AVAILABLE_KEY, appUpdateAvailable);
        editor.commit();
    }

    public void addAutocompleteUsername(String username) {
        if (autocompleteUsernames == null) {
            // The stored set is copied into a new HashSet because the set returned by getStringSet
            // must not be modified in place.
            autocompleteUsernames = new HashSet<>(prefs.getStringSet(AUTOCOMPLETE_USERNAMES_KEY, new HashSet<>()));
        }

        // Adding a name that is already present changes nothing, though the set is still committed
        // again.
        autocompleteUsernames.add(username);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(AUTOCOMPLETE_USERNAMES_KEY, autocompleteUsernames);
        editor.commit();
    }

    public Set<String> getAutocompleteUsernames() {
        // An empty cache is reloaded from the file, as well as a null one. The cached set itself
        // is returned, so a caller's changes alter the cache but reach the file only on the next
        // addAutocompleteUsername.
        if (autocompleteUsernames == null || autocompleteUsernames.size() == 0) {
            autocompleteUsernames = new HashSet<>(prefs.getStringSet(AUTOCOMPLETE_USERNAMES_KEY, new HashSet<>()));
        }
        return autocompleteUsernames;
    }

    public boolean isResourcesUpdateAvailable() {
        if (resourcesUpdateAvailable == null) {
            resourcesUpdateAvailable = prefs.getBoolean(RESOURCES_UPDATE_AVAILABLE_KEY, false);
        }

        return resourcesUpdateAvailable;
    }

    public void setResourcesUpdateAvailable(boolean resourcesUpdateAvailable) {
        this.resourcesUpdateAvailable = resourcesUpdateAvailable;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(RESOURCES_UPDATE_AVAILABLE_KEY, this.resourcesUpdateAvailable);
        editor.commit();
    }

    public boolean hasMigrated() {
        return prefs.getBoolean(HAS_MIGRATED, false);
    }

    public void markMigrated() {
        prefs.edit().putBoolean(HAS_MIGRATED, true).apply();
    }

    public Calendar getPromoUpdateDate() {
        // -1 means markPromoUpdateDate has never run, which gives null. Any other value is rebuilt
        // as a Calendar in the default time zone.
        long date = prefs.getLong(PROMO_UPDATE_DATE, -1);
        if (date == -1) {
            return null;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            return cal;
        }
    }

    public void markPromoUpdateDate() {
        // Stores the current time in milliseconds since the epoch.
        Calendar cal = Calendar.getInstance();
        prefs.edit().putLong(PROMO_UPDATE_DATE, cal.getTimeInMillis()).apply();
    }

    public boolean isForceUpdateProducts() {
        // Defaults to true, so a fresh install reports that products must be updated until
        // setForceUpdateProducts(false) is called.
        return prefs.getBoolean(SHOULD_FORCE_UPDATE_PRODUCTS, true);
    }

    public void setForceUpdateProducts(boolean force) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOULD_FORCE_UPDATE_PRODUCTS, force);
        editor.apply();
    }

    public void setPassword(String password) {
        this.password = password;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PASSWORD_KEY, password);
        editor.commit();
    }

    /**
     * Clears the cached fields along with the file entries, so the getters reload and find
     * nothing. The top-up reversal entry has no field and is removed only from the file. The
     * device id, resources hash, autocomplete names and update flags are kept, and all removals go
     * in one commit.
     */
    public void clearCredentials() {
        this.username = null;
        this.password = null;
        this.stationData = null;
        this.token = null;
        prefs.edit().remove(USERNAME_KEY).remove(PASSWORD_KEY).remove(STATION_DATA_KEY).remove(TOKEN_KEY).remove(TOPUP_REVERSAL_KEY).commit();
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LOG_ENABLED_KEY, this.logEnabled);
        editor.commit();
    }

    public boolean isReleaseCandidate() {
        // Read from the file each time; ProductUpdateChecker sends it to the server as 1 or 0.
        return prefs.getBoolean(RELEASE_CANDIDATE_KEY, false);
    }

    public void setReleaseCandidate(boolean releaseCandidate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(RELEASE_CANDIDATE_KEY, releaseCandidate);
        editor.commit();
    }
}
