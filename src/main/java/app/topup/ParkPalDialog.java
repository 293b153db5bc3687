/*
 * Collects a licence plate, a sector and a duration in 30-minute steps, queries the parking
 * service once, and then shows a print preview whose button passes the product and the answer to
 * the hosting activity. Before each request the chosen minutes are mapped to a top-up id, which is
 * written into the product and also sent with the query. parkPalResponse decides what the shared
 * action button does: while it is null a click queries, and once an answer is stored a click
 * prints and dismisses. setRetainInstance keeps the fragment and its answer across activity
 * recreation, while onAttach and onDetach swap the listener and the dialog.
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
import app.airtime.core.ReceiptFormat;
import logging.ErrorLogger;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.ParkPalOnlineResponse;
import gr.sysatix.airtime.net.models.products.Product;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkPalDialog extends AppCompatDialogFragment {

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
     * Read from the arguments in onCreate. Its top-up id is overwritten on each valid click, so
     * onPrint receives the id for the chosen duration.
     */
    private Product product;

    /**
     * Null means the form stage and non-null means the print stage; it is set only in showResult.
     */
    private ParkPalOnlineResponse parkPalResponse;

    /**
     * The host activity, cast in onAttach and cleared in onDetach.
     */
    private ParkPalPrintDialogInterface listener;
    /**
     * Cached built dialog; onDetach resets it so the next onCreateDialog builds views for the new
     * activity.
     */
    private AppCompatDialog dialog;

    public ParkPalDialog(){}

    /**
     * The product goes into the arguments bundle, which the framework restores when it recreates
     * the fragment through the empty constructor.
     */
    public static ParkPalDialog newInstance(Product product){
        ParkPalDialog frag = new ParkPalDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("ARG_PRODUCT", product);
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public void onDetach() {
        // Clearing both drops references to the detached activity that the dialog was built with.
        super.onDetach();
        this.listener = null;
        this.dialog = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog belongs to one activity and is dropped in onDetach, so after a configuration
        // change a new one is built; the entered values come back from the saved state and a stored
        // query answer is shown again below.
        if (this.dialog != null) { return this.dialog; }

        this.dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_parkpal);
        // Keeps this fragment instance, and with it parkPalResponse, across activity recreation.
        setRetainInstance(true);

        actionButton = dialog.findViewById(R.id.action);
        noteView = dialog.findViewById(R.id.note);
        printPreviewContainer = dialog.findViewById(R.id.print_preview_container);
        noteContainer = dialog.findViewById(R.id.note_container);
        formContainer = dialog.findViewById(R.id.form_container);
        formContainer.setVisibility(View.VISIBLE);

        plateLayout = dialog.findViewById(R.id.plate_number);
        sectorLayout = dialog.findViewById(R.id.sector);
        durationSpinner = dialog.findViewById(R.id.duration);
        // The spinner shows a hint at position 0, so these options sit at positions 1 to 8 and
        // each one is 30 minutes times its position.
        String[] durationOptions = {"30'", "60'", "90'", "120'", "150'", "180'", "210'", "240'"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, durationOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(adapter);

        previewView = dialog.findViewById(R.id.preview);

        // The first stage shows the check note, a Check label and a search icon; showResult
        // replaces all three.
        noteView.setText(R.string.parkpal_dialog_note_check_text);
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

        // ADJUST_RESIZE keeps the fields and buttons above the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // This runs after all views are found, because showResult writes to them.
        if (parkPalResponse != null) showResult(parkPalResponse);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without the interface fails at attach time instead of when Print is pressed.
        if (context instanceof ParkPalPrintDialogInterface) {
            this.listener = (ParkPalPrintDialogInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ParkPalPrintDialogInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes creation through newInstance, which is what sets the arguments.
        product = getArguments().getParcelable("ARG_PRODUCT");
    }

    private Button.OnClickListener actionClickListener = new Button.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Validation also passes in the print stage, because the hidden form keeps its values.
            if(validateForm()) {
                // Duration in minutes
                int duration = durationSpinner.getSelectedItemPosition();
                // Position 1 ("30'") gives 30 and position 4 ("120'") gives 120, up to 240 for
                // position 8. validateForm rejects position 0, so the smallest value is 30.
                duration *= 30;

                // Runs before either branch, so both the query and onPrint see the id for this
                // duration; for example, 90 minutes stores "416".
                product.realmSet$topupId(topupIdForDuration(duration));
                if( parkPalResponse == null ) {
                    ((AirtimeActivity)getActivity()).showIndeterminateProgress();

                    // Sends the product's top-up id, sector, plate, minutes, the token stored in
                    // preferences and a fresh random request id. The callback runs asynchronously.
                    Airtime.getInstance().apiClient
                    .getApi()
                    .parkPalQuery(
                        product.realmGet$topupId(),
                        sectorLayout.getEditText().getText().toString(),
                        plateLayout.getEditText().getText().toString(),
                        duration,
                        Airtime.getInstance().preferences.getToken(),
                        RandomIdGenerator.generateRandomId()
                    ).enqueue(new Callback<AirtimeResponse.ParkPalOnlineResponse>() {
                        @Override
                        public void onFailure(Call<AirtimeResponse.ParkPalOnlineResponse> call, Throwable t) {
                            // Every failure is logged. A connectivity failure shows its own
                            // message and any other failure shows the generic error.
                            ErrorLogger.error(t, call.toString());
                            if( t instanceof NoConnectivityException ) {
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                            } else {
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                            }
                        }

                        @Override
                        public void onResponse(Call<AirtimeResponse.ParkPalOnlineResponse> call, Response<AirtimeResponse.ParkPalOnlineResponse> response) {
                            // An HTTP success whose data also reports success goes to the preview;
                            // data that reports failure shows the server's message; anything else
                            // shows the generic error.
                            if( response.isSuccessful() && response.body().data != null ) {
                                if( response.body().data.isSuccessful() ) {
                                    // Storing the answer here makes the next click print instead
                                    // of querying again.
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
                    // Print stage: hands over the product, which now carries the mapped top-up id,
                    // together with the stored answer, then closes.
                    listener.onPrint(product, parkPalResponse);
                    dismiss();
                }
            }
        }
    };

    /**
     * Labels are padded with spaces to 23 characters by %-23s, so the values line up in a
     * monospaced view; "Τομέας:" (7 characters) gets 16 spaces. The minutes are shown raw and only
     * the amount goes through ReceiptFormat.formatEuro.
     */
    private String buildReceiptText(ParkPalOnlineResponse response) {
        String text = "\n";
        text += String.format("%-23s", "Αριθμός Κυκλοφορίας:") + response.plateNo + "\n\n";
        text += String.format("%-23s", "Τομέας:") + response.pZone + "\n\n";
        text += String.format("%-23s", "Χρόνος Στάθμευσης:") + response.minutes + "\n\n";
        text += String.format("%-23s", "Κόστος Στάθμευσης:") + ReceiptFormat.formatEuro(response.amount) + "\n\n\n";
        return text;
    }

    private boolean validateForm() {
        // Old errors are cleared first, and all three checks run, so every missing field is marked
        // in one pass.
        sectorLayout.setError(null);
        durationSpinner.setError(null);
        plateLayout.setError(null);

        boolean valid = true;
        if (TextUtils.isEmpty(plateLayout.getEditText().getText())) {
            plateLayout.setError(getString(R.string.error_license_plate_missing));
            valid = false;
        }
        if (TextUtils.isEmpty(sectorLayout.getEditText().getText())) {
            sectorLayout.setError(getString(R.string.error_sector_missing));
            valid = false;
        }
        // A position below 1, meaning the hint or no selection, counts as no duration.
        if (durationSpinner.getSelectedItemPosition() < 1) {
            durationSpinner.setError(getString(R.string.error_parking_duration_missing));
            valid = false;
        }
        return valid;
    }

    // Maps the parking duration in minutes to its top-up id
    private String topupIdForDuration(int duration) {
        // Each multiple of 30 from 30 to 240 has its own id string. Any other value returns the
        // product's current id, which leaves it unchanged when it is written back in the click
        // handler.
        switch (duration) {
            case 30:
                return "414";
            case 60:
                return "415";
            case 90:
                return "416";
            case 120:
                return "417";
            case 150:
                return "418";
            case 180:
                return "419";
            case 210:
                return "420";
            case 240:
                return "421";
            default:
                return product.realmGet$topupId();
        }
    }

    /**
     * Stores the answer and switches from the form to the print preview. onCreateDialog also calls
     * it to redraw a retained answer after a rebuild.
     */
    private void showResult(ParkPalOnlineResponse response) {
        parkPalResponse = response;

        noteView.setText(getString(R.string.parkpal_dialog_note_print_text));
        formContainer.setVisibility(View.GONE);
        printPreviewContainer.setVisibility(View.VISIBLE);
        noteContainer.setVisibility(View.VISIBLE);
        previewView.setText(buildReceiptText(response));
        actionButton.setText(R.string.Print);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_btn_print,null), null, null, null);
    }

    /**
     * Implemented by the host activity; it receives the product and the answer when the user
     * presses Print.
     */
    public interface ParkPalPrintDialogInterface {
        void onPrint(Product product, ParkPalOnlineResponse response);
    }
}
