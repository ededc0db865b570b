/*
 * Displays one timeline capture from the TimelineInspectData passed in the "data" argument: its
 * image via Glide, header title, player name, years, a detail list and its like count. When
 * data.isViewpoint is true, the header shows a menu for featuring the capture on the profile and
 * for hiding or showing it, and likes appear as "N likes" text with no heart. Otherwise the heart
 * toggles a like: data and labels change at once, then the server reply either replaces data and
 * notifies TimelineDataManager or reverses the change. Closing calls dismiss under a
 * ProfileFragment parent and handleBackAction under a TimelineDialogFragment parent.
 */
package uk.co.peldevik.chopshop.fragments.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineDataManager;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineInspectAdapter;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineInspectData;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntry;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.network.TimelineService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.utils.AnimatedDialogFragment;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

import xyz.hanks.library.bang.SmallBangView;

public class TimelineInspectCaptureFragment extends AnimatedDialogFragment implements PopupMenu.OnMenuItemClickListener
{
	public static TimelineInspectCaptureFragment newInstance(TimelineInspectData data)
	{
		// Data travels in the arguments Bundle, which the framework keeps when it re-creates the
		// fragment.
		TimelineInspectCaptureFragment fragment = new TimelineInspectCaptureFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("data", data);
		fragment.setArguments(arguments);

		return fragment;
	}

	@BindView(R.id.header) protected HeaderView headerView;
	@BindView(R.id.recyclerView) protected RecyclerView recyclerView;
	@BindView(R.id.imageView) protected ImageView imageView;
	@BindView(R.id.heartView) protected SmallBangView heartView;
	@BindView(R.id.watermark) protected ImageView watermarkView;
	@BindView(R.id.likesLabel) protected EuroTextView likesLabel;
	@BindView(R.id.dateLabel) protected TextView dateLabel;
	@BindView(R.id.charName) protected TextView charNameLabel;
	Unbinder unbinder;

