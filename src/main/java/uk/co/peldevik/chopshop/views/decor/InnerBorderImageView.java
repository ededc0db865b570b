/*
 * Draws a border of configurable width and colour over the image after the view's own content has
 * been drawn. Size and colour are read from styled XML attributes once, at construction. They are
 * kept in a single Paint that every border line uses.
 */
package uk.co.peldevik.chopshop.views.decor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import uk.co.peldevik.chopshop.R;

public class InnerBorderImageView extends AppCompatImageView {
    Paint borderPaint;

    public InnerBorderImageView(@NonNull Context context) {
        this(context, null);
    }

    public InnerBorderImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerBorderImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sharedStyleInit(context, attrs);
    }

    private void sharedStyleInit(final Context context, final AttributeSet attrs) {
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InnerBorderImageView, 0, 0);

        final int borderSize;
        final int borderColour;

        try {
            // Both attributes default to 0. Colour 0 is fully transparent, so without
            // ibivBorderColor no border is visible.
            borderSize = attributes.getDimensionPixelSize(R.styleable.InnerBorderImageView_ibivBorderSize, 0);
            borderColour = attributes.getColor(R.styleable.InnerBorderImageView_ibivBorderColor, 0);
        } finally {
            // The TypedArray must be recycled even if reading an attribute throws, which is why
            // this sits in a finally block.
            attributes.recycle();
        }

        borderPaint = new Paint();
        borderPaint.setColor(borderColour);
        borderPaint.setStrokeWidth(borderSize);
    }


    /**
     * dispatchDraw runs after the image has been drawn in onDraw, so the border paints on top of
     * it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Strokes are centred on their line. The top, left and bottom borders sit on the edges
        // with half the stroke outside the bounds. The right border is moved in by half the stroke
        // width so it stays inside: a 4px border on a 100px-wide view is drawn at x=98.
        int w = getWidth();
        int h = getHeight();

        // Top border
        canvas.drawLine(0, 0, w, 0, borderPaint);

        // Left border
        canvas.drawLine(0, 0, 0, h, borderPaint);

        // Right border
        canvas.drawLine(w - (borderPaint.getStrokeWidth() / 2), h, w - (borderPaint.getStrokeWidth() / 2), 0, borderPaint);

        // Bottom border
        canvas.drawLine(0, h, w, h, borderPaint);
    }
}
