/*
 * Shows a paged sale history as one unfiltered list and three filtered lists (garages, wanted
 * lists, dealerships), with one of them visible at a time. onCreateView binds the views, wires the
 * header's back buttons, and holds off the first list's setup until a pre-draw callback, when the
 * list's measured height gives the page size. Header toggles route through toggleTo, which calls
 * setUpRecycler the first time a list is shown and afterwards only checks its item count.
 * setUpRecycler loads the first page on a worker thread, then attaches the adapter and a Paginate
 * pager on the UI thread; the pager fetches later pages from the same loader. setLoadingState
 * drives the overlay and the toggles' enabled state around these loads.
 */
package uk.co.peldevik.chopshop.fragments.left.stats;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;
import com.paginate.Paginate;

import java.util.Collections;
import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.models.SaleHistoryItem;
import uk.co.peldevik.chopshop.views.adapters.SaleHistoryAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.loaders.SaleHistoryInfiniteLoader;

public class HistoryFragment extends Fragment
{
	@BindView (R.id.saleHistoryHeaderView) HeaderView headerView;

	@BindView (R.id.saleHistoryToggleGarages) HeaderButton toggleGarages;
	@BindView (R.id.saleHistoryToggleWantedLists) HeaderButton toggleWantedLists;
	@BindView (R.id.saleHistoryToggleDealerships) HeaderButton toggleDealerships;

	@BindView (R.id.saleHistoryList) RecyclerView listUnfiltered;
	@BindView (R.id.saleHistoryListGarages) RecyclerView listGarages;
	@BindView (R.id.saleHistoryListWantedLists) RecyclerView listWantedLists;
	@BindView (R.id.saleHistoryListDealerships) RecyclerView listDealerships;
	@BindView (R.id.saleHistoryEmptyDisplay) View emptyDisplay;

	@BindView (R.id.saleHistoryLoading) protected View loadingOverlay;
	@BindView (R.id.saleHistoryLoadingSpinner) protected ProgressBar loadingSpinner;
	@BindView (R.id.saleHistoryLoadingResultIcon) protected TextView loadingIcon;

	/**
	 * Page size for every loader; it stays 0 until onPreDraw sets it, and it is read when each
	 * list is first set up.
	 */
	int perPage;
	private Unbinder unbinder;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate (R.layout.fragment_left_sale_history, container, false);
		// Kept so onDestroyView can release the bindings.
		unbinder = ButterKnife.bind (this, layout);

		// Set the header to reset the sale history section
		headerView.setLeftButtonListener (button ->
		{
			Fragment parentFragment = getParentFragment ();
			// Pops every entry up to and including the one named "menu_root" from the parent's
			// child stack; with no parent fragment the tap does nothing.
			if (parentFragment != null)
				parentFragment.getChildFragmentManager ().popBackStackImmediate ("menu_root", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		});

		// Set the header to go back one step
		headerView.setRightButtonListener (button ->
		{
			Fragment parentFragment = getParentFragment ();
			if (parentFragment != null)
				parentFragment.getChildFragmentManager ().popBackStackImmediate ();
		});
		headerView.setRightButtonActivated (true);
		toggleGarages.setImageResource (R.drawable.header_button_garage_state);
		toggleWantedLists.setImageResource (R.drawable.header_button_wantedlist_state);
		toggleDealerships.setImageResource (R.drawable.header_button_dealership_state);

		// Schedule the setup of the first recycler so we can calculate the height of it beforehand
		listUnfiltered.getViewTreeObserver().addOnPreDrawListener (new ViewTreeObserver.OnPreDrawListener ()
		{
			@Override
			public boolean onPreDraw ()
			{
				// The view may already be unbound, which nulls this field, by the time the first
				// pre-draw runs.
				if (listUnfiltered != null)
				{
					// Removing the listener first means the page size is computed, and the first
					// list set up, only once.
					listUnfiltered.getViewTreeObserver().removeOnPreDrawListener (this);
					int listHeight = listUnfiltered.getHeight ();
					float rowHeightPx = DimensionHelper.dpToPx (listUnfiltered.getContext (), 50);
					// With 1200px of height and 50dp = 150px rows, floor(8.0) = 8 is raised to the
					// minimum of 10; with 2000px, floor(13.3) = 13 is kept.
					perPage = Math.max ((int) Math.floor (listHeight / rowHeightPx), 10);
					toggleTo (R.id.saleHistoryList);
				}
				// Returning false cancels this draw pass, so the next frame shows the visibility
				// that toggleTo has just set.
				return false;
			}
		});

		return layout;
	}

