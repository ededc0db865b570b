/*
 * Robolectric tests of the game's background work: the poll loop, push messages, billing,
 * location, onboarding consent and permissions, reward reveals and achievements, each run with a
 * signed-in guest on the test GameServer. startGame signs in, waits for setup and for this
 * player's push/register request, and then reschedules the poll job so that its looper follows
 * this test's clock. Tests advance the poll thread through pollLooper, which looks for a live
 * looper whose thread is named PollJobService.TAG, and they read what the client sent through
 * last(path). relaunch and relaunchFrom replace the activity controller, so any later use of game
 * acts on the new activity.
 */
package uk.co.peldevik.chopshop.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.fragments.left.dealership.DealershipListFragment;
import uk.co.peldevik.chopshop.fragments.onboarding.OnboardingDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.RacingChallengesFragment;
import uk.co.peldevik.chopshop.managers.iab.BillingDataSource;
import uk.co.peldevik.chopshop.managers.location.LocationCurator;
import uk.co.peldevik.chopshop.managers.push.PushMessagingService;
import uk.co.peldevik.chopshop.managers.sync.LocalStateQueue;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.InventoryState;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.PermissionUtil;

/** The background jobs, from a signed-in game against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private GameServer server;
    private ActivityController<GameActivity> game;
    /**
     * This is the player id taken from the newest setup request, and it is used to filter server
     * requests down to this player.
     */
    private int cid;

    @Before
    public void startGame() {
        server = AppDriver.server();
        game = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup();
        AppDriver.signInAsGuest(game.get(), "Bg Driver");
        AppDriver.awaitSetup(game.get(), false);
        cid = last("setup").cid;
        // The newest push/register request must come from this player; a non-empty list alone
        // could hold a request from another player.
        AppDriver.idleUntil("push token", () -> !server.requests("push/register").isEmpty()
                && server.requests("push/register").get(server.requests("push/register").size() - 1).cid == cid);
        // The loop NetworkCurator starts once per process: restarted for this test's clock.
        PollJobService.scheduleJob(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeGame() {
        game.close();
    }

    @Test
    public void pollSendsPendingStateAfterAMinuteAndAppliesItsState() {
        // Pending state is queued on the client while the server's money for the player changes
        // and "statbar" is touched, so the next poll both sends and receives state.
        LocalStateQueue.getInstance().pushState("item_redeemed", Set.of(7));
        server.world().player(cid).money = 4321;
        server.touch(cid, "statbar");

        int polls = server.requests("poll").size();
        // After 59 seconds no poll has been sent, and the next second brings one, so the interval
        // is a full minute counted from scheduleJob in startGame.
        pollLooper().idleFor(Duration.ofSeconds(59));
        assertEquals(polls, server.requests("poll").size());
        pollLooper().idleFor(Duration.ofSeconds(1));

        GameServer.Request poll = last("poll");
        // The poll names pending_state as its rationale and sends the queued set as the field
        // dnd[state][item_redeemed][0].
        assertTrue(poll.get("rationale").contains("pending_state"));
        assertEquals("7", poll.get("dnd[state][item_redeemed][0]"));
        // The new money reaches PlayerState after the poll, so the test waits for it instead of
        // asserting at once.
        AppDriver.idleUntil("statbar", () -> PlayerState.getInstance().getMoney() == 4321);
    }

    @Test
    public void pollIsSkippedInTheBackgroundSleepsAndWakesOnResume() {
        // Pausing puts the game in the background before state 8 is queued.
        game.pause();
        LocalStateQueue.getInstance().pushState("item_redeemed", Set.of(8));
        int polls = server.requests("poll").size();
        pollLooper().idleFor(Duration.ofSeconds(60)); // first background pass: skipped
        pollLooper().idleFor(Duration.ofSeconds(60)); // second: goes to sleep
        // Five further minutes send nothing even though state 8 is still pending.
        pollLooper().idleFor(Duration.ofMinutes(5));
        assertEquals(polls, server.requests("poll").size());

        game.resume();
        // After resume, a single idle of the poll looper is enough to send the poll that carries
        // state 8.
        pollLooper().idle();
        assertEquals("8", last("poll").get("dnd[state][item_redeemed][0]"));
    }

    @Test
    public void pollIsSkippedOnceTheServerHasBannedThePlayer() {
        server.banPlayer(cid);
        LocalStateQueue.getInstance().pushState("item_redeemed", Set.of(9));
        // After one minute's poll the static NetworkCurator.CLIENT_BANNED flag is set.
        pollLooper().idleFor(Duration.ofSeconds(60));
        assertTrue(NetworkCurator.CLIENT_BANNED);

        int polls = server.requests("poll").size();
        LocalStateQueue.getInstance().pushState("item_redeemed", Set.of(10));
        // With the flag set, a further minute sends no poll, even though state 10 is pending.
        pollLooper().idleFor(Duration.ofSeconds(60));
        assertEquals(polls, server.requests("poll").size());
    }

    @Test
    public void pushNotificationInItsChannelOpensTheDealershipsWhenTapped() {
        // The token Firebase gives the app must be the one the server holds for this player.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.world().player(cid).pushToken);

        // Type 2 posts in the channel "chopshop_2", which must exist afterwards; tapping the
        // notification opens tab 0 with the dealership list on top of the menu.
        Notification notification = push(2, 21);
        assertEquals("chopshop_2", notification.getChannelId());
        assertNotNull(notifications().getNotificationChannel("chopshop_2"));
        assertEquals("Dealership waiting", notification.extras.getString(Notification.EXTRA_TITLE));
        relaunchFrom(notification);
        assertEquals(0, tab());
        assertTrue(screen(MenuFragment.class) instanceof DealershipListFragment);
    }

    @Test
    public void silentPushOnlyPollsAndOtherTypesOpenTicketsAndChallenges() {
        int polls = server.requests("poll").size();
        // Type 3 posts no notification and only triggers one extra poll.
        push(3, 30);
        pollLooper().idle();
        assertEquals(polls + 1, server.requests("poll").size());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Type -2 uses the default channel and opens the menu with the support toggle activated.
        Notification support = push(-2, 31);
        assertEquals("chopshop_default", support.getChannelId());
        relaunchFrom(support);
        assertTrue(screen(MenuFragment.class).getView().findViewById(R.id.settingsToggleSupport).isActivated());

        // Type 5 opens tab 1, and after a wait the challenges screen is on top of RacingFragment.
        relaunchFrom(push(5, 32));
        assertEquals(1, tab());
        AppDriver.idleUntil("challenges", () -> screen(RacingFragment.class) instanceof RacingChallengesFragment);
    }

    @Test
    public void billingRedeemsNothingUnpaidNorAPurchaseWhoseSignatureCannotBeVerified() throws Exception {
        BillingDataSource billing = ((Chopshop) RuntimeEnvironment.getApplication()).appContainer.billingDataSource;
        // The purchase token includes cid, so the redeem check below can be limited to this
        // player's requests.
        Purchase gold = new Purchase("{\"productId\":\"currency_gold_t1\",\"purchaseToken\":\"gold-" + cid
                + "\",\"purchaseState\":0}", "c2lnbmVk");
        // The purchase list given to the billing client is emptied again in finally, so that later
        // tests start with none.
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, List.of(gold));
        try {
            boolean[] refreshed = {false};
            billing.refreshPurchasesAsync(() -> refreshed[0] = true); // as resume() does
            AppDriver.idleUntil("purchases refreshed", () -> refreshed[0]);
            // A short pause in real time gives work off the main thread a chance to reach the
            // server before the checks run.
            Thread.sleep(300);
            AppDriver.idleUntil("requests", () -> true);

            // The app has no Play key, so the signature is refused: not redeemed, not consumed, not purchased.
            assertTrue(server.requests("premium/redeemConsumable/google").stream().noneMatch(r -> r.cid == cid));
            // The refused purchase stays listed, yet it is not counted as purchased and adds no
            // gold.
            assertEquals(List.of(gold), billing.getPurchases(BillingClient.SkuType.INAPP));
            Boolean[] purchased = {null};
            // LiveData's observeForever hands an already set value to the observer straight away,
            // so purchased[0] is filled before the next assertion.
            billing.isPurchased("currency_gold_t1").observeForever(value -> purchased[0] = value);
            assertEquals(Boolean.FALSE, purchased[0]);
            assertEquals(0, PlayerState.getInstance().getGold());
        } finally {
            BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, List.of());
        }
    }

    @Test
    public void locationIsProvidedAfterSetupOnlyWhenTheFusedProviderHasAFix() throws Exception {
        // Fine location permission is granted first, so a failed send can only come from the
        // provider having no fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Google Play services is not on this device: the fused provider fails and nothing is sent.
        relaunch(AppDriver.launcherIntent());
        Thread.sleep(500);
        assertTrue(server.requests("location/provide").stream().noneMatch(r -> r.cid == cid));

        // Once a fix is fused in, a relaunch sends "53.4" as the latitude, and LocationState ends
        // on area 2 with no state expected.
        fuseTheDevicesFix(53.4, -2.2);
        relaunch(AppDriver.launcherIntent());
        AppDriver.idleUntil("location", () -> server.requests("location/provide").stream().anyMatch(r -> r.cid == cid));
        assertEquals("53.4", last("location/provide").get("latitude"));
        AppDriver.idleUntil("area", () -> LocationState.getInstance().getAreaId() == 2);
        assertEquals(StateCoordinator.StateExpectation.NO, LocationState.getInstance().isExpectingState());
    }

    /** Gives the device a GPS fix and the app a fused provider that answers with it, as Play services would. */
    private static void fuseTheDevicesFix(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(here);
        // LocationCurator's static instance must already exist, because its private client field
        // is swapped by reflection. The replacement's getLastLocation answers with the
        // LocationManager's last GPS fix as a completed task.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(LocationCurator.class, "instance"), "client",
                new FusedLocationProviderClient(RuntimeEnvironment.getApplication()) {
                    @Override
                    public Task<Location> getLastLocation() {
                        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                    }
                });
    }

    @Test
    public void onboardingSendsThePolicyConsentThenRequestsThePermissions() {
        World.Player player = server.world().player(cid);
        // Both review flags are set on the server's player, so onboarding opens on its policy
        // page.
        player.shouldReviewTerms = player.shouldReviewPrivacy = true;
        // As on an install that never asked for the permissions.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("permissionsRequested").commit();
        relaunch(AppDriver.launcherIntent());
        AppDriver.idleUntil("onboarding", () -> onboarding() != null && onboarding().getView() != null);
        View page = onboarding().getView();
        View next = page.findViewById(R.id.policyContinueButton);

        // Declining the terms keeps Continue disabled; then both policies are accepted before
        // Continue is tapped.
        reviewPolicy(page, R.id.policyTermsButton, R.id.policyReviewDecline);
        assertFalse(next.isEnabled());
        reviewPolicy(page, R.id.policyTermsButton, R.id.policyReviewAccept);
        reviewPolicy(page, R.id.policyPrivacyButton, R.id.policyReviewAccept);
        AppDriver.tap(next);
        AppDriver.idleUntil("consent", () -> !GameConfigurationState.getInstance().accountShouldReviewTermsOfService()
                && !GameConfigurationState.getInstance().accountShouldReviewPrivacyPolicy());
        // The consent request lists TERMS before PRIVACY in its consent[] field.
        assertEquals(List.of("TERMS", "PRIVACY"), last("settings/policy_consent").fields.get("consent[]"));

        AppDriver.tap(page.findViewById(R.id.permissionGrantButton));
        ShadowActivity.PermissionsRequest request = shadowOf(game.get()).getLastRequestedPermission();
        // The grant button asks with request code 4 for the whole PermissionUtil.PERMISSIONS
        // array, and onboarding then closes.
        assertEquals(4, request.requestCode);
        assertArrayEquals(PermissionUtil.PERMISSIONS, request.requestedPermissions);
        AppDriver.idleUntil("onboarding closed", () -> onboarding() == null);
    }

    @Test
    public void permissionsRefusedDuringOnboardingAreMarkedReviewedAndNoLocationIsSent() throws Exception {
        // A fix is fused in before onboarding, so a location would be available to send if the
        // permissions had been granted.
        fuseTheDevicesFix(51.5, -0.1);
        AppDriver.idleUntil("onboarding", () -> onboarding() != null && onboarding().getView() != null);
        assertFalse(PermissionUtil.hasReviewedBatchPermissions(game.get()));
        AppDriver.tap(onboarding().getView().findViewById(R.id.permissionGrantButton));

        String[] asked = shadowOf(game.get()).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // The permission result is delivered by hand with the same request code 4 and every
        // permission denied.
        game.get().onRequestPermissionsResult(4, asked, refused);
        assertTrue(PermissionUtil.hasReviewedBatchPermissions(game.get()));
        Thread.sleep(300);
        // After the refusal the permissions count as reviewed, and no location from this player
        // reaches the server.
        assertTrue(server.requests("location/provide").stream().noneMatch(r -> r.cid == cid));
    }

    private OnboardingDialogFragment onboarding() {
        // This returns null while no dialog with the tag "dialog_onboarding" is showing.
        return (OnboardingDialogFragment) game.get().getSupportFragmentManager().findFragmentByTag("dialog_onboarding");
    }

    /** Opens a policy from the onboarding page, lets its page load and answers with the given button. */
    private static void reviewPolicy(View page, int policy, int answer) {
        AppDriver.tap(page.findViewById(policy));
        // The newest popup window is the policy review, and its Accept button stays disabled until
        // the page has finished.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertFalse(popup.findViewById(R.id.policyReviewAccept).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the popup's window is laid out
        WebView web = popup.findViewById(R.id.policyReviewWebView);
        // Robolectric's WebView does not load pages, so the client's onPageFinished is called by
        // hand with the URL that was last loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppDriver.idleUntil("policy page", () -> popup.findViewById(R.id.policyReviewAccept).isEnabled());
        AppDriver.tap(popup.findViewById(answer));
    }

    @Test
    public void rewardRevealShowsANewDropAndPushesItsRedemption() {
        int drop = addDrop();
        AppDriver.idleUntil("reveal", () -> reveal() != null && reveal().getView() != null);
        View page = reveal().getView();
        // The reveal must first show its "Level Up!" card; the dismiss button is hidden and only
        // becomes visible after four seconds on the main looper.
        AppDriver.idleUntil("card", () -> "Level Up!".equals(((TextView) ((TextSwitcher) page.findViewById(R.id.inventoryAwardLabelSwitcher)).getCurrentView()).getText().toString()));
        View dismiss = page.findViewById(R.id.dismissButton);
        assertEquals(View.INVISIBLE, dismiss.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, dismiss.getVisibility());
        AppDriver.tap(dismiss);
        AppDriver.idleUntil("reveal closed", () -> reveal() == null);

        // An eager poll afterwards sends the drop's id as dnd[state][drop_redeemed][0], and the
        // server then marks the drop as redeemed.
        PollJobService.pollEagerly(true);
        pollLooper().idle();
        assertEquals(String.valueOf(drop), last("poll").get("dnd[state][drop_redeemed][0]"));
        assertEquals(true, server.world().player(cid).drops.get(0).get("is_redeemed"));
    }

    @Test
    public void rewardRevealWaitsWhileTheCameraIsOpenUntilAScreenCloses() {
        ((TabLayout) game.get().findViewById(R.id.rootViewTabs)).getTabAt(3).select();
        addDrop();
        // With tab 3 selected, the drop reaches InventoryState, but even a second later no reveal
        // is shown.
        AppDriver.idleUntil("drop", () -> !InventoryState.getInstance().getDrops().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(reveal());

        ((TabLayout) game.get().findViewById(R.id.rootViewTabs)).getTabAt(2).select();
        // Switching to tab 2 brings up onboarding; once it is skipped and closed, the waiting
        // reveal appears.
        AppDriver.idleUntil("onboarding", () -> onboarding() != null && onboarding().getView() != null);
        AppDriver.tap(onboarding().getView().findViewById(R.id.permissionSkipButton));
        AppDriver.idleUntil("onboarding closed", () -> onboarding() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AppDriver.idleUntil("reveal", () -> reveal() != null);
    }

    @Test
    public void achievementProgressIsKeptButNotRaisedWithoutAPlayGamesSignIn() {
        String learner = game.get().getString(R.string.achievement_learner_id);
        // The achievement is stored as complete with progress 100 under the client id from the
        // learner string resource, and it is touched so that the eager poll fetches it.
        server.world().player(cid).achievements.add(Map.of("client_id", learner, "achievement", "learner", "complete", 1, "progress", 100));
        server.touch(cid, "achievements");
        PollJobService.pollEagerly(true);
        pollLooper().idle();
        AppDriver.idleUntil("achievements", () -> PlayerState.getInstance().getAchievements().containsKey("learner"));
        assertTrue(PlayerState.getInstance().getAchievements().get("learner").complete);
        assertNull(game.get().getSignedInAccount()); // so Play Games is never asked to unlock it
    }

    /** The server gives the player 20 vehicle credits for a level-up; a push has the app poll for it. */
    private int addDrop() {
        // Each player gets its own drop id: cid 12 gives 5012.
        int id = 5000 + cid;
        // The map is wrapped in a HashMap so that it can be changed, which Map.of's result does
        // not allow; added_time is in seconds.
        server.world().player(cid).drops.add(new HashMap<>(Map.of("id", id, "type", "CREDITS", "type_id", 20,
                "type_extras", 0, "source", "LEVELUP", "added_time", System.currentTimeMillis() / 1000, "is_redeemed", false)));
        server.touch(cid, "inventory");
        PollJobService.pollEagerly(true);
        pollLooper().idle();
        return id;
    }

    private Fragment reveal() {
        return game.get().getSupportFragmentManager().findFragmentByTag("inventory_reward_overlay");
    }

    /** Hands the service a data message as the push service would; returns the notification it posted, if any. */
    private Notification push(int type, int id) {
        // setupService creates the service; the data map carries id and type as strings, the way
        // data messages do.
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Map.of("id", String.valueOf(id), "type", String.valueOf(type),
                "title", "Dealership waiting", "body", "A dealership has cars to price")));
        // getNotification returns null when nothing was posted under this id, as with the silent
        // type 3.
        return shadowOf(notifications()).getNotification(id);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the notification: the game is launched anew with its intent (CLEAR_TOP ends the old one). */
    private void relaunchFrom(Notification notification) {
        // The tap is simulated by taking the intent saved in the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        relaunch(tap);
        // The launch is handled once the activity has taken the postLaunchAction extra out of the
        // intent.
        AppDriver.idleUntil("launch action", () -> !tap.hasExtra("postLaunchAction"));
        AppDriver.idleUntil("launch action", () -> true);
    }

    private void relaunch(Intent tap) {
        // The old controller is closed before a new one is built from the intent, and game then
        // refers to the new activity.
        game.close();
        game = Robolectric.buildActivity(GameActivity.class, tap).setup();
        AppDriver.awaitSetup(game.get(), false);
    }

    private int tab() {
        return ((ViewPager) game.get().findViewById(R.id.rootViewPager)).getCurrentItem();
    }

    /** The top screen of a tab. */
    private Fragment screen(Class<? extends Fragment> tab) {
        // This takes the first root fragment of the given class and returns the last fragment in
        // its child manager, or null when it has no children.
        for (Fragment root : game.get().getSupportFragmentManager().getFragments()) {
            if (!tab.isInstance(root)) continue;
            List<Fragment> children = root.getChildFragmentManager().getFragments();
            return children.isEmpty() ? null : children.get(children.size() - 1);
        }
        return null;
    }

    private GameServer.Request last(String path) {
        List<GameServer.Request> requests = server.requests(path);
        // This expects at least one request on the path, because an empty list makes get throw.
        return requests.get(requests.size() - 1);
    }

    private static ShadowLooper pollLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // A looper whose thread has ended is skipped; if no live poll thread is found, the
            // test fails with an AssertionError.
            if (looper.getThread().getName().equals(PollJobService.TAG) && looper.getThread().isAlive()) return shadowOf(looper);
        }
        throw new AssertionError("no poll thread");
    }
}
