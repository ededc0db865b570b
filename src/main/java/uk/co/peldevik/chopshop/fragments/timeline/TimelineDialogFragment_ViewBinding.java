/*
 * Binds the timeline dialog's header, loading overlay and two tab buttons to the fragment's
 * fields, and routes each tab's click to its handler. The two tab views are remembered here so
 * unbind can remove their listeners. Create one per inflated layout and unbind it once.
 */
package uk.co.peldevik.chopshop.fragments.timeline;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;

/**
 * Bind UI Views to member attributes
 */
public class TimelineDialogFragment_ViewBinding implements Unbinder {
    private TimelineDialogFragment target;

    /**
     * Every id is required, so a layout lacking any of them makes the lookup throw. The two tab
     * buttons are cast to SplitButton.
     */
    @UiThread
    public TimelineDialogFragment_ViewBinding(TimelineDialogFragment target, View source) {
        this.target = target;

        target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
        target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loadingOverlay, "field 'loadingOverlay'", FrameLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.activityButton, "field 'activityButton' and method 'onActivityButtonClicked'");
        target.activityButton = Utils.castView(view, R.id.activityButton, "field 'activityButton'", SplitButton.class);
        activityButtonView = view;
        // The debouncing listener filters out rapid repeat taps, so a double tap cannot call the
        // handler twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onActivityButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.followingButton, "field 'followingButton' and method 'onFollowingButtonClicked'");
        target.followingButton = Utils.castView(view, R.id.followingButton, "field 'followingButton'", SplitButton.class);
        followingButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFollowingButtonClicked();
            }
        });
    }

    /**
     * Throws if called twice. The fragment guards against that by nulling its Unbinder after the
     * first call.
     */
    @Override
    public void unbind() {
        TimelineDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerView = null;
        target.loadingOverlay = null;
        target.activityButton = null;
        target.followingButton = null;

        // Listeners are removed through the remembered views because the fragment fields were
        // nulled just above.
        activityButtonView.setOnClickListener(null);
        activityButtonView = null;
        followingButtonView.setOnClickListener(null);
        followingButtonView = null;
    }

    private View activityButtonView;
    private View followingButtonView;
}
