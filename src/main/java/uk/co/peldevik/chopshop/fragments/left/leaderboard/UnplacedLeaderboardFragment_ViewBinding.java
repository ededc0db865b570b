/*
 * Attaches the placeholder leaderboard fragment's annotated fields to views in its inflated
 * layout, failing on a missing or wrongly typed view. It wires the permission and transition
 * buttons to onReviewPermissionsClicked and onLeaderboardClicked through listeners that drop rapid
 * repeat clicks. The two button views are kept in fields so unbind can clear their listeners after
 * nulling all seven view fields on the fragment. unbind works once, since target is cleared first
 * and a repeat call throws.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class UnplacedLeaderboardFragment_ViewBinding implements Unbinder
{
    private UnplacedLeaderboardFragment target;

    private View view7f090362;
    private View view7f090387;

    public UnplacedLeaderboardFragment_ViewBinding(UnplacedLeaderboardFragment target, View source)
    {
        this.target = target;

        View view;
        target.headerView = Utils.findRequiredViewAsType(source, R.id.unplacedLeaderboardHeaderView, "field 'headerView'", HeaderView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.leaderboardInfoTitle, "field 'title'", TextView.class);
        target.infoLine1 = Utils.findRequiredViewAsType(source, R.id.leaderboardInfoCardLine1, "field 'infoLine1'", TextView.class);
        target.infoLine2 = Utils.findRequiredViewAsType(source, R.id.leaderboardInfoCardLine2, "field 'infoLine2'", TextView.class);
        // One lookup serves both the field and the click binding, so the description names both
        // for the error raised if the view is missing.
        view = Utils.findRequiredView(source, R.id.leaderboardInfoButton, "field 'permissionButton' and method 'onReviewPermissionsClicked'");
        target.permissionButton = Utils.castView(view, R.id.leaderboardInfoButton, "field 'permissionButton'", Button.class);
        view7f090362 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onReviewPermissionsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.leaderboardTransitionButton, "field 'transitionButton' and method 'onLeaderboardClicked'");
        target.transitionButton = Utils.castView(view, R.id.leaderboardTransitionButton, "field 'transitionButton'", Button.class);
        view7f090387 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onLeaderboardClicked();
            }
        });
        // The spinner has no click listener, so no view reference is kept for it.
        target.spinner = Utils.findRequiredViewAsType(source, R.id.leaderboardInfoSpinner, "field 'spinner'", ProgressBar.class);
    }

    @Override
    public void unbind()
    {
        UnplacedLeaderboardFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.headerView = null;
        target.title = null;
        target.infoLine1 = null;
        target.infoLine2 = null;
        target.permissionButton = null;
        target.transitionButton = null;
        target.spinner = null;

        // Listeners are removed from the stored views so those views no longer hold this binding
        // and, through it, the fragment.
        view7f090362.setOnClickListener(null);
        view7f090362 = null;
        view7f090387.setOnClickListener(null);
        view7f090387 = null;
    }
}
