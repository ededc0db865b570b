/*
 * Draws a circular progress arc that starts at the top and sweeps clockwise in proportion to a
 * percentage, with a blurred inner edge. Progress and colour come from XML attributes in the
 * constructor and can be changed later through the setters, each of which requests a redraw. The
 * arc's bounding box is recomputed on every layout.
 */
package uk.co.peldevik.chopshop.views.decor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import uk.co.peldevik.chopshop.R;

public class StatsScreenRadialProgressView extends View {
    private float progress, padding, angle, strokeWidth;
    private Paint paint;
    private RectF rect = new RectF();

    public StatsScreenRadialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // BlurMaskFilter is not supported by hardware-accelerated drawing, so the view draws on a
        // software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Read progress and colour from the XML attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StatsScreenRadialProgressView, 0, 0);

        try {
            setProgress(a.getInteger(R.styleable.StatsScreenRadialProgressView_ssrpvProgress, 0));
            init(a.getColor(R.styleable.StatsScreenRadialProgressView_ssrpvColor, Color.WHITE));
        } finally {
            a.recycle();
        }
    }

    private void init(int progressColour) {
        strokeWidth = DimensionHelper.dpToPx(getContext(), 9);
        // Half of the 9dp stroke width. It insets the arc's rect so the stroke is not cut off at
        // the view's edges.
        padding = strokeWidth / 2;
        paint = new Paint();
        paint.setColor(progressColour);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(DimensionHelper.dpToPx(getContext(), 3), BlurMaskFilter.Blur.INNER));
    }


    public void setColor(int color) {
        paint.setColor(color);
        postInvalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Converts percent to sweep degrees: 25 gives 90. Values are not clamped. A sweep of 360
        // or more draws the full circle, and a negative sweep goes counter-clockwise.
        angle = (progress / 100) * 360;
        postInvalidate();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // right-left and bottom-top are the view's own width and height, because the arc rect is
        // in local coordinates.
        rect.set(padding, padding, right-left-padding, bottom-top-padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A start angle of 270 is the top of the circle in Android's angle system, where 0 points
        // right and angles grow clockwise.
        canvas.drawArc(rect, 270, angle, false, paint);
    }
}
