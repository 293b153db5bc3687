/*
 * Runs the payment-code dialog for codes whose voucher value, parsed from the input text, is 0.
 * checkBarcode sends the entered code with amount 0 and the product's topup id through the
 * PaysafeDirect call. On a successful reply it keeps the response and an ExtraInfo and passes the
 * amount to the AmountCallback. onCancel reads the kept response: if its type is PRICE_POINTS and
 * a code was kept, it sends the same request again before dismissing. The three fields carry this
 * state from checkBarcode to onCancel and buildExtraInfo.
 */
package app.topup;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.models.ExtraInfo;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.PaysafeCashResponse;
import gr.sysatix.airtime.net.models.products.Product;
import app.airtime.core.RandomIdGenerator;
import app.airtime.core.ReceiptFormat;
import logging.ErrorLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaysafeCashFragment extends PaymentCodeDialog {
    /**
     * Reply from the last successful check, read by onCancel for its requestType; it stays null
     * until a check succeeds.
     */
    PaysafeCashResponse paysafeResponse;
    ExtraInfo extraInfo;
    /**
     * The barcode argument of the last check that sent a request; onCancel only tests it for
     * emptiness, and the follow-up request sends the current input text.
     */
    String pendingValue;

    /**
     * Stores the product under the ARG_PRODUCT key of the fragment arguments, which Android keeps
     * when it re-creates the fragment.
     */
    public static PaysafeCashFragment newInstance(Product product) {
        final PaysafeCashFragment fragment = new PaysafeCashFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The voucher value is ignored, so every code maps to the product's own topup id.
     */
    @Override
    protected String buildTopupId(int value) {
        return product.realmGet$topupId();
    }

    @Override
    protected void onCancel() {
        // The follow-up request goes out only after a successful PRICE_POINTS check with a kept
        // code. Otherwise dismiss() runs at once.
        if (paysafeResponse != null && paysafeResponse.requestType == PaysafeCashResponse.RequestType.PRICE_POINTS && !TextUtils.isEmpty(pendingValue)) {
            ((AirtimeActivity)getActivity()).showIndeterminateProgress();
            // Sends the product's topup id, amount 0 and the text now in the input, with the
            // stored token and a new random id for this call.
            Airtime.getInstance().apiClient.getApi().PaysafeDirect(Integer.parseInt(product.realmGet$topupId()), 0, barcodeInput.getEditText().getText().toString(),
                    Airtime.getInstance().preferences.getToken(),
                    RandomIdGenerator.generateRandomId()).enqueue(new Callback<AirtimeResponse.PaysafeCashResponse>() {
                @Override
                public void onResponse(Call<AirtimeResponse.PaysafeCashResponse> call, Response<AirtimeResponse.PaysafeCashResponse> response) {
                    ((AirtimeActivity)getActivity()).dismissProgress();
                    // Here outcomes are reported as toasts, and dismiss() runs whatever the result.
                    if (!response.isSuccessful() || response.body().data == null) {
                        Toast.makeText(getContext(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                    } else if (!response.body().data.isSuccessful()) {
                        Toast.makeText(getContext(), response.body().data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                }

                @Override
                public void onFailure(Call<AirtimeResponse.PaysafeCashResponse> call, Throwable t) {
                    ((AirtimeActivity)getActivity()).dismissProgress();
                    ErrorLogger.error(t, call.toString());
                    // A connectivity failure shows both a toast and the no-connection dialog;
                    // other failures show only a generic toast.
                    if (t instanceof NoConnectivityException) {
                        Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        ((AirtimeActivity)getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection , t.getMessage() );
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                }
            });
        } else {
            dismiss();
        }
    }

    @Override
    protected void checkBarcode(String barcode, final AmountCallback amountCallback) {
        // Only codes whose parsed value is 0 are checked. A non-zero value shows the
        // DirectToCashInput message and sends nothing. The value is parsed from the input text,
        // not from the barcode argument.
        if (ReceiptFormat.parseVoucherValue(barcodeInput.getEditText().getText().toString()) == 0){
            // Set before the request goes out, so it is kept even when the check then fails.
            pendingValue = barcode;
            ((AirtimeActivity)getActivity()).showIndeterminateProgress();
            Airtime.getInstance().apiClient.getApi().PaysafeDirect(Integer.parseInt(product.realmGet$topupId()), 0, barcodeInput.getEditText().getText().toString(),
                    Airtime.getInstance().preferences.getToken(),
                    RandomIdGenerator.generateRandomId()).enqueue(new Callback<AirtimeResponse.PaysafeCashResponse>() {
                @Override
                public void onResponse(Call<AirtimeResponse.PaysafeCashResponse> call, Response<AirtimeResponse.PaysafeCashResponse> response) {
                    // isSuccessful() is tested first, so body() is read only after an HTTP
                    // success.
                    if (!response.isSuccessful() || response.body().data == null) {
                        ((AirtimeActivity)getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                    } else if (!response.body().data.isSuccessful()) {
                        ((AirtimeActivity)getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                    } else {
                        ((AirtimeActivity)getActivity()).dismissProgress();
                        // Kept only on success, so onCancel and buildExtraInfo see the latest
                        // accepted check.
                        paysafeResponse = response.body().data;
                        // Built from the reply's transaction id, price, date, time and
                        // description, plus the entered code and the product's topup id; its
                        // amount is what the callback receives.
                        extraInfo = new ExtraInfo(paysafeResponse.transactionId, paysafeResponse.price, paysafeResponse.date, paysafeResponse.time, paysafeResponse.productDescr, barcodeInput.getEditText().getText().toString(),    Integer.parseInt(product.realmGet$topupId()));
                        amountCallback.onAmount(extraInfo.amount);
                    }
                }

                @Override
                public void onFailure(Call<AirtimeResponse.PaysafeCashResponse> call, Throwable t) {
                    ErrorLogger.error(t, call.toString());
                    if (t instanceof NoConnectivityException) {
                        ((AirtimeActivity)getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection , t.getMessage() );
                    } else {
                        ((AirtimeActivity)getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                    }
                }
            });
        }else{
            ((AirtimeActivity)getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.DirectToCashInput));
        }
    }

    @Override
    protected String buildMerchantInfo() {
        // No merchant info is given for this kind of code.
        return null;
    }

    @Override
    protected boolean isBarcodeValid() {
        // Every input passes this local test; the checking is done by the server call in
        // checkBarcode.
        return true;
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.colorcash;
    }

    @Override
    protected ExtraInfo buildExtraInfo() {
        // Returns the ExtraInfo from the last successful check, or null if no check has succeeded.
        return extraInfo;
    }
}
