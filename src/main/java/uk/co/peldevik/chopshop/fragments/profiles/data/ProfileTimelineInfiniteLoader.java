package uk.co.peldevik.chopshop.fragments.profiles.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntry;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.TimelineService;

/**
 * Allows the dynamic retrieval of infinite pages of timline data.
 *
 */
public class ProfileTimelineInfiniteLoader {
    /**
     * firstPage and lastPage mark the range of pages loaded so far. Older requests step from
     * lastPage and newer requests from firstPage.
     */
    private int cid;
    private int firstPage, lastPage;
    private int maxPage;
    private int pageSize;

    /**
     * Current application context.
     */
    private Context activity;

    /**
     * Constructor.
     * @param cid The account id.
     * @param startFromPage Specify a starting page.
     * @param maxPage The number of pages available.
     * @param pageSize The size of each page.
     * @param activity Current application context.
     */
    public ProfileTimelineInfiniteLoader(int cid, int startFromPage, int maxPage, int pageSize, Context activity) {
        // Both indices start at startFromPage, so the starting page counts as already loaded
        // before any request is made.
        this.cid = cid;
        this.firstPage = startFromPage; this.lastPage = startFromPage;
        this.maxPage = maxPage;
        this.pageSize = pageSize;
        this.activity = activity;
    }

    /**
     * Gets an array of TimelinePublicEntry relating to the items on the previous
     * page of the dataset for the asynchronous infinite scrolling mechanism.
     *
     * @return The entries, or null if none could be loaded.
     */
    public List<TimelinePublicEntry> getNewerItems() {
        // This steps back from firstPage, the lowest loaded page. When
        // neither direction is open, the server is not called at all.
        if ( !hasNewerItems() ) return null;
        return getPage(firstPage-1);
    }

    /**
     * Gets an array of TimelinePublicEntry relating to the items on the next
     * page of the dataset for the asynchronous infinite scrolling mechanism.
     *
     * @return The entries, or null if none could be loaded.
     */
    public List<TimelinePublicEntry> getOlderItems() {
        // This steps forward from lastPage. With maxPage 5, a loader whose lastPage is 4 can still
        // make one more request.
        if ( !hasOlderItems() ) return null;
        return getPage(lastPage+1);
    }

    /**
     * Gets a specified page of entries.
     *
     * @return List
     */
    private List<TimelinePublicEntry> getPage(int forPageNo) {
        // Retrieve the page from the server.
        NetworkCurator.Callback networkCallback = TimelineService.getProfilePage(this.cid, forPageNo, this.pageSize, this.activity);
        // On a failed call this returns null and leaves every page index untouched, so the same
        // page can be requested again.
        if ( !networkCallback.successful ) return null;

        // Get the data from the call.
        JSONObject callResult = networkCallback.response;

        try {
            // Get the page number which was actually returned (as it may differ from what we requested) and the
            // list of items in the page.
            int apiReturnedPageIndex = callResult.getInt("page");
            // Both "page" and "rows" are required. If either is missing, a JSONException is thrown
            // and the method returns null.
            JSONArray result = callResult.getJSONArray("rows");

            // Create the array for the items.
            List<TimelinePublicEntry> resultEntries = new ArrayList<>();
            // An empty "rows" array still yields an empty list, and the page indices are still
            // updated.
            for (int pageItemIndex=0; pageItemIndex<result.length(); pageItemIndex++) {
                JSONObject entryData = result.getJSONObject(pageItemIndex);
                TimelinePublicEntry timelineEntry = TimelinePublicEntry.fromServer(entryData);
                resultEntries.add(timelineEntry);
            }

            // Reconfigure the page indices which were expected to be loaded from the server.
            this.firstPage = Math.min(this.firstPage, apiReturnedPageIndex);
            // The lower bound follows the page number the server returned. The upper bound follows
            // the page number that was requested.
            this.lastPage = Math.max(this.lastPage, forPageNo);

            // The indices change only after every row has parsed, so a failure partway through the
            // rows leaves the loader state unchanged.
            return resultEntries;
        } catch (JSONException jsonEx) {
            return null;
        }
    }

    /**
     * Indicates whether or not the system can load further new items (i.e. items
     * with PageNo below the lowest PageNo currently loaded).
     *
     * @return Boolean
     */
    public boolean hasNewerItems() {
        // Page 0 is treated as the newest page. Newer items exist only while the lowest loaded
        // page is above 0.
        return this.firstPage > 0;
    }

    /**
     * Indicates whether or not the system can load further older items (i.e. items
     * with PageNo higher than the highest PageNo currently loaded)
     *
     * @return Boolean
     */
    public boolean hasOlderItems() {
        // maxPage is treated as the highest page index. Once lastPage reaches it, older loads
        // stop.
        return this.lastPage < this.maxPage;
    }
}
