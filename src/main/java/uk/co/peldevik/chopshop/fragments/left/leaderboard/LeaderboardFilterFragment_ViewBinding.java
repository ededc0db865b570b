/*
 * Connects a LeaderboardFilterFragment to its inflated view. The constructor finds each required
 * view by id, casts it into the fragment's bound fields, and sends clicks on the regional,
 * national and view buttons through debouncing listeners to the fragment's handlers. unbind,
 * called from the fragment's onDestroyView, clears those fields and listeners, and throws if it is
 * called a second time.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aigestudio.wheelpicker.WheelPicker;

import uk.co.peldevik.chopshop.R;

public class LeaderboardFilterFragment_ViewBinding implements Unbinder
{
    private LeaderboardFilterFragment target;

    /**
     * The three clickable views are kept so unbind can detach their listeners; the view button has
     * no field on the fragment.
     */
    private View view2131297115;
    private View view2131297114;
    private View view2131297120;

    public LeaderboardFilterFragment_ViewBinding(final LeaderboardFilterFragment target, View source)
    {
        this.target = target;

        View view;
        // The description names the field and method that need this view, and findRequiredView
        // uses it in its error when the id is missing.
        view = Utils.findRequiredView(source, R.id.leaderboardFilterRegionalButton, "field 'regionalButton' and method 'onRegionalButtonClicked'");
        // castView checks that the found view is a Button before it is assigned.
        target.regionalButton = Utils.castView(view, R.id.leaderboardFilterRegionalButton, "field 'regionalButton'", Button.class);
        view2131297115 = view;
        // The debouncing listener ignores clicks that come in quick succession, so a double tap
        // runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onRegionalButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.leaderboardFilterNationalButton, "field 'nationalButton' and method 'onNationalButtonClicked'");
        target.nationalButton = Utils.castView(view, R.id.leaderboardFilterNationalButton, "field 'nationalButton'", Button.class);
        view2131297114 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onNationalButtonClicked();
            }
        });
        target.filterAreaContainer = Utils.findRequiredViewAsType(source, R.id.leaderboardFilterAreaContainer, "field 'filterAreaContainer'", ViewGroup.class);
        target.filterTimeContainer = Utils.findRequiredViewAsType(source, R.id.leaderboardFilterTimeContainer, "field 'filterTimeContainer'", ViewGroup.class);
        target.filterSubTimeContainer = Utils.findRequiredViewAsType(source, R.id.leaderboardFilterSubTimeContainer, "field 'filterSubTimeContainer'", ViewGroup.class);
        target.filterArea = Utils.findRequiredViewAsType(source, R.id.leaderboardFilterArea, "field 'filterArea'", WheelPicker.class);
        target.filterTime = Utils.findRequiredViewAsType(source, R.id.leaderboardFilterTime, "field 'filterTime'", WheelPicker.class);
        target.filterSubTime = Utils.findRequiredViewAsType(source, R.id.leaderboardFilterSubTime, "field 'filterSubTime'", WheelPicker.class);
        target.filterCountryDisplay = Utils.findRequiredViewAsType(source, R.id.leaderboardFilterCountryImage, "field 'filterCountryDisplay'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.leaderboardFilterViewButton, "method 'onUpdateButtonClicked'");
        view2131297120 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onUpdateButtonClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        // Copying target to a local lets this.target be cleared first, so a repeated call throws
        // instead of clearing the fields again.
        LeaderboardFilterFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.regionalButton = null;
        target.nationalButton = null;
        target.filterAreaContainer = null;
        target.filterTimeContainer = null;
        target.filterSubTimeContainer = null;
        target.filterArea = null;
        target.filterTime = null;
        target.filterSubTime = null;
        target.filterCountryDisplay = null;

        // Detaching the listeners drops their captured reference to the fragment.
        view2131297115.setOnClickListener(null);
        view2131297115 = null;
        view2131297114.setOnClickListener(null);
        view2131297114 = null;
        view2131297120.setOnClickListener(null);
        view2131297120 = null;
    }
}
