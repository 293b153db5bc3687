/*
 * Collects a product purchase in a dialog and hands the finished product to the hosting activity
 * through PrintListener. Top-up products go straight to a print button. Other products show a
 * billing form whose Check button runs two chained network calls: first it looks up the payment
 * code and matches the product's biller, then it validates the bill for a station type. A
 * successful validation swaps the form for a preview with a cash button and, when the station
 * allows cards, a card button. Each of those buttons fills product.extraInfo with its own station
 * type and biller id before calling the listener.
 */
package app.topup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.res.ResourcesCompat;

import billvalidate.BillValidateRequest;
import billvalidate.BillValidateResponse;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.models.ExtraInfo;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.StationDataResponse;
import gr.sysatix.airtime.net.models.products.Product;
import gr.sysatix.airtime.net.v2.APIException;
import gr.sysatix.airtime.widgets.BillingForm;
import gr.sysatix.airtime.widgets.PatraBillingFormView;
import gr.sysatix.airtime.widgets.ProductBillingFormView;
import gr.sysatix.airtime.widgets.VehicleDutyBillingFormView;
import logging.ErrorLogger;
import paymentcode.PaymentCodeRequest;
import paymentcode.PaymentCodeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrintDialogFragment extends BaseDialogFragment{
    /**
     * Read in onCreateDialog from the arguments, or from saved state after recreation; the payment
     * handlers write extraInfo into it before it goes to the listener.
     */
    private Product product;
    private AppCompatDialog dialog;
    /**
     * The attached activity, set in onAttach, which throws if the context does not implement
     * PrintListener.
     */
    private PrintListener listener;
    /**
     * Looked up only in the bill branch of onCreateDialog, which is also the only path whose Check
     * button can reach showPreview.
     */
    private TextView previewText;
    private Button actionButton;
    private Button creditButton;
    private View previewContainer;
    private View noteContainer;
    private ScrollView billingFormContainer;
    /**
     * Reused through createBillingForm; its data is read again at check, validate and payment time
     * rather than copied once, so later edits are picked up.
     */
    private BillingForm billingForm;

    /**
     * Runs only after the form has validated. Sends the entered payment code with the scope "all".
     * On success it picks the result whose biller id equals the product's, chooses the preferred
     * station type, and resolves that type's biller id before calling validateBill. Any missing
     * match ends the chain with an error dialog.
     */
    private void checkPayment() {
        ExtraInfo extraInfo = billingForm.getBillingInfo();
        Airtime.getInstance().apiClient.getApiService().checkPaymentCode(new PaymentCodeRequest(extraInfo.paymentCode, "all")).enqueue(new Callback<List<PaymentCodeResult>>() {
            @Override
            public void onFailure(Call<List<PaymentCodeResult>> call, Throwable t) {
                ErrorLogger.error(t, call.toString());
                // Starts from the generic error; only a NoConnectivityException or APIException
                // with a non-null message replaces it.
                String res = getString(R.string.error_generic);
                if (t instanceof NoConnectivityException && t.getMessage() != null) {
                    res = t.getMessage();
                } else if (t instanceof APIException && t.getMessage() != null) {
                    res = t.getMessage();
                }
                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, res);
            }

            @Override
            public void onResponse(Call<List<PaymentCodeResult>> call, Response<List<PaymentCodeResult>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    PaymentCodeResult biller = findMatchingBiller(response.body());
                    // No returned result carries the product's biller id, so the chain stops here.
                    if (biller == null) {
                        if (getBillerNames(response.body()).size() > 0) {
                            ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_invalid_biller_id, product.realmGet$name()));
                        } else {
                            ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_invalid_biller_id, product.realmGet$name()));
                        }
                    } else {
                        List<PaymentCodeResult.Biller> billers = biller.getBillers();
                        String stationType = getStationType();
                        // Uses the card-preferred type from getStationType. For example, a station
                        // with only otroEnabled set to 1 resolves the biller whose station type is
                        // "otrocash". A null id means the matched result lists no biller for that
                        // type.
                        String billerId = findBillerId(stationType, billers);
                        if (billerId == null) {
                            ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                        } else {
                            validateBill(stationType, billerId, billers);
                        }
                    }
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }
        });
    }

    /**
     * Linear scan returning the id of the first biller whose station type equals the one asked
     * for; Objects.equals lets a null station type match only a null argument. Returns null for an
     * empty list or when nothing matches.
     */
    private String findBillerId(String stationType, List<PaymentCodeResult.Biller> billers) {
        for (PaymentCodeResult.Biller biller : billers) {
            if (Objects.equals(biller.getStationType(), stationType)) {
                return biller.getId();
            }
        }
        return null;
    }

    // Preferred station type: card, then cash, else winbank.
    private String getStationType() {
        StationDataResponse stationDataResponse = Airtime.getInstance().preferences.getStationData();
        if (stationDataResponse.otroCardEnabled == 1) {
            return "otrocard";
        } else if (stationDataResponse.otroEnabled == 1) {
            return "otrocash";
        }
        return "winbank";
    }

    /**
     * Cash uses "otrocash" whenever either flag is 1. For example, a station with otroCardEnabled
     * 1 and otroEnabled 0 validates as "otrocard" through getStationType but pays cash as
     * "otrocash".
     */
    private String getCashStationType() {
        StationDataResponse stationDataResponse = Airtime.getInstance().preferences.getStationData();
        if (stationDataResponse.otroCardEnabled == 1 || stationDataResponse.otroEnabled == 1) {
            return "otrocash";
        }
        return "winbank";
    }

    private String getCardStationType() {
        return "otrocard";
    }

    /**
     * One name per result, nulls included; checkPayment only looks at the list's size.
     */
    private ArrayList<String> getBillerNames(List<PaymentCodeResult> result) {
        ArrayList<String> billerNames = new ArrayList<String>();
        for (PaymentCodeResult pcr : result) {
            billerNames.add(pcr.getName());
        }
        return billerNames;
    }

    /**
     * Built once per dialog and reused. The vehicle duty check takes priority over the biller id
     * test.
     */
    private BillingForm createBillingForm() {
        if (billingForm != null) {
            return billingForm;
        }
        if (product.isVehicleExerciseDutyPayments()) {
            billingForm = new VehicleDutyBillingFormView(getContext());
        } else if ("104".equals(product.realmGet$billerId())) {
            billingForm = new PatraBillingFormView(getContext());
        } else {
            billingForm = new ProductBillingFormView(getContext());
        }
        return billingForm;
    }

    /**
     * Returns the first result whose biller id equals the product's, or null for an empty list or
     * no match.
     */
    private PaymentCodeResult findMatchingBiller(List<PaymentCodeResult> result) {
        for (PaymentCodeResult biller : result) {
            if (Objects.equals(biller.getBillerId(), product.realmGet$billerId())) {
                return biller;
            }
        }
        return null;
    }

    /**
     * Re-reads the form and resolves the biller id again for the cash station type, which can
     * differ from the type used during validation. The dialog is dismissed before the product
     * reaches the listener.
     */
    private void onCashClicked(List<PaymentCodeResult.Biller> billers, View v) {
        product.extraInfo = billingForm.getBillingInfo();
        product.extraInfo.stationType = getCashStationType();
        product.extraInfo.billerId = findBillerId(product.extraInfo.stationType, billers);
        dismiss();
        listener.onPrintProduct(product);
    }

    /**
     * Same steps as the cash path, but always with "otrocard", resolved from the same biller list.
     */
    private void onCreditCardClicked(List<PaymentCodeResult.Biller> billers, View v) {
        product.extraInfo = billingForm.getBillingInfo();
        product.extraInfo.stationType = getCardStationType();
        product.extraInfo.billerId = findBillerId(product.extraInfo.stationType, billers);
        dismiss();
        listener.onPrintProduct(product);
    }

    private void onCheckClicked(View v) {
        // If the form does not validate, no request is sent and the dialog stays as it is.
        if (billingForm.validate()) {
            checkPayment();
        }
    }

    public static PrintDialogFragment newInstance(Product product) {
        // Stores the product as a Parcelable under the key that onCreateDialog and
        // onSaveInstanceState both use.
        PrintDialogFragment fragment = new PrintDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(args);
        return fragment;
    }

    private void validateBill(String stationType, String billerId, final List<PaymentCodeResult.Biller> billers) {
        // Sends every form field, plus the station id and the chosen station type, while a
        // progress indicator is shown. The billers list is carried through to showPreview so that
        // each payment button can resolve its own biller id later.
        final ExtraInfo extraInfo = billingForm.getBillingInfo();
        ((AirtimeActivity) getActivity()).showIndeterminateProgress();
        Airtime.getInstance().apiClient.getApiService().validateBill(new BillValidateRequest(billerId, extraInfo.paymentCode, extraInfo.amount, extraInfo.date, extraInfo.barcode, extraInfo.barcode2, Airtime.getInstance().preferences.getStationData().stationId, stationType, extraInfo.name, extraInfo.phone)).enqueue(new Callback<BillValidateResponse>() {
            @Override
            public void onFailure(Call<BillValidateResponse> call, Throwable t) {
                ErrorLogger.error(t, call.toString());
                // Picks the message the same way as the failure handler in checkPayment.
                String res = getString(R.string.error_generic);
                if (t instanceof NoConnectivityException && t.getMessage() != null) {
                    res = t.getMessage();
                } else if (t instanceof APIException && t.getMessage() != null) {
                    res = t.getMessage();
                }
                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, res);
            }

            @Override
            public void onResponse(Call<BillValidateResponse> call, Response<BillValidateResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The preview is built before the progress is dismissed; an unsuccessful
                    // response or an empty body shows the generic error instead.
                    showPreview(response.body(), billers);
                    ((AirtimeActivity) getActivity()).dismissProgress();
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }
        });
    }

    private void showPreview(BillValidateResponse billValidateResponse, final List<PaymentCodeResult.Biller> billers) {
        // Swaps the form for the preview and note, then turns the action button from Check into
        // Cash with a new click handler.
        billingFormContainer.setVisibility(View.GONE);
        previewContainer.setVisibility(View.VISIBLE);
        noteContainer.setVisibility(View.VISIBLE);
        // Shows the amount typed into the form, which is the amount the payment sends.
        previewText.setText(billingForm.buildPreviewText(getString(R.string.dialog_print_title_bill), product.realmGet$name()));
        actionButton.setText(R.string.Cash);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cash_smallest, null), null, null, null);
        actionButton.setOnClickListener(v -> onCashClicked(billers, v));
        // The card button stays hidden, as set in onCreateDialog, unless the station has
        // otroCardEnabled equal to 1.
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1) {
            creditButton.setVisibility(View.VISIBLE);
            creditButton.setText(R.string.OtroCreditCard);
            creditButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_credit_card, null), null, null, null);
            creditButton.setOnClickListener(v -> onCreditCardClicked(billers, v));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity stored in onAttach, and the dialog and form built for it.
        this.listener = null;
        this.dialog = null;
        this.billingForm = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the argument key so that a recreated dialog reads the same product back in
        // onCreateDialog.
        outState.putParcelable("ARG_PRODUCT", product);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cached dialog is returned so views and form are not rebuilt and the form is not
        // added twice. onDetach drops both, so a new activity gets new ones.
        if (dialog != null) {
            return dialog;
        }
        dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_print);
        // Saved state wins over the arguments, so the restored product is used after recreation.
        if (savedInstanceState != null) {
            product = savedInstanceState.getParcelable("ARG_PRODUCT");
        } else {
            product = getArguments().getParcelable("ARG_PRODUCT");
        }
        TextView title = dialog.findViewById(R.id.title);
        title.setText(product.realmGet$name());
        actionButton = dialog.findViewById(R.id.action);
        creditButton = dialog.findViewById(R.id.actionCredit);
        TextView note = dialog.findViewById(R.id.note);
        previewContainer = dialog.findViewById(R.id.print_preview_container);
        noteContainer = dialog.findViewById(R.id.note_container);
        billingFormContainer = dialog.findViewById(R.id.billing_form_container);
        // Built even for top-up products, whose form container stays hidden.
        billingForm = createBillingForm();
        billingFormContainer.addView(billingForm);
        // Top-up products skip the form and print at once: PSN products go to onPrintPsn and all
        // others to onPrintProduct, with the dialog dismissed after the listener call.
        if (product.getType() == Product.Type.TOP_UP) {
            dialog.setTitle(R.string.dialog_print_title_airtime);
            noteContainer.setVisibility(View.VISIBLE);
            previewContainer.setVisibility(View.GONE);
            billingFormContainer.setVisibility(View.GONE);
            note.setText(R.string.print_product_dialog_note_text);
            actionButton.setText(R.string.Print);
            creditButton.setVisibility(View.GONE);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_btn_print, null), null, null, null);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product.isPsn()) {
                        listener.onPrintPsn(product);
                    } else {
                        listener.onPrintProduct(product);
                    }
                    dismiss();
                }
            });
        } else {
            // The bill flow starts with the form visible and a Check button; the preview and note
            // appear only after validation, in showPreview.
            dialog.setTitle(R.string.dialog_print_title_bill);
            noteContainer.setVisibility(View.GONE);
            previewContainer.setVisibility(View.GONE);
            billingFormContainer.setVisibility(View.VISIBLE);
            previewText = dialog.findViewById(R.id.preview);
            note.setText(R.string.print_bill_dialog_note_text);
            creditButton.setVisibility(View.GONE);
            actionButton.setText(R.string.Check);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, null), null, null, null);
            actionButton.setOnClickListener(v -> onCheckClicked(v));
            dialog.findViewById(R.id.billing_form_container).requestFocus();
        }
        Button cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the form can handle activities it started; the superclass runs
        // first.
        billingForm.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PrintListener) {
            listener = (PrintListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement DialogInterface.OnClickListener");
    }

    /**
     * Callbacks the host receives with the chosen product: onPrintPsn only for top-up products
     * marked PSN, onPrintProduct for other top-ups and for paid bills.
     */
    public interface PrintListener {
        void onPrintProduct(Product product);
        void onPrintPsn(Product product);
    }
}
