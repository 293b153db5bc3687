/*
 * Runs a voucher payment whose amount comes from the server's price-points call, and lets the user
 * abort it. checkBarcode sends the product's topup id, the code, a newly generated request id and
 * the stored token. A successful reply is kept in response and turned into an ExtraInfo whose
 * amount goes to the callback. onCancel reads that same response: after a PRICE_POINTS reply it
 * sends an abort before dismissing.
 */
package app.topup;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.airtime.core.RandomIdGenerator;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.models.ExtraInfo;
import gr.sysatix.airtime.net.AirtimeService;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.FunangaOnlineResponse;
import gr.sysatix.airtime.net.models.products.Product;
import logging.ErrorLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FunangaOnlineFragment extends PaymentCodeDialog {

    public static FunangaOnlineFragment newInstance(Product product) {
        FunangaOnlineFragment fragment = new FunangaOnlineFragment();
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
     * Set by checkBarcode; onCancel needs it non-empty before it sends an abort.
     */
    String code;
    /**
     * Null until a price-points reply succeeds; a later failed check does not clear an earlier
     * reply.
     */
    FunangaOnlineResponse response;
    ExtraInfo extraInfo;

    @Override
    protected boolean isBarcodeValid() {
        return true;
    }

    @Override
    protected void checkBarcode(final String code, final AmountCallback callback) {
        this.code = code;
        ((AirtimeActivity) getActivity()).showIndeterminateProgress();
        AirtimeService airtimeService = gr.sysatix.airtime.Airtime.getInstance().apiClient.getApi();
        // A fresh random id is generated for every request, so a repeated check goes out under a
        // new id.
        airtimeService.funangaPricePoints(product.realmGet$topupId(), code, RandomIdGenerator.generateRandomId(), gr.sysatix.airtime.Airtime.getInstance().preferences.getToken()).enqueue(new Callback<AirtimeResponse.FunangaOnlineResponse>() {
            @Override
            public void onFailure(Call<AirtimeResponse.FunangaOnlineResponse> call, Throwable t) {
                ErrorLogger.error(t, call.toString());
                if (t instanceof NoConnectivityException) {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }

            @Override
            public void onResponse(Call<AirtimeResponse.FunangaOnlineResponse> call, Response<AirtimeResponse.FunangaOnlineResponse> response) {
                // Only a 2xx reply with non-null, successful data moves on; a server-side failure
                // shows the data's own error message.
                if (response.isSuccessful() && response.body().data != null) {
                    if (response.body().data.isSuccessful()) {
                        ((AirtimeActivity) getActivity()).dismissProgress();
                        // Qualified because the callback parameter, also named response, hides the
                        // field.
                        FunangaOnlineFragment.this.response = response.body().data;
                        // The amount arrives as a string and is parsed, e.g. "12.50" becomes 12.5;
                        // the last flag is true only when the reply is a REPRINT.
                        extraInfo = new ExtraInfo(FunangaOnlineFragment.this.code, FunangaOnlineFragment.this.response.vouchercode, Double.parseDouble(FunangaOnlineFragment.this.response.amount), FunangaOnlineFragment.this.response.transactionId, FunangaOnlineFragment.this.response.reqNo, FunangaOnlineFragment.this.response.requestType == FunangaOnlineResponse.RequestType.REPRINT);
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
    protected String buildMerchantInfo() {
        return null;
    }


    @Override
    protected void onCancel() {
        // An abort is sent only after a successful PRICE_POINTS response and with a non-empty
        // code. Every other case goes straight to dismiss() without a server call.
        if (response != null && response.requestType == FunangaOnlineResponse.RequestType.PRICE_POINTS && !TextUtils.isEmpty(this.code)) {
            ((AirtimeActivity) getActivity()).showIndeterminateProgress();
            AirtimeService airtimeService = gr.sysatix.airtime.Airtime.getInstance().apiClient.getApi();
            // The abort carries the same topup id and code plus the transaction id and request
            // number from the stored price-points reply.
            airtimeService.funangaAbort(product.realmGet$topupId(), code, response.transactionId, response.reqNo, gr.sysatix.airtime.Airtime.getInstance().preferences.getToken()).enqueue(new Callback<AirtimeResponse.FunangaOnlineResponse>() {
                @Override
                public void onFailure(Call<AirtimeResponse.FunangaOnlineResponse> call, Throwable t) {
                    ((AirtimeActivity) getActivity()).dismissProgress();
                    ErrorLogger.error(t, call.toString());
                    if (t instanceof NoConnectivityException) {
                        // A no-connectivity failure shows both a toast and the no-connection
                        // dialog; other failures show only a toast.
                        Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                    }
                    // Failure, error reply and success all end in the same dismiss() call, so an abort
                    // that fails still ends the flow.
                    dismiss();
                }

                @Override
                public void onResponse(Call<AirtimeResponse.FunangaOnlineResponse> call, Response<AirtimeResponse.FunangaOnlineResponse> response) {
                    ((AirtimeActivity) getActivity()).dismissProgress();
                    if (response.isSuccessful() && response.body().data != null) {
                        // A successful abort gives no extra feedback; an error reply or bad HTTP
                        // status shows a toast before the dismiss below.
                        if (response.body().data.isSuccessful()) {
                            // cancelled successfully
                        } else {
                            Toast.makeText(getContext(), response.body().data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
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
    protected int getLogoResId() {
        return R.drawable.cash_to_code_logo;
    }

}
