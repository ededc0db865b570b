/*
 * Drives the home screen stat bar in a GameActivity under Robolectric. A long press on the display
 * name opens a rename dialog. Its positive button stays disabled for rejected input, and a rename
 * keeps the character's '#' suffix on both the client and the server. The right button opens a
 * sale history, listing sales added to the server-side player after sign-in. HomeDriver.signIn
 * returns the id used to find that player. The activity is closed by try-with-resources. text
 * searches a view tree for a TextView containing a string.
 */
package uk.co.peldevik.chopshop.views.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import stubs.server.Json;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.garage.HomeDriver;

@RunWith(RobolectricTestRunner.class)
public class StatBarTest {

    @Test
    public void longPressOnTheNameRenamesTheCharacterKeepingItsNumber() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Old Name"));
            // The number is everything from '#' onward; for example, "Old Name#7" gives "#7". The
            // dialog is prefilled without it.
            String number = player.charName.substring(player.charName.indexOf('#'));
            TextView name = activity.findViewById(R.id.garageStatbar).findViewById(R.id.statbarDisplayName);
            name.performLongClick();
            MaterialDialog dialog = AppDriver.latestMaterialDialog();
            assertEquals("Old Name", dialog.getInputEditText().getText().toString());
            dialog.getInputEditText().setText("Bad!Name");
            // With a condition that is already true, this only runs pending work, so the input
            // check can update the button.
            HomeDriver.idleUntil("input check", () -> true);
            // Input containing '!' leaves the positive button disabled.
            assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
            dialog.getInputEditText().setText("New_Name");
            HomeDriver.idleUntil("input check", () -> true);
            AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));

            HomeDriver.idleUntil("the new name", () -> "New_Name".equals(name.getText().toString()));
            // The client's player and the server's player both hold the new name, followed by the
            // old number.
            assertEquals("New_Name" + number, activity.getActivePlayer().charName);
            assertEquals("New_Name" + number, player.charName);
        }
    }

    @Test
    public void rightButtonShowsTheCaptureSaleHistory() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Historian"));
            // The sales are added after sign-in, so they can only reach the screen through the
            // history request.
            player.sales.add(Json.obj("uuid", "11111111-1111-1111-1111-111111111111", "make_id", 1, "model", "Fiesta",
                "value", 1200, "timestamp", 1700000000));
            player.sales.add(Json.obj("uuid", "22222222-2222-2222-2222-222222222222", "make_id", 3, "model", "M3",
                "value", 4000, "timestamp", 1690000000));

            HomeDriver.click(activity.findViewById(R.id.garageStatbar).findViewById(R.id.statbarRightButton));
            // The list view exists only once the history opens, so its presence is checked before
            // its rows are searched.
            HomeDriver.idleUntil("the sale history", () -> activity.findViewById(R.id.captureSaleHistoryListView) != null
                && text(activity.findViewById(R.id.captureSaleHistoryListView), "M3") != null);
            assertNotNull(text(activity.findViewById(R.id.captureSaleHistoryListView), "Fiesta"));
            // The first history request carries offset "0", as a string, so the history loads from
            // its start.
            assertEquals("0", server.requests("stats/get_sale_history").get(0).get("offset"));
        }
    }

    /**
     * Depth-first: a view is checked before its children, and the first TextView whose text
     * contains the string is returned, or null if there is none.
     */
    static TextView text(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
