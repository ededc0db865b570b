/*
 * Hosts the game's root pages in a view pager under a custom tab bar and drives start-up, from
 * finding a player to contacting the server. A player comes from the launching intent, from a
 * cached server response in shared preferences, or from a sign-in flow. receiveAuthenticatedPlayer
 * then creates the player's upload queue and image provider, registers network response middleware
 * and builds the pager. The isReadyToSetup flag makes setupGame run only once both that step and
 * the garage list's onGarageListReady have happened, in either order. Setup contacts the server,
 * falls back to stored state on failure, and onStateRestored then hides the overlay and runs
 * launch actions, token, subscription and location work.
 */
package uk.co.peldevik.chopshop.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.parents.GameServiceActivity;
import uk.co.peldevik.chopshop.ext.LeakFreeSupportSharedElementCallback;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.fragments.CameraFragment;
import uk.co.peldevik.chopshop.fragments.HomeFragment;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.fragments.left.dealership.DealershipListFragment;
import uk.co.peldevik.chopshop.fragments.left.settings.SettingsFragment;
import uk.co.peldevik.chopshop.managers.RootPageTransformer;
import uk.co.peldevik.chopshop.managers.RootViewPagerFragmentAdapter;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.managers.location.LocationCurator;
import uk.co.peldevik.chopshop.managers.push.PushMessagingService;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.managers.uploads.UploadQueue;
import uk.co.peldevik.chopshop.models.LocationDefinition;
import uk.co.peldevik.chopshop.models.ServerAchievement;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.network.AuthService;
import uk.co.peldevik.chopshop.network.LocationService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.PremiumService;
import uk.co.peldevik.chopshop.network.PushService;
import uk.co.peldevik.chopshop.state.InventoryState;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.PermissionUtil;
import uk.co.peldevik.chopshop.utils.SuccessStateCallback;
import uk.co.peldevik.chopshop.views.adapters.GarageAdapter;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;
import uk.co.peldevik.chopshop.views.elements.SharedLoadingOverlayView;
import uk.co.peldevik.chopshop.views.enums.SharedError;

/**
 * GameActivity
 * Secondary activity loads all of the views for the actual game in a central activity container.
 */
public class GameActivity extends GameServiceActivity {
    private static final String TAG = "CS:Game";

    /**
     * The overlay used for sign-in progress, setup and ban or error screens. Most writes check it
     * for null first, since network callbacks can arrive after onDestroy has run unbind, which
     * clears bound fields.
     */
    @SuppressWarnings("unused")
    @BindView(R.id.loadingOverlay) SharedLoadingOverlayView loadingOverlay;
    @BindView(R.id.tabHost) FrameLayout rootViewTabHost;
    /**
     * Held so onDestroy can release the ButterKnife bindings made in onCreate.
     */
    Unbinder unbinder;

    /**
     * Page index 0 holds the menu fragment, 1 racing, 2 home and 3 camera, as the getters and the
     * back handling below assume; the pager starts on page 2.
     */
    @BindView(R.id.rootViewPager) ViewPager rootViewPager;
    /**
     * Each tab is given a custom view whose touch listener, set in receiveAuthenticatedPlayer, can
     * hand touches on transparent areas through to the pager.
     */
    @BindView(R.id.rootViewTabs) TabLayout rootViewTabs;

    /**
     * Null until receiveAuthenticatedPlayer builds the pager. While it is null, every fragment
     * getter returns null and onInternalGoBackTriggered returns false, so back presses fall
     * through to default handling.
     */
    RootViewPagerFragmentAdapter rootFragmentAdapter;

    /**
     * Handshake flag between receiveAuthenticatedPlayer and onGarageListReady: whichever runs
     * first sets it to true, and the second one sees true and calls setupGame. onCreate resets it,
     * but nothing clears it after setup, so a later call of either side runs setupGame again at
     * once.
     */
    boolean isReadyToSetup = false;
    /**
     * Stored only when the garage list reports ready before the player is set up;
     * receiveAuthenticatedPlayer runs it once after setupGame and then clears it.
     */
    private Runnable garageListCallback;

    /**
     * Created per player, keyed by the active player's cid, in receiveAuthenticatedPlayer; poked
     * after state is restored and given a null context in onDestroy.
     */
    public UploadQueue uploadQueue;
    /**
     * Created alongside uploadQueue for the same cid; onStateRestored relies on it being set,
     * since it calls onStateSetup on it without a null check.
     */
    public ImageProvider imageProvider;

    /**
     * Keeps requestAuthentication from starting a second sign-in while one is under way; only the
     * request code 1 branch of onActivityResult clears it, whatever the result.
     */
    boolean isRequestingAuth = false;
    /**
     * A post-launch action saved while the activity is not resumed; onResumeFragments runs it once
     * and clears it. A newer action replaces an older one that has not run yet.
     */
    private Runnable queuedNotificationAction = null;

