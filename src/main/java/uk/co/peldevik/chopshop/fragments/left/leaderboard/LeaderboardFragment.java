/*
 * A leaderboard screen that lists ranked scores filtered by score type, nation or area, and time
 * segment. When its view is created it binds the widgets, reactivates the tab for the last used
 * score type, and waits for game state and the player before loading the first list through
 * onFilterChanged. Each onFilterChanged call stores the filter, redraws the header labels through
 * updateToFilter and swaps in a new LeaderboardAdapter that gets this fragment as its listener.
 * The shared isUpdating flag is set when loading starts and cleared when it finishes, and while it
 * is set, tab and filter-bar clicks are ignored. Location permission decides which right header
 * button is shown and whether the player's location is sent to the server, at most once every 30
 * minutes.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.Tasks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.fragments.permissions.PermissionsRequestDialogFragment;
import uk.co.peldevik.chopshop.managers.location.LocationCurator;
import uk.co.peldevik.chopshop.managers.permissions.PermissionsHelper;
import uk.co.peldevik.chopshop.models.DisplayArea;
import uk.co.peldevik.chopshop.models.DisplayNation;
import uk.co.peldevik.chopshop.models.LeaderboardRacingSeason;
import uk.co.peldevik.chopshop.models.LeaderboardSegment;
import uk.co.peldevik.chopshop.models.LocationDefinition;
import uk.co.peldevik.chopshop.network.LeaderboardService;
import uk.co.peldevik.chopshop.network.LocationService;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.PermissionUtil;
import uk.co.peldevik.chopshop.views.adapters.LeaderboardAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class LeaderboardFragment extends Fragment implements LeaderboardAdapter.LeaderboardAdapterListener, AsyncFlowAwareFragment
{
	/**
	 * Shared by every instance. Each onFilterChanged call overwrites it, and onCreateView reads it
	 * both to choose the active tab and as the first score type requested.
	 */
	private static LeaderboardService.ScoreType lastActiveScoreType = LeaderboardService.ScoreType.PLAYER_MONEY;

	/**
	 * Current filter. The tab handlers and the filter bar pass these values back unchanged, so
	 * only the dimension being edited changes.
	 */
	private LeaderboardService.ScoreType filter_scoreType;
	/**
	 * An area id of 0 means the whole nation, as updateToFilter shows. filter_primaryOffsetId
	 * holds a leaderboard segment id.
	 */
	private int filter_nationId, filter_areaId, filter_primaryOffsetId;

	@BindView(R.id.leaderboardHeaderView) protected HeaderView headerView;

	@BindView(R.id.leaderboardLocationImage) protected ImageView areaImageView;
	@BindView(R.id.leaderboardTimeImage) protected ImageView timeImageView;

	@BindView(R.id.leaderboardLocationName) protected TextView areaTextView;
	@BindView(R.id.leaderboardTimeName) protected TextView timeTextView;
	@BindView(R.id.leaderboardFilterIcon) protected TextView iconTextView;

	@BindView(R.id.leaderboardSplitPlayerMoney) protected EuroButton togglePlayerMoney;
	@BindView(R.id.leaderboardSplitSeasonMoney) protected EuroButton toggleSeasonMoney;
	@BindView(R.id.leaderboardSplitDealershipMoney) protected EuroButton toggleDealerMoney;
	@BindView(R.id.leaderboardSplitUniqueCaptures) protected EuroButton toggleUniqueCaptures;

	@BindView(R.id.leaderboardList) protected RecyclerView listView;

	protected Unbinder unbinder;

	public static LeaderboardFragment newInstance()
	{
		return new LeaderboardFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_left_leaderboard, container, false);
		// The unbinder is kept so onDestroyView can release the bindings. After that the view
		// fields are null, which is why the async callbacks below check for null.
		unbinder = ButterKnife.bind(this, v);

		// The back button pops the parent's child back stack down to and including the "menu_root"
		// entry. popBackStackImmediate can throw IllegalStateException, for example after state
		// has been saved, and the press is then ignored.
		this.headerView.setLeftButtonListener(v1 ->
		{
			Fragment parent = LeaderboardFragment.this.getParentFragment();
			if(parent != null)
			{
				try
				{
					parent.getChildFragmentManager().popBackStackImmediate("menu_root", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				catch(IllegalStateException e)
				{
					// Eat the exception
				}
			}
		});

		// When location can be read, this opens the location picker dialog. Otherwise it asks for
		// fine location, and the answer arrives in onRequestPermissionsResult.
		this.headerView.setRightButtonListener(v12 ->
		{
			FragmentActivity activity = this.getActivity();
			if(activity == null)
				return;

			if(PermissionsHelper.canGetLocation(activity))
			{
				LeaderboardLocationDialogFragment leaderboardLocationDialogFragment = LeaderboardLocationDialogFragment.newInstance();

				Fragment parent = this.getParentFragment();
				if(parent == null)
					return;

				// The dialog is shown through the parent's child fragment manager and added to the
				// back stack, so back dismisses it. With no parent, nothing is shown.
				leaderboardLocationDialogFragment.show(parent.getChildFragmentManager().beginTransaction().addToBackStack(null), "dialog_set_location");
			}
			else
			{
				// INTERACTIVE_PERMISSION_REQUEST must match the check in onRequestPermissionsResult, or the result
				// is ignored.
				this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Chopshop.INTERACTIVE_PERMISSION_REQUEST);
			}
		});

		LinearLayoutManager llm = new LinearLayoutManager(this.getContext());
		this.listView.setLayoutManager(llm);
		DividerBetweenRowsDecoration dividerItemDecoration = new DividerBetweenRowsDecoration(this.listView.getContext());

		Drawable drawable = ContextCompat.getDrawable(this.listView.getContext(), R.drawable.generic_row_divider);
		if(drawable != null)
			dividerItemDecoration.setDrawable(drawable);

		this.listView.addItemDecoration(dividerItemDecoration);
		// With no item animator, swapped or changed rows appear without change animations.
		this.listView.setItemAnimator(null);

		// Last active score type will survive activity lifecycle events statically till app death
		switch(LeaderboardFragment.lastActiveScoreType)
		{
			case PLAYER_MONEY:
				this.togglePlayerMoney.setActivated(true);
				break;
			case RACING_MONEY:
				this.toggleSeasonMoney.setActivated(true);
				break;
			case DEALERSHIP_MONEY:
				this.toggleDealerMoney.setActivated(true);
				break;
			case UNIQUE_CAPTURES:
				this.toggleUniqueCaptures.setActivated(true);
				break;
		}

		// It may have loaded by this point, or it may load later.
		StateCoordinator.awaitStateAndPlayer(() ->
		{
			Activity activity = this.getActivity();
			if(activity != null)
			{
				activity.runOnUiThread(() ->
				{
					// The view may have been destroyed while the fragment stays attached.
					if(this.listView == null)
						return;

					LocationState locationState = LocationState.getInstance();

					// The segment id is taken from index 0 of the configured segments, which this
					// code treats as the latest, so the list must not be empty. Area 0 selects the
					// whole nation.
					int latestSegment = GameConfigurationState.getInstance().getLeaderboardSegments().get(0).segmentId;

					if(locationState.isExcluded())
					{
						// In an excluded region, fall back to the canonical nation
						this.onFilterChanged(LeaderboardFragment.lastActiveScoreType, locationState.getCanonicalNationId(), 0, latestSegment);
					}
					else
					{
						// Else, we can show them the result closest to them
						this.onFilterChanged(LeaderboardFragment.lastActiveScoreType, locationState.getNationId(), 0, latestSegment);

						// If they have current location permission, we'll push an update to the server
						// This is irrelevant if they don't
						this.sendLocationToServer();
					}
				});
			}
		});

		return v;
	}

	/**
	 * A null scoreType keeps the current one. Example: tapping the dealership tab with nation 5,
	 * area 0 and segment 12 stores those values, sets lastActiveScoreType to DEALERSHIP_MONEY,
	 * relabels the header, and replaces the adapter with one built for those four values.
	 */
	public void onFilterChanged(LeaderboardService.ScoreType scoreType, int nationId, int areaFilterId, int timeFilterId)
	{
		GameActivity activity = (GameActivity)this.getActivity();
		if(activity == null) // When called by the StateCoordinator task if we weren't attached
			return;

		// Set before any work starts so that clicks are blocked at once. Only
		// onLoadingItemsFinished clears it.
		this.isUpdating = true;

		this.filter_nationId = nationId;
		this.filter_areaId = areaFilterId;
		this.filter_primaryOffsetId = timeFilterId;

		if(scoreType == null)
			scoreType = this.filter_scoreType;
		else
			this.filter_scoreType = scoreType;

		LeaderboardFragment.lastActiveScoreType = scoreType;

		this.updateToFilter(scoreType, nationId, areaFilterId, timeFilterId);

		// A fresh adapter is built for every filter change, with the active player's cid and this
		// fragment as its listener.
		LeaderboardAdapter adapter = new LeaderboardAdapter(activity.getActivePlayer().cid, this.listView, this.getActivity(), scoreType,
								this.filter_nationId, this.filter_areaId, this.filter_primaryOffsetId, this);
		// Passing true removes and recycles the existing row views, so no rows from the previous
		// filter remain.
		this.listView.swapAdapter(adapter, true);
	}

	/**
	 * Sets only the header labels. With area 0 it shows the nation name and looks up a drawable
	 * named by id, so nation 7 uses "region_7_small". With a non-zero area it shows "name,
	 * country" and a generic icon. The time label is the segment date, with the season name in
	 * front for seasonal score types.
	 */
	public void updateToFilter(LeaderboardService.ScoreType scoreType, int nationId, int areaFilterId, int timeFilterId)
	{
		LocationState locationState = LocationState.getInstance();

		DisplayNation displayNation = locationState.getNationById(nationId);
		if(areaFilterId == 0)
		{
			this.areaTextView.setText(displayNation.name);

			int icon = 0;
			Context ctx = this.getContext();
			if(ctx != null)
				icon = this.getResources().getIdentifier("region_" + displayNation.id + "_small", "drawable", ctx.getPackageName());

			if(icon == 0)
				icon = R.drawable.placeholder;

			this.areaImageView.setImageResource(icon);
		}
		else
		{
			DisplayArea displayArea = locationState.getAreaById(areaFilterId);

			this.areaTextView.setText(displayArea.name + ", " + displayArea.countryName);
			this.areaImageView.setImageResource(R.drawable.leaderboard_filter_region_small);
		}

		LeaderboardSegment leaderboardSegment = GameConfigurationState.getInstance().getLeaderboardSegment(timeFilterId);
		Date timeDate = leaderboardSegment.segmentDate;
		// The doubled single quote produces a literal apostrophe, giving a short month name, an
		// apostrophe and a two-digit year in the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM ''yy", Locale.getDefault());

		// A racingSeasonId of 0 marks a segment with no season, so even seasonal score types then
		// show only the date.
		if(scoreType.isSeasonal() && leaderboardSegment.racingSeasonId != 0)
		{
			LeaderboardRacingSeason racingSeason = GameConfigurationState.getInstance().getLeaderboardSeason(leaderboardSegment.racingSeasonId);
			this.timeTextView.setText(racingSeason.shortName + " - " + sdf.format(timeDate));
		}
		else
		{
			this.timeTextView.setText(sdf.format(timeDate));
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// After this the bound view fields are null. The bindings can be released only once per
		// bind.
		this.unbinder.unbind();
	}

	@OnClick(R.id.leaderboardFilterBar)
	protected void onFilterBarClicked()
	{
		// Ignored while loading, so the filter panel never opens with values that are still
		// changing.
		if(this.isUpdating)
			return;

		// The filter panel gets this fragment and the four current filter values, and it slides up
		// through the parent, which is cast to MenuFragment.
		LeaderboardFilterFragment filterFragment = LeaderboardFilterFragment.newInstance(this, this.filter_scoreType, this.filter_nationId, this.filter_areaId, this.filter_primaryOffsetId);
		MenuFragment menuFragment = (MenuFragment)this.getParentFragment();
		if(menuFragment != null)
			menuFragment.slideUp(filterFragment);
	}

	/**
	 * The four tab handlers follow one pattern: skip while loading, activate exactly one toggle,
	 * and keep nation, area and segment while changing only the score type.
	 */
	@OnClick(R.id.leaderboardSplitDealershipMoney)
	protected void onDealershipMoneyTabClicked()
	{
		if(this.isUpdating)
			return;

		this.toggleDealerMoney.setActivated(true);
		this.togglePlayerMoney.setActivated(false);
		this.toggleUniqueCaptures.setActivated(false);
		this.toggleSeasonMoney.setActivated(false);
		this.onFilterChanged(LeaderboardService.ScoreType.DEALERSHIP_MONEY, this.filter_nationId, this.filter_areaId, this.filter_primaryOffsetId);
	}

	@OnClick(R.id.leaderboardSplitPlayerMoney)
	protected void onPlayerMoneyTabClicked()
	{
		if(this.isUpdating)
			return;

		this.toggleDealerMoney.setActivated(false);
		this.togglePlayerMoney.setActivated(true);
		this.toggleUniqueCaptures.setActivated(false);
		this.toggleSeasonMoney.setActivated(false);
		this.onFilterChanged(LeaderboardService.ScoreType.PLAYER_MONEY, this.filter_nationId, this.filter_areaId, this.filter_primaryOffsetId);
	}

	@OnClick(R.id.leaderboardSplitUniqueCaptures)
	protected void onUniqueCapturesTabClicked()
	{
		if(this.isUpdating)
			return;

		this.toggleDealerMoney.setActivated(false);
		this.togglePlayerMoney.setActivated(false);
		this.toggleUniqueCaptures.setActivated(true);
		this.toggleSeasonMoney.setActivated(false);
		this.onFilterChanged(LeaderboardService.ScoreType.UNIQUE_CAPTURES, this.filter_nationId, this.filter_areaId, this.filter_primaryOffsetId);
	}

	@OnClick(R.id.leaderboardSplitSeasonMoney)
	protected void onSeasonMoneyTabClicked()
	{
		if(this.isUpdating)
			return;

		this.toggleDealerMoney.setActivated(false);
		this.togglePlayerMoney.setActivated(false);
		this.toggleUniqueCaptures.setActivated(false);
		this.toggleSeasonMoney.setActivated(true);
		// RACING_MONEY belongs to the season toggle, matching the switch in onCreateView.
		this.onFilterChanged(LeaderboardService.ScoreType.RACING_MONEY, this.filter_nationId, this.filter_areaId, this.filter_primaryOffsetId);
	}

	/**
	 * Does nothing without fine location permission. Sends are throttled per player, because the
	 * last send time is stored under "locationLastSent#" followed by the player's cid. A player
	 * who has never sent has a stored value of 0, so the gap is the whole current time and a send
	 * happens.
	 */
	private void sendLocationToServer()
	{
		final GameActivity activity = (GameActivity)this.getActivity();
		if(activity == null)
			return;

		if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return;

		String key = "locationLastSent#" + activity.getActivePlayer().cid;
		long lastSentTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong(key, 0L);
		long currentTime = System.currentTimeMillis();

		// Only resend if the last update was sent more than 30 minutes ago
		if((currentTime - lastSentTime) > 1800000L)
		{
			// Tasks.await blocks, so it runs on a separate thread. A null location or a null
			// definition means nothing is sent, and failures are only reported.
			new Thread(() ->
			{
				try
				{
					Location location = Tasks.await(LocationCurator.getLocationClient().getLastLocation());

					LocationDefinition definition = null;
					if(location != null)
						definition = LocationDefinition.getLocationDefinition(activity, location);

					if(definition != null)
						LocationService.update(definition, activity, null);
				}
				catch(ExecutionException | InterruptedException | SecurityException e)
				{
					ChopshopUtils.reportException(e);
				}
			}).start();

			// The timestamp is written as soon as the thread starts, not when the send succeeds,
			// so the next try waits 30 minutes whatever the outcome.
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(key, currentTime).apply();
		}
	}

	/**
	 * True from onFilterChanged or onLoadingItems until onLoadingItemsFinished. The filter bar and
	 * every tab handler return early while it is true.
	 */
	private boolean isUpdating = false;

	@Override
	public void onLoadingItems()
	{
		// The flag is set before the attachment check, so it still changes while detached. The
		// icon update then moves to the UI thread and skips if the view is gone.
		this.isUpdating = true;
		if(!this.isAdded() || this.isRemoving())
			return;
		Activity activity = this.getActivity();
		if(activity != null)
			activity.runOnUiThread(() -> {
				if(this.iconTextView != null)
					this.iconTextView.setText("{fa-circle-o-notch spin}");
			});
	}

	@Override
	public void onLoadingItemsFinished()
	{
		// The flag is cleared even when detached, so a later view is not left blocked. The icon
		// changes back to the pencil.
		this.isUpdating = false;
		if(!this.isAdded() || this.isRemoving())
			return;
		Activity activity = this.getActivity();
		if(activity != null)
			activity.runOnUiThread(() -> {
				if(this.iconTextView != null)
					this.iconTextView.setText("{fa-pencil}");
			});
	}

	@Override
	public boolean doesAllowAsyncFlowPresentation()
	{
		// This fragment declines async flow presentation.
		return false;
	}

	/**
	 * Shows the exclamation button when location cannot be read, and tapping it then requests
	 * permission. Otherwise it shows the menu button only when more than one area has been
	 * visited, so with exactly one visited area it shows no button.
	 */
	private void manageRightButtonState()
	{
		Context ctx = this.getContext();
		if(ctx == null)
			return;

		boolean canGetLocation = PermissionsHelper.canGetLocation(ctx);
		if(!canGetLocation)
		{
			this.headerView.setRightButton(HeaderView.ButtonType.EXCLAMATION);
			return;
		}

		// Only offer the location picker when more than one area has been visited
		if(LocationState.getInstance().getVisitedDisplayAreaIds().length > 1)
			this.headerView.setRightButton(HeaderView.ButtonType.MENU);
		else
			this.headerView.setRightButton(HeaderView.ButtonType.NONE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so a permission change made elsewhere shows in the header.
		manageRightButtonState();
	}

	/**
	 * Handles only the interactive request code. Each permission that was granted is forwarded to
	 * the activity. A granted fine location refreshes the header and sends the location, while a
	 * refusal shows a dialog asking for it again, hosted by the parent. Empty arrays, as for an
	 * interrupted request, make the loop do nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == Chopshop.INTERACTIVE_PERMISSION_REQUEST)
		{
			GameActivity activity = (GameActivity)this.getActivity();
			if(activity == null)
				return;

			// The index keeps grantResults aligned with the permissions being iterated.
			int i = 0;
			for(String s : permissions)
			{
				boolean isAccepted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

				if(isAccepted)
					activity.onInteractivePermissionGranted(this, s);

				if(s.equals(Manifest.permission.ACCESS_FINE_LOCATION))
				{
					if(isAccepted)
					{
						this.manageRightButtonState();
						this.sendLocationToServer();
					}
					else
					{
						PermissionsRequestDialogFragment f = PermissionsRequestDialogFragment.newInstance(Manifest.permission.ACCESS_FINE_LOCATION, this.getString(R.string.leaderboard_request_renew_location), this);

						Fragment parent = this.getParentFragment();
						if(parent != null)
							f.show(parent.getChildFragmentManager().beginTransaction().addToBackStack(null), "permissions_request_dialog");
					}
				}

				// Each permission is marked as reviewed whether it was granted or refused.
				PermissionUtil.setReviewedInteractivePermission(activity, s);
				i++;
			}
		}
	}
}
