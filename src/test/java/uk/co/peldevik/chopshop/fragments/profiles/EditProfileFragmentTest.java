/*
 * Robolectric tests of the profile editor, driven through ProfileDriver: sign in, open your own
 * profile, then open the editor through openEditor. The first test saves a padded bio, hides the
 * region, picks a race tier and sets then clears an avatar, checking each change on the stub
 * World.Player. For the avatar, image writes a JPEG to the cache and hands it back as the picker's
 * result. The app then starts a crop activity, which the test runs as a real CropImageActivity
 * before returning its result. The second test cancels the crop and checks that the pick button is
 * enabled again.
 */
package uk.co.peldevik.chopshop.fragments.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {

    @Test
    public void editsBioRegionTierAndAvatarThenClearsIt() throws Exception {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(ProfileDriver.signIn(activity, "Editor"));
            ProfileFragment profile = ProfileDriver.openOwnProfile(activity);
            EditProfileFragment edit = openEditor(activity, profile);

            ((EditText) edit.getView().findViewById(R.id.profileEditBio)).setText("  Saloons mostly ");
            ProfileDriver.click(edit.getView().findViewById(R.id.profileEditSaveChanges));
            AppDriver.idleUntil("the bio", () -> player.bio.equals("Saloons mostly"));
            // text(profile, …) scrolls the profile's list to position 1 and reads the bio. It
            // returns "" until that row is laid out, so the wait retries.
            AppDriver.idleUntil("the profile's bio", () -> ProfileDriver.text(profile, R.id.profileBioTextView).equals("Saloons mostly"));

            SwitchCompat region = edit.getView().findViewById(R.id.profileEditToggleDisplayArea);
            region.setPressed(true);
            ProfileDriver.click(region);
            // Waits both for the server flag to turn off and for the switch to be enabled again,
            // which marks the request as finished.
            AppDriver.idleUntil("the region hidden", () -> !player.showArea && region.isEnabled());
            assertFalse(region.isChecked());

            ((Spinner) edit.getView().findViewById(R.id.profileEditDefaultTierSpinner)).setSelection(3);
            AppDriver.idleUntil("the race tier", () -> player.raceTier == 3);

            ProfileDriver.click(edit.getView().findViewById(R.id.profileEditPickAvatar));
            ShadowActivity shadow = shadowOf(activity);
            Intent picker = shadow.getNextStartedActivityForResult().intent;
            shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image(activity, 400, 300)));
            // The crop activity starts asynchronously, so each poll takes the next started
            // activity. When one appears, it is built from its intent and set up, and its result
            // code and intent are passed back to the game. Polling stops once the server has a
            // non-empty avatar.
            AppDriver.idleUntil("the avatar", () -> {
                ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
                if (crop != null) {
                    try (ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup()) {
                        shadow.receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
                    }
                }
                return !player.avatar.isEmpty();
            });
            // Exactly one setAvatar request was sent for the whole pick and crop.
            assertEquals(1, server.requests("profiles/setAvatar").size());
            AppDriver.idleUntil("the clear button", () -> edit.getView().findViewById(R.id.profileEditAvatarClear).isShown());
            ProfileDriver.click(edit.getView().findViewById(R.id.profileEditAvatarClear));
            AppDriver.idleUntil("the avatar cleared", () -> player.avatar.isEmpty());
        }
    }

    // A player who backs out of the crop screen could never pick an avatar again: the button stayed greyed out.
    @Test
    public void cancellingTheCropLetsThePlayerPickAgain() throws Exception {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            ProfileDriver.signIn(activity, "Cropper");
            EditProfileFragment edit = openEditor(activity, ProfileDriver.openOwnProfile(activity));
            ProfileDriver.click(edit.getView().findViewById(R.id.profileEditPickAvatar));
            ShadowActivity shadow = shadowOf(activity);
            Intent picker = shadow.getNextStartedActivityForResult().intent;
            shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image(activity, 400, 300)));
            // Peeks rather than takes, so the crop intent is still queued for the get on the next
            // line.
            AppDriver.idleUntil("the crop screen", () -> shadow.peekNextStartedActivityForResult() != null);
            // The crop is answered with RESULT_CANCELED and no data, as when the player backs out
            // of it.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            AppDriver.settle();
            assertTrue("Pick avatar enabled again", edit.getView().findViewById(R.id.profileEditPickAvatar).isEnabled());
        }
    }

    static EditProfileFragment openEditor(GameActivity activity, ProfileFragment profile) {
        ProfileDriver.click(profile.getView().findViewById(R.id.profileButtonRight));
        EditProfileFragment[] edit = new EditProfileFragment[1];
        // The one-element array lets the lambda hand out the fragment. find returns the last
        // resumed EditProfileFragment under the Home fragment.
        AppDriver.idleUntil("the editor", () -> (edit[0] = ProfileDriver.find(activity.getHomeFragment(), EditProfileFragment.class)) != null);
        return edit[0];
    }

    /** A JPEG of that size in the app's cache, as a gallery would give it. */
    static Uri image(Activity activity, int width, int height) throws Exception {
        // The file name depends only on the width, so two calls with the same width write the same
        // file.
        File file = new File(activity.getCacheDir(), "picked_" + width + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB_8888 bitmap of the given size, compressed to JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
