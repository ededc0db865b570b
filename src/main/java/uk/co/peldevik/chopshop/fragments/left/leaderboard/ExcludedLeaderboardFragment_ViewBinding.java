/*
 * Connects an ExcludedLeaderboardFragment to its inflated view. The constructor finds the
 * leaderboard transition button and sends its clicks, through a debouncing listener, to the
 * fragment's onLeaderboardButtonClicked. unbind removes that link again, and it may run only once
 * per binding.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class ExcludedLeaderboardFragment_ViewBinding implements Unbinder
{
    private ExcludedLeaderboardFragment target;

    /**
     * Kept so unbind can detach the listener; set in the constructor and cleared in unbind.
     */
    private View view2131297159;

    public ExcludedLeaderboardFragment_ViewBinding(final ExcludedLeaderboardFragment target, View source)
    {
        this.target = target;

        View view;
        // findRequiredView fails if the layout lacks this id, and the description names the method
        // that needed it.
        view = Utils.findRequiredView(source, R.id.leaderboardTransitionButton, "method 'onLeaderboardButtonClicked'");
        view2131297159 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onLeaderboardButtonClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        // A second call finds target already null and throws.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        view2131297159.setOnClickListener(null);
        view2131297159 = null;
    }
}
