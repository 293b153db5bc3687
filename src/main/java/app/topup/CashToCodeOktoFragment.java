/*
 * Handles a cash-to-code voucher payment inside the PaymentCodeDialog flow. checkBarcode sends the
 * entered code with a fixed merchant id to the validation endpoint. On a successful reply it
 * stores the response, packs its fields into an ExtraInfo and reports the amount through the
 * callback. buildExtraInfo and buildMerchantInfo then read that stored state, so both return null
 * until a code has been validated.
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

public class CashToCodeOktoFragment extends PaymentCodeDialog {

    /**
     * The product goes in under the ARG_PRODUCT key; the product field read by buildTopupId is not
     * declared in this class, so it comes from a superclass.
     */
    public static CashToCodeOktoFragment newInstance(Product product) {
        CashToCodeOktoFragment fragment = new CashToCodeOktoFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String buildTopupId(int amount) {
        return product.realmGet$topupId();
    }

    /**
     * The code last sent for validation, kept so the reply can be paired with it in ExtraInfo.
     */
    String code;
    CashtoCodeOktoResponse response;
    ExtraInfo extraInfo;

    @Override
    protected void onCancel() {
        dismiss();
    }

    @Override
    protected void checkBarcode(final String code, final AmountCallback callback) {
        // Stored before the request so the async callback builds ExtraInfo with the same code.
        this.code = code;
        String merchantid = getMerchantId();
        ((AirtimeActivity) getActivity()).showIndeterminateProgress();
        AirtimeService airtimeService = gr.sysatix.airtime.Airtime.getInstance().apiClient.getApi();
        airtimeService.CashToCodeOktoValidation(this.code, merchantid).enqueue(new Callback<AirtimeResponse.CashtoCodeOktoResponse>() {
            @Override
            public void onFailure(Call<AirtimeResponse.CashtoCodeOktoResponse> call, Throwable t) {
                // Every failure is logged; a no-connectivity error shows its own message, and any
                // other error shows the generic text.
                ErrorLogger.error(t, call.toString());
                if (t instanceof NoConnectivityException) {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }

            @Override
            public void onResponse(Call<AirtimeResponse.CashtoCodeOktoResponse> call, Response<AirtimeResponse.CashtoCodeOktoResponse> response) {
                // Both a 2xx status and a non-null data body are needed; data that reports failure
                // shows the server's own error message instead.
                if (response.isSuccessful() && response.body().data != null) {
                    if (response.body().data.isSuccessful()) {
                        ((AirtimeActivity) getActivity()).dismissProgress();
                        // The outer class is named because the callback's response parameter hides
                        // the response field.
                        CashToCodeOktoFragment.this.response = response.body().data;
                        CashToCodeOktoFragment.this.extraInfo = new ExtraInfo(CashToCodeOktoFragment.this.code, CashToCodeOktoFragment.this.response.firstName, CashToCodeOktoFragment.this.response.BeneficiaryInfo, CashToCodeOktoFragment.this.response.Other, CashToCodeOktoFragment.this.response.iDNumber, CashToCodeOktoFragment.this.response.iDType, CashToCodeOktoFragment.this.response.lastName, CashToCodeOktoFragment.this.response.merchantId, CashToCodeOktoFragment.this.response.productDescr, CashToCodeOktoFragment.this.response.targetRefId, CashToCodeOktoFragment.this.response.totalAmount, CashToCodeOktoFragment.this.response.totalFee);
                        // The callback gets the amount held by the newly built ExtraInfo.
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
        return R.drawable.betsson_cash_logo;
    }

    @Override
    protected String buildMerchantInfo() {
        // Returns the text before the first "&amp;", e.g. "A&amp;B" gives "A". Returns null until
        // a code has validated, or when Other or its merchant info is missing.
        if (response != null && response.Other != null && response.Other.merchantInfo != null) {
            String[] merchantinfos = response.Other.merchantInfo.split("&amp;");
            if (merchantinfos.length > 0) {
                return merchantinfos[0];
            }
        }
        return null;
    }

    /**
     * Fixed value sent with every validation request; protected, so a subclass can supply another.
     */
    protected String getMerchantId() {
        return "YOUR_OKTO_MERCHANT_ID";
    }

    @Override
    protected boolean isBarcodeValid() {
        return true;
    }

}
