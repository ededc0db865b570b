/*
 * Keeps the library divider for every item except the adapter's final one, so no space is reserved
 * after the list and no trailing line is drawn. isLast makes that choice in both getItemOffsets
 * and onDraw, so spacing and drawing agree. onDraw redoes the drawing itself, along the bottom
 * edge for VERTICAL or the right edge otherwise.
 */
package uk.co.peldevik.chopshop.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * DividerItemDecoration that leaves out the divider after the last item, so dividers only appear
 * between rows.
 */
public class DividerBetweenRowsDecoration extends DividerItemDecoration {
    /**
     * Chooses in onDraw whether each divider runs along the bottom or the right edge of a child.
     */
    private final int orientation;
    private final Rect bounds = new Rect();

    public DividerBetweenRowsDecoration(Context context) {
        this(context, VERTICAL);
    }

    public DividerBetweenRowsDecoration(Context context, int orientation) {
        super(context, orientation);
        this.orientation = orientation;
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 4 and up count as last. A child with NO_POSITION, such as one
        // being removed, also counts as last, and with 0 items every child does.
        return position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The final item gets no offset, and every other item gets the superclass's divider-sized
        // offset.
        if (isLast(view, parent, state)) {
            outRect.setEmpty();
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Drawable divider = getDrawable();
        // Without a layout manager or drawable nothing is drawn, even though the offsets may
        // already be reserved.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == VERTICAL) {
                // The line follows the child's vertical translation so it moves with item
                // animations.
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // A vertical list's divider spans the parent's width inside its padding; with
                // width 1080, padding 16 each side and height 2 it covers x 16 to 1064.
                divider.setBounds(parent.getPaddingLeft(), bottom - divider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                // A horizontal list's divider sits at the child's right edge and spans the
                // parent's height inside its padding.
                int right = bounds.right + Math.round(child.getTranslationX());
                divider.setBounds(right - divider.getIntrinsicWidth(), parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
