package uk.co.peldevik.chopshop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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

@RunWith(RobolectricTestRunner.class)
public class GameActivityStartTest {

    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    @Test
    public void guestSignsInWithAValidNameAndTheGameIsSetUp() {
        Chopshop app = (Chopshop) RuntimeEnvironment.getApplication();
        assertNotNull(app.appContainer.billingRepository);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            MaterialDialog dialog = AppDriver.openNameDialog(c.get());
            dialog.getInputEditText().setText("Bad  Name");
            AppDriver.idleUntil("input check", () -> true);
            assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
            dialog.getInputEditText().setText("Good Name");
            AppDriver.idleUntil("input check", () -> true);
            assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            AppDriver.awaitSetup(c.get());

            assertEquals("Good Name", server.requests("initial").get(server.requests("initial").size() - 1).get("fallback_auth[providers][sharedpreferences][localName]"));
            assertFalse(server.requests("setup").isEmpty());
            assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("chopshopSpAuthToken", null));
            assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("activeUserResponse", null));
        }
    }
}
