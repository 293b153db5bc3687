/*
 * Holds an immutable pair of int values, x and y; two pairs are equal only when both values match.
 */
package app.barcode.detect;

public class Pair {
    private final int x;

    private final int y;

    public Pair(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getY() {
        return y;
    }

    public final int getX() {
        return x;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        return x == ((Pair) o).x && y == ((Pair) o).y;
    }

    @Override
    public final int hashCode() {
        // Equal pairs always hash alike, but swapped values collide: (1,2) and (2,1) both hash to
        // 1^2 = 3.
        return x ^ y;
    }

    @Override
    public final String toString() {
        // Renders x=3, y=4 as 3(4).
        return x + "(" + y + ')';
    }
}
