package app.text;

import android.text.TextUtils;

import app.airtime.core.TextWrapper;

/**
 * Wraps receipt text to the printer's column width.
 */
public class LineWrapper {

    /**
     * The pieces of text, each at most width characters, joined with "\r\n".
     */
    public static String wrap(String text, int width) {
        return TextUtils.join("\r\n", TextWrapper.wrapText(text, width));
    }
}
