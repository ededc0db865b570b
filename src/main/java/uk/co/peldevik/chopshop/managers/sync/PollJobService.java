package uk.co.peldevik.chopshop.managers.sync;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.PollService;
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
import uk.co.peldevik.chopshop.state.ProfileState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.SponsorsState;
import uk.co.peldevik.chopshop.state.StaffPicksState;
import uk.co.peldevik.chopshop.state.SupportState;
import uk.co.peldevik.chopshop.state.TesterState;
import uk.co.peldevik.chopshop.state.TimelineState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

/**
 * Static poll loop. run executes on pollThread and reposts itself every minute until it goes to
 * sleep. scheduleJob must be called first; onResumeApp and run assume pollHandler is set.
 */
public class PollJobService {
    public static final String POLL_SERVICE_INTENT = "CS_POLL_SERVICE_INTENT";

    public static final String TAG = "CS:PollService";

    private static Date lastRun;

    private static boolean polling;

    /**
     * Whether the next poll should run even if no state is expected.
     */
    private static boolean shouldPollEagerly;

    /**
     * Whether the last poll attempt happened while no activity was active. A second such attempt
     * puts the service to sleep.
     */
    private static boolean lastPollWasInBackground;

    /**
     * Whether we're sleeping or not.
     */
    private static boolean isSleeping;

    private static Context applicationContext;

    private static HandlerThread pollThread;

    private static ArrayList<PollSender> senderQueue = new ArrayList<PollSender>();

    /**
     * Sets whether the next poll should run even if no state is expected.
     *
     * @param shouldPollEagerly whether to poll eagerly
     */
    public static void setShouldPollEagerly(boolean shouldPollEagerly) {
        PollJobService.shouldPollEagerly = shouldPollEagerly;
    }

    /**
     * Runs a poll immediately, replacing the scheduled one, if eager polling is requested and no
     * poll is in progress. Otherwise listeners are told that no poll took place.
     *
     * @param isPush whether to request eager polling first
     */
    public static void pollEagerly(boolean isPush) {
        if (isPush) {
            setShouldPollEagerly(true);
        }

        if (shouldPollEagerly) {
            if (!polling && pollHandler != null) {
                // Drops the pending delayed run so this immediate run replaces it, and run reposts
                // its own successor. If a poll is in progress or scheduleJob has not run, the
                // request is ignored and no listener is told.
                pollHandler.removeCallbacksAndMessages(null);
                pollHandler.post(PollJobService::run);
            }
        } else {
            debugMessage("Refusing poll-on-resume as no state is expected");

            // Listeners are told wasEager true and hasPolled false.
            notifyPollOpportunity(true, false);
        }
    }

    /**
     * Will force the state queue to be handled.
     */
    public static void persistEagerly() {
        // Skipped while polling, because run handles the persist queue itself.
        if (!polling && pollHandler != null) {
            pollHandler.post(PollJobService::checkPersistState);
        }
    }

    /**
     * Will add more states for our state persist queue. Items in the queue are persisted on each
     * poll run or through persistEagerly.
     *
     * @param stateNames a set of state names to persist
     */
    public static synchronized void receiveNewPersistQueueItems(Set<String> stateNames) {
        statePersistQueue.addAll(stateNames);
    }

    /**
     * Removes all the state names in the state queue.
     */
    public static synchronized void clearPersistQueueItems() {
        // Replaces the set rather than clearing it, so a set already taken by checkPersistState is
        // unaffected.
        statePersistQueue = Collections.newSetFromMap(new HashMap<>());
    }

    /**
     * Names of state groups waiting to be saved as fallback state.
     */
    private static Set<String> statePersistQueue = Collections.newSetFromMap(new HashMap<>());

    protected static void checkPersistState() {
        if (StateCoordinator.hasState() && !statePersistQueue.isEmpty()) {
            // Swapping in a fresh set keeps names added during handling for the next pass. While
            // StateCoordinator has no state, names simply wait.
            final Set<String> stateQueue;

            synchronized (PollJobService.class) {
                stateQueue = statePersistQueue;

                statePersistQueue = Collections.newSetFromMap(new HashMap<>());
            }
            handlePersistStateQueue(stateQueue);
        }
    }

