/*
 * Sets up a one-versus-one race before it is confirmed. The player spends a budget of two points
 * across five track rows: allowing or denying a track costs one point, and blocking one costs two.
 * The player also shifts a tuning spread across acceleration, top speed and handling, and the
 * three values always sum to zero. onCreateView makes this fragment the delegate of every row and
 * tuning control, then fills labels and images from the session given to newInstance. Confirming
 * sends the row choices and tuning to VersusService and passes the reply to the weakly held
 * Delegate. Tapping the player's car fetches tyre options and opens a dialog whose choice replaces
 * the session's tyre.
 */
package uk.co.peldevik.chopshop.fragments.racing.versus;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment.DataModel;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.GarageItemRacing.TyreState;
import uk.co.peldevik.chopshop.models.GarageItemRacing.TyreState.Tyre;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.models.InventoryItem.Stat;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.RacingSession1v1;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.VersusService;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.RacingFocusBar;
import uk.co.peldevik.chopshop.views.elements.RacingVersusRow;
import uk.co.peldevik.chopshop.views.elements.RacingVersusTuningControl;
import uk.co.peldevik.chopshop.views.elements.TabbedButton;

/**
 * Implements the row, tuning-control and tyre-dialog delegates, so every player choice comes back
 * into this fragment's own state.
 */
public class VersusSetUpFragment extends Fragment implements RacingVersusRow.Delegate, RacingVersusTuningControl.Delegate, VersusSelectTyreDialogFragment.Delegate
{
	@BindView(R.id.headerView) protected HeaderView headerView;
	@BindView(R.id.focusBar) protected RacingFocusBar focusBar;
	@BindView(R.id.tierLabel) protected EuroTextView tierLabel;
	@BindView(R.id.imageViewSelf) protected ImageView selfImageView;
	@BindView(R.id.imageViewOther) protected ImageView otherImageView;
	@BindView(R.id.tyreImageViewSelf) protected ImageView selfTyreImageView;
	@BindView(R.id.selfTitle) protected EuroTextView selfTitleLabel;
	@BindView(R.id.otherTitle) protected EuroTextView otherTitleLabel;
	@BindView(R.id.driveTypeLabelSelf) protected EuroTextView selfDriveTypeLabel;
	@BindView(R.id.driveTypeLabelOther) protected EuroTextView otherDriveTypeLabel;

	@BindView(R.id.accelerationSelf) protected EuroTextView selfAccelerationLabel;
	@BindView(R.id.speedSelf) protected EuroTextView selfSpeedLabel;
	@BindView(R.id.handlingSelf) protected EuroTextView selfHandlingLabel;

	@BindView(R.id.accelerationOther) protected EuroTextView otherAccelerationLabel;
	@BindView(R.id.speedOther) protected EuroTextView otherSpeedLabel;
	@BindView(R.id.handlingOther) protected EuroTextView otherHandlingLabel;

	@BindViews({R.id.race1, R.id.race2, R.id.race3, R.id.race4, R.id.race5}) protected List<RacingVersusRow> trackRows;

	@BindView(R.id.tracksButton) protected TabbedButton tracksButton;
	@BindView(R.id.tuningButton) protected TabbedButton tuningButton;

	@BindView(R.id.tuning) protected LinearLayout tuningPage;
	@BindView(R.id.tracks) protected LinearLayout tracksPage;
	@BindView(R.id.tuningAcceleration) protected RacingVersusTuningControl tuningAcceleration;
	@BindView(R.id.tuningSpeed) protected RacingVersusTuningControl tuningSpeed;
	@BindView(R.id.tuningHandling) protected RacingVersusTuningControl tuningHandling;
	@BindView(R.id.positiveButton) protected EuroButton positiveButton;
	@BindView(R.id.pointsReadout) protected EuroTextView pointCounterLabel;

	/**
	 * Set only by newInstance; a fragment recreated by the system has this as null.
	 */
	protected RacingSession1v1 dataSource;
	/**
	 * Held weakly so the fragment does not keep its delegate alive, which means getDelegate can
	 * return null at any callback.
	 */
	protected WeakReference<Delegate> delegate;
	private Unbinder unbinder;
	/**
	 * The budget that getConsumedPoints is measured against; confirming is only enabled once the
	 * remaining points reach exactly zero.
	 */
	private int pointTotal = 2;

