/*
 * Handles the server's reply to the online payment started by CardsActivity.startVivaPayment. On
 * success it prints the receipt through the shared printer; otherwise it shows errors through the
 * activity's dialogs. It keeps the activity and product it was built with, and uses the activity's
 * package-visible resolveTemplate and dismissListener.
 */
package gr.sysatix.airtime.activities;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.products.Product;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.ErrorLogger;

class VivaOnlineCallback implements Callback<AirtimeResponse.VivaOnlineResponse> {
    final CardsActivity cardsActivity;
    final Product product;

    VivaOnlineCallback(CardsActivity cardsActivity, Product product) {
        this.cardsActivity = cardsActivity;
        this.product = product;
    }

    @Override
    public void onFailure(Call<AirtimeResponse.VivaOnlineResponse> call, Throwable t) {
        ErrorLogger.error(t, call.toString());
        // A connectivity failure shows the exception's own message; any other failure shows the
        // generic error.
        if (t instanceof NoConnectivityException) {
            cardsActivity.showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
        } else {
            cardsActivity.showIconDialog(R.drawable.ic_dialog_error, cardsActivity.getString(R.string.error_generic));
        }
    }

    @Override
    public void onResponse(Call<AirtimeResponse.VivaOnlineResponse> call, Response<AirtimeResponse.VivaOnlineResponse> response) {
        if (response.isSuccessful() && response.body() != null && response.body().data != null) {
            if (response.body().data.isSuccessful()) {
                // With skipTemp false, the product's template key must exist among the stored
                // TemplateItems. If it does not, the payment has been accepted but nothing prints,
                // and closing the info dialog ends the activity.
                if (!cardsActivity.resolveTemplate(product, false)) {
                    ErrorLogger.warning("error_template_missing " + product.realmGet$name() + " " + product.realmGet$template());
                    cardsActivity.showIconDialog(R.drawable.ic_dialog_info, cardsActivity.getString(R.string.error_template_missing, product.realmGet$name()))
                            .onDismiss(cardsActivity.dismissListener);
                    return;
                }
                Airtime.getInstance().printer.printVivaOnline(product, response.body().data, false);
                // we are done
            } else {
                // The server's decline message is shown as it is; no ReversalRecord is involved on
                // this path.
                cardsActivity.showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
            }
        } else {
            cardsActivity.showIconDialog(R.drawable.ic_dialog_error, cardsActivity.getString(R.string.error_generic));
        }
    }
}
