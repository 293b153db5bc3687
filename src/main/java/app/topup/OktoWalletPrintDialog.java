/*
 * Runs the OKTO wallet payment dialog in two modes, chosen by whether walletResponse is null. In
 * the first mode a press polls the server. A successful answer goes through showPrintPreview,
 * which stores it, writes its amount and date into the product's extraInfo, reveals the preview
 * and relabels the button Print. In the second mode a press passes the product and stored answer
 * to the host through PrintRequestListener, then dismisses. The fragment is retained and
 * onCreateDialog hands back the same walletDialog, so the view fields and walletResponse outlive a
 * configuration change. onAttach rejects any host that does not implement the listener.
 */
package app.topup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.res.ResourcesCompat;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.models.ExtraInfo;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.OktoWalletResponse;
import gr.sysatix.airtime.net.models.products.Product;
import logging.ErrorLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Two-step dialog for an OKTO wallet payment. The first press asks the server for the payment
 * request the customer has made from the wallet; once one is shown, the same button hands it to
 * the host, which finalises the payment and prints.
 */
public class OktoWalletPrintDialog extends AppCompatDialogFragment {

    /**
     * Built once and returned again by onCreateDialog, so the view fields below keep pointing at
     * this dialog's views.
     */
    private AppCompatDialog walletDialog;

    private Button actionButton;
    private TextView noteText;
    private View printPreviewContainer;
    private TextView previewText;
    private Product product;

    /**
     * Set only in showPrintPreview and never cleared in this class, so once a request is shown
     * every later press prints.
     */
    private OktoWalletResponse walletResponse;

    /**
     * Taken from the host in onAttach and set to null in onDestroyView.
     */
    private PrintRequestListener listener;

    public interface PrintRequestListener {
        void onPrintRequested(Product product, OktoWalletResponse data);
    }

    public static OktoWalletPrintDialog newInstance(Product product) {
        OktoWalletPrintDialog fragment = new OktoWalletPrintDialog();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(args);
        return fragment;
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // walletResponse selects the mode: while it is null the press polls the server,
            // afterwards it prints.
            if (walletResponse == null) {
                ((AirtimeActivity) getActivity()).showIndeterminateProgress();
                // A failure here leaves walletResponse null, so the dialog stays in polling mode
                // and the next press sends the request again.
                Airtime.getInstance().apiClient.getApi().OktoWalletPollingP2M().enqueue(new Callback<AirtimeResponse.OktoWalletResponse>() {
                    @Override
                    public void onFailure(Call<AirtimeResponse.OktoWalletResponse> call, Throwable t) {
                        ErrorLogger.error(t, call.toString());
                        if (t instanceof NoConnectivityException) {
                            ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                        } else {
                            ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                        }
                    }

                    @Override
                    public void onResponse(Call<AirtimeResponse.OktoWalletResponse> call, Response<AirtimeResponse.OktoWalletResponse> response) {
                        // The HTTP status, the body and its data are all checked before the data's
                        // own success flag is read. A failure at any step shows an error and keeps
                        // the dialog in polling mode.
                        if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                            if (response.body().data.isSuccessful()) {
                                // The preview is filled before the progress indicator is
                                // dismissed, so the Print button is already in place when the
                                // dialog is usable again.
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
            } else {
                // The product passed here carries the extraInfo that showPrintPreview wrote from
                // the same response.
                listener.onPrintRequested(product, walletResponse);
                dismiss();
            }
        }
    };

    /**
     * Stores the pending request, which switches the next press to printing.
     */
    private void showPrintPreview(OktoWalletResponse data) {
        walletResponse = data;
        // The wallet receipt reads the request's date from the product.
        product.extraInfo = new ExtraInfo(Double.parseDouble(data.amount));
        product.extraInfo.date = data.date;
        printPreviewContainer.setVisibility(View.VISIBLE);
        noteText.setText(R.string.dialog_note_print_text);
        previewText.setText(buildPreviewText(data));
        actionButton.setText(R.string.Print);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_btn_print, null), null, null, null);
    }

    /**
     * Each label is padded to 18 characters with %-18s so the values line up. "Προμήθεια:" has 10
     * characters and gets 8 spaces, so its value starts at column 19. The amount and fee values
     * have " €" appended.
     */
    private String buildPreviewText(OktoWalletResponse data) {
        StringBuilder previewText = new StringBuilder();

        String requestLabel = String.format("%-18s", "Αίτημα πληρωμής:");
        String amountLabel = String.format("%-18s", "Ποσό πληρωμής:");
        String feeLabel = String.format("%-18s", "Προμήθεια:");

        previewText
                .append(requestLabel)
                .append(data.paymentRequestId)
                .append("\n")
                .append(amountLabel)
                .append(data.amount + " \u20AC")
                .append("\n")
                .append(feeLabel)
                .append(data.fee + " \u20AC")
                .append("\n\n");

        return previewText.toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new host supplies a fresh listener through onAttach, so the destroyed host is not held
        // here.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The instance is retained, so a configuration change returns this dialog as it is.
        if (walletDialog != null) {
            return walletDialog;
        }

        walletDialog = new AppCompatDialog(getActivity());
        walletDialog.setContentView(R.layout.dialog_payment_code);
        // Keeps the fragment, with walletDialog and walletResponse, across configuration changes,
        // and the early return above depends on this.
        this.setRetainInstance(true);

        ((TextView) walletDialog.findViewById(R.id.title)).setText(product.realmGet$name());
        ((ImageView) walletDialog.findViewById(R.id.logo)).setImageResource(R.drawable.okto_wallet_logo);
        // There is no code to type: the server knows the pending request.
        walletDialog.findViewById(R.id.form_container).setVisibility(View.GONE);
        actionButton = walletDialog.findViewById(R.id.action);
        noteText = walletDialog.findViewById(R.id.note);
        printPreviewContainer = walletDialog.findViewById(R.id.print_preview_container);
        // Hidden until a poll succeeds and showPrintPreview makes it visible.
        printPreviewContainer.setVisibility(View.GONE);
        previewText = walletDialog.findViewById(R.id.preview);
        noteText.setText(R.string.payment_code_dialog_note_text);

        actionButton.setText(R.string.Check);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, null), null, null, null);
        // One listener serves both the poll and the print press, choosing between them by
        // walletResponse.
        actionButton.setOnClickListener(confirmClickListener);
        // The printer is connected here, ahead of the readiness check the host makes before paying.
        Airtime.getInstance().printer.connect(Airtime.getInstance().preferences.getPrinterAddress());

        Button cancelButton = walletDialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return walletDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onClick calls onPrintRequested on the host, so a host without the interface is refused
        // here instead.
        if (context instanceof PrintRequestListener) {
            listener = (PrintRequestListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PrintRequestListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key matches the one written in newInstance. showPrintPreview later changes this same
        // object's extraInfo.
        product = getArguments().getParcelable("ARG_PRODUCT");
    }
}