	// TUNING
	private TuningMap tuningMap = new TuningMap();
	/**
	 * Holds the time, in milliseconds, at which each stat was last set directly, with 0 meaning
	 * untouched since the tuning was last all zero. Stats with older or zero times absorb a change
	 * first, and a zero request resets everything when no other stat is touched.
	 */
	private HashMap<InventoryItem.Stat, Long> tuningLastSetMap = new HashMap<>();
	/**
	 * Holds base plus added values from the session. The player's side gets the tuning bonus on
	 * top of these, while the opponent's values are shown unchanged.
	 */
	private HashMap<InventoryItem.Stat, BigDecimal> tuningBaseValuesSelf = new HashMap<>();
	private HashMap<InventoryItem.Stat, BigDecimal> tuningBaseValuesOther = new HashMap<>();
	private static final boolean DEBUG_TUNING = true;

	public static VersusSetUpFragment newInstance(RacingSession1v1 dataSource, Delegate delegate)
	{
		VersusSetUpFragment fragment = new VersusSetUpFragment();
		fragment.dataSource = dataSource;
		fragment.delegate = new WeakReference<>(delegate);
		return fragment;
	}

	protected Delegate getDelegate()
	{
		if (delegate != null)
		{
			return delegate.get();
		}

		return null;
	}

	/**
	 * Seeds all three stats with 0 so the touched count and the sort comparator never unbox a
	 * missing key.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Initialise tuning touched map
		tuningLastSetMap.put(InventoryItem.Stat.ACCELERATION, 0L);
		tuningLastSetMap.put(InventoryItem.Stat.HANDLING, 0L);
		tuningLastSetMap.put(InventoryItem.Stat.TOPSPEED, 0L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_racing_versus_setup, container, false);
		unbinder = ButterKnife.bind(this, view);

		// A restored instance lacks the session and delegate that only newInstance sets, so its
		// view is returned unwired; RaceEntryDialogFragment closes on restore.
		if (savedInstanceState != null)
		{
			return view;
		}

		headerView.setLeftButtonListener(clickedView ->
		{
			Delegate delegate = getDelegate();

			if (delegate != null)
			{
				delegate.versusSetUpFragmentDidCancel(this);
			}
		});

		for (RacingVersusRow row : trackRows)
		{
			row.setDelegate(this);
		}

		tuningAcceleration.setDelegate(this);
		tuningSpeed.setDelegate(this);
		tuningHandling.setDelegate(this);

		// updateStats must run after configureFromSession, because it reads the base-value maps
		// that configureFromSession fills.
		updatePointStatus();
		configureFromSession(dataSource);
		updateStats();

		return view;
	}

	/**
	 * Example: one blocked row leaves 0 points, so the counter recolours and confirm becomes
	 * enabled. One allowed row leaves 1 point, so confirm stays disabled.
	 */
	private void updatePointStatus()
	{
		int consumedCount = getConsumedPoints(null);
		int remainingPoints =  pointTotal - consumedCount;

		pointCounterLabel.setText(Integer.toString(remainingPoints));

		if (remainingPoints > 0)
		{
			pointCounterLabel.setTextColor(0xFFFFA601);
			positiveButton.setEnabledTouchable(false);
		}
		else
		{
			pointCounterLabel.setTextColor(0xFFEEEEEE);
			positiveButton.setEnabledTouchable(true);
		}
	}

	/**
	 * Returns the number of how many points have been spent on tracks
	 *
	 * @param dontCount
	 *            - the row to be excluded from the count (ie an updated row)
	 * @return the points spent (2 per blocked row, 1 per allowed or denied row)
	 */
	private int getConsumedPoints(RacingVersusRow dontCount)
	{
		// With a null dontCount no row matches the exclusion, so all five rows are counted. For
		// example, one denied row and one allowed row give 2.
		int count = 0;

		for (RacingVersusRow row : trackRows)
		{
			// Don't count the row we intend to redo
			if (row == dontCount)
			{
				continue;
			}

			// If its blocked, that changes the equation
			if (row.isBlocked())
			{
				// Blocked is checked first, so a blocked row costs 2 whatever its other flags
				// report.
				count += 2;
			}
			else if (row.isDenied() || row.isAllowed())
			{
				count++;
			}
		}

		return count;
	}

