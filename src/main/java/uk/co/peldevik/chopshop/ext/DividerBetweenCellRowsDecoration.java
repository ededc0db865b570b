/*
 * Adds horizontal dividers below every cell outside the last grid row. getItemOffsets reserves a
 * bottom gap as tall as the divider, and onDraw paints the divider into it. Both call hasDivider,
 * so spacing and drawing agree. The last row is worked out from the adapter's item count in
 * RecyclerView.State, so it moves as items are added or removed.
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
 * Horizontal dividers under each cell of a grid of spanCount columns, none under the last row.
 */
public class DividerBetweenCellRowsDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final Rect bounds = new Rect();
    private Drawable divider;

    public DividerBetweenCellRowsDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public void setDrawable(Drawable drawable) {
        this.divider = drawable;
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Integer division gives the first position of the last row. With 7 items and 3 columns,
        // (6/3)*3 = 6, so positions 0 to 5 get a divider. With no items, Java's truncation toward
        // zero gives 0, so no position qualifies.
        int lastRowStart = ((state.getItemCount() - 1) / spanCount) * spanCount;
        return divider != null && position != RecyclerView.NO_POSITION && position < lastRowStart;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only a bottom inset is reserved, the height of the divider.
        outRect.set(0, 0, 0, hasDivider(view, parent, state) ? divider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // The child's translation is added so the divider follows the cell during item
            // animations.
            int bottom = bounds.bottom + Math.round(child.getTranslationY());
            int left = bounds.left + Math.round(child.getTranslationX());
            // The divider spans the cell's full decorated width along the bottom of the reserved
            // gap.
            divider.setBounds(left, bottom - divider.getIntrinsicHeight(), left + bounds.width(), bottom);
            divider.draw(canvas);
        }
    }
}
