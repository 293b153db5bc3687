/*
 * Collects a licence plate, a sector and a duration, sends them once to the parking API, and then
 * turns into a print preview whose button hands the product and the answer to the hosting
 * activity. The same action button has two roles, chosen by agrinioResponse. While it is null, a
 * click validates the form and sends the query; once showResult has stored an answer, a click
 * calls onPrint and dismisses. setRetainInstance keeps this fragment object and its stored answer
 * when the activity is recreated. onAttach and onDetach set and clear the listener and the dialog,
 * and onCreateDialog rebuilds the views and draws any stored answer again.
 */
package app.topup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputLayout;

import fr.ganfra.materialspinner.MaterialSpinner;

import app.airtime.core.RandomIdGenerator;
import logging.ErrorLogger;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioResponse;
import gr.sysatix.airtime.net.models.products.Product;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkAgrinioDialog extends AppCompatDialogFragment {

    /**
     * Read from the arguments in onCreate and passed unchanged to onPrint.
     */
    private Product product;

    private TextInputLayout plateLayout;
    private TextInputLayout sectorLayout;
    private MaterialSpinner durationSpinner;

    private Button actionButton;
    private TextView noteView;
    private View printPreviewContainer;
    private TextView previewView;
    private View noteContainer;
    private View formContainer;

    /**
     * Null means the form stage and non-null means the print stage; it is set only in showResult.
     */
    private ParkAgrinioResponse agrinioResponse;

    /**
     * The host activity, cast in onAttach and cleared in onDetach.
     */
    private ParkAgrPrintDialogInterface listener;
    /**
     * Cached built dialog; onDetach resets it to null so the next onCreateDialog builds fresh
     * views against the new activity.
     */
    private AppCompatDialog dialog;

    public ParkAgrinioDialog(){}

    /**
     * The product travels in the arguments bundle under "ARG_PRODUCT", not in a constructor,
     * because the framework recreates fragments through the empty constructor and restores only
     * their arguments; onCreate reads it back.
     */
    public static ParkAgrinioDialog newInstance(Product product){
        ParkAgrinioDialog frag = new ParkAgrinioDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("ARG_PRODUCT", product);
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public void onDetach() {
        // Clearing both drops references to the old activity, since the dialog was built with that
        // activity as its context.
        super.onDetach();
        this.listener = null;
        this.dialog = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog belongs to one activity and is dropped in onDetach, so a configuration change
        // builds a new one; a stored answer is shown again below.
        if (this.dialog != null) { return this.dialog; }

        this.dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_park_agrinio);
        // Keeps this fragment instance, and so fields such as agrinioResponse, across activity
        // recreation; only the views are rebuilt.
        setRetainInstance(true);

        actionButton = dialog.findViewById(R.id.action);
        noteView = dialog.findViewById(R.id.note);
        printPreviewContainer = dialog.findViewById(R.id.print_preview_container);
        noteContainer = dialog.findViewById(R.id.note_container);
        formContainer = dialog.findViewById(R.id.form_container);
        // The form is visible in the first stage; showResult hides it.
        formContainer.setVisibility(View.VISIBLE);

        plateLayout = dialog.findViewById(R.id.plate_number);
        sectorLayout = dialog.findViewById(R.id.sector);
        durationSpinner = dialog.findViewById(R.id.duration);
        // The spinner position itself is sent as the duration, so the order here fixes the value:
        // position 0 is the hint, so 1 for the first option and 2 for the second.
        String[] durationOptions = {"1 ώρα", "2 ώρες"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, durationOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(adapter);

        previewView = dialog.findViewById(R.id.preview);

        // The first stage shows the button as Check with a search icon; showResult swaps the label
        // and the icon for printing.
        actionButton.setText(R.string.Check);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search,null), null, null, null);
        actionButton.setOnClickListener(actionClickListener);

        dialog.findViewById(R.id.form_container).requestFocus();
        Button cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the fields and buttons
        // stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // This has to run after every view has been found, because showResult writes to those
        // views.
        if (agrinioResponse != null) showResult(agrinioResponse);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface fails here at attach time with a
        // RuntimeException, rather than later when Print is pressed.
        if (context instanceof ParkAgrinioDialog.ParkAgrPrintDialogInterface) {
            this.listener = (ParkAgrinioDialog.ParkAgrPrintDialogInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ParkAgrPrintDialogInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was created through newInstance; without arguments getArguments()
        // returns null.
        product = getArguments().getParcelable("ARG_PRODUCT");
    }

    private Button.OnClickListener actionClickListener = new Button.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Validation runs in both stages. After showResult the form is only hidden and its
            // fields keep their values, so the print click still passes.
            if(validateForm()) {
                // With "2 ώρες" selected, position 2 is read and 2 is sent.
                int duration = durationSpinner.getSelectedItemPosition();

                // With no answer yet the click sends the query; with a stored answer it prints.
                if( agrinioResponse == null ) {
                    ((AirtimeActivity)getActivity()).showIndeterminateProgress();

                    // Sends sector, plate, duration, the fixed city string and a fresh random id
                    // on each click; the callback runs later, asynchronously.
                    Airtime.getInstance().apiClient
                    .getApi()
                    .parkAgrinio(
                        sectorLayout.getEditText().getText().toString(),
                        plateLayout.getEditText().getText().toString(),
                        duration,
                        "Agrinio",
                        RandomIdGenerator.generateRandomId()
                    ).enqueue(new Callback<AirtimeResponse.ParkAgrinioResponse>() {
                        @Override
                        public void onFailure(Call<AirtimeResponse.ParkAgrinioResponse> call, Throwable t) {
                            // Every failure is logged with the call description. A connectivity
                            // failure shows its own message and any other failure shows the
                            // generic error.
                            ErrorLogger.error(t, call.toString());
                            if( t instanceof NoConnectivityException ) {
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                            } else {
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                            }
                        }

                        @Override
                        public void onResponse(Call<AirtimeResponse.ParkAgrinioResponse> call, Response<AirtimeResponse.ParkAgrinioResponse> response) {
                            // There are three outcomes: an HTTP success whose data also reports
                            // success goes to the preview; data that reports failure shows the
                            // server's message; a non-success response or missing data shows the
                            // generic error.
                            if( response.isSuccessful() && response.body().data != null ) {
                                if( response.body().data.isSuccessful() ) {
                                    // showResult stores the answer, so the next click prints
                                    // instead of querying again.
                                    showResult(response.body().data);
                                    ((AirtimeActivity)getActivity()).dismissProgress();
                                } else {
                                    ((AirtimeActivity)getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                                }
                            } else {
                                ((AirtimeActivity)getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                            }
                        }
                    });
                } else {
                    // Print stage: hands the product and the stored answer to the host, then
                    // closes the dialog.
                    listener.onPrint(product, agrinioResponse);
                    dismiss();
                }
            }
        }
    };

    /**
     * Stores the answer and switches the views from the form stage to the print stage.
     * onCreateDialog also calls it to restore the preview after a rebuild.
     */
    private void showResult(ParkAgrinioResponse response) {
        agrinioResponse = response;

        noteView.setText(getString(R.string.parkpal_dialog_note_print_text));
        formContainer.setVisibility(View.GONE);
        printPreviewContainer.setVisibility(View.VISIBLE);
        noteContainer.setVisibility(View.VISIBLE);
        previewView.setText(buildReceiptText(response));
        actionButton.setText(R.string.Print);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_btn_print,null), null, null, null);
    }

    /**
     * Each label is left-aligned and padded with spaces to 23 characters by %-23s, so the values
     * line up in one column in a monospaced view. For example, "Τομέας:" has 7 characters and gets
     * 16 spaces. Longer labels are not cut. The amount is printed raw, followed by " €".
     */
    private String buildReceiptText(ParkAgrinioResponse response) {
        String text = "\n";
        text += String.format("%-23s", "Αριθμός Κυκλοφορίας:") + response.plate + "\n\n";
        text += String.format("%-23s", "Τομέας:") + response.position + "\n\n";
        text += String.format("%-23s", "Χρόνος Στάθμευσης:") + response.hours + "\n\n";
        text += String.format("%-23s", "Κόστος Στάθμευσης:") + response.amount + " €" + "\n\n\n";
        return text;
    }

    private boolean validateForm() {
        // Old errors are cleared first, so only the current problems show.
        sectorLayout.setError(null);
        durationSpinner.setError(null);
        plateLayout.setError(null);

        // Every check runs rather than stopping at the first failure, so all missing fields are
        // marked at once.
        boolean valid = true;
        if (TextUtils.isEmpty(plateLayout.getEditText().getText())) {
            plateLayout.setError(getString(R.string.error_license_plate_missing));
            valid = false;
        }
        if (TextUtils.isEmpty(sectorLayout.getEditText().getText())) {
            sectorLayout.setError(getString(R.string.error_sector_missing));
            valid = false;
        }
        // Any position below 1, such as the hint at 0 or no selection at all, counts as no
        // duration chosen.
        if (durationSpinner.getSelectedItemPosition() < 1) {
            durationSpinner.setError(getString(R.string.error_parking_duration_missing));
            valid = false;
        }
        return valid;
    }

    /**
     * Implemented by the host activity; it receives the product and the stored answer when the
     * user presses Print.
     */
    public interface ParkAgrPrintDialogInterface {
        void onPrint(Product product, ParkAgrinioResponse response);
    }
}
