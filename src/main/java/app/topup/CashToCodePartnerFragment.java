/*
 * Handles a partner cash-to-code voucher in the PaymentCodeDialog flow. It sends the entered code
 * with its own fixed merchant id to the same validation endpoint, using the same response type, as
 * CashToCodeOktoFragment. A successful reply is stored and turned into an ExtraInfo, and its
 * amount is passed to the callback. buildExtraInfo returns that ExtraInfo, or null before
 * validation. Unlike the Okto class, it never supplies merchant info and shows a different logo.
 */
package app.topup;

import android.os.Bundle;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.models.ExtraInfo;
import gr.sysatix.airtime.net.AirtimeService;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.CashtoCodeOktoResponse;
import gr.sysatix.airtime.net.models.products.Product;
import logging.ErrorLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashToCodePartnerFragment extends PaymentCodeDialog {

    public static CashToCodePartnerFragment newInstance(Product product) {
        CashToCodePartnerFragment fragment = new CashToCodePartnerFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String buildTopupId(int amount) {
        return product.realmGet$topupId();
    }

    String code;
    CashtoCodeOktoResponse response;
    ExtraInfo extraInfo;

    @Override
    protected void onCancel() {
        dismiss();
    }

    @Override
    protected void checkBarcode(final String code, final AmountCallback callback) {
        // Kept in a field so the async callback can include it in ExtraInfo.
        this.code = code;
        String merchantid = getMerchantId();
        ((AirtimeActivity) getActivity()).showIndeterminateProgress();
        AirtimeService airtimeService = gr.sysatix.airtime.Airtime.getInstance().apiClient.getApi();
        airtimeService.CashToCodeOktoValidation(this.code, merchantid).enqueue(new Callback<AirtimeResponse.CashtoCodeOktoResponse>() {
            @Override
            public void onFailure(Call<AirtimeResponse.CashtoCodeOktoResponse> call, Throwable t) {
                // Any failure is logged; only a no-connectivity error shows its own message, the
                // rest show the generic text.
                ErrorLogger.error(t, call.toString());
                if (t instanceof NoConnectivityException) {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }

            @Override
            public void onResponse(Call<AirtimeResponse.CashtoCodeOktoResponse> call, Response<AirtimeResponse.CashtoCodeOktoResponse> response) {
                // A usable reply needs a 2xx status, non-null data and data.isSuccessful().
                // Failing data shows the server's error message; anything else shows the generic
                // one.
                if (response.isSuccessful() && response.body().data != null) {
                    if (response.body().data.isSuccessful()) {
                        ((AirtimeActivity) getActivity()).dismissProgress();
                        // Qualified with the outer class because the callback parameter named
                        // response hides the field.
                        CashToCodePartnerFragment.this.response = response.body().data;
                        CashToCodePartnerFragment.this.extraInfo = new ExtraInfo(CashToCodePartnerFragment.this.code, CashToCodePartnerFragment.this.response.firstName, CashToCodePartnerFragment.this.response.BeneficiaryInfo, CashToCodePartnerFragment.this.response.Other, CashToCodePartnerFragment.this.response.iDNumber, CashToCodePartnerFragment.this.response.iDType, CashToCodePartnerFragment.this.response.lastName, CashToCodePartnerFragment.this.response.merchantId, CashToCodePartnerFragment.this.response.productDescr, CashToCodePartnerFragment.this.response.targetRefId, CashToCodePartnerFragment.this.response.totalAmount, CashToCodePartnerFragment.this.response.totalFee);
                        callback.onAmount(extraInfo.amount);
                    } else {
                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                    }
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }
        });
    }

    @Override
    protected ExtraInfo buildExtraInfo() {
        return extraInfo;
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.stoiximan_cash_logo;
    }

    @Override
    protected String buildMerchantInfo() {
        return null;
    }

    /**
     * Private here, so unlike the Okto class a subclass cannot change the merchant id.
     */
    private String getMerchantId() {
        return "YOUR_PARTNER_MERCHANT_ID";
    }

    @Override
    protected boolean isBarcodeValid() {
        return true;
    }
}
