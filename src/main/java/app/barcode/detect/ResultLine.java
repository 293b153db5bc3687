/*
 * Records one scan line's outcome: an index, a counts array, and two ResultPoints for the x0 and
 * x1 ends on row y. Equality and hashing use only the index. Two lines with the same index but
 * different counts or points are therefore equal and collapse to one entry in a set.
 */
package app.barcode.detect;

import com.google.zxing.ResultPoint;

/**
 * Store the result of a single scan line.
 */
public final class ResultLine {
    private final int index;

    private final int[] counts;

    private final ResultPoint[] points;

    public ResultLine(int index, int[] counts, int x0, int x1, int y) {
        this.index = index;
        // The array reference is stored as given, and getCounts returns that same array.
        this.counts = counts;
        this.points = new ResultPoint[] {
            new ResultPoint(x0, y),
            new ResultPoint(x1, y)
        };
    }

    /**
     * @return the result points.
     */
    public ResultPoint[] getPoints() {
        return points;
    }

    /**
     * @return the counts.
     */
    public int[] getCounts() {
        return counts;
    }

    /**
     * @return the index.
     */
    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResultLine)) {
            return false;
        }
        return index == ((ResultLine) o).index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
