/*
 * Pages backwards through the public timeline, loading one page per getOlderItems call. Every
 * request sends the reference date and page size given at construction. pageNo moves to the page
 * number reported by the server, and only when the whole page parses. maxPage is fixed at
 * construction, and after a failure pageNo is unchanged, so a later call asks for the same page
 * again.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.TimelineService;

public class TimelinePublicInfiniteLoader {
    private Date referenceDate;
    private int pageNo;
    private int maxPage;
    private int pageSize;
    
    private Context activity;
    
    public TimelinePublicInfiniteLoader(Date referenceDate, int currentPage, int totalPages, int pageSize,
                                        Context activity) {
        this.referenceDate = referenceDate;
        this.pageNo = currentPage;
        this.maxPage = totalPages;
        this.pageSize = pageSize;
        
        this.activity = activity;
    }
    
    public List<TimelinePublicEntry> getOlderItems() {
        if (!this.hasOlderItems()) {
            // A null result can also mean a network or parse failure below. While hasOlderItems is
            // still true, a null result means the page failed to load.
            return null;
        }
        
        return this.getPage(this.pageNo + 1);
    }
    
    /**
     * Loads a timeline page into memory, and update page information accordingly.
     * @param page Page to load
     * @return Loaded timeline entry data
     */
    private List<TimelinePublicEntry> getPage(int page) {
        NetworkCurator.Callback callback = TimelineService.getPublicPage(null,
                                                                         this.referenceDate,
                                                                         page,
                                                                         this.pageSize,
                                                                         this.activity);
        
        if (callback.successful) {
            final JSONObject pageObject = callback.response;
            
            try {
                int pageNo = pageObject.getInt("page");
                JSONArray rowsArray = pageObject.getJSONArray("rows");
                
                List<TimelinePublicEntry> entries = new ArrayList<>();
                
                for (int i = 0; i < rowsArray.length(); i++) {
                    entries.add(TimelinePublicEntry.fromServer(rowsArray.getJSONObject(i)));
                }
                
                // Success
                this.pageNo = pageNo;
                
                return entries;
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Determines whether the loader has any more older items to load
     * @return True if there are more items available to be loaded, false otherwise
     */
    public boolean hasOlderItems() {
        // Example: with pageNo 2 and maxPage 3, one more page can be loaded. Once that load sets
        // pageNo to 3, this returns false.
        return this.pageNo < this.maxPage;
    }
}
