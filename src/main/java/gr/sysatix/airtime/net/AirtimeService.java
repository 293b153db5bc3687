/*
 * Declares the Retrofit HTTP API for the airtime backend: each method maps to one GET path, and
 * its arguments become query parameters named by @Query. Most calls return an AirtimeResponse
 * subclass, so Gson reads the JSON payload under the "return" key into a concrete model.
 * downloadProducts and checkTransactionToReverse are read without that envelope. Several endpoints
 * share query keys with a companion call: parkPal query and payment, the Funanga pricepoint,
 * payment and abort calls, Ticket365 status and pay, Paysafe prepare and confirm, Viva payment and
 * query, and bill validation and collection.
 */
package gr.sysatix.airtime.net;

import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.SimpleResponse;
import gr.sysatix.airtime.net.models.products.ProductsCatalog;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation at runtime. Each method only builds a Call, and no request is
 * sent until the caller runs execute or enqueue on it. A Call can run once; clone it to repeat the
 * request.
 */
public interface AirtimeService {

    /**
     * stationId and candidate are primitive ints, so they are always in the URL. Retrofit leaves
     * version or hash out of the URL when they are null.
     */
    @GET("getAndroidResources")
    Call<AirtimeResponse.ResourcesResponse> getAndroidResources(@Query("stationId") int stationId,
                                                                @Query("version") String version,
                                                                @Query("candidate") int candidate,
                                                                @Query("hash") String hash);

    /**
     * The payload under "return" is read as a plain String.
     */
    @GET("loginAirtimeMobile")
    Call<AirtimeResponse.StringResponse> login(@Query("username") String username,
                                               @Query("password") String password);

    /**
     * Takes no parameters, so the request is the bare path. The result's data is a Boolean.
     */
    @GET("logout")
    Call<AirtimeResponse.BooleanResponse> logout();

    @GET("productInquiry")
    Call<AirtimeResponse.BooleanResponse> productInquiry(@Query("productId") String productId);

    /**
     * Takes no parameters, so the request is the bare path.
     */
    @GET("getStationDataEx3")
    Call<AirtimeResponse.StationDataResponse> stationDataEx3();

    @GET
    Call<ProductsCatalog> downloadProducts(@Url String url);

    /**
     * Sends the int transactionId under the path setPrintOK.
     */
    @GET("setPrintOK")
    Call<AirtimeResponse.BaseResponse> printFinish(@Query("transactionId") int transactionId);

    @GET("insertCallbackEvent")
    Call<AirtimeResponse.BaseResponse> insertCallbackEvent(@Query("eventMessage") String message);

    /**
     * TopupVoucherResponse is also the result of funangaPayment, Ticket365Pay, PaysafeDirectPay,
     * paysafeDirect and both cash2code payments. Completed sales from these endpoints therefore
     * share one model.
     */
    @GET("topupVoucherEx3WA")
    Call<AirtimeResponse.TopupVoucherResponse> topupVoucher(@Query("productId") String productId,
                                                            @Query("reqNo") String requestNumber,
                                                            @Query("guid") String guid);

    /**
     * amount is a boxed Double, so null drops it from the URL. Otherwise its toString form is
     * sent, so 5 goes out as amount=5.0.
     */
    @GET("vivaGetFees")
    Call<AirtimeResponse.VivaOnlineFeesResponse> vivaGetFees(@Query("merchantId") String merchantId,
                                                             @Query("amount") Double amount,
                                                             @Query("guid") String guid);

    /**
     * The orderCode sent here is the same key that vivaQuery sends, together with guid.
     */
    @GET("vivaPayment")
    Call<AirtimeResponse.VivaOnlineResponse> vivaPayment(@Query("vivaProductId") String vivaProductId,
                                                         @Query("merchantId") String merchantId,
                                                         @Query("amount") Double amount,
                                                         @Query("orderCode") String orderCode,
                                                         @Query("guid") String guid,
                                                         @Query("reqNo") String requestNumber);

