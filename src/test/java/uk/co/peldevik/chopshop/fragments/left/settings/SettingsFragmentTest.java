/*
 * Robolectric tests of the settings screen's name change and push-notification switches, run
 * against the GameServer from AppDriver.server(). openSettings signs in a guest, waits for setup
 * and opens the screen, and renameDialog opens the rename prompt and types a name into it. last
 * reads the newest request the server recorded for a path, and the tests use it to check what the
 * app sent. The push test launches the activity twice and changes the server's player between the
 * launches, so the second launch loads the changed settings.
 */
package uk.co.peldevik.chopshop.fragments.left.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.Button;
import androidx.appcompat.widget.SwitchCompat;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.state.GameConfigurationState;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Set anew before each test and used to read recorded requests and the world's players.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    /**
     * Each step depends on the one before: the menu is used only after setup has finished, and the
     * method returns only once SettingsFragment is on screen.
     */
    private GameActivity openSettings(ActivityController<GameActivity> c, String name) {
        AppDriver.signInAsGuest(c.get(), name);
        AppDriver.awaitSetup(c.get());
        MenuDriver.openMenuTab(c.get());
        MenuDriver.click(c.get(), R.id.menuSettingsButton);
        MenuDriver.awaitScreen(c.get(), SettingsFragment.class);
        return c.get();
    }

    private MaterialDialog renameDialog(GameActivity activity, String name) {
        MenuDriver.click(activity, R.id.changeNameButton);
        // The dialog opened by the change-name button is taken as the most recent MaterialDialog.
        MaterialDialog dialog = AppDriver.latestMaterialDialog();
        dialog.getInputEditText().setText(name);
        // The condition is true at once, so this only gives the dialog's input check a chance to
        // run before the caller reads the positive button.
        AppDriver.idleUntil("input check", () -> true);
        return dialog;
    }

    @Test
    public void playerChangesTheirName() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = openSettings(c, "Old Name");
            // Play Games is not signed in, so there is no name to sync.
            Button sync = MenuDriver.view(activity, R.id.syncNameButton);
            // The sync button's disabled state is waited for rather than read at once, and only
            // then is its text checked.
            AppDriver.idleUntil("the sync state", () -> !sync.isEnabled());
            assertEquals(activity.getString(R.string.help_sync_player_name_button_invalid), sync.getText().toString());

            MaterialDialog dialog = renameDialog(activity, "New Name");
            AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
            // The stored name starts with the chosen name followed by '#', so only that prefix is
            // matched.
            AppDriver.idleUntil("rename", () -> activity.getActivePlayer().charName.startsWith("New Name#"));
            // The newest rename request must carry thirdParty as the string false.
            assertEquals("false", last("settings/rename_character").get("thirdParty"));
            // The request's cid selects the server's copy of the player, whose name must equal the
            // name the app holds.
            assertEquals(activity.getActivePlayer().charName, server.world().player(last("settings/rename_character").cid).charName);
        }
    }

    @Test
    public void nameOutsideTheRulesCannotBeSentAndTheSameNameSendsNothing() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = openSettings(c, "Rule Keeper");
            // Counts the rename requests so far, so the test can show that none of the attempts
            // below adds one.
            int before = server.requests("settings/rename_character").size();
            // Each sample breaks a rule: 'ab' is two characters, 'sixteen chars xx' is sixteen,
            // and the others hold '&' or a double space.
            for (String bad : new String[] {"ab", "sixteen chars xx", "Bad&Name", "Two  Spaces"}) {
                MaterialDialog dialog = renameDialog(activity, bad);
                assertFalse(bad, dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
                // Dismissed so each attempt starts from a newly opened dialog.
                dialog.dismiss();
            }
            // The current name passes the rules and enables the button, yet tapping it must leave
            // the request count unchanged.
            MaterialDialog dialog = renameDialog(activity, "Rule Keeper");
            assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
            AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
            AppDriver.idleUntil("dialog", () -> true);
            assertEquals(before, server.requests("settings/rename_character").size());
        }
    }

    @Test
    public void notificationTypeOffOnTheServerIsTurnedOnWhenItsChannelIsOn() {
        // Declared outside the first launch so the second launch can reach the same player.
        int cid;
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            cid = openSettings(c, "Push Player").getActivePlayer().cid;
        }
        // Turned off from an older device; the player comes back to the game.
        server.world().player(cid).pushSettings.put("dealership_waiting", false);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // The relaunched app's configuration must first show the server's off value for type
            // 2.
            AppDriver.idleUntil("configuration", () -> !GameConfigurationState.getInstance().getNotificationEnabled(2));
            AppDriver.awaitSetup(activity);
            MenuDriver.openMenuTab(activity);
            MenuDriver.click(activity, R.id.menuSettingsButton);
            MenuDriver.click(activity, R.id.goToNotificationSettings);
            MenuDriver.awaitScreen(activity, PushNotificationSettings.class);
            // Opening the push settings screen turns type 2 back on and sends a push_type request
            // with notificationId_2 set to true.
            AppDriver.idleUntil("push_type", () -> GameConfigurationState.getInstance().getNotificationEnabled(2));
            assertEquals("true", last("settings/push_type").get("notificationId_2"));
            assertEquals(true, server.world().player(cid).pushSettings.get("dealership_waiting"));

            // A switch that would differ from its channel opens the channel's system page instead.
            SwitchCompat dealerships = MenuDriver.view(activity, R.id.toggleDealershipNotifications);
            assertTrue(dealerships.isChecked());
            // The switch is marked pressed so the tap counts as a user's touch. Afterwards it must
            // still be checked, and the next started activity must be the channel settings page.
            dealerships.setPressed(true);
            AppDriver.tap(dealerships);
            assertTrue(dealerships.isChecked());
            assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    private GameServer.Request last(String path) {
        // Returns the newest recorded request for the path. An empty list makes the index -1,
        // which throws.
        java.util.List<GameServer.Request> found = server.requests(path);
        return found.get(found.size() - 1);
    }
}
