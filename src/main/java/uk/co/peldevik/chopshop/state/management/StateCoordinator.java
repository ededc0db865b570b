/*
 * Coordinates the app's state singletons from static methods. It clears them all, saves each
 * PersistableState as a JSON file named after its class in a "states" folder, restores them
 * all-or-nothing, and decides whether fresh state should be fetched. The shared flags hasState,
 * hasPlayer and needsReconnect drive this: onStateSetup and onPlayerReceived set the first two,
 * recovery sets needsReconnect, and clearInstances resets all three. Callbacks passed to
 * awaitState or awaitStateAndPlayer run at once when their condition holds; otherwise they are
 * queued until onStateSetup or onPlayerReceived releases them. A newest-first in-memory debug log
 * records events.
 */
package uk.co.peldevik.chopshop.state.management;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.sync.LocalStateQueue;
import uk.co.peldevik.chopshop.state.ChallengesState;
import uk.co.peldevik.chopshop.state.DailyTaskState;
import uk.co.peldevik.chopshop.state.DealershipState;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.InventoryState;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.MarketplaceState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.StaffPicksState;
import uk.co.peldevik.chopshop.state.SupportState;
import uk.co.peldevik.chopshop.state.TesterState;
import uk.co.peldevik.chopshop.state.TimelineState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.FileUtils;
import uk.co.peldevik.chopshop.views.adapters.GarageAdapter;

public class StateCoordinator
{
	private static String TAG = "StateCoordinator";
	private static boolean hasState     = false;
	private static boolean hasPlayer    = false;
	private static boolean needsReconnect = false;
	/**
	 * Newest line first, because log inserts at index 0.
	 */
	private static final List<String> debugLines = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Each queue list also serves as the lock that guards its own hand-off between the await and
	 * release methods.
	 */
	private static List<Runnable> awaitingStateCallbacks        = Collections.synchronizedList(new ArrayList<Runnable>());
	private static List<Runnable> awaitingStateAndPlayerCallbacks = Collections.synchronizedList(new ArrayList<Runnable>());

	/**
	 * Queued callbacks are discarded without running, and the flags are reset so new awaits queue
	 * again.
	 */
	public static void clearInstances() {
		DealershipState.clearInstance();
		GarageState.clearInstance();
		PlayerState.clearInstance();
		VehicleState.clearInstance();
		LocationState.clearInstance();
		GarageAdapter.clearViewCaches();
		TesterState.clearInstance();
		SupportState.clearInstance();
		GameConfigurationState.clearInstance();
		StaffPicksState.clearInstance();
		LocalStateQueue.clearInstance();
		DailyTaskState.clearInstance();
		RacingState.clearInstance();
		InventoryState.clearInstance();
		PaddockState.clearInstance();
		ChallengesState.clearInstance();
        MarketplaceState.clearInstance();
        TimelineState.clearInstance();
        TutorialState.clearInstance();

		hasState    = false;
		hasPlayer   = false;
		needsReconnect = false;
		awaitingStateCallbacks.clear();
		awaitingStateAndPlayerCallbacks.clear();

		StateCoordinator.log(StateCoordinator.class, "State Reset");
	}

	public static boolean hasState(){
		return hasState;
	}

	/**
	 * The file path is states/<simple class name>.json, for example states/VehicleState.json. An
	 * existing file is deleted first so that createNewFile can succeed. If createNewFile still
	 * returns false, nothing is written but the size is logged anyway. Exceptions are reported,
	 * never thrown.
	 */
	public static void saveFallbackState( Context c, PersistableState state	) {
		try {
			JSONObject data = state.getJsonStore();
			File rootDir = c.getFilesDir();
			File divisionDir = new File(rootDir, "states");
			divisionDir.mkdirs();

			File stateFile = new File(divisionDir, state.getClass().getSimpleName() + ".json" );
			if ( stateFile.exists() ) {
				stateFile.delete();
			}
			if ( stateFile.createNewFile() ) {
				BufferedWriter writer = new BufferedWriter(new FileWriter(stateFile));
				try {
					writer.write( data.toString() );
				} finally {
					writer.close();
				}
			}
			Log.i(TAG, "Persisted state group: " + state.getClass().getSimpleName() + " (" + FileUtils.bytesToHumanReadable(stateFile.length(), true) + ")");
		} catch ( Exception e ){
			ChopshopUtils.reportException( e );
		}
	}

