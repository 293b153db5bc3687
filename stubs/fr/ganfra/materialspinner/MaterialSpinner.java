/*
 * Stand-in for fr.ganfra.materialspinner.MaterialSpinner (fr.ganfra:material-spinner, not served
 * by Maven Central): a Spinner that shows a hint as its first row (read from app:ms_hint, so the
 * options sit at positions 1..n, as in the library's HintAdapter) and an error text under it.
 * Only the members the app calls are here.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends Spinner {

    private CharSequence hint;
    private CharSequence error;
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialSpinner(Context context) {
        super(context);
        init();
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("ms_hint".equals(attrs.getAttributeName(i))) {
                    int resId = attrs.getAttributeResourceValue(i, 0);
                    hint = resId != 0 ? context.getText(resId) : attrs.getAttributeValue(i);
                }
            }
        }
        init();
    }

    private void init() {
        errorPaint.setColor(Color.RED);
        errorPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        setWillNotDraw(false);
    }

    /**
     * With a hint, the adapter's items move one position down and position 0 is the hint.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(hint == null ? adapter : new HintAdapter(adapter));
    }

    /**
     * Null clears the error.
     */
    public void setError(CharSequence error) {
        this.error = error;
        int extra = error == null ? 0 : (int) (errorPaint.getTextSize() * 1.5f);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), extra);
        invalidate();
    }

    /**
     * Only the error text is drawn, in red at a fixed 12sp; the library also draws its underline
     * and floating label, coloured from its ms_ attributes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (error != null) {
            canvas.drawText(error.toString(), getPaddingLeft(), getHeight() - errorPaint.descent(), errorPaint);
        }
    }

    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : adapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : adapter.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(adapter.getView(0, null, parent));
            }
            return adapter.getView(position - 1, null, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(adapter.getDropDownView(0, null, parent));
            }
            return adapter.getDropDownView(position - 1, null, parent);
        }

        private View hintView(View view) {
            if (view instanceof TextView) {
                ((TextView) view).setText(hint);
                ((TextView) view).setTextColor(Color.GRAY);
            }
            return view;
        }
    }
}
