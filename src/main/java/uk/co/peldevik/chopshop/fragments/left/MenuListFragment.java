package uk.co.peldevik.chopshop.fragments.left;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.fragments.left.dealership.DealershipListFragment;
import uk.co.peldevik.chopshop.fragments.left.leaderboard.ExcludedLeaderboardFragment;
import uk.co.peldevik.chopshop.fragments.left.leaderboard.LeaderboardFragment;
import uk.co.peldevik.chopshop.fragments.left.leaderboard.UnplacedLeaderboardFragment;
import uk.co.peldevik.chopshop.fragments.left.settings.SettingsFragment;
import uk.co.peldevik.chopshop.fragments.left.stats.StatsFragment;
import uk.co.peldevik.chopshop.fragments.left.wantedlist.WantedListFragment;
import uk.co.peldevik.chopshop.fragments.permissions.PermissionsDialogFragment;
import uk.co.peldevik.chopshop.state.LocationState;

/**
 * Root of the Menu tab: one button per Menu screen. Screens open over it in MenuFragment's host,
 * named menu_root so their headers can pop back to this list.
 */
public class MenuListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_menu_list, container, false);

        view.findViewById(R.id.menuDealershipsButton).setOnClickListener(v -> transitionTo(new DealershipListFragment()));
        view.findViewById(R.id.menuLeaderboardButton).setOnClickListener(v -> transitionTo(leaderboardForLocation()));
        view.findViewById(R.id.menuLogbookButton).setOnClickListener(v -> transitionTo(new StatsFragment()));
        view.findViewById(R.id.menuWantedListButton).setOnClickListener(v -> transitionTo(new WantedListFragment()));
        view.findViewById(R.id.menuSettingsButton).setOnClickListener(v -> transitionTo(SettingsFragment.newInstance(0)));
        // The permissions screen is a dialog; its inflate assumes no container, so it is shown
        // rather than placed in the host.
        view.findViewById(R.id.menuPermissionsButton).setOnClickListener(v ->
                PermissionsDialogFragment.newInstance().show(getChildFragmentManager(), "permissions_dialog"));

        return view;
    }

    /**
     * Excluded players get the excluded screen, players without an area the location flow, and
     * everyone else the leaderboard.
     */
    private Fragment leaderboardForLocation() {
        LocationState locationState = LocationState.getInstance();

        if (locationState.isExcluded()) {
            return new ExcludedLeaderboardFragment();
        }

        if (locationState.getAreaId() == 0) {
            return UnplacedLeaderboardFragment.newInstance();
        }

        return LeaderboardFragment.newInstance();
    }

    private void transitionTo(Fragment fragment) {
        MenuFragment menu = (MenuFragment) getParentFragment();

        if (menu != null) {
            menu.transitionTo(fragment, true, false, false);
        }
    }
}
