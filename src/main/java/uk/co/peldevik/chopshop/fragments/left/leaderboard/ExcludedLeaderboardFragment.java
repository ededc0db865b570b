/*
 * Inflates the excluded-leaderboard layout, binds its click handler with ButterKnife, and on that
 * click asks the parent MenuFragment to swap this screen for the full leaderboard.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.MenuFragment;

/**
 * Leaderboard screen shown instead of the location flow when LocationState reports the player as
 * excluded. It explains that the player is not ranked and offers the leaderboard itself.
 */
public class ExcludedLeaderboardFragment extends Fragment
{
    /**
     * Set in onCreateView and released in onDestroyView, so the bindings are dropped together with
     * the view.
     */
    protected Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_left_leaderboard_excluded,
                container,
                false);

        unbinder = ButterKnife.bind(this,
                view);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.leaderboardTransitionButton)
    public void onLeaderboardButtonClicked()
    {
        // getParentFragment returns null once this fragment is detached, and the click then does
        // nothing.
        MenuFragment menuFragment = (MenuFragment) getParentFragment();
        if (menuFragment != null)
        {
            // Unlike MenuListFragment, which passes true as the first flag, this passes false for
            // all three.
            menuFragment.transitionTo(LeaderboardFragment.newInstance(),
                    false,
                    false,
                    false);
        }
    }
}
