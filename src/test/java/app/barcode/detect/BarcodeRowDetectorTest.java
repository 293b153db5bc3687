/*
 * JUnit test of BarcodeRowDetector's static helpers for four-count finder patterns. It checks the
 * ratio test, nudging counts toward a target, choosing the nearest known pattern, and equality of
 * Pair and ResultLine.
 */
package app.barcode.detect;

import static org.junit.Assert.*;

import com.google.zxing.NotFoundException;

import org.junit.Test;

public class BarcodeRowDetectorTest {

    @Test
    public void finderPatternScoring() throws Exception {
        assertTrue(BarcodeRowDetector.isValidRatio(new int[] {4, 4, 1, 1}));
        assertFalse(BarcodeRowDetector.isValidRatio(new int[] {1, 1, 1, 1}));
        assertFalse(BarcodeRowDetector.isValidRatio(new int[] {9, 9, 1, 1}));
        assertFalse(BarcodeRowDetector.isValidRatio(new int[] {10, 9, 1, 4}));
        assertFalse(BarcodeRowDetector.isValidRatio(new int[] {0, 0, 0, 0}));

        // As these expectations show, decrementMin lowers the count at the smallest target entry
        // and incrementMax raises the count at the largest, taking the first index on ties. Here
        // 5,5,5,5 becomes 6,4,5,5.
        int[] counts = {5, 5, 5, 5};
        BarcodeRowDetector.decrementMin(counts, new float[] {3, 1, 1, 2});
        BarcodeRowDetector.incrementMax(counts, new float[] {3, 1, 3, 2});
        assertArrayEquals(new int[] {6, 4, 5, 5}, counts);

        int[][] patterns = {{1, 1, 1, 1}, {3, 1, 1, 1}, {7, 2, 2, 2}};
        assertEquals(1, BarcodeRowDetector.bestMatch(new int[] {7, 2, 2, 2}, patterns));
        assertEquals(0, BarcodeRowDetector.bestMatch(new int[] {5, 5, 5, 5}, patterns));
        try {
            // Counts too far from every pattern throw NotFoundException instead of returning an
            // index.
            BarcodeRowDetector.bestMatch(new int[] {1, 9, 1, 9}, patterns);
            fail();
        } catch (NotFoundException expected) {
        }

        assertEquals(new Pair(1, 2), new Pair(1, 2));
        assertNotEquals(new Pair(1, 2), new Pair(2, 1));
        // These two lines differ in their middle three arguments yet are equal, while a different
        // first argument makes them unequal.
        assertEquals(new ResultLine(3, new int[] {1}, 0, 5, 9), new ResultLine(3, new int[] {2}, 1, 6, 9));
        assertNotEquals(new ResultLine(3, counts, 0, 5, 9), new ResultLine(4, counts, 0, 5, 9));
    }
}
