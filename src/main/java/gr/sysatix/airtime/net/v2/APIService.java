/*
 * Retrofit interface declaring the HTTP endpoints under the messages, airtime and billing paths,
 * each resolved against the base URL of the Retrofit instance that creates it. Each method only
 * builds a Call; no request is sent until the caller executes or enqueues it.
 */
package gr.sysatix.airtime.net.v2;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import paymentcode.PaymentCodeRequest;
import paymentcode.PaymentCodeResult;

import billing.BillCollectRequest;
import billing.BillingResponse;

import promo.PromoResponse;

import messages.ActiveMessagesResponse;
import messages.MailAction;
import messages.MessageAnalyticsResponse;

import billvalidate.BillValidateRequest;
import billvalidate.BillValidateResponse;

public interface APIService {

    @GET("messages/active")
    Call<ActiveMessagesResponse> getActiveMessages(@Query("appType") String posType);

    @GET("airtime/fetchPromo")
    Call<PromoResponse> fetchPromo();

    /**
     * The messageId fills the {messageId} path segment and the action goes out as the type query
     * parameter.
     */
    @POST("messages/{messageId}")
    Call<MessageAnalyticsResponse> updateMessageAnalytics(@Path("messageId") String messageId, @Query("type") MailAction mailAction);

    @POST("billing/checkPaymentCode")
    Call<List<PaymentCodeResult>> checkPaymentCode(@Body PaymentCodeRequest request);

    @POST("billing/validate")
    Call<BillValidateResponse> validateBill(@Body BillValidateRequest request);

    @POST("billing/collect")
    Call<BillingResponse> collectBill(@Body BillCollectRequest request);
}
