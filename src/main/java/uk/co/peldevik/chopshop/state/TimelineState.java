/*
 * Holds the timeline's unread count and the list of featured entries for its preview, restores
 * them from a persisted store and writes them back to one. Weakly held preview listeners are
 * notified after each restore. Each featured entry carries only a capture id and has the same JSON
 * shape for server and store, because fromServer delegates to receiveJsonStore. The feature list
 * is replaced whole and not edited, so a list returned by getFeaturedItems stays consistent while
 * the caller reads it.
 */
package uk.co.peldevik.chopshop.state;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;

public class TimelineState extends State implements PersistableState {
    private static final String TAG = "CS:TimelineState";
    private static volatile TimelineState instance;

    private int unreadCount = 0;

    /**
     * Starts as the immutable empty list, which throws on any attempt to add to it.
     */
    private List<TimelinePreviewFeature> featureList = Collections.emptyList();

    private CopyOnWriteArraySet<WeakReference<PreviewHolder>> previewListHolders = new CopyOnWriteArraySet<>();

    public interface PreviewHolder {
        void onTimelinePreviewInvalidated();
    }

    private TimelineState() {

    }

    public static TimelineState getInstance() {
        if (instance == null) {
            synchronized (TimelineState.class) {
                if (instance == null) {
                    instance = new TimelineState();
                }
            }
        }

        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.unreadCount = 0;
            // Clearing also drops every registered holder, and no notification is sent.
            instance.featureList = Collections.emptyList();

            instance.previewListHolders.clear();
        }
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<TimelinePreviewFeature> getFeaturedItems() {
        return featureList;
    }

    public static class TimelinePreviewFeature implements PersistableState {
        /**
         * The only field, stored and read under the "id" key.
         */
        public int entryCaptureId;

        @Override
        public JSONObject getJsonStore() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("id", entryCaptureId);

            return object;
        }

        @Override
        public void receiveJsonStore(JSONObject json) throws JSONException {
            this.entryCaptureId = json.getInt("id");
        }

        /**
         * Because this reuses receiveJsonStore, a server object needs only an integer "id"; getInt
         * throws JSONException when the key is missing or not numeric.
         */
        public static TimelinePreviewFeature fromServer(JSONObject json) throws JSONException {
            TimelinePreviewFeature feature = new TimelinePreviewFeature();
            feature.receiveJsonStore(json);
            return feature;
        }
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject resultObject = new JSONObject();

        resultObject.put("unread_count", unreadCount);

        JSONArray featureArray = new JSONArray();
        for (TimelinePreviewFeature item : featureList) {
            featureArray.put(item.getJsonStore());
        }
        resultObject.put("feature_list", featureArray);

        return resultObject;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        // Example: {"unread_count": 2, "feature_list": [{"id": 41}]} gives an unread count of 2
        // and one feature with entryCaptureId 41.
        unreadCount = json.getInt("unread_count");

        // Built in a fresh copy-on-write list and assigned only after every entry parsed, so a
        // failure keeps the previous list even though unreadCount has already changed.
        List<TimelinePreviewFeature> featureList = new CopyOnWriteArrayList<>();
        JSONArray featureListArray = json.getJSONArray("feature_list");
        for (int i = 0; i < featureListArray.length(); i++) {
            featureList.add(TimelinePreviewFeature.fromServer(featureListArray.getJSONObject(i)));
        }

        this.featureList = featureList;

        notifyPreviewsInvalidated();
    }

    private void notifyPreviewsInvalidated() {
        // Snapshot iteration lets holders unregister during their callback; collected holders are
        // skipped.
        for (WeakReference<PreviewHolder> item : previewListHolders) {
            PreviewHolder holder = item.get();
            if (holder != null) {
                holder.onTimelinePreviewInvalidated();
            }
        }
    }

    public void registerHolder(PreviewHolder holder) {
        previewListHolders.add(new WeakReference<PreviewHolder>(holder));
    }

    public void unregisterHolder(PreviewHolder holder) {
        ArrayList<WeakReference<PreviewHolder>> itemsToRemove = new ArrayList<>();

        for (WeakReference<PreviewHolder> item : previewListHolders) {
            PreviewHolder holderItem = item.get();

            // Matches by identity and prunes cleared references in one pass.
            if (holderItem == null || holderItem == holder) {
                itemsToRemove.add(item);
            }
        }

        if (itemsToRemove.size() != 0) {
            previewListHolders.removeAll(itemsToRemove);
        }
    }
}