    /**
     * Registered with InventoryState in observeState; each change is re-posted to the UI thread
     * before the redemption check runs with the new state.
     */
    private final InventoryState.InventoryHolder inventoryStateObserver = state -> runOnUiThread(() -> offerItemRedemptionOpportunity(state));
    /**
     * Registered recursively in observeState, so it fires for nested child fragments too. When any
     * fragment view is destroyed, the redemption check is retried 300 ms later, because a fragment
     * that blocked asynchronous presentation may now be gone.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentMonitor = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentViewDestroyed(fm, f);
            if (rootViewPager != null) {
                // Passing null makes the check read the InventoryState singleton when the delayed
                // call runs, not the state at the time of posting.
                rootViewPager.postDelayed(() -> offerItemRedemptionOpportunity(null), 300);
            }
        }
    };

    /**
     * Builds the screen and starts sign-in. It creates the analytics and callback objects, shows
     * the loading overlay with both client and server actions pending, starts player
     * initialisation, registers state observers and installs back handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Chopshop application = (Chopshop) getApplication();

        // Shared element transition callbacks exist only from API 21, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 21) {
            setEnterSharedElementCallback(new LeakFreeSupportSharedElementCallback());
            setExitSharedElementCallback(new LeakFreeSupportSharedElementCallback());
        }

        // The callback manager must exist before onActivityResult forwards results to it.
        fbCallbackManager = CallbackManager.Factory.create();
        fbAppEventsLogger = AppEventsLogger.newLogger(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        StateCoordinator.onGameActivityCreated();
        // State singletons are cleared only on a fresh start; when the activity is recreated with
        // saved state, the existing instances are kept.
        if (savedInstanceState == null) {
            StateCoordinator.clearInstances();
        }

        // A 32-bit window format with dithering reduces colour banding in gradients.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.activity_game);
        unbinder = ButterKnife.bind(this);

        isReadyToSetup = false;
        SharedLoadingOverlayView.SharedLoadingOverlayState state = new SharedLoadingOverlayView.SharedLoadingOverlayState("Connecting APIs")
                .setClientActionPending(true).setServerActionPending(true).setErrorType(SharedError.Type.CLEAR);
        loadingOverlay.setState(state);
        // The overlay's retry and init buttons restart sign-in through the parent activity's
        // sign-in methods.
        loadingOverlay.setOnRetryClicked(view -> startSignInFromRetry());
        loadingOverlay.setOnInitClicked(view -> startSignInFromInit());
        loadingOverlay.show();

        Intent startIntent = getIntent();
        // A missing intent counts as allowing auto sign-in. The relaunch done by startSignOut sets
        // skipSignIn to true, so after a sign-out allowAutoSignIn is false and the sign-in flow
        // does not proceed on its own.
        initialiseActivePlayer(startIntent == null || !startIntent.getBooleanExtra("skipSignIn", false));

        try {
            // Looks up platform overscroll drawables by name and tints them. If a name is absent,
            // getIdentifier returns 0 and getDrawable throws NotFoundException, which is ignored
            // so start-up continues.
            int glowId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
            int edgeId = getResources().getIdentifier("overscroll_edge", "drawable", "android");
            Drawable leftDrawable = getResources().getDrawable(glowId);
            Drawable rightDrawable = getResources().getDrawable(edgeId);
            leftDrawable.setColorFilter(ContextCompat.getColor(GameActivity.this, R.color.overscrollTint), PorterDuff.Mode.SRC_IN);
            rightDrawable.setColorFilter(ContextCompat.getColor(GameActivity.this, R.color.overscrollTint), PorterDuff.Mode.SRC_IN);
        } catch (Resources.NotFoundException ignore) {

        }

        GarageAdapter.clearViewCaches();
        PollJobService.setShouldPollEagerly(false);
        PushMessagingService.manageNotificationChannels(this);

        observeState();

        // Back presses first try in-app navigation. If that is not consumed, the callback disables
        // itself before calling onBackPressed so the dispatcher skips it and uses default handling
        // instead of calling back into this method, then re-enables itself.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (onInternalGoBackTriggered(false)) return;
                setEnabled(false);
                GameActivity.this.onBackPressed();
                setEnabled(true);
            }
        });
    }

    /**
     * Called again on each re-authentication, from onActivePlayerInvalidated and onActivityResult,
     * as well as from onCreate.
     */
    private void observeState() {
        InventoryState.getInstance().registerHolder(inventoryStateObserver);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentMonitor, true);
    }

    /**
     * Shows the item redemption flow only when the inventory reports that one is needed and
     * mayPresentAsynchronousModalFlow allows it. A null state means the current singleton is read.
     */
    private void offerItemRedemptionOpportunity(@Nullable InventoryState state) {
        if (state == null) {
            state = InventoryState.getInstance();
        }

        boolean needItemDrop = state.needsItemRedemption();
        boolean mayPresent = needItemDrop && mayPresentAsynchronousModalFlow();

        if (needItemDrop && mayPresent) {
            state.offerItemRedemptionOpportunity(this, getSupportFragmentManager());
        }
    }

    /**
     * Returns the selected page's root fragment followed by the fragments directly in its child
     * fragment manager (one level only). The list is empty when the page index is not 0 to 3 or
     * the adapter or fragment is not available yet.
     */
    private List<Fragment> getInteractiveFragmentChain() {
        List<Fragment> backStack = new ArrayList<>();
        Fragment root;
        switch (rootViewPager.getCurrentItem()) {
            case 0:
                root = getMenuFragment();
                break;
            case 1:
                root = getRacingFragment();
                break;
            case 2:
                root = getHomeFragment();
                break;
            case 3:
                root = getCameraFragment();
                break;
            default:
                root = null;
        }
        if (root != null) {
            backStack.add(root);
            backStack.addAll(root.getChildFragmentManager().getFragments());
        }

        return backStack;
    }

    /**
     * Decides whether an unprompted modal may appear. It is false unless NetworkCurator reports an
     * active activity whose context is GameActivity. An empty fragment chain allows presentation,
     * and any AsyncFlowAwareFragment in the chain that declines blocks it. For example, on the
     * racing page with a child that returns false from doesAllowAsyncFlowPresentation, no
     * redemption prompt appears.
     */
    private boolean mayPresentAsynchronousModalFlow() {
        if (!NetworkCurator.ACTIVITY_IS_ACTIVE) return false;
        if (!NetworkCurator.ACTIVITY_CONTEXT.equals(GameActivity.class)) return false;

        List<Fragment> backStack = getInteractiveFragmentChain();
        if (backStack.size() == 0) {
            return true;
        }

        for (Fragment fragment : backStack) {
            if (fragment instanceof AsyncFlowAwareFragment) {
                if (!((AsyncFlowAwareFragment)fragment).doesAllowAsyncFlowPresentation()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Does nothing if a player is already active. Otherwise the sources are tried in order: a
     * player object in the intent, then the cached activeUserResponse JSON, then a sign-in
     * request. A parse failure of the cached JSON is reported and falls through to sign-in.
     * postLaunchAction is carried along so it can run after setup.
     */
    private void initialiseActivePlayer(boolean allowAutoSignIn) {
        if (getActivePlayer() != null) return;

        Intent intent = getIntent();
        String postLaunchAction = intent.hasExtra("postLaunchAction") ? intent.getStringExtra("postLaunchAction") : null;

        if (intent.hasExtra("activePlayer")) {
            receiveAuthenticatedPlayer((ServerPlayer) intent.getSerializableExtra("activePlayer"), postLaunchAction);
        } else {
            boolean presentationDispatched = false;

            String rawPlayerResponse = PreferenceManager.getDefaultSharedPreferences(this).getString("activeUserResponse", null);
            if (rawPlayerResponse != null) {
                try {
                    JSONObject playerResponse = new JSONObject(rawPlayerResponse);
                    ServerPlayer user = ServerPlayer.fromResponse(playerResponse);

                    receiveAuthenticatedPlayer(user, postLaunchAction);
                    presentationDispatched = true;
                } catch (JSONException exception) {
                    ChopshopUtils.reportException(exception);
                }
            }

            if (!presentationDispatched) {
                requestAuthentication(allowAutoSignIn);
            }
        }
    }

    /**
     * Runs on a worker thread, because Tasks.await blocks and throws if called on the main thread.
     * An empty array returns before PlayerState is touched. clientAchievementMap holds the parsed
     * server entries keyed by clientId and is always given to PlayerState. Progress is then pushed
     * to Google Play Games only if an account is signed in, and it only ever moves up.
     */
    private void syncAchievements(JSONArray serverAchievements) throws JSONException {
        if (serverAchievements.length() == 0) return;

        Map<String, ServerAchievement> clientAchievementMap = new HashMap<>();
        Map<String, Achievement> serverAchievementMap = new HashMap<>();

        // Entries with a repeated clientId overwrite earlier ones, so the last one wins.
        for (int i = 0; i < serverAchievements.length(); ++i) {
            JSONObject achievement = serverAchievements.getJSONObject(i);
            ServerAchievement parsed = ServerAchievement.fromJSON(achievement);

            clientAchievementMap.put(parsed.clientId, parsed);
        }

        PlayerState.getInstance().receiveAchievements(clientAchievementMap);

        GoogleSignInAccount googleSignInAccount = getSignedInAccount();
        if (googleSignInAccount == null) return;

        // After this point, we push the received achievement progress to Google Play Games

        AchievementsClient client = Games.getAchievementsClient(this, googleSignInAccount);
        // forceReload is false, so the games client may answer from its cached data.
        Task<AnnotatedData<AchievementBuffer>> loadTask = client.load(false);

        try {
            AnnotatedData<AchievementBuffer> result = Tasks.await(loadTask);
            AchievementBuffer buffer = result.get();

            if (buffer == null) {
                return;
            }

            for (int i = 0; i < buffer.getCount(); ++i) {
                Achievement achievement = buffer.get(i);
                // freeze makes a copy that stays valid after the buffer is released below.
                serverAchievementMap.put(achievement.getAchievementId(), achievement.freeze());
            }

            buffer.release();

            for (Map.Entry<String, ServerAchievement> entry : clientAchievementMap.entrySet()) {
                ServerAchievement serverAchievement = entry.getValue();
                // The match uses the server entry's clientId as the Play Games achievement id, so
                // those ids must agree; server entries with no match are skipped.
                Achievement clientAchievement = serverAchievementMap.get(serverAchievement.clientId);

                if (clientAchievement != null) {
                    try {
                        // A standard achievement is unlocked only when the server marks it
                        // complete and it is not unlocked already.
                        if (clientAchievement.getType() == Achievement.TYPE_STANDARD) {
                            if (!serverAchievement.complete || clientAchievement.getState() == Achievement.STATE_UNLOCKED) {
                                continue;
                            }

                            Task<Void> setCompletedTask = client.unlockImmediate(clientAchievement.getAchievementId());
                            Tasks.await(setCompletedTask);
                        } else {
                            if (clientAchievement.getState() == Achievement.STATE_UNLOCKED) {
                                continue;
                            }

                            // Current progress as a whole percent, rounded down: 50 of 200 steps
                            // gives floor(100 * 0.25) = 25.
                            int clientProgress = (int) Math.floor(100f * ((float) clientAchievement.getCurrentSteps() / (float) clientAchievement.getTotalSteps()));

                            // A complete entry sets the steps to the total. Otherwise the steps
                            // are raised only when the server percent is higher: with 200 total
                            // steps and server progress 37, computedSteps = floor(2.0 * 37) = 74.
                            if (serverAchievement.complete) {
                                Task<Void> setCompletedTask = client.setStepsImmediate(clientAchievement.getAchievementId(), clientAchievement.getTotalSteps());
                                Tasks.await(setCompletedTask);
                            } else if (serverAchievement.progress > clientProgress) {
                                int computedSteps = (int) Math.floor(((float) clientAchievement.getTotalSteps() / 100f) * serverAchievement.progress);

                                Task<Void> setStepsTask = client.setStepsImmediate(clientAchievement.getAchievementId(), computedSteps);
                                Tasks.await(setStepsTask);
                            }
                        }
                    } catch (ExecutionException | InterruptedException ignore) {}
                }
            }
        } catch (ExecutionException | InterruptedException ignore) {}
    }

    /**
     * Clears every notification this app has posted once the game is visible, then resumes polling
     * and billing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }

        PollJobService.onResumeApp();

        ((Chopshop) getApplication()).appContainer.billingDataSource.resume();
    }

    /**
     * Runs a queued post-launch action only once fragments are resumed, so its fragment
     * transactions happen in a valid state, then clears it so it runs at most once.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (queuedNotificationAction != null) {
            queuedNotificationAction.run();
        }
        queuedNotificationAction = null;
    }

    /**
     * A null user keeps the current active player, so getActivePlayer() must already be non-null
     * here because its cid is read at once. Each call re-registers the four named response
     * middlewares, rebuilds the pager and tabs, and then takes part in the isReadyToSetup
     * handshake.
     */
    protected void receiveAuthenticatedPlayer(@Nullable ServerPlayer user, @Nullable String postLaunchAction) {
        if (user != null) {
            setAuthenticatedPlayer(user);
        }

        uploadQueue = UploadQueue.initialiseQueueFromStorage(getApplicationContext(), getActivePlayer().cid);
        imageProvider = ImageProvider.initialiseProviderFromStorage(getApplicationContext(), getActivePlayer().cid, this);

        // Shows any dnd alert string from a server response in a plain dialog on the UI thread;
        // its OK button only dismisses it. This middleware always returns true.
        NetworkCurator.getNetworkCurator(getApplicationContext()).addResponseMiddleware("alerter", serverResponse -> {
            if (serverResponse.has("dnd")) {
                try {
                    JSONObject dnd = serverResponse.getJSONObject("dnd");

                    if (dnd.has("alert")) {
                        String content = dnd.getString("alert");
                        if (content != null) {
                            runOnUiThread(() -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);

                                builder.setTitle("Alert");
                                builder.setMessage(content);
                                builder.setPositiveButton("OK", (dialogInterface, i) -> {

                                });

                                builder.create().show();
                            });
                        }
                    }
                } catch (JSONException exception) {
                    ChopshopUtils.reportException(exception);
                }
            }

            return true;
        });

        // The only middleware that can return false: on a device ban or player ban it shows a ban
        // overlay (a player ban also allows sign-out), and on a generic lost session it starts
        // sign-out on the UI thread.
        NetworkCurator.getNetworkCurator(getApplicationContext()).addResponseMiddleware("auth", serverResponse -> {
            AuthService.LostSessionType lostSessionType = AuthService.checkResponseForLostSession(serverResponse, GameActivity.this);

            if (lostSessionType != null) {
                switch (lostSessionType) {
                    case DEVICE_BAN: {
                        SharedLoadingOverlayView.SharedLoadingOverlayState state = new SharedLoadingOverlayView.SharedLoadingOverlayState("Device Banned")
                                .setClientConnected(true).setServerConnected(true).setErrorType(SharedError.Type.DEVICE_BAN);

                        if (loadingOverlay != null) {
                            loadingOverlay.setState(state);
                            loadingOverlay.show();
                        }

                        return false;
                    }
                    case PLAYER_BAN: {
                        SharedLoadingOverlayView.SharedLoadingOverlayState state = new SharedLoadingOverlayView.SharedLoadingOverlayState("Player Banned")
                                .setClientConnected(true).setServerConnected(true).setAllowsSignOut(true).setErrorType(SharedError.Type.PLAYER_BAN);

                        if (loadingOverlay != null) {
                            loadingOverlay.setState(state);
                            loadingOverlay.show();
                        }

                        return false;
                    }
                    case GENERIC:
                        runOnUiThread(() -> startSignOut(null));

                        return false;
                }
            }

            return true;
        });

        // When a response carries dnd.state.achievements, a new worker thread is started for each
        // such response, because syncAchievements blocks on Play Games tasks.
        NetworkCurator.getNetworkCurator(getApplicationContext()).addResponseMiddleware("achievements", serverResponse -> {
            if (serverResponse.has("dnd")) {
                try {
                    JSONObject dnd = serverResponse.getJSONObject("dnd");

                    if (dnd.has("state")) {
                        JSONObject state = dnd.getJSONObject("state");

                        if (state.has("achievements")) {
                            JSONArray achievements = state.getJSONArray("achievements");
                            Thread thread = new Thread(() -> {
                                try {
                                    syncAchievements(achievements);
                                } catch (JSONException exception) {
                                    ChopshopUtils.reportException(exception);
                                }
                            });

                            thread.start();
                        }
                    }
                } catch (JSONException exception) {
                    ChopshopUtils.reportException(exception);
                }
            }

            return true;
        });

        // A dnd prompt_review value becomes a review dialog, skipped if the activity is finishing;
        // the positive button opens this package's store listing.
        NetworkCurator.getNetworkCurator(getApplicationContext()).addResponseMiddleware("reviews", serverResponse -> {
            if (serverResponse.has("dnd")) {
                try {
                    JSONObject dnd = serverResponse.getJSONObject("dnd");

                    if (dnd.has("prompt_review")) {
                        String promptText = dnd.getString("prompt_review");
                        Activity activity = GameActivity.this;

                        runOnUiThread(() -> {
                            if (!activity.isFinishing()) {
                                MaterialDialog dialog = new MaterialDialog.Builder(activity)
                                        .title(R.string.review_prompt_title).content(promptText).positiveText(R.string.review_prompt_positive).negativeText(R.string.review_prompt_negative)
                                        .onPositive((materialDialog, dialogAction) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))))
                                        .build();
                                dialog.show();
                            }
                        });
                    }
                } catch (JSONException exception) {
                    ChopshopUtils.reportException(exception);
                }
            }

            return true;
        });

        rootViewPager = findViewById(R.id.rootViewPager);
        rootFragmentAdapter = new RootViewPagerFragmentAdapter(this, getSupportFragmentManager());

        // A limit of 3 keeps up to three pages on each side of the selected one alive, so pages 0
        // to 3 all stay attached and the tag lookups in the getters keep finding them.
        rootViewPager.setOffscreenPageLimit(3);
        rootViewPager.setAdapter(rootFragmentAdapter);

        rootViewTabs.setupWithViewPager(rootViewPager);
        rootViewPager.setCurrentItem(2, false);

        rootViewPager.setPageTransformer(false, new RootPageTransformer(this));
        // Only page selection matters here: the camera fragment is told when page 3 becomes
        // visible and when any other page is selected.
        rootViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (getCameraFragment() != null) {
                    if (position == 3) {
                        getCameraFragment().informBecomingVisible();
                    } else {
                        getCameraFragment().informBecomingInvisible();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        for (int i = 0; i < rootViewTabs.getTabCount(); ++i) {
            TabLayout.Tab tab = rootViewTabs.getTabAt(i);
            if (tab == null) continue;

            final int tabIndex = i;
            View customTabView = rootFragmentAdapter.getTabView(i);
            tab.setCustomView(customTabView);

            // Decides per touch whether the tab or the pager underneath should get it. A touch is
            // passed through when it is above the image's top margin, or when x lies between
            // leftMargin and rightMargin and the image's current bitmap pixel there is fully
            // transparent. For example, with a top margin of 20, a touch at y = 10 goes to the
            // pager.
            customTabView.setOnTouchListener((view, motionEvent) -> {
                int x = (int)motionEvent.getX();
                int y = (int)motionEvent.getY();

                ViewGroup parent = (ViewGroup)view;
                View tabImage = parent.getChildAt(0);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabImage.getLayoutParams();
                int top = lp.topMargin;
                int left = lp.leftMargin;
                int right = lp.rightMargin;

                boolean allowsPassthrough;

                // touches above the tab image, or on its transparent pixels, are passed on to the pager
                if (top > y) {
                    allowsPassthrough = true;
                } else if (x > left && x < right) {
                    StateListDrawable bg = (StateListDrawable) tabImage.getBackground();
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) bg.getCurrent();
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    // The min calls keep the sampled point inside the bitmap when the touch lands
                    // past its right or bottom edge.
                    int pixel = bitmap.getPixel(Math.min(x - left, bitmap.getWidth() - 1), Math.min(y - top, bitmap.getHeight() - 1));

                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    int a = Color.alpha(pixel);

                    // Only a pixel with all four channels at zero counts as transparent.
                    allowsPassthrough = (r == 0 && g == 0 && b == 0 && a == 0);
                } else {
                    allowsPassthrough = false;
                }

                if (allowsPassthrough) {
                    // Converts the touch from tab view coordinates to pager coordinates using both
                    // screen positions: a tab at screen (100, 1800), the pager at (0, 200) and a
                    // touch at (30, 40) give (130, 1640).
                    int[] tabViewLocation = new int[2];
                    int[] tabPagerLocation = new int[2];

                    view.getLocationOnScreen(tabViewLocation);
                    rootViewPager.getLocationOnScreen(tabPagerLocation);

                    Point newLoc = new Point(tabViewLocation[0] - tabPagerLocation[0] + x, tabViewLocation[1] - tabPagerLocation[1] + y);
                    motionEvent.setLocation(newLoc.x, newLoc.y);

                    rootViewPager.dispatchTouchEvent(motionEvent);

                    return true;
                } else if (rootViewPager.getCurrentItem() == tabIndex) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        onInternalGoBackTriggered(true);
                    }

                    return true;
                }

                return false;
            });
        }

        // Stores the action back on the current intent so handlePostLaunchAction, which reads and
        // removes it, finds it after setup.
        if (postLaunchAction != null) {
            getIntent().putExtra("postLaunchAction", postLaunchAction);
        }

        if (isReadyToSetup) {
            setupGame();
            if (garageListCallback != null) {
                garageListCallback.run();
                garageListCallback = null;
            }
        } else {
            isReadyToSetup = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePostLaunchAction(intent);
    }

    /**
     * Removing the extra makes an action run at most once per intent. The action waits until
     * StateCoordinator reports state is ready, then runs at once if the activity is resumed or is
     * queued for onResumeFragments.
     */
    protected void handlePostLaunchAction(Intent launchingIntent) {
        if (launchingIntent.hasExtra("postLaunchAction")) {
            final String action = launchingIntent.getStringExtra("postLaunchAction");
            launchingIntent.removeExtra("postLaunchAction");

            StateCoordinator.awaitState(() -> {
                // Run the action now if the activity is resumed, otherwise queue it until the fragments resume
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    directPostLaunchAction(action);
                } else {
                    queuedNotificationAction = () -> directPostLaunchAction(action);
                }
            });
        }
    }

    /**
     * Always switches on the UI thread. showDealerships and showTickets reset the menu page's
     * child stack up to and including menu_root, push the target screen and select page 0;
     * showChallenges resets the racing stack and selects page 1. Unknown actions do nothing.
     * popBackStackImmediate throws IllegalStateException once state is saved, and that case is
     * ignored so the action is dropped.
     */
    private void directPostLaunchAction(String action) {
        runOnUiThread(() -> {
            switch (action) {
                case "showDealerships":
                case "showTickets": {
                    MenuFragment currentTab = getMenuFragment();
                    if (currentTab != null) {
                        try {
                            switch (action) {
                                case "showDealerships":
                                    currentTab.getChildFragmentManager().
                                            popBackStackImmediate("menu_root",
                                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    currentTab.transitionTo(new DealershipListFragment(), true, false, true);

                                    setSelectedTab(0, false);
                                    break;
                                case "showTickets":
                                    currentTab.getChildFragmentManager().
                                            popBackStackImmediate("menu_root",
                                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    currentTab.transitionTo(SettingsFragment.newInstance(1), true, false, true);

                                    setSelectedTab(0, false);
                                    break;
                            }
                        } catch (IllegalStateException ignore) {

                        }
                    }

                    break;
                }
                case "showChallenges": {
                    RacingFragment currentTab = getRacingFragment();
                    if (currentTab != null) {
                        try {
                            switch (action) {
                                case "showChallenges":
                                    currentTab.getChildFragmentManager().
                                            popBackStackImmediate("racing_root",
                                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    currentTab.onFragmentHeaderBarDidSelectTab(null, RacingMenuHeaderView.Tab.CHALLENGES);

                                    setSelectedTab(1, false);
                                    break;
                            }
                        } catch (IllegalStateException ignore) {

                        }
                    }

                    break;
                }
            }
        });
    }

    // Called by the Fragment once the garage list has been successfully initialised
    public void onGarageListReady(Runnable garageListCallback) {
        // The second of the two ready signals runs setup and the callback at once; the first only
        // records itself.
        if (isReadyToSetup) {
            setupGame();
            garageListCallback.run();
        } else {
            isReadyToSetup = true;
            this.garageListCallback = garageListCallback;
        }
    }

    // Called by the activity once both the Fragment and initialised Session are ready
    private void setupGame() {
        // Shows "Contacting Server", clears CLIENT_BANNED and calls AuthService.setup. On success,
        // a user object in the response replaces the active player, then state is restored live.
        // On failure, a status of -1 leaves the overlay as it is; other codes try the stored
        // fallback state and, if that fails too, show the status code on the overlay.
        runOnUiThread(() -> {
            SharedLoadingOverlayView.SharedLoadingOverlayState state = new SharedLoadingOverlayView.SharedLoadingOverlayState("Contacting Server")
                    .setServerActionPending(true).setClientConnected(true);
            loadingOverlay.setState(state);

            NetworkCurator.CLIENT_BANNED = false;
            StateCoordinator.log(GameActivity.class, "! Beginning Setup");

            AuthService.setup(GameActivity.this, new NetworkCurator.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject playerResponse = NetworkCurator.getStateObject("user", response);
                        if (playerResponse != null) {
                            ServerPlayer user = ServerPlayer.fromResponse(playerResponse);
                            setAuthenticatedPlayer(user);
                        }
                    } catch (JSONException exception) {
                        ChopshopUtils.reportException(exception);
                    }

                    onStateRestored(false, requestDuration);
                }

                @Override
                public void onFail(int statusCode) {
                    runOnUiThread(() -> {
                        if (statusCode != -1) {
                            StateCoordinator.recoverFallbackState(GameActivity.this, () -> onStateRestored(true, requestDuration), () -> {
                                SharedLoadingOverlayView.SharedLoadingOverlayState overlayState = new SharedLoadingOverlayView.SharedLoadingOverlayState("Failed to contact server: #" + statusCode)
                                        .setClientConnected(true).setErrorType(SharedError.fromNetworkResponse(statusCode));
                                if (loadingOverlay != null) {
                                    loadingOverlay.setState(overlayState);
                                }
                            });
                        }
                    });
                }
            });
        });
    }

    /**
     * Completes start-up once state exists, either live or from fallback. The overlay is hidden,
     * and after that onboarding takes priority over sending location. Steps that depend on a live
     * server (subscription check, push token, post-launch action, clearing the fallback and eager
     * polling) run only when usedFallback is false.
     */
    final void onStateRestored(boolean usedFallback, long requestDuration) {
        dismissLoadingOverlay(requestDuration, () -> {
            HomeFragment home = getHomeFragment();
            if (home != null && home.isAdded() && !home.isRemoving()) {
                if (home.startOnboardingIfRequired()) {
                    return;
                }

                checkAndSendLocation();
            }
        });
        if (uploadQueue != null) {
            uploadQueue.poke();
        }

        if (!usedFallback) {
            checkSubscriptionStatusMatches();

            // The token can be null before Firebase has generated one, in which case nothing is
            // sent.
            String currentToken = FirebaseInstanceId.getInstance().getToken();
            if (currentToken != null) {
                PushService.sendToken(currentToken, this);
            }

            handlePostLaunchAction(getIntent());
            StateCoordinator.invalidateFallbackState(GameActivity.this);
        }

        StateCoordinator.onStateSetup();
        StateCoordinator.onPlayerReceived();

        imageProvider.onStateSetup(this);

        if (!usedFallback) {
            PollJobService.persistEagerly();
        }
    }

    public void setSelectedTab(int index, boolean smoothScroll) {
        rootViewPager.setCurrentItem(index, smoothScroll);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases view bindings and hands null contexts to the upload queue and image provider so
     * they drop their reference to this activity; placeholders are purged first.
     */
    @Override
    public void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        if (uploadQueue != null) {
            uploadQueue.provideContext(null);
        }

        if (imageProvider != null) {
            imageProvider.purgePlaceholders();
            imageProvider.provideContext(null);
        }

        super.onDestroy();
    }

    /**
     * Returns true when the back event was consumed. On the menu or racing page, the child stack
     * is popped first; if nothing was popped, the app moves to the home page unless noPop is set.
     * An IllegalStateException counts as consumed. Home delegates to transitionBack, and the
     * camera page always consumes and moves home unless noPop is set. For example, back on racing
     * with an empty stack selects page 2.
     */
    private boolean onInternalGoBackTriggered(boolean noPop) {
        if (rootFragmentAdapter == null) return false;
        switch (rootViewPager.getCurrentItem()) {
            case 0: {// MENU
                MenuFragment menu = getMenuFragment();
                if (menu != null) {
                    try {
                        if (menu.getChildFragmentManager().popBackStackImmediate()) {
                            return true;
                        }
                    } catch (IllegalStateException ignore) {
                        return true;
                    }
                }

                // On the menu page with noPop, an empty menu stack leaves the event unconsumed.
                if (!noPop) {
                    rootViewPager.setCurrentItem(2);
                    return true;
                }

                break;
            }
            case 1: { // RACING
                RacingFragment racing = getRacingFragment();
                if (racing != null) {
                    try {
                        if (racing.getChildFragmentManager().popBackStackImmediate()) {
                            return true;
                        }
                    } catch (IllegalStateException ignore) {
                        return true;
                    }
                }

                if (!noPop) {
                    rootViewPager.setCurrentItem(2);
                    return true;
                }

                break;
            }
            case 2: { // HOME
                HomeFragment home = getHomeFragment();
                return home != null && home.transitionBack();
            }
            case 3: { // CAMERA
                if (!noPop) {
                    rootViewPager.setCurrentItem(2);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Finds the fragment by the tag the adapter reports for its page; null before the adapter
     * exists or when no fragment has that tag yet. The getters below do the same for pages 1, 3
     * and 2.
     */
    public MenuFragment getMenuFragment() {
        if (rootFragmentAdapter == null) {
            return null;
        }

        String tag = rootFragmentAdapter.getItemTagAt(0);
        if (tag != null) {
            return (MenuFragment) getSupportFragmentManager().findFragmentByTag(tag);
        }

        return null;
    }

    public RacingFragment getRacingFragment() {
        if (rootFragmentAdapter == null) {
            return null;
        }

        String tag = rootFragmentAdapter.getItemTagAt(1);
        if (tag != null) {
            return (RacingFragment) getSupportFragmentManager().findFragmentByTag(tag);
        }

        return null;
    }

    public CameraFragment getCameraFragment() {
        if (rootFragmentAdapter == null) {
            return null;
        }

        String tag = rootFragmentAdapter.getItemTagAt(3);
        if (tag != null) {
            return (CameraFragment) getSupportFragmentManager().findFragmentByTag(tag);
        }

        return null;
    }

    public HomeFragment getHomeFragment() {
        if (rootFragmentAdapter == null) {
            return null;
        }

        String tag = rootFragmentAdapter.getItemTagAt(2);
        if (tag != null) {
            return (HomeFragment) getSupportFragmentManager().findFragmentByTag(tag);
        }

        return null;
    }

    /**
     * The second timing value is 1000 minus the initialisation time, never below zero: 400 ms
     * gives 600 and 1500 ms gives 0. With no overlay, didDismiss never runs, so onboarding and
     * location are skipped.
     */
    private void dismissLoadingOverlay(long initialisationDuration, Runnable didDismiss) {
        if (loadingOverlay != null) {
            loadingOverlay.hide(300, (int)Math.max(0, 1000 - initialisationDuration), didDismiss);
        }
    }

    public SharedLoadingOverlayView getLoadingOverlay() {
        return loadingOverlay;
    }

    @Override
    public SharedLoadingOverlayView getLoadingView() {
        return loadingOverlay;
    }

    /**
     * Starts sign-in only if none is already under way; onActivityResult clears the flag.
     */
    protected void requestAuthentication(boolean autoInit) {
        if (!isRequestingAuth) {
            isRequestingAuth = true;
            initialiseAuthentication(autoInit);
        }
    }

    /**
     * Re-registers the state observers and re-runs player setup with the refreshed player, which
     * rebuilds the pager and, with isReadyToSetup already true, runs setup again.
     */
    @Override
    public void onActivePlayerInvalidated(ServerPlayer refreshPlayer) {
        runOnUiThread(() -> {
            observeState();
            receiveAuthenticatedPlayer(refreshPlayer, null);
        });
    }

    /**
     * Facebook results are forwarded first. Request code 1 is the sign-in result: it always clears
     * isRequestingAuth, and only an OK result with data sets up the returned player. Any other
     * code goes to the parent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: {
                isRequestingAuth = false;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    observeState();
                    receiveAuthenticatedPlayer((ServerPlayer)data.getSerializableExtra("activePlayer"), null);
                } else {
                    ChopshopUtils.reportException(new IllegalStateException("Sign in activity failed to authenticate player."));
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Handles only the batch request. The counter i keeps each permission aligned with its entry
     * in grantResults. A granted fine location permission sends the location at once, and every
     * granted permission is passed on to the camera fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Chopshop.BATCH_PERMISSION_REQUEST) {
            PermissionUtil.setReviewedBatchPermissions(GameActivity.this);

            int i = 0;
            for (String permission : permissions) {
                boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        if (isGranted) {
                            checkAndSendLocation();
                        }
                        break;
                }

                if (isGranted) {
                    onInteractivePermissionGranted(null, permission);
                }
                ++i;
            }
        }
    }

    /**
     * Forwards a grant to the camera fragment unless the camera itself reported it, so the grant
     * is not sent back to it; a null fragment, as from the batch path, is forwarded.
     */
    public void onInteractivePermissionGranted(Fragment fragment, String permission) {
        if (!(fragment instanceof CameraFragment)) {
            CameraFragment cameraFragment = getCameraFragment();
            if (cameraFragment != null) {
                cameraFragment.onPermissionGranted(permission);
            }
        }
    }

    /**
     * Runs only when player state exists and shows no subscription. It observes the billing
     * repository once: the first value removes the observer. If that value says purchased, each
     * acknowledged subscription purchase is sent to the server to redeem.
     */
    private void checkSubscriptionStatusMatches() {
        PlayerState ps = PlayerState.getInstance();
        if (!ps.hasState() || ps.hasSubscription()) return;

        runOnUiThread(() -> {
            Chopshop application = (Chopshop) getApplication();
            LiveData<Boolean> isSubPurchased = application.appContainer.billingRepository.isPurchased("subscription");

            isSubPurchased.observe(GameActivity.this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isPurchased) {
                    if (isPurchased) {
                        List<Purchase> subscriptions = application.appContainer.billingDataSource.getPurchases("subs");
                        if (subscriptions != null && !subscriptions.isEmpty()) {
                            for (Purchase sub : subscriptions) {
                                if (sub.getSku().equals("subscription") && sub.isAcknowledged()) {
                                    PremiumService.redeemSubscription("sync", sub, GameActivity.this, null);
                                }
                            }
                        }
                    }

                    isSubPurchased.removeObserver(this);
                }
            });
        });
    }

    /**
     * The last known location is fetched on a worker thread, since Tasks.await blocks. A null
     * location or definition sends nothing. When no area is known (id 0) and the player is not
     * excluded, LocationState is marked as expecting state before sending.
     */
    @SuppressWarnings("MissingPermission")
    private void checkAndSendLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission, nothing to send
            return;
        }

        new Thread(() -> {
            try {
                Task<Location> currentLocation = LocationCurator.getLocationClient().getLastLocation();
                Location location = Tasks.await(currentLocation);

                LocationDefinition definition = null;
                if (location != null) {
                    definition = LocationDefinition.getLocationDefinition(GameActivity.this, location);
                }

                if (definition != null) {
                    LocationState ls = LocationState.getInstance();
                    if (ls.getAreaId() == 0 && !ls.isExcluded()) {
                        ls.setExpectingState(true);
                    }

                    LocationService.provide(definition, GameActivity.this, null);
                }
            } catch (ExecutionException | InterruptedException | SecurityException e) {
                ChopshopUtils.reportException(e);
            }
        }).start();
    }

    /**
     * Shows the overlay and logs out. With no overlay, it reports failure at once and does not log
     * out. On success, it removes the cached player response so the next launch does not restore
     * it, signs out the active account, runs the callback, then restarts this activity from the
     * same intent with skipSignIn set, no player extra and no animations. On failure, it hides the
     * overlay and reports false.
     */
    public void startSignOut(SuccessStateCallback postSignOut) {
        SharedLoadingOverlayView.SharedLoadingOverlayState state = new SharedLoadingOverlayView.SharedLoadingOverlayState("Contacting Server")
                .setServerActionPending(true).setClientActionPending(true).setClientConnected(true)
                .setServerConnected(true).setErrorType(SharedError.Type.CLEAR);

        if (loadingOverlay != null) {
            loadingOverlay.setState(state);
            loadingOverlay.show();

            AuthService.logout(this, new NetworkCurator.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    PreferenceManager.getDefaultSharedPreferences(GameActivity.this).edit().remove("activeUserResponse").apply();

                    startSignOutActive(task -> {
                        if (postSignOut != null) {
                            postSignOut.setSuccess(true).run();
                        }

                        Intent now = getIntent();
                        now.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        now.putExtra("skipSignIn", true);
                        now.removeExtra("activePlayer");

                        GameActivity.this.finish();
                        overridePendingTransition(0, 0);
                        startActivity(now);
                        overridePendingTransition(0, 0);
                    });
                }

                @Override
                public void onFail(int apiError) {
                    super.onFail(apiError);
                    runOnUiThread(() -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.hide();
                        }
                    });

                    if (postSignOut != null) {
                        postSignOut.setSuccess(false).run();
                    }
                }
            });
        } else if (postSignOut != null) {
            postSignOut.setSuccess(false).run();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the camera fragment is told about memory pressure.
        CameraFragment camera = getCameraFragment();
        if (camera != null) {
            camera.onTrimMemory(level);
        }
    }

    /**
     * A touch down outside a focused text field clears its focus and hides the keyboard; the event
     * is then dispatched as usual either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }
}
