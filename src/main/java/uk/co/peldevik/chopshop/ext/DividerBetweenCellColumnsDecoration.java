/*
 * Adds vertical dividers between grid columns. getItemOffsets reserves a right-hand gap as wide as
 * the divider for each cell outside the last column, and onDraw paints the divider into that gap.
 * Both use hasDivider, so the reserved space and the drawing always agree. A divider must be set
 * with setDrawable before anything appears.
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
 * Vertical dividers between the columns of a grid of spanCount columns, none after the last
 * column.
 */
public class DividerBetweenCellColumnsDecoration extends RecyclerView.ItemDecoration {
    /**
     * Must be positive, since positions are taken modulo it.
     */
    private final int spanCount;
    private final Rect bounds = new Rect();
    /**
     * While null, no space is reserved and nothing is drawn.
     */
    private Drawable divider;

    public DividerBetweenCellColumnsDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public void setDrawable(Drawable drawable) {
        this.divider = drawable;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // With spanCount 3, positions 0, 1, 3 and 4 get a divider, but 2 and 5 do not. Views
        // without an adapter position, such as ones being removed, get none.
        return divider != null && position != RecyclerView.NO_POSITION && position % spanCount != spanCount - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, hasDivider(view, parent) ? divider.getIntrinsicWidth() : 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding the child's translation makes the divider follow the cell during item
            // animations.
            int right = bounds.right + Math.round(child.getTranslationX());
            int top = bounds.top + Math.round(child.getTranslationY());
            // The divider fills the gap at the right edge of the cell's decorated bounds, over the
            // cell's full height.
            divider.setBounds(right - divider.getIntrinsicWidth(), top, right, top + bounds.height());
            divider.draw(canvas);
        }
    }
}
