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

/**
 * Payment-code dialog for Cash2Code codes: checks a code with the server for this class's merchant id
 * and keeps the validation response, whose merchant info the receipt prints.
 */
public class OktoCashTopupFragment extends PaymentCodeDialog {

    public static OktoCashTopupFragment newInstance(Product product) {
        OktoCashTopupFragment fragment = new OktoCashTopupFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String buildTopupId(int cardSubTypePos) {
        return product.realmGet$topupId();
    }

    /**
     * The code field is set as soon as checkBarcode runs. The response and extraInfo fields stay
     * null until a code validates, so buildExtraInfo and buildMerchantInfo return null before
     * then.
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
        this.code = code;
        String merchantid = getMerchantId();
        ((AirtimeActivity) getActivity()).showIndeterminateProgress();
        AirtimeService airtimeService = gr.sysatix.airtime.Airtime.getInstance().apiClient.getApi();
        airtimeService.CashToCodeOktoValidation(this.code, merchantid).enqueue(new Callback<AirtimeResponse.CashtoCodeOktoResponse>() {
            @Override
            public void onFailure(Call<AirtimeResponse.CashtoCodeOktoResponse> call, Throwable t) {
                ErrorLogger.error(t, call.toString());
                if (t instanceof NoConnectivityException) {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }

            @Override
            public void onResponse(Call<AirtimeResponse.CashtoCodeOktoResponse> call, Response<AirtimeResponse.CashtoCodeOktoResponse> response) {
                // Success needs both a successful HTTP status and a non-null data payload. If the
                // payload itself reports failure, its own error message is shown instead of the
                // generic one.
                if (response.isSuccessful() && response.body().data != null) {
                    if (response.body().data.isSuccessful()) {
                        ((AirtimeActivity) getActivity()).dismissProgress();
                        // The response is kept so buildMerchantInfo can read its Other section
                        // afterwards.
                        OktoCashTopupFragment.this.response = response.body().data;
                        OktoCashTopupFragment.this.extraInfo = new ExtraInfo(OktoCashTopupFragment.this.code, OktoCashTopupFragment.this.response.firstName, OktoCashTopupFragment.this.response.BeneficiaryInfo, OktoCashTopupFragment.this.response.Other, OktoCashTopupFragment.this.response.iDNumber, OktoCashTopupFragment.this.response.iDType, OktoCashTopupFragment.this.response.lastName, OktoCashTopupFragment.this.response.merchantId, OktoCashTopupFragment.this.response.productDescr, OktoCashTopupFragment.this.response.targetRefId, OktoCashTopupFragment.this.response.totalAmount, OktoCashTopupFragment.this.response.totalFee);
                        // The amount passed back comes from the ExtraInfo built out of the server
                        // response.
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
        return R.drawable.okto_cash_logo;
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

    private String getMerchantId() {
        return "YOUR_OKTO_CASH_MERCHANT_ID";
    }

    @Override
    protected boolean isBarcodeValid() {
        return true;
    }

}