	private void configureFromSession(RacingSession1v1 session)
	{
		Context context = getContext();
		RacingState state = RacingState.getInstance();

		// Focus bar
		RaceDay.Weather backgroundTrackWeather = state.getWeatherFocusForDay(RaceDay.Name.TODAY);
		// The focus bar shows today's focus from the RacingState singleton, not a value carried by
		// the session.
		RaceDay.Focus backgroundTrackFocus = state.getTrackFocusForDay(RaceDay.Name.TODAY);

		focusBar.setFocus(backgroundTrackWeather, backgroundTrackFocus);

		// Tier
		tierLabel.setText(String.format(Locale.US, "T%d", session.tierNo));
		ChopshopUtils.applyColorsToTierViews(null, null, tierLabel, session.tierNo);

		// Self tyre
		renderSelfTyreDisplay(session.selfTyre);

		// Base values
		tuningBaseValuesSelf.put(InventoryItem.Stat.ACCELERATION, session.selfAccelerationBase.add(session.selfAccelerationAdded));
		// Adding base and added here means updateStats only has to add the tuning bonus.
		tuningBaseValuesSelf.put(InventoryItem.Stat.HANDLING, session.selfHandlingBase.add(session.selfHandlingAdded));
		tuningBaseValuesSelf.put(InventoryItem.Stat.TOPSPEED, session.selfSpeedBase.add(session.selfSpeedAdded));
		tuningBaseValuesOther.put(InventoryItem.Stat.ACCELERATION, session.otherAccelerationBase.add(session.otherAccelerationAdded));
		tuningBaseValuesOther.put(InventoryItem.Stat.HANDLING, session.otherHandlingBase.add(session.otherHandlingAdded));
		tuningBaseValuesOther.put(InventoryItem.Stat.TOPSPEED, session.otherSpeedBase.add(session.otherSpeedAdded));


		// Drive type
		selfDriveTypeLabel.setText(session.selfDriveType);
		otherDriveTypeLabel.setText(session.otherDriveType);

		//		 Tabs
		tracksButton.setActivated(true);

		// Track rows
		int offset = 1;
		// Rows take race numbers 1 to 5 in their binding order. The session must hold a race for
		// each number, because each result's track is read directly.
		for (RacingVersusRow row : trackRows)
		{
			row.setTrack(offset, session.getRaceByNo(offset).track);
			offset++;
		}


		// Car label
		selfTitleLabel.setText(session.selfVehicleName);
		otherTitleLabel.setText(session.otherVehicleName);


		// The opponent's car image comes from the server at an 81dp pixel size, while the player's
		// own car is loaded from a local file below.
		int pxSize = (int) DimensionHelper.dpToPx(context, 81);
		Uri otherVehicleUri = Uri.parse(NetworkCurator.API_URL + ImageProvider.getServerPathForImage(session.otherVehicleUuid, pxSize, ImageProvider.MediaQuality.MEDIUM, false));
		GameActivity gameActivity = (GameActivity) ChopshopUtils.getActivityFromContext(context);

		if (ChopshopUtils.validGlideActivityContext(gameActivity))
		{
			RequestOptions options = new RequestOptions().disallowHardwareConfig();

			Glide.with(gameActivity)
					.load(otherVehicleUri)
					.apply(options)
					.into(otherImageView);
		}

		// Get local image
		int playerId = gameActivity.getActivePlayer().cid;

		// The image callback may arrive off the main thread, so the Glide load is posted with
		// runOnUiThread.
		ImageProvider.getImageAsync(gameActivity, playerId, session.selfVehicleUuid, ImageProvider.MediaScale.THUMBNAIL_LARGE, true, image ->
		{
			if (image != null && ChopshopUtils.validGlideActivityContext(gameActivity))
			{
				gameActivity.runOnUiThread(() -> {
					// The view is unbound if the screen closed while the image loaded.
					if (selfImageView == null)
					{
						return;
					}
					RequestOptions options = new RequestOptions().disallowHardwareConfig();

					Glide.with(gameActivity)
							.load(new File(image.mediaPath))
							.apply(options)
							.into(selfImageView);

				});
			}
		});
	}

