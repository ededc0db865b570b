/*
 * Shows a paged, scrolling history of wanted lists inside a parent menu fragment and opens a
 * detail screen when a row is picked. Once shared state is ready, the list's first pre-draw sizes
 * a first page from the list's height. That page is fetched on a background thread through
 * WantedListInfiniteLoader, then an adapter and Paginate are installed on the UI thread, and later
 * pages are fetched the same way when Paginate asks. The loader reports its first load back
 * through onFirstItemsLoaded, which hides the loading overlay after a delay; a failed first fetch
 * turns the overlay into an error state through setLoadingState.
 */
package uk.co.peldevik.chopshop.fragments.left.wantedlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;
import com.paginate.Paginate;

import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.models.WantedList;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.views.adapters.WantedListAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.loaders.WantedListInfiniteLoader;

/**
 * Serves as both the adapter's row-selection listener and the loader's first-page listener, so
 * both call back into this fragment.
 */
public class WantedListHistoryFragment extends Fragment implements WantedListAdapter.ItemSelectedListener, WantedListInfiniteLoader.FirstItemsLoadedListener {
	@BindView(R.id.wantedListHistoryHeaderView)
	protected HeaderView header;

	@BindView(R.id.wantedListHistoryList)
	protected RecyclerView historyList;

	@BindView(R.id.wantedListHistoryLoading)
	protected View loadingOverlay;

	@BindView(R.id.wantedListHistoryLoadingSpinner)
	protected ProgressBar loadingSpinner;

	/** Loading icon populated dependent on state */
	@BindView(R.id.wantedListHistoryLoadingResultIcon)
	protected TextView loadingIcon;

	/** Loading text populated dependent on state */
	@BindView(R.id.wantedListHistoryLoadingText)
	protected TextView loadingMessage;

	/** Loading button populated dependent on state */
	@BindView(R.id.wantedListHistoryLoadingButton)
	protected Button loadingButton;

