/*
 * Shows the list of players being followed, fetching it from TimelineService once the view exists
 * and fetching it again whenever TimelineDataManager relays a timeline response to this observer.
 * Network callbacks hop to the UI thread through the activity and test unbinder, which is non-null
 * only between onCreateView and onDestroyView, before touching views. Unfollowing goes through a
 * confirmation dialog and then a request that removes the row on success and forwards any
 * "following" payload to the manager. The parent's loading overlay is driven by casting
 * getParentFragment to TimelineDialogFragment, so the parent must be of that type or null.
 */
package uk.co.peldevik.chopshop.fragments.timeline;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineDataManager;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntry;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicFollowingAdapter;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicFollowingEntry;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.TimelineService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class TimelineFollowingFragment extends Fragment implements TimelinePublicFollowingAdapter.Listener,
	TimelineDataManager.Observer
{
	public static TimelineFollowingFragment newInstance()
	{
		return new TimelineFollowingFragment();
	}

	@BindView(R.id.recyclerView) protected RecyclerView recyclerView;
	/**
	 * Set in onCreateView and nulled in onDestroyView, so every callback uses it as the test that
	 * the view and recyclerView are still bound.
	 */
	Unbinder unbinder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_timeline_following, container, false);
		unbinder = ButterKnife.bind(this, view);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(inflater.getContext(),
			RecyclerView.VERTICAL, false);

		Drawable divider = ContextCompat.getDrawable(inflater.getContext(), R.drawable.generic_row_divider);

		if (divider != null) {
			DividerBetweenRowsDecoration dividerItemDecoration = new DividerBetweenRowsDecoration(inflater.getContext());
			dividerItemDecoration.setDrawable(divider);
			recyclerView.addItemDecoration(dividerItemDecoration);
		}

		// Turning off change animations makes rows that are updated in place rebind directly
		// instead of cross-fading between old and new holders.
		DefaultItemAnimator animator = (DefaultItemAnimator) recyclerView.getItemAnimator();

		if (animator != null) {
			animator.setSupportsChangeAnimations(false);
		}

		recyclerView.setLayoutManager(linearLayoutManager);

		// Registered per view and unregistered in onDestroyView, so the observer is only live
		// while the views it updates exist.
		TimelineDataManager.getInstance().registerObserver(this);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		Activity activity = requireActivity();

		NetworkCurator.Callback callback = new NetworkCurator.Callback()
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				super.onSuccess(jsonObject);

				// runOnUiThread runs at once when already on the main thread and posts otherwise,
				// so handleServerResponse always touches views on the main thread.
				activity.runOnUiThread(() -> handleServerResponse(jsonObject));
			}

			@Override
			public void onFail(int code)
			{
				super.onFail(code);

				activity.runOnUiThread(() -> handleLoadError());
			}
		};

		TimelineService.getFollowingList(activity, callback);
	}

	private void handleServerResponse(JSONObject response)
	{
		Context context = getContext();

		// The reply can arrive after the view is torn down or the fragment detached; in either
		// case it is ignored.
		if (unbinder == null || context == null) {
			return;
		}

		List<TimelinePublicFollowingEntry> followingList = new ArrayList<>();

		if (response.has("following_list")) {
			try {
				JSONArray array = response.getJSONArray("following_list");

				// An empty array still installs an adapter, just with no rows, and still clears
				// the loading state.
				for (int i = 0; i < array.length(); i++) {
					TimelinePublicFollowingEntry followingEntry = TimelinePublicFollowingEntry.fromServer(context,
						array.getJSONObject(i));
					followingList.add(followingEntry);
				}

				TimelinePublicFollowingAdapter adapter = new TimelinePublicFollowingAdapter(followingList, this);
				// Each full load replaces the adapter rather than updating the existing one.
				recyclerView.setAdapter(adapter);
				setParentLoading(false);
			}

			catch (JSONException e) {
				ChopshopUtils.reportException(e);
				// A malformed element discards the entries parsed so far; no adapter is installed
				// for this reply.
				handleLoadError();
			}
		}

		if (response.has("following")) {
			// The fragment passes itself as the source of the response.
			TimelineDataManager.getInstance().notifyObserversOfResponse(this, response);
		}
	}

	private void handleLoadError()
	{
		setParentLoading(false);
	}

	private void setParentLoading(boolean isLoading)
	{
		// Cast throws ClassCastException if the parent is some other fragment type.
		TimelineDialogFragment parent = (TimelineDialogFragment) getParentFragment();

		if (parent != null) {
			parent.setLoading(isLoading);
		}
	}

	@Override
	public void onDestroyView()
	{
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}

		TimelineDataManager.getInstance().unregisterObserver(this);

		// A load still in flight would drop its reply and leave the parent's overlay up.
		setParentLoading(false);

		super.onDestroyView();
	}

	@Override
	public void followingRowIsRequestProfileDisplay(TimelinePublicFollowingEntry entry)
	{
		ProfileFragment fragment = ProfileFragment.newInstance(entry.cid, ProfileFragment.Pane.TIMELINE,
			ProfileFragment.DisplayContext.OVER_BARS);

		TimelineDialogFragment timelineDialogFragment = (TimelineDialogFragment) getParentFragment();

		if (timelineDialogFragment != null) {
			// The profile is opened over the bars in the timeline pane, keyed by the row's cid.
			timelineDialogFragment.displayModally(fragment, true);
		}
	}

	@Override
	public void followingRowIsRequestingUnfollow(TimelinePublicFollowingAdapter adapter,
		TimelinePublicFollowingEntry entry)
	{
		Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		// The request is only sent from onPositive; cancelling leaves the row and server
		// untouched.
		new MaterialDialog.Builder(activity)
			.title("Unfollow Player")
			.content("Are you sure you want to unfollow " + entry.playerIdSb.toString() + "?")
			.positiveText("Unfollow")
			.negativeText(R.string.txt_cancel)
			.onPositive((dialog, which) -> doUnfollowAction(activity, adapter, entry))
			.show();
	}

	/**
	 * Nothing is sent when there is no parent, since the parent owns the loading overlay.
	 */
	private void doUnfollowAction(Activity activity, TimelinePublicFollowingAdapter adapter,
		TimelinePublicFollowingEntry entry)
	{
		TimelineDialogFragment parentFragment = (TimelineDialogFragment) getParentFragment();

		if (parentFragment != null) {
			parentFragment.setLoading(true);
			// Start time for the minimum on-screen time of the loading indicator worked out in
			// onDone.
			long start = System.currentTimeMillis();

			NetworkCurator.Callback callback = new NetworkCurator.Callback()
			{
				@Override
				public void onSuccess(JSONObject response)
				{
					super.onSuccess(response);

					if (response.has("success")) {
						// The row is only removed when the reply carries "success"; otherwise the
						// list stays as it was.
						activity.runOnUiThread(() -> adapter.removeEntry(entry));
					}

					if (response.has("following")) {
						// Inside this anonymous callback "this" is the callback object, so the
						// manager receives the callback, not the fragment, as the source.
						TimelineDataManager.getInstance().notifyObserversOfResponse(this, response);
					}
				}

				@Override
				public void onDone(boolean didSucceed, int responseCode, JSONObject response)
				{
					// The indicator is only cleared here while the view still exists, which also
					// keeps recyclerView bound; onDestroyView clears it otherwise.
					if (unbinder != null) {
						long finish = System.currentTimeMillis();
						// For example, a reply after 120ms gives a 180ms delay, while one after
						// 450ms gives no delay.
						long diff = finish - start;
						// keep the loading indicator up for at least 300ms
						long delay = (diff < 300) ? 300 - diff : 0;
						// Posting on recyclerView keeps the overlay change on the main thread.
						recyclerView.postDelayed(() -> parentFragment.setLoading(false), delay);
					}
				}
			};

			TimelineService.unfollowPlayer(entry.cid, activity, callback);
		}
	}

	/**
	 * Refetches the whole following list instead of reading it from the relayed response, and
	 * keeps the current adapter.
	 */
	@Override
	public void receiveTimelineResponseFromExternalUpdate(JSONObject response)
	{
		if (unbinder == null) {
			return;
		}

		Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		NetworkCurator.Callback callback = new NetworkCurator.Callback()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				super.onSuccess(response);

				activity.runOnUiThread(() -> {
					// The view may have been destroyed while the request was in flight, so the
					// unbind check is repeated here.
					if (unbinder != null && response.has("following_list")) {
						try {
							List<TimelinePublicFollowingEntry> followingList = new ArrayList<>();
							JSONArray array = response.getJSONArray("following_list");

							for (int i = 0; i < array.length(); i++) {
								TimelinePublicFollowingEntry entry = TimelinePublicFollowingEntry.fromServer(activity,
									array.getJSONObject(i));
								followingList.add(entry);
							}

							TimelinePublicFollowingAdapter adapter = (TimelinePublicFollowingAdapter)
								recyclerView.getAdapter();

							// With no adapter yet, because the first load has not finished or
							// failed, the refreshed list is dropped.
							if (adapter != null) {
								recyclerView.post(() -> adapter.replaceEntries(followingList));
							}
						}

						catch (JSONException e) {
							ChopshopUtils.reportException(e);
						}
					}
				});
			}
		};

		TimelineService.getFollowingList(activity, callback);
	}

	@Override
	public void receiveTimelineLikeStatusUpdateFromExternalUpdate(int id, int listPosition, boolean hasLiked,
		int newLikeTotal)
	{

	}

	@Override
	public void receiveTimelineReplacementEntryFromExternalUpdate(TimelinePublicEntry timelineEntry)
	{

	}
}