	@Override
	public void onDestroyView ()
	{
		super.onDestroyView ();
		// Unbinding nulls every bound field and detaches the toggle click listeners.
		if (unbinder != null)
			unbinder.unbind ();
	}

	@OnClick ({
		R.id.saleHistoryToggleGarages,
		R.id.saleHistoryToggleWantedLists,
		R.id.saleHistoryToggleDealerships
	})
	protected void onToggleButtonPressed (View v)
	{
		HeaderButton headerButton = (HeaderButton) v.getParent ();
		// Pressing the active toggle clears it and returns to the unfiltered list.
		if (headerButton.isActivated ())
		{
			headerButton.setActivated (false);
			toggleTo (R.id.saleHistoryList);
		}
		else
		{
			int idToToggleTo;
			boolean garageIsActivated = false, wantedIsActivated = false, dealershipIsActivated = false;
			switch (headerButton.getId ())
			{
				case R.id.saleHistoryToggleGarages:
					idToToggleTo = R.id.saleHistoryListGarages;
					garageIsActivated = true;
					break;
				case R.id.saleHistoryToggleWantedLists:
					idToToggleTo = R.id.saleHistoryListWantedLists;
					wantedIsActivated = true;
					break;
				case R.id.saleHistoryToggleDealerships:
					idToToggleTo = R.id.saleHistoryListDealerships;
					dealershipIsActivated = true;
					break;
				default:
					idToToggleTo = R.id.saleHistoryList;
			}
			// Pressing an inactive toggle leaves it as the only activated one.
			toggleGarages.setActivated (garageIsActivated);
			toggleWantedLists.setActivated (wantedIsActivated);
			toggleDealerships.setActivated (dealershipIsActivated);
			toggleTo (idToToggleTo);
		}
	}

	/**
	 * A null adapter marks a list as never loaded, so setUpRecycler runs. In that case viewIsEmpty
	 * stays false and the empty display is hidden until the async load decides. An unknown id
	 * returns before any view changes.
	 */
	private void toggleTo (@IdRes int id)
	{
		String viewTitle = "";
		RecyclerView viewToShow = null;
		boolean isSorted = true;
		boolean viewIsEmpty = false;
		switch (id)
		{
			case R.id.saleHistoryList:
				viewTitle = getString (R.string.sale_history_unfiltered_title);
				viewToShow = listUnfiltered;
				// isSorted is passed on as groupBySales, so only the unfiltered list is built with
				// false.
				isSorted = false;
				if (listUnfiltered.getAdapter () == null)
					setUpRecycler (id, viewToShow, isSorted);
				else
				{
					viewIsEmpty = listUnfiltered.getAdapter ().getItemCount () == 0;
				}
				break;
			case R.id.saleHistoryListGarages:
				viewTitle = getString (R.string.sale_history_garages_title);
				viewToShow = listGarages;
				if (listGarages.getAdapter () == null)
					setUpRecycler (id, viewToShow, isSorted);
				else
				{
					viewIsEmpty = listGarages.getAdapter ().getItemCount () == 0;
				}
				break;
			case R.id.saleHistoryListWantedLists:
				viewTitle = getString (R.string.sale_history_wantedlists_title);
				viewToShow = listWantedLists;
				if (listWantedLists.getAdapter () == null)
					setUpRecycler (id, viewToShow, isSorted);
				else
				{
					viewIsEmpty = listWantedLists.getAdapter ().getItemCount () == 0;
				}
				break;
			case R.id.saleHistoryListDealerships:
				viewTitle = getString (R.string.sale_history_dealerships_title);
				viewToShow = listDealerships;
				if (listDealerships.getAdapter () == null)
					setUpRecycler (id, viewToShow, isSorted);
				else
				{
					viewIsEmpty = listDealerships.getAdapter ().getItemCount () == 0;
				}
				break;
			default:
				return;
		}

		headerView.setTitle (viewTitle);

		// Each list is shown only when it is the chosen one, so exactly one of the four is
		// visible.
		listUnfiltered.setVisibility (viewToShow == listUnfiltered ? View.VISIBLE : View.GONE);
		listGarages.setVisibility (viewToShow == listGarages ? View.VISIBLE : View.GONE);
		listWantedLists.setVisibility (viewToShow == listWantedLists ? View.VISIBLE : View.GONE);
		listDealerships.setVisibility (viewToShow == listDealerships ? View.VISIBLE : View.GONE);

		if (viewIsEmpty)
			emptyDisplay.setVisibility (View.VISIBLE);
		else
			emptyDisplay.setVisibility (View.GONE);
	}

