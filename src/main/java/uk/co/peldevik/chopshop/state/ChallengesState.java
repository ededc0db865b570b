/*
 * Keeps the player's incoming, outgoing and result challenges in a process-wide singleton and
 * tells registered holders when they change. getJsonStore and receiveJsonStore round-trip the
 * three lists under the keys incoming, outgoing and results. The attention checks combine each
 * challenge's incomplete flag with a per-player "highest challenge id seen" mark kept in the
 * default SharedPreferences. Raising that mark fires the attention callback, while a store load or
 * a read result fires the list callback. Holders are held through weak references, so registering
 * does not keep them alive, and notifications skip holders that have been collected.
 */
package uk.co.peldevik.chopshop.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.managers.sync.LocalStateQueue;
import uk.co.peldevik.chopshop.models.PendingChallenge;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

public class ChallengesState extends State implements PersistableState {

    private static final String TAG = "CS:DealershipState";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ChallengesState instance;

    /**
     * The first null check avoids locking once the instance exists; the second one, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static ChallengesState getInstance() {
        if (instance == null) {
            synchronized (DealershipState.class) {
                if (instance == null) {
                    instance = new ChallengesState();
                }
            }
        }
        return instance;
    }

    /**
     * Empties the existing instance instead of dropping it, so references already taken from
     * getInstance stay usable; holders are dropped too and must register again. Nothing happens if
     * no instance was ever created.
     */
    public static void clearInstance() {
        if (ChallengesState.instance != null) {
            ChallengesState.instance.incomingChallenges.clear();
            ChallengesState.instance.outgoingChallenges.clear();
            ChallengesState.instance.resultChallenges.clear();
            ChallengesState.instance.challengesHolders.clear();
        }
    }

    private List<PendingChallenge> incomingChallenges;
    private List<PendingChallenge> outgoingChallenges;
    private List<PendingChallenge> resultChallenges;
    /**
     * WeakReference does not override equals, so registering the same holder twice adds two
     * separate entries to this set.
     */
    private CopyOnWriteArraySet<WeakReference<ChallengesHolder>> challengesHolders;

    public ChallengesState() {
        super();

        challengesHolders = new CopyOnWriteArraySet<>();

        // The lists start as copy-on-write lists, whose iterators walk a snapshot taken when the
        // loop begins.
        incomingChallenges = new CopyOnWriteArrayList<>();
        outgoingChallenges = new CopyOnWriteArrayList<>();
        resultChallenges = new CopyOnWriteArrayList<>();
    }

    public boolean doesRequireAttention(int currentPlayerId, Context context) {
        // Outgoing is checked first, and the short circuit means the incoming check and its
        // SharedPreferences read run only when no outgoing challenge is incomplete.
        return doesRequireAttentionForOutgoing() || doesRequireAttentionForIncoming(currentPlayerId, context);
    }

    public boolean doesRequireAttentionForIncoming(int currentPlayerId, Context context) {
        int highestPendingChallengeIdSeen;

        // Any unread result demands attention on its own; results leave the list only through
        // markResultChallengeRead or a store reload.
        if (resultChallenges.size() > 0) {
            return true;
        }

        //Is an incomplete incoming challenge preventing progress
        for (PendingChallenge challenge : incomingChallenges) {
            if (challenge.isIncomplete)
                return true;
        }

        //Has a new incoming challenge been received
        highestPendingChallengeIdSeen = getHighestPendingChallengeIdSeen(currentPlayerId, context);
        for (PendingChallenge challenge : incomingChallenges) {
            if (challenge.id > highestPendingChallengeIdSeen)
                return true;
        }

        //No attention required
        return false;
    }

    public boolean doesRequireAttentionForOutgoing() {
        //Is an incomplete outgoing challenge preventing progress
        for (PendingChallenge challenge : outgoingChallenges) {
            if (challenge.isIncomplete)
                return true;
        }

        //No attention required
        return false;
    }

    public List<PendingChallenge> getIncomingChallenges()
    {
        // Returns a fresh list so callers can sort or edit it without touching the state, but the
        // elements are the same PendingChallenge objects.
        return new ArrayList<>(incomingChallenges);
    }

    public List<PendingChallenge> getOutgoingChallenges()
    {
        return new ArrayList<>(outgoingChallenges);
    }

    public List<PendingChallenge> getResultChallenges()
    {
        return new ArrayList<>(resultChallenges);
    }

    private int getHighestPendingChallengeIdSeen(int currentPlayerId, Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key carries the player id, so each player on the device keeps a separate mark, such
        // as "highestPendingChallengeIdSeen_7" for player 7.
        return sharedPrefs.getInt("highestPendingChallengeIdSeen_" + currentPlayerId, 0);
    }

    public void setHighestPendingChallengeIdSeen(int currentPlayerId, int highestPendingChallengeIdSeen, Context context)
    {
        // The mark only ever rises: passing 30 or 40 when 40 is stored writes nothing and notifies
        // no one.
        if(highestPendingChallengeIdSeen > getHighestPendingChallengeIdSeen(currentPlayerId, context))
        {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("highestPendingChallengeIdSeen_" + currentPlayerId, highestPendingChallengeIdSeen);
            // apply updates the in-memory preferences at once and writes to disk later, so holders
            // that re-read the mark during the notification already see the new value.
            editor.apply();
            notifyChallengesRequiresAttentionInvalidated();
        }
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        // The lists are written in their current order; receiveJsonStore reads back the same three
        // keys.
        JSONObject object = new JSONObject();
        JSONArray incomingChallengesStore = new JSONArray();
        for (PendingChallenge challenge : incomingChallenges) {
            incomingChallengesStore.put(challenge.getJsonStore());
        }
        JSONArray outgoingChallengesStore = new JSONArray();
        for (PendingChallenge challenge : outgoingChallenges) {
            outgoingChallengesStore.put(challenge.getJsonStore());
        }
        JSONArray resultChallengesStore = new JSONArray();
        for (PendingChallenge challenge : resultChallenges) {
            resultChallengesStore.put(challenge.getJsonStore());
        }
        object.put("incoming", incomingChallengesStore);
        object.put("outgoing", outgoingChallengesStore);
        object.put("results", resultChallengesStore);
        return object;
    }

