/*
 * Collects a license plate and a duration choice, asks the API for a parking result, then turns
 * the same dialog into a print preview of that result. The field parkResponse decides what the
 * action button does: while it is null a press sends the request, and once a successful answer is
 * stored a press hands the product and that answer to the host activity and closes. The fragment
 * is retained, so the stored answer outlives a rebuild and onCreateDialog shows the preview again.
 * onAttach requires the host to implement ParkPrintListener, and onCreate reads the product that
 * newInstance put in the arguments.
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
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.ParkNaupaktosResponse;
import gr.sysatix.airtime.net.models.products.Product;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.ErrorLogger;

public class ParkNaupaktosDialog extends AppCompatDialogFragment {

    /**
     * The built dialog, returned as is by a repeated onCreateDialog and cleared in onDestroyView
     * so the next build makes a new one.
     */
    private AppCompatDialog parkDialog;

    private Button actionButton;
    private TextView noteText;
    private View printPreviewContainer;
    private View noteContainer;
    private View formContainer;
    private TextView previewText;
    private TextInputLayout plateInput;
    private MaterialSpinner durationSpinner;
    /**
     * Read from the arguments in onCreate and passed unchanged to the listener when printing.
     */
    private Product product;

    /**
     * Set only by showPrintPreview after a successful answer; its presence switches the action
     * button from checking to printing.
     */
    private ParkNaupaktosResponse parkResponse;

    private ParkPrintListener listener;

    /**
     * Host contract; onAttach throws unless the attaching context implements it.
     */
    public interface ParkPrintListener {
        void onPrintConfirmed(Product product, ParkNaupaktosResponse data);
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateForm()) {
                // The spinner position times 60, so position 2 sends 120; validateForm has already
                // rejected positions below 1.
                int duration = durationSpinner.getSelectedItemPosition() * 60;
                if(parkResponse == null) {
                    ((AirtimeActivity) getActivity()).showIndeterminateProgress();
                    // The request carries the plate text, the duration, a fixed "-" argument and a
                    // new random id on each press; the result arrives later through the callback.
                    Airtime.getInstance().apiClient.getApi().parkNaupaktos(plateInput.getEditText().getText().toString(), duration, "-", RandomIdGenerator.generateRandomId()).enqueue(new Callback<AirtimeResponse.ParkNaupaktosResponse>() {
                        @Override
                        public void onFailure(Call<AirtimeResponse.ParkNaupaktosResponse> call, Throwable t) {
                            // The failure is logged with the call first; a connectivity exception
                            // shows its own message, any other throwable a generic error.
                            ErrorLogger.error(t, call.toString());
                            if (t instanceof NoConnectivityException) {
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                            } else {
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                            }
                        }

                        @Override
                        public void onResponse(Call<AirtimeResponse.ParkNaupaktosResponse> call, Response<AirtimeResponse.ParkNaupaktosResponse> response) {
                            // Only an HTTP success with non-null data is read; the data's own
                            // isSuccessful flag then chooses between the preview and the server's
                            // error message.
                            if (response.isSuccessful() && response.body().data != null) {
                                if (response.body().data.isSuccessful()) {
                                    showPrintPreview(response.body().data);
                                    ((AirtimeActivity) getActivity()).dismissProgress();
                                } else {
                                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                                }
                            } else {
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                            }
                        }
                    });
                }else{
                    // Second press: the stored answer goes to the host and no new request is made.
                    listener.onPrintConfirmed(product, parkResponse);
                    ParkNaupaktosDialog.this.dismiss();
                }
            }
        }
    };

    /**
     * Both errors are cleared first so a corrected field loses its old message, and both fields
     * are checked without stopping early so each missing one is flagged at once.
     */
    private boolean validateForm() {
        boolean isValid = true;
        durationSpinner.setError(null);
        plateInput.setError(null);
        if (TextUtils.isEmpty(plateInput.getEditText().getText())) {
            plateInput.setError(getString(R.string.error_license_plate_missing));
            isValid = false;
        }
        if (durationSpinner.getSelectedItemPosition() < 1) {
            durationSpinner.setError(getString(R.string.error_parking_duration_missing));
            isValid = false;
        }
        return isValid;
    }

    /**
     * The product goes into the arguments under ARG_PRODUCT, the key onCreate reads, so it is
     * restored with the fragment.
     */
    public static ParkNaupaktosDialog newInstance(Product product) {
        ParkNaupaktosDialog dialog = new ParkNaupaktosDialog();

        Bundle arguments = new Bundle();
        arguments.putParcelable("ARG_PRODUCT", product);
        dialog.setArguments(arguments);

        return dialog;
    }

    /**
     * Storing the answer first is what turns the next press into printing; the rest hides the
     * form, shows the preview and note, and swaps the button to the print label and icon.
     */
    private void showPrintPreview(ParkNaupaktosResponse data) {

        parkResponse = data;

        noteText.setText(getString(R.string.parkpal_dialog_note_print_text));
        formContainer.setVisibility(View.GONE);
        printPreviewContainer.setVisibility(View.VISIBLE);
        noteContainer.setVisibility(View.VISIBLE);
        previewText.setText(buildPrintText(data));
        actionButton.setText(R.string.Print);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_btn_print, null), null, null, null);
    }

    /**
     * Each label is left-aligned and padded to 23 characters so the values line up; "Αριθμός
     * Κυκλοφορίας:" has 20 characters, so three spaces follow it.
     */
    private String buildPrintText(ParkNaupaktosResponse data) {
        StringBuilder previewText = new StringBuilder();

        String licensePlateLabel = String.format("%-23s", "Αριθμός Κυκλοφορίας:");
        String validPeriodLabel = String.format("%-23s", "Χρόνος Στάθμευσης:");
        String costLabel = String.format("%-23s", "Κόστος Στάθμευσης:");

        previewText.append("\n")

                .append(licensePlateLabel)
                .append(data.plate)
                .append("\n\n")

                .append(validPeriodLabel)
                .append(data.valid_period)
                .append("\n\n")

                .append(costLabel)
                .append(data.value + " \u20AC")
                .append("\n\n\n");

        return previewText.toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host reference and the dialog are dropped with the view so the fragment does not hold
        // on to the activity.
        listener = null;
        parkDialog = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The instance is retained, so its fields outlive a configuration change. The dialog is
        // dropped with the view and built again for the new activity, showing a stored answer again.
        if (parkDialog != null) {
            return parkDialog;
        }

        parkDialog = new AppCompatDialog(getActivity());
        parkDialog.setContentView(R.layout.dialog_park_naupaktos);
        this.setRetainInstance(true);

        actionButton = parkDialog.findViewById(R.id.action);
        noteText = parkDialog.findViewById(R.id.note);
        printPreviewContainer = parkDialog.findViewById(R.id.print_preview_container);
        noteContainer = parkDialog.findViewById(R.id.note_container);
        formContainer = parkDialog.findViewById(R.id.form_container);
        // Set visible explicitly because a stored answer at the end of this method hides it again.
        formContainer.setVisibility(View.VISIBLE);
        plateInput = parkDialog.findViewById(R.id.plate_number);
        durationSpinner = parkDialog.findViewById(R.id.duration);

        String[] items = new String[] { "1 ώρα", "2 ώρες" };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(adapter);

        previewText = parkDialog.findViewById(R.id.preview);
        noteText.setText(R.string.parkpal_dialog_note_check_text);
        actionButton.setText(R.string.Check);
        // The dialog starts in the check state with the search icon; showPrintPreview replaces
        // both.
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, null), null, null, null);
        actionButton.setOnClickListener(confirmClickListener);

        parkDialog.findViewById(R.id.form_container).requestFocus();

        Button cancelButton = parkDialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The window resizes for the keyboard instead of letting it cover the form.
        parkDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (parkResponse != null) showPrintPreview(parkResponse);
        return parkDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ParkPrintListener) {
            listener = (ParkPrintListener) context;
        } else {
            // Attaching to a host without the interface fails at once rather than at the first
            // print press.
            throw new RuntimeException(context.toString() + " must implement ParkAgrPrintDialogInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; a fragment created without them would fail
        // here.
        product = getArguments().getParcelable("ARG_PRODUCT");
    }


}
