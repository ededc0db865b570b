/*
 * Robolectric tests of the support tickets reached from Settings, run against the stub GameServer
 * that pointAtServer fetches before each test. openNewTicket signs in a guest and walks from the
 * menu to Settings, then to the support pane and then to New Ticket, checking each header's
 * buttons along the way. All three tests call it, so each one starts on the new-ticket form. The
 * first test sends a ticket, opens it and replies. The other two call endSessions so the next send
 * fails, then check that the form survives, or that the game survives when the player has already
 * left the form. Each activity is built in try-with-resources, so its controller is closed when
 * the test ends.
 */
package uk.co.peldevik.chopshop.fragments.left.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.fragments.left.settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SupportTicketTest {

    /**
     * Tests read this server's recorded requests by endpoint path, such as support/new_ticket, to
     * see what the app sent.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    /**
     * Expects a controller that has already been set up. It returns the activity showing
     * NewTicketFragment, whose header carries only Back.
     */
    private GameActivity openNewTicket(ActivityController<GameActivity> c, String name) {
        GameActivity activity = c.get();
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        MenuDriver.openMenuTab(activity);
        MenuDriver.click(activity, R.id.menuSettingsButton);
        MenuDriver.awaitScreen(activity, SettingsFragment.class);
        // The support toggle switches the settings pane so its header carries Back and New Ticket.
        // The right header button clicked next is therefore New Ticket.
        MenuDriver.click(activity, R.id.settingsToggleSupport);
        AppDriver.headerButtonsCarry(MenuDriver.view(activity, R.id.settingsHeader), "Back", "New Ticket");
        MenuDriver.click(activity, R.id.headerViewRightButton);
        MenuDriver.awaitScreen(activity, NewTicketFragment.class);
        AppDriver.headerButtonsCarry(MenuDriver.view(activity, R.id.newTicketHeader), "Back");
        return activity;
    }

    @Test
    public void playerSendsATicketOpensItAndReplies() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = openNewTicket(c, "Ticket Writer");
            MenuDriver.<EditText>view(activity, R.id.newTicketMessage).setText("My car vanished");
            MenuDriver.click(activity, R.id.newTicketSendButton);
            RecyclerView tickets = MenuDriver.view(activity, R.id.settingsPaneSupport);
            // The ticket list fills after the send answers, so the test polls until it holds one
            // row. The guest is new, so that single row is the ticket just sent.
            AppDriver.idleUntil("ticket in the list", () -> tickets.getChildCount() == 1);
            assertEquals("My car vanished", ((TextView) tickets.getChildAt(0).findViewById(R.id.ticketMessage)).getText().toString());
            // Takes the last request recorded at support/new_ticket (index size − 1) and checks
            // that its type field is Help.
            assertEquals("Help", server.requests("support/new_ticket").get(server.requests("support/new_ticket").size() - 1).get("type"));

            AppDriver.tap(tickets.getChildAt(0));
            MenuDriver.awaitScreen(activity, ViewTicketFragment.class);
            RecyclerView thread = MenuDriver.view(activity, R.id.viewTicketList);
            // Two rows: the ticket itself at index 0, and the reply row at index 1 that holds the
            // reply box and its button.
            AppDriver.idleUntil("ticket loaded", () -> thread.getChildCount() == 2);
            // The loading overlay isn't under the header, so it is found from the root view. It
            // must be GONE once the thread has loaded.
            assertEquals(View.GONE, MenuDriver.view(activity, R.id.viewTicketHeader).getRootView()
                    .findViewById(R.id.viewTicketLoadingOverlay).getVisibility());
            EditText reply = thread.getChildAt(1).findViewById(R.id.ticketReplyText);
            // An empty reply must be refused with a toast, before any text is sent.
            reply.setText("");
            AppDriver.tap(thread.getChildAt(1).findViewById(R.id.ticketReplyButton));
            assertEquals("Please enter a message to send.", ShadowToast.getTextOfLatestToast());
            reply.setText("It was red");
            AppDriver.tap(thread.getChildAt(1).findViewById(R.id.ticketReplyButton));
            // An adapter count of 3 shows the reply was added, and empty text shows the box was
            // cleared. Layout can lag behind the adapter, so the next line waits separately for
            // three laid-out children.
            AppDriver.idleUntil("reply shown", () -> thread.getAdapter().getItemCount() == 3 && reply.getText().length() == 0);
            AppDriver.idleUntil("layout", () -> thread.getChildCount() == 3);
            // The new reply sits at index 1, between the ticket and the reply row, which moves
            // down to index 2.
            assertEquals("It was red", ((TextView) thread.getChildAt(1).findViewById(R.id.ticketMessage)).getText().toString());
        }
    }

    @Test
    public void emptyTicketIsNotSentAndAFailedSendKeepsTheForm() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = openNewTicket(c, "Empty Writer");
            int sent = server.requests("support/new_ticket").size();
            MenuDriver.click(activity, R.id.newTicketSendButton);
            assertEquals(activity.getString(R.string.support_empty_message_warning), ShadowToast.getTextOfLatestToast());
            assertEquals(sent, server.requests("support/new_ticket").size());

            // After this the next send still reaches the server and is recorded, but it fails.
            server.endSessions();
            EditText message = MenuDriver.view(activity, R.id.newTicketMessage);
            message.setText("Lost in the void");
            MenuDriver.click(activity, R.id.newTicketSendButton);
            // Waits for two things: the request to be recorded (count sent + 1) and the loading
            // overlay to be gone, meaning the failed answer was handled.
            AppDriver.idleUntil("failed send", () -> server.requests("support/new_ticket").size() == sent + 1
                    && MenuDriver.view(activity, R.id.newTicketSendButton).getRootView()
                            .findViewById(R.id.newTicketLoadingOverlay).getVisibility() == View.GONE);
            // After the failure the form stays on screen and keeps the typed text.
            assertTrue(message.isShown());
            assertEquals("Lost in the void", message.getText().toString());
        }
    }

    // A player who goes back while a ticket is still sending saw the game crash when the failed answer came in.
    @Test
    public void leavingTheFormBeforeAFailedSendAnswersKeepsTheGameRunning() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = openNewTicket(c, "Hasty Writer");
            int sent = server.requests("support/new_ticket").size();
            server.endSessions();
            MenuDriver.<EditText>view(activity, R.id.newTicketMessage).setText("Never mind");
            // The header's click listener is on the left button's first child, so that child is
            // the view to click.
            View back = ((ViewGroup) MenuDriver.view(activity, R.id.headerViewLeftButton)).getChildAt(0);
            AppDriver.checkTappable(back);
            // Send is tapped, and Back is then clicked straight away, while the failing request is
            // still pending.
            AppDriver.scrollAndTap(MenuDriver.view(activity, R.id.newTicketSendButton));
            back.performClick(); // before the answer is handled
            // Waits only for the request to be recorded. settle then lets the failed answer be
            // handled after the form has gone.
            AppDriver.idleUntil("failed send", () -> server.requests("support/new_ticket").size() == sent + 1);
            AppDriver.settle();
            // The game is still running and shows Settings, the screen under the form.
            MenuDriver.awaitScreen(activity, SettingsFragment.class);
        }
    }
}
