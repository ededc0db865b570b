/*
 * Shows capture sale history items as a paged list, with a spinner while the first page loads, and
 * pops itself off the back stack from the header's left button. Before the list's first draw, it
 * sizes the first page from the list height. It then creates a CaptureSaleHistoryInfiniteLoader
 * inside StateCoordinator.awaitState and fetches pages on background threads, applying them on the
 * UI thread. Paginate asks for further pages until the loader reports none left. Unbinding can
 * null the view fields while a fetch runs, so each UI step checks the view it touches.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;
import com.paginate.Paginate;

import java.util.Collections;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.models.CaptureSaleHistoryItem;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.views.adapters.CaptureSaleHistoryAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.loaders.CaptureSaleHistoryInfiniteLoader;

public class CaptureSaleHistoryFragment extends Fragment
{
	/**
	 * The list to display the sale capture history
	 */
	@BindView(R.id.captureSaleHistoryListView)
	RecyclerView recyclerView;
	
	/**
	 * The header to display the popup Title etc
	 */
	@BindView(R.id.captureSaleHistoryHeaderView)
	HeaderView headerView;
	
	/**
	 * The progress indicator to show whilst this screen attempts to load
	 */
	@BindView(R.id.captureSaleHistoryLoadingSpinner)
	MaterialProgressBar progressBar;
	
	/**
	 * Butterknife unbinder
	 */
	Unbinder unbinder;
	
	public static CaptureSaleHistoryFragment newInstance()
	{
		return new CaptureSaleHistoryFragment();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container,
	                         final Bundle savedInstanceState)
	{
		final View root = inflater.inflate(R.layout.fragment_center_capturesalehistory, container, false);
		
		this.unbinder = ButterKnife.bind(this, root);
		
		final FragmentActivity activity = this.getActivity();
		
		// Create the recycler view
		final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		// Tells RecyclerView that adapter changes never alter the list's own size, so updates skip
		// relaying out its bounds.
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(null); // Don't animate item updates
		
		// Add row separator decoration
		final Drawable itemDecorator = ContextCompat.getDrawable(activity, R.drawable.generic_row_divider);
		
		// Unlike the brand garage list, a missing drawable means no divider decoration is added at
		// all.
		if (itemDecorator != null)
		{
			final DividerBetweenRowsDecoration itemDecoration = new DividerBetweenRowsDecoration(activity);
			itemDecoration.setDrawable(itemDecorator);
			recyclerView.addItemDecoration(itemDecoration);
		}
		
		// The list height is only known after layout, so page sizing waits for the first pre-draw.
		recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// Remove the listener to clean up
				recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
				
				// Set the number of items
				final float rowHeight = DimensionHelper.dpToPx(activity, 50f);
				// Example: a row height of 150 px and a list height of 1200 px give ceil(8) + 2 =
				// 10, and 2000 px gives ceil(13.33) + 2 = 16. The floor is 10 rows, which also
				// covers a list height of 0.
				final int initialLoadSize = Math.max(((int) Math.ceil(recyclerView.getHeight() / rowHeight)) + 2, 10);
				
				StateCoordinator.awaitState(() -> {
					final CaptureSaleHistoryInfiniteLoader loader = new CaptureSaleHistoryInfiniteLoader(initialLoadSize, activity);
					
					// Perform the update
					final Thread thread = new Thread(() -> {
						// Fetches the first page off the UI thread. A null result skips adapter
						// setup but still hides the spinner.
						final List<CaptureSaleHistoryItem> saleHistoryItems = loader.getNewItems();
						
						// If the items are valid
						if (saleHistoryItems != null)
						{
							// If there are no items loaded
							if (saleHistoryItems.size() == 0)
							{
								// An empty first page gets an empty adapter and no Paginate, so no
								// further loads are ever requested.
								final CaptureSaleHistoryAdapter adapter = new CaptureSaleHistoryAdapter(Collections.emptyList());
								
								activity.runOnUiThread(() -> {
									// Set the adapter
									if (recyclerView != null)
									{
										recyclerView.setAdapter(adapter);
									}
								});
							}
							else
							{
								final CaptureSaleHistoryAdapter adapter = new CaptureSaleHistoryAdapter(saleHistoryItems);
								
								// Create infinite scroll (paginate) callbacks
								final Paginate.Callbacks callbacks = new Paginate.Callbacks()
								{
									// volatile because it is written on loader threads and in
									// posted UI runnables, and it is read by Paginate on the UI
									// thread.
									private volatile boolean loading = false;
									
									@Override
									public void onLoadMore()
									{
										// If we aren't already loading, we need to start
										if (!loading)
										{
											// Set before the thread starts, so repeat onLoadMore
											// calls during a fetch start no second thread.
											loading = true;
											
											// Perform the update
											final Thread loaderThread = new Thread(() -> {
												final List<CaptureSaleHistoryItem> newItems = loader.getNewItems();
												// Read into a local once, so an unbind between the
												// null check and post cannot null it midway.
												final RecyclerView view = recyclerView;
												
												if (newItems != null && view != null)
												{
													view.post(() -> {
														adapter.add(newItems);
														// Cleared only after the rows are added, so Paginate
														// cannot ask again before they exist.
														loading = false;
													});
												}
												else
												{
													// A null page or a destroyed view clears the flag,
													// so a later onLoadMore can try again.
													loading = false;
												}
											});
											
											loaderThread.start();
										}
									}
									
									@Override
									public boolean isLoading()
									{
										return loading;
									}
									
									@Override
									public boolean hasLoadedAllItems()
									{
										 return !loader.hasNewItems();
									}
								};
								
								activity.runOnUiThread(() -> {
									// Set the adapter
									if (recyclerView != null)
									{
										recyclerView.setAdapter(adapter);
										// Triggers a load when the list is within 2 items of its
										// end, and shows a loading row while one runs.
										final Paginate paginate = Paginate.with(recyclerView, callbacks).setLoadingTriggerThreshold(2).addLoadingListItem(true).build();
										
										// A first page that was also the last stops Paginate at
										// once.
										if (!loader.hasNewItems())
										{
											paginate.setHasMoreDataToLoad(false);
										}
									}
								});
							}
						}
						
						// Runs in every outcome, including a null first page, so the spinner never
						// stays up.
						activity.runOnUiThread(() -> {
							// Hide the progress bar
							if (progressBar != null)
							{
								progressBar.setVisibility(View.GONE);
							}
						});
					});
					
					thread.start();
				});
				
				// Returning false cancels this frame's draw; the listener has already removed
				// itself, so later frames draw normally.
				return false;
			}
		});
		
		// Set the header listener
		headerView.setLeftButtonListener((view) -> dismiss());
		
		return root;
	}
	
	/**
	 * Dismisses this dialog from the
	 * user
	 */
	protected void dismiss()
	{
		// Null when the fragment is not attached, in which case dismiss does nothing; otherwise
		// the top back stack entry is popped synchronously.
		final FragmentManager fragmentManager = this.getFragmentManager();
		
		if (fragmentManager != null)
		{
			fragmentManager.popBackStackImmediate();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Null if onCreateView never ran.
		if (unbinder != null)
		{
			unbinder.unbind();
		}
	}
}
