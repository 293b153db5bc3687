/*
 * Generic Gson envelope: the JSON value under the key "return" is read into data, with type T.
 * Each nested subclass fixes T to one concrete model. Gson resolves the field type through the
 * subclass's generic superclass, so Retrofit can declare a plain class as the Call type and still
 * get a typed payload.
 */
package gr.sysatix.airtime.net.models;

import com.google.gson.annotations.SerializedName;

public class AirtimeResponse<T> {

    /**
     * Holds null when the body has no "return" key or its value is JSON null.
     */
    @SerializedName("return")
    public T data;


    /**
     * Inside AirtimeResponse the simple name OktoWalletResponse would mean this nested class
     * itself. The fully qualified name is what points T at the top-level model of the same name,
     * and the same applies to each nested class below.
     */
    public static class OktoWalletResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.OktoWalletResponse> {
    }

    public static class CashtoCodeOktoResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.CashtoCodeOktoResponse> {
    }

    public static class ParkChaniaResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.ParkChaniaResponse> {
    }

    public static class ParkNaupaktosResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.ParkNaupaktosResponse> {
    }

    public static class ParkAgrinioPinResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.ParkAgrinioPinResponse> {
    }

    public static class ParkAgrinioResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.ParkAgrinioResponse> {
    }

    public static class PaysafeCashResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.PaysafeCashResponse> {
    }

    public static class Ticket365OnlineResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.Ticket365OnlineResponse> {
    }

    /**
     * Binds T to plain values rather than models: Boolean here and String in StringResponse.
     */
    public static class BooleanResponse extends AirtimeResponse<Boolean> {
    }

    /**
     * BaseDataResponse carries only errorCode and errorMessage, so endpoints returning this type
     * report status only.
     */
    public static class BaseResponse extends AirtimeResponse<BaseDataResponse> {
    }

    public static class StringResponse extends AirtimeResponse<String> {
    }

    public static class ResourcesResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.ResourcesResponse> {
    }

    public static class FunangaOnlineResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.FunangaOnlineResponse> {
    }

    public static class ParkPalOnlineResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.ParkPalOnlineResponse> {
    }

    public static class VivaOnlineFeesResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.VivaOnlineFeesResponse> {
    }

    public static class VivaOnlineResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.VivaOnlineResponse> {
    }

    public static class WeeklyReportResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.WeeklyReportResponse> {
    }

    public static class SettlementResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.SettlementResponse> {
    }

    public static class DailyDetailReportResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.DailyDetailReportResponse> {
    }

    public static class DailyReportResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.DailyReportResponse> {
    }

    public static class BillingResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.BillingResponse> {
    }

    public static class BillingValidationResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.BillingValidationResponse> {
    }

    public static class StationDataResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.StationDataResponse> {
    }

    public static class TopupVoucherResponse extends AirtimeResponse<gr.sysatix.airtime.net.models.TopupVoucherResponse> {
    }
}
