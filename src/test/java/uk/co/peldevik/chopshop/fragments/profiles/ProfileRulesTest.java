/*
 * Each test signs in, opens a screen and pushes one input just past its limit and then onto it,
 * checking what the stub server receives. The first test covers the bio counter and toast in the
 * profile editor, then an avatar pick answered through Robolectric's ShadowActivity and a real
 * CropImageActivity. The second uses the public timeline: a comment dialog whose confirm button
 * disables past the limit, then a follow that the server refuses because the followed player has
 * been removed.
 */
package uk.co.peldevik.chopshop.fragments.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;

/** The limits the profile and timeline screens enforce, and what they do when the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    @Test
    public void bioOver140CharactersAndAvatarUnder256PxAreNotSent() throws Exception {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(ProfileDriver.signIn(activity, "Limits"));
            EditProfileFragment edit = EditProfileFragmentTest.openEditor(activity, ProfileDriver.openOwnProfile(activity));
            // The count before saving lets the test prove that only the valid save adds a request.
            int bios = server.requests("profiles/setBio").size();

            ((EditText) edit.getView().findViewById(R.id.profileEditBio)).setText("x".repeat(141));
            // The counter reads typed length over limit, so 141 characters show "141/140".
            assertEquals("141/140", ProfileDriver.text(edit.getView(), R.id.profileEditBioLength));
            ProfileDriver.click(edit.getView().findViewById(R.id.profileEditSaveChanges));
            // Saving at 141 characters raises the bio-length toast with 140 put into the string,
            // and nothing is sent.
            assertEquals(activity.getString(R.string.edit_profile_bio_length, 140), ShadowToast.getTextOfLatestToast());
            ((EditText) edit.getView().findViewById(R.id.profileEditBio)).setText("x".repeat(140));
            ProfileDriver.click(edit.getView().findViewById(R.id.profileEditSaveChanges));
            // The 140-character bio is accepted and reaches the server's player.
            AppDriver.idleUntil("the 140 character bio", () -> player.bio.length() == 140);
            // Exactly one more setBio request: the 140-character save.
            assertEquals(bios + 1, server.requests("profiles/setBio").size());

            View pick = edit.getView().findViewById(R.id.profileEditPickAvatar);
            // Tapping pick starts an activity for result, which the test answers by hand below.
            ProfileDriver.click(pick);
            ShadowActivity shadow = shadowOf(activity);
            // The picked image is 255 by 300 pixels, built by EditProfileFragmentTest.image.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(EditProfileFragmentTest.image(activity, 255, 300)));
            // After the pick the fragment starts the cropper, so the test waits for that second
            // started activity.
            AppDriver.idleUntil("the cropper", () -> shadow.peekNextStartedActivityForResult() != null);
            Intent crop = shadow.getNextStartedActivityForResult().intent;
            // The crop intent is run through a real CropImageActivity, whose result code and
            // intent are fed back to the game activity.
            Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            // The pick button comes back enabled once the cropped result has been handled.
            AppDriver.idleUntil("the pick button back", pick::isEnabled);
            // The image was refused on the device: no setAvatar request, and the server's avatar
            // stays empty.
            assertTrue(server.requests("profiles/setAvatar").isEmpty() && player.avatar.isEmpty());
        }
    }

    @Test
    public void commentOver180CharactersCannotBeSavedAndARefusedFollowLeavesThePlayerUnfollowed() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player me = server.world().player(ProfileDriver.signIn(activity, "Rules"));
            // The second account's key is built from this player's cid, so it differs from other
            // accounts in the world.
            World.Player gone = server.world().player(server.addAccount("gone-" + me.cid, "Gone"));
            // One capture each puts both players on the public timeline.
            server.addCapture(gone.cid, 1, "Ka", 500L);
            server.addCapture(me.cid, 1, "Puma", 700L);
            RecyclerView list = ProfileDriver.openTimeline(activity).getView().findViewById(R.id.recyclerView);

            ProfileDriver.click(ProfileDriver.awaitRow(list, me.charName).findViewById(R.id.commentButton));
            AppDriver.latestMaterialDialog().getInputEditText().setText("y".repeat(181));
            // At 181 characters the dialog's positive button is disabled, so the comment cannot be
            // sent.
            assertFalse(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE).isEnabled());
            AppDriver.latestMaterialDialog().getInputEditText().setText("y".repeat(180));
            // At exactly 180 the button is enabled and confirm presses it.
            ProfileDriver.confirm();
            // The comment counts as saved once the row's label holds all 180 characters.
            AppDriver.idleUntil("the comment", () -> ProfileDriver.text(ProfileDriver.row(list, me.charName), R.id.messageLabel).length() == 180);
            // Cut to a few lines with an ellipsis, which a tap opens in full. Text here is measured at a pixel a character,
            // so 180 of them fit one line of the row: the cut the tap looks for is checked instead.
            TextView comment = ProfileDriver.row(list, me.charName).findViewById(R.id.messageLabel);
            assertTrue(comment.getMaxLines() <= 3 && comment.getEllipsize() == TextUtils.TruncateAt.END);

            ProfileDriver.click(ProfileDriver.awaitRow(list, gone.charName).findViewById(R.id.followButton));
            // The followed player is removed from the server's world between the tap and the
            // confirm, so the follow request is refused.
            server.world().players.remove(gone.cid);
            ProfileDriver.confirm();
            // Waits for a follow request recorded under this player's cid, since the refusal sets
            // no state to poll.
            AppDriver.idleUntil("the refused follow", () -> server.requests("timeline/public/follow").stream().anyMatch(r -> r.cid == me.cid));
            assertTrue(me.following.isEmpty());
            // After the refusal no one is followed and the follow button is still visible on the
            // row.
            assertEquals(View.VISIBLE, ProfileDriver.row(list, gone.charName).findViewById(R.id.followButton).getVisibility());
        }
    }
}
