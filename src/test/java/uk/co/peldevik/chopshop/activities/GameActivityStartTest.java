package uk.co.peldevik.chopshop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class GameActivityStartTest {

    private GameServer server;
    private SharedPreferences prefs;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void guestSignsInWithAValidNameAndTheGameIsSetUp() {
        Chopshop app = (Chopshop) RuntimeEnvironment.getApplication();
        assertNotNull(app.appContainer.billingRepository);
        assertSame(Looper.getMainLooper(), app.appContainer.mainThreadHandler.getLooper());
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.idleUntil("overlay", () -> true);
            assertEquals(View.VISIBLE, c.get().getLoadingOverlay().getVisibility());
            MaterialDialog dialog = AppDriver.openNameDialog(c.get());
            for (String bad : new String[] {"Bad  Name", "Bäd Name"}) {
                dialog.getInputEditText().setText(bad);
                AppDriver.idleUntil("input check", () -> true);
                assertFalse(bad, dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
            }
            dialog.getInputEditText().setText("Good Name");
            AppDriver.idleUntil("input check", () -> true);
            assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
            AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
            AppDriver.awaitSetup(c.get());

            GameServer.Request initial = last(server.requests("initial"));
            assertEquals("Good Name", initial.get("fallback_auth[providers][sharedpreferences][localName]"));
            assertNull(initial.get("fallback_auth[providers][googleplaygames][type]"));
            assertEquals(c.get().getActivePlayer().cid, last(server.requests("setup")).cid);
            assertEquals(initial.get("fallback_auth[providers][sharedpreferences][token]"), prefs.getString("chopshopSpAuthToken", null));
            assertNotNull(prefs.getString("activeUserResponse", null));
        }
    }

    @Test
    public void severalAccountsAreOfferedAndTheChosenOneSignsIn() {
        int cid;
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.signInAsGuest(c.get(), "First Account");
            AppDriver.awaitSetup(c.get());
            cid = c.get().getActivePlayer().cid;
        }
        server.addAccount(prefs.getString("chopshopSpAuthToken", null), "Second Account");
        prefs.edit().remove("activeUserResponse").commit();
        int initials = server.requests("initial").size();

        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.idleUntil("the account choice", () -> AppDriver.latestMaterialDialog() != null);
            MaterialDialog dialog = AppDriver.latestMaterialDialog();
            assertEquals(2, dialog.getItems().size());
            assertTrue(dialog.getItems().get(1).toString().startsWith("Second Account"));
            dialog.getRecyclerView().measure(0, 0);
            dialog.getRecyclerView().layout(0, 0, 400, 400);
            AppDriver.tap(dialog.getRecyclerView().findViewHolderForAdapterPosition(0).itemView);
            AppDriver.awaitSetup(c.get());

            assertEquals(initials + 2, server.requests("initial").size());
            assertEquals(cid, c.get().getActivePlayer().cid);
        }
    }

    @Test
    public void setupAppliesTheServerStateAndAFailedSetupCanBeRetried() {
        server.failNextSetup();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Setup Retry");
            View retry = activity.findViewById(R.id.authRetryButton);
            AppDriver.idleUntil("the setup error", () -> retry.isShown());
            server.world().player(activity.getActivePlayer().cid).money = 4321;

            AppDriver.tap(retry);
            AppDriver.declineGoogleSignIn(activity);
            View init = activity.findViewById(R.id.authInitButton);
            AppDriver.idleUntil("the start button", () -> init.isShown());
            AppDriver.tap(init);
            AppDriver.awaitSetup(activity);

            assertEquals(4321, PlayerState.getInstance().getMoney());
            assertEquals("My Garage", GarageState.getInstance().getGarages().get(0).getName());
        }
    }

    @Test
    public void cachedPlayerRelaunchesWithoutSigningIn() {
        int cid;
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.signInAsGuest(c.get(), "Cached Player");
            AppDriver.awaitSetup(c.get());
            cid = c.get().getActivePlayer().cid;
        }
        int initials = server.requests("initial").size();
        int setups = server.requests("setup").size();

        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.awaitSetup(c.get());
            assertEquals(cid, c.get().getActivePlayer().cid);
            assertEquals(initials, server.requests("initial").size());
            assertEquals(setups + 1, server.requests("setup").size());
            assertEquals(cid, last(server.requests("setup")).cid);
        }
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
