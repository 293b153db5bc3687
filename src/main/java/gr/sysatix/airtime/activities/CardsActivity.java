/*
 * Hosts the list of purchasable cards and carries each chosen product through its confirmation
 * dialog, a printer check, the server payment and receipt printing. onCardSelected picks a dialog
 * by product kind, and that dialog calls back through one of the listener methods. Most of those
 * methods wait for whenPrinterReady, hop to the UI thread, and then start the matching payment or
 * print path. The top-up, parking-meter and wallet payments store a ReversalRecord before calling
 * the server and clear it when the server declines. When the printer posts PrintJobFinishedEvent,
 * onPrinterJobFinished chooses between the second-receipt dialog and finishing, using the static
 * currentProduct and secondReceiptPrinted. EventBus registration lasts from onResume to onPause,
 * so print and mail events are handled only while the activity is in the foreground.
 */
package gr.sysatix.airtime.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import bluetooth.printer.setup.BluetoothPrinterActivity;

import app.airtime.core.ReceiptFormat;
import app.airtime.core.ReceiptTemplates;
import app.airtime.core.RealmHelper;
import app.topup.CardsFragment;
import app.topup.CashToCodeOktoFragment;
import app.topup.CashToCodePartnerFragment;
import app.topup.FunangaOnlineFragment;
import app.topup.NovicashTopupFragment;
import app.topup.OktoCashTopupFragment;
import app.topup.OktoWalletPrintDialog;
import app.topup.PaysafeCashFragment;
import app.topup.PaysafeDirectFragment;
import app.topup.ParkAgrinioDialog;
import app.topup.ParkAgrinioPinDialog;
import app.topup.ParkChaniaDialog;
import app.topup.ParkNaupaktosDialog;
import app.topup.ParkPalDialog;
import app.topup.PrintDialogFragment;
import app.topup.PrintPsnDialog;
import app.topup.SecondReceiptDialog;
import app.topup.TicketTopupFragment;
import app.topup.UnreadMailDialog;
import app.topup.VivaPaymentDialog;

import airtime.model.ReversalRecord;
import airtime.model.TopupRecord;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.models.CardItem;
import gr.sysatix.airtime.models.ExtraInfo;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.BetssonResponse;
import gr.sysatix.airtime.net.models.CashtoCodeOktoResponse;
import gr.sysatix.airtime.net.models.NoviCashResponse;
import gr.sysatix.airtime.net.models.OktoWalletResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioPinResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioResponse;
import gr.sysatix.airtime.net.models.ParkChaniaResponse;
import gr.sysatix.airtime.net.models.ParkNaupaktosResponse;
import gr.sysatix.airtime.net.models.ParkPalOnlineResponse;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.SimpleResponse;
import gr.sysatix.airtime.net.models.StationDataResponse;
import gr.sysatix.airtime.net.models.Ticket365Responce;
import gr.sysatix.airtime.net.models.TopupVoucherResponse;
import gr.sysatix.airtime.net.models.VivaOnlineResponse;
import gr.sysatix.airtime.net.models.VivaPaymentRequest;
import gr.sysatix.airtime.net.models.products.LogoItem;
import gr.sysatix.airtime.net.models.products.Product;
import gr.sysatix.airtime.net.models.products.TemplateItem;
import gr.sysatix.airtime.net.models.products.TopupVoucher;
import gr.sysatix.airtime.net.v2.APIException;
import gr.sysatix.airtime.services.mail.MailService;

import printerevents.Notice;
import printerevents.PrintJobFinishedEvent;

import messaging.MailMessageReceiver;

import mail.MailMessage;

import org.greenrobot.eventbus.Subscribe;

import billing.BillCollectRequest;
import billing.BillingResponse;

import logging.ErrorLogger;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements one listener interface per dialog kind. The payment and print listeners only schedule
 * work behind the printer-ready check, so no request is sent before the printer answers.
 * onPrintPsn, onReprint and onSecondReceipt act directly.
 */
