package uk.co.peldevik.chopshop.fragments.left.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.fragments.left.tester.StateLogDialogFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.TesterState;

@RunWith(RobolectricTestRunner.class)
public class SettingsOptionsTest {

    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    private World.Player signIn(GameActivity activity, String name) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        return server.world().player(activity.getActivePlayer().cid);
    }

    private static void openSettings(GameActivity activity) {
        MenuDriver.openMenuTab(activity);
        MenuDriver.click(activity, R.id.menuSettingsButton);
        MenuDriver.awaitScreen(activity, SettingsFragment.class);
    }

    private static void press(SwitchCompat toggle) {
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
    }

    private static PopupWindow openPolicy(GameActivity activity, int button, int url) {
        MenuDriver.click(activity, button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView page = popup.getContentView().findViewById(R.id.policyReviewWebView);
        assertEquals(activity.getString(url), shadowOf(page).getLastLoadedUrl());
        return popup;
    }

    @Test
    public void playerReviewsThePoliciesSetsTheSwitchesAndClearsImages() throws Exception {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = signIn(activity, "Tidy Player");
            File root = ImageProvider.getImageStorageRoot(activity, player.cid);
            File local = new File(root, "local/a.jpg"), remote = new File(root, "remote/b.jpg");
            for (File file : new File[] {local, remote}) {
                file.getParentFile().mkdirs();
                assertTrue(file.createNewFile());
            }
            openSettings(activity);

            PopupWindow terms = openPolicy(activity, R.id.reviewTermsOfService, R.string.policy_url_terms);
            View dismiss = terms.getContentView().findViewById(R.id.policyReviewDismiss);
            assertEquals(View.GONE, terms.getContentView().findViewById(R.id.policyReviewAccept).getVisibility());
            dismiss.performClick();
            assertFalse(terms.isShowing());
            openPolicy(activity, R.id.reviewPrivacyPolicy, R.string.policy_url_privacy).dismiss();

            SwitchCompat originals = MenuDriver.view(activity, R.id.toggleStoreOriginal);
            press(originals);
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("saveOriginalImages", false));

            SwitchCompat share = MenuDriver.view(activity, R.id.toggleShareCaptures);
            assertTrue(share.isChecked());
            press(share);
            AppDriver.idleUntil("sharing off", () -> !player.shareCaptures && share.isEnabled());
            AppDriver.idleUntil("the configuration", () -> !GameConfigurationState.getInstance().shouldAutoShareCapturesToTimeline());
            assertEquals("false", server.requests("settings/keyed").get(0).get("val"));

            MenuDriver.click(activity, R.id.clearCachedContent);
            AppDriver.idleUntil("the cache cleared", () -> !remote.exists() && MenuDriver.view(activity, R.id.clearCachedContent).isEnabled());
            assertTrue(local.exists());
            MenuDriver.click(activity, R.id.clearLocalContent);
            AppDriver.idleUntil("local images cleared", () -> !local.exists());
        }
    }

    /**
     * Waits running frames (a pending layout holds the main thread's other work back until its frame), but for at most
     * 300 ms of the clock, so the tester tools' relaunch a second after a choice (which ends the process) never runs.
     */
    private static void awaitNow(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        for (int frames = 0; !condition.getAsBoolean(); frames++) {
            if (frames < 18) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            else shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    @Test
    public void testerUsesTheTesterTools() throws Exception {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = signIn(activity, "Test Pilot");
            AppDriver.skipOnboarding(activity);
            int alias = server.addAccount(player.token, "Alt Pilot");
            int other = server.addAccount("someone-else", "Other Driver");
            player.tester = player.mayImpersonate = true;
            server.touch(player.cid, "tester");
            PollJobService.pollEagerly(true);
            AppDriver.idleUntil("tester state", () -> TesterState.getInstance().isTester());
            MenuDriver.openMenuTab(activity);
            AppDriver.tap(MenuDriver.view(activity, R.id.menuSettingsButton));
            MenuDriver.awaitScreen(activity, SettingsFragment.class);
            assertTrue(MenuDriver.shown(activity, R.id.settingsTesterSection));
            // The app talks to the stand-in, which is not one of the build's endpoints: it shows as the one in use.
            MaterialSpinner endpoints = MenuDriver.view(activity, R.id.selectApiEndpoint);
            assertEquals(server.baseUrl(), endpoints.getText().toString());

            SwitchCompat autoPrice = MenuDriver.view(activity, R.id.toggleAutoPriceCaptures);
            AppDriver.tap(autoPrice);
            AppDriver.idleUntil("auto-pricing", () -> player.autoPriceCaptures && autoPrice.isEnabled());
            AppDriver.tap(MenuDriver.view(activity, R.id.showStateLog));
            MenuDriver.awaitScreen(activity, StateLogDialogFragment.class).dismiss();

            // Each choice relaunches the app a second later: from here on the clock moves on only a little.
            MaterialSpinner aliases = MenuDriver.view(activity, R.id.selectTesterAlias);
            AppDriver.tap(aliases);
            AppDriver.tap(aliases.getListView().getChildAt(0));
            awaitNow("the alias", () -> "Relaunching to select alias. Please wait.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(alias, (int) server.world().accounts.get("sharedpreferences:" + player.token).get(0));

            AppDriver.tap(MenuDriver.view(activity, R.id.selectCid));
            MaterialDialog cid = AppDriver.latestMaterialDialog();
            cid.getInputEditText().setText(String.valueOf(other));
            cid.getActionButton(DialogAction.POSITIVE).performClick();
            awaitNow("the session", () -> "Relaunching to start session. Please wait.".equals(ShadowToast.getTextOfLatestToast()));
            JSONObject user = new JSONObject(PreferenceManager.getDefaultSharedPreferences(activity).getString("activeUserResponse", null));
            assertEquals(other, user.getInt("cid"));
            assertEquals(other, activity.getActivePlayer().cid);

            AppDriver.tap(endpoints);
            AppDriver.tap(endpoints.getListView().getChildAt(0));
            assertEquals(NetworkCurator.API_ENDPOINT_URLS[0], PreferenceManager.getDefaultSharedPreferences(activity).getString("apiUrl", null));
            assertEquals("Relaunching to switch endpoint. Please wait.", ShadowToast.getTextOfLatestToast());

            // The error overlay covers the game (only its retry and exit are left), so it comes last.
            AppDriver.tap(MenuDriver.view(activity, R.id.showErrorOverlay));
            TextView error = activity.findViewById(R.id.authErrorText);
            awaitNow("the error overlay", error::isShown);
            assertEquals(activity.getString(R.string.overlay_error_testing), error.getText().toString());
        }
    }
}
