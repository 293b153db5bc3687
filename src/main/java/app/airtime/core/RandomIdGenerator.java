/*
 * Returns the decimal text of a random int, which can be negative and can repeat between calls.
 */
package app.airtime.core;

import java.util.Random;

public class RandomIdGenerator {
    public static String generateRandomId() {
        Random random = new Random();
        return String.valueOf(random.nextInt());
    }
}
