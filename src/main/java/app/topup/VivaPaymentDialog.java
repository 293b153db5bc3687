/*
 * Runs a two-phase payment dialog. A purchase code, typed or scanned, is sent to the vivaQuery
 * endpoint, and the returned order is shown as a receipt preview that the host activity prints.
 * The shared vivaResponse field switches phases: while it is null the action button queries, and
 * once it is set the button's label picks between a fee check for a lowered amount and the print
 * hand-off. A text watcher on the amount field checks input against originalAmount and flips that
 * label. The host must implement VivaPaymentPrintDialogInterface, checked in onAttach, and is also
 * cast to AirtimeActivity for progress and error dialogs.
 */
package app.topup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputLayout;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.activities.ScannerActivity;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.VivaOnlineFeesResponse;
import gr.sysatix.airtime.net.models.VivaOnlineResponse;
import gr.sysatix.airtime.net.models.products.Product;
import logging.ErrorLogger;

import java.text.NumberFormat;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VivaPaymentDialog extends AppCompatDialogFragment {
    /**
     * Argument key under which newInstance stores the product; onCreate reads it back with the
     * same key.
     */
    private static final String ARG_PRODUCT = "ARG_PRODUCT";
    /**
     * Extra key read from the scanner's result intent; a code returned under any other key is not
     * picked up.
     */
    private static final String EXTRA_SCAN_RESULT = "EXTRA_SCAN_RESULT";
    /**
     * Only results with this request code are read in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 1337;

    private TextInputLayout purchaseCodeInput;
    private TextInputLayout amountInput;
    private Button actionButton;
    private View formContainer;
    private View noteContainer;
    private View printPreviewContainer;
    private TextView previewText;
    private TextView noteText;
    private VivaPaymentPrintDialogInterface printListener;
    /**
     * Null until the first query succeeds; afterwards it holds the order being shown, whose amount
     * and totalFee applyFees overwrites in place.
     */
    private VivaOnlineResponse vivaResponse;
    private Product product;
    /**
     * Amount from the first successful query; it stays as the upper limit for edits, while
     * vivaResponse.amount follows accepted fee checks.
     */
    private Double originalAmount;
    /**
     * Last amount parsed by the watcher, or null when the field is empty, unparsable, zero or
     * above originalAmount.
     */
    private Double enteredAmount;
    /**
     * German grouping and decimal comma: once onCreate sets two fraction digits, 1234.5 formats as
     * "1.234,50". The instance is static, so all dialogs share it.
     */
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMANY);
    /**
     * Cached so onCreateDialog can return it unchanged on later calls; onDetach clears it.
     */
    private AppCompatDialog dialog;

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (validateBarcode() && amountInput.getError() == null) {
                // With no response yet, the click looks up the purchase code. Once details are
                // shown, the same button drives the fee check or the print; an amount the watcher
                // flagged does neither.
                if (vivaResponse == null) {
                    ((AirtimeActivity) getActivity()).showIndeterminateProgress();
                    // Sends the raw field text with the stored token; Retrofit's enqueue delivers
                    // the reply to the callback below on the main thread.
                    Airtime.getInstance().apiClient.getApi().vivaQuery(purchaseCodeInput.getEditText().getText().toString(),
                            Airtime.getInstance().preferences.getToken()).enqueue(new Callback<AirtimeResponse.VivaOnlineResponse>() {
                        @Override
                        public void onResponse(Call<AirtimeResponse.VivaOnlineResponse> call,
                                               Response<AirtimeResponse.VivaOnlineResponse> response) {

                            // Both the HTTP status and the body's own isSuccessful flag must pass;
                            // a 2xx reply whose data flag fails shows the server's error message
                            // instead.
                            if (response.isSuccessful() && response.body().data != null) {
                                if (response.body().data.isSuccessful()) {
                                    // This must be stored before showPaymentDetails, because
                                    // setting the amount text there fires the watcher
                                    // synchronously and the watcher compares against this value.
                                    originalAmount = response.body().data.amount;
                                    showPaymentDetails(response.body().data);
                                    ((AirtimeActivity)getActivity()).dismissProgress();

                                } else
                                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                            } else
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                        }

                        @Override
                        public void onFailure(Call<AirtimeResponse.VivaOnlineResponse> call, Throwable t) {
                            // The throwable is logged with the call's description before any
                            // message is shown.
                            ErrorLogger.error(t, call.toString());

                            // A NoConnectivityException shows its own message with the
                            // no-connection icon; any other failure gets the generic error.
                            if (t instanceof NoConnectivityException)
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                            else
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));

                        }
                    });
                } else {
                    // The label acts as the mode state. The watcher sets Check only after
                    // accepting a changed amount, so enteredAmount is non-null on this path; any
                    // other label means print.
                    if (actionButton.getText().equals(getString(R.string.Check))) {
                        ((AirtimeActivity) getActivity()).showIndeterminateProgress();
                        // Asks for fees using the shown order's merchant and the amount just
                        // entered; on success applyFees redraws the preview.
                        Airtime.getInstance().apiClient.getApi().vivaGetFees(vivaResponse.merchantId, enteredAmount,
                                Airtime.getInstance().preferences.getToken()).enqueue(new Callback<AirtimeResponse.VivaOnlineFeesResponse>() {
                            @Override
                            public void onResponse(Call<AirtimeResponse.VivaOnlineFeesResponse> call,
                                                   Response<AirtimeResponse.VivaOnlineFeesResponse> response) {

                                if (response.isSuccessful() && response.body().data != null) {
                                    if (response.body().data.isSuccessful()) {
                                        applyFees(response.body().data) ;
                                        ((AirtimeActivity)getActivity()).dismissProgress();

                                    } else
                                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                                } else
                                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                            }

                            @Override
                            public void onFailure(Call<AirtimeResponse.VivaOnlineFeesResponse> call, Throwable t) {
                                ErrorLogger.error(t, call.toString());

                                if (t instanceof NoConnectivityException)
                                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                                else
                                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));

                            }
                        });
                    } else {
                        // The host receives the product from the arguments and the response as
                        // last updated, including any lowered amount and fee; the dialog then
                        // closes.
                        printListener.onPrintRequested(product, vivaResponse);
                        dismiss();
                    }
                }
            }
        }
    };

    /**
     * Any earlier error is cleared first, so a corrected entry is no longer flagged; the check
     * tests emptiness only and is skipped while the field is not visible.
     */
    private boolean validateBarcode() {
        boolean valid = true;

        purchaseCodeInput.setError(null);

        if (purchaseCodeInput.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(purchaseCodeInput.getEditText().getText())) {
                purchaseCodeInput.setError(getString(R.string.error_barcode_missing));
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Keeps the product in the fragment arguments, which the system restores when it recreates the
     * fragment.
     */
    public static VivaPaymentDialog newInstance(Product product) {
        VivaPaymentDialog f = new VivaPaymentDialog();

        Bundle b = new Bundle();
        b.putParcelable(ARG_PRODUCT, product);

        b.putParcelable(ARG_PRODUCT, product);
        f.setArguments(b);

        return f;
    }

    /**
     * Accepts the fee check by writing enteredAmount into the shown order; originalAmount is left
     * alone, so later edits are still capped by the first queried amount.
     */
    private void applyFees(VivaOnlineFeesResponse response){
        vivaResponse.amount = enteredAmount;
        try{
            // The fee arrives as text; if it does not parse, the previous totalFee stays and the
            // preview is redrawn anyway.
            vivaResponse.totalFee = Double.parseDouble(response.fee);
        }catch (Exception ignored){}

        // Redrawing puts the new amount in the field and fires the watcher, which now finds it
        // equal to vivaResponse.amount and shows Print. For example, with 25.0 queried and 20
        // entered, the field reads "20.0" after the check.
        showPaymentDetails(vivaResponse);
    }

    private void showPaymentDetails(VivaOnlineResponse response) {
        // This is assigned first because the watcher fired by the setText below reads
        // vivaResponse.amount.
        vivaResponse = response;

        if (response.disableExactAmount) {
            // Editable amount
            noteText.setText(getString(R.string.dialog_note_print_text) + "\n" + getString(R.string.viva_dialog_note_change_text));
            amountInput.setVisibility(View.VISIBLE);
            // String.valueOf gives the dot form, such as "25.0", which Double.parseDouble in the
            // watcher reads back as the same value.
            amountInput.getEditText().setText(String.valueOf(response.amount));
        } else {
            // Fixed amount
            noteText.setText(getString(R.string.dialog_note_print_text));
            amountInput.setVisibility(View.GONE);
        }

        formContainer.setVisibility(View.GONE);

        noteContainer.setVisibility(View.VISIBLE);
        printPreviewContainer.setVisibility(View.VISIBLE);

        previewText.setText(buildReceiptText(response));

        // Every call ends in Print mode, which also covers the fixed-amount case, where no watcher
        // run sets the label.
        actionButton.setText(R.string.Print);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_btn_print, null), null, null, null);

    }

    /**
     * Builds the preview as labelled lines; the three money lines pad their labels to a
     * 23-character column so the amounts line up.
     */
    private String buildReceiptText(VivaOnlineResponse response) {
        StringBuilder b = new StringBuilder();
        b.append("Έμπορος: ").append("\n").append(response.companyName).append("\n").append("\n");
        b.append("Κωδικός πληρωμής: ").append("\n").append(response.orderCode).append("\n").append("\n");
        b.append("Κωδικός εμπόρου: ").append(response.merchantTrns).append("\n");
        b.append("Πληρωμή: ").append(response.customerTrns).append("\n");
        b.append("Ονοματεπώνυμο: ").append(response.fullName).append("\n");
        b.append("Τηλέφωνο: ").append(response.phone).append("\n");
        b.append("Email: ").append(response.email).append("\n");
        b.append("\n");
        // This label is 22 characters, so %-23s adds one space; the two labels below get three and
        // seven.
        b.append(String.format("%-23s", "Ποσό εντολής πληρωμής:"))
                .append(numberFormat.format(response.getAmountWithoutFee()) + " €");
        b.append("\n");
        b.append(String.format("%-23s", "Συνολική επιβάρυνση:"));

        // A null fee leaves only the padded label on its line, as does a null amount further down.
        if (response.totalFee != null)
            b.append(numberFormat.format(response.totalFee) + " €");
        
        b.append("\n");
        b.append("\n");
        b.append(String.format("%-23s", "Τελικό πληρωτέο:"));

        if (response.amount != null)
            b.append(String.format("%-9s", numberFormat.format(response.amount) + " €"));

        return b.toString();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the host reference taken in onAttach, and the dialog built for that host.
        printListener = null;
        dialog = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built once per host and reused, so views and listeners are not set up
        // again on later calls; one built for a new host shows stored payment details again.
        if (dialog != null)
            return dialog;

        dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_viva_payment);
        // Keeps this fragment instance, with vivaResponse, originalAmount and the cached dialog,
        // across configuration changes of the host.
        setRetainInstance(true);

        dialog.findViewById(R.id.title).setVisibility(View.GONE);
        actionButton = dialog.findViewById(R.id.action);
        noteText = dialog.findViewById(R.id.note);
        printPreviewContainer = dialog.findViewById(R.id.print_preview_container);
        noteContainer = dialog.findViewById(R.id.note_container);

        formContainer = dialog.findViewById(R.id.form_container);
        formContainer.setVisibility(View.VISIBLE);

        purchaseCodeInput = dialog.findViewById(R.id.purchase_code);
        amountInput = dialog.findViewById(R.id.amount);

        // Runs on every change of the amount text, including setText from showPaymentDetails, and
        // leaves either an error with enteredAmount null or a Print or Check label.
        amountInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable str) {
                try {
                    amountInput.setError(null);
                    // Text with a comma decimal, such as "20,5", or an empty field throws here and
                    // lands in the catch below.
                    enteredAmount = Double.parseDouble(str.toString());
                    // Checked before zero and the cap: an amount equal to the shown one needs no
                    // fee check and goes straight to Print.
                    if (vivaResponse.amount.equals(enteredAmount)){
                        actionButton.setText(R.string.Print);
                        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_btn_print, null), null, null, null);
                    } else if (enteredAmount == 0d) {
                        amountInput.setError(getString(R.string.error_amount_zero));
                        enteredAmount = null;
                    }else if (enteredAmount > originalAmount){
                        amountInput.setError(getString(R.string.error_amount_bigger_than_original));
                        enteredAmount = null;
                    }else {
                        actionButton.setText(R.string.Check);
                        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, null), null, null, null);
                    }

                } catch (NumberFormatException e) {
                    // An error left on the field blocks the action click, which requires
                    // amountInput.getError() to be null.
                    amountInput.setError(getString(R.string.error_amount_missing_or_invalid));
                    enteredAmount = null;
                }
            }
        });

        previewText = dialog.findViewById(R.id.preview);

        noteText.setText(R.string.viva_dialog_note_text);

        // Opens the scanner; its code comes back through onActivityResult.
        dialog.findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), ScannerActivity.class), REQUEST_CODE_SCAN);
            }
        });

        // Starts in query mode with the search icon; showPaymentDetails below switches to Print
        // only when a retained response exists.
        actionButton.setText(R.string.Check);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, null), null, null, null);
        actionButton.setOnClickListener(actionClickListener);

        dialog.findViewById(R.id.form_container).requestFocus();
        Button cancelButton = dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The window resizes when the keyboard opens, so the layout shrinks rather than being
        // covered.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Rebuilds the details view for a response kept on the retained instance, for example
        // after a rotation.
        if (vivaResponse != null) showPaymentDetails(vivaResponse);

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan with a non-empty code fills the field; it does not start the
        // query, which still needs a click.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN) {
                if (data != null && data.hasExtra(EXTRA_SCAN_RESULT) && !TextUtils.isEmpty(data.getExtras().getString(EXTRA_SCAN_RESULT))) {
                    purchaseCodeInput.getEditText().setText(data.getExtras().getString(EXTRA_SCAN_RESULT));
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here ensures printListener is set before any print click; the network callbacks
        // separately cast the host to AirtimeActivity.
        if (context instanceof VivaPaymentPrintDialogInterface) {
            printListener = (VivaPaymentPrintDialogInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement VivaPaymentPrintDialogInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes two decimals on the shared formatter, so 5 formats as "5,00".
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);

        Bundle b = getArguments();
        // Expects arguments from newInstance; if the fragment is created any other way,
        // getArguments returns null here.
        product = b.getParcelable(ARG_PRODUCT);
    }

    /**
     * Implemented by the host activity, which receives the data to print; onAttach enforces this.
     */
    public interface VivaPaymentPrintDialogInterface {
        void onPrintRequested(Product product, VivaOnlineResponse response);
    }

}