	/**
	 * Bound in onCreateView and released in onDestroyView, which nulls every bound view field;
	 * background callbacks may then see historyList as null.
	 */
	private Unbinder unbinder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_left_wantedlist_history, container, false);
		unbinder = ButterKnife.bind(this, root);

		Context context = inflater.getContext();

		// The left button pops the parent's child back stack down to and including the "menu_root"
		// entry (flag 1 is the inclusive pop); without a parent fragment it does nothing.
		header.setLeftButtonListener(view -> {
			Fragment parentFragment = getParentFragment();
			if (parentFragment != null) {
				FragmentManager parentFragmentManager = parentFragment.getChildFragmentManager();
				parentFragmentManager.popBackStackImmediate("menu_root", 1);
			}
		});

		// The right button pops only the top entry, going back one screen.
		header.setRightButtonListener(view -> {
			Fragment parentFragment = getParentFragment();
			if (parentFragment != null) {
				FragmentManager parentFragmentManager = parentFragment.getChildFragmentManager();
				parentFragmentManager.popBackStackImmediate();
			}
		});

		header.setRightButtonActivated(true);

		LinearLayoutManager layoutMgr = new LinearLayoutManager(context);
		historyList.setLayoutManager(layoutMgr);
		historyList.setHasFixedSize(true);
		// With no item animator, appended pages appear without animation.
		historyList.setItemAnimator(null);

		Drawable divider = ContextCompat.getDrawable(context, R.drawable.generic_row_divider);
		// The divider decoration is added only if the drawable resolves; otherwise rows are left
		// undivided.
		if (divider != null) {
			DividerBetweenRowsDecoration itemDecoration = new DividerBetweenRowsDecoration(context);
			itemDecoration.setDrawable(divider);
			historyList.addItemDecoration(itemDecoration);
		}

		// Setup waits until StateCoordinator reports state ready, then for the next pre-draw, so
		// that the list has a measured height.
		StateCoordinator.awaitState(() ->
				historyList.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								// Removed straight away so the first page is requested once, not
								// on every redraw.
								historyList.getViewTreeObserver().removeOnPreDrawListener(this);
								// One row per 50dp of list height, but never fewer than 10: a
								// 1200px list at 3x density (50dp = 150px) gives 8, raised to 10,
								// while a 2400px list gives 16.
								int numItemsToLoad = (int) Math.max(Math.floor(historyList.getHeight() / DimensionHelper.dpToPx(context, 50)), 10);
								WantedListInfiniteLoader loader = new WantedListInfiniteLoader(numItemsToLoad, getContext(), WantedListHistoryFragment.this);
								new Thread(() -> {
									List<WantedList> items = loader.getNewItems();
									// A null first page means the fetch failed, which the else
									// branch shows as an error.
									if (items != null) {
										WantedListAdapter adapter = new WantedListAdapter(items, WantedListHistoryFragment.this);
										Paginate.Callbacks callbacks = new Paginate.Callbacks() {
											// Written by the worker thread and the UI thread and
											// read by Paginate, hence volatile; it is true from a
											// request until that page is appended or the fetch
											// fails.
											private volatile boolean loading = false;

											@Override
											public void onLoadMore() {
												loading = true;
												new Thread(() -> {
													List<WantedList> nextItems = loader.getNewItems();
													if (nextItems != null) {
														// The field is read once into a local because
														// onDestroyView can null it while this thread runs.
														RecyclerView list = historyList;
														if (list != null) {
															// The adapter changes only on the UI thread, and
															// loading is cleared after the add so that Paginate
															// cannot request the same page twice.
															list.post(() -> {
																adapter.add(nextItems);
																loading = false;
															});
														} else {
															loading = false;
														}
													} else {
														loading = false;
													}
												}).start();
											}

											@Override
											public boolean isLoading() {
												return loading;
											}

											@Override
											public boolean hasLoadedAllItems() {
												// Paginate stops asking for pages once the loader
												// reports no further items.
												return !loader.hasNewItems();
											}
										};

										// The added check is made here and again inside
										// runOnUiThread, because the fragment can be removed
										// between posting and running.
										if (isAdded() && !isRemoving()) {
											Activity activity = getActivity();
											if (activity != null) {
												activity.runOnUiThread(() -> {
													if (isAdded() && !isRemoving()) {
														historyList.setAdapter(adapter);
														// Paginate requests the next page when the user
														// scrolls within 2 rows of the end, and shows a
														// loading row meanwhile.
														Paginate paginate = Paginate.with(historyList, callbacks).setLoadingTriggerThreshold(2).addLoadingListItem(true).build();
														// If the first page was also the last, Paginate is
														// told now, so no loading row or extra request
														// appears.
														if (!loader.hasNewItems()) {
															paginate.setHasMoreDataToLoad(false);
														}
													}
												});
											}
										}
									} else {
										if (isAdded() && !isRemoving()) {
											// Leaves the overlay visible with the error icon, no
											// message and no button.
											setLoadingState(true, false, null, false);
										}
									}
								}).start();
								// Returning false cancels this draw pass.
								return false;
							}
						}
				)
		);

		return root;
	}

	@Override
	public void onItemSelected(WantedList item) {
		MenuFragment parentFragment = (MenuFragment) getParentFragment();
		if (parentFragment != null) {
			WantedListHistoricFragment itemSelectionFragment = WantedListHistoricFragment.newInstance(item);
			parentFragment.presentWith(itemSelectionFragment, false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls all bound views, so any later callback must null-check them or check isAdded
		// first.
		unbinder.unbind();
	}

	private void setDoneLoading() {
		if (isAdded() && !isRemoving()) {
			setLoadingState(false, false, null, false);
		}
	}

	/**
	 * Sets the loading state of the view
	 * @param loading True if the list is loading, else false
	 * @param loadingNice True if loading has no errors, else false
	 * @param loadingMessage The string to show as to the state
	 * @param hasButton True if the loading button should be shown, else false
	 */
	final void setLoadingState(boolean loading, boolean loadingNice, String loadingMessage, boolean hasButton) {
		// Callable from a worker thread: the view changes are posted to the UI thread, and nothing
		// happens without an activity or once the fragment is removed.
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(() -> {
				if (isAdded() && !isRemoving()) {
					// If loading is false, the overlay is hidden whatever else is passed. If
					// loading and nice are both true, only the spinner shows. If loading is true
					// and nice is false, the icon shows with the optional message and optional
					// button.
					if(loading) {
						if(loadingNice) {
							loadingSpinner.setVisibility(View.VISIBLE);
							loadingButton.setVisibility(View.GONE);
							this.loadingMessage.setVisibility(View.GONE);
							loadingIcon.setVisibility(View.GONE);
						} else {
							loadingSpinner.setVisibility(View.GONE);
							loadingIcon.setVisibility(View.VISIBLE);
							if(loadingMessage != null) {
								this.loadingMessage.setText(loadingMessage);
								this.loadingMessage.setVisibility(View.VISIBLE);
							} else {
								this.loadingMessage.setVisibility(View.GONE);
							}

							if(hasButton) {
								loadingButton.setVisibility(View.VISIBLE);
							} else {
								loadingButton.setVisibility(View.GONE);
							}
						}

						loadingOverlay.setVisibility(View.VISIBLE);
					} else {
						loadingOverlay.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	public void onFirstItemsLoaded() {
		if (isAdded() && !isRemoving()) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(() -> {
					if (loadingOverlay != null) {
						// Keeps the overlay up one more second; setDoneLoading re-checks that the
						// fragment is still added before hiding it.
						loadingOverlay.postDelayed(this::setDoneLoading, 1000);
					}
				});
			}
		}
	}
}
