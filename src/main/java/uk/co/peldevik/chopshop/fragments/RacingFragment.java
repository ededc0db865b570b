/*
 * Hosts the racing section: RacingRootFragment is the root in R.id.racingFragmentHost, with other
 * screens stacked above it on the child back stack. The header's tab selection clears the stack
 * and pushes the chosen tab's fragment. setLoading shows or hides a loading overlay, with a fade
 * when asked.
 */
package uk.co.peldevik.chopshop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.racing.RacingChallengesFragment;
import uk.co.peldevik.chopshop.fragments.racing.RacingRootFragment;
import uk.co.peldevik.chopshop.fragments.racing.leaderboard.RacingActivityLeaderboardFragment;
import uk.co.peldevik.chopshop.fragments.racing.pursuits.RacingPursuitsFragment;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;

public class RacingFragment extends Fragment {

	protected Unbinder unbinder;

	@BindView(R.id.racingLoadingOverlay)
	protected ViewGroup loadingOverlay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup fragmentContainer, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_racing, fragmentContainer, false);
		unbinder = ButterKnife.bind(this, fragment);

		// Skipped after a restore, because the child manager already recreates the root.
		if (savedInstanceState == null)
		{
			RacingRootFragment rootFragment = new RacingRootFragment();

			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.racingFragmentHost, rootFragment)
					.commit();
		}

		return fragment;
	}

	/**
	 * Does nothing once the view is destroyed, because unbind has nulled loadingOverlay by then.
	 */
	public void setLoading(boolean isLoading, int transitionDuration) {
		if (loadingOverlay == null) {
			return;
		}

		// A transitionDuration of 0 or less switches the overlay at once. For example, 300 fades
		// it over 300 ms.
		if (transitionDuration > 0) {
			Fade fade = new Fade();
			fade.setDuration(transitionDuration);
			fade.addTarget(loadingOverlay);
			// getView is the inflated fragment_racing root. The cast assumes that root is a
			// ViewGroup.
			TransitionManager.beginDelayedTransition((ViewGroup) getView(), fade);
		}

		loadingOverlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	public void transitionTo(Fragment fragment, boolean backToRoot, boolean animated, boolean allowStateLoss) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (animated) {
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		ft.replace(R.id.racingFragmentHost, fragment);
		// When backToRoot is true, the entry is named "racing_root" so a pop by that name can
		// return to it.
		ft.addToBackStack(backToRoot? "racing_root" : null);

		if (allowStateLoss) {
			ft.commitAllowingStateLoss();
		}
		else {
			ft.commit();
		}
	}

	public void presentWith(Fragment fragment, boolean animated) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (animated) {
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		ft.add(R.id.racingFragmentHost, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void slideUp(Fragment fragment) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
		ft.add(R.id.racingFragmentHost, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * ROOT clears every back-stack entry. The root fragment was added without the back stack, so
	 * it remains.
	 */
	public void onFragmentHeaderBarDidSelectTab(RacingMenuHeaderView.Delegate source, RacingMenuHeaderView.Tab tab) {
		FragmentManager fm = getChildFragmentManager();
		try {
			if (tab == RacingMenuHeaderView.Tab.ROOT) {
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				return;
			}

			// Reset the stack (go back to root)
			if (fm.getBackStackEntryCount() != 0) {
				// popBackStack is asynchronous; the pop is queued and runs before the add
				// committed below.
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			// Push the new tab stack on to the stack
			switch (tab) {
				case CHALLENGES:
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(R.id.racingFragmentHost, new RacingChallengesFragment());
					ft.addToBackStack(null);
					ft.commit();
					break;

				case SKILLS:
					FragmentTransaction ft2 = fm.beginTransaction();
					ft2.add(R.id.racingFragmentHost, new RacingPursuitsFragment());
					ft2.addToBackStack(null);
					ft2.commit();
					break;

				case STATS:
					FragmentTransaction ft3 = fm.beginTransaction();
					ft3.add(R.id.racingFragmentHost, new RacingActivityLeaderboardFragment());
					ft3.addToBackStack(null);
					ft3.commit();
					break;
			}
		}
		catch (IllegalStateException ex) {}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

}
