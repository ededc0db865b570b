/*
 * Shows the items of one garage in a grid and keeps that grid in step with GarageState.
 * setGarageId reads the garage model, builds the item adapter and registers the view as a holder,
 * so that GarageState can then call onModelInvalidated and onChildrenInvalidated to refresh it;
 * dispose ends the registration. A touch listener stops the parent from intercepting at the start
 * of each gesture. It hands the gesture back on a clear sideways drag or on a further drag past
 * either scroll end. While the view is disabled, lifting a finger reports a press of the whole
 * garage.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.state.DailyTaskState;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.views.adapters.GaragePreviewItemAdapter;
import uk.co.peldevik.chopshop.views.events.GaragePreviewListener;

public class GarageItemRecyclerView extends RecyclerView implements GarageState.GarageHolder {

    protected int garageId;
    /**
     * Passed to each adapter built here, and told of presses while the view is disabled.
     */
    protected GaragePreviewListener listener;
    /**
     * Set by onModelInvalidated from whether the garage is the default one; when true the adapter
     * also gets the daily tasks.
     */
    protected boolean shouldDisplayTasks;

    public GarageItemRecyclerView(Context context) {
        this(context, null);
    }

    public GarageItemRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarageItemRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Nested scrolling is off, so the touch interception below decides when the parent may
        // take over; with no item animator, swapped adapters show no change animations.
        setHasFixedSize(true);
        setNestedScrollingEnabled(false);
        setItemAnimator(null);

        shouldDisplayTasks = false;

        // Event listening
        addOnItemTouchListener(new OnItemTouchListener() {

            /** The x distance from the tracking position on the latest tracked event. */
            private float deltaX;

            /** The y distance from the tracking position on the latest tracked event. */
            private float deltaY;

            /** The starting x position of the current motion. */
            private float startX;

            /** The starting y position of the current motion. */
            private float startY;

            /** Reference x position of the current motion. */
            private float trackingX;

            /** Reference y position of the current motion. */
            private float trackingY;

            /** The sum of the change in x position since start of current motion. */
            private float sumX;

            /** The sum of the change in y position since start of current motion. */
            private float sumY;

            /** The point (in y) to start listening to intent to exit scrolling. */
            private float haltY;

            /** The min distance in pixels before lateral motion is handed to the parent. */
            private final int checkScrollEndSize = (int) DimensionHelper.dpToPx(getContext(), 25);

            /** The extra distance in pixels needed to leave vertical scrolling. */
            private final int scrollSlop = (int) DimensionHelper.dpToPx(getContext(), 25);

            // trackingX and trackingY are set only on ACTION_DOWN, so deltaX and deltaY hold the
            // signed offset from the down point.
            private void trackDistance(MotionEvent e) {
                float lastX = e.getRawX();

                float dx = Math.abs(lastX - trackingX);
                sumX += dx;
                deltaX = lastX - trackingX;

                float lastY = e.getRawY();

                float dy = Math.abs(lastY - trackingY);
                sumY += dy;
                deltaY = lastY - trackingY;
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Claims the gesture up front so the parent cannot take it before the
                        // distance checks below decide.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);

                        startX = e.getRawX();
                        startY = e.getRawY();
                        trackingX = startX;
                        trackingY = startY;
                        sumX = 0;
                        sumY = 0;
                        // Zero means no scroll-end point has been recorded for this gesture yet.
                        haltY = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float dx = Math.abs(startX - e.getRawX());
                        float dy = Math.abs(startY - e.getRawY());
                        float maxD = Math.max(dx, dy);

                        // With 25dp at a density of 2 (50px), a move of dx 60 and dy 20 passes, so
                        // the parent may intercept and this listener stops checking.
                        if (dx > dy && maxD > checkScrollEndSize) {
                            rv.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }

                        // Update tracking
                        trackDistance(e);

                        if (Math.abs(this.deltaY) > checkScrollEndSize) {
                            // Get current scroll information for intent checking
                            int offset = rv.computeVerticalScrollOffset();

                            // A positive deltaY means the finger moved down, pulling content
                            // toward the top; an offset of 0 means the list is already at the top.
                            if (this.deltaY > 0) {
                                // Scrolling UP
                                if (offset <= 0) {
                                    // haltY keeps the offset at which the edge was first met; it
                                    // is never 0 here because deltaY already exceeds the
                                    // threshold.
                                    if (haltY == 0) haltY = this.deltaY;

                                    // With both sizes at 50px, the edge is met at deltaY 55, so
                                    // haltY is 55 and the gesture is handed over once deltaY
                                    // passes 105. Returning true sends the rest of the gesture to
                                    // this listener's empty onTouchEvent, so the list stops
                                    // scrolling while the parent may intercept.
                                    if (this.deltaY > haltY + scrollSlop) {
                                        rv.getParent().requestDisallowInterceptTouchEvent(false);
                                        return true;
                                    }
                                }
                            } else if (this.deltaY < 0) {
                                // Scrolling DOWN
                                int range = rv.computeVerticalScrollRange();

                                // Offset plus visible extent reaching the range means the last
                                // rows are shown; here haltY and deltaY are negative, so the slop
                                // is subtracted.
                                if (offset + rv.computeVerticalScrollExtent() >= range) {
                                    if (haltY == 0) haltY = this.deltaY;

                                    if (this.deltaY < haltY - scrollSlop) {
                                        rv.getParent().requestDisallowInterceptTouchEvent(false);
                                        return true;
                                    }
                                }
                            }
                        }
                        break;

                    // While the view is disabled, each ACTION_UP that reaches here counts as a
                    // press with no distance check, so the whole list acts as one tappable garage.
                    case MotionEvent.ACTION_UP:
                        // Handle touch on press
                        if (!rv.isEnabled() && listener != null)
                            listener.onGaragePressed(garageId);

                        rv.getParent().requestDisallowInterceptTouchEvent(false);
                        trackDistance(e);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        rv.getParent().requestDisallowInterceptTouchEvent(false);
                        trackDistance(e);
                        break;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Not implemented
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                // Not implemented
            }
        });
    }

    /**
     * The model is read before the children because onChildrenInvalidated chooses the adapter
     * contents from shouldDisplayTasks. Registering last means change callbacks start only after
     * the initial load.
     */
    public void setGarageId(int garageId) {
        this.garageId = garageId;

        onModelInvalidated();
        onChildrenInvalidated();

        GarageState.getInstance().registerHolder(garageId, this);
    }

    public void setListener(GaragePreviewListener listener) {
        this.listener = listener;

        // Any set adapter is cast to GaragePreviewItemAdapter; if none is set yet,
        // onChildrenInvalidated applies the listener when it builds one.
        GaragePreviewItemAdapter adapter = (GaragePreviewItemAdapter) getAdapter();

        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    public void dispose() {
        // Uses the current garageId, so it undoes the registration made by the latest setGarageId.
        GarageState.getInstance().unregisterHolder(garageId, this);
    }

    @Override
    public void onModelInvalidated() {
        // The adapter is not rebuilt here, so a change only shows after the next
        // onChildrenInvalidated.
        shouldDisplayTasks = GarageState.getInstance().getGarage(garageId).isDefault();
    }

    @Override
    public void onChildrenInvalidated() {
        ArrayList<GarageItem> items = GarageState.getInstance().getItemsInGarage(garageId);
        List tasks = shouldDisplayTasks ? DailyTaskState.getInstance().getTasksForGarage() : Collections.emptyList();
        final GaragePreviewItemAdapter adapter = new GaragePreviewItemAdapter(garageId, items, tasks, listener);

        // The adapter is built on the calling thread, but it is attached on the main thread
        // because views are changed there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Reads listener when the post runs, so a listener set after the adapter was built
                // still reaches it.
                adapter.setListener(listener);
                if (getAdapter() == null) {
                    setAdapter(adapter);
                } else {
                    // Cache 'on screen' child views to avoid gaps in the display.
                    GridLayoutManager layout = (GridLayoutManager)getLayoutManager();

                    // Needs a GridLayoutManager. With positions 3 to 8 visible, six positions are
                    // checked, and each capture holder found is moved to the new adapter.
                    int firstVisible = layout.findFirstVisibleItemPosition();
                    int lastVisible = layout.findLastVisibleItemPosition();

                    if (firstVisible != RecyclerView.NO_POSITION) {
                        for (int i = firstVisible; i <= lastVisible; i++) {
                            RecyclerView.ViewHolder rawVH = findViewHolderForAdapterPosition(i);

                            if (rawVH != null && rawVH instanceof GaragePreviewItemAdapter.CaptureViewHolder) {
                                GaragePreviewItemAdapter.CaptureViewHolder vh = (GaragePreviewItemAdapter.CaptureViewHolder)rawVH;

                                if (vh != null) {
                                    vh.moveToAdapter(adapter);
                                }
                            }
                        }
                    }

                    // False keeps the current views instead of removing and recycling them, so
                    // visible items stay on screen while they rebind.
                    swapAdapter(adapter, false);
                }
            }
        });
    }

    @Override
    public void onModelDestroyed() {
        // Not implemented
    }
}
