/*
 * Keeps the player's avatar string in a lazily created singleton and tells weakly held listeners
 * when it is set. Server responses and persisted snapshots share one JSON shape with a single
 * "avatar" key, so receiveState just delegates to receiveJsonStore, which assigns the value and
 * notifies. clearInstance resets the value and drops all listeners on the same instance.
 */
package uk.co.peldevik.chopshop.state;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class ProfileState extends State implements PersistableState {

    private static final String TAG = "CS:ProfileState";
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * object.
     */
    private static volatile ProfileState instance;

    public static ProfileState getInstance() {
        if (instance == null) {
            synchronized (ProfileState.class) {
                if (instance == null) {
                    instance = new ProfileState();
                }
            }
        }
        return instance;
    }

    /**
     * Resets in place and empties the listener set without notifying anyone of the change.
     */
    public static void clearInstance() {
        if(instance != null) {
            instance.avatar = "";
            instance.profileHolders.clear();
        }
    }

    public interface ProfileStateHolder {

        public void onProfileInvalidated();
    }

    private String avatar = "";

    private CopyOnWriteArraySet<WeakReference<ProfileStateHolder>> profileHolders =
            new CopyOnWriteArraySet<>();

    private ProfileState() {
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * A missing "avatar" key makes receiveJsonStore throw before the assignment, so the old avatar
     * stays, no listener is called, and the exception is only reported.
     */
    public void receiveState(JSONObject response) {
        try {
            receiveJsonStore(response);
            StateCoordinator.log(getClass(), "Profile update");
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }
    }

    public void registerHolder(ProfileStateHolder holder) {
        profileHolders.add(new WeakReference<>(holder));
    }

    /**
     * Removes every entry for this holder as well as any weak reference whose holder has already
     * been collected.
     */
    public void unregisterHolder(ProfileStateHolder holder) {
        List<WeakReference<ProfileStateHolder>> itemsToKill = new ArrayList<>();
        for (WeakReference<ProfileStateHolder> weakHolder : profileHolders) {
            ProfileStateHolder hold = weakHolder.get();
            if (hold == null || hold == holder) {
                itemsToKill.add(weakHolder);
            }
        }
        if (itemsToKill.size() != 0) {
            profileHolders.removeAll(itemsToKill);
        }
    }

    /**
     * Runs on the calling thread over a copy-on-write snapshot, so a listener may unregister
     * during the callback.
     */
    private void notifyProfileStateInvalidated() {
        for (WeakReference<ProfileStateHolder> weakHolder : profileHolders) {
            ProfileStateHolder hold = weakHolder.get();
            if (hold != null) {
                hold.onProfileInvalidated();
            }
        }
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("avatar", avatar);

        return root;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        avatar = json.getString("avatar");
        notifyProfileStateInvalidated();
    }
}
