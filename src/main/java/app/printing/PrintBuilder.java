/*
 * PrintBuilder builds the receipt as a list of rows. The shared paint holds the current size, font
 * and alignment, and each text piece takes its own copy of it when added. openLine is the row
 * still taking text; image, space, rule and wrapped-text calls close it first. toBitmap adds up
 * the row heights, then draws each row at a running y offset onto a white bitmap of the given
 * width.
 */
package app.printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a receipt as a bitmap of a fixed width for the terminal's printer: text lines with
 * their own alignment, font and size, images, rules and blank space, stacked top to bottom.
 * Text added without ending the line stays on the same line as the text that follows it.
 */
public class PrintBuilder {

    /**
     * Line height is the text size times this, rounded up: size 20 gives 24 pixels.
     */
    private static final float LINE_SPACING = 1.2f;

    private final int width;
    private int marginLeft;
    private int marginRight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Row> rows = new ArrayList<>();
    /**
     * The row the next addText joins; null means the next text starts a new row.
     */
    private TextRow openLine;

    public PrintBuilder(int width) {
        this.width = width;
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Margins are read both when text is measured and when rows are drawn, so changing them later
     * also moves rows already added.
     */
    public void setMargins(int left, int right) {
        this.marginLeft = left;
        this.marginRight = right;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setFont(Context context, String assetPath) {
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }

    /**
     * The alignment lives in the paint, so it applies to text and images added after this call.
     */
    public PrintBuilder setAlign(Paint.Align align) {
        paint.setTextAlign(align);
        return this;
    }

    public PrintBuilder addImage(Bitmap image) {
        endLine();
        if (image != null) {
            // A null image adds nothing but still closes the open line.
            rows.add(new ImageRow(image, paint.getTextAlign()));
        }
        return this;
    }

    public void addSpace(int height) {
        endLine();
        rows.add(new SpaceRow(height));
    }

    /**
     * A horizontal rule across the printable width.
     */
    public void addLine() {
        endLine();
        rows.add(new RuleRow());
    }

    /**
     * With endLine false the next text goes on the same line, e.g. a label on the left and its
     * value on the right.
     */
    public void addText(String text, boolean endLine) {
        // Only text that would stand alone on its line is wrapped; text joining an open line is
        // never broken.
        if (openLine == null && endLine && text != null && paint.measureText(text) > printableWidth()) {
            // A whole line wider than the paper is broken rather than cut off at the edge.
            addWrappedLine(text);
            return;
        }
        // Starts a new row when the pieces would not fit side by side: with 384 printable pixels,
        // a 200-pixel label and a 250-pixel value total 450, so the value drops to the next row.
        // Null text counts as empty.
        if (openLine == null || openLine.textWidth() + paint.measureText(text == null ? "" : text) > printableWidth()) {
            // A value that would run into its label on the same line goes on the next line.
            openLine = new TextRow();
            rows.add(openLine);
        }
        // The copy fixes this piece's size, font and alignment against later setter calls.
        openLine.add(text == null ? "" : text, new Paint(paint));
        if (endLine) {
            openLine = null;
        }
    }

    /**
     * Breaks the text into lines that fit the printable width, each ending its line.
     */
    public void addWrappedText(String text) {
        endLine();
        for (String line : (text == null ? "" : text).split("\\r?\\n", -1)) {
            addWrappedLine(line);
        }
    }

    private void addWrappedLine(String line) {
        String rest = line;
        // The do-while runs at least once, so an empty line still adds one empty row; this keeps
        // the blank lines of addWrappedText.
        do {
            // The number of characters from the start of rest that fit the printable width.
            int count = paint.breakText(rest, true, printableWidth(), null);
            // If not even one character fits, the whole rest goes on one row, so the loop always
            // moves forward and ends.
            if (count <= 0) {
                count = rest.length();
            } else if (count < rest.length()) {
                // The search includes index count, so a space just past the part that fits still
                // counts. For "pay now" with 5 characters fitting, the space at 3 gives count 4:
                // "pay" on this row, "now" on the next. A space at index 0 is not used.
                int space = rest.lastIndexOf(' ', count);
                if (space > 0) {
                    count = space + 1;
                }
            }
            TextRow row = new TextRow();
            row.add(rest.substring(0, count).trim(), new Paint(paint));
            rows.add(row);
            rest = rest.substring(count);
        } while (!rest.isEmpty());
    }

    /**
     * Ends the open line, or adds an empty line when none is open.
     */
    public void newLine() {
        if (openLine != null) {
            openLine = null;
        } else {
            // An empty line is as high as a line of the current text size.
            rows.add(new SpaceRow(lineHeight(paint)));
        }
    }

    public Bitmap toBitmap() {
        endLine();
        int height = 0;
        for (Row row : rows) {
            height += row.height();
        }
        // At least one pixel high, because createBitmap rejects a zero height when there are no
        // rows.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent; white paper is painted before the rows.
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (Row row : rows) {
            row.draw(canvas, y);
            y += row.height();
        }
        return bitmap;
    }

    private void endLine() {
        openLine = null;
    }

    private int printableWidth() {
        return width - marginLeft - marginRight;
    }

    private static int lineHeight(Paint paint) {
        return (int) Math.ceil(paint.getTextSize() * LINE_SPACING);
    }

    /**
     * The anchor that drawText pairs with the paint's alignment: the middle of the printable area
     * for CENTER, the right margin edge for RIGHT.
     */
    private float xFor(Paint.Align align) {
        if (align == Paint.Align.CENTER) {
            return marginLeft + printableWidth() / 2f;
        } else if (align == Paint.Align.RIGHT) {
            return width - marginRight;
        }
        return marginLeft;
    }

    private interface Row {
        int height();

        void draw(Canvas canvas, int top);
    }

    private class TextRow implements Row {
        private final List<String> texts = new ArrayList<>();
        private final List<Paint> paints = new ArrayList<>();

        void add(String text, Paint textPaint) {
            texts.add(text);
            paints.add(textPaint);
        }

        float textWidth() {
            float sum = 0;
            for (int i = 0; i < texts.size(); i++) {
                sum += paints.get(i).measureText(texts.get(i));
            }
            return sum;
        }

        @Override
        public int height() {
            // The tallest piece sets the row's height.
            int height = 0;
            for (Paint textPaint : paints) {
                height = Math.max(height, lineHeight(textPaint));
            }
            return height;
        }

        @Override
        public void draw(Canvas canvas, int top) {
            // All pieces share one baseline set by the largest ascent, so mixed sizes line up and
            // none is cut at the top.
            float ascent = 0;
            for (Paint textPaint : paints) {
                ascent = Math.max(ascent, -textPaint.ascent());
            }
            float baseline = top + ascent;
            for (int i = 0; i < texts.size(); i++) {
                Paint textPaint = paints.get(i);
                canvas.drawText(texts.get(i), xFor(textPaint.getTextAlign()), baseline, textPaint);
            }
        }
    }

    private class ImageRow implements Row {
        private final Bitmap image;
        private final Paint.Align align;

        ImageRow(Bitmap image, Paint.Align align) {
            this.image = image;
            this.align = align;
        }

        @Override
        public int height() {
            return image.getHeight();
        }

        @Override
        public void draw(Canvas canvas, int top) {
            float left;
            if (align == Paint.Align.CENTER) {
                // Centred within the printable area, not within the whole bitmap width.
                left = marginLeft + (printableWidth() - image.getWidth()) / 2f;
            } else if (align == Paint.Align.RIGHT) {
                left = width - marginRight - image.getWidth();
            } else {
                left = marginLeft;
            }
            canvas.drawBitmap(image, left, top, null);
        }
    }

    private class RuleRow implements Row {
        @Override
        public int height() {
            // 12 pixels high, with a 2-pixel line drawn at its middle, 6 pixels down.
            return 12;
        }

        @Override
        public void draw(Canvas canvas, int top) {
            Paint rule = new Paint();
            rule.setColor(Color.BLACK);
            rule.setStrokeWidth(2);
            canvas.drawLine(marginLeft, top + 6, width - marginRight, top + 6, rule);
        }
    }

    private static class SpaceRow implements Row {
        private final int height;

        SpaceRow(int height) {
            this.height = height;
        }

        @Override
        public int height() {
            return height;
        }

        @Override
        public void draw(Canvas canvas, int top) {
        }
    }
}