	private void renderSelfTyreDisplay(Tyre selfTyre)
	{
		// This method is also reached from the tyre dialog's callback, which can arrive after the
		// views were unbound.
		if (selfTyreImageView == null)
		{
			return;
		}

		// A Tyre constant that no case lists leaves res at 0.
		int res = 0;

		switch (selfTyre)
		{
			case STD:
				res = R.drawable.lineup_tyres_icon_large_standard;
				break;
			case PER:
				res = R.drawable.lineup_tyres_icon_large_performance;
				break;
			case SLK:
				res = R.drawable.lineup_tyres_icon_large_slick;
				break;
			case AS:
				res = R.drawable.lineup_tyres_icon_large_allseason;
				break;
			case OR:
				res = R.drawable.lineup_tyres_icon_large_offroad;
				break;
		}

		selfTyreImageView.setImageResource(res);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (unbinder != null)
		{
			// Unbinding nulls the bound view fields, and the asynchronous callbacks check those
			// fields to detect a closed screen.
			unbinder.unbind();
			unbinder = null;
		}
	}

	@OnClick(R.id.positiveButton)
	protected void onPositiveButtonClicked()
	{
		FragmentActivity activity = getActivity();
		if (activity == null)
		{
			return;
		}

		// While points remain, the button reports itself as not touchable, so the click only shows
		// a toast.
		if (!positiveButton.isEnabledTouchable())
		{
			ChopshopUtils.makeToast(getContext(), R.string.racing_versus_remaining_points, Toast.LENGTH_SHORT);
			return;
		}

		// Track options
		List<Integer> mappedOptions = new ArrayList<>();
		for (int i = 0; i < trackRows.size(); i++)
		{
			RacingVersusRow row = trackRows.get(i);

			// Each row is encoded in race order as allowed 1, denied -1, blocked -2, or untouched
			// 0, and allowed takes priority if several flags are set.
			mappedOptions.add(row.isAllowed() ? 1 : row.isDenied() ? -1 : row.isBlocked() ? -2 : 0);
		}

		// Build tuning map
		Map<InventoryItem.Stat, Integer> tuningOptions = new HashMap<>();
		// After tuningControlDidSelectValue completes, these three values sum to zero.
		tuningOptions.put(InventoryItem.Stat.ACCELERATION, tuningMap.get(InventoryItem.Stat.ACCELERATION));
		tuningOptions.put(InventoryItem.Stat.HANDLING, tuningMap.get(InventoryItem.Stat.HANDLING));
		tuningOptions.put(InventoryItem.Stat.TOPSPEED, tuningMap.get(InventoryItem.Stat.TOPSPEED));

		VersusService.confirmSession(dataSource.sessionId, mappedOptions, tuningOptions, activity, new NetworkCurator.Callback()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				super.onSuccess(response);

				Delegate del = getDelegate();

				// A reply with "success" reports no results, so the delegate gets null. A reply
				// with "race_result" is parsed into a DataModel. A reply with neither key reaches
				// no delegate.
				if (response.has("success"))
				{
					if (del != null)
					{
						del.versusSetUpFragmentDidSucceed(VersusSetUpFragment.this, null);
					}

				}
				else if (response.has("race_result"))
				{
					try
					{
						DataModel resultsData = DataModel.fromServer(response.getJSONObject("race_result"));

						if (del != null)
						{
							del.versusSetUpFragmentDidSucceed(VersusSetUpFragment.this, resultsData);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(int code)
			{
				super.onFail(code);
			}
		});
	}

	// --== Tracks View ==--

	protected void rowIsRequestingStateChange(RacingVersusRow row, boolean allow, boolean deny, boolean block)
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}

		// The row being changed is left out of the count, so its old cost is freed first. For
		// example, with rows A and B both allowed, blocking A leaves 2 - 1 = 1 point, which is
		// less than the 2 needed, so a toast is shown. Denying A instead needs 1 point and
		// succeeds.
		if (allow || deny || block)
		{
			int needed = block ? 2 : 1;
			int remainingPoints =  pointTotal - getConsumedPoints(row);

			if (remainingPoints >= needed)
			{
				row.setState(allow, deny, block);
			}
			else
			{
				ChopshopUtils.makeToast(context, R.string.racing_versus_no_points_left, Toast.LENGTH_SHORT);
			}
		}
		else
		{
			// Clearing a row needs no points and frees whatever the row cost.
			row.setState(false, false, false);
		}

		// The counter is refreshed even when a request was refused.
		updatePointStatus();
	}

