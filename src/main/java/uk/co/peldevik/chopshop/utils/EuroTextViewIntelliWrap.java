/*
 * Shrinks the view's width to fit its widest wrapped line. It measures normally first, which wraps
 * the text at the full available width, then adds the compound padding to the widest line's width.
 * If that is narrower than the measured width, it measures again with that width and the original
 * mode. For example, a measured width of 300 with a widest line of 180.4 and paddings of 10 each
 * gives 201, and the view is remeasured at 201.
 */
package uk.co.peldevik.chopshop.utils;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

public class EuroTextViewIntelliWrap extends EuroTextView {

    public EuroTextViewIntelliWrap(Context context) {
        super(context);
    }

    public EuroTextViewIntelliWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EuroTextViewIntelliWrap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass builds the layout whose line widths are inspected below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();
        if (null != layout) {

            // Rounding up keeps a fractional line width from being cut short, which would force an
            // extra wrap on the second pass.
            int desired = (int) Math.ceil(getMaxLineWidth(layout)) + getCompoundPaddingLeft() + getCompoundPaddingRight();

            //We only care about the width:
            if (desired < getMeasuredWidth()) {

                //Now we can just measure it a second time:
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(desired, MeasureSpec.getMode(widthMeasureSpec));
                // Height is recomputed too, because the line count can change at the new width.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            }
        }

    }

    /**
     * Returns 0 when the layout has no lines.
     */
    private float getMaxLineWidth(Layout layout) {
        float max_width = 0.0f;
        int lines = layout.getLineCount();

        for (int i = 0; i < lines; i++) {
            if (layout.getLineWidth(i) > max_width) {
                max_width = layout.getLineWidth(i);
            }
        }

        return max_width;
    }
}
