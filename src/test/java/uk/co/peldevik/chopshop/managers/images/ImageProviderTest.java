/*
 * Tests the image cache for captures shown on the home feed. Each test signs in as a guest, adds a
 * capture on the test game server, polls, and checks where the capture's small JPEG lands under
 * the player's image storage root. A real picture goes to "remote/", and an image the server lists
 * as missing gets a placeholder under "remote/placeholder/". A push about a capture should show
 * its thumbnail as the notification's large icon. awaitThumbnail drives the home feed until the
 * capture's row shows a downloaded image, and cached builds the path each assertion checks.
 */
package uk.co.peldevik.chopshop.managers.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.messaging.RemoteMessage;
import java.io.File;
import java.util.Map;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.push.PushMessagingService;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;

/** The image cache: capture thumbnails fetched from the stand-in server's media, its placeholders and purges. */
@RunWith(RobolectricTestRunner.class)
public class ImageProviderTest {

    private GameServer server;
    private ActivityController<GameActivity> game;
    private int cid;

    @Before
    public void signIn() {
        server = AppDriver.server();
        game = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup();
        AppDriver.signInAsGuest(game.get(), "Snapper");
        AppDriver.awaitSetup(game.get());
        // The player's cid both owns the server-side captures and selects this player's image
        // storage root in cached.
        cid = game.get().getActivePlayer().cid;
    }

    @After
    public void closeGame() {
        game.close();
    }

    @Test
    public void homeFeedThumbnailIsDownloadedIntoTheRemoteCache() {
        String uuid = server.addCapture(cid, 1, "Fiesta", 1200L);
        PollJobService.pollEagerly(true);
        awaitThumbnail(uuid);
        assertTrue(cached(uuid, "remote/").exists());
        // When the real image was fetched, its uuid must have no placeholder folder as well.
        assertFalse(cached(uuid, "remote/placeholder/").exists());
    }

    @Test
    public void placeholderIsKeptApartAndDroppedWithTheGameSoTheRealPictureIsFetchedNextTime() {
        String uuid = server.addCapture(cid, 2, "Corsa", null);
        // Listing the uuid as missing on the server makes the client store a placeholder instead
        // of the picture.
        server.world().missingImages.add(uuid);
        PollJobService.pollEagerly(true);
        awaitThumbnail(uuid);
        assertTrue(cached(uuid, "remote/placeholder/").exists());
        assertFalse(cached(uuid, "remote/").exists());

        // The image is restored before the game reopens, so the next fetch can get the real
        // picture.
        server.world().missingImages.remove(uuid);
        game.close();
        // Closing the game must drop the placeholder; if it stayed cached, the real picture would
        // never be fetched into "remote/".
        assertFalse(cached(uuid, "remote/placeholder/").exists());
        // The game is rebuilt without a new sign-in, and the field is reassigned so closeGame
        // closes this instance.
        game = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup();
        AppDriver.awaitSetup(game.get());
        awaitThumbnail(uuid);
        assertTrue(cached(uuid, "remote/").exists());
    }

    @Test
    public void purgeUuidsFromTheServerDeletesTheStoredPicture() {
        String uuid = server.addCapture(cid, 3, "3 Series", 9000L);
        PollJobService.pollEagerly(true);
        awaitThumbnail(uuid);
        // The uuid's folder rather than small.jpg, so the purge must remove the whole folder.
        File picture = cached(uuid, "remote/").getParentFile();
        assertTrue(picture.exists());

        // A uuid in the player's purgeUuids tells the client on its next poll to delete that
        // capture's stored picture.
        server.world().player(cid).purgeUuids.add(uuid);
        PollJobService.pollEagerly(true);
        AppDriver.idleUntil("the purge", () -> !picture.exists());
    }

    @Test
    public void pushAboutACaptureShowsItsThumbnail() {
        String uuid = server.addCapture(cid, 4, "A3", 4000L);
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        // The data's id 41 becomes the notification id, type 1 gives channel "chopshop_1", and the
        // attributes JSON carries the capture's uuid.
        service.onMessageReceived(new RemoteMessage(Map.of("id", "41", "type", "1", "title", "Capture priced",
                "body", "Your A3 is worth 4,000", "attributes", "{\"uuid\":\"" + uuid + "\"}")));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.idleUntil("the notification", () -> shadowOf(notifications).getNotification(41) != null);
        Notification notification = shadowOf(notifications).getNotification(41);
        assertEquals("chopshop_1", notification.getChannelId());
        // A large icon shows that the capture's thumbnail was loaded into the notification.
        assertNotNull(notification.getLargeIcon());
    }

    /** Waits until the home feed shows the capture's thumbnail: its origin gem coloured as a download (remote or placeholder). */
    private void awaitThumbnail(String uuid) {
        RecyclerView list = game.get().findViewById(R.id.garagePreviewList);
        AppDriver.idleUntil("the thumbnail", () -> {
            // RecyclerView binds views only near the visible window, so the list is scrolled to
            // its last row before the tagged row is looked up.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Rows are tagged with a UUID object, not the string, so the uuid is parsed to match.
            View thumbnail = list.findViewWithTag(UUID.fromString(uuid));
            if (thumbnail == null) return false;
            int shown = ((TextView) thumbnail.findViewById(R.id.garageThumbnailDebugGem)).getCurrentTextColor();
            return shown == ContextCompat.getColor(game.get(), R.color.colorOrange)
                    || shown == ContextCompat.getColor(game.get(), R.color.colorRed);
        });
    }

    private File cached(String uuid, String folder) {
        // For example, folder "remote/" gives <storage root>/remote/<uuid>/small.jpg.
        return new File(ImageProvider.getImageStorageRoot(game.get(), cid), folder + uuid + "/small.jpg");
    }
}
