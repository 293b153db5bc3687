/*
 * Handles a Ticket365 booking code inside the PaymentCodeDialog flow. checkBarcode sends the
 * product's topup id, the typed code, the stored token and a new random id to Ticket365Status. A
 * successful answer is kept in response, turned into an ExtraInfo and reported through
 * callback.onAmount. buildExtraInfo later returns that ExtraInfo, so it is null until a check has
 * succeeded. Codes are never checked locally, and there is no merchant info.
 */
package app.topup;

import android.os.Bundle;

import app.airtime.core.RandomIdGenerator;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.models.ExtraInfo;
import gr.sysatix.airtime.net.AirtimeService;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.Ticket365OnlineResponse;
import gr.sysatix.airtime.net.models.products.Product;
import logging.ErrorLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment-code dialog for a Ticket365 booking code. The server returns the booking, whose
 * reservation and transaction id the payment then sends.
 */
public class TicketTopupFragment extends PaymentCodeDialog {

    public static TicketTopupFragment newInstance(Product product) {
        TicketTopupFragment fragment = new TicketTopupFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String buildTopupId(int amount) {
        // The amount argument is ignored. The topup id always comes from the product.
        return product.realmGet$topupId();
    }

    /**
     * Holds the code from the latest checkBarcode call. It is stored before the request is sent.
     */
    String code;
    /**
     * Set only after the server's data reports success. A failed check leaves the earlier value in
     * place.
     */
    Ticket365OnlineResponse response;
    ExtraInfo extraInfo;

    @Override
    protected void onCancel() {
        dismiss();
    }

    @Override
    protected void checkBarcode(final String code, final AmountCallback callback) {
        this.code = code;
        ((AirtimeActivity) getActivity()).showIndeterminateProgress();
        AirtimeService airtimeService = gr.sysatix.airtime.Airtime.getInstance().apiClient.getApi();
        // RandomIdGenerator produces a new id on each call, so a repeated check sends a different
        // id.
        airtimeService.Ticket365Status(product.realmGet$topupId(), this.code, gr.sysatix.airtime.Airtime.getInstance().preferences.getToken(), RandomIdGenerator.generateRandomId()).enqueue(new Callback<AirtimeResponse.Ticket365OnlineResponse>() {
            @Override
            public void onFailure(Call<AirtimeResponse.Ticket365OnlineResponse> call, Throwable t) {
                ErrorLogger.error(t, call.toString());
                if (t instanceof NoConnectivityException) {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }

            @Override
            public void onResponse(Call<AirtimeResponse.Ticket365OnlineResponse> call, Response<AirtimeResponse.Ticket365OnlineResponse> response) {
                if (response.isSuccessful() && response.body().data != null) {
                    if (response.body().data.isSuccessful()) {
                        ((AirtimeActivity) getActivity()).dismissProgress();
                        // The class-qualified name is needed because the callback's response
                        // parameter shadows this field.
                        TicketTopupFragment.this.response = response.body().data;
                        // The reservation and transaction id are what Ticket365Pay sends; the
                        // rest fills the ticket preview.
                        extraInfo = new ExtraInfo(Double.parseDouble(TicketTopupFragment.this.response.amount), TicketTopupFragment.this.response.fee, TicketTopupFragment.this.response.eventdate, TicketTopupFragment.this.response.reservation, TicketTopupFragment.this.response.totalAmount, TicketTopupFragment.this.response.event, TicketTopupFragment.this.response.venue, TicketTopupFragment.this.response.numoftickets, TicketTopupFragment.this.response.transactionId);
                        // The callback receives the parsed string amount, so "15.00" arrives as
                        // 15.0.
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
        // Returns null if no check has succeeded yet.
        return extraInfo;
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.ticket365_logo;
    }

    @Override
    protected String buildMerchantInfo() {
        return null;
    }

    @Override
    protected boolean isBarcodeValid() {
        // No local format check is made, so every code goes to the server.
        return true;
    }
}
