/*
 * Four tests drive the racing dashboard against the stub server. They cover a new racer's
 * read-outs and intro, the first start that unlocks a paddock at a picked tier, switching between
 * paddock tier buttons, and the side buttons that lead to the profile, store, credits help, parts
 * and inventory screens. Before each test a fresh server handle is stored, and tests read its
 * recorded requests and fill paddocks on it. text reads a label's string from the racing screen.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import stubs.server.RacingRoutes;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.inventory.InventoryFragment;
import uk.co.peldevik.chopshop.fragments.left.parts.BuyPartsFragment;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.PaddocksFragment;
import uk.co.peldevik.chopshop.fragments.store.StoreSplashDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.SelectPaddockTierDialogFragment;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.utils.EuroButton;

/** The racing dashboard: its read-outs, the first paddock and the tier buttons. */
@RunWith(RobolectricTestRunner.class)
public class RacingRootFragmentTest {

    /**
     * Set before each test and used both to seed paddocks and to read back the requests the app
     * sent.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    @Test
    public void dashboardShowsTheSeasonStatsAndTheIntroForANewRacer() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // openRacing signs a player in and opens the racing screen; its returned cid is what
            // other tests use to fill paddocks.
            RacingDriver.openRacing(activity, "Dash Racer");
            assertEquals("Season 1", text(activity, R.id.seasonLabel));
            assertEquals("Novice", text(activity, R.id.rankLabel));
            assertEquals("0 / 100", text(activity, R.id.xpLabel));
            assertEquals("3V3s", text(activity, R.id.matchmakingTitleLabel));
            assertEquals("0 Gold", ((TextView) RacingDriver.view(activity, R.id.goldButton).findViewById(R.id.label)).getText().toString());
            // No paddock yet: the intro and its start button, every tier button off.
            assertEquals("RACING - SEASON 1", text(activity, R.id.racingIntroSeasonTitle));
            for (int id : new int[] {R.id.paddockButton1, R.id.paddockButton5}) assertFalse(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void firstStartUnlocksThePickedTierAndOpensThePaddocks() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            RacingDriver.openRacing(activity, "First Racer");
            RacingDriver.click(activity, R.id.racingIntroStartButton);
            RacingDriver.awaitScreen(activity, SelectPaddockTierDialogFragment.class);
            // Tier 4 needs rank 3: locked for a new racer.
            assertFalse(RacingDriver.view(activity, R.id.selectTier4).isEnabled());
            // Picking tier 2 unlocks the first paddock at that tier and moves on to the paddocks
            // screen.
            RacingDriver.click(activity, R.id.selectTier2);
            RacingDriver.awaitScreen(activity, PaddocksFragment.class);
            // Takes the last unlockPaddock request recorded, which is the one this start sent.
            GameServer.Request unlock = server.requests("skillpoints/unlockPaddock").get(server.requests("skillpoints/unlockPaddock").size() - 1);
            assertEquals("1", unlock.get("paddock_number"));
            assertEquals("2", unlock.get("tier_no"));
            assertEquals(2, PaddockState.getInstance().getPaddocks(uk.co.peldevik.chopshop.models.RaceDay.Name.TODAY).get(0).tier);
            // The -1 default makes the check fail if the preference was never written.
            assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectedPaddockTier", -1));
            // Back on the dashboard the intro, start button included, is gone.
            MenuDriver.back(activity);
            // Once the dashboard is back, the tier 2 button being activated shows the saved tier
            // was applied.
            AppDriver.idleUntil("the dashboard", () -> RacingDriver.view(activity, R.id.paddockButton2) != null
                    && RacingDriver.view(activity, R.id.paddockButton2).isActivated());
            assertFalse(activity.findViewById(R.id.racingIntroStartButton).isShown());
        }
    }

    @Test
    public void tierButtonsSelectAPaddockTierAndSaveIt() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            int cid = RacingDriver.openRacing(activity, "Tier Picker");
            // A tier 1 paddock with 3 vehicles and an empty tier 3 one.
            RacingRoutes.fillPaddock(server, cid, 1, 3, null);
            RacingRoutes.fillPaddock(server, cid, 3, 0, null);
            // Button 3 enabling shows that both paddocks have reached the app.
            RacingDriver.poll(activity, "two paddocks", () -> activity.findViewById(R.id.paddockButton3).isEnabled());
            assertTrue(activity.findViewById(R.id.paddockButton1).isActivated());
            // The tier 1 paddock holds vehicles, so entering racing is allowed.
            assertTrue(((EuroButton) activity.findViewById(R.id.enterRacingButton)).isEnabledTouchable());

            RacingDriver.click(activity, R.id.paddockButton3);
            assertTrue(activity.findViewById(R.id.paddockButton3).isActivated());
            assertFalse(activity.findViewById(R.id.paddockButton1).isActivated());
            // Switching tier moves the activation and writes the new tier to the same preference.
            assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("selectedPaddockTier", -1));
            // The tier 3 paddock is empty: no racing from it.
            assertFalse(((EuroButton) activity.findViewById(R.id.enterRacingButton)).isEnabledTouchable());
        }
    }

    @Test
    public void sideActionsOpenTheProfileStoreCreditsHelpPartsAndInventory() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            int cid = RacingDriver.openRacing(activity, "Side Racer");
            // A single empty tier 2 paddock; its tier is what the upgrades button passes on below.
            RacingRoutes.fillPaddock(server, cid, 2, 0, null);
            RacingDriver.poll(activity, "the paddock", () -> activity.findViewById(R.id.paddockButton2).isActivated());

            RacingDriver.click(activity, R.id.seasonBox);
            ProfileFragment profile = RacingDriver.awaitScreen(activity, ProfileFragment.class);
            // The profile opens on this player's own cid and on the racing pane.
            assertEquals(cid, profile.getArguments().getInt("cid"));
            assertEquals(ProfileFragment.Pane.RACING, profile.getArguments().getSerializable("pane"));
            // The racing pane opens 130dp below the list's top, the tabs above it clear of the header, which the dark
            // blur layer backs.
            View page = profile.getView();
            // Waits for loading to end, since the layout checks below need the final positions.
            AppDriver.idleUntil("the profile", () -> page.findViewById(R.id.profileLoadingOverlay).getVisibility() == View.GONE);
            // The header is the parent of the character name view.
            View header = (View) page.findViewById(R.id.profileCharNameTextView).getParent(), blur = page.findViewById(R.id.profileBlurLayer);
            for (int tab : new int[] {R.id.profileTabButtonProfile, R.id.profileTabButtonRacing, R.id.profileTabButtonTimeline}) {
                assertFalse(Rect.intersects(AppDriver.onScreen(header), AppDriver.onScreen(page.findViewById(tab))));
            }
            AppDriver.checkTappable(page.findViewById(R.id.profileTabButtonProfile));
            AppDriver.checkTappable(page.findViewById(R.id.profileTabButtonRacing));
            // The player's timeline is empty: its tab is disabled.
            assertFalse(page.findViewById(R.id.profileTabButtonTimeline).isEnabled());
            RecyclerView list = page.findViewById(R.id.recyclerView);
            // 130dp converted to pixels with the screen density; the tolerance of 1 absorbs
            // rounding.
            assertEquals(130 * page.getResources().getDisplayMetrics().density, list.getLayoutManager().findViewByPosition(1).getTop(), 1);
            // The blur layer must cover the whole header and be opaque.
            assertTrue(AppDriver.onScreen(blur).contains(AppDriver.onScreen(header)) && blur.getBackground().getOpacity() == PixelFormat.OPAQUE);
            assertFalse("the loading spinner over the header", page.findViewById(R.id.profileLoading).isShown());
            MenuDriver.back(activity);
            RacingDriver.click(activity, R.id.goldButton);
            // The gold button shows this toast and then opens the store splash, which is dismissed
            // so the next buttons can be reached.
            assertEquals("Gold is used to purchase part upgrades and nitrous!", ShadowToast.getTextOfLatestToast());
            RacingDriver.awaitScreen(activity, StoreSplashDialogFragment.class).dismiss();
            RacingDriver.click(activity, R.id.creditsButton);
            // The credits help shows the tutorial string rendered from HTML, so both sides are
            // compared as plain text.
            assertEquals(Html.fromHtml(activity.getString(R.string.racing_credits_tutorial)).toString(),
                    AppDriver.latestMaterialDialog().getContentView().getText().toString());
            AppDriver.latestMaterialDialog().dismiss();
            RacingDriver.click(activity, R.id.getUpgradesButton);
            // The parts screen opens for tier 2, the tier of this test's only paddock.
            assertEquals(2, RacingDriver.awaitScreen(activity, BuyPartsFragment.class).getArguments().getInt("tier"));
            MenuDriver.back(activity);
            // Back from parts, the dashboard must be showing again before the inventory button is
            // clicked.
            RacingDriver.awaitScreen(activity, RacingRootFragment.class);
            RacingDriver.click(activity, R.id.inventoryButton);
            RacingDriver.awaitScreen(activity, InventoryFragment.class);
        }
    }

    /**
     * Reads the text of a view on the racing screen, looked up through RacingDriver.view.
     */
    private static String text(GameActivity activity, int id) {
        return ((TextView) RacingDriver.view(activity, id)).getText().toString();
    }
}
