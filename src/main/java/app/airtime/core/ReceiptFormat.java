/*
 * Turns voucher codes into amounts and formats receipt text. parseVoucherValue reads an amount
 * either from a fixed table or from a code's leading digits. formatEuro and formatAmount print
 * amounts in German number style through one NumberFormat that is created when the class loads and
 * shared by every call.
 */
package app.airtime.core;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import logging.ErrorLogger;

public class ReceiptFormat {
    private static final NumberFormat numberFormat;

    /**
     * Codes starting with "912" are matched on their first 13 characters against a fixed table,
     * and such a code with no matching entry returns 0. Any other code is read from its leading
     * digits, and a code of 3 or 4 characters or with a bad prefix returns -1.
     */
    public static double parseVoucherValue(String code) {
        double value = 0;
        if ( code.substring(0,3).equals("912")) {
            switch (StringUtils.left(code, 13)) {
                case "9120005812604": value = 5;break;
                case "9120005812611": value = 10;break;
                case "9120005812628": value = 20;break;
                case "9120005812635": value = 30;break;
                case "9120005812642": value = 40;break;
                case "9120005812659": value = 50;break;
                case "9120005812666": value = 60;break;
                case "9120005812673": value = 70;break;
                case "9120005812680": value = 80;break;
                case "9120005812697": value = 90;break;
                case "9120005812703": value = 100;break;
                case "9120005812710": value = 150;break;
                case "9120005812727": value = 200;break;
                case "9120005812734": value = 250;break;
            }
        } else {
            try {
                // The first 5 digits of the code hold the amount in cents.
                int amount = Integer.parseInt(StringUtils.stripStart(code.substring(0, 5), "0"));
                value = (double) amount / 100;
            } catch (NumberFormatException nfe) {
                ErrorLogger.debug("Unable to parse integer from code: " + code);
                return -1;
            } catch (IndexOutOfBoundsException e) {
                ErrorLogger.debug("Amount digit missing from code: " + code);
                return -1;
            }
        }
        return value;
    }

    static {
        numberFormat = NumberFormat.getNumberInstance(Locale.GERMANY);
    }

    public static String formatEuro(double euro) {
        return formatAmount(euro, true);
    }

    public static String formatAmount(double euro, boolean appendEuroSign) {
        // Both limits are set on every call so the output always has exactly two decimals, for
        // example 1234.5 becomes "1.234,50 €".
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        return numberFormat.format(euro) + (appendEuroSign ? " €" : "");
    }

    public static String padLine(String left, String right, int charsPerLine) {
        // Spaces fill the gap up to charsPerLine, so "Total" and "5,00 €" at width 20 get 9
        // spaces. If the two texts already exceed the width, repeat gets a negative count and
        // returns an empty string, so the texts are simply joined.
        return left + StringUtils.repeat(" ", charsPerLine - left.length() - right.length()) + right;
    }

    public static String md5Hex(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes());
            // Signum 1 keeps the value positive, and the zero padding restores any leading zero
            // bytes, so the result is always 32 uppercase hex digits.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }



    public static <T> T castOrNull(Object object, Class<T> type) {
        // Returns null when type is null, when object is null or when object is not an instance of
        // type.
        return type != null && type.isInstance(object) ? type.cast(object) : null;
    }


}
