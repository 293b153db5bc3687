/*
 * Base activity that other screens extend for shared dialogs, the action-bar menu and update
 * prompts. Progress and icon dialogs live under one fragment tag, so at most one is shown and each
 * new call replaces or updates it. The menu opens reports, settings, an about dialog, unread mail
 * and a contact form whose choice is sent to the server. On resume, a pending resource update or
 * app update is offered through a snackbar, except on the splash and login screens. A granted
 * permission request with code 1 creates the printer held by the Airtime singleton; a denial
 * closes the activity.
 */
package gr.sysatix.airtime.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import mail.MailMessage;

import app.topup.ProgressDialogFragment;
import app.topup.UnreadMailDialog;

import fragments.ContactDialog;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.products.Root;
import gr.sysatix.airtime.printer.ZonerichPrinter;

import java.util.Calendar;

import logging.ErrorLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.airtime.core.RealmHelper;

public abstract class AirtimeActivity extends AppCompatActivity {

    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the menu has been built;
     * subclasses must check for null before changing its icon.
     */
    protected MenuItem mailMenuItem;

    /**
     * Replaces whatever printer the Airtime singleton held; only onRequestPermissionsResult calls
     * it, after request code 1 is granted.
     */
    private void initPrinter() {
        Airtime.getInstance().printer = new ZonerichPrinter(getApplicationContext());
    }

    /**
     * Avoids a second finish call, for example from a callback that arrives after the activity has
     * started closing or has been destroyed.
     */
    protected void finishIfAlive() {
        if (!isFinishing() && !isDestroyed())
            finish();
    }

    /**
     * True as soon as one stored MailMessage has isRead false; findFirst stops at the first match
     * instead of counting them.
     */
    public boolean hasUnreadMail() {
        return RealmHelper.getRealm().where(MailMessage.class).equalTo("isRead", false).findFirst() != null;
    }

    public ProgressDialogFragment showIconDialog(int id, String message) {
        // Whatever holds the shared tag is dismissed first, whether a progress spinner or an
        // earlier icon dialog, so the icon dialog replaces it. dismissAllowingStateLoss avoids an
        // exception when this runs from a network callback after state has been saved.
        DialogFragment prevFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("PROGRESS_FRAGMENT_DIALOG_TAG");
        if (prevFragment != null) {
            prevFragment.dismissAllowingStateLoss();
        }
        final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(id, message, true);
        progressDialogFragment.show(getSupportFragmentManager(), "PROGRESS_FRAGMENT_DIALOG_TAG");
        // Back presses and taps outside do not cancel it, so the caller or a later dialog call
        // must close it.
        progressDialogFragment.setCancelable(false);
        return progressDialogFragment;
    }

    public void showIndeterminateProgress() {
        showProgress(null);
    }

