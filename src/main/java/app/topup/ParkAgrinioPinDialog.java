/*
 * Runs a two-step dialog for a six-digit PIN and a package choice. The first press of the action
 * button validates the form and sends the PIN and package position to the API. An accepted answer
 * is stored, and the form turns into a receipt preview with a Print button. The second press hands
 * the product, the stored answer and the typed PIN to the host activity through the listener, then
 * dismisses. The host must implement the listener and is cast to AirtimeActivity for progress and
 * error dialogs.
 */
package app.topup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioPinResponse;
import gr.sysatix.airtime.net.models.products.Product;

import app.airtime.core.RandomIdGenerator;
import logging.ErrorLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkAgrinioPinDialog extends AppCompatDialogFragment {

    /**
     * Implemented by the host activity, which onAttach checks; confirmPark runs only on the second
     * press, after an answer has been stored.
     */
    public interface ParkAgrinioPrintListener {

        void confirmPark(Product product, ParkAgrinioPinResponse response, String pin);
    }

        private TextInputLayout pinLayout;
    private MaterialSpinner packageSpinner;

    private Product product;
    private AppCompatDialog dialog;

    private View formContainer;
    /**
     * Null until the server accepts the PIN; whether it is set decides if the action button checks
     * or confirms.
     */
    private ParkAgrinioPinResponse response;

    private TextView noteView;
    private Button actionButton;

    private View printPreviewContainer;
    private View noteContainer;
    private TextView previewView;
    private ParkAgrinioPrintListener listener;

    /**
     * Both steps share this one listener and branch on the stored response, so the button only
     * needs its label and icon changed between them.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateInput()) {
                // The spinner position is sent, not its label: after the hint at 0, "5€" sends 1,
                // "10€" 2 and "20€" 3. Reordering the units array changes what the server receives.
                int duration = packageSpinner.getSelectedItemPosition();
                String pin = pinLayout.getEditText().getText().toString();
                // dismissProgress is called only in the accepted branch; every other outcome shows
                // an icon dialog instead.
                if (response == null) {
                    ((AirtimeActivity) getActivity()).showIndeterminateProgress();
                    // Sends the package position, the PIN, a fixed city label and an id generated
                    // anew for each request.
                    Airtime.getInstance().apiClient.getApi().parkAgrinioPin(duration, pin, "Agrinio", RandomIdGenerator.generateRandomId())
                            .enqueue(new Callback<AirtimeResponse.ParkAgrinioPinResponse>() {
                                @Override
                                public void onFailure(Call<AirtimeResponse.ParkAgrinioPinResponse> call, Throwable t) {
                                    ErrorLogger.error(t, call.toString());
                                    // A missing connection shows the exception's own message with
                                    // the no-connection icon; any other transport failure shows
                                    // the generic error text.
                                    if (t instanceof NoConnectivityException)
                                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                                    else
                                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                                }

                                @Override
                                public void onResponse(Call<AirtimeResponse.ParkAgrinioPinResponse> call, Response<AirtimeResponse.ParkAgrinioPinResponse> response) {
                                    // The answer is judged in two layers: HTTP success with a data
                                    // object present, then the data's own success flag, whose
                                    // error message is shown when it is false.
                                    if (response.isSuccessful() && response.body().data!=null) {
                                        if (response.body().data.isSuccessful()) {
                                            // Storing the data here sends the next press to the
                                            // confirm branch below.
                                            showResponse(response.body().data);
                                            ((AirtimeActivity) getActivity()).dismissProgress();
                                        } else {
                                            ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                                        }
                                    } else {
                                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                                    }
                                }
                            });
                }else {
                    // The form is hidden once an answer is shown, so the PIN read above is the one
                    // that was sent.
                    listener.confirmPark(product, response, pin);
                    dismiss();
                }
            }
        }
    };

    /**
     * Builds the preview text as label and value pairs separated by blank lines. Each label is
     * left-aligned and padded to 23 characters with %-23s so the values line up; "Αξία:" has 5
     * characters and gets 18 spaces. The text ends with three newlines.
     */
    private String formatReceipt(ParkAgrinioPinResponse response) {
        String agrinioParkingTicket = String.format("%-23s", "Αριθμός συναλλαγής:");
        int transactionId = response.transactionId;
        String pin = String.format("%-23s", "Εξαψήφιος κωδικός:");
        // The PIN comes from the input field, not from the server's answer.
        String code = pinLayout.getEditText().getText().toString();
        String amount = String.format("%-23s", "Αξία:");
        String costAmount = response.amount + " €";

        String formattedReceipt = "\n" + agrinioParkingTicket + transactionId + "\n" + "\n"
                + pin + code + "\n" + "\n"
                + amount + costAmount + "\n" + "\n"
                + "\n";
        return formattedReceipt;
    }

    /**
     * Clears earlier errors first, so a corrected field loses its message, and checks every field
     * without stopping early, so all problems are marked at once.
     */
    private boolean validateInput() {
        boolean isValid = true;
        pinLayout.setError(null);
        packageSpinner.setError(null);
        Editable pin = pinLayout.getEditText().getText();
        if (TextUtils.isEmpty(pin)) {
            pinLayout.setError(getString(R.string.error_license_plate_missing));
            isValid = false;}

        // Text that is not exactly six characters, all digits, fails: "12a456" and "12345" both
        // do. An empty PIN also fails here, so this message replaces the one set just above.
        if(!TextUtils.isDigitsOnly(pin) || pin.length()!=6) {
            pinLayout.setError(getString(R.string.error_pin_six_digits));
            isValid = false;
        }

        // Position 0 is the spinner's hint, so anything below 1 means no package was chosen.
        if (packageSpinner.getSelectedItemPosition() < 1) {
            packageSpinner.setError(getString(R.string.error_parking_duration_missing));
            isValid = false;
        }
        return isValid;
    }

    private void onCancel(View v) {
        dismiss();
    }

    /**
     * The product travels in the argument bundle, and onCreate reads it back under the same key.
     */
    public static ParkAgrinioPinDialog newInstance (Product product) {
        ParkAgrinioPinDialog fragment = new ParkAgrinioPinDialog();

        Bundle args = new Bundle();
        args.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores the answer, swaps the form for the preview and note, and relabels the button Print.
     * Both the network callback and onStart call it, so it only sets state and can run again.
     */
    private void showResponse(ParkAgrinioPinResponse response) {
        this.response = response;
        noteView.setText(getString(R.string.parkpal_dialog_note_print_text));
        formContainer.setVisibility(View.GONE);
        printPreviewContainer.setVisibility(View.VISIBLE);
        noteContainer.setVisibility(View.VISIBLE);
        previewView.setText(formatReceipt(response));
        actionButton.setText(R.string.Print);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_btn_print, null), null, null, null);
    }
    @Override
    public void onDetach () {
        super.onDetach();
        // Drops the host and the dialog built for the old activity, so the next onCreateDialog
        // builds views for the new one.
        listener = null;
        dialog = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog built again for a new activity shows a stored answer again, once the typed PIN
        // is back from the saved state.
        if (response != null) showResponse(response);
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {

        // Reuses the dialog built earlier, so the view fields keep pointing at the views of that
        // same dialog. It is dropped in onDetach, so a new activity gets a new one.
        if (dialog != null) {
            return dialog;

        }
        dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_park_agrinio_wallet);
        noteView = dialog.findViewById(R.id.note);
        previewView = dialog.findViewById(R.id.preview);

        // Keeps this fragment instance, with its product and stored answer, across activity
        // recreation.
        setRetainInstance(true);

        pinLayout = dialog.findViewById(R.id.pin_text_input_layout);
        packageSpinner = dialog.findViewById(R.id.park_agrinio_wallet_package);
        // The array order fixes which position each amount sends.
        String [] units = {"5€","10€","20€"};
        ArrayAdapter<String> unitsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, units);
        unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        packageSpinner.setAdapter(unitsAdapter);

        actionButton = dialog.findViewById(R.id.action);
        actionButton.setText(R.string.Check);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, null), null, null, null);
        actionButton.setOnClickListener(checkClickListener);
        printPreviewContainer = dialog.findViewById(R.id.print_preview_container);
        noteContainer = dialog.findViewById(R.id.note_container);
        formContainer = dialog.findViewById(R.id.form_container);

        Button cancel = dialog.findViewById(R.id.cancel);
        // Cancelling only dismisses; no request is sent.
        cancel.setOnClickListener(v -> onCancel(v));

        // Lets the window shrink for the keyboard so the fields stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without the listener fails at attach time, not when confirm is pressed.
        if ( ! ( context instanceof ParkAgrinioPrintListener )) {
            throw new RuntimeException(context.toString() + " must implement ParkAgrPrintDialogInterface");
        }

        listener = (ParkAgrinioPrintListener) context;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // Requires creation through newInstance; a fragment without arguments throws here.
        product = getArguments().getParcelable("ARG_PRODUCT");
    }
}