public class CardsActivity extends BluetoothPrinterActivity implements
        CardsFragment.OnCardSelectedListener,
        PrintDialogFragment.PrintListener,
        VivaPaymentDialog.VivaPaymentPrintDialogInterface,
        ParkPalDialog.ParkPalPrintDialogInterface,
        ParkAgrinioDialog.ParkAgrPrintDialogInterface,
        ParkAgrinioPinDialog.ParkAgrinioPrintListener,
        SecondReceiptDialog.SecondReceiptListener,
        ParkNaupaktosDialog.ParkPrintListener,
        ParkChaniaDialog.ParkChaniaPrintListener,
        OktoWalletPrintDialog.PrintRequestListener {


    /**
     * Product of the last card tapped. onCardSelected sets it and onPrinterJobFinished reads it to
     * tell TOP_UP products from the rest. Being static, it outlives a single activity instance and
     * keeps the last selection across recreation.
     */
    private static Product currentProduct = null;

    /**
     * Set by printSecondReceipt, so that the next finished print job is treated as the copy:
     * onPrinterJobFinished then finishes instead of offering another copy, and resets the flag.
     * Being static, it survives activity recreation while the copy is printing.
     */
    private static boolean secondReceiptPrinted = false;

    // Finishes the flow when an alert is dismissed or cancelled
    final DialogInterface dismissListener = new DialogInterface() {
        // The template-missing dialogs receive this object through onDismiss. Cancel and dismiss
        // behave the same, so closing such a dialog in either way ends the activity.
        @Override
        public void cancel() {
            finishIfAlive();
        }

        @Override
        public void dismiss() {
            finishIfAlive();
        }
    };

    /**
     * whenPrinterReady hands back its Notice through a callback. These wrappers repost the
     * follow-up through runOnUiThread, so that dialogs, fragments and progress views are touched
     * only on the main thread.
     */
    private void completeParkAgrinioOnUi(Product product, ParkAgrinioResponse data, Notice notice) {
        runOnUiThread(() -> completeParkAgrinio(notice, product, data));
    }

    private void dispatchCardPurchaseOnUi(Product product, Notice notice) {
        runOnUiThread(() -> dispatchCardPurchase(notice, product));
    }

    private void completeParkAgrinioPinOnUi(Product product, ParkAgrinioPinResponse data, String phone, Notice notice) {
        runOnUiThread(() -> completeParkAgrinioPin(notice, product, data, phone));
    }

    private void completeParkChaniaOnUi(Product product, ParkChaniaResponse data, Notice notice) {
        runOnUiThread(() -> completeParkChania(notice, product, data));
    }

    private void completeParkNaupaktosOnUi(Product product, ParkNaupaktosResponse data, Notice notice) {
        runOnUiThread(() -> completeParkNaupaktos(notice, product, data));
    }

    private void startVivaPaymentOnUi(VivaOnlineResponse response, Product product, Notice notice) {
        runOnUiThread(() -> startVivaPayment(notice, response, product));
    }

    private void completeParkPalOnUi(Product product, ParkPalOnlineResponse data, Notice notice) {
        runOnUiThread(() -> completeParkPal(notice, product, data));
    }

    /**
     * Entry point from the generic PrintDialogFragment. Nothing is charged until the printer
     * reports its state, and dispatchCardPurchase then uses the Notice to either pay or show the
     * printer error.
     */
    @Override
    public void onPrintProduct(Product product) {
        Airtime.getInstance().printer.whenPrinterReady(notice -> dispatchCardPurchaseOnUi(product, notice));
    }

    /**
     * Prints a copy of the last receipt. It tests the SecondReceipt response fields in a fixed
     * order and prints only the first non-null one, passing true as the copy flag. For example, if
     * both topupVoucherResponse and billingResponse were set, only the voucher would print. The
     * progress indicator is shown until onPrinterJobFinished dismisses it.
     */
    private void printSecondReceipt(SecondReceipt secondReceipt) {
        showIndeterminateProgress();
        ErrorLogger.info("printSecondReceipt");
        if (secondReceipt.topupVoucherResponse != null) {
            Airtime.getInstance().printer.printTopupVoucher(secondReceipt.product, secondReceipt.topupVoucherResponse, true);
        } else if (secondReceipt.billingResponse != null) {
            Airtime.getInstance().printer.printBilling(secondReceipt.product, secondReceipt.billingResponse, true);
        } else if (secondReceipt.vivaOnlineResponse != null) {
            Airtime.getInstance().printer.printVivaOnline(secondReceipt.product, secondReceipt.vivaOnlineResponse, true);
        } else if (secondReceipt.parkPalOnlineResponse != null) {
            Airtime.getInstance().printer.printParkPalOnline(secondReceipt.product, secondReceipt.parkPalOnlineResponse, true);
        } else if (secondReceipt.ticket365Responce != null) {
            Airtime.getInstance().printer.printTicket365(secondReceipt.product, secondReceipt.ticket365Responce, true);
        } else if (secondReceipt.parkAgrResponse != null) {
            Airtime.getInstance().printer.printParkAgrinio(secondReceipt.product, secondReceipt.parkAgrResponse, true);
        } else if (secondReceipt.parkNaupaktosResponse != null) {
            Airtime.getInstance().printer.printParkNaupaktos(secondReceipt.product, secondReceipt.parkNaupaktosResponse, true);
        } else if (secondReceipt.parkChaniaResponse != null) {
            Airtime.getInstance().printer.printParkChania(secondReceipt.product, secondReceipt.parkChaniaResponse, true);
        } else if (secondReceipt.cashtoCodeOktoResponse != null) {
            Airtime.getInstance().printer.printCashtoCodeOkto(secondReceipt.product, secondReceipt.cashtoCodeOktoResponse, true);
        } else if (secondReceipt.oktoWalletResponse != null) {
            Airtime.getInstance().printer.printOktoWallet(secondReceipt.product, secondReceipt.oktoWalletResponse, true);
        } else if (secondReceipt.betssonResponse != null) {
            Airtime.getInstance().printer.printBetsson(secondReceipt.product, secondReceipt.betssonResponse, true);
        } else if (secondReceipt.noviCashResponse != null) {
            Airtime.getInstance().printer.printNoviCash(secondReceipt.product, secondReceipt.noviCashResponse, true);
        }


        // Set after the print call is issued, so that the PrintJobFinishedEvent for this copy
        // finishes the activity instead of opening the second-receipt dialog again.
        secondReceiptPrinted = true;
    }

    /**
     * The tag lookup stops a second dialog from stacking up when one is already showing, for
     * example a retained instance after rotation or a repeated print event. The dialog cannot be
     * cancelled, and a request for a copy comes back through onSecondReceipt.
     */
    private void showSecondReceiptFragment(SecondReceipt secondReceipt,boolean secondReceiptPrintEnabled,boolean isTopUp) {
        SecondReceiptDialog secondReceiptDialog = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_SECOND_FRAGMENT"), SecondReceiptDialog.class);
        if (secondReceiptDialog == null) {
            secondReceiptDialog = SecondReceiptDialog.newInstance(secondReceipt, secondReceiptPrintEnabled,isTopUp);
            secondReceiptDialog.setRetainInstance(true);
            secondReceiptDialog.setCancelable(false);
            secondReceiptDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_SECOND_FRAGMENT");
        }
    }

    /**
     * Pays a bill. resolveTemplate is called with skipTemp true, so the product keeps its template
     * string and only the logo key is replaced by its stored value. The request combines the
     * customer and biller fields from extraInfo with the station name and address stored in
     * preferences. No ReversalRecord is written on this path.
     */
    private void payBill(Product product) {
        resolveTemplate(product, true);
        ExtraInfo info = product.extraInfo;
        StationDataResponse stationData = Airtime.getInstance().preferences.getStationData();
        Airtime.getInstance().apiClient.getApiService().collectBill(new BillCollectRequest(
                info.stationType,
                stationData.stationName,
                stationData.storeAddress,
                info.billerId,
                info.paymentCode,
                info.name,
                info.phone,
                info.timestamp,
                info.payerIsCustomer,
                info.amount,
                info.name2,
                info.phone2
        )).enqueue(new Callback<BillingResponse>() {
            @Override
            public void onFailure(Call<BillingResponse> call, Throwable t) {
                // For connectivity and API exceptions that carry a message, that message is shown.
                // Any other throwable, or a null message, falls back to the generic error text.
                ErrorLogger.error(t, call.toString());
                String errorText = getString(R.string.error_generic);
                if (t instanceof NoConnectivityException && t.getMessage() != null) {
                    errorText = t.getMessage();
                } else if (t instanceof APIException && t.getMessage() != null) {
                    errorText = t.getMessage();
                }
                showIconDialog(R.drawable.ic_dialog_error, errorText);
            }

            @Override
            public void onResponse(Call<BillingResponse> call, Response<BillingResponse> response) {
                // Printing is the last step here. What happens next, a second receipt or
                // finishing, is decided when the printer posts PrintJobFinishedEvent.
                if (response.isSuccessful() && response.body() != null) {
                    Airtime.getInstance().printer.printBilling(product, response.body(), false);
                    // we are done
                } else {
                    // Covers a non-2xx status and an empty body alike, and shows only the generic
                    // error.
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }
        });
    }

    /**
     * Runs on the UI thread after the printer check. On success it builds a VivaPaymentRequest
     * from the order code and sends its guid and reqNo together with the topup id, merchant,
     * amount and order code. VivaOnlineCallback handles the reply. No ReversalRecord is stored for
     * this payment. If the printer is not ready, the Notice's message is shown unless the activity
     * is already finishing.
     */
    private void startVivaPayment(Notice notice, VivaOnlineResponse data, Product product) {
        if (notice.isSuccess()) {
            showIndeterminateProgress();
            VivaPaymentRequest vivaRequest = new VivaPaymentRequest(data.orderCode);
            Call<AirtimeResponse.VivaOnlineResponse> call_viva_payment = Airtime.getInstance().apiClient.getApi().vivaPayment(product.realmGet$topupId(), data.merchantId, data.amount, data.orderCode, vivaRequest.guid, vivaRequest.reqNo);
            call_viva_payment.enqueue(new VivaOnlineCallback(CardsActivity.this, product));
        } else {
            if (!isFinishing()) {
                showIconDialog(R.drawable.ic_dialog_error, getString(notice.getMessageResId()));
            }
        }
    }

    /**
     * Pays for a parking-meter product. The ReversalRecord is saved before the request, so that a
     * record is left behind if the call never completes. The next completeParkPal finds that
     * record and clears it through retryAfterReversal. This method clears the record only when the
     * server answers with an unsuccessful result; a success or a transport failure leaves it
     * stored.
     */
    private void payParkPal(Product product, ParkPalOnlineResponse data) {
        ReversalRecord record = new ReversalRecord(product.realmGet$topupId(), data.reqNo);
        RealmHelper.saveReversalRecord(record);
        // The guid and reqNo are taken from the saved record rather than from data, so the server
        // sees the same identifiers that were stored locally.
        Call<AirtimeResponse.ParkPalOnlineResponse> call_parkpal_payment = Airtime.getInstance().apiClient.getApi().parkPalPayment(data.transactionId, product.realmGet$topupId(), data.pZone, data.plateNo, data.minutes, record.realmGet$guid(), record.realmGet$reqNo());
        call_parkpal_payment.enqueue(new Callback<AirtimeResponse.ParkPalOnlineResponse>() {
            @Override
            public void onFailure(Call<AirtimeResponse.ParkPalOnlineResponse> call, Throwable t) {
                ErrorLogger.error(t, call.toString());
                if (t instanceof NoConnectivityException) {
                    showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                } else {
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }

            @Override
            public void onResponse(Call<AirtimeResponse.ParkPalOnlineResponse> call, Response<AirtimeResponse.ParkPalOnlineResponse> response) {
                // Printing needs three things: an HTTP success, a body and a data payload. Only
                // after that does the server's own isSuccessful flag choose between printing and
                // showing the server's error message.
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    if (response.body().data.isSuccessful()) {
                        // With skipTemp false, the product's template field must hold a key found
                        // among the stored TemplateItems. If no item matches, the server has
                        // already accepted the payment but no receipt is printed, and closing the
                        // info dialog ends the activity.
                        if (!resolveTemplate(product, false)) {
                            ErrorLogger.warning("error_template_missing " + product.realmGet$name() + " " + product.realmGet$template());
                            showIconDialog(R.drawable.ic_dialog_info, getString(R.string.error_template_missing, product.realmGet$name()))
                                    .onDismiss(dismissListener);
                            return;
                        }
                        Airtime.getInstance().printer.printParkPalOnline(product, response.body().data, false);
                        // we are done
                    } else {
                        // The server declined, so the stored record for this request is dropped
                        // before its message is shown.
                        RealmHelper.clearReversalRecords();
                        showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                    }
                } else {
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }
        });
    }

    /**
     * Runs when a ReversalRecord from an earlier payment is still stored. It attaches that
     * record's request number and date, plus the product's topup id, to Crashlytics as custom
     * keys, so later crash reports carry them. It then clears all stored records and starts the
     * new payment as if none were pending. The response argument is used only on the parking-meter
     * path; dispatchCardPurchase passes null.
     */
    private void retryAfterReversal(ReversalRecord reversalRecord, Product product, ParkPalOnlineResponse response) {
        com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("REVERSAL REQUEST NUMBER", reversalRecord.realmGet$reqNo());
        crashlytics.setCustomKey("REVERSAL REQUEST DATE", reversalRecord.realmGet$reversalDate());
        crashlytics.setCustomKey("REVERSAL REQUEST PRODUCT", product.realmGet$topupId());
        RealmHelper.clearReversalRecords();
        if (product.isParkPalPayments()) {
            payParkPal(product, response);
        } else {
            startTopupPayment(product);
        }
    }

    /**
     * Chooses one payment endpoint by product kind. Every endpoint answers with a
     * TopupVoucherResponse, so a single callback handles all of them. A product without extraInfo
     * is a plain voucher and sends only the record's id, reqNo and guid. The request number comes
     * from extraInfo.reqNumber when extraInfo exists, and is null otherwise.
     */
    private void startTopupPayment(Product product) {
        Call<AirtimeResponse.TopupVoucherResponse> paymentCall = null;
        String reqNo = null;
        if (product.extraInfo != null) {
            reqNo = product.extraInfo.reqNumber;
        }

        // Saved before the call. An interrupted TOP_UP payment therefore leaves a record, which
        // the next dispatchCardPurchase finds and clears before paying again.
        ReversalRecord record = new ReversalRecord(product.realmGet$topupId(), reqNo);
        RealmHelper.saveReversalRecord(record);
        if (product.extraInfo != null) {
            if (product.isPaysafeDirect() || product.isPaysafeCash()) {
                // The last character of the barcode is dropped before it is sent; for example, a
                // 20-character barcode sends its first 19. The barcode must hold at least one
                // character, or substring throws.
                paymentCall = Airtime.getInstance().apiClient.getApi().PaysafeDirectPay(product.extraInfo.protductid, product.extraInfo.transactionId, product.extraInfo.barcode.substring(0, product.extraInfo.barcode.length() - 1), product.extraInfo.amount, record.realmGet$guid(), record.realmGet$reqNo());
            } else if (product.isCashToCode()) {

                // This endpoint takes the record id, the barcode and the remote transaction id,
                // and expects reqNo before guid. The neighbouring calls pass guid first, so keep
                // this order when editing.
                paymentCall = Airtime.getInstance().apiClient.getApi().funangaPayment(record.realmGet$id(), product.extraInfo.barcode, product.extraInfo.remoteTransactionId, record.realmGet$reqNo(), record.realmGet$guid());

            } else if (product.isOktoPayments()){
                // This kind and the three kinds in the next branch send the same arguments to two
                // different endpoints. Both read extraInfo.other.getextSysData(), so
                // extraInfo.other must be set for these kinds.
                paymentCall = Airtime.getInstance().apiClient.getApi().CashToCodeOktoPayment(product.extraInfo.payment_code, product.extraInfo.amount,
                        product.extraInfo.merchantId, product.extraInfo.other.getextSysData(), record.realmGet$guid(), record.realmGet$reqNo());

            } else if (product.isCash2CodePayment() || product.isBetssonPayment() || product.isNoviCashPayment()) {
                paymentCall = Airtime.getInstance().apiClient.getApi().CashToCodeOktoPayment1(product.extraInfo.payment_code, product.extraInfo.amount,
                        product.extraInfo.merchantId, product.extraInfo.other.getextSysData(), record.realmGet$guid(), record.realmGet$reqNo());
            } else if (product.isTicket365Payments()){
                paymentCall = Airtime.getInstance().apiClient.getApi().Ticket365Pay(record.realmGet$id(), product.extraInfo.reservation, product.extraInfo.remoteTransactionId, record.realmGet$guid(), record.realmGet$reqNo());
            }
        } else {
            // Without extraInfo, the stored record alone identifies the voucher top-up.
            paymentCall = Airtime.getInstance().apiClient.getApi().topupVoucher(record.realmGet$id(), record.realmGet$reqNo(), record.realmGet$guid());
        }
        // Goes through checkTransactionToReverse and then topupReversal, so that a call which
        // failed on this side but still reached the server gets reversed.
        paymentCall.enqueue(new Callback<AirtimeResponse.TopupVoucherResponse>() {
            @Override
            public void onFailure(Call<AirtimeResponse.TopupVoucherResponse> call, Throwable t) {

                // read the parameters of the failed request
                Request originalRequest = call.request();
                // The values are read back from the query string of the request that was actually
                // sent. A parameter the endpoint did not send as a query parameter comes back as
                // null.
                String productId = originalRequest.url().queryParameter("productId");
                String reqNo = originalRequest.url().queryParameter("reqNo");
                String guid = originalRequest.url().queryParameter("guid");

                // checkTransactionToReverse needs reqNo as an int. For example, a sent reqNo of
                // "1042" becomes 1042, while a missing or non-numeric parameter makes parseInt
                // throw inside this callback. The check runs asynchronously and reports only to
                // the log.
                int stationId = Airtime.getInstance().preferences.getStationData().stationId;
                // check transaction
                Airtime.getInstance().apiClient.getApi().checkTransactionToReverse(stationId, Integer.parseInt(reqNo)).enqueue(new Callback<SimpleResponse>() {
                    @Override
                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                        ErrorLogger.error(t, call.toString());
                    }

                    @Override
                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                        // A successful check leads to a reversal carrying the same productId,
                        // reqNo and guid. Any other reply is only logged as a transaction that is
                        // not online.
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            // The reversal date is today's date as day/month/four-digit year,
                            // formatted with the device's default locale.
                            Airtime.getInstance().apiClient.getApi().topupReversal(productId, reqNo, guid, new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date())).enqueue(new Callback<AirtimeResponse.BaseResponse>() {
                                @Override
                                public void onFailure(Call<AirtimeResponse.BaseResponse> call, Throwable t) {
                                    ErrorLogger.error(t, call.toString());
                                }

                                @Override
                                public void onResponse(Call<AirtimeResponse.BaseResponse> call, Response<AirtimeResponse.BaseResponse> response) {
                                    // The outcome of the reversal goes only to the log. The user
                                    // is never told whether the reversal succeeded.
                                    if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                                        if (response.body().data.isSuccessful()) {
                                            ErrorLogger.warning("Reversal done for productId: " + productId + " reqNo: " + reqNo);
                                        } else {
                                            ErrorLogger.error(t, call.toString());
                                        }
                                    }
                                }
                            });
                        } else {
                            ErrorLogger.warning("Transaction is not online for productId: " + productId + " reqNo: " + reqNo);
                        }
                    }
                });


                // These run right after the check is queued, without waiting for its answer. The
                // user sees the failure at once while the check and any reversal continue in the
                // background.
                ErrorLogger.error(t, call.toString());
                if (t instanceof NoConnectivityException) {
                    showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                } else {
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }

            @Override
            public void onResponse(Call<AirtimeResponse.TopupVoucherResponse> call, Response<AirtimeResponse.TopupVoucherResponse> response) {
                // On a successful payment, special kinds get a receipt text built in code and
                // their own response type, while plain vouchers are stored and printed from their
                // template.
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    TopupVoucherResponse topupVoucherResponse = response.body().data;
                    if (topupVoucherResponse.isSuccessful()) {
                        // Special kinds build their receipt text in code, so resolveTemplate skips
                        // the TemplateItem lookup for them and resolves only the logo. The
                        // remaining kinds must find their template key, or no receipt is printed.
                        boolean isSpecialPayment = product.isPaysafeDirect() || product.isCashToCode() || product.isTicket365Payments()
                                || product.isPaysafeCash() || product.isOktoPayments() || product.isCash2CodePayment() || product.isBetssonPayment() || product.isNoviCashPayment();
                        if (!resolveTemplate(product, isSpecialPayment)) {
                            ErrorLogger.warning("error_template_missing " + product.realmGet$name() + " " + product.realmGet$template());
                            showIconDialog(R.drawable.ic_dialog_info, getString(R.string.error_template_missing, product.realmGet$name()))
                                    .onDismiss(dismissListener);
                            return;
                        }
                        // Replaces the template with a fixed text or a text built for the kind.
                        // The checks run in order and the first matching kind wins.
                        if (isSpecialPayment) {

                            if (product.isPaysafeDirect()) {
                                product.realmSet$template(ReceiptTemplates.paysafecardDirectTemplate);
                            } else if (product.isPaysafeCash()) {
                                product.realmSet$template(ReceiptTemplates.paysafecardCashTemplate);
                            } else if (product.isCashToCode()) {
                                product.realmSet$template(ReceiptTemplates.buildCashToCodeReceipt(topupVoucherResponse.expireDate, product.extraInfo.barcode2, topupVoucherResponse.pin));
                            } else if (product.isOktoPayments()) {
                                // "FirstTime" is chosen when the response has no productDescr and
                                // "Reprint" otherwise. The builder receives the choice as text.
                                String type_of_print="";
                                if (topupVoucherResponse.productDescr == null) {
                                    type_of_print="FirstTime";
                                } else {
                                    type_of_print="Reprint";
                                }
                                product.realmSet$template(ReceiptTemplates.buildStoiximanReceipt(product.extraInfo.amount, product.extraInfo.merchantId, product.extraInfo.other.getmerchantInfo(),type_of_print));
                            } else if (product.isBetssonPayment()) {
                                // Unlike the isOktoPayments branch, these three builders take the
                                // merchant info from the product instead of from extraInfo.other.
                                product.realmSet$template(ReceiptTemplates.buildBetssonReceipt(product.extraInfo.amount, product.extraInfo.merchantId, product.realmGet$merchantInfo()));
                            } else if (product.isNoviCashPayment()) {
                                product.realmSet$template(ReceiptTemplates.buildNoviBetReceipt(product.extraInfo.amount, product.extraInfo.merchantId, product.realmGet$merchantInfo()));
                            } else if (product.isCash2CodePayment()) {
                                product.realmSet$template(ReceiptTemplates.buildOktoCashReceipt(product.extraInfo.amount, product.extraInfo.merchantId, product.realmGet$merchantInfo()));
                            }

                            // When extraInfo.rePrint is true, a fixed bold header line and a blank
                            // line are placed in front of whichever template was just built.
                            if (product.extraInfo != null && product.extraInfo.rePrint) {
                                product.realmSet$template("[b]REPRINT/\u0395\u03A0\u0391\u039D\u0395\u039A\u03A4\u03A5\u03A0\u03A9\u03A3\u0397[/b]\r\n\r\n" + product.realmGet$template());
                            }
                        }

                        // Copied onto the response before printing: extraInfo1 holds the amount
                        // formatted by ReceiptFormat.formatEuro, and extraInfo2 and extraInfo3
                        // hold the two barcodes.
                        if (product.extraInfo != null) {
                            topupVoucherResponse.extraInfo1 = ReceiptFormat.formatEuro(product.extraInfo.amount);
                            topupVoucherResponse.extraInfo2 = product.extraInfo.barcode;
                            topupVoucherResponse.extraInfo3 = product.extraInfo.barcode2;
                        }

                        // Each special kind is converted to the response type its printer method
                        // expects. Only the final branch saves a TopupRecord, and that record is
                        // what onReprint reads back.
                        if (product.isTicket365Payments()) {
                            Ticket365Responce responseTicket = new Ticket365Responce(topupVoucherResponse.amount, topupVoucherResponse.date, topupVoucherResponse.event, topupVoucherResponse.eventdate, topupVoucherResponse.expireDate, topupVoucherResponse.numoftickets, topupVoucherResponse.reservation, topupVoucherResponse.tickets, topupVoucherResponse.time, topupVoucherResponse.totalAmount, topupVoucherResponse.transactionId, topupVoucherResponse.venue, topupVoucherResponse.fee);
                            Airtime.getInstance().printer.printTicket365(product, responseTicket, false);
                        }
                        else if (product.isOktoPayments() || product.isCash2CodePayment()) {
                            // refcode must parse as an int; "12345" becomes 12345, while null or
                            // non-digit text throws NumberFormatException.
                            CashtoCodeOktoResponse cashtoCodeOktoResponse = new CashtoCodeOktoResponse(topupVoucherResponse.amount, topupVoucherResponse.date, topupVoucherResponse.time, Integer.parseInt(topupVoucherResponse.refcode));

                            Airtime.getInstance().printer.printCashtoCodeOkto(product, cashtoCodeOktoResponse, false);
                        }
                        else if (product.isBetssonPayment()) {
                            BetssonResponse betssonResponse = new BetssonResponse(topupVoucherResponse.amount, topupVoucherResponse.date, topupVoucherResponse.time, Integer.parseInt(topupVoucherResponse.refcode));

                            Airtime.getInstance().printer.printBetsson(product, betssonResponse, false);
                        }

                        else if (product.isNoviCashPayment()) {
                            NoviCashResponse noviCashResponse = new NoviCashResponse(topupVoucherResponse.amount, topupVoucherResponse.date, topupVoucherResponse.time, Integer.parseInt(topupVoucherResponse.refcode));

                            Airtime.getInstance().printer.printNoviCash(product, noviCashResponse, false);
                        }

                        else {
                            // Stored as the latest TopupRecord before printing, so onReprint can
                            // print this voucher again even if the first print fails.
                            TopupVoucher voucher = new TopupVoucher();
                            voucher.setFromTopupVoucherResponse(topupVoucherResponse);
                            RealmHelper.saveTopupRecord(new TopupRecord(product, voucher));

                            Airtime.getInstance().printer.printTopupVoucher(product, topupVoucherResponse, false);
                        
                        }
                    } else {
                        // The server declined, so no reversal is needed and the stored records are
                        // cleared before its message is shown.
                        RealmHelper.clearReversalRecords();
                        showIconDialog(R.drawable.ic_dialog_error, topupVoucherResponse.getErrorMessage());
                    }
                } else {
                    // An HTTP error or an empty body leaves the ReversalRecord in place, so the
                    // next TOP_UP purchase passes through retryAfterReversal.
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }
        });
    }

    /**
     * Prints a parking receipt from the data the dialog already holds; no payment request is made
     * here. skipTemp is true, so only the logo key is resolved and the template is then rebuilt
     * from the response. On a printer failure this method does nothing.
     */
    private void completeParkAgrinio(Notice notice, Product product, ParkAgrinioResponse data) {
        if (notice.isSuccess()) {
            showIndeterminateProgress();
            if (!resolveTemplate(product, true)) {
                ErrorLogger.warning("error_template_missing " + product.realmGet$name() + " " + product.realmGet$template());
                showIconDialog(R.drawable.ic_dialog_info, getString(R.string.error_template_missing, product.realmGet$name()))
                        .onDismiss(dismissListener);
                return;
            }
            // Built after resolveTemplate, so the generated text replaces whatever template the
            // product carried.
            product.realmSet$template(ReceiptTemplates.buildAgrinioParkingReceipt(data));
            Airtime.getInstance().printer.printParkAgrinio(product, data, false);
        }
    }

    /**
     * Same steps as completeParkAgrinio: the logo is resolved, then the receipt text is built from
     * the response and printed, with no server call.
     */
    private void completeParkChania(Notice notice, Product product, ParkChaniaResponse data) {
        if (notice.isSuccess()) {
            showIndeterminateProgress();
            if (!resolveTemplate(product, true)) {
                ErrorLogger.warning("error_template_missing " + product.realmGet$name() + " " + product.realmGet$template());
                showIconDialog(R.drawable.ic_dialog_info, getString(R.string.error_template_missing, product.realmGet$name()))
                        .onDismiss(dismissListener);
                return;
            }
            product.realmSet$template(ReceiptTemplates.buildChaniaParkingReceipt(data));
            Airtime.getInstance().printer.printParkChania(product, data, false);
        }
    }

    /**
     * Same steps as completeParkAgrinio, with the receipt text built from the response.
     */
    private void completeParkNaupaktos(Notice notice, Product product, ParkNaupaktosResponse data) {
        if (notice.isSuccess()) {
            showIndeterminateProgress();
            if (!resolveTemplate(product, true)) {
                ErrorLogger.warning("error_template_missing " + product.realmGet$name() + " " + product.realmGet$template());
                showIconDialog(R.drawable.ic_dialog_info, getString(R.string.error_template_missing, product.realmGet$name()))
                        .onDismiss(dismissListener);
                return;
            }
            product.realmSet$template(ReceiptTemplates.buildNaupaktosParkingReceipt(data));
            Airtime.getInstance().printer.printParkNaupaktos(product, data, false);
        }
    }

    /**
     * Unlike the other parking paths, this one pays the server before printing. It first clears
     * any leftover ReversalRecord through retryAfterReversal, which then pays. A printer failure
     * shows its message unless the activity is finishing.
     */
    private void completeParkPal(Notice notice, Product product, ParkPalOnlineResponse data) {
        if (notice.isSuccess()) {
            showIndeterminateProgress();
            ReversalRecord pendingRecord = RealmHelper.getReversalRecord();
            if (pendingRecord != null) {
                retryAfterReversal(pendingRecord, product, data);
            } else {
                payParkPal(product, data);
            }
        } else if (!isFinishing()) {
            showIconDialog(R.drawable.ic_dialog_error, getString(notice.getMessageResId()));
        }
    }

    /**
     * The phone number entered in the dialog goes into both the generated receipt text and the
     * print call. No server payment is made here.
     */
    private void completeParkAgrinioPin(Notice notice, Product product, ParkAgrinioPinResponse data, String phone) {
        if (notice.isSuccess()) {
            showIndeterminateProgress();
            if (!resolveTemplate(product, true)) {
                ErrorLogger.warning("error_template_missing " + product.realmGet$name() + " " + product.realmGet$template());
                showIconDialog(R.drawable.ic_dialog_info, getString(R.string.error_template_missing, product.realmGet$name()))
                        .onDismiss(dismissListener);
                return;
            }
            product.realmSet$template(ReceiptTemplates.buildAgrinioPinReceipt(data, phone));
            Airtime.getInstance().printer.printParkAgrinioPin(product, data, phone, false);
        }
    }

    /**
     * Routes by product type after the printer check. A TOP_UP first looks for a leftover
     * ReversalRecord, an ONLINE_TOP_UP goes straight to startTopupPayment without that check, and
     * BILLING goes to payBill.
     */
    private void dispatchCardPurchase(Notice notice, Product product) {
        if (notice.isSuccess()) {
            showIndeterminateProgress();
            if (product.getType() == Product.Type.TOP_UP) {
                ReversalRecord pendingRecord = RealmHelper.getReversalRecord();
                if (pendingRecord != null) {
                    // Passes null because top-ups carry no parking data. retryAfterReversal clears
                    // the record and then starts the top-up.
                    retryAfterReversal(pendingRecord, product, null);
                } else {
                    startTopupPayment(product);
                }
            } else if (product.getType() == Product.Type.ONLINE_TOP_UP) {
                startTopupPayment(product);
            } else if (product.getType() == Product.Type.BILLING) {
                payBill(product);
            }
        } else if (!isFinishing()) {
            showIconDialog(R.drawable.ic_dialog_error, getString(notice.getMessageResId()));
        }
    }

    /**
     * Reached from the online-payment dialog. The payment request waits until the printer reports
     * ready.
     */
    @Override
    public void onPrintRequested(Product product, VivaOnlineResponse data) {
        Airtime.getInstance().printer.whenPrinterReady(notice -> startVivaPaymentOnUi(data, product, notice));
    }

    /**
     * Reached from the parking-meter dialog. completeParkPal runs on the UI thread once the
     * printer has answered.
     */
    @Override
    public void onPrint(Product product, ParkPalOnlineResponse data) {
        Airtime.getInstance().printer.whenPrinterReady(notice -> completeParkPalOnUi(product, data, notice));
    }

    /**
     * Opens a confirmation dialog under its own tag, so the duplicate check only sees an earlier
     * dialog of this kind. No printer check happens at this step.
     */
    @Override
    public void onPrintPsn(Product product) {

        PrintPsnDialog psnDialog = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_CONFIRMATION_FRAGMENT"), PrintPsnDialog.class);
        if (psnDialog == null) {
            psnDialog = PrintPsnDialog.newInstance(product);
            psnDialog.setRetainInstance(true);
            psnDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_CONFIRMATION_FRAGMENT");
        }
    }

    /**
     * Replaces the product's template and logo keys with their values stored in Realm, writing
     * them into the product itself. With skipTemp false, a missing TemplateItem returns false and
     * leaves the product untouched. With skipTemp true, the template is kept as it is and the
     * result is always true. A missing LogoItem is not an error; the logo key simply stays.
     * VivaOnlineCallback calls it as well.
     */
    final boolean resolveTemplate(Product product, boolean skipTemp) {
        io.realm.Realm realm = RealmHelper.getRealm();
        if (!skipTemp) {
            TemplateItem template = realm.where(TemplateItem.class).equalTo("key", product.realmGet$template()).findFirst();
            if (template == null) return false;
            product.realmSet$template(template.realmGet$value());
        }
        LogoItem logo = realm.where(LogoItem.class).equalTo("key", product.realmGet$logo()).findFirst();
        if (logo != null) product.realmSet$logo(logo.realmGet$value());
        return true;
    }

    /**
     * Decides what follows each print job. For example, a successful first print of a TOP_UP opens
     * the second-receipt dialog, with copy printing allowed only if pref_second_receipt is on. A
     * successful print of another type opens the dialog only when that preference is on, and
     * finishes otherwise. A failed TOP_UP print opens the dialog with copy printing off, while
     * other failures show a toast and finish. currentProduct must already be set by
     * onCardSelected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterJobFinished(PrintJobFinishedEvent event) {
        ErrorLogger.info("PrinterJobFinished: with status " + event.success);
        // The progress indicator started by the payment paths is dismissed whatever the job's
        // outcome.
        dismissProgress();

        boolean isTopUp = false, secondReceiptPrintEnabled = false;

        // The second-receipt preference defaults to false when it has never been set.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        secondReceiptPrintEnabled = sp.getBoolean("pref_second_receipt", false);

        if (currentProduct.getType() == Product.Type.TOP_UP) {
            isTopUp = true;
        }
        if (event.success) {
            // This event belongs to the copy started by printSecondReceipt, so the flag is reset
            // for the next purchase and the flow ends.
            if (secondReceiptPrinted) {
                secondReceiptPrinted = false;
                finishIfAlive();
            } else {
                if (isTopUp || secondReceiptPrintEnabled) {
                    showSecondReceiptFragment(event.receipt, secondReceiptPrintEnabled, isTopUp);
                } else {
                    finishIfAlive();
                }
            }
        } else {
            if (isTopUp) {
                showSecondReceiptFragment(event.receipt, false, true);
            } else {
                ErrorLogger.warning("PrinterJobFinished: " + getString(event.getMessageResId()));
                Toast.makeText(this, getString(event.getMessageResId()), Toast.LENGTH_LONG).show();
                finishIfAlive();
            }
        }
    }


    /**
     * Reached from the first parking dialog. completeParkAgrinio runs on the UI thread once the
     * printer has answered.
     */
    @Override
    public void onPrint(Product product, ParkAgrinioResponse data) {
        Airtime.getInstance().printer.whenPrinterReady(notice -> completeParkAgrinioOnUi(product, data, notice));
    }

    /**
     * The phone number from the dialog is passed through unchanged to the receipt builder and the
     * print call.
     */
    @Override
    public void confirmPark(Product product, ParkAgrinioPinResponse data, String phone) {
        Airtime.getInstance().printer.whenPrinterReady(notice -> completeParkAgrinioPinOnUi(product, data, phone, notice));
    }

    /**
     * Waits for the printer, then prints the parking receipt on the UI thread without a server
     * call.
     */
    @Override
    public void onPrintConfirmed(Product product, ParkNaupaktosResponse data) {
        Airtime.getInstance().printer.whenPrinterReady(notice -> completeParkNaupaktosOnUi(product, data, notice));
    }

    /**
     * Called when a Chania parking purchase is confirmed.
     *
     * @param product product to use
     * @param data    park chania response
     */
    @Override
    public void confirmPark(Product product, ParkChaniaResponse data) {
        Airtime.getInstance().printer.whenPrinterReady(notice -> completeParkChaniaOnUi(product, data, notice));
    }


    /**
     * Saves a ReversalRecord before paying, like the other payment calls, and removes it only when
     * the server declines. The receipt text is built from the response, so no template lookup is
     * done. The payment is sent only after the printer reports ready, as in the other flows.
     */
    @Override
    public void onPrintRequested(Product product, OktoWalletResponse data) {
        Airtime.getInstance().printer.whenPrinterReady(notice -> runOnUiThread(() -> payOktoWallet(notice, product, data)));
    }

    /**
     * Runs on the UI thread after the printer check. It sends the amount, the topup id and the
     * dialog's paymentRequestId, together with a fixed true flag, a "-" argument and the record's
     * reqNo. No guid is sent on this path. The reply decides between printing a receipt built from
     * the response and showing the server's message.
     */
    private void payOktoWallet(Notice notice, Product product, OktoWalletResponse data) {
        if (!notice.isSuccess()) {
            if (!isFinishing()) showIconDialog(R.drawable.ic_dialog_error, getString(notice.getMessageResId()));
            return;
        }
        String reqNo = null;
        if (product.extraInfo != null) {
            reqNo = product.extraInfo.reqNumber;
        }
        ReversalRecord record = new ReversalRecord(product.realmGet$topupId(), reqNo);
        RealmHelper.saveReversalRecord(record);
        Airtime.getInstance().apiClient.getApi().OktoWalletPayment(data.amount, product.realmGet$topupId(), data.paymentRequestId, true, "-", record.realmGet$reqNo()).enqueue(new Callback<AirtimeResponse.OktoWalletResponse>() {
            @Override
            public void onFailure(Call<AirtimeResponse.OktoWalletResponse> call, Throwable t) {
                // A connectivity failure shows the exception's message; anything else shows the
                // generic error. In both cases the record stays stored.
                ErrorLogger.error(t, call.toString());
                if (t instanceof NoConnectivityException) {
                    showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
                } else {
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }

            @Override
            public void onResponse(Call<AirtimeResponse.OktoWalletResponse> call, Response<AirtimeResponse.OktoWalletResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    OktoWalletResponse responseBody = response.body().data;
                    if (responseBody.isSuccessful()) {
                        product.realmSet$template(ReceiptTemplates.buildOktoWalletReceipt(responseBody));
                        Airtime.getInstance().printer.printOktoWallet(product, responseBody, false);
                        // we are done
                    } else {
                        // The server declined, so the stored record is cleared before its message
                        // is shown.
                        RealmHelper.clearReversalRecords();
                        showIconDialog(R.drawable.ic_dialog_error, responseBody.getErrorMessage());
                    }
                } else {
                    showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                }
            }
        });

    }

    /**
     * Starts a printer connection each time the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        connectToPrinter();
    }

    /**
     * The launching intent must carry extras holding EXTRA_PRODUCTS and EXTRA_TITLE; if
     * getExtras() returns null, this method throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
         ArrayList<Product> products = getIntent().getExtras().getParcelableArrayList("EXTRA_PRODUCTS");
        String title = getIntent().getExtras().getString("EXTRA_TITLE");
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the FragmentManager restores CardsFragment under its tag. The check keeps
        // that instance rather than adding a second list on top of it.
        if (fm.findFragmentByTag("TAG_CARDS_FRAGMENT") == null) {
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.container, CardsFragment.newInstanceWithProducts(products), "TAG_CARDS_FRAGMENT");
            ft.commit();
        }

        // Keeps the screen on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Registers with EventBus here and unregisters in onPause, so print-finished and mail events
     * posted while the activity is paused are not delivered to it. The isRegistered check prevents
     * a double registration, which EventBus rejects.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            // The mail service's start handler is called directly with a null intent, and only
            // when the service reports that it has been created. Any exception is logged at info
            // level and otherwise ignored.
            if (MailService.getInstance().isCreated()) {
                MailService.getInstance().onStartCommand(null, 0, 0);
            }

        } catch (Exception e) {
            ErrorLogger.info("Mail Service has not created yet " + e.getMessage());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Uses only the first product of the card and remembers it in currentProduct. The kind checks
     * run in a fixed order, so if a product matched two of them, the earlier one would win. Every
     * dialog shares the tag TAG_PRINT_FRAGMENT, and castOrNull returns null for a fragment of
     * another class. A new dialog is therefore skipped only when the existing one has the same
     * class. PrintDialogFragment is the fallback for products that match no kind.
     */
    @Override
    public void onCardSelected(CardItem item) {
        Product product = item.products.get(0);
        currentProduct = product;

        if (product.isVivaPayments()) {
            VivaPaymentDialog vivaPaymentDialog = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), VivaPaymentDialog.class);
            if (vivaPaymentDialog == null) {
                vivaPaymentDialog = VivaPaymentDialog.newInstance(product);
                vivaPaymentDialog.setRetainInstance(true);
                vivaPaymentDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        } else if (product.isParkPalPayments()) {

            ParkPalDialog parkPalDialog = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), ParkPalDialog.class);
            if (parkPalDialog == null) {
                parkPalDialog = ParkPalDialog.newInstance(product);
                parkPalDialog.setRetainInstance(true);
                parkPalDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        } else if (product.isParkingChania()) {
            ParkChaniaDialog parkChaniaDialog = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), ParkChaniaDialog.class);
            if (parkChaniaDialog == null) {
                parkChaniaDialog = ParkChaniaDialog.newInstance(product);
                parkChaniaDialog.setRetainInstance(true);
                parkChaniaDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        } else if (product.isPaysafeDirect()) {
            PaysafeDirectFragment paysafeDirectFragment = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), PaysafeDirectFragment.class);
            if (paysafeDirectFragment == null) {
                paysafeDirectFragment = PaysafeDirectFragment.newInstance(product);
                paysafeDirectFragment.setRetainInstance(true);
                paysafeDirectFragment.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        } else if (product.isCashToCode()) {
            FunangaOnlineFragment funangaOnlineFragment = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), FunangaOnlineFragment.class);
            if (funangaOnlineFragment == null) {
                funangaOnlineFragment = FunangaOnlineFragment.newInstance(product);
                funangaOnlineFragment.setRetainInstance(true);
                funangaOnlineFragment.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        }
        else if (product.isTicket365Payments()){
            TicketTopupFragment ticketTopupFragment = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), TicketTopupFragment.class);
            if (ticketTopupFragment == null) {
                ticketTopupFragment = TicketTopupFragment.newInstance(product);
                ticketTopupFragment.setRetainInstance(true);
                ticketTopupFragment.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        }else if (product.isOktoPayments()) {
            CashToCodePartnerFragment cashToCodeStoiximanFragment = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), CashToCodePartnerFragment.class);
            if (cashToCodeStoiximanFragment == null) {
                cashToCodeStoiximanFragment = CashToCodePartnerFragment.newInstance(product);
                cashToCodeStoiximanFragment.setRetainInstance(true);
                cashToCodeStoiximanFragment.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        }
        else if (product.isCash2CodePayment()) {
            OktoCashTopupFragment oktoCashTopupFragment = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), OktoCashTopupFragment.class);
            if (oktoCashTopupFragment == null) {
                oktoCashTopupFragment = OktoCashTopupFragment.newInstance(product);
                oktoCashTopupFragment.setRetainInstance(true);
                oktoCashTopupFragment.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        }
        else if (product.isBetssonPayment()) {
            CashToCodeOktoFragment cashToCodeOktoFragment = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), CashToCodeOktoFragment.class);
            if (cashToCodeOktoFragment == null) {
                cashToCodeOktoFragment = CashToCodeOktoFragment.newInstance(product);
                cashToCodeOktoFragment.setRetainInstance(true);
                cashToCodeOktoFragment.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            } }
        else if (product.isNoviCashPayment()) {
            NovicashTopupFragment novicashTopupFragment = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), NovicashTopupFragment.class);
            if (novicashTopupFragment == null) {
                novicashTopupFragment = NovicashTopupFragment.newInstance(product);
                novicashTopupFragment.setRetainInstance(true);
                novicashTopupFragment.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        }

        else if (product.isOktoWallet()) {
            OktoWalletPrintDialog oktoWalletDialog = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), OktoWalletPrintDialog.class);
            if (oktoWalletDialog == null) {
                oktoWalletDialog = OktoWalletPrintDialog.newInstance(product);
                oktoWalletDialog.setRetainInstance(true);
                oktoWalletDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        } else if (product.isPaysafeCash()) {
            PaysafeCashFragment paysafeCashFragment = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), PaysafeCashFragment.class);
            if (paysafeCashFragment == null) {
                paysafeCashFragment = PaysafeCashFragment.newInstance(product);
                paysafeCashFragment.setRetainInstance(true);
                paysafeCashFragment.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        } else if (product.isParkingAgrinio()) {
            ParkAgrinioDialog parkAgrinioDialog = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), ParkAgrinioDialog.class);
            if (parkAgrinioDialog == null) {
                parkAgrinioDialog = ParkAgrinioDialog.newInstance(product);
                parkAgrinioDialog.setRetainInstance(true);
                parkAgrinioDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        } else if (product.isParkingAgrinioWallet()) {
            ParkAgrinioPinDialog parkAgrinioPinDialog = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), ParkAgrinioPinDialog.class);
            if (parkAgrinioPinDialog == null) {
                parkAgrinioPinDialog = ParkAgrinioPinDialog.newInstance(product);
                parkAgrinioPinDialog.setRetainInstance(true);
                parkAgrinioPinDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        } else if (product.isParkingNaupaktou()) {

            ParkNaupaktosDialog parkNaupaktosDialog = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), ParkNaupaktosDialog.class);
            if (parkNaupaktosDialog == null) {
                parkNaupaktosDialog = ParkNaupaktosDialog.newInstance(product);
                parkNaupaktosDialog.setRetainInstance(true);
                parkNaupaktosDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        } else {
            PrintDialogFragment printDialog = ReceiptFormat.castOrNull(getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT"), PrintDialogFragment.class);
            if (printDialog == null) {
                printDialog = PrintDialogFragment.newInstance(product);
                printDialog.setRetainInstance(true);
                printDialog.show(getSupportFragmentManager().beginTransaction(), "TAG_PRINT_FRAGMENT");
            }
        }
    }

    /**
     * Reprints the last saved TopupRecord; RealmHelper.getTopupRecord must return a record, or
     * this method throws. It logs a REPRINT event to the server with the local time as yyyy-MM-dd
     * HH:mm:ss, the product name, transaction id, serial number and topup id. Printing does not
     * wait for that call, and it also skips the whenPrinterReady check.
     */
    @Override
    public void onReprint() {
        showIndeterminateProgress();
        TopupRecord topupRecord = RealmHelper.getTopupRecord();

        Product product = topupRecord.copyProduct();
        TopupVoucherResponse response = topupRecord.realmGet$topupResponse().getTopupVoucherResponse();

        String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        String reprintEvent = "REPRINT -- " + "Time: " + date + ", Product: " + product.realmGet$name() + ", Transaction ID: " + response.transactionId + ", Batch Number: " + response.serialNo + ", Topup ID: " + product.realmGet$topupId();

        Call<AirtimeResponse.BaseResponse> call = Airtime.getInstance().apiClient.getApi().insertCallbackEvent(reprintEvent);


        // The event call's outcome only goes to the log and has no effect on the reprint.
        call.enqueue(new Callback<AirtimeResponse.BaseResponse>() {
            @Override
            public void onFailure(Call<AirtimeResponse.BaseResponse> call, Throwable t) {
                ErrorLogger.error(t, call.toString());
            }

            @Override
            public void onResponse(Call<AirtimeResponse.BaseResponse> call, Response<AirtimeResponse.BaseResponse> callbackEventResponse) {
                ErrorLogger.info("insertCallbackEvent: with status " + callbackEventResponse.isSuccessful());
            }
        });


        Airtime.getInstance().printer.printTopupVoucher(product, response, false);
    }

    /**
     * Switches the mail icon to the unread variant when at least one unread MailMessage exists.
     * This handler never switches it back; onMessageRead does that.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceived(MailMessageReceiver.MessageReceivedEvent event) {
        io.realm.Realm realm = RealmHelper.getRealm();
        if (this.mailMenuItem != null) {
            MailMessage message = realm.where(MailMessage.class)
                    .equalTo("isRead", false).findFirst();
            if (message != null) {
                this.mailMenuItem.setIcon(R.drawable.mail2);
            }
        }
    }

    /**
     * Restores the plain mail icon only once no unread message remains. Nothing changes while no
     * menu item is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageRead(UnreadMailDialog.UpdateEvent event) {
        io.realm.Realm realm = RealmHelper.getRealm();

        if (this.mailMenuItem != null) {
            MailMessage message = realm.where(MailMessage.class)
                    .equalTo("isRead", false)
                    .findFirst();
            if (message == null) {
                this.mailMenuItem.setIcon(R.drawable.ic_mail);
            }
        }
    }

    /**
     * Called by the second-receipt dialog. printSecondReceipt sets secondReceiptPrinted, so the
     * finished event for this copy ends the activity.
     */
    @Override
    public void onSecondReceipt(SecondReceipt secondReceipt) {
        printSecondReceipt(secondReceipt);
    }
}