    /**
     * The product id is sent as FunangaProductId, with a capital F.
     */
    @GET("FunangaPricepoints")
    Call<AirtimeResponse.FunangaOnlineResponse> funangaPricePoints(@Query("FunangaProductId") String funangaProductId,
                                                                   @Query("paycode") String paycode,
                                                                   @Query("reqNo") String requestNumber,
                                                                   @Query("guid") String guid);

    /**
     * Sends the same five query keys as funangaAbort below. Only the path and the result type
     * differ.
     */
    @GET("FunangaPayment")
    Call<AirtimeResponse.TopupVoucherResponse> funangaPayment(@Query("FunangaProductId") String funangaProductId,
                                                              @Query("paycode") String paycode,
                                                              @Query("transaction_id") String trId,
                                                              @Query("reqNo") String requestNumber,
                                                              @Query("guid") String guid);
    @GET("FunangaAbort")
    Call<AirtimeResponse.FunangaOnlineResponse> funangaAbort(@Query("FunangaProductId") String funangaProductId,
                                                              @Query("paycode") String paycode,
                                                              @Query("transaction_id") String trId,
                                                              @Query("reqNo") String requestNumber,
                                                              @Query("guid") String guid);


    /**
     * guid is placed before reqNo, as in Ticket365Pay.
     */
    @GET("Ticket365Status")
    Call<AirtimeResponse.Ticket365OnlineResponse> Ticket365Status(@Query("ProductId") String productId,
                                                                 @Query("bookingcode") String bookingcode,
                                                                 @Query("guid") String guid,
                                                                 @Query("reqNo") String requestNumber);


    /**
     * Repeats the ProductId and bookingcode keys of Ticket365Status and adds transaction_id.
     */
    @GET("Ticket365Pay")
    Call<AirtimeResponse.TopupVoucherResponse> Ticket365Pay(@Query("ProductId") String productId,
                                                            @Query("bookingcode") String bookingcode,
                                                            @Query("transaction_id") String trId,
                                                            @Query("guid") String guid,
                                                            @Query("reqNo") String requestNumber);

    @GET("vivaQuery")
    Call<AirtimeResponse.VivaOnlineResponse> vivaQuery(@Query("orderCode") String orderCode,
                                                       @Query("guid") String guid);

    /**
     * The Java name differs from the path parkNetTicket. period is an int and is always sent.
     */
    @GET("parkNetTicket")
    Call<AirtimeResponse.ParkNaupaktosResponse> parkNaupaktos(@Query("plate") String plate,
                                                              @Query("period") int period,
                                                              @Query("guid") String guid,
                                                              @Query("reqNo") String requestNumber);

    /**
     * reversalDate is passed through as given; no date formatting happens at this layer.
     */
    @GET("topupReversalMobile")
    Call<AirtimeResponse.BaseResponse> topupReversal(@Query("productId") String productId,
                                                     @Query("reqNo") String requestNumber,
                                                     @Query("guid") String guid,
                                                     @Query("reversalDate") String reversalDate);

    /**
     * productId is an int here and faceValue a primitive double, so both are always sent.
     * PaysafeDirectPay repeats them and adds t_id.
     */
    @GET("paysafePrepareOrder")
    Call<AirtimeResponse.PaysafeCashResponse> PaysafeDirect(@Query("productId") int productId,
                                                            @Query("faceValue") double faceValue,
                                                            @Query("barcode") String barcode,
                                                            @Query("guid") String guid,
                                                            @Query("reqNo") String requestNumber);


    @GET("paysafeConfirmOrder")
    Call<AirtimeResponse.TopupVoucherResponse> PaysafeDirectPay(@Query("productId") int productId,
                                                                @Query("t_id") String transactionId,
                                                                @Query("barcode") String barcode,
                                                                @Query("faceValue") double faceValue,
                                                                @Query("guid") String guid,
                                                                @Query("reqNo") String requestNumber);

