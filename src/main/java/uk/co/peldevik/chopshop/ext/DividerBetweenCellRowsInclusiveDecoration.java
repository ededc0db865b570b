/*
 * Reserves a strip under each laid-out child of a RecyclerView and paints the drawable into it, so
 * a grid gets a line under every cell. getItemOffsets and onDraw both use the drawable's intrinsic
 * height, so the space and the painted strip match. With no drawable set, neither space nor lines
 * appear.
 */
package uk.co.peldevik.chopshop.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal divider under every cell, the last row included.
 */
public class DividerBetweenCellRowsInclusiveDecoration extends RecyclerView.ItemDecoration {
    /**
     * Reused for every child on every draw pass, so no Rect is allocated per frame.
     */
    private final Rect bounds = new Rect();
    private Drawable divider;

    public DividerBetweenCellRowsInclusiveDecoration(Context context) {
    }

    public void setDrawable(Drawable drawable) {
        this.divider = drawable;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, divider != null ? divider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Translation is added because the decorated bounds leave it out, and this lets the
            // line follow a cell while it animates.
            int bottom = bounds.bottom + Math.round(child.getTranslationY());
            int left = bounds.left + Math.round(child.getTranslationX());
            // The line spans only this cell's width, so each grid column gets its own segment;
            // bounds (0, 0, 360, 200) with height 2 give setBounds(0, 198, 360, 200).
            divider.setBounds(left, bottom - divider.getIntrinsicHeight(), left + bounds.width(), bottom);
            divider.draw(canvas);
        }
    }
}
