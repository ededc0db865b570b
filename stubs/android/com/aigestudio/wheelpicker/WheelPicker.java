// Stand-in for the WheelPicker library (not served here): only the members this app calls. It keeps the data and the
// selection and draws the selected item's text; a tap on the upper or lower half moves the selection up or down.
package com.aigestudio.wheelpicker;

import android.content.Context;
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
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        if (selectedItemPosition >= this.data.size()) selectedItemPosition = Math.max(0, this.data.size() - 1);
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
    protected void onDraw(Canvas canvas) {
        if (selectedItemPosition < data.size()) {
            float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(data.get(selectedItemPosition)), getWidth() / 2f, y, paint);
        }
    }
}