	/**
	 * Attach an adapter and associated requirements to a recycler view, and load its items on a separate thread.
	 *
	 * @param type the id of the list whose items are loaded
	 * @param recyclerToSetUp the recycler view to set up
	 * @param groupBySales passed on to the adapter
	 */
	private void setUpRecycler (int type, RecyclerView recyclerToSetUp, final boolean groupBySales)
	{
		// The fragment must be attached to an activity
		Activity activity = getActivity ();
		// Returning here leaves the adapter null, so the next toggleTo to this list tries again.
		if (activity == null || recyclerToSetUp == null)
			return;

		// The spinner overlay stays up, with the toggles disabled, until setDoneLoading runs or
		// the first fetch returns null.
		setLoadingState (true, true);

		// Create, apply settings and attach the layout manager
		final LinearLayoutManager layoutManager = new LinearLayoutManager (getContext ());
		recyclerToSetUp.setItemAnimator (null);
		recyclerToSetUp.setLayoutManager (layoutManager);
		recyclerToSetUp.setHasFixedSize (true);

		// Apply a decorator divider
		Drawable separator = ContextCompat.getDrawable (recyclerToSetUp.getContext (), R.drawable.generic_row_divider);
		// The count check stops a second divider being added if the same recycler is set up again.
		if (separator != null && recyclerToSetUp.getItemDecorationCount () == 0)
		{
			DividerBetweenRowsDecoration itemDecoration = new DividerBetweenRowsDecoration (activity);
			itemDecoration.setDrawable (separator);
			recyclerToSetUp.addItemDecoration (itemDecoration);
		}

		// The first page and every later page are fetched through this one loader, so its paging
		// position is shared between the first worker thread and each onLoadMore thread.
		final SaleHistoryInfiniteLoader loader = new SaleHistoryInfiniteLoader (type, perPage, activity);

		// Run the rest off the UI thread
		new Thread (() ->
		{
			// A null result leaves the overlay showing the result icon with the toggles enabled,
			// and the adapter stays null so a later toggleTo retries.
			List<SaleHistoryItem> collection = loader.getNewItems ();
			if (collection != null)
			{
				// An empty adapter is still attached, so later toggleTo calls find a non-null
				// adapter with 0 items and show the empty display instead of reloading.
				if (collection.size () == 0)
				{
					final SaleHistoryAdapter adapter = new SaleHistoryAdapter (Collections.emptyList (), groupBySales);
					activity.runOnUiThread (() ->
					{
						recyclerToSetUp.setAdapter (adapter);
						if (emptyDisplay != null)
							emptyDisplay.setVisibility (View.VISIBLE);
						setDoneLoading ();
					});
				}
				else
				{
					final SaleHistoryAdapter adapter = new SaleHistoryAdapter (collection, groupBySales);
					final Paginate.Callbacks callbacks = new Paginate.Callbacks ()
					{
						// Written on worker threads and on the UI thread, and read by the pager,
						// so it is volatile.
						private volatile boolean loading = false;

						@Override
						public void onLoadMore ()
						{
							// Stops a second fetch from starting while one is still running.
							if (!loading)
							{
								loading = true;
								new Thread (() ->
								{
									final List<SaleHistoryItem> collection = loader.getNewItems ();
									if (collection != null)
									{
										// The add is posted to the recycler's thread, and loading
										// is cleared only after it, so the pager cannot ask for
										// the next page before this one is in the adapter.
										recyclerToSetUp.post (() ->
										{
											adapter.add (collection);
											loading = false;
										});
									}
									else
										loading = false;
								}).start ();
							}
						}

						@Override
						public boolean isLoading ()
						{
							return loading;
						}

						@Override
						public boolean hasLoadedAllItems ()
						{
							// The pager stops asking for pages once the loader reports it has
							// nothing more.
							return !loader.hasNewItems ();
						}
					};
					// The fragment can be removed while the first page loads, in which case
					// nothing is attached.
					if (!isAdded () || isRemoving ())
						return;
					activity.runOnUiThread (() ->
					{
						// Checked again because the fragment can also be removed between posting
						// this block and running it.
						if (!isAdded () || isRemoving ())
							return;
						recyclerToSetUp.setAdapter (adapter);
						// Paginate asks for more when the user scrolls within 2 items of the end,
						// and shows a loading row while it waits.
						Paginate paginator = Paginate.with (recyclerToSetUp, callbacks)
							.setLoadingTriggerThreshold (2)
							.addLoadingListItem (true)
							.build ();
						// If the first page already used up the loader, paging is switched off at
						// once.
						if (!loader.hasNewItems ())
							paginator.setHasMoreDataToLoad (false);
						emptyDisplay.setVisibility (View.GONE);
						setDoneLoading ();
					});
				}
			}
			else
				setLoadingState (true, false);

		}).start ();
	}

