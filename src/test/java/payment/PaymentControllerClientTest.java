/*
 * Checks, under Robolectric, that a PaymentControllerClient connected as client 7 passes its
 * barcode listener the content of scan responses that carry clientId 7, and not the content of
 * those that carry another clientId.
 */
package payment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.ControllerASyncResponse;

@RunWith(RobolectricTestRunner.class)
public class PaymentControllerClientTest {

    /**
     * Builds the JSON text of a barcode scanner reply with resultCode 0 and format QR_CODE. The
     * content is spliced in unescaped, so it must hold no quote or backslash.
     */
    private static ControllerASyncResponse scan(long clientId, String content) {
        return new ControllerASyncResponse("{\"controllerASyncResponse\": {\"barcodeScannerResponse\": {\"clientId\": " + clientId
                + ", \"resultCode\": \"0\", \"format\": \"QR_CODE\", \"content\": \"" + content + "\"}}}");
    }

    @Test
    public void scansForThisConnectionReachTheBarcodeListener() {
        PaymentControllerClient client = new PaymentControllerClient();
        List<String> scanned = new ArrayList<>();
        client.setBarcodeListener(response -> scanned.add(response.getContent()));
        client.onControllerConnected(7);

        client.onControllerResponse(scan(7, "P2M-0001"));
        // Client 8 differs from the connected 7, so the assertion below expects this content to be
        // left out.
        client.onControllerResponse(scan(8, "P2M-0002"));
        assertEquals(Collections.singletonList("P2M-0001"), scanned);
    }
}
