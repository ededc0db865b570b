// Stand-in for the WheelPicker library (not served here): only the members this app calls. It keeps the data and the
// selection and draws the selected item's text between its neighbours (three rows, the wrap_content height); a tap on the
// upper or lower half moves the selection up or down.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private static final int ROWS = 3;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int selectedItemPosition;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The theme's text colour, so the rows read on the app's dark screens.
        TypedArray colours = context.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        paint.setColor(colours.getColor(0, Color.BLACK));
        colours.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        if (selectedItemPosition >= this.data.size()) selectedItemPosition = Math.max(0, this.data.size() - 1);
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position, boolean animated) {
        selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            int position = selectedItemPosition + (event.getY() < getHeight() / 2f ? -1 : 1);
            if (position >= 0 && position < data.size()) {
                selectedItemPosition = position;
                invalidate();
                if (listener != null) listener.onItemSelected(this, data.get(position), position);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (Object item : data) width = Math.max(width, (int) Math.ceil(paint.measureText(String.valueOf(item))));
        int height = rowHeight() * ROWS;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private int rowHeight() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.bottom - metrics.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The selected item in the middle row, its neighbours fainter above and below.
        float middle = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int offset = -(ROWS / 2); offset <= ROWS / 2; offset++) {
            int position = selectedItemPosition + offset;
            if (position < 0 || position >= data.size()) continue;
            paint.setAlpha(offset == 0 ? 255 : 96);
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, middle + offset * rowHeight(), paint);
        }
    }
}
