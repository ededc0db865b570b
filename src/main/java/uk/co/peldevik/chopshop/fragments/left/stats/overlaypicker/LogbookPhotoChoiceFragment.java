/*
 * Lets the player pick a photo for one logbook entry, named by a type string and an id, from a
 * paged three-column grid, and reports the choice to the parent fragment. onCreate reads the
 * arguments set by newInstance, and onCreateView builds the grid and then waits for the first draw
 * so the list height is known before the page size is chosen. The first page loads on a background
 * thread and later pages load through Paginate callbacks, with every result handed back to the UI
 * thread. Choosing a photo sends it through StatsService while an overlay covers the grid, and on
 * success the parent's onActivityResult is called.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.overlaypicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;
import com.paginate.Paginate;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.stats.overlaypicker.data.LogbookPhotoChoiceAdapter;
import uk.co.peldevik.chopshop.fragments.left.stats.overlaypicker.data.LogbookPhotoChoiceInfiniteLoader;
import uk.co.peldevik.chopshop.fragments.left.stats.overlaypicker.data.LogbookPhotoChoiceItem;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.StatsService;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class LogbookPhotoChoiceFragment extends Fragment implements LogbookPhotoChoiceAdapter.OnClickListener {
	/**
	 * Request code passed to the parent's onActivityResult after a new photo has been set.
	 */
	public static final int REQUEST_REPLACEMENT_IMAGE = 1;

	@BindView(R.id.recyclerView)
	protected RecyclerView recyclerView;
	@BindView(R.id.loadingOverlay)
	protected ViewGroup loadingOverlay;

	private Unbinder unbinder;

	protected String choiceType;
	protected int choiceTypeId;
	/**
	 * The photo already on the entry. It is passed to the adapter, and clicking it sends no
	 * request.
	 */
	protected UUID currentPhotoUuid;

	/**
	 * These bundle keys must match the ones read in onCreate. The UUID is stored as a Serializable
	 * and may be null.
	 */
	public static LogbookPhotoChoiceFragment newInstance(String type, int typeId, UUID currentPhotoUuid) {
		final LogbookPhotoChoiceFragment fragment = new LogbookPhotoChoiceFragment();

		Bundle args = new Bundle();
		args.putString("type", type);
		args.putInt("type_id", typeId);
		args.putSerializable("current_photo_uuid", currentPhotoUuid);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// With no arguments the fields stay null and zero.
		if (args != null) {
			choiceType = args.getString("type");
			choiceTypeId = args.getInt("type_id");
			currentPhotoUuid = (UUID) args.getSerializable("current_photo_uuid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		Context context = layoutInflater.getContext();

		View view = layoutInflater.inflate(R.layout.fragment_left_stats_photo_picker, viewGroup, false);

		unbinder = ButterKnife.bind(this, view);

		GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
		// Position 0 fills all three columns and so takes a whole row. Every later item takes one
		// column, which puts three items on each row.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (position == 0) {
					return 3;
				}
				return 1;
			}
		});

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		recyclerView.setItemAnimator(null);

		awaitLayout();

		// A tap on the root view itself pops this fragment from its manager's back stack.
		view.setOnClickListener(v -> {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.popBackStack();
		});

		return view;
	}

	/**
	 * The listener removes itself on the first pre-draw, so loading starts only once. Returning
	 * false cancels that one frame's draw.
	 */
	private void awaitLayout() {
		recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

				StateCoordinator.awaitStateAndPlayer(() -> {
					GameActivity activity = (GameActivity) getActivity();

					if (activity == null || recyclerView == null) {
						return;
					}

					final int cid = activity.getActivePlayer().cid;

					// The page size is the number of 50dp rows that fit in the list's height plus
					// two, with a minimum of 10. For example, a 2000px list with 50dp = 100px
					// gives 20 + 2 = 22 items, while a 400px list gives 6, which is raised to 10.
					final int itemsPerRequest = Math.max((int) Math.ceil(recyclerView.getHeight() / DimensionHelper.dpToPx(activity, 50)) + 2, 10);

					final LogbookPhotoChoiceInfiniteLoader loader = new LogbookPhotoChoiceInfiniteLoader(choiceType, choiceTypeId, itemsPerRequest, activity);

					// getNewItems is called off the UI thread, and every view change below is
					// posted back to it.
					new Thread(() -> {
						final List<LogbookPhotoChoiceItem> firstRequestList = loader.getNewItems();

						// A null first page sets no adapter and leaves the grid empty, though the
						// overlay is still hidden further down.
						if (firstRequestList != null) {
							// An empty first page gets an adapter with no items and no paging.
							if (firstRequestList.size() == 0) {
								final LogbookPhotoChoiceAdapter adapter = new LogbookPhotoChoiceAdapter(cid, currentPhotoUuid, Collections.emptyList(),
										LogbookPhotoChoiceFragment.this);

								activity.runOnUiThread(() -> {
									if (recyclerView != null) {
										recyclerView.setAdapter(adapter);
									}
								});

							} else {
								final LogbookPhotoChoiceAdapter adapter = new LogbookPhotoChoiceAdapter(cid, currentPhotoUuid, firstRequestList, LogbookPhotoChoiceFragment.this);

								Paginate.Callbacks callbacks = new Paginate.Callbacks() {
									// Guards onLoadMore so only one fetch runs at a time. It is
									// cleared on the UI thread after the items are added, or
									// straight away when the fetch returns null or the view is
									// gone.
									private volatile boolean loading = false;

									@Override
									public void onLoadMore() {
										if (loading) {
											return;
										}

										loading = true;

										new Thread(() -> {
											List<LogbookPhotoChoiceItem> newItems = loader.getNewItems();
											// The field is read once, so the null check and the
											// post use the same view even if onDestroyView clears
											// the field meanwhile.
											final RecyclerView view = recyclerView;

											if (newItems != null && view != null) {
												view.post(() -> {
													adapter.add(newItems);
													loading = false;
												});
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
										return !loader.hasNewItems();
									}
								};

								activity.runOnUiThread(() -> {
									if (recyclerView != null) {
										recyclerView.setAdapter(adapter);

										// A load starts when the list comes within 2 items of its
										// end, and a loading row is shown at the bottom while it
										// runs.
										Paginate paginate = Paginate.with(recyclerView, callbacks)
												.setLoadingTriggerThreshold(2)
												.addLoadingListItem(true)
												.build();

										// If the first page already used up the loader, paging is
										// switched off at once.
										if (!loader.hasNewItems()) {
											paginate.setHasMoreDataToLoad(false);
										}
									}
								});
							}
						}

						// Runs after every outcome of the first fetch, including a null page.
						activity.runOnUiThread(() -> {
							if (loadingOverlay != null) {
								loadingOverlay.setVisibility(View.GONE);
							}
						});
					}).start();
				});

				return false;
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}

	@Override
	public void onPhotoChoiceClick(LogbookPhotoChoiceItem item) {
		if (item == null) {
			return;
		}

		FragmentActivity activity = getActivity();

		if (activity == null) {
			return;
		}

		// Check that it isn't the same as the current image
		if (item.uuid.equals(currentPhotoUuid)) {
			return;
		}

		// The overlay stays up until onDone hides it.
		loadingOverlay.setVisibility(View.VISIBLE);

		StatsService.setPhotoChoiceForLogbookEntry(choiceType, choiceTypeId, item.uuid, activity, new NetworkCurator.Callback() {
			@Override
			public void onSuccess(JSONObject object) {
				super.onSuccess(object);

				// Only a response containing "success" reports back. The parent gets the type, the
				// id and the server's "uuid". If reading that value throws a JSONException, the
				// error is reported and the clicked item's uuid is sent instead.
				if (object.has("success")) {
					Fragment parentFragment = getParentFragment();

					if (parentFragment != null) {
						Intent data = new Intent();
						data.putExtra("type", choiceType);
						data.putExtra("type_id", choiceTypeId);

						try {
							data.putExtra("uuid", UUID.fromString(object.getString("uuid")));
						} catch (JSONException ex) {
							ChopshopUtils.reportException(ex);

							data.putExtra("uuid", item.uuid);
						}

						parentFragment.onActivityResult(REQUEST_REPLACEMENT_IMAGE, Activity.RESULT_OK, data);
					}
				}
			}

			@Override
			public void onDone(boolean success, int statusCode, JSONObject responseBody) {
				super.onDone(success, statusCode, responseBody);

				if (loadingOverlay != null) {
					// The overlay is hidden one second after the request ends, whether it
					// succeeded or failed. It is checked again because the view may have been
					// unbound during that delay.
					loadingOverlay.postDelayed(() -> {
						if (loadingOverlay != null) {
							loadingOverlay.setVisibility(View.GONE);
						}
					}, 1000);
				}
			}
		});
	}
}
