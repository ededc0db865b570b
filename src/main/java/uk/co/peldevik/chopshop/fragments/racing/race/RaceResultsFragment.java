/*
 * Displays the results of a multi-race match (five races, or three when is3v3) as a full-screen
 * dialog whose horizontally paging RecyclerView holds one page per race, then a further position
 * that the code treats as the summary. onCreateView fills names, avatars and track icons from
 * dataSource, and wires a scroll listener that calls onScrollToRace once paging settles.
 * onScrollToRace marks the matching race button and applies win/loss themes. A weakly held
 * Delegate decides what closing does and may supply a timeline delegate; with one, the header
 * gains a hide/show/like/unlike menu whose server results are broadcast through
 * TimelineDataManager. dataSource must be set before the view is created.
 */
package uk.co.peldevik.chopshop.fragments.racing.race;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineDataManager;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntry;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.models.RaceHistory5v5TrackModel;
import uk.co.peldevik.chopshop.models.RacingSession1v1;
import uk.co.peldevik.chopshop.network.MatchmakingService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.network.TimelineService;
import uk.co.peldevik.chopshop.network.VersusService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.Debounce;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.adapters.RaceResultsAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.RaceResultButton;

public class RaceResultsFragment extends DialogFragment
		implements RaceResultsAdapter.Delegate, AsyncFlowAwareFragment, PopupMenu.OnMenuItemClickListener {

	@BindView(R.id.header)
	protected HeaderView headerView;

	/**
	 * Small race buttons, where list index i shows race i + 1; buttons 4 and 5 are hidden for 3v3
	 * matches.
	 */
	@BindViews({R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5})
	protected List<RaceResultButton> raceButtons;

	@BindViews({R.id.largeButton1, R.id.largeButton2, R.id.largeButton3, R.id.largeButton4, R.id.largeButton5})
	protected List<RaceResultButton> largeRaceButtons;

	/**
	 * Each container wraps the large button at the same index; setRaceButtonActive keeps at most
	 * one of the first raceCount containers visible.
	 */
	@BindViews({R.id.largeButtonContainer1, R.id.largeButtonContainer2, R.id.largeButtonContainer3, R.id.largeButtonContainer4, R.id.largeButtonContainer5})
	protected List<View> largeRaceButtonContainers;

	@BindView(R.id.selfAvatar)
	protected ImageView selfAvatarImageView;

	@BindView(R.id.otherAvatar)
	protected ImageView otherAvatarImageView;

	@BindView(R.id.selfCharName)
	protected EuroTextView selfCharNameLabel;

	@BindView(R.id.otherCharName)
	protected EuroTextView otherCharNameLabel;

	@BindView(R.id.recyclerView)
	protected RecyclerView recyclerView;

	protected Unbinder unbinder;

	/**
	 * Used only by the scroll listener to run its settle check, and cleared when scrolling goes
	 * idle and when the view is destroyed.
	 */
	protected Debounce scrollDebouncer = new Debounce(1000);

	/**
	 * Read on every callback without a null check, so it must be assigned before the view is
	 * created; requiresViewCallback is cleared in place once the server confirms the race was
	 * read.
	 */
	public RaceHistory5v5Model dataSource = null;

	public interface Delegate {
		public void onRaceResultsScreenDidFinish(boolean closeButtonPressed);
		public void onRaceResultsFragmentDidStart1v1Session(RacingSession1v1 session);
		public RaceEntryDialogFragment.RaceEntryTimelineDelegate raceResultRequestsTimelineDelegate();
		public boolean raceResultScreenIsHistoric();
	}
	/**
	 * Held weakly so this fragment does not keep its host alive; getDelegate returns null when
	 * none was set or the delegate has been collected, and callers fall back to dismiss() or do
	 * nothing.
	 */
	private WeakReference<Delegate> delegate;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_racing_results, container, false);
		unbinder = ButterKnife.bind(this, v);

		// Without an activity or a dataSource, the inflated view is returned empty, with no
		// listeners and no adapter attached.
		GameActivity gameActivity = (GameActivity)getActivity();
		if (gameActivity == null) return v;
		if (dataSource == null) return v;

		selfCharNameLabel.setText(dataSource.viewpointCharName);
		otherCharNameLabel.setText(dataSource.charName);

		if (ChopshopUtils.validGlideActivityContext(gameActivity)) {
			// Avatars are requested at the pixel size of 38dp on this device, so the URL builder
			// can ask the server for an image of the matching size.
			int sizePx = (int) DimensionHelper.dpToPx(gameActivity, 38);

			if (dataSource.viewpointAvatarUrl != null && dataSource.viewpointAvatarUrl.length() > 0) {
				String absoluteURL = ProfilesService.getAbsoluteAvatarUrl(dataSource.viewpointAvatarUrl, sizePx);
				gameActivity.runOnUiThread(() -> {
					// ButterKnife's unbind nulls the bound fields, so this check skips the load if
					// the view was destroyed before the posted block ran.
					if (selfAvatarImageView != null) {
						RequestOptions options = new RequestOptions().disallowHardwareConfig();
						Glide.with(gameActivity)
								.load(absoluteURL)
								.apply(options)
								.into(selfAvatarImageView);
					}
				});
			}

			if (dataSource.avatarUrl != null && dataSource.avatarUrl.length() > 0) {
				String absoluteURL = ProfilesService.getAbsoluteAvatarUrl(dataSource.avatarUrl, sizePx);
				gameActivity.runOnUiThread(() -> {
					if (otherAvatarImageView != null) {
						RequestOptions options = new RequestOptions().disallowHardwareConfig();
						Glide.with(gameActivity)
								.load(absoluteURL)
								.apply(options)
								.into(otherAvatarImageView);
					}
				});
			}
		}

		// dataSource.races must hold at least this many entries, or get(i) throws; both button
		// rows get the same 1-based number and the same white track icon.
		int raceCount = dataSource.is3v3 ? 3 : 5;
		for (int i = 0; i < raceCount; i++) {
			int displayIndex = i + 1;
			RaceHistory5v5TrackModel trackModel = dataSource.races.get(i);
			raceButtons.get(i).setRaceNo(displayIndex);
			largeRaceButtons.get(i).setRaceNo(displayIndex);

			int trackResId = RaceDay.getTrackDrawableResource(trackModel.track, RaceDay.TrackTheme.WHITE, false);
			raceButtons.get(i).setIconResource(trackResId);
			largeRaceButtons.get(i).setIconResource(trackResId);
		}
		if (dataSource.is3v3) {
			raceButtons.get(3).setVisibility(View.GONE);
			raceButtons.get(4).setVisibility(View.GONE);
		}

		// A horizontal layout with a PagerSnapHelper shows one race page at a time and settles on
		// a single child, which findSnapView later reports.
		LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false);
		SnapHelper snapHelper = new PagerSnapHelper();
		recyclerView.setLayoutManager(layoutManager);
		snapHelper.attachToRecyclerView(recyclerView);

		// Opened from the timeline when a timeline delegate is available
		boolean fromTimeline = false;
		// Only whether a timeline delegate exists matters here; the returned entry pair is
		// ignored, and its presence selects the timeline menu and suppresses the read callback
		// below.
		Delegate mainDelegate = getDelegate();
		RaceEntryDialogFragment.RaceEntryTimelineDelegate timelineDelegate = mainDelegate != null ? mainDelegate.raceResultRequestsTimelineDelegate() : null;
		if (timelineDelegate != null) {
			timelineDelegate.raceResultViewRequestsTimelineData(dataSource);
			fromTimeline = true;
		}

		// Create adapter
		RaceResultsAdapter adapter = new RaceResultsAdapter(dataSource, mainDelegate != null && mainDelegate.raceResultScreenIsHistoric(), fromTimeline, this);
		recyclerView.setAdapter(adapter);
		// No scroll event fires for the starting page, so race 0's button and theme are applied
		// directly.
		recyclerView.smoothScrollToPosition(0);
		onScrollToRace(0);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// The page showing when a drag began; it is dimmed to 0.3 until the scroll settles and
			// is captured only once per gesture.
			View initialView = null;

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				switch (newState) {
					// On idle any pending debounced check is dropped and the check runs at once,
					// so the final page is reported without waiting.
					case RecyclerView.SCROLL_STATE_IDLE:
						scrollDebouncer.clear();
						checkScrollingState.run();
						break;
					case RecyclerView.SCROLL_STATE_DRAGGING:
						scrollDebouncer.attempt(checkScrollingState);
						if (initialView == null) {
							initialView = snapHelper.findSnapView(layoutManager);
							if (initialView != null) initialView.setAlpha(0.3f);
						}
						break;
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				scrollDebouncer.attempt(checkScrollingState);
			}

			// Restores the dimmed page, then maps the snapped child to its adapter position and
			// passes it to onScrollToRace.
			private Runnable checkScrollingState = () -> {
				if (initialView != null) {
					initialView.setAlpha(1.0f);
					initialView = null;
				}

				View view = snapHelper.findSnapView(layoutManager);
				if (view != null) {
					int position = recyclerView.getChildAdapterPosition(view);
					onScrollToRace(position);
				}
			};
		});

		headerView.setLeftButtonListener((View leftButtonView) -> {
			onSummaryCloseButtonPressed();
		});

		// Timeline entries get a context menu button; otherwise the right button shows the results
		// tutorial in a dialog using the app's fonts and colours.
		if (fromTimeline) {
			headerView.setRightButton(HeaderView.ButtonType.MENU);
			headerView.setRightButtonListener(view -> {
				doTimelineMenuAction();
			});
		} else {
			headerView.setRightButton(HeaderView.ButtonType.QUESTION);
			headerView.setRightButtonListener((View rightButtonView) -> {
				Context context = getContext();
				if (context != null) {
					Typeface boldFont = FontCache.getFont(context, "fonts/Aero Matics Bold.ttf");
					Typeface regularFont = FontCache.getFont(context, "fonts/Aero Matics Regular.ttf");

					new MaterialDialog.Builder(context)
							.content(Html.fromHtml(getString(R.string.racing_matchmaking_results_tutorial)))
							.typeface(boldFont, regularFont)
							.contentColor(ContextCompat.getColor(context, R.color.mutedGrey))
							.backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey))
							.show();
				}
			});
		}

		// The race is marked read only when not opened from the timeline and only while
		// requiresViewCallback is set; clearing it on success stops a later view creation from
		// repeating the request.
		if (dataSource.requiresViewCallback && !fromTimeline) {
			MatchmakingService.markRaceRead(dataSource.raceId, gameActivity, new NetworkCurator.Callback() {
				@Override
				public void onSuccess(JSONObject json) {
					super.onSuccess(json);
					dataSource.requiresViewCallback = false;
				}
			});
		}

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any pending settle check before the views are unbound, so it cannot run against
		// them.
		scrollDebouncer.clear();
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}

	private Delegate getDelegate() {
		if (delegate != null) return delegate.get();
		else return  null;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = new WeakReference<>(delegate);
	}

	/**
	 * Builds the popup anchored to the header's right button. For the viewpoint's own entry only
	 * Hide or Show is offered, depending on isHidden; for others only Like or Unlike, depending on
	 * viewpointHasLiked. With no entry pair all flags stay false, so only Like is visible. For
	 * example, isViewpoint true and isHidden false leaves only Hide.
	 */
	private void doTimelineMenuAction() {
		Context context = getContext();
		if (context == null) return;

		PopupMenu menu = new PopupMenu(context, headerView.getRightButton());
		menu.getMenuInflater().inflate(R.menu.timeline_inspect_race_context_menu, menu.getMenu());
		menu.setOnMenuItemClickListener(this);

		boolean viewpointHasLiked = false;
		boolean isViewpoint = false;
		boolean isHidden = false;

		Delegate mainDelegate = getDelegate();
		if (mainDelegate != null) {
			RaceEntryDialogFragment.RaceEntryTimelineDelegate timelineDelegate = mainDelegate.raceResultRequestsTimelineDelegate();
			if (timelineDelegate != null) {
				Pair<TimelinePublicEntry, TimelinePublicEntry.Race> entryPair = timelineDelegate.raceResultViewRequestsTimelineData(dataSource);
				if (entryPair != null) {
					viewpointHasLiked = entryPair.second.viewpointHasLiked;
					isViewpoint = entryPair.first.isViewpoint;
					isHidden = entryPair.second.isHidden;
				}
			}
		}

		menu.getMenu().findItem(R.id.timelineInspectContextHide).setVisible(isViewpoint && !isHidden);
		menu.getMenu().findItem(R.id.timelineInspectContextShow).setVisible(isViewpoint && isHidden);
		menu.getMenu().findItem(R.id.timelineInspectContextLike).setVisible(!isViewpoint && !viewpointHasLiked);
		menu.getMenu().findItem(R.id.timelineInspectContextUnlike).setVisible(!isViewpoint && viewpointHasLiked);

		if (menu.getMenu().hasVisibleItems()) {
			menu.show();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// The entry pair is fetched again at click time; false is returned, leaving the click
		// unconsumed, if the activity, delegate, timeline delegate or pair is missing.
		FragmentActivity activity = getActivity();
		if (activity == null) return false;

		Delegate mainDelegate = getDelegate();
		if (mainDelegate == null) return false;

		RaceEntryDialogFragment.RaceEntryTimelineDelegate timelineDelegate = mainDelegate.raceResultRequestsTimelineDelegate();
		if (timelineDelegate == null) return false;

		Pair<TimelinePublicEntry, TimelinePublicEntry.Race> entryPair = timelineDelegate.raceResultViewRequestsTimelineData(dataSource);
		if (entryPair == null) return false;

		switch (menuItem.getItemId()) {
			case R.id.timelineInspectContextHide:
			case R.id.timelineInspectContextShow:
				// Hide and Show share one request; the flag is true only for Hide.
				boolean isHidden = menuItem.getItemId() == R.id.timelineInspectContextHide;
				TimelineService.setRaceHidden(entryPair.second.id, isHidden, activity, new NetworkCurator.Callback() {
					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						// The replacement entry is broadcast only when the response has both keys;
						// the callback object itself is passed as the notification source.
						if (json.has("success") && json.has("entry")) {
							try {
								TimelinePublicEntry entry = TimelinePublicEntry.fromServer(json.getJSONObject("entry"));
								TimelineDataManager.getInstance().notifyObserversOfReplacementEntry(this, entry);
							} catch (JSONException e) {
								ChopshopUtils.reportException(e);
							}
						}
					}
				});
				return true;
			case R.id.timelineInspectContextLike:
			case R.id.timelineInspectContextUnlike:
				// Like and Unlike share one request; the ids come from the pair captured when the
				// item was clicked.
				boolean isLiked = menuItem.getItemId() == R.id.timelineInspectContextLike;
				TimelineService.setLikedEntry(entryPair.first.id, entryPair.second.id, isLiked, TimelineService.LikeContext.INSPECT, activity, new NetworkCurator.Callback() {
					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						if (json.has("success")) {
							try {
								boolean viewpointLiked = json.getBoolean("viewpoint_liked");
								int likeCount = json.getInt("like_count");
								// The server's viewpoint_liked and like_count are broadcast rather
								// than the values requested, so observers receive the counts the
								// server returned.
								TimelineDataManager.getInstance().notifyObserversOfLikeStatusUpdate(this, entryPair.first.id, entryPair.second.id, viewpointLiked, likeCount);
							} catch (JSONException e) {
								ChopshopUtils.reportException(e);
							}
						}
					}
				});
				return true;
		}

		return false;
	}

	@Override
	public boolean doesAllowAsyncFlowPresentation() {
		// Always declines async flow presentation while this screen is showing.
		return false;
	}

	/*
	 * Paging
	 */

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is set before super.onCreateDialog so the dialog it builds uses the
		// full-screen theme.
		setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		if (window != null) {
			window.getAttributes().windowAnimations = R.style.DialogAnimation;
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// Back is handled once per press, on key up with no repeats, and goes through the same
		// close path as the header's left button.
		dialog.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent event) -> {
			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onSummaryCloseButtonPressed();
				return true;
			}

			return false;
		});

		return dialog;
	}

	/**
	 * Converts the 1-based race number to a page index, marks that button at once, then scrolls;
	 * the scroll listener reapplies the state when the page settles.
	 */
	private void onRaceButtonClicked(int raceNo) {
		int index = raceNo - 1;
		setRaceButtonActive(index);
		recyclerView.smoothScrollToPosition(index);
	}
	/**
	 * At the summary position, one past the last race, themes are applied for indices 1 through
	 * raceCount - 1; for a 5v5 match position 5 themes indices 1 to 4. Any other position themes
	 * only its own race.
	 */
	private void onScrollToRace(int position) {
		setRaceButtonActive(position);
		int summaryPosition = dataSource.is3v3 ? 3 : 5;
		int maxTheme = dataSource.is3v3 ? 3 : 5;
		if (position == summaryPosition) {
			for (int col = 1; col < maxTheme; col++) {
				setThemeForRaceIndex(col);
			}
		} else {
			setThemeForRaceIndex(position);
		}
	}

	/**
	 * An index at or beyond races.size() changes nothing; races not yet visited keep their
	 * existing background.
	 */
	private void setThemeForRaceIndex(int idx) {
		RaceHistory5v5TrackModel raceData = null;
		if (dataSource.races.size() > idx) raceData = dataSource.races.get(idx);

		if (raceData != null) {
			raceButtons.get(idx).setBackgroundTheme(raceData.isWin() ? RaceResultButton.Theme.WIN : RaceResultButton.Theme.LOSS);
			largeRaceButtons.get(idx).setBackgroundTheme(raceData.isWin() ? RaceResultButton.Theme.WIN : RaceResultButton.Theme.LOSS);
		}
	}

	/**
	 * A race index whose container is already visible returns early. Otherwise each of the first
	 * raceCount containers is shown only if it matches the index, so the summary index hides them
	 * all; for a 3v3 match index 3 hides containers 0 to 2.
	 */
	private void setRaceButtonActive(int index) {
		int summaryPosition = dataSource.is3v3 ? 3 : 5;
		int maxTheme = dataSource.is3v3 ? 3 : 5;
		if (index < summaryPosition && largeRaceButtonContainers.get(index).getVisibility() == View.VISIBLE) return;

		for (int i = 0; i < maxTheme; i++) {
			largeRaceButtonContainers.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Each small button passes its 1-based race number.
	 */
	@OnClick(R.id.button1)
	protected void onButton1Clicked() {
		onRaceButtonClicked(1);
	}

	@OnClick(R.id.button2)
	protected void onButton2Clicked() {
		onRaceButtonClicked(2);
	}

	@OnClick(R.id.button3)
	protected void onButton3Clicked() {
		onRaceButtonClicked(3);
	}

	@OnClick(R.id.button4)
	protected void onButton4Clicked() {
		onRaceButtonClicked(4);
	}

	@OnClick(R.id.button5)
	protected void onButton5Clicked() {
		onRaceButtonClicked(5);
	}

	/* *********************************************************************************************
	 * Callbacks
	 */

	@Override
	public void onRaceNextButtonPressed(int currentRaceNumber) {
		// Scrolls to adapter position currentRaceNumber + 1; the settle check then updates the
		// buttons.
		recyclerView.smoothScrollToPosition(currentRaceNumber + 1);
	}

	@Override
	public void onRaceSkipButtonPressed(int currentRaceNumber) {
		// Jumps straight to the position after the last race, 3 or 5.
		int position = dataSource.is3v3 ? 3 : 5;
		recyclerView.smoothScrollToPosition(position);
	}

	@Override
	public void onSummaryCloseButtonPressed() {
		// true tells the delegate the close button ended the screen; without a delegate the dialog
		// dismisses itself.
		Delegate delegate = getDelegate();
		if (delegate != null) delegate.onRaceResultsScreenDidFinish(true);
		else  dismiss();
	}

	@Override
	public void onSummaryMatchmakingButtonPressed() {
		// Same as closing but passes false, so the delegate can tell this exit came from the
		// matchmaking button.
		Delegate delegate = getDelegate();
		if (delegate != null) delegate.onRaceResultsScreenDidFinish(false);
		else  dismiss();
	}

	@Override
	public void onSummarySelfAvatarPressed() {
		// The parent fragment must be a RaceEntryDialogFragment, since the cast fails otherwise;
		// the profile is slid up from the parent.
		ProfileFragment prof = ProfileFragment.newInstance(dataSource.viewpointCid);
		RaceEntryDialogFragment parent = (RaceEntryDialogFragment)getParentFragment();
		parent.slideUp(prof);
	}

	@Override
	public void onSummaryOtherAvatarPressed() {
		ProfileFragment prof = ProfileFragment.newInstance(dataSource.cid);
		RaceEntryDialogFragment parent = (RaceEntryDialogFragment)getParentFragment();
		parent.slideUp(prof);
	}

	@Override
	public void onSummaryVersusButtonPressed() {
		// When a challenge is allowed, a 1v1 session is started for this race and the parsed
		// session is handed to the delegate. Otherwise the server-supplied key is looked up as a
		// string resource by name, and a toast shows only if the lookup found one, that is the id
		// is non-zero.
		Activity context = getActivity();
		if (context == null) return;

		if (dataSource.maySendChallenge) {
			VersusService.startSession(dataSource.raceId, context, new NetworkCurator.Callback() {
				@Override
				public void onSuccess(JSONObject json) {
					super.onSuccess(json);
					if (json.has("session")) {
						try {
							RacingSession1v1 session = RacingSession1v1.fromServer(json.getJSONObject("session"));
							Delegate delegate = getDelegate();
							if (delegate != null) {
								delegate.onRaceResultsFragmentDidStart1v1Session(session);
							}
						} catch (JSONException e) {
							ChopshopUtils.reportException(e);
						}
					}
				}

				@Override
				public void onFail(int error) {
					super.onFail(error);
				}
			});

		} else if (dataSource.maySendChallengeStringKey != null) {
			int id = context.getResources().getIdentifier(dataSource.maySendChallengeStringKey, "string", context.getPackageName());
			if (id != 0) {
				ChopshopUtils.makeToast(context, id, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onSummarySharePressed() {
		// Only 5v5 wins may be shared; the other cases show a toast, and the share request is sent
		// with no callback.
		FragmentActivity context = getActivity();
		if (context == null) return;

		if (dataSource.is3v3) {
			ChopshopUtils.makeToast(context, "You can't share 3v3 races.", Toast.LENGTH_SHORT);
		} else if (!dataSource.isWin) {
			ChopshopUtils.makeToast(context, "You may only share matches you've won.", Toast.LENGTH_SHORT);
		} else {
			MatchmakingService.shareRace(dataSource.raceId, context, null);
		}
	}

	/*
	 * Actions
	 */
	@OnClick(R.id.selfAvatar)
	protected void onOtherAvatarClicked() {
		// Bound to the selfAvatar view; it opens the viewpointCid profile, the same as
		// onSummarySelfAvatarPressed.
		ProfileFragment prof = ProfileFragment.newInstance(dataSource.viewpointCid);
		RaceEntryDialogFragment parent = (RaceEntryDialogFragment) getParentFragment();
		parent.slideUp(prof);
	}

	@OnClick(R.id.otherAvatar)
	protected void onSelfAvatarClicked() {
		// Bound to the otherAvatar view; it opens the cid profile, the same as
		// onSummaryOtherAvatarPressed.
		ProfileFragment prof = ProfileFragment.newInstance(dataSource.cid);
		RaceEntryDialogFragment parent = (RaceEntryDialogFragment) getParentFragment();
		parent.slideUp(prof);
	}
}
