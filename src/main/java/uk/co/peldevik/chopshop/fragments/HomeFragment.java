/*
 * Hosts the home page and manages a stack of child fragments inside the container
 * R.id.centerFragmentHost. The garage list is the base entry. The garage, brand list and other
 * screens are pushed above it on the child back stack. transitionBack pops them off and makes the
 * list visible again. startOnboardingIfRequired decides whether the permission prompt or the
 * policy review must be shown, and opens an onboarding dialog if so.
 */
package uk.co.peldevik.chopshop.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.garage.BrandGarageListFragment;
import uk.co.peldevik.chopshop.fragments.garage.GarageFragment;
import uk.co.peldevik.chopshop.fragments.garage.GarageListFragment;
import uk.co.peldevik.chopshop.fragments.onboarding.OnboardingDialogFragment;
import uk.co.peldevik.chopshop.fragments.store.StoreSplashDialogFragment;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.utils.PermissionUtil;

public class HomeFragment
		extends Fragment
{

	private static final String TAG = "CS:HomeFragment";

	protected Unbinder unbinder;

	/**
	 * Base list in the host container. It is set in onViewCreated, so the transition methods below
	 * that use it must run after the view exists.
	 */
	protected GarageListFragment listFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup fragmentContainer, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View fragment = inflater.inflate(R.layout.fragment_center, fragmentContainer, false);
		unbinder = ButterKnife.bind(this, fragment);

		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The list is added only on first creation. After a restore, or when the pager attaches this
		// page again, the child manager already holds it, so it is found by tag instead.
		if (getChildFragmentManager().findFragmentByTag("CS:GarageListFragment") == null)
		{
			listFragment = new GarageListFragment();

			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.centerFragmentHost, listFragment, "CS:GarageListFragment")
					.setReorderingAllowed(true)
					.commit();
		}
		else
		{
			listFragment = (GarageListFragment)getChildFragmentManager().findFragmentByTag("CS:GarageListFragment");
		}
	}

	/**
	 * Returns true whenever onboarding is needed, even if the dialog could not be shown.
	 */
	public boolean startOnboardingIfRequired() {
		boolean needsPermissions = false;

		// Permissions are checked only from API 23 (M), where runtime permissions apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

			// The flag is saved before the dialog opens, so users are asked for permissions once
			// at most. Suppose the first launch lacks permissions: the flag becomes true, and
			// later launches skip the permission step even if permissions are still missing.
			boolean permissionsRequestedBefore = prefs.getBoolean("permissionsRequested", false);
			if (!permissionsRequestedBefore && !PermissionUtil.hasAllPermissions(getContext()))
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("permissionsRequested", true);
				editor.apply();

				needsPermissions = true;
			}
		}

		GameConfigurationState config = GameConfigurationState.getInstance();
		// Review is needed if either the privacy policy or the terms of service flag is set.
		boolean needsPolicyReview = config.accountShouldReviewPrivacyPolicy() || config.accountShouldReviewTermsOfService();

		if (!needsPermissions && !needsPolicyReview)
		{
			return false;
		}

		OnboardingDialogFragment onboardingDialog = OnboardingDialogFragment.newInstance(needsPolicyReview, needsPermissions);

		// show commits a transaction, which throws IllegalStateException once state has been
		// saved. In that case the error is logged and no dialog appears.
		try {
			FragmentManager fm = getFragmentManager();
			if (fm != null) {
				onboardingDialog.show(fm, "dialog_onboarding");
			}
		}
		catch (IllegalStateException ex) {
			Log.e(TAG, "Cannot show onboarding fragment after onSaveInstanceState has been called");
		}
		return true;
	}

	/**
	 * add keeps the list underneath, and addToBackStack lets transitionBack return to it.
	 * commitAllowingStateLoss lets the change proceed even after state has been saved.
	 */
	public void transitionToGarage(int garageId)
	{
		GarageFragment garageFragment = GarageFragment.newInstance(garageId);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
		ft.setReorderingAllowed(true);
		ft.add(R.id.centerFragmentHost, garageFragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();

		// The list is told it is hidden while the garage covers it. transitionBack restores this.
		listFragment.setUserVisibleHint(false);
	}

	/**
	 * Same stacking as transitionToGarage, but without a slide animation.
	 */
	public void transitionToBrandList() {
		BrandGarageListFragment brandList = BrandGarageListFragment.newInstance();

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setReorderingAllowed(true);
		ft.add(R.id.centerFragmentHost, brandList);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();

		listFragment.setUserVisibleHint(false);
	}

	/**
	 * The dialog is shown through a transaction that is added to the child back stack, so
	 * transitionBack also closes it.
	 */
	public void showStore(Class vehicleClass, StoreSplashDialogFragment.StorePane initialPane) {
		StoreSplashDialogFragment dialog = StoreSplashDialogFragment.newInstance(vehicleClass, initialPane);

		FragmentManager fm = getChildFragmentManager();
		if (fm != null) {
			dialog.show(fm.beginTransaction().addToBackStack(null), "dialog_store_splash");
		}
	}

	/**
	 * Returns true when an entry was popped. An IllegalStateException, raised when the pop is
	 * attempted after state has been saved, also counts as true. Either way, true tells the caller
	 * that the back press was handled here.
	 */
	public boolean transitionBack() {
		boolean didPopFragment = false;

		try {
			FragmentManager fragmentManager = getChildFragmentManager();
			if (fragmentManager.popBackStackImmediate())
			{
				didPopFragment = true;

				if (listFragment != null) {
					// Called on every successful pop, even when the restored top entry is not the
					// list.
					listFragment.setUserVisibleHintFromHistory(true);
				}
			}
		}
		catch (IllegalStateException ex) {
			didPopFragment = true;
		}

		return didPopFragment;
	}

	/**
	 * replace removes whatever is currently in the host container, the list included. Popping the
	 * entry brings it back.
	 */
	public void transitionTo(Fragment fragment, boolean animated, boolean allowStateLoss)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (animated) {
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		ft.replace(R.id.centerFragmentHost, fragment);
		ft.addToBackStack(null);

		if (allowStateLoss)
		{
			ft.commitAllowingStateLoss();
		}
		else
		{
			ft.commit();
		}
	}

	/**
	 * Stacks the fragment over the current one. commit throws if state has already been saved.
	 */
	public void presentWith(Fragment fragment, boolean animated)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (animated) {
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		ft.add(R.id.centerFragmentHost, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Adds the fragment with the slide animation, and allows state loss.
	 */
	public void slideUp(Fragment fragment) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
		ft.add(R.id.centerFragmentHost, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the ButterKnife bindings made in onCreateView.
		unbinder.unbind();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (listFragment != null) {
			listFragment.setUserVisibleHint(isVisibleToUser);
		}
	}
}
