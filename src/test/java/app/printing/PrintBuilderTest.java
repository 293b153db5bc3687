package app.printing;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The terminal receipt's layout rules: what shares a line and what is broken onto the next. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintBuilderTest {

    /** Lines of the terminal's receipt text that the given label and value take, as the Viva receipt lays them out. */
    private static int lines(String label, String value) {
        PrintBuilder builder = new PrintBuilder(420);
        builder.setMargins(20, 0);
        builder.setTextSize(28.0F);
        builder.setFont(RuntimeEnvironment.getApplication(), "fonts/OpenSans_SemiCondensed-Regular.ttf");
        builder.setAlign(Paint.Align.LEFT).addText(label, value == null);
        if (value != null) builder.setAlign(Paint.Align.RIGHT).addText(value, true);
        PrintBuilder one = new PrintBuilder(420);
        one.setTextSize(28.0F);
        one.addText("x", true);
        return builder.toBitmap().getHeight() / one.toBitmap().getHeight();
    }

    @Test
    public void aValueSharesItsLabelsLineOnlyWhenBothFitAndALongLineIsBroken() {
        assertEquals(1, lines("ΤΕΛΙΚΟ ΠΛΗΡΩΤΕΟ", "30,00 €"));
        assertEquals(2, lines("ΕΞΟΔΑ Δ/ΓΙΑΣ ΠΛΗΡΩΜΗΣ:", "0,50 €"));
        assertEquals(2, lines("Η κάρτα φορτώνεται στον λογαριασμό σου", null));
    }
}
