/*
 * Shows the brand garages from the GarageState singleton in a divided vertical list. The header
 * buttons ask the parent HomeFragment to go back or to open the store's garage pane, and a row tap
 * opens a garage by the id in the row's tag. While its view exists, the fragment is registered as
 * a GarageState holder. onChildrenInvalidated, the holder callback, builds a fresh adapter from
 * the current garages, hands each visible row holder to it, and swaps it in on the UI thread.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import android.app.Activity;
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

import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.HomeFragment;
import uk.co.peldevik.chopshop.fragments.store.StoreSplashDialogFragment;
import uk.co.peldevik.chopshop.models.BrandGarage;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.views.adapters.BrandGarageAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class BrandGarageListFragment extends Fragment implements GarageState.BrandGarageListHolder
{
	/**
	 * Butterknife unbinder
	 */
	Unbinder unbinder;
	
	/**
	 * The recycler view used to show the brand garages
	 */
	@BindView(R.id.brandGaragePreviewList)
	protected RecyclerView listView;
	
	/**
	 * The header view associated with this garage list
	 */
	@BindView(R.id.brandGarageHeaderView)
	protected HeaderView headerView;
	
	/**
	 * Click listener which responds to row clicks and initiates navigation to a brand's garage
	 */
	protected View.OnClickListener rowClickListener;
	
	/**
	 * @return A new {@link BrandGarageListFragment}
	 */
	public static BrandGarageListFragment newInstance()
	{
		return new BrandGarageListFragment();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container,
	                         final Bundle savedInstanceState)
	{
		final View root = inflater.inflate(R.layout.fragment_center_brandgaragelist, container, false);
		
		this.unbinder = ButterKnife.bind(this, root);
		headerView.setLeftButtonActivated(true);
		// The parent must be a HomeFragment or the cast throws ClassCastException; with no parent
		// the tap does nothing.
		headerView.setLeftButtonListener(v -> {
			HomeFragment homeFragment = (HomeFragment) this.getParentFragment();
			
			if (homeFragment != null)
			{
				homeFragment.transitionBack();
			}
		});
		headerView.setRightButtonListener(v -> {
			final HomeFragment homeFragment = (HomeFragment) this.getParentFragment();
			
			if (homeFragment != null)
			{
				homeFragment.showStore(BrandGarageListFragment.class, StoreSplashDialogFragment.StorePane.GARAGES);
			}
		});
		
		// Kept in a field so onChildrenInvalidated can pass the same listener to each replacement
		// adapter.
		rowClickListener = v -> {
			final HomeFragment homeFragment = (HomeFragment) BrandGarageListFragment.this.getParentFragment();
			
			if (homeFragment != null)
			{
				// Expects an Integer vehicle id in the row's tag. A missing tag passes null on to
				// transitionToGarage, and a tag of another type throws ClassCastException.
				final Integer vehicleId = (Integer) v.getTag();
				homeFragment.transitionToGarage(vehicleId);
			}
		};
		
		final List<BrandGarage> brandGarageList = GarageState.getInstance().getBrandGarages();
		final BrandGarageAdapter brandGarageAdapter = new BrandGarageAdapter(brandGarageList, rowClickListener);
		listView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
		
		// Add divider to list
		final DividerBetweenRowsDecoration itemDecoration = new DividerBetweenRowsDecoration(listView.getContext());
		// If the drawable cannot be loaded, the decoration is still added, just without this
		// custom drawable.
		final Drawable itemDecorator = ContextCompat.getDrawable(listView.getContext(), R.drawable.generic_row_divider);
		if (itemDecorator != null)
		{
			itemDecoration.setDrawable(itemDecorator);
		}
		listView.addItemDecoration(itemDecoration);
		
		listView.setAdapter(brandGarageAdapter);
		
		// Add as listener
		GarageState.getInstance().registerHolder(this);
		
		return root;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Unbinding nulls listView before the holder is unregistered. A rebuild already posted to
		// the UI thread relies on its listView null check to skip work after this point.
		unbinder.unbind();
		
		// Remove as listener
		GarageState.getInstance().unregisterHolder(this);
	}
	
	/**
	 * Reads the garages and builds the new adapter on the calling thread; only the view changes
	 * are posted to the UI thread.
	 */
	@Override
	public void onChildrenInvalidated()
	{
		final List<BrandGarage> brandGarageList = GarageState.getInstance().getBrandGarages();
		final BrandGarageAdapter brandGarageAdapter = new BrandGarageAdapter(brandGarageList, rowClickListener);
		
		final Activity activity = getActivity();
		
		// Handle the garage being closed while we're attempting to load
		if (activity == null)
		{
			// getActivity returns null once the fragment is detached, so the new adapter is
			// discarded.
			return;
		}
		
		activity.runOnUiThread(() -> {
			// Check this RecyclerView exists before attempting to modify it
			if (listView != null)
			{
				// The first population has no adapter to hand holders from, so it simply sets one;
				// later rebuilds swap.
				if (listView.getAdapter() != null)
				{
					final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) listView.getLayoutManager();
					
					// With rows 3 to 7 on screen, positions 3 through 7 are each handed over. An
					// empty list gives NO_POSITION, which skips the loop. The cast holds because
					// onCreateView set a LinearLayoutManager.
					int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
					int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
					
					if (firstItemPosition != RecyclerView.NO_POSITION)
					{
						for (int i = firstItemPosition; i <= lastItemPosition; i++)
						{
							// A position that is not laid out yields null, hence the check.
							final BrandGarageAdapter.ViewHolder viewHolder = ((BrandGarageAdapter.ViewHolder) listView.findViewHolderForAdapterPosition(i));
							
							// Transfer images if available
							if (viewHolder != null)
							{
								// Done before the swap while the old holders are still attached.
								// swapAdapter with false keeps existing views instead of recycling
								// them, so these holders can serve the new adapter.
								viewHolder.moveToAdapter(brandGarageAdapter);
							}
						}
					}
					
					// Swap the adapters instead of just setting, so we can be sure it's able to handle the data set changes
					listView.swapAdapter(brandGarageAdapter, false);
				}
				else
				{
					// No earlier adapter exists, so there are no holders to hand over.
					listView.setAdapter(brandGarageAdapter);
				}
			}
		});
	}
}