    @Override
    public void receiveJsonStore(JSONObject obj) throws JSONException {
        // All three new lists are built before any field is assigned, so a missing key or a bad
        // entry throws JSONException and leaves the current lists untouched.
        List<PendingChallenge> incomingChallengesUpdate = new ArrayList<>();
        JSONArray incomingChallenges = obj.getJSONArray("incoming");
        PendingChallenge challenge;
        for (int index = 0; index < incomingChallenges.length(); index++) {
            challenge = PendingChallenge.fromServer(incomingChallenges.getJSONObject(index));
            incomingChallengesUpdate.add(challenge);
        }
        List<PendingChallenge> outgoingChallengesUpdate = new ArrayList<>();
        JSONArray outgoingChallenges = obj.getJSONArray("outgoing");
        for (int index = 0; index < outgoingChallenges.length(); index++) {
            challenge = PendingChallenge.fromServer(outgoingChallenges.getJSONObject(index));
            outgoingChallengesUpdate.add(challenge);
        }
        List<PendingChallenge> resultChallengesUpdate = new ArrayList<>();
        JSONArray resultChallenges = obj.getJSONArray("results");
        for (int index = 0; index < resultChallenges.length(); index++) {
            challenge = PendingChallenge.fromServer(resultChallenges.getJSONObject(index));
            resultChallengesUpdate.add(challenge);
        }
        // Swapping the field references leaves copies already returned by the getters holding the
        // old contents.
        this.incomingChallenges = incomingChallengesUpdate;
        this.outgoingChallenges = outgoingChallengesUpdate;
        this.resultChallenges = resultChallengesUpdate;
        StateCoordinator.log(getClass(), "Versus Challenges");
        // Only onChallengesInvalidated fires here; holders that care about attention must re-check
        // it from this callback.
        notifyChallengesInvalidated();
    }

    /**
     * Callbacks for holders that display challenges, one for each kind of change this state
     * reports.
     */
    public interface ChallengesHolder {

        public void onChallengesInvalidated();

        public void onChallengesRequiresAttentionInvalidated();

        public void onPublicChallengeResultsInvalidated();
    }

    public void registerHolder(ChallengesHolder holder) {
        challengesHolders.add(new WeakReference<>(holder));
    }

    /**
     * Drops every entry that points at this holder (matched by identity) and also prunes entries
     * whose holder has been collected. The entries are gathered first and then removed with
     * removeAll, because a copy-on-write iterator does not support remove.
     */
    public void unregisterHolder(ChallengesHolder holder) {
        List<WeakReference<ChallengesHolder>> flaggedForRemoval = new ArrayList<>();
        for (WeakReference<ChallengesState.ChallengesHolder> challengesHolderWeakReference : challengesHolders) {
            ChallengesState.ChallengesHolder other = challengesHolderWeakReference.get();
            if (other == null || other == holder) {
                flaggedForRemoval.add(challengesHolderWeakReference);
            }
        }
        if (flaggedForRemoval.size() != 0) {
            challengesHolders.removeAll(flaggedForRemoval);
        }
    }

    private void notifyChallengesInvalidated()
    {
        // The loop walks a snapshot, so a holder that registers or unregisters inside its callback
        // does not disturb it.
        for (WeakReference<ChallengesState.ChallengesHolder> challengesHolderWeakReference : challengesHolders) {
            ChallengesState.ChallengesHolder holder = challengesHolderWeakReference.get();
            if (holder != null) {
                holder.onChallengesInvalidated();
            }
        }
    }

    private void notifyChallengesRequiresAttentionInvalidated()
    {
        for (WeakReference<ChallengesState.ChallengesHolder> challengesHolderWeakReference : challengesHolders) {
            ChallengesState.ChallengesHolder holder = challengesHolderWeakReference.get();
            if (holder != null) {
                holder.onChallengesRequiresAttentionInvalidated();
            }
        }
    }

    private void notifyPublicChallengeResultsInvalidated()
    {
        for (WeakReference<ChallengesState.ChallengesHolder> challengesHolderWeakReference : challengesHolders) {
            ChallengesState.ChallengesHolder holder = challengesHolderWeakReference.get();
            if (holder != null) {
                holder.onPublicChallengeResultsInvalidated();
            }
        }
    }

    public void markResultChallengeRead(PendingChallenge challenge)
    {
        // The read is queued with the challenge's session id before the local removal. remove
        // matches by equals; if nothing matches, the list is unchanged but holders are still
        // notified.
        LocalStateQueue.getInstance().pushState("challenge_read", Collections.singleton(challenge.sessionId));
        resultChallenges.remove(challenge);
        notifyChallengesInvalidated();
    }

    /**
     * Changes no state itself; it only relays the event to each holder's
     * onPublicChallengeResultsInvalidated.
     */
    public void localPlayerHasAffectedPublicChallengeResults()
    {
        notifyPublicChallengeResultsInvalidated();
    }
}