    /**
     * Reuses the fragment under the shared tag and only changes its message, so repeated calls
     * never stack dialogs. If an icon dialog is showing, it is updated the same way, because it is
     * also a ProgressDialogFragment.
     */
    public void showProgress(String message) {
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("PROGRESS_FRAGMENT_DIALOG_TAG");
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance(-1, message, false);
            progressDialogFragment.show(getSupportFragmentManager(), "PROGRESS_FRAGMENT_DIALOG_TAG");
        } else
            progressDialogFragment.setMessage(message);
        progressDialogFragment.setCancelable(false);
    }

    /**
     * Closes whatever dialog holds the shared tag, including an icon dialog. Does nothing when
     * none is showing.
     */
    public void dismissProgress() {
        DialogFragment prevFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("PROGRESS_FRAGMENT_DIALOG_TAG");
        if (prevFragment != null) {
            prevFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate action bar items
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_base, menu);
        mailMenuItem = menu.findItem(R.id.action_mail);
        // The mail icon is checked only when the menu is built; a later change in mail is not
        // reflected unless the menu is rebuilt or mailMenuItem is updated.
        if (hasUnreadMail()) {
            mailMenuItem.setIcon(R.drawable.mail2);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, reports, settings, about and contact return true. action_mail breaks out instead,
        // so its result comes from super.onOptionsItemSelected.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_reports:
                startActivity(new Intent(this, ReportListActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_about:
                LayoutInflater factory = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                final View aboutView = factory.inflate(R.layout.dialog_about, null);
                TextView text = aboutView.findViewById(R.id.copyright);
                text.setText(getString(R.string.copyright, String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
                TextView subtitle = aboutView.findViewById(R.id.subtitle);
                // The subtitle takes the layout text, then the stored catalog version, then an RC
                // marker. For example, text "X" with version "12" on a release candidate gives "X
                // - 12 - RC". Without a stored Root the version part is left out.
                Root root = RealmHelper.getRealm().where(Root.class).findFirst();
                if (root != null) {
                    subtitle.setText(subtitle.getText() + " - " + root.realmGet$version());
                }
                if (Airtime.getInstance().preferences.isReleaseCandidate()) {
                    subtitle.setText(subtitle.getText() + " - RC");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(aboutView);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();

                return true;
            case R.id.action_mail:
                new UnreadMailDialog().show(getSupportFragmentManager(), "MailsFragment");
                break;
            case R.id.action_contact:
                ContactDialog contactDialog = new ContactDialog();
                // The index of the chosen option selects an entry of contact_options, and that
                // string is sent as the callback event.
                contactDialog.setOnOptionClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The spinner is never dismissed directly. Each outcome calls
                        // showIconDialog, which replaces it through the shared tag.
                        showIndeterminateProgress();
                        Airtime.getInstance().apiClient.getApi().insertCallbackEvent(getResources().getStringArray(R.array.contact_options)[i]).enqueue(new Callback<AirtimeResponse.BaseResponse>() {
                            @Override
                            public void onFailure(Call<AirtimeResponse.BaseResponse> call, Throwable t) {
                                ErrorLogger.error(t, call.toString());
                                // A connectivity failure shows the exception's own message; any
                                // other failure shows the generic error.
                                if (t instanceof NoConnectivityException) {
                                    showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                                } else
                                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                            }

                            @Override
                            public void onResponse(Call<AirtimeResponse.BaseResponse> call, Response<AirtimeResponse.BaseResponse> response) {
                                // HTTP success, a body and data are all required. A body whose
                                // data reports failure shows the server's error message instead of
                                // the generic one.
                                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                                    if (response.body().data.isSuccessful())
                                        showIconDialog(R.drawable.ic_dialog_done, getString(R.string.contact_success));
                                    else
                                        showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                                } else
                                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                            }
                        });
                    }
                });
                contactDialog.show(getSupportFragmentManager(), "contact_dialog");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here. An empty grantResults, as happens when the request
        // is cancelled, counts as a denial and finishes the activity.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initPrinter();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The splash and login screens skip the update prompts.
        if ((this instanceof SplashActivity) || (this instanceof LoginActivity))
            return;

        // A pending resource update takes precedence; the app-update snackbar appears only when no
        // resource update is pending.
        if (Airtime.getInstance().preferences.isResourcesUpdateAvailable()) {
            Snackbar.make(findViewById(android.R.id.content), R.string.products_update_available , Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.UPDATE, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears the current task and starts the package's launcher activity
                            // afresh.
                            Intent mStartActivity = Intent.makeRestartActivityTask(getPackageManager()
                                    .getLaunchIntentForPackage(getPackageName()).getComponent());
                            startActivity(mStartActivity);
                        }
                    }).show();
        } else if (Airtime.getInstance().preferences.isAppUpdateAvailable()) {
            Snackbar.make(findViewById(android.R.id.content), R.string.app_update_available , Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.UPDATE, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The market URI opens the store app. If no activity can handle
                                // it, the web page for the same package id is opened instead.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    }).show();
        }
    }
}