    /**
     * Java method names are case sensitive, so this coexists with PaysafeDirect. It sends
     * productId as a String to a different path.
     */
    @GET("paysafeDirectEx")
    Call<AirtimeResponse.TopupVoucherResponse> paysafeDirect(@Query("productId") String productId,
                                                             @Query("barcode") String barcode,
                                                             @Query("faceValue") double faceValue,
                                                             @Query("reqNo") String requestNumber,
                                                             @Query("guid") String guid);

    /**
     * hours is a String here, while parkAgrinio sends hours as an int.
     */
    @GET("parkChania")
    Call<AirtimeResponse.ParkChaniaResponse> parkChania(@Query("zoneid") String zoneId,
                                                        @Query("plateNo") String plateNo,
                                                        @Query("hours") String hours,
                                                        @Query("guid") String guid,
                                                        @Query("reqNo") String requestNumber);


    /**
     * Both values are ints, unlike the String reqNo of other calls. The body is read as
     * SimpleResponse rather than an AirtimeResponse wrapper.
     */
    @GET("checkTransactionToReverse")
    Call<SimpleResponse> checkTransactionToReverse(@Query("st_id") int transactionId,
                                                   @Query("reqNo") int requestNumber);

    @GET("parkAgrinio")
    Call<AirtimeResponse.ParkAgrinioResponse> parkAgrinio(@Query("zoneid") String zoneId,
                                                          @Query("plateNo") String plateNo,
                                                          @Query("hours") int hours,
                                                          @Query("guid") String guid,
                                                          @Query("reqNo") String requestNumber);

    /**
     * packageId is an int and is always sent. pin, guid and reqNo are dropped when null.
     */
    @GET("parkAgrinioPin")
    Call<AirtimeResponse.ParkAgrinioPinResponse> parkAgrinioPin(@Query("packageId") int packageId,
                                                                @Query("pin") String pin,
                                                                @Query("guid") String guid,
                                                                @Query("reqNo") String requestNumber);

    /**
     * parkPalProductId is sent as parkpalProductId. minutes is an int.
     */
    @GET("parkPalQuery")
    Call<AirtimeResponse.ParkPalOnlineResponse> parkPalQuery(@Query("parkpalProductId") String parkPalProductId,
                                                             @Query("pZone") String zone,
                                                             @Query("plateNo") String plate,
                                                             @Query("minutes") int minutes,
                                                             @Query("guid") String guid,
                                                             @Query("reqNo") String requestNumber);

    /**
     * transactionId is the one parkPalQuery answered with.
     */
    @GET("parkPalPayment")
    Call<AirtimeResponse.ParkPalOnlineResponse> parkPalPayment(@Query("transactionId") int transactionId,
                                                               @Query("parkpalProductId") String parkPalProductId,
                                                               @Query("pZone") String zone,
                                                               @Query("plateNo") String plate,
                                                               @Query("minutes") int minutes,
                                                               @Query("guid") String guid,
                                                               @Query("reqNo") String requestNumber);

    /**
     * Shares operatorId, billerId, paymentCode, expirationDate, barcode, barcode2 and guid with
     * billingValidate. Here the value goes as the primitive double scanValue, so 12.5 is sent as
     * scanValue=12.5 and is never omitted.
     */
    @GET("collectBillEx5")
    Call<AirtimeResponse.BillingResponse> billingCollect(@Query("operatorId") String operatorId,
                                                   @Query("billerId") String billerId,
                                                   @Query("paymentCode") String paymentCode,
                                                   @Query("scanValue") double scanValue,
                                                   @Query("expirationDate") String expirationDate,
                                                   @Query("name") String name,
                                                   @Query("telephone") String telephone,
                                                   @Query("barcode") String barcode,
                                                   @Query("barcode2") String barcode2,
                                                   @Query("guid") String guid,
                                                   @Query("pname") String pname,
                                                   @Query("pphone") String pphone);

