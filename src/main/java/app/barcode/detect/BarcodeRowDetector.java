package app.barcode.detect;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

public abstract class BarcodeRowDetector
extends OneDReader {
    private final int[] patternCounts;

    private final int[] leftCounts;

    private final int[] counts;

    private final int[] rightCounts;

    private final float[] scores;

    private final float[] variances;

    /**
     * leftCounts and rightCounts are each half of patternCounts (4 of 8); scores and variances
     * match counts, 4 entries each.
     */
    protected BarcodeRowDetector() {
        patternCounts = new int[8];
        leftCounts = new int[patternCounts.length / 2];
        counts = new int[4];
        rightCounts = new int[patternCounts.length / 2];
        scores = new float[counts.length];
        variances = new float[counts.length];
    }

    /**
     * Finds the minimum value inside the specified {@code values} array and
     * reduces it by one unit in the specified {@code count} array.
     *
     * @param counts the counts array
     * @param values the values array
     */
    protected static void decrementMin(int[] counts, float[] values) {
        // values must be at least as long as counts. On a tie the earliest index wins.
        int index = 0;
        float min = values[0];

        for (int i = 1; i < counts.length; i++) {
            if (values[i] < min) {
                index = i;
                min = values[i];
            }
        }
        counts[index]--;
    }

    /**
     * Finds the maximum value inside the specified {@code values} array and
     * increases it by one unit in the specified {@code count} array.
     *
     * @param counts the counts array
     * @param values the values array
     */
    protected static void incrementMax(int[] counts, float[] values) {
        // Same length rule and earliest-index tie rule as decrementMin.
        int index = 0;
        float max = values[0];
        for (int i = 1; i < counts.length; i++) {
            if (values[i] > max) {
                index = i;
                max = values[i];
            }
        }
        counts[index]++;
    }

    /**
     * Tests if the patterns fell within acceptable boundaries.
     * That is, the share of the first two counts lies within the accepted
     * ratio and the largest count is less than ten times the smallest.
     *
     * @param counts the pattern count array to test.
     * @return {@code true} if the pattern fulfills the preconditions,
     * {@code false} otherwise.
     */
    protected static boolean isValidRatio(int[] counts) {
        // Accepted share of the first two counts is about 0.792 to 0.893. Example [4,4,1,1]: 8 of
        // 10 gives 0.8, accepted.
        final float minRatio = 19f / 24;
        final float maxRatio = 25f / 28;

        int class12 = counts[0] + counts[1];

        float ratio = (float) class12 / (class12 + counts[2] + counts[3]);
        // a NaN ratio is rejected as well
        if (!(ratio >= minRatio && ratio <= maxRatio)) {
            return false;
        }

        // ratio between the largest and the smallest count
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int c : counts) {
            if (c > max) {
                max = c;
            }
            if (c < min) {
                min = c;
            }
        }
        // All-zero counts fail here, since 0 < 0 is false. Example [4,4,1,1]: 4 < 10 passes.
        return max < min * 10;
    }

    /**
     * Returns the first pattern index under the threshold, not the one with the lowest variance,
     * so pattern order matters.
     */
    protected static int bestMatch(int[] counts, int[][] patterns)
    throws NotFoundException {
        for (int i = 0; i < patterns.length; i++) {
            if (patternMatchVariance(counts, patterns[i], 0.45f) < 0.2f) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    protected final int[] getPatternCounts() {
        return patternCounts;
    }

    protected final int[] getCounts() {
        return counts;
    }

    protected final int[] getRightCounts() {
        return rightCounts;
    }

    protected final float[] getScores() {
        return scores;
    }

    protected final int[] getLeftCounts() {
        return leftCounts;
    }

    protected final float[] getVariances() {
        return variances;
    }
}
