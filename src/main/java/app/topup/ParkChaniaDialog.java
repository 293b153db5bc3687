/*
 * Runs a two-step parking dialog for plate, sector and duration. The first press validates all
 * three and sends the sector, plate, duration position, stored token and a random id. An accepted
 * answer is kept and shown as a receipt preview. The second press passes the product and the
 * stored answer to the host's listener and dismisses. Unlike the PIN dialog, onCreateDialog
 * re-shows a stored answer itself, and building the receipt can write the typed sector into that
 * answer.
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

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.ParkChaniaResponse;
import gr.sysatix.airtime.net.models.products.Product;

import app.airtime.core.RandomIdGenerator;
import logging.ErrorLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkChaniaDialog extends AppCompatDialogFragment {

    /**
     * Implemented by the host activity, which onAttach checks; confirmPark is called only after an
     * answer has been stored.
     */
    public interface ParkChaniaPrintListener {
        void confirmPark(Product product, ParkChaniaResponse response);
    }

    /**
     * Plate and sector are free text; only emptiness is checked.
     */
    private TextInputLayout plateLayout, sectorLayout;
    private MaterialSpinner durationSpinner;

    private Product product;
    private AppCompatDialog dialog;

    private View formContainer;
    /**
     * Null until the server accepts the request; while it is set, the action button confirms
     * instead of checking.
     */
    private ParkChaniaResponse response;

    private TextView noteView;
    private Button actionButton;

    private View printPreviewContainer;
    private View noteContainer;
    private TextView previewView;
    private ParkChaniaPrintListener listener;

    /**
     * One listener serves both steps and branches on the stored response.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateInput()) {
                // The spinner position is sent as text: after the hint at 0, "1 ώρα" sends "1", "2 ώρες" "2".
                // Reordering the units array changes the request.
                String duration = String.valueOf(durationSpinner.getSelectedItemPosition());
                // dismissProgress is called only in the accepted branch; every other outcome shows
                // an icon dialog.
                if (response == null) {
                    ((AirtimeActivity) getActivity()).showIndeterminateProgress();
                    // Argument order is sector, plate, duration position, the token from
                    // preferences, then an id generated anew for each request.
                    Airtime.getInstance().apiClient.getApi().parkChania(sectorLayout.getEditText().getText().toString(),
                            plateLayout.getEditText().getText().toString(), duration, Airtime.getInstance().preferences.getToken(), RandomIdGenerator.generateRandomId())
                            .enqueue(new Callback<AirtimeResponse.ParkChaniaResponse>() {
                                @Override
                                public void onFailure(Call<AirtimeResponse.ParkChaniaResponse> call, Throwable t) {
                                    ErrorLogger.error(t, call.toString());
                                    // A missing connection shows the exception's message with the
                                    // no-connection icon; other failures show the generic error.
                                    if (t instanceof NoConnectivityException)
                                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                                    else
                                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                                }

                                @Override
                                public void onResponse(Call<AirtimeResponse.ParkChaniaResponse> call, Response<AirtimeResponse.ParkChaniaResponse> response) {
                                    // HTTP success with a data object comes first, then the data's
                                    // own success flag; a rejection shows its error message.
                                    if (response.isSuccessful() && response.body().data!=null) {
                                        if (response.body().data.isSuccessful()) {
                                            // After this, the next press takes the confirm branch.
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
                    // The response handed over may carry the typed sector, which formatReceipt
                    // writes into it when the server sent none.
                    listener.confirmPark(product, response);
                    dismiss();
                }
            }
        }
    };


    /**
     * Clears the errors on all three fields first, then checks each one without stopping early, so
     * every problem is marked at once. Any non-empty plate and sector pass.
     */
    private boolean validateInput() {
        boolean isValid = true;
        sectorLayout.setError(null);
        durationSpinner.setError(null);
        plateLayout.setError(null);

        if (TextUtils.isEmpty(plateLayout.getEditText().getText())) {
            plateLayout.setError(getString(R.string.error_license_plate_missing));
            isValid = false;
        }

        if (TextUtils.isEmpty(sectorLayout.getEditText().getText())) {
            sectorLayout.setError(getString(R.string.error_sector_missing));
            isValid = false;
        }

        // Position 0 is the spinner's hint, so anything below 1 means no duration was picked.
        if (durationSpinner.getSelectedItemPosition() < 1) {
            durationSpinner.setError(getString( R.string.error_parking_duration_missing));
            isValid = false;
        }
        return isValid;
    }

    /**
     * The product travels in the argument bundle under "ARG_PRODUCT". onCreate reads it back with
     * the same key.
     */
    public static ParkChaniaDialog newInstance (Product product) {
        ParkChaniaDialog fragment = new ParkChaniaDialog();

        Bundle args = new Bundle();
        args.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores the answer and switches to the print state. Both the network callback and the end of
     * onCreateDialog call it, so it must only set state.
     */
    private void showResponse(ParkChaniaResponse response) {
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

    /**
     * Lays out label and value pairs separated by blank lines, padding each label with %-23s so
     * the values align. "Τομέας:" has 7 characters and gets 16 spaces. Plate and hours come from
     * the response unchanged.
     */
    private String formatReceipt(ParkChaniaResponse response) {
        String plateNumber = String.format("%-23s", "Αριθμός Κυκλοφορίας:");
        String plate = response.plate;
        String position = String.format("%-23s", "Τομέας:");
        // Fall back to the sector typed in the form when the response has none
        if (response.position == null){
            // Writing into the response, rather than a local, keeps the sector in the stored
            // answer, so a rebuilt dialog and confirmPark both see it.
            response.position = sectorLayout.getEditText().getText().toString();}
        String place = response.position;
        String duration = String.format("%-23s", "Χρόνος Στάθμευσης:");
        String time = response.hours;
        String amount = String.format("%-23s", "Κόστος Στάθμευσης:");
        // The amount is followed by a space and the euro sign.
        String costAmount = response.amount + " €";

        String formattedReceipt = "\n" + plateNumber + plate + "\n" + "\n"
                + position + place + "\n" + "\n"
                + duration + time + "\n" + "\n"
                + amount + costAmount + "\n" + "\n"
                + "\n";
        return formattedReceipt;

    }

    @Override
    public void onDetach () {
        super.onDetach();
        listener = null;
        // Drops the host and the old activity's dialog, so the next onCreateDialog builds fresh
        // views.
        dialog = null;
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {

        // Reuses the dialog built earlier, so the view fields stay bound to the views of that
        // dialog. It is dropped in onDetach, so a new activity gets a new one, showing a stored
        // response again.
        if (dialog != null) {
            return dialog;
        }
        dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_park_chania);

        // Keeps this instance, with its product and stored answer, across activity recreation.
        setRetainInstance(true);

        actionButton = dialog.findViewById(R.id.action);
        noteView = dialog.findViewById(R.id.note);
        printPreviewContainer = dialog.findViewById(R.id.print_preview_container);
        noteContainer = dialog.findViewById(R.id.note_container);
        // A rebuilt dialog always starts with the form visible; the stored-answer check at the end
        // then switches it to the preview if needed.
        formContainer = dialog.findViewById(R.id.form_container); formContainer.setVisibility(View.VISIBLE);

        plateLayout = dialog.findViewById(R.id.plate_number);
        sectorLayout = dialog.findViewById(R.id.sector);


        durationSpinner = dialog.findViewById(R.id.duration);
        // The array order fixes the number sent for each choice.
        String [] units = {"1 ώρα","2 ώρες"};
        ArrayAdapter<String> unitsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, units);
        unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(unitsAdapter);
        previewView = dialog.findViewById(R.id.preview);

        // The check-stage note; showResponse replaces it with the print note.
        noteView.setText(R.string.parkpal_dialog_note_check_text);
        actionButton.setText(R.string.Check);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, null), null, null, null);
        actionButton.setOnClickListener(checkClickListener);

        // Focus goes to the form container rather than to a text field.
        dialog.findViewById(R.id.form_container).requestFocus();

        // Cancelling dismisses without sending anything.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Lets the window shrink for the keyboard so the fields stay visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Runs last because showResponse uses views bound above.
        if (response != null) showResponse(response);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if ( ! ( context instanceof ParkChaniaPrintListener )) {
            // A host without the listener fails here at attach, not at confirm time.
            throw new RuntimeException(context.toString() + " must implement ParkAgrPrintDialogInterface");
        }

        listener = (ParkChaniaPrintListener) context;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // Requires creation through newInstance; without arguments this line throws.
        product = getArguments().getParcelable("ARG_PRODUCT");
    }
}
