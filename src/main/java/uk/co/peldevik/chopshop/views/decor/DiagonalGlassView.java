/*
 * Rebuilds the clip path from the view's size in onSizeChanged and applies it around child drawing
 * in dispatchDraw, so only the parts of children inside the path are drawn.
 */
package uk.co.peldevik.chopshop.views.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout whose drawing is clipped to a triangle along its right edge, giving it a diagonal cut.
 */
public class DiagonalGlassView extends LinearLayout {
    private Path mPath;

    public DiagonalGlassView(Context context) {
        this(context, null);
    }

    public DiagonalGlassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiagonalGlassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The triangle's top edge spans the right 45% of the width. For w=200, diagonalWidth=90,
        // so the corners are (110,0), (200,h) and (200,0).
        int diagonalWidth = (int) Math.round(w * 0.45);

        mPath.reset();
        mPath.moveTo(w, 0);
        mPath.moveTo(w-diagonalWidth, 0);
        mPath.lineTo(w, h);
        mPath.lineTo(w, 0);
        mPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is saved and restored so that it affects only the children's drawing and not
        // whatever the canvas draws afterwards.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
