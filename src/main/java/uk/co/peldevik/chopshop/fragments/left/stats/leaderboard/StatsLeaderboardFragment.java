/*
 * Shows a leaderboard list for the active player inside a parent fragment's child back stack.
 * onCreateView inflates the layout, binds the header and list views, wires the header's left
 * button to pop the parent's child back stack, and sets up a vertical list with a row divider and
 * no item animations. The adapter is built only when StateCoordinator.awaitStateAndPlayer runs its
 * callback, and it is attached on a later pass of the list's message queue. Both of those steps
 * recheck the activity and the list, because onDestroyView nulls the bound views.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.leaderboard;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class StatsLeaderboardFragment extends Fragment implements AsyncFlowAwareFragment {
    @BindView(R.id.headerView)
    protected HeaderView headerView;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    /**
     * Holds the binding made in onCreateView. onDestroyView releases it and sets it to null, so
     * the views are never unbound twice.
     */
    protected Unbinder unbinder;

    public static StatsLeaderboardFragment newInstance() {
        StatsLeaderboardFragment fragment = new StatsLeaderboardFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_left_stats_leaderboard, viewGroup, false);

        unbinder = ButterKnife.bind(this, view);

        // Back goes to the child back stack owned by the parent fragment, and with no parent
        // nothing happens. An IllegalStateException from popping, such as one thrown after state
        // has been saved, is swallowed so the tap does nothing.
        headerView.setLeftButtonListener((View v) -> {
            final Fragment parentFragment = getParentFragment();

            if (parentFragment != null) {
                try {
                    parentFragment.getChildFragmentManager().popBackStackImmediate();
                } catch (IllegalStateException ignore) {
                }
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        DividerBetweenRowsDecoration itemDecoration = new DividerBetweenRowsDecoration(recyclerView.getContext());
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.generic_row_divider);

        // A missing divider drawable leaves the decoration's own default in place instead of
        // passing null.
        if (divider != null) {
            itemDecoration.setDrawable(divider);
        }

        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setItemAnimator(null);

        // The callback can run after the view is gone, so the activity and the list are checked
        // before the adapter is built from the active player's cid.
        StateCoordinator.awaitStateAndPlayer(() -> {
            GameActivity activity = (GameActivity) getActivity();

            if (activity == null) {
                return;
            }

            if (recyclerView != null) {
                StatsLeaderboardAdapter adapter = new StatsLeaderboardAdapter(activity.getActivePlayer().cid, recyclerView, activity);

                recyclerView.post(() -> {
                    if (recyclerView != null) {
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Always answers false, so this screen reports that it does not allow async flow presentation.
     */
    @Override
    public boolean doesAllowAsyncFlowPresentation() {
        return false;
    }
}
