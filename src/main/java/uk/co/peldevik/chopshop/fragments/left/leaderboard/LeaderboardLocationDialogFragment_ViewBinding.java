/*
 * Binds the dialog fragment's annotated fields to views in its inflated layout and routes clicks
 * on the set-location button to onSetLocationClicked, through a listener that drops rapid repeat
 * clicks. unbind reverses this once: it clears the fragment's view fields and the button's
 * listener, and a second call throws, which is why the fragment nulls its Unbinder after use.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aigestudio.wheelpicker.WheelPicker;

import uk.co.peldevik.chopshop.R;

public class LeaderboardLocationDialogFragment_ViewBinding implements Unbinder
{
    private LeaderboardLocationDialogFragment target;

    private View view7f090380;

    public LeaderboardLocationDialogFragment_ViewBinding(LeaderboardLocationDialogFragment target, View source)
    {
        this.target = target;

        View view;
        target.textView = Utils.findRequiredViewAsType(source, R.id.leaderboardSetAreaText, "field 'textView'", TextView.class);
        target.locationPicker = Utils.findRequiredViewAsType(source, R.id.leaderboardSetArea, "field 'locationPicker'", WheelPicker.class);
        view = Utils.findRequiredView(source, R.id.leaderboardSetLocationButton, "field 'setLocationButton' and method 'onSetLocationClicked'");
        target.setLocationButton = Utils.castView(view, R.id.leaderboardSetLocationButton, "field 'setLocationButton'", Button.class);
        // The button view is kept so unbind can remove the click listener from that same view.
        view7f090380 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onSetLocationClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        LeaderboardLocationDialogFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so any later unbind fails fast instead of clearing fields
        // twice.
        this.target = null;

        target.textView = null;
        target.locationPicker = null;
        target.setLocationButton = null;

        view7f090380.setOnClickListener(null);
        view7f090380 = null;
    }
}
