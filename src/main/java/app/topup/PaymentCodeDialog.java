/*
 * Abstract base for dialogs that check a payment code and then print it. The user types the code
 * or fills it from the scanner activity; the first press validates it and asks the subclass,
 * through checkBarcode, for an amount. When the amount arrives the product's top-up id, extra info
 * and merchant info are filled from the subclass builders, and the form is replaced by a preview
 * whose layout depends on the product kind. A later press, recognised by the button showing the
 * print label, gives the product to the host's PrintDialogFragment.PrintListener and dismisses.
 * The fragment is retained, and previewBarcode and previewAmount let a rebuilt dialog show the
 * preview again.
 */
package app.topup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputLayout;

import app.airtime.core.ReceiptFormat;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.ScannerActivity;
import gr.sysatix.airtime.models.ExtraInfo;
import gr.sysatix.airtime.net.models.products.Product;

/**
 * Subclasses supply the code check, cancel handling, logo and the id and info builders; this class
 * owns the views and the two-step flow.
 */
public abstract class PaymentCodeDialog extends AppCompatDialogFragment {

    // Views
    protected TextInputLayout barcodeInput;
    private TextView previewText;
    private TextView noteText;
    private Button actionButton;
    private View printPreviewContainer;
    private View formContainer;

    /**
     * Read from ARG_PRODUCT in onCreate and changed in place when an amount arrives, so the
     * product printed later carries those values.
     */
    protected Product product;
    private AppCompatDialog paymentDialog;
    // The checked code and amount the preview shows, so a dialog built again shows it again.
    private String previewBarcode;
    /**
     * Used only while previewBarcode is non-null, which onCreateDialog treats as the flag for
     * restoring the preview.
     */
    private double previewAmount;