    /**
     * amount is a String here, so it is sent exactly as the caller formats it.
     */
    @GET("validateBillEx3")
    Call<AirtimeResponse.BillingValidationResponse> billingValidate(@Query("operatorId") String operatorId,
                                                                    @Query("billerId") String billerId,
                                                                    @Query("paymentCode") String paymentCode,
                                                                    @Query("amount") String amount,
                                                                    @Query("expirationDate") String expirationDate,
                                                                    @Query("barcode") String barcode,
                                                                    @Query("barcode2") String barcode2,
                                                                    @Query("guid") String guid);

    /**
     * aDate is sent as the caller's string, with no date formatting at this layer.
     */
    @GET("DailyReport")
    Call<AirtimeResponse.DailyReportResponse> reportDaily(@Query("aDate") String day);

    @GET("DailyReportDetail")
    Call<AirtimeResponse.DailyDetailReportResponse> reportDailyDetail(@Query("aDate") String day);

    /**
     * The CurrentWeek boolean is primitive and is sent as true or false.
     */
    @GET("SettlementReport")
    Call<AirtimeResponse.SettlementResponse> reportSettlment(@Query("StartDate") String day,
                                                             @Query("CurrentWeek") boolean currentWeek);


    /**
     * Uses the same request keys and the same SettlementResponse type as reportSettlment, with a
     * different path.
     */
    @GET("BillSettlementReport")
    Call<AirtimeResponse.SettlementResponse> reportBillSettlment(@Query("StartDate") String day,
                                                             @Query("CurrentWeek") boolean currentWeek);

    @GET("WeeklyReport")
    Call<AirtimeResponse.WeeklyReportResponse> reportWeekly(@Query("StartDate") String day,
                                                            @Query("CurrentWeek") boolean currentWeek);

    @GET("DailyReportBilling")
    Call<AirtimeResponse.DailyReportResponse> reportDailyBilling(@Query("aDate") String day);

    @GET("DailyReportDetailBilling")
    Call<AirtimeResponse.DailyDetailReportResponse> reportDailyDetailBilling(@Query("aDate") String day);

    /**
     * CashToCodeOktoPayment1 below has an identical parameter list and result type. The two differ
     * only in path.
     */
    @GET("cash2codeEx")
    Call<AirtimeResponse.TopupVoucherResponse> CashToCodeOktoPayment(@Query("payment_code") String paymentCode,
                                                                     @Query("amount") double amount,
                                                                     @Query("merchantId") String merchantId,
                                                                     @Query("trefcode") String trefcode,
                                                                     @Query("guid") String guid,
                                                                     @Query("reqNo") String requestNumber);

    @GET("cash2codeEx1")
    Call<AirtimeResponse.TopupVoucherResponse> CashToCodeOktoPayment1(@Query("payment_code") String paymentCode,
                                                                     @Query("amount") double amount,
                                                                     @Query("merchantId") String merchantId,
                                                                     @Query("trefcode") String trefcode,
                                                                     @Query("guid") String guid,
                                                                     @Query("reqNo") String requestNumber);


    /**
     * Sends no guid or reqNo, unlike the cash2code payment calls.
     */
    @GET("validateCash2CodeWithMerchantCheck")
    Call<AirtimeResponse.CashtoCodeOktoResponse> CashToCodeOktoValidation(@Query("code") String code,
                                                                          @Query("merchantId") String merchantId);

    /**
     * actionType is a boxed Boolean, so null leaves it out of the URL. oktoProductId is sent as
     * oktoProdId.
     */
    @GET("oktoFinalisePayment")
    Call<AirtimeResponse.OktoWalletResponse> OktoWalletPayment(@Query("amount") String amount,
                                                               @Query("oktoProdId") String oktoProductId,
                                                               @Query("payRecId") String recId,
                                                               @Query("actionType") Boolean actionType,
                                                               @Query("guid") String guid,
                                                               @Query("reqNo") String requestNumber);

    /**
     * Takes no parameters, so the request is the bare path.
     */
    @GET("oktoPollingP2M")
    Call<AirtimeResponse.OktoWalletResponse> OktoWalletPollingP2M();
}