	@Override
	public void onRacingRowAllowClicked(RacingVersusRow row)
	{
		// Each click toggles its own flag and clears the others, so clicking allow on an
		// already-allowed row requests all-false and clears that row.
		rowIsRequestingStateChange(row, !row.isAllowed(), false, false);
	}

	@Override
	public void onRacingRowDenyClicked(RacingVersusRow row)
	{
		rowIsRequestingStateChange(row, false, !row.isDenied(), false);
	}

	@Override
	public void onRacingRowBlockClicked(RacingVersusRow row)
	{
		rowIsRequestingStateChange(row, false, false, !row.isBlocked());
	}

	// --== Tuning View ==--

	@OnClick(R.id.tuningButton)
	public void onTuningButtonClicked()
	{
		// Tapping the tab that is already active does nothing.
		if (tuningButton.isActivated())
		{
			return;
		}

		tuningButton.setActivated(true);
		tracksButton.setActivated(false);

		tuningPage.setVisibility(View.VISIBLE);
		tracksPage.setVisibility(View.GONE);
	}

	@OnClick(R.id.tracksButton)
	public void onTracksButtonClicked()
	{
		if (tracksButton.isActivated())
		{
			return;
		}

		tuningButton.setActivated(false);
		tracksButton.setActivated(true);

		tuningPage.setVisibility(View.GONE);
		tracksPage.setVisibility(View.VISIBLE);
	}

	// --== Tyre Selector ==--

