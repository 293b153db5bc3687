/*
 * Round-trips response models through a Parcel and compares each copy with its original. Each
 * sample JSON is parsed with Gson, written with writeToParcel and read back through the class's
 * CREATOR, and then both objects are serialised to JSON again. Equal strings mean every field Gson
 * serialises survived the parcel. One sample is reused across several response classes.
 */
package gr.sysatix.airtime.net.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.sysatix.airtime.net.models.products.Product;

/**
 * Server responses as the back-end sends them (JSON read with Gson), and each one's copy made
 * through a Parcel, which must hold the same values.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParcelTest {

    /**
     * One instance parses the samples and also serialises originals and copies for comparison.
     */
    private static final Gson GSON = new Gson();

    /**
     * A wallet-style sample read by three response classes; Gson ignores keys a class does not
     * declare, and the two nested objects exercise nested fields.
     */
    private static final String WALLET = "{\"errorCode\":3,\"errorMessage\":\"E3-Retry\",\"firstName\":\"Demo\","
            + "\"iDExpire\":\"31/12/2030\",\"iDNumber\":\"AB1\",\"iDType\":\"ID\",\"lastName\":\"Customer\",\"currency\":\"978\","
            + "\"merchantId\":\"345678\",\"operationId\":\"op1\",\"extSysData\":\"ext\",\"merchantInfo\":\"Shop\",\"targetRefId\":\"987\","
            + "\"totalAmount\":12,\"totalFee\":\"1\",\"amount\":\"11\",\"refcode\":42,\"date\":\"16/12/2026\",\"time\":\"20:30\","
            + "\"trefcode\":\"T1\",\"productDescr\":\"Okto\",\"extraInfo3\":\"x3\",\"beneficiaryInfo\":{\"firstName\":\"Demo\"},\"other\":{\"merchantInfo\":\"Shop\"}}";

    /**
     * A booking with two tickets, so the array handling in the parcel code is covered.
     */
    private static final String BOOKING = "{\"amount\":\"10.00\",\"event\":\"Concert\",\"reservation\":\"R1\",\"time\":\"21:00\","
            + "\"requestType\":\"payment\",\"venue\":\"Hall\",\"tickets\":[{\"area\":\"A\",\"barcode\":\"R1-1\",\"seat\":\"1\"},"
            + "{\"area\":\"A\",\"barcode\":\"R1-2\",\"seat\":\"2\"}],\"fee\":\"0.00\"}";

    private static <T extends Parcelable> T copy(T original, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Without rewinding to 0, createFromParcel would start reading at the end of the written
        // data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The copy is built by now, so the parcel goes back to the pool.
        parcel.recycle();
        return copy;
    }

    private static <T extends Parcelable> void assertSurvivesParcel(T original, Parcelable.Creator<T> creator) {
        // Comparing Gson output checks every serialised field, nested ones included, rather than
        // relying on each class's equals.
        assertEquals(GSON.toJson(original), GSON.toJson(copy(original, creator)));
    }

    @Test
    public void walletResponsesSurviveParcel() {
        assertSurvivesParcel(GSON.fromJson(WALLET, BetssonResponse.class), BetssonResponse.CREATOR);
        assertSurvivesParcel(GSON.fromJson(WALLET, CashtoCodeOktoResponse.class), CashtoCodeOktoResponse.CREATOR);
        assertSurvivesParcel(GSON.fromJson(WALLET, NoviCashResponse.class), NoviCashResponse.CREATOR);
        // A receipt's copy is built from four values and has no totalAmount.
        assertSurvivesParcel(new BetssonResponse("11", "16/12/2026", "20:30", 42), BetssonResponse.CREATOR);
        assertSurvivesParcel(new CashtoCodeOktoResponse("11", "16/12/2026", "20:30", 42), CashtoCodeOktoResponse.CREATOR);
        assertSurvivesParcel(new NoviCashResponse("11", "16/12/2026", "20:30", 42), NoviCashResponse.CREATOR);
    }

    @Test
    public void ticketResponsesKeepTheirTicketsThroughParcel() {
        Ticket365Responce booking = GSON.fromJson(BOOKING, Ticket365Responce.class);
        // Gson fills the array in order, so the second ticket carries barcode R1-2.
        assertEquals("R1-2", booking.tickets[1].barcode);
        assertSurvivesParcel(booking, Ticket365Responce.CREATOR);
        // The same booking JSON is also read by two other response classes.
        assertSurvivesParcel(GSON.fromJson(BOOKING, Ticket365OnlineResponse.class), Ticket365OnlineResponse.CREATOR);
        assertSurvivesParcel(GSON.fromJson(BOOKING, TopupVoucherResponse.class), TopupVoucherResponse.CREATOR);
    }

    @Test
    public void cashtoCodeCurrencyIsReadFromTheSampleKey() {
        // Both the "curency" key and the "currency" key fill the currency field.
        assertEquals("978", GSON.fromJson("{\"curency\":\"978\"}", CashtoCodeOktoResponse.class).currency);
        assertEquals("978", GSON.fromJson("{\"currency\":\"978\"}", CashtoCodeOktoResponse.class).currency);
    }

    @Test
    public void productKeepsMerchantInfoThroughParcel() {
        // Built by hand; only the fields set here are compared after the copy.
        Product product = new Product();
        product.name = "Okto Cash";
        // The escaped ampersand must come back from the parcel unchanged.
        product.merchantInfo = "Okto Cash&amp;345678";
        product.actionKey = "Cash2Code_Payment";
        Product copy = copy(product, Product.CREATOR);
        assertEquals("Okto Cash&amp;345678", copy.merchantInfo);
        assertEquals("Cash2Code_Payment", copy.actionKey);
    }
}