    /**
     * Set in onAttach and cleared in onDestroyView.
     */
    private PrintDialogFragment.PrintListener listener;

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateInput()) {
                // The step is read from the button label: showPrintPreview sets it to Print, so a
                // press after a preview prints and any other press checks; validation still runs
                // before either.
                if (actionButton.getText().equals(getString(R.string.Print))) {
                    listener.onPrintProduct(product);
                    dismiss();
                } else {
                    final String barcode = barcodeInput.getEditText().getText().toString();
                    // Nothing more happens on this press until the subclass calls onAmount;
                    // whether and when it does is up to checkBarcode.
                    checkBarcode(barcode, new AmountCallback() {
                        @Override
                        public void onAmount(double amount) {
                            // The cast truncates, so an amount of 12.99 reaches buildTopupId as
                            // 12.
                            product.realmSet$topupId(buildTopupId((int) amount));
                            product.extraInfo = buildExtraInfo();
                            product.realmSet$merchantInfo(buildMerchantInfo());

                            showPrintPreview(barcode, amount);
                        }
                    });
                }
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Left to the subclass; this class does not dismiss on cancel.
            onCancel();
        }
    };

    /**
     * Implementations continue the flow by calling onAmount on the given callback; the base class
     * calls this only from the check press.
     */
    protected abstract void checkBarcode(String barcode, AmountCallback callback);

    protected abstract void onCancel();

    /**
     * Called by validateInput on every press, also when the field is empty.
     */
    protected abstract boolean isBarcodeValid();

    protected abstract String buildTopupId(int amount);

    protected abstract ExtraInfo buildExtraInfo();

    protected abstract int getLogoResId();

    protected abstract String buildMerchantInfo();

    /**
     * Builds eight padded lines; showPrintPreview passes extraInfo.merchantId as topupAuthCode and
     * extraInfo.targetRefId as beneficiaryId.
     */
    private String buildBeneficiaryText(double topupAmount, String topupAuthCode,
                                        String beneficiaryId, String beneficiaryFirstName,
                                        String beneficiaryLastName, String beneficiaryIDType,
                                        String beneficiaryIDNumber, String beneficiaryIDExpire) {

        StringBuilder beneficiaryText = new StringBuilder();

        // "%-18s" pads shorter labels to 18 characters; a longer one such as "Κωδικός Συναλλαγής:"
        // (19 characters) is kept whole with no space before its value.
        String topupAmountLabel = String.format("%-18s", "Ποσό πληρωμής:");
        String topupAuthCodeLabel = String.format("%-18s", "Κωδικός Εμπόρου:");
        String beneficiaryCodeLabel = String.format("%-18s", "Κωδικός Συναλλαγής:");
        String beneficiaryFirstNameLabel = String.format("%-18s", "Όνομα:");
        String beneficiaryLastNameLabel = String.format("%-18s", "Επίθετο:");
        String beneficiaryIDTypeLabel = String.format("%-18s", "Τύπος Ταυτότητας:");
        String beneficiaryIDNumberLabel = String.format("%-18s", "Αριθμός Ταυτότητας:");
        String beneficiaryIDExpireLabel = String.format("%-18s", "Ημ/ία Λήξης:");

        // The double is concatenated directly, so 5.0 shows as "5.0 €".
        beneficiaryText.append(topupAmountLabel)
                .append(topupAmount + " \u20AC")
                .append("\n")

                .append(topupAuthCodeLabel)
                .append(topupAuthCode)
                .append("\n")

                .append(beneficiaryCodeLabel)
                .append(beneficiaryId)
                .append("\n")

                .append(beneficiaryFirstNameLabel)
                .append(beneficiaryFirstName)
                .append("\n")

                .append(beneficiaryLastNameLabel)
                .append(beneficiaryLastName)
                .append("\n")

                .append(beneficiaryIDTypeLabel)
                .append(beneficiaryIDType)
                .append("\n")

                .append(beneficiaryIDNumberLabel)
                .append(beneficiaryIDNumber)
                .append("\n")

                .append(beneficiaryIDExpireLabel)
                .append(beneficiaryIDExpire)
                .append("\n\n");

        return beneficiaryText.toString();
    }

    /**
     * The pair is stored first so onCreateDialog can call this again after a rebuild.
     */
    private void showPrintPreview(String barcode, double amount) {
        previewBarcode = barcode;
        previewAmount = amount;

        noteText.setText(getString(R.string.dialog_note_print_text));

        formContainer.setVisibility(View.GONE);
        printPreviewContainer.setVisibility(View.VISIBLE);

        //If this is ticket payments (e.g. 365tickets)
        if (product.isTicket365Payments()) {

            // Reads product.extraInfo, which the check press fills before calling this method.
            previewText.setText(buildTicketText(barcode, amount));

        } else if (product.isOktoPayments() || product.isCash2CodePayment() || product.isBetssonPayment() || product.isNoviCashPayment()) {

            ((TextView) paymentDialog.findViewById(R.id.title))
                    .setText("Επιβεβαιώστε ότι έχετε εισπράξει το αναγραφόμενο ποσό πριν προχωρήσετε στην ολοκλήρωση της συναλλαγής διότι ΔΕΝ ΥΠΑΡΧΕΙ ΔΥΝΑΤΟΤΗΤΑ ΑΚΥΡΩΣΗΣ.");

            // The title is hidden on every build and shown only for this group of products.
            paymentDialog.findViewById(R.id.title).setVisibility(View.VISIBLE);

            noteText.setText(String.format("Μην αποδέχεστε τηλεφωνικά κωδικούς %s προκειμένου να αποφευχθούν τηλεφωνικές απάτες.", product.realmGet$name()));

            // A fresh ExtraInfo from the subclass is used here rather than the one stored on the
            // product.
            ExtraInfo extraInfo = buildExtraInfo();

            previewText.setText(
                    buildBeneficiaryText(
                            amount,
                            extraInfo.merchantId,
                            extraInfo.targetRefId,
                            extraInfo.beneficiaryInfo.getfirstName(),
                            extraInfo.beneficiaryInfo.getlastName(),
                            extraInfo.beneficiaryInfo.getiDType(),
                            extraInfo.beneficiaryInfo.getiDNumber(),
                            extraInfo.beneficiaryInfo.getiDExpire()
                    )
            );

        } else {
            // All other products get the two-line code and amount text.
            previewText.setText(buildPlainText(barcode, amount));
        }

        actionButton.setText(R.string.Print);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_btn_print, null), null, null, null);
    }

    private boolean validateInput() {

        boolean isValid = true;
        // There is one error slot; if the field is empty and isBarcodeValid also returns false,
        // the invalid message replaces the missing one.
        barcodeInput.setError(null);

        if (TextUtils.isEmpty(barcodeInput.getEditText().getText())) {
            barcodeInput.setError(getString(R.string.error_barcode_missing));
            isValid = false;
        }
        if (!isBarcodeValid()) {
            barcodeInput.setError(getString(R.string.error_barcode_invalid));
            isValid = false;
        }
        return isValid;
    }

    private String buildPlainText(String code, double value) {
        StringBuilder previewText = new StringBuilder();

        String codeLabel = String.format("%-18s", "Κωδικός πληρωμής:");
        String costLabel = String.format("%-18s", "Ποσό πληρωμής:");

        previewText
                .append(codeLabel)
                .append(code)
                .append("\n")
                .append(costLabel)
                .append(value + " \u20AC")
                .append("\n\n");

        return previewText.toString();
    }

    private String buildTicketText(String barcode, double value) {

        StringBuilder previewText = new StringBuilder();

        String codeLabel = String.format("%-18s", "Αριθμός Κράτησης:");

        String amountLabel = String.format("%-18s", "Ποσό Εισιτηρίων:");
        // The ticket amount goes through ReceiptFormat.formatEuro, while fee and total below are
        // concatenated with the euro sign and no space.
        String amount = ReceiptFormat.formatEuro(value);

        String feesLabel = String.format("%-18s", "Προμήθεια:");
        String fees = product.extraInfo.fee + "\u20AC";

        String totalLabel = String.format("%-18s", "Συνολικό Ποσό:");
        String total = product.extraInfo.total_amount + "\u20AC";

        String themaLabel = String.format("%-18s", "Θέαμα:");
        String thema = product.extraInfo.event;

        String dateLabel = String.format("%-18s", "Ημερομηνία Θεάματος: ");
        String date = product.extraInfo.date;

        String noLabel = String.format("%-18s", "Αριθμός Εισιτηρίων: ");
        String numberOfTickets = product.extraInfo.numoftickets;

        String venueLabel = String.format("%-18s", "Τοποθεσία:");
        String venue = product.extraInfo.venue;

        previewText
                .append(codeLabel)
                .append(barcode)
                .append("\n")

                .append(amountLabel)
                .append(amount)
                .append("\n")

                .append(feesLabel)
                .append(fees)
                .append("\n")

                .append(totalLabel)
                .append(total)
                .append("\n")

                .append(themaLabel)
                .append(thema)
                .append("\n")

                .append(dateLabel)
                .append(date)
                .append("\n")

                .append(noLabel)
                .append(numberOfTickets)
                .append("\n")

                .append(venueLabel)
                .append(venue)
                .append("\n\n");

        return previewText.toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
        paymentDialog = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The instance is retained, but the dialog is dropped with the view, so a configuration
        // change builds a new one for the new activity; a shown preview is shown again below.
        if (paymentDialog != null) {
            return paymentDialog;
        }

        paymentDialog = new AppCompatDialog(getActivity());
        paymentDialog.setContentView(R.layout.dialog_payment_code);
        this.setRetainInstance(true);

        // Reset to hidden on each build so only the branch in showPrintPreview shows it.
        paymentDialog.findViewById(R.id.title).setVisibility(View.GONE);

        ((ImageView) paymentDialog.findViewById(R.id.logo)).setImageResource(getLogoResId());
        actionButton = paymentDialog.findViewById(R.id.action);
        noteText = paymentDialog.findViewById(R.id.note);
        printPreviewContainer = paymentDialog.findViewById(R.id.print_preview_container);
        formContainer = paymentDialog.findViewById(R.id.form_container);
        formContainer.setVisibility(View.VISIBLE);
        barcodeInput = paymentDialog.findViewById(R.id.purchase_code);
        previewText = paymentDialog.findViewById(R.id.preview);
        noteText.setText(R.string.payment_code_dialog_note_text);

        paymentDialog.findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult, which checks the same request code 1337.
                startActivityForResult(new Intent(getActivity(), ScannerActivity.class), 1337);
            }
        });

        actionButton.setText(R.string.Check);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, null), null, null, null);
        actionButton.setOnClickListener(confirmClickListener);

        paymentDialog.findViewById(R.id.form_container).requestFocus();

        Button cancelButton = paymentDialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        paymentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (previewBarcode != null) showPrintPreview(previewBarcode, previewAmount);
        return paymentDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for this request with a non-empty scan extra fills the field; it does
        // not press check for the user.
        if (resultCode == Activity.RESULT_OK && requestCode == 1337) {
            if (data != null && data.hasExtra("EXTRA_SCAN_RESULT") && !TextUtils.isEmpty(data.getExtras().getString("EXTRA_SCAN_RESULT"))) {
                barcodeInput.getEditText().setText(data.getExtras().getString("EXTRA_SCAN_RESULT"));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PrintDialogFragment.PrintListener) {
            listener = (PrintDialogFragment.PrintListener) context;
        } else {
            // Attaching to a host without PrintListener fails at once.
            throw new RuntimeException(context.toString() + " must implement DialogInterface.OnClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a Product under ARG_PRODUCT; a fragment without arguments would
        // fail here.
        product = getArguments().getParcelable("ARG_PRODUCT");
    }

    /**
     * Single-method callback through which checkBarcode reports the amount for the code.
     */
    protected interface AmountCallback {
        void onAmount(double amount);
    }


}