	/**
	 * With the folder gone, the next recoverFallbackState takes the failure path. needsReconnect
	 * is cleared as well.
	 */
	public static void invalidateFallbackState( Context c ){
		File rootDir = c.getFilesDir();
		File divisionDir = new File(rootDir, "states");
		if ( divisionDir.exists() ) {
			FileUtils.deleteRecursive( divisionDir );
		}
		needsReconnect = false;
		StateCoordinator.log(StateCoordinator.class, "Invalidated fallback state");
	}

	/**
	 * Runs exactly one of onSuccess or onFailure on the calling thread, after every state has been
	 * attempted or the first read or parse error.
	 */
	public static void recoverFallbackState( Context c, Runnable onSuccess, Runnable onFailure ) {
		File rootDir = c.getFilesDir();
		File filePath = new File(rootDir, "states");
		if ( filePath.exists() ) {
			// Each of these states needs its own file for recovery to succeed (TesterState's is saved
			// for testers only). Adding a state here without saving it makes every recovery fail.
			List<PersistableState> states = Arrays.asList(
					DealershipState.getInstance(),
					GarageState.getInstance(),
					PlayerState.getInstance(),
					VehicleState.getInstance(),
					LocationState.getInstance(),
					TesterState.getInstance(),
					SupportState.getInstance(),
					GameConfigurationState.getInstance(),
					StaffPicksState.getInstance(),
					DailyTaskState.getInstance(),
					RacingState.getInstance(),
					InventoryState.getInstance(),
					PaddockState.getInstance(),
					ChallengesState.getInstance(),
                    MarketplaceState.getInstance(),
                    TimelineState.getInstance(),
					TutorialState.getInstance()
			);
			// Success needs loadedCount to equal the list size. For example, 17 states with no
			// tester file but the other 16 loaded gives 17 and succeeds. A parse error breaks the
			// loop, so the count falls short, but states already loaded keep the data they
			// received.
			int loadedCount = 0;
			for (PersistableState state: states) {
				File file = new File(filePath, state.getClass().getSimpleName() + ".json");
				if ( file.exists() ) {
					try {
						BufferedReader reader = new BufferedReader(new FileReader(file));
						StringBuilder stringData = new StringBuilder();
						String line;
						try {
							// readLine strips line endings; the appended newline keeps lines
							// apart, and JSON parsing ignores it.
							while ((line = reader.readLine()) != null){
								stringData.append(line);
								stringData.append("\n");
							}
						} finally {
							reader.close();
						}
						JSONObject data = new JSONObject(stringData.toString());
						state.receiveJsonStore(data);
						loadedCount++;
					} catch ( JSONException | IOException e ){
						ChopshopUtils.reportException(e);
						break;
					}
				} else if ( state instanceof TesterState ) {
					// Only testers are sent a tester section, so no file is a player who isn't one.
					loadedCount++;
				} else {
					// Missing files are only logged; the count check below fails the recovery
					Log.e("KIM", "Will fail because " + state.getClass().getSimpleName() + " doesn't have a statefile");
				}
			}
			if ( loadedCount == states.size() ) {
				needsReconnect = true;
				log(StateCoordinator.class, "Recovered fallback state from file");
				onSuccess.run();
				return;
			}
			Log.e("KIM", "Failed because of count mismatch");
		} else {
			Log.e("KIM", "Failed because fallback dir doesn't exist");
		}
		onFailure.run();
	}