	private void setDoneLoading ()
	{
		// The Handler takes the calling thread's looper; both callers run inside runOnUiThread, so
		// the hide runs on the UI thread 500 ms later.
		new Handler ().postDelayed (() ->

			setLoadingState (false, false), 500);
	}

	private void setLoadingState (final boolean isLoading, final boolean showSpinner)
	{
		// Skips all view work once the fragment is detached or leaving, because the bound views
		// may be gone.
		if (!isAdded () || isRemoving ())
			return;
		Activity act = getActivity ();
		if (act == null)
			return;
		act.runOnUiThread (() ->
		{
			// There are three outcomes: spinner with toggles disabled, result icon with toggles
			// enabled (the failed-fetch case), or overlay hidden with toggles enabled.
			if (isLoading)
			{
				if (showSpinner)
				{
					// Disable buttons
					toggleGarages.setEnabled (false);
					toggleDealerships.setEnabled (false);
					toggleWantedLists.setEnabled (false);
					loadingSpinner.setVisibility (View.VISIBLE);
					loadingIcon.setVisibility (View.GONE);
				}
				else
				{
					loadingSpinner.setVisibility (View.GONE);
					loadingIcon.setVisibility (View.VISIBLE);

					// Enable buttons
					toggleGarages.setEnabled (true);
					toggleDealerships.setEnabled (true);
					toggleWantedLists.setEnabled (true);
				}
				loadingOverlay.setVisibility (View.VISIBLE);
			}
			else
			{
				loadingOverlay.setVisibility (View.GONE);
				// Enable buttons
				toggleGarages.setEnabled (true);
				toggleDealerships.setEnabled (true);
				toggleWantedLists.setEnabled (true);
			}
		});
	}
}