	/**
	 * The one copy that the like toggle, hide and show, and the menu read and change; a successful
	 * like reply replaces it.
	 */
	private TimelineInspectData data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_timeline_inspect_capture, container, false);
		unbinder = ButterKnife.bind(this, view);

		// apply watermark

		watermarkView.setAlpha(0.03f);

		// apply likes count shadow

		float shadow = DimensionHelper.dpToPx(inflater.getContext(), 1);
		// Radius and both offsets are the same 1dp, which drops the shadow down and to the right.
		likesLabel.setShadowLayer(shadow, shadow, shadow, Color.BLACK);

		// initialise recyclerview

		LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		// apply incoming data

		Bundle arguments = getArguments();

		if (arguments != null) {
			Serializable serializable = arguments.getSerializable("data");

			if (serializable != null) {
				data = (TimelineInspectData) serializable;
				// Runs after ButterKnife.bind, because updateTo writes to the bound views.
				updateTo(data);
			}
		}

		// dismiss action

		headerView.setLeftButtonListener((v) -> handleDismissAction());

		// menu action

		headerView.setRightButtonListener((v) -> handleMenuButtonAction(v));

		return view;
	}

	/**
	 * Under any other parent type, or with no parent, the dismiss button does nothing.
	 */
	private void handleDismissAction()
	{
		Fragment parentFragment = getParentFragment();

		if (parentFragment instanceof ProfileFragment) {
			dismiss();
		}

		else if (parentFragment instanceof TimelineDialogFragment) {
			TimelineDialogFragment dialog = (TimelineDialogFragment) parentFragment;
			dialog.handleBackAction();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// on back button press, dismiss the dialog
		dialog.setOnKeyListener(new Dialog.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Acting only on the key-up of a first press fires once per press; returning true
				// consumes it so the default back handling does not run as well.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
					dismiss();
					return true;
				}

				return false;
			}
		});

		return dialog;
	}

	private void handleMenuButtonAction(View anchor)
	{
		// Only viewpoint captures get a menu; this matches the header having a menu button only in
		// that case.
		if (!data.isViewpoint) {
			return;
		}

		Context context = requireContext();
		PopupMenu popupMenu = new PopupMenu(context, anchor);
		popupMenu.getMenuInflater().inflate(R.menu.timeline_inspect_context_menu, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(this);

		boolean showlockoption = false;
		boolean showunlockoption = false;

		// A capture missing from GarageState leaves both feature options hidden.
		GarageItem item = GarageState.getInstance().getItem(data.captureUuid);

		if (item != null) {
			showunlockoption = item.isLocked();

			// Featuring is offered only for an unlocked item with no reward task that has not been
			// gained by a versus exchange today.
			if (!item.isLocked() && item.getRewardTaskId() == 0 && !item.isVersusExchangedGained(RaceDay.Name.TODAY)) {
				showlockoption = true;
			}
		}

		popupMenu.getMenu().findItem(R.id.timelineInspectContextProfileFeature).setVisible(showlockoption);
		popupMenu.getMenu().findItem(R.id.timelineInspectContextProfileUnFeature).setVisible(showunlockoption);

		// Exactly one of hide and show is visible, chosen by the current data.isHidden.
		popupMenu.getMenu().findItem(R.id.timelineInspectContextHide).setVisible(!data.isHidden);
		popupMenu.getMenu().findItem(R.id.timelineInspectContextShow).setVisible(data.isHidden);

		if (popupMenu.getMenu().hasVisibleItems()) {
			popupMenu.show();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem)
	{
		FragmentActivity activity = getActivity();

		if (activity == null) {
			return false;
		}

		switch (menuItem.getItemId()) {
			case R.id.timelineInspectContextHide: {
				setCaptureHidden(true);
				break;
			}

			case R.id.timelineInspectContextShow: {
				setCaptureHidden(false);
				break;
			}

			case R.id.timelineInspectContextProfileFeature: {
				// Both feature callbacks only defer to the base callback, so the view does not
				// change after featuring or unfeaturing.
				NetworkCurator.Callback callback = new NetworkCurator.Callback()
				{
					@Override
					public void onDone(boolean didSucceed, int responseCode, JSONObject response)
					{
						super.onDone(didSucceed, responseCode, response);
					}
				};

				ProfilesService.setFeaturedCapture(data.captureUuid, activity, callback);
				break;
			}

			case R.id.timelineInspectContextProfileUnFeature: {
				NetworkCurator.Callback callback = new NetworkCurator.Callback()
				{
					@Override
					public void onDone(boolean didSucceed, int responseCode, JSONObject response)
					{
						super.onDone(didSucceed, responseCode, response);
					}
				};

				ProfilesService.unsetFeaturedCapture(data.captureUuid, activity, callback);
				break;
			}
		}

		// Returns false for every item, including the ones it has acted on.
		return false;
	}

	private void setCaptureHidden(boolean isHidden)
	{
		FragmentActivity activity = getActivity();

		if (activity == null) {
			return;
		}

		NetworkCurator.Callback callback = new NetworkCurator.Callback()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				super.onSuccess(response);

				// The local hidden flag only changes when the reply has both "success" and a
				// parseable "entry".
				if (response.has("success") && response.has("entry")) {
					try {
						TimelinePublicEntry entry = TimelinePublicEntry.fromServer(response.getJSONObject("entry"));

						data.isHidden = isHidden;

						// "this" is the callback here; other observers receive the server's new
						// entry to replace their copy.
						TimelineDataManager
							.getInstance()
							.notifyObserversOfReplacementEntry(this, entry);
					}

					catch (JSONException e) {
						ChopshopUtils.reportException(e);
					}
				}
			}
		};

		// The request is keyed by entryCaptureId, while the feature calls use captureUuid.
		TimelineService.setCaptureHidden(data.entryCaptureId, isHidden, activity, callback);
	}

	private void updateTo(TimelineInspectData data)
	{
		// For example, an entryCaptureId of 42 gives the remote id "ec_42".
		String remoteId = "ec_" + data.entryCaptureId;
		loadImage(remoteId, data.isViewpoint);

		TimelineInspectAdapter adapter = new TimelineInspectAdapter(data);
		recyclerView.setAdapter(adapter);

		headerView.setRightButton(data.isViewpoint ? HeaderView.ButtonType.MENU : HeaderView.ButtonType.NONE);
		headerView.setTitle(data.name);
		charNameLabel.setText(data.playerName);
		dateLabel.setText(data.modelYears);

		updateLikes(data);
	}

	private void updateLikes(TimelineInspectData data)
	{
		if (data.isViewpoint) {
			heartView.setVisibility(View.GONE);

			// For example, 1 gives "1 like" and 1200 gives the formatted 1200 plus " likes"; zero
			// or below leaves the label empty.
			if (data.likeCount > 0) {
				likesLabel.setText(String.format(Locale.getDefault(), "%s like%s", ChopshopUtils.number_format(
					data.likeCount), (data.likeCount != 1) ? "s" : ""));
			}

			else {
				likesLabel.setText("");
			}
		}

		else {
			// Non-viewpoint counts show as a bare formatted number next to the heart, whose
			// selection mirrors viewpointHasLiked.
			if (data.likeCount > 0) {
				likesLabel.setText(ChopshopUtils.number_format(data.likeCount));
			}

			else {
				likesLabel.setText("");
			}

			heartView.setVisibility(View.VISIBLE);
			heartView.setSelected(data.viewpointHasLiked);
		}
	}

	private void loadImage(String remoteId, boolean isViewpoint)
	{
		Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		GlideUrl glideUrl = ImageProvider.getServerUriForPublicImageOfSize(activity, remoteId,
			ImageProvider.MediaScale.MAX, isViewpoint);

		// Keeps Glide from decoding into hardware bitmaps, which cannot be drawn to a software
		// canvas or read back.
		RequestOptions options = new RequestOptions().disallowHardwareConfig();

		Glide.with(activity).load(glideUrl).apply(options).into(imageView);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}

		super.onDestroyView();
	}

	@OnClick(R.id.heartView)
	protected void onHeartViewClicked()
	{
		Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		// Optimistic toggle: the heart's current selection decides the direction before the server
		// is asked.
		if (!heartView.isSelected()) {
			data.viewpointHasLiked = true;
			data.likeCount++;

			heartView.likeAnimation();
			heartView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		}

		else {
			data.viewpointHasLiked = false;
			data.likeCount--;
		}

		updateLikes(data);

		// updateLikes has already reselected the heart, so this is the requested state; for
		// example, an unliked capture with 3 likes becomes liked with 4 and sends true.
		boolean isLiked = heartView.isSelected();

		NetworkCurator.Callback callback = new NetworkCurator.Callback()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				super.onSuccess(response);

				if (response.has("success")) {
					try {
						TimelineInspectData newData = TimelineInspectData.fromServer(response.getJSONObject(
							"capture"));

						if (unbinder != null) {
							// Posted to the main thread; recyclerView is checked again because
							// onDestroyView may unbind it before the post runs.
							recyclerView.post(() -> {
								if (recyclerView != null) {
									TimelineInspectAdapter adapter = (TimelineInspectAdapter) recyclerView.getAdapter();

									if (adapter != null) {
										// The server's capture replaces the optimistic local
										// values, count included.
										data = newData;
										adapter.updateTo(newData);
										updateLikes(data);

										TimelineDataManager
											.getInstance()
											.notifyObserversOfLikeStatusUpdate(this, data.entryId,
												data.entryCaptureId, data.viewpointHasLiked, data.likeCount);
									}
								}
							});
						}
					}

					catch (JSONException e) {
						ChopshopUtils.reportException(e);
					}
				}

				else {
					// A reply without "success" is treated like a failure and undoes the
					// optimistic change.
					revertLike();
				}
			}

			@Override
			public void onFail(int code)
			{
				super.onFail(code);

				revertLike();
			}

			// Flips the like back and moves the count the matching way; for example, an optimistic
			// 3 to 4 like becomes unliked at 3 again.
			protected void revertLike()
			{
				if (unbinder != null) {
					heartView.post(() -> {
						if (heartView != null) {
							data.viewpointHasLiked = !data.viewpointHasLiked;

							if (data.viewpointHasLiked) {
								data.likeCount++;
							}

							else {
								data.likeCount--;
							}

							updateLikes(data);
						}
					});
				}
			}
		};

		// The request uses the state worked out before the call, not the live heart, and tags it
		// with the INSPECT context.
		TimelineService.setLikedEntry(data.entryId, data.entryCaptureId, isLiked, TimelineService.LikeContext.INSPECT,
			activity, callback);
	}
}
