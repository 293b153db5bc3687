/*
 * Runs the payment-code dialog for codes with a non-zero voucher value, parsed from the input
 * text. checkBarcode maps that value to a topup id through a fixed table in buildTopupId. It sends
 * the id, the value as the amount, and the code through the PaysafeDirect call. A successful reply
 * is kept, with an ExtraInfo, and its amount goes to the AmountCallback. onCancel reads the kept
 * reply: if its type is PRICE_POINTS and a code was kept, it sends a follow-up request with amount
 * 0 before dismissing; otherwise it just dismisses.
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

public class PaysafeDirectFragment extends PaymentCodeDialog {
    /**
     * Reply from the last successful check; onCancel tests its requestType, and it is null until a
     * check succeeds.
     */
    PaysafeCashResponse paysafeResponse;
    ExtraInfo extraInfo;
    /**
     * The barcode argument of the last check that sent a request; it is only tested for emptiness,
     * in onCancel.
     */
    String pendingValue;


    /**
     * Puts the product in the fragment arguments under ARG_PRODUCT, which Android keeps when it
     * re-creates the fragment.
     */
    public static PaysafeDirectFragment newInstance(Product product) {
        final PaysafeDirectFragment fragment = new PaysafeDirectFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * For example, 20 gives "351", while 25, which is not in the table, falls through to the
     * product's own id.
     */
    @Override
    protected String buildTopupId(int value) {

        // Maps a voucher amount to its topup id; other amounts fall back to the product's id
        switch (value) {
            case 5:
                return "349";
            case 10:
                return "350";
            case 20:
                return "351";
            case 30:
                return "352";
            case 40:
                return "353";
            case 50:
                return "354";
            case 60:
                return "355";
            case 70:
                return "356";
            case 80:
                return "357";
            case 90:
                return "358";
            case 100:
                return "359";
            case 150:
                return "360";
            case 200:
                return "361";
            case 250:
                return "362";
        }

        // Any value outside the table, 0 included, ends up here.
        return product.realmGet$topupId();
    }

    @Override
    protected void onCancel() {
        // The follow-up request goes out only after a successful PRICE_POINTS check with a kept
        // code. Otherwise dismiss() runs at once.
        if (paysafeResponse != null && paysafeResponse.requestType == PaysafeCashResponse.RequestType.PRICE_POINTS && !TextUtils.isEmpty(pendingValue)) {
            ((AirtimeActivity) getActivity()).showIndeterminateProgress();
            // This sends the product's topup id, which the successful check set from the voucher's
            // value through buildTopupId, and amount 0.
            Airtime.getInstance().apiClient.getApi().PaysafeDirect(Integer.parseInt(product.realmGet$topupId()), 0, barcodeInput.getEditText().getText().toString(),
                    Airtime.getInstance().preferences.getToken(),
                    RandomIdGenerator.generateRandomId()).enqueue(new Callback<AirtimeResponse.PaysafeCashResponse>() {
                // The follow-up's reply is only reported; nothing from it is stored in the fields.
                @Override
                public void onResponse(Call<AirtimeResponse.PaysafeCashResponse> call, Response<AirtimeResponse.PaysafeCashResponse> response) {
                    ((AirtimeActivity) getActivity()).dismissProgress();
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
                    ((AirtimeActivity) getActivity()).dismissProgress();
                    ErrorLogger.error(t, call.toString());
                    // A connectivity failure shows a toast and the no-connection dialog; any other
                    // failure shows only a generic toast.
                    if (t instanceof NoConnectivityException) {
                        Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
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
        // The reverse of the cash dialog's rule: only codes with a non-zero parsed value are
        // checked. A value of 0 gets the CashToDirecetInput message and sends nothing.
        if (ReceiptFormat.parseVoucherValue(barcodeInput.getEditText().getText().toString()) != 0) {
            // Set before the request goes out, so it stays set even if the check fails.
            pendingValue = barcode;
            ((AirtimeActivity) getActivity()).showIndeterminateProgress();
            // The parsed value is cast to int for the table lookup and also sent as the amount.
            // For example, a value of 50 sends topup id 354 and amount 50. A value of 45, not in
            // the table, sends the product's id with amount 45.
            Airtime.getInstance().apiClient.getApi().PaysafeDirect(Integer.parseInt(buildTopupId((int) ReceiptFormat.parseVoucherValue(barcodeInput.getEditText().getText().toString()))), ReceiptFormat.parseVoucherValue(barcodeInput.getEditText().getText().toString()), barcodeInput.getEditText().getText().toString(),
                    Airtime.getInstance().preferences.getToken(),
                    RandomIdGenerator.generateRandomId()).enqueue(new Callback<AirtimeResponse.PaysafeCashResponse>() {
                @Override
                public void onResponse(Call<AirtimeResponse.PaysafeCashResponse> call, Response<AirtimeResponse.PaysafeCashResponse> response) {
                    // isSuccessful() is tested first, so body() is read only after an HTTP
                    // success.
                    if (!response.isSuccessful() || response.body().data == null) {
                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                    } else if (!response.body().data.isSuccessful()) {
                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                    } else {
                        ((AirtimeActivity) getActivity()).dismissProgress();
                        // Stored only on success, so onCancel and buildExtraInfo work from the
                        // latest accepted check.
                        paysafeResponse = response.body().data;
                        // The topup id is looked up again from the input text as it reads when the
                        // reply arrives, through the same buildTopupId table as the request.
                        extraInfo = new ExtraInfo(paysafeResponse.transactionId, paysafeResponse.price, paysafeResponse.date, paysafeResponse.time, paysafeResponse.productDescr, barcodeInput.getEditText().getText().toString(), Integer.parseInt(buildTopupId((int) ReceiptFormat.parseVoucherValue(barcodeInput.getEditText().getText().toString()))));
                        amountCallback.onAmount(extraInfo.amount);
                    }
                }

                @Override
                public void onFailure(Call<AirtimeResponse.PaysafeCashResponse> call, Throwable t) {
                    ErrorLogger.error(t, call.toString());
                    if (t instanceof NoConnectivityException) {
                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                    } else {
                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                    }
                }
            });
        } else {
            ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.CashToDirecetInput));
        }
    }

    @Override
    protected boolean isBarcodeValid() {
        // Every input passes this local test; codes are checked by the server call in
        // checkBarcode.
        return true;
    }

    @Override
    protected String buildMerchantInfo() {
        // No merchant info is given for this kind of code.
        return null;
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.paysafe_direct_logo;
    }

    @Override
    protected ExtraInfo buildExtraInfo() {
        // Returns the ExtraInfo from the last successful check, or null if no check has succeeded
        // yet.
        return extraInfo;
    }
}