    protected static void run() {
        polling = true;

        // Runs on every pass, including background passes that skip the network.
        PlayerState.getInstance().expireHeat();

        boolean doPoll = true;

        if (!NetworkCurator.ACTIVITY_IS_ACTIVE) {
            // Check if we've been un active too long
            if (lastPollWasInBackground) {
                // Go to sleep
                isSleeping = true;

                debugMessage("Going to sleep");

                // This is the second background pass in a row. Returning without reposting stops
                // the loop until onResumeApp posts run. polling stays true meanwhile, so
                // pollEagerly and persistEagerly do nothing while asleep.
                return;
            } else {
                // We've only just been un-active
                lastPollWasInBackground = true;

                debugMessage("Skipping poll from background");

                // The first background pass only skips the network; persisting, listeners and the
                // next run still happen.
                doPoll = false;
            }
        }

        // Active, wake up if we're sleeping
        else {
            lastPollWasInBackground = false;
            isSleeping = false;
        }

        // Determine whether to poll
        if (doPoll && !StateCoordinator.stateIsExpectingState(lastRun) && !shouldPollEagerly) {
            // An eager request set by a push, by queueSender or by pollEagerly overrides this
            // skip.
            doPoll = false;

            debugMessage("Skipping poll as no state is expected");
        }

        if (doPoll && NetworkCurator.CLIENT_BANNED) {
            doPoll = false;

            debugMessage("Skipping poll as client is banned");
        }

        // Run state persist checks
        checkPersistState();

        if (doPoll) {
            // Groups are read with the old lastRun before it is updated. lastRun moves on even
            // when the request below fails.
            final ArrayList<String> groups = StateCoordinator.getStateExpectationRationale(lastRun);
            lastRun = new Date();
            ArrayList<PollSender> senders = null;

            synchronized (PollJobService.class) {
                if (senderQueue.size() > 0) {
                    // Senders queued after this point wait for the next poll. null is passed when none
                    // are queued.
                    senders = new ArrayList(senderQueue);

                    // Clear as we won't use this again
                    senderQueue.clear();
                }
            }

            debugMessage("Polling");

            try {
                NetworkCurator.Callback poll = PollService.poll(groups, senders, applicationContext);

                // Check we received DND payload
                if (poll.successful && poll.response != null && poll.response.has("dnd")) {
                    // Only a successful response carrying "dnd" calls onPollReceivedState.
                    StateCoordinator.onPollReceivedState();
                }
            } catch (Exception e) {
                // Any failure is reported, and the loop carries on to the next minute.
                ChopshopUtils.reportException(e);
            }

            debugMessage("Polled");
        }

        // Reports the eager flag before the reset below, so listeners can tell a pushed poll from
        // a routine one.
        notifyPollOpportunity(shouldPollEagerly, doPoll);

        shouldPollEagerly = false;
        // 1000 * 60 = 60,000 ms, so the next pass is due a minute after this one ends.
        pollHandler.postDelayed(PollJobService::run, 1000 * 60);
        polling = false;
    }

    private static void debugMessage(String message) {
        Log.d(TAG, message);
    }

    /**
     * When the application resumes, wake the poll service if it is sleeping, otherwise try to poll eagerly.
     */
    public static void onResumeApp() {
        // While sleeping no run is pending, so one is posted directly; otherwise the usual eager
        // check applies.
        if (isSleeping) {
            debugMessage("Waking up");

            // Wake it up to run the poll
            pollHandler.post(PollJobService::run);
        } else {
            pollEagerly(false);
        }
    }

    private static CopyOnWriteArrayList<WeakReference<Listener>> serviceListeners = new CopyOnWriteArrayList<WeakReference<Listener>>();

    /**
     * Restarts the poll thread and schedules the first poll a minute from now.
     *
     * @param context the application context
     */
    public static void scheduleJob(Context context) {
        // Clears pending runs and stops the old thread before starting a fresh one. Queued senders
        // and any eager request are dropped.
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
            pollThread.quit();
        }

        applicationContext = context;
        shouldPollEagerly = false;
        synchronized (PollJobService.class) {
            senderQueue.clear();
        }