	/**
	 * True if any one of six conditions holds: a pending reconnect, a date change, 30 minutes
	 * elapsed, the garage or location expecting state, or queued local state.
	 */
	public static boolean stateIsExpectingState(Date startTime) {
		return needsReconnect
			|| dayHasChanged(startTime)
			|| stalePeriodHasPassed(startTime)
			|| GarageState.getInstance().isExpectingState() == StateExpectation.YES
			|| LocationState.getInstance().isExpectingState() == StateExpectation.YES
			|| LocalStateQueue.getInstance().hasPendingState();
	}
	private static boolean stalePeriodHasPassed(Date startTime) {
		// 30*60*1000 = 1,800,000 ms, which is 30 minutes. A null start time never counts as stale.
		return startTime != null && ((new Date().getTime() - startTime.getTime()) > 30*60*1000);
	}
	/**
	 * Compares calendar dates formatted in the default time zone, then also requires the current
	 * second-of-minute to be above 15. For example, with a start at 23:59 one day, 00:00:10 the
	 * next day gives false, while 00:00:20 gives true.
	 */
	private static boolean dayHasChanged(Date startTime) {
		if ( startTime != null ) {
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US );
			if ( !sdf.format( startTime ).equals(sdf.format( now )) ) {
				if ( Calendar.getInstance( Locale.getDefault() ).get(Calendar.SECOND) > 15  ){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Re-evaluates each condition of stateIsExpectingState and labels it. The time-based checks
	 * are recomputed, so a later call can list different reasons.
	 */
	public static ArrayList<String> getStateExpectationRationale(Date startTime) {
		ArrayList<String> expectationReasons = new ArrayList<>();

		if (needsReconnect) {
			expectationReasons.add("reconnect");
		}

		if (dayHasChanged(startTime)) {
			expectationReasons.add("day_change");
		}

		if (stalePeriodHasPassed(startTime)) {
			expectationReasons.add("stale_period");
		}

		if (GarageState.getInstance().isExpectingState() == StateExpectation.YES) {
			expectationReasons.add("unpriced_capture");
		}

		if (LocationState.getInstance().isExpectingState() == StateExpectation.YES) {
			expectationReasons.add("location_resolution");
		}

		if (LocalStateQueue.getInstance().hasPendingState()) {
			expectationReasons.add("pending_state");
		}

		return expectationReasons;
	}

	// LOGGING
	public static void log(Class clazz, String line) {
		// The timestamp uses the default locale's time format, with no date.
		Date now = new Date();
		DateFormat df = SimpleDateFormat.getTimeInstance();
		debugLines.add(0, df.format(now) + ": " + clazz.getSimpleName() + " // " + line);
	}
	public static String getLog(){
		// Holding the list's lock is needed because join iterates, and a synchronized list only
		// guards single calls.
		synchronized (debugLines) {
			return TextUtils.join("\n", debugLines);
		}
	}

	// STATE FLOW
	public static void onStateSetup() {
		log(GameActivity.class, "! Setup Complete");
		List<Runnable> stateCallbacks;
		// hasState is set and the queue snapshotted under the same lock awaitState uses, so each
		// callback is either in the snapshot or runs directly, never lost. The callbacks run
		// outside the lock, so they may call awaitState themselves.
		synchronized (awaitingStateCallbacks) {
			hasState = true;
			stateCallbacks = new ArrayList<>(awaitingStateCallbacks);
			awaitingStateCallbacks.clear();
		}
		// Queued callbacks are taken off the queue, then run on the calling thread. Those that also
		// need the player run only if the player has already arrived; otherwise onPlayerReceived
		// runs them.
		for ( Runnable awaitingStateCallback : stateCallbacks ) {
			awaitingStateCallback.run();
		}
		List<Runnable> stateAndPlayerCallbacks = new ArrayList<>();
		synchronized (awaitingStateAndPlayerCallbacks) {
			if ( hasPlayer ) {
				stateAndPlayerCallbacks.addAll(awaitingStateAndPlayerCallbacks);
				awaitingStateAndPlayerCallbacks.clear();
			}
		}
		for ( Runnable awaitingStateAndPlayerCallback: stateAndPlayerCallbacks) {
			awaitingStateAndPlayerCallback.run();
		}
	}
	public static void onPollReceivedState() {
		needsReconnect = false;
	}
	public static void onGameActivityCreated() {
		// Resets only hasPlayer, so state-and-player callbacks wait for the next onPlayerReceived
		// while hasState stays as it was.
		hasPlayer = false;
	}
	public static void onPlayerReceived() {
		List<Runnable> stateAndPlayerCallbacks = new ArrayList<>();
		// Setting hasPlayer under the lock awaitStateAndPlayer checks means a callback is either
		// drained here or sees both flags and runs directly.
		synchronized (awaitingStateAndPlayerCallbacks) {
			hasPlayer = true;
			if ( hasState ){
				stateAndPlayerCallbacks.addAll(awaitingStateAndPlayerCallbacks);
				awaitingStateAndPlayerCallbacks.clear();
			}
		}
		for ( Runnable awaitingStateAndPlayerCallback: stateAndPlayerCallbacks) {
			awaitingStateAndPlayerCallback.run();
		}
	}
	public static void awaitState( Runnable onComplete ) {
		synchronized (awaitingStateCallbacks) {
			if ( !hasState ) {
				awaitingStateCallbacks.add( onComplete );
				return;
			}
		}
		onComplete.run();
	}
	public static void awaitStateAndPlayer(Runnable onComplete) {
		synchronized (awaitingStateAndPlayerCallbacks) {
			if ( !(hasState && hasPlayer) ) {
				awaitingStateAndPlayerCallbacks.add( onComplete );
				return;
			}
		}
		onComplete.run();
	}
	/**
	 * Only YES is compared in this class; NO and DIRTY both count as not expecting state.
	 */
	public enum StateExpectation {
		YES,
		NO,
		DIRTY
	}
}
