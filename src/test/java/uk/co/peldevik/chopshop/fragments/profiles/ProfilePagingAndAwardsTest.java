/*
 * One long test of the owner's profile, with helpers that other profile tests can reuse. It seeds
 * one visible award and twelve garages, each with a capture, then hides the award through the
 * inspector. It checks the row that replaces a strip whose awards are all hidden, and scrolls the
 * timeline tab until its second page loads. Contrast and colour checks go through
 * InventoryFragmentTest's public helpers. awardShown is package-visible so that other tests can
 * check an award's layout and read back the part whose alpha dims.
 */
package uk.co.peldevik.chopshop.fragments.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Map;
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
import uk.co.peldevik.chopshop.fragments.racing.InventoryFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class ProfilePagingAndAwardsTest {

    @Test
    public void ownerHidesAnAwardAndTheTimelinePaneLoadsItsNextPage() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // signIn returns a cid; resolving it to the World.Player lets the test add awards,
            // garages and captures directly.
            World.Player me = server.world().player(ProfileDriver.signIn(activity, "Collector"));
            // The award is a map in the server's JSON shape, starting with is_hidden false so the
            // strip shows it undimmed.
            Map<String, Object> award = Json.obj("award_id", 7, "award_level", "placed", "award_string", "Top 50 Spotter",
                "award_tier", 1, "is_hidden", false, "location_id", 0, "location_type", "global", "meta_string", "Season 1");
            // The test keeps this same map, so it can later see the server flip its is_hidden
            // flag.
            me.awards.add(award);
            // Twelve rounds, each adding a garage, making it the default and adding one capture,
            // so the timeline needs more than one page.
            for (int i = 0; i < 12; i++) {
                World.Garage garage = server.world().addGarage(me, "Lot " + i, "one-off", 8);
                // Every garage's flag is set to whether it is the new one, which leaves exactly
                // one default each round.
                for (World.Garage g : me.garages) g.isDefault = g == garage;
                server.addCapture(me.cid, 1, "Car " + i, 100L);
            }
            ProfileFragment profile = ProfileDriver.openOwnProfile(activity);
            RecyclerView list = profile.getView().findViewById(R.id.recyclerView);

            AppDriver.idleUntil("the award", () -> !ProfileDriver.text(profile, R.id.profileAwardItemText).isEmpty());
            RecyclerView awards = list.findViewById(R.id.profileAwardRecyclerView);
            View strip = awards.getChildAt(0);
            // awardShown checks the medal, season and name sit in the part, and its return is the
            // part whose alpha is read: 1 while shown.
            assertEquals(1f, awardShown(strip).getAlpha(), 0.01f);
            // The strip's height must equal its single award's height, neither taller nor clipped.
            assertEquals("the strip as high as its award", strip.getHeight(), awards.getHeight());
            ProfileDriver.click(strip);
            RecyclerView inspector = profile.getView().findViewById(R.id.profileAwardInspectRecyclerView);
            AppDriver.idleUntil("the award inspector", () -> inspector.isShown() && inspector.getChildCount() == 1);
            ProfileDriver.click(inspector.getChildAt(0).findViewById(R.id.toggleButton));
            // Waits until the stub server has set is_hidden on the very map added above and the
            // toggle offers "SHOW".
            AppDriver.idleUntil("the hidden award", () -> Boolean.TRUE.equals(award.get("is_hidden"))
                && ProfileDriver.text(inspector.getChildAt(0), R.id.toggleButton).equals("SHOW"));
            // A hidden award's part is dimmed to an alpha of 0.4, within 0.01.
            assertEquals(0.4f, awardShown(inspector.getChildAt(0)).getAlpha(), 0.01f);
            closeViewer(profile, inspector);

            // With its only award hidden, the strip's one row tells the owner so, and a tap on it opens the viewer again.
            AppDriver.idleUntil("the hidden awards row", () -> awards.getChildCount() == 1 && awards.getChildAt(0).findViewById(R.id.awardPart) == null);
            View row = awards.getChildAt(0), background = row.findViewById(R.id.profileAwardItemBackground);
            TextView words = row.findViewById(R.id.profileAwardItemText);
            AppDriver.checkTappable(words);
            assertEquals("Your awards are hidden. Tap to show them.", words.getText().toString());
            // Width and height are joined as "WxH" strings so one failure message shows both
            // sizes.
            assertEquals("the background runs the row", row.getWidth() + "x" + row.getHeight(), background.getWidth() + "x" + background.getHeight());
            readableOverItsOutline(words, backgroundColour(row));
            ProfileDriver.click(row);
            AppDriver.idleUntil("the award inspector", () -> inspector.isShown() && inspector.getChildCount() == 1);
            // Reopened from the hidden-awards row, the inspector still offers "SHOW": the award
            // stays hidden.
            assertEquals("SHOW", ProfileDriver.text(inspector.getChildAt(0), R.id.toggleButton));
            closeViewer(profile, inspector);

            // Back to the top so the tab row is attached and findViewById can reach it.
            list.scrollToPosition(0);
            AppDriver.idleUntil("the tabs", () -> list.findViewById(R.id.profileTabButtonTimeline) != null);
            ProfileDriver.click(list.findViewById(R.id.profileTabButtonTimeline));
            // Each poll scrolls to the last item, which is where the next page is asked for, until
            // the list holds 13 items: twelve captures and one more.
            AppDriver.idleUntil("the second page", () -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.getAdapter().getItemCount() == 1 + 12;
            });
            // The first request recorded on the timeline path asks for page "2".
            assertEquals("2", server.requests("profile/timeline/get").get(0).get("page"));
        }
    }

    /** The player taps the dimmed backdrop below the award to close the viewer. */
    private static void closeViewer(ProfileFragment profile, View inspector) {
        // The touch lands at the horizontal middle and one pixel above the bottom edge of the
        // fragment's root, below the award.
        View root = profile.getView();
        long now = SystemClock.uptimeMillis();
        // Down and up go to the same point 50 ms apart, with no meta state, so the root sees a
        // plain tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() - 1f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() - 1f, 0));
        // The viewer counts as closed once the inspector list is no longer shown.
        AppDriver.idleUntil("the viewer closed", () -> !inspector.isShown());
    }

    /** Words the adapter outlines in black read on the background as drawn: their fill laid over the outline. */
    private static void readableOverItsOutline(TextView words, int back) {
        // The fill is composited over black first, giving the colour it draws over its outline; an
        // opaque fill stays as it is, a translucent one darkens.
        InventoryFragmentTest.readableOn(String.valueOf(words.getText()), ColorUtils.compositeColors(words.getCurrentTextColor(), Color.BLACK), back);
    }

    /** The colour of the award background the row shows (a placeholder of one colour). */
    private static int backgroundColour(View row) {
        // The background ImageView's drawable is a one-colour placeholder, so one sampled pixel
        // gives its colour.
        return InventoryFragmentTest.placeholderColour(((ImageView) row.findViewById(R.id.profileAwardItemBackground)).getDrawable());
    }

    /** The award's medal, season and name show inside its part (which a hidden award dims), the words readable on its background as drawn. */
    static View awardShown(View item) {
        // The part is the container a hidden award dims, so each of the three views must be inside
        // it.
        View part = item.findViewById(R.id.awardPart);
        int back = backgroundColour(item);
        // Medal, season text and name, in that order.
        for (int id : new int[] {R.id.profileAwardItemMedal, R.id.profileAwardItemMetaText, R.id.profileAwardItemText}) {
            View shown = item.findViewById(id);
            // Each view is scrolled into view and checked tappable before its place in the part is
            // asserted.
            AppDriver.scrollTo(shown);
            AppDriver.checkTappable(shown);
            // assertSame on the part's own lookup proves the view is a descendant of the part; the
            // message carries the id's resource name.
            assertSame(shown.getResources().getResourceEntryName(id) + " in the award's part", shown, part.findViewById(id));
            // The name is drawn with a black outline, so it is checked as composited over black;
            // other text is checked as is, and a non-text medal gets no contrast check.
            if (id == R.id.profileAwardItemText) readableOverItsOutline((TextView) shown, back);
            else if (shown instanceof TextView) InventoryFragmentTest.readableOn((TextView) shown, back);
        }
        return part;
    }
}