        pollThread = new HandlerThread(TAG);
        pollThread.start();
        pollHandler = new Handler(pollThread.getLooper());
        pollHandler.postDelayed(PollJobService::run, 1000 * 60);
    }

    /**
     * Adds a sender to the next poll. If isAPush is set, the next poll runs even if no state is expected.
     *
     * @param sender the sender to add
     */
    public static synchronized void queueSender(PollSender sender, boolean isAPush) {
        senderQueue.add(sender);

        if (isAPush) {
            shouldPollEagerly = true;
        }
    }

    private static void notifyPollOpportunity(boolean wasEager, boolean hasPolled) {
        for (WeakReference<Listener> listener : serviceListeners) {
            Listener target = listener.get();

            if (target != null) {
                target.onPollOpportunity(wasEager, hasPolled);
            }
        }
    }

    public static void addListener(Listener listener) {
        // Duplicates are ignored. Only weak references are kept, so a listener must be held
        // strongly elsewhere to keep receiving calls.
        for (WeakReference<Listener> reference : serviceListeners) {
            if (reference != null && reference.get() == listener) {
                return;
            }
        }

        serviceListeners.add(new WeakReference(listener));
    }

    public static void removeListener(Listener listener) {
        ArrayList<WeakReference<Listener>> removals = new ArrayList<WeakReference<Listener>>();

        for (WeakReference<Listener> reference : serviceListeners) {
            // Also prunes references whose listeners have been collected.
            if (reference.get() == null || reference.get() == listener) {
                removals.add(reference);
            }
        }

        if (removals.size() > 0) {
            serviceListeners.removeAll(removals);
        }
    }

    /**
     * @return when the last poll was made.
     */
    public static Date getLastRun() {
        return lastRun;
    }

    private static Handler pollHandler;

    /**
     * Names must match the simple class names below. Unknown names are logged and skipped.
     */
    private static void handlePersistStateQueue(Set<String> states) {
        for (String state : states) {
            PersistableState fallbackState = null;

            switch (state) {
                case "DealershipState": {
                    fallbackState = DealershipState.getInstance();
                }
                break;
                case "PlayerState": {
                    fallbackState = PlayerState.getInstance();
                }
                break;
                case "VehicleState": {
                    fallbackState = VehicleState.getInstance();
                }
                break;
                case "GarageState": {
                    fallbackState = GarageState.getInstance();
                }
                break;
                case "DailyTaskState": {
                    fallbackState = DailyTaskState.getInstance();
                }
                break;
                case "LocationState": {
                    fallbackState = LocationState.getInstance();
                }
                break;
                case "SupportState": {
                    fallbackState = SupportState.getInstance();
                }
                break;
                case "StaffPicksState": {
                    fallbackState = StaffPicksState.getInstance();
                }
                break;
                case "GameConfigurationState": {
                    fallbackState = GameConfigurationState.getInstance();
                }
                break;
                case "TesterState": {
                    fallbackState = TesterState.getInstance();
                }
                break;
                case "RacingState": {
                    fallbackState = RacingState.getInstance();
                }
                break;
                case "InventoryState": {
                    fallbackState = InventoryState.getInstance();
                }
                break;
                case "SponsorsState": {
                    fallbackState = SponsorsState.getInstance();
                }
                break;
                case "ChallengesState": {
                    fallbackState = ChallengesState.getInstance();
                }
                break;
                case "ProfileState": {
                    fallbackState = ProfileState.getInstance();
                }
                break;
                case "MarketplaceState": {
                    fallbackState = MarketplaceState.getInstance();
                }
                break;
                case "PaddockState": {
                    fallbackState = PaddockState.getInstance();
                }
                break;
                case "TimelineState": {
                    fallbackState = TimelineState.getInstance();
                }
                break;
                case "TutorialState": {
                    fallbackState = TutorialState.getInstance();
                }
                break;
                default: {
                    Log.e(TAG, "No state mapping for group " + state);
                }
                break;
            }


            if (fallbackState != null) {
                StateCoordinator.saveFallbackState(applicationContext, fallbackState);
            }
        }
    }

    public interface Listener {
        void onPollOpportunity(boolean wasEager, boolean hasPolled);
    }
}
