/*
 * Runs the sign-in screen: onCreate builds the form with a username autocomplete list, and the
 * submit button runs validateInput before attemptLogin sends the credentials. A successful login
 * stores the returned token and the credentials, starts a session, then chains into
 * fetchStationData. That method saves station data and waits for the product update check before
 * opening MainActivity and closing this screen. Every network failure or rejected response ends in
 * an icon dialog instead of navigation, so the user stays on the form. A long press on the logo
 * toggles the release-candidate preference when both fields hold specific literal values.
 */
package gr.sysatix.airtime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;

import java.util.Set;

import app.airtime.core.AirtimePreferences;
import app.airtime.core.AppSessions;
import app.airtime.core.ProductUpdateChecker;

import logging.ErrorLogger;

import storage.StationDataStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AirtimeActivity {
    /**
     * Both layouts are looked up in onCreate, so every other method assumes onCreate has already
     * run.
     */
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;

    /**
     * Clears earlier errors first so a field fixed since the last attempt loses its message. Both
     * fields are then checked without stopping at the first failure, so both errors can show at
     * once.
     */
    private boolean validateInput(){
        boolean ok = true;
        usernameLayout.setError(null);
        passwordLayout.setError(null);

        if (TextUtils.isEmpty(usernameLayout.getEditText().getText())) {
            usernameLayout.setError(getString(R.string.error_email));
            ok = false;
        }

        // A password must be non-empty and at least 4 characters long: "abc" fails and "abcd"
        // passes.
        if (TextUtils.isEmpty(passwordLayout.getEditText().getText()) || passwordLayout.getEditText().getText().length() < 4) {
            passwordLayout.setError(getString(R.string.error_password));
            ok = false;
        }
        return ok;
    }

    private void attemptLogin() {
        // The progress indicator goes up before the request is queued, and every outcome below
        // ends in a dialog or a change of screen.
        showIndeterminateProgress();

        Call<AirtimeResponse.StringResponse> loginCall = Airtime.getInstance().apiClient.getApi().login(
                usernameLayout.getEditText().getText().toString(),
                passwordLayout.getEditText().getText().toString());
        loginCall.enqueue(new Callback<AirtimeResponse.StringResponse>() {
            @Override
            public void onResponse(Call<AirtimeResponse.StringResponse> call, Response<AirtimeResponse.StringResponse> response) {
                // A login counts as successful only when the HTTP call succeeded and the body
                // carries non-empty data, which is kept as the token. An empty token falls through
                // to the generic error dialog.
                if (response.isSuccessful() && !TextUtils.isEmpty(response.body().data)) {
                    String username = usernameLayout.getEditText().getText().toString();
                    AirtimePreferences preferences = Airtime.getInstance().preferences;
                    preferences.setToken(response.body().data);
                    preferences.setUsername(username);
                    preferences.setPassword(passwordLayout.getEditText().getText().toString());
                    // The username also joins the autocomplete set that onCreate reads, so it is
                    // offered the next time this screen opens.
                    preferences.addAutocompleteUsername(username);
                    AppSessions.start();
                    // Station data is requested only after the token is stored and the session
                    // started. Navigation to the main screen happens from that request, not from
                    // here.
                    fetchStationData();
                } else {
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }

            @Override
            public void onFailure(Call<AirtimeResponse.StringResponse> call, Throwable t) {
                ErrorLogger.error(t, call.toString());
                // A NoConnectivityException shows its own message with the no-connection icon,
                // while any other failure shows the generic error text; both are logged first.
                if (t instanceof NoConnectivityException) {
                    showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                } else {
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }
        });
    }

    /**
     * Only a body whose data object reports success is saved, first to preferences and then
     * through StationDataStore.
     */
    private void fetchStationData(){
        Call<AirtimeResponse.StationDataResponse> stationDataCall = Airtime.getInstance().apiClient.getApi()
                .stationDataEx3();
        stationDataCall.enqueue(new Callback<AirtimeResponse.StationDataResponse>() {
            @Override
            public void onResponse(Call<AirtimeResponse.StationDataResponse> call, Response<AirtimeResponse.StationDataResponse> response) {
                if (response.isSuccessful() && response.body().data != null) {
                    // There are two levels of failure. An HTTP failure or a null data object shows
                    // the generic error, while a data object that reports failure shows its own
                    // error message.
                    if (response.body().data.isSuccessful()) {
                        Airtime.getInstance().preferences.setStationData(response.body().data);
                        StationDataStore.save();
                        // Starting MainActivity waits for the update check's onFinished callback.
                        // finish() then removes this screen, so pressing back on the main screen
                        // does not return to the login form.
                        ProductUpdateChecker.checkForProductUpdates(new ProductUpdateChecker.UpdateCallback() {
                            @Override
                            public void onFinished() {
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                LoginActivity.this.finish();
                            }
                        });
                    } else {
                        showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                    }
                } else {
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }

            @Override
            public void onFailure(Call<AirtimeResponse.StationDataResponse> call, Throwable t) {
                ErrorLogger.error(t, call.toString());
                if (t instanceof NoConnectivityException) {
                    showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                } else {
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }
        });
    }

    private void onSubmitClicked(View v){
        if(validateInput()){
            attemptLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
// Set up the login form.
        usernameLayout = findViewById(R.id.username);
        // The cast requires the username field's edit text in activity_login to be an
        // AutoCompleteTextView. Suggestions come from the stored username set, copied into an
        // array.
        AutoCompleteTextView edittext = (AutoCompleteTextView) usernameLayout.getEditText();
        Set<String> values = Airtime.getInstance().preferences.getAutocompleteUsernames();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this,android.R.layout.simple_list_item_1, values.toArray(new String[values
                        .size()]));
        edittext.setAdapter(adapter);
        passwordLayout = findViewById(R.id.password);
        Button mSubmitButton = findViewById(R.id.submit);
        // Clicks go through validation, so attemptLogin is never reached with an empty username or
        // a short password.
        mSubmitButton.setOnClickListener((v) -> onSubmitClicked(v));
        findViewById(R.id.email_login_form).requestFocus();
        findViewById(R.id.logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only when both fields hold exactly these literal values does the long press flip
                // the release-candidate preference and show a centred toast naming the new state;
                // any other input does nothing.
                if ("rc".equals(usernameLayout.getEditText().getText().toString()) &&
                        "1234".equals(passwordLayout.getEditText().getText().toString())) {
                    if (Airtime.getInstance().preferences.isReleaseCandidate()) {
                        Airtime.getInstance().preferences.setReleaseCandidate(false);
                        Toast toast = Toast.makeText(LoginActivity.this, R.string.release_candidate_disabled, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Airtime.getInstance().preferences.setReleaseCandidate(true);
                        Toast toast = Toast.makeText(LoginActivity.this, R.string.release_candidate_enabled, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                // Returning false leaves the long press unconsumed, so the view's default handling
                // still runs.
                return false;
            }
        });
    }
}
