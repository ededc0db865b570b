/*
 * Hosts the left menu, with MenuListFragment as its root in R.id.leftMenuFragmentHost and further
 * screens stacked above it on the child back stack. transitionTo replaces the current screen,
 * while presentWith and slideUp add a screen on top of it.
 */
package uk.co.peldevik.chopshop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.left.MenuListFragment;

public class MenuFragment extends Fragment {
	
	protected Unbinder unbinder;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup fragmentContainer, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_left, fragmentContainer, false);
		unbinder = ButterKnife.bind(this, fragment);
		
		// After a restore the child manager recreates the list itself. Adding it again would stack
		// a duplicate.
		if (savedInstanceState == null)
		{
			MenuListFragment listFragment = new MenuListFragment();
			
			getChildFragmentManager()
			    .beginTransaction()
		        .add(R.id.leftMenuFragmentHost, listFragment)
		        .commit();
		}
		
		return fragment;
	}
	
	/**
	 * When backToRoot is true, the entry is named "menu_root", so a later pop by that name can
	 * return to this point.
	 */
	public void transitionTo(Fragment fragment, boolean backToRoot, boolean animated, boolean allowStateLoss)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (animated) {
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		ft.replace(R.id.leftMenuFragmentHost, fragment);
		ft.addToBackStack(backToRoot? "menu_root" : null);
		
		// commitAllowingStateLoss lets the transaction run after state has been saved. commit
		// would throw in that case.
		if (allowStateLoss)
		{
			ft.commitAllowingStateLoss();
		}
		else
		{
			ft.commit();
		}
	}
	
	public void presentWith(Fragment fragment, boolean animated)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (animated) {
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		ft.add(R.id.leftMenuFragmentHost, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public void slideUp(Fragment fragment) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
		ft.add(R.id.leftMenuFragmentHost, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}
	
}
