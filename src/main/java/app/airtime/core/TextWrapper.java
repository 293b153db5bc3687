/*
 * Word-wraps text on spaces and returns the lines as an array.
 */
package app.airtime.core;

import java.util.StringTokenizer;

public class TextWrapper {
    // Splits text into lines of at most len characters, breaking words longer than a line
    public static String[] wrapText(String text, int len) {
        StringTokenizer tokenizer = new StringTokenizer(text, " ");
        StringBuilder output = new StringBuilder(text.length());
        // Characters already placed on the current line, counting each token's trailing space.
        int index = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            while (token.length() > len) {
                // A previous token of exactly len characters leaves index at len + 1, so the split
                // starts on a fresh line.
                if (index > len) {
                    output.append("\n");
                    index = 0;
                }
                // The first piece fills only the room left on the current line: wrapping "ab
                // cdefgh" at 4 gives "ab c", then "defg", then "h ".
                output.append(token.substring(0, len - index) + "\n");
                token = token.substring(len - index);
                index = 0;
            }
            // wrapText("hello world", 5) puts "hello " on one line, then starts "world " on a new
            // one because 6 + 5 exceeds 5.
            if (index + token.length() > len) {
                output.append("\n");
                index = 0;
            }
            output.append(token + " ");
            index += token.length() + " ".length();
        }
        // Lines that end with a whole word keep its trailing space, and empty text yields a single
        // empty string.
        return output.toString().split("\n");
    }
}
