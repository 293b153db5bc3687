/*
 * Robolectric test of the receipt helpers in ReceiptFormat and of how BaseDataResponse reads a
 * server error. It covers voucher values, euro amounts with a dot for thousands and a comma for
 * decimals, and padding two strings to a width.
 */
package app.airtime.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.sysatix.airtime.net.models.BaseDataResponse;

@RunWith(RobolectricTestRunner.class)
public class ReceiptFormatTest {

    @Test
    public void paysafeVoucherValueComesFromTableOrLeadingCents() {
        // The first code matches a table entry worth 50. The next two share its leading digits but
        // match no entry, and they give 0 rather than falling back to the cents rule.
        assertEquals(50, ReceiptFormat.parseVoucherValue("9120005812659123"), 0);
        assertEquals(0, ReceiptFormat.parseVoucherValue("9129999999999"), 0);
        assertEquals(0, ReceiptFormat.parseVoucherValue("912345"), 0);
        assertEquals(25.5, ReceiptFormat.parseVoucherValue("02550123456789"), 0);
        // Input that is not numeric gives -1, which keeps it apart from a valid zero.
        assertEquals(-1, ReceiptFormat.parseVoucherValue("AB12"), 0);
    }

    @Test
    public void amountsArePaddedAndFormattedInGreekStyle() {
        assertEquals("1.234,50 €", ReceiptFormat.formatEuro(1234.5));
        // The gap is filled with spaces up to the width: A, three spaces and B make five
        // characters. When the text is already longer than the width, nothing is cut.
        assertEquals("A   B", ReceiptFormat.padLine("A", "B", 5));
        assertEquals("AB", ReceiptFormat.padLine("AB", "", 1));
    }

    @Test
    public void serverErrorShowsTextBetweenDashAndColon() {
        BaseDataResponse failed = new Gson().fromJson(
                "{\"errorCode\":12,\"errorMessage\":\"E12-Low balance: retry\"}", BaseDataResponse.class);
        assertTrue(!failed.isSuccessful());
        // The leading code and everything from the colon onward are dropped.
        assertEquals("Low balance", failed.getErrorMessage());
        BaseDataResponse ok = new Gson().fromJson("{\"errorCode\":0}", BaseDataResponse.class);
        assertTrue(ok.isSuccessful());
    }
}
