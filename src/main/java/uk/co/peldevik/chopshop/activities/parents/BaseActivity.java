/*
 * Shared base for the app's activities: on create it paints the window background black, and on
 * resume and pause it records in NetworkCurator's static fields which activity class is in front
 * and whether it is active. It also holds the authenticated ServerPlayer. Setting that player tags
 * Crashlytics, Facebook app events and, when present, Firebase Analytics with the player's id,
 * then notifies the listeners registered by tag. The analytics and Facebook fields are protected
 * and are not assigned here.
 */
package uk.co.peldevik.chopshop.activities.parents;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.network.NetworkCurator;

public abstract class BaseActivity extends AppCompatActivity {

    protected FirebaseAnalytics firebaseAnalytics;
    protected CallbackManager fbCallbackManager;
    protected AppEventsLogger fbAppEventsLogger;
    /**
     * Keyed by tag, so registering again under the same tag replaces the earlier listener. Each
     * listener is held through a WeakReference, so registering does not keep it alive.
     */
    private HashMap<String, WeakReference<ServerPlayerChangeListener>> serverPlayerChangeListeners = new HashMap<>();
    private ServerPlayer activePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // These are static fields shared by every activity, so the most recently resumed
        // activity's class overwrites whatever was recorded before.
        NetworkCurator.ACTIVITY_CONTEXT = getClass();
        NetworkCurator.ACTIVITY_IS_ACTIVE = true;

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the active flag is cleared; ACTIVITY_CONTEXT keeps the class of the activity that
        // was last resumed.
        NetworkCurator.ACTIVITY_IS_ACTIVE = false;

    }

    public ServerPlayer getActivePlayer() {
        return activePlayer;
    }

    /**
     * The player must be non-null because its cid is read straight away. The id string is the
     * decimal form of cid, e.g. cid 42 becomes "42", and the same string goes to every analytics
     * service.
     */
    public void setAuthenticatedPlayer(ServerPlayer player) {
        activePlayer = player;

        String playersId = Integer.toString(player.cid);

        //Apply to crash reports
        FirebaseCrashlytics.getInstance().setUserId(playersId);

        //Apply to facebook
        AppEventsLogger.setUserID(playersId);

        //Apply to firebase
        if (firebaseAnalytics != null) firebaseAnalytics.setUserId(playersId);

        //Notify registered listeners
        for (String tag : serverPlayerChangeListeners.keySet()) {
            // get() returns null once the listener has been garbage collected; such an entry is
            // skipped but stays in the map until removed by tag.
            ServerPlayerChangeListener listener = serverPlayerChangeListeners.get(tag).get();
            if (listener != null) listener.onServerPlayerChanged(player);
        }

    }

    public void setServerPlayerListener(String tag, ServerPlayerChangeListener listener) {
        serverPlayerChangeListeners.put(tag, new WeakReference<>(listener));
    }

    public void removeServerPlayerListener(String tag) {
        serverPlayerChangeListeners.remove(tag);
    }

    public AppEventsLogger getFbAppEventsLogger() {
        return fbAppEventsLogger;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }


    /**
     * Callback for components that need to react when setAuthenticatedPlayer installs a new
     * player.
     */
    public interface ServerPlayerChangeListener {
        void onServerPlayerChanged(ServerPlayer player);
    }

}