	@OnClick(R.id.imageViewSelf)
	protected void onSelfImageViewClicked()
	{
		Activity activity = getActivity();
		if (activity == null)
		{
			return;
		}

		VersusService.getTyresForCapture(dataSource.sessionId, activity, new NetworkCurator.Callback()
		{
			@Override
			public void onDone(boolean success, int responseCode, JSONObject response)
			{
				super.onDone(success, responseCode, response);

			}

			@Override
			public void onSuccess(JSONObject response)
			{
				super.onSuccess(response);

				if (response.has("tyre_config"))
				{
					try
					{
						// Only the first entry of the "tyre_config" array is used, combined with
						// the top-level "unlock_step".
						JSONObject tyreConfig = response.getJSONArray("tyre_config").getJSONObject(0);

						int currentUnlockStep = response.getInt("unlock_step");

						TyreState tyreState = TyreState.fromJson(tyreConfig, currentUnlockStep);


						activity.runOnUiThread(() ->
						{
							// A reply after the screen was removed has no fragment manager to show in.
							// One after the state was saved is added allowing state loss, so the
							// dialog shows when the player returns.
							if (!isAdded())
							{
								return;
							}
							VersusSelectTyreDialogFragment dialog = VersusSelectTyreDialogFragment.newInstance(dataSource.sessionId, dataSource.selfVehicleUuid, tyreState, VersusSetUpFragment.this);
							getChildFragmentManager().beginTransaction().add(dialog, "dialog_versus_tyres").commitAllowingStateLoss();
						});


					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public void versusSelectTyreDidSucceed(VersusSelectTyreDialogFragment fragment, String confirmedTyre)
	{
		// Immediately apply tyre setting
		Activity activity = getActivity();
		if (activity == null)
		{
			return;
		}

		activity.runOnUiThread(() ->
		{
			// The confirmed name is upper-cased to match the Tyre constant names. A name that
			// matches no constant makes valueOf throw IllegalArgumentException.
			dataSource.selfTyre = Tyre.valueOf(confirmedTyre.toUpperCase());
			renderSelfTyreDisplay(dataSource.selfTyre);

			fragment.dismiss();
		});
	}

	@Override
	public void versusSelectTyreDidCancel(VersusSelectTyreDialogFragment fragment)
	{
		Activity activity = getActivity();
		if (activity == null)
		{
			return;
		}

		activity.runOnUiThread(fragment::dismissAllowingStateLoss);
	}

	// --== Tuning ==--

	@Override
	public void tuningControlDidSelectValue(RacingVersusTuningControl control, int value)
	{
		// Moves the chosen stat to the new value and spreads the opposite change over the other
		// two stats, each clamped to -2..2, so the sum stays zero. For example, starting from all
		// zeros with acceleration set to 2, the change is split into two passes of 1, giving speed
		// -1 and handling -1. A request for 0, when no other stat has been touched, resets all
		// three stats instead.
		InventoryItem.Stat stat = statForControl(control);

		// If setting the control to zero while no other control has been touched, the whole map
		// is reset; otherwise the neighbours are manipulated to resolve the change
		int curValue = tuningMap.get(stat);

		boolean resetFull = false;

		// If trying to reset ourselves
		if (value == 0)
		{
			// See if any others have been touched
			int touchedCount = 0;
			for (InventoryItem.Stat otherTest : tuningLastSetMap.keySet())
			{
				if (otherTest == stat)
				{
					continue;
				}

				// A non-zero timestamp means the player set that stat directly since the tuning
				// was last all zero.
				if (tuningLastSetMap.get(otherTest) != 0)
				{
					touchedCount++;
				}
			}

			if (touchedCount == 0)
			{
				// If we are trying to reset and no others exist, prepare to do a full map reset
				resetFull = true;
			}
		}

		// If not planning to reset the full map, check neighbour status
		if (!resetFull)
		{
			// An unchanged value counts as decreasing, but with a change of 0 the first neighbour
			// considered absorbs nothing and the loop stops.
			boolean isIncreasingValue = value > curValue;
			boolean isDecreasingValue = !isIncreasingValue;
			int absChange = Math.abs(curValue - value);

			// When organising tuning, think about it as 'top-heavy' increase and 'bottom-heavy' decrease
			// i.e. give +1 to top table considerations up to limits then give what left to bottom table considerations within limits.

			// Sort out how many changes there are to make
			// If we are fully reset and change by 2, split that into alternating 1s
			int calculatedAmendCount = 1;
			// Splitting only happens from all zeros. There, a change of 2 becomes two passes of 1,
			// so each neighbour gets 1 instead of one neighbour taking 2.
			if (tuningMap.isZero() && absChange == 2)
			{
				calculatedAmendCount = 2;
			}

			int amendedPerPass = absChange;
			if (calculatedAmendCount > 1)
			{
				amendedPerPass = 1;
			}

			// Keep a map of which passes have touched an entity
			Map<InventoryItem.Stat, Integer> localTouchedMap = new HashMap<InventoryItem.Stat, Integer>(){{
				put(InventoryItem.Stat.ACCELERATION, -1);
				put(InventoryItem.Stat.TOPSPEED, -1);
				put(InventoryItem.Stat.HANDLING, -1);
			}};

			tuningDebug("-------------------------------------------------------");
			tuningDebug("Value logic: isIncreasingValue: " + isIncreasingValue + ". Absolute change: " + absChange);
			tuningDebug("Global touched map is: " + tuningLastSetMap.toString());

			for (int wave = 0; wave < calculatedAmendCount; wave++)
			{
				tuningDebug("#########");
				tuningDebug("Split iteration #" + wave + " looking for " + amendedPerPass);
				tuningDebug("Loop local touched map is: " + localTouchedMap.toString());

				// Sort out order of considerations for this pass

				// Sorting business logic:
				//  1) Sort first by the last pass that touched it in this local loop (lower number first)
				//  2) If equal, sort by the time last set in the global map (earlier first)
			 	List<InventoryItem.Stat> considerOrder = Arrays.asList(InventoryItem.Stat.ACCELERATION, InventoryItem.Stat.TOPSPEED, InventoryItem.Stat.HANDLING);
			 	// Collections.sort is stable, so ties on both keys keep the list order
			 	// acceleration, top speed, handling. Untouched stats have timestamp 0, so they
			 	// sort ahead of stats the player has set.
			 	Collections.sort(considerOrder, (stat1, stat2) ->
				{
					int stat1Touched = localTouchedMap.get(stat1);
					int stat2Touched = localTouchedMap.get(stat2);

					if (stat1Touched == stat2Touched)
					{
					    // If they return the same value, consider global touched map
						return tuningLastSetMap.get(stat1).compareTo(tuningLastSetMap.get(stat2));
					}
					else {
						return Integer.compare(stat1Touched, stat2Touched);
					}
				});

				// DEBUG print for sort
				String debugSortString = "";
				for (InventoryItem.Stat sortedStat : considerOrder)
				{
					debugSortString += sortedStat + ": " + tuningLastSetMap.get(sortedStat) + ", ";
				}
				tuningDebug("Resolved Consider order is " + debugSortString);

				// Sort out setting values
				int remainingAmend = amendedPerPass;
				for (InventoryItem.Stat considerStat : considerOrder)
				{
					// Dont consider our surrounds yet
					if (considerStat == stat)
					{
						continue;
					}

					// First check if we should consider amending this entry
					int entryValue = tuningMap.get(considerStat);

					tuningDebug("Considering " + considerStat + " which has a current value of " + entryValue);

					int resolveValue = entryValue;

					// Example: acceleration 2, speed -1, handling -1, with only acceleration
					// touched, and speed is set to 1, a change of 2. Handling comes first and can
					// only drop 1, to -2, leaving 1 to absorb. Acceleration then drops from 2 to
					// 1.
					if (isIncreasingValue && resolveValue > -2)
					{
						resolveValue -= remainingAmend;

						// Resolve value to min boundary if necessary
						if (resolveValue < -2)
						{
							// This is the amount the entry can still fall before reaching -2; only
							// that much is taken, and the rest carries to the next stat.
							int remainder = Math.abs(-2 - entryValue);
							remainingAmend -= remainder;
							resolveValue = entryValue - remainder;
						}
						else
						{
							remainingAmend = 0;
						}
					}
					else if (isDecreasingValue && resolveValue < 2)
					{
						resolveValue += remainingAmend;

						// Resolve value to max boundary if necessary
						if (resolveValue > 2)
						{
							// This is the amount the entry can still rise before reaching 2; only
							// that much is given, and the rest carries to the next stat.
							int remainder = 2 - entryValue;
							remainingAmend -= remainder;
							resolveValue = entryValue + remainder;
						}
						else
						{
							remainingAmend = 0;
						}
					}

					if (entryValue != resolveValue)
					{
						tuningDebug("Setting value for " + considerStat + " to " + resolveValue);
						tuningMap.set(considerStat, resolveValue);

						// Update touch map
						localTouchedMap.put(considerStat, wave);
					}

					// Once the change is fully absorbed, later stats in the order are left
					// untouched.
					if (remainingAmend == 0)
					{
						break;
					}
				}

				tuningDebug("#########");
			}
		}

		// Finally set actual control
		if (resetFull)
		{
			// A full reset also zeroes the chosen stat, whatever its earlier neighbours held.
			tuningMap.reset();
		}
		else
		{
			tuningMap.set(stat, value);
			// Stamping the time makes this stat the last one to absorb later changes made through
			// the other controls.
			tuningLastSetMap.put(stat, System.currentTimeMillis());
		}

		// If we have returned to zero, clear touch map
		if (tuningMap.isZero())
		{
			// Once everything is back at zero, every stat counts as untouched again, so the next
			// zero request can trigger a full reset.
			tuningLastSetMap.put(InventoryItem.Stat.ACCELERATION, 0L);
			tuningLastSetMap.put(InventoryItem.Stat.HANDLING, 0L);
			tuningLastSetMap.put(InventoryItem.Stat.TOPSPEED, 0L);
		}


		// Sync to UI
		updateControlsFromMap();

		// DEBUG
		tuningDebug("Tuning Map: " + tuningMap.toString());
		tuningDebug("-------------------------------------------------------");

		// The controls have already been updated when this check runs, and a non-zero sum ends in
		// a RuntimeException.
		if (!tuningMap.isValid())
		{
			throw new RuntimeException("Invalid tuning combination");
		}
	}

	private void updateControlsFromMap()
	{
		// Pushes all three values, because a single selection can change both neighbours.
		tuningAcceleration.setValue(tuningMap.get(InventoryItem.Stat.ACCELERATION));
		tuningHandling.setValue(tuningMap.get(InventoryItem.Stat.HANDLING));
		tuningSpeed.setValue(tuningMap.get(InventoryItem.Stat.TOPSPEED));

		updateStats();
	}

	private void updateStats()
	{
		// Each tuning step is worth 0.2, so a base of 5.0 with acceleration at +2 shows 5.4.
		BigDecimal multiplier = new BigDecimal("0.2");

		// Work out changes
		BigDecimal selfAccBonus = multiplier.multiply(new BigDecimal(tuningMap.get(InventoryItem.Stat.ACCELERATION)));
		BigDecimal selfSpdBonus = multiplier.multiply(new BigDecimal(tuningMap.get(InventoryItem.Stat.TOPSPEED)));
		BigDecimal selfHndBonus = multiplier.multiply(new BigDecimal(tuningMap.get(InventoryItem.Stat.HANDLING)));

		// Apply to bases
		BigDecimal selfAcceleration = tuningBaseValuesSelf.get(InventoryItem.Stat.ACCELERATION).add(selfAccBonus);
		BigDecimal selfTopSpeed = tuningBaseValuesSelf.get(InventoryItem.Stat.TOPSPEED).add(selfSpdBonus);
		BigDecimal selfHandling = tuningBaseValuesSelf.get(InventoryItem.Stat.HANDLING).add(selfHndBonus);


		BigDecimal otherAcceleration = tuningBaseValuesOther.get(InventoryItem.Stat.ACCELERATION);
		BigDecimal otherTopSpeed = tuningBaseValuesOther.get(InventoryItem.Stat.TOPSPEED);
		BigDecimal otherHandling = tuningBaseValuesOther.get(InventoryItem.Stat.HANDLING);


		selfAccelerationLabel.setText(selfAcceleration.toString());
		selfSpeedLabel.setText(selfTopSpeed.toString());
		selfHandlingLabel.setText(selfHandling.toString());

		otherAccelerationLabel.setText(otherAcceleration.toString());
		otherSpeedLabel.setText(otherTopSpeed.toString());
		otherHandlingLabel.setText(otherHandling.toString());

		// A player stat is highlighted only when it is strictly greater than the opponent's; an
		// equal value uses the plain colour.
		selfAccelerationLabel.setTextColor(selfAcceleration.compareTo(otherAcceleration) > 0 ? 0xFF22E56D : 0xFFFFFFFF);
		selfHandlingLabel.setTextColor(selfHandling.compareTo(otherHandling) > 0 ? 0xFF22E56D : 0xFFFFFFFF);
		selfSpeedLabel.setTextColor(selfTopSpeed.compareTo(otherTopSpeed) > 0 ? 0xFF22E56D : 0xFFFFFFFF);
	}

	private static void tuningDebug(String message)
	{
		if (DEBUG_TUNING)
		{
			// Messages are written only when DEBUG_TUNING is set.
			Log.d("VersusSetup::Tuning", message);
		}
	}

	private Stat statForControl(RacingVersusTuningControl control)
	{
		// Controls are matched by identity, so any control other than acceleration or handling
		// maps to TOPSPEED.
		if (control == tuningAcceleration)
		{
			return Stat.ACCELERATION;
		}
		else if (control == tuningHandling)
		{
			return Stat.HANDLING;
		}
		else
		{
			return Stat.TOPSPEED;
		}
	}

	/**
	 * Holds the player's integer tuning offset for each stat, starting at zero.
	 * tuningControlDidSelectValue keeps the offsets summing to zero.
	 */
	private static class TuningMap
	{
		private int acceleration = 0;
		private int handling = 0;
		private int speed = 0;

		int get(Stat stat)
		{
			switch (stat)
			{
				case ACCELERATION:
					return acceleration;
				case HANDLING:
					return handling;
				case TOPSPEED:
					return speed;
				default:
					// Any stat not handled here reads as 0.
					return 0;
			}

		}

		void set(Stat stat, int value)
		{
			switch (stat)
			{
				case ACCELERATION:
					acceleration = value;
					break;
				case HANDLING:
					handling = value;
					break;
				case TOPSPEED:
					speed = value;
					break;
			}
		}

		boolean isZero()
		{
			return acceleration == 0 && handling == 0 && speed == 0;
		}

		void reset()
		{
			acceleration = 0;
			handling = 0;
			speed = 0;
		}

		boolean isValid()
		{
			// Holds exactly when the offsets cancel out, the rule checked after every tuning
			// change.
			return acceleration + handling +speed == 0;
		}

		@Override
		public String toString()
		{
			return "{Acceleration: " + acceleration + ", Speed: " + speed + ", Handling: " + handling + "}";
		}
	}

	/**
	 * Cancel is raised by the header's left button. Succeed is raised after confirming, with a
	 * null model when the server only reports success.
	 */
	public interface Delegate
	{
		void versusSetUpFragmentDidCancel(VersusSetUpFragment setUpFragment);
		void versusSetUpFragmentDidSucceed(VersusSetUpFragment setUpFragment, DataModel resultsModel);
	}
}
