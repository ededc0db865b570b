/*
 * Tracks the onboarding tutorial: which steps are complete, whether the user may claim a tutorial
 * capture, and that capture's make and body type, restored from a persisted store and written back
 * to it. Steps live in a map keyed by enum value, and a step missing from the map counts as
 * complete. An empty map therefore means no tutorial is present and every step reads as done.
 * Weakly held listeners receive this instance after each restore.
 */
package uk.co.peldevik.chopshop.state;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;

public class TutorialState extends State implements PersistableState {
    private static final String TAG = "CS:TutorialState";
    private static volatile TutorialState instance = null;

    /**
     * Holders stay collectable through WeakReference; since equals is identity-based, the same
     * holder can be stored twice.
     */
    private CopyOnWriteArraySet<WeakReference<Holder>> stateHolders = new CopyOnWriteArraySet<>();

    public interface Holder {
        void onTutorialStateInvalidated(TutorialState tutorialState);
    }

    public enum TutorialStep {
        CAPTURE_VEHICLE,
        VALUE_VEHICLE,
        MATCHMAKING_RACE,
        RACING_REP_TARGET
    }

    /**
     * Holds only the steps the store listed, each mapped to true when complete.
     */
    private HashMap<TutorialStep, Boolean> tutorialStepState = new HashMap<>();
    private boolean mayClaimTutorialCapture;
    private TutorialCapture tutorialCapture;

    public void setMayClaimTutorialCapture(boolean tutorialClaim) {
        this.mayClaimTutorialCapture = tutorialClaim;
    }

    public boolean isTutorialStepComplete(TutorialStep tutorialStep) {
        // Absent steps count as complete. Example: with {CAPTURE_VEHICLE=true,
        // VALUE_VEHICLE=false}, VALUE_VEHICLE gives false and MATCHMAKING_RACE gives true.
        if (tutorialStepState.containsKey(tutorialStep)) {
            return tutorialStepState.get(tutorialStep);
        }

        return true;
    }

    public boolean tutorialIsPresent() {
        // True as soon as any step, complete or not, is listed.
        return !tutorialStepState.isEmpty();
    }

    public boolean mayDismissTutorial() {
        // RACING_REP_TARGET is not required. With the example map above this stays false until
        // VALUE_VEHICLE becomes true.
        return isTutorialStepComplete(TutorialStep.CAPTURE_VEHICLE) &&
                isTutorialStepComplete(TutorialStep.VALUE_VEHICLE) &&
                isTutorialStepComplete(TutorialStep.MATCHMAKING_RACE);
    }

    public boolean mayClaimTutorialCapture() {
        return mayClaimTutorialCapture;
    }

    /**
     * Also Serializable, carrying only two int fields.
     */
    public static class TutorialCapture implements PersistableState, Serializable {
        public int makeId;
        public int bodyTypeId;

        @Override
        public JSONObject getJsonStore() throws JSONException {
            JSONObject resultObject = new JSONObject();

            resultObject.put("make_id", makeId);
            resultObject.put("body_type_id", bodyTypeId);

            return resultObject;
        }

        @Override
        public void receiveJsonStore(JSONObject json) throws JSONException {
            makeId = json.getInt("make_id");
            bodyTypeId = json.getInt("body_type_id");
        }
    }

    public TutorialCapture getTutorialCapture() {
        return tutorialCapture;
    }

    private TutorialState() { }

    /**
     * Drops holders as well, so anyone registered must register again after clearInstance.
     */
    private void clear() {
        stateHolders.clear();
        tutorialStepState.clear();
        mayClaimTutorialCapture = false;
    }

    public static TutorialState getInstance() {
        if (instance == null) {
            synchronized (TutorialState.class) {
                if (instance == null) {
                    instance = new TutorialState();
                    instance.clear();
                }
            }
        }

        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.clear();
        }
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject resultObject = new JSONObject();

        JSONObject steps = new JSONObject();
        // Steps are stored under their enum names, which receiveJsonStore maps back with valueOf;
        // renaming a constant makes stores written with the old name fail to restore.
        for (TutorialStep tutorialStep : tutorialStepState.keySet()) {
            boolean step = tutorialStepState.get(tutorialStep);
            steps.put(tutorialStep.name(), step);
        }
        resultObject.put("steps", steps);

        resultObject.put("may_claim_tutorial_capture", mayClaimTutorialCapture);

        // The capture key is written only when a capture exists, which matches the has() check on
        // restore.
        if (tutorialCapture != null) {
            JSONObject capture = tutorialCapture.getJsonStore();
            resultObject.put("tutorial_capture", capture);
        }

        return resultObject;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        JSONObject steps = json.getJSONObject("steps");

        HashMap<TutorialStep, Boolean> tutorialStepState = new HashMap<>();
        Iterator<String> iterator = steps.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            boolean value = steps.getBoolean(key);

            // valueOf throws IllegalArgumentException for a name not in TutorialStep, ending the
            // restore before any field changes.
            TutorialStep tutorialStep = TutorialStep.valueOf(key);
            tutorialStepState.put(tutorialStep, value);
        }

        // The new map is swapped in whole only after every step parsed.
        this.tutorialStepState = tutorialStepState;

        this.mayClaimTutorialCapture = json.getBoolean("may_claim_tutorial_capture");

        // Without this key, the capture already held is kept.
        if (json.has("tutorial_capture")) {
            JSONObject capturesJson = json.getJSONObject("tutorial_capture");

            TutorialCapture capture = new TutorialCapture();
            capture.receiveJsonStore(capturesJson);

            this.tutorialCapture = capture;
        }

        notifyInvalidated();
    }

    private void notifyInvalidated() {
        // Passes this instance so each holder can query steps directly; collected holders are
        // skipped.
        for (WeakReference<Holder> item : stateHolders) {
            Holder holder = item.get();
            if (holder != null) {
                holder.onTutorialStateInvalidated(this);
            }
        }
    }

    public void registerHolder(Holder holder) {
        stateHolders.add(new WeakReference<>(holder));
    }

    public void unregisterHolder(Holder holder) {
        ArrayList<WeakReference<Holder>> itemsToRemove = new ArrayList<>();

        for (WeakReference<Holder> item : stateHolders) {
            Holder holderItem = item.get();

            // Matches by identity and prunes cleared references in one pass.
            if (holderItem == null || holderItem == holder) {
                itemsToRemove.add(item);
            }
        }

        if (itemsToRemove.size() != 0) {
            stateHolders.removeAll(itemsToRemove);
        }
    }
}
