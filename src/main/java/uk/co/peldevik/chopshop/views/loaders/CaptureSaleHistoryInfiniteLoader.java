/*
 * Loads capture and sale history a page at a time for an infinite list, parsing each "history"
 * entry into a CaptureSaleHistoryItem. getNewItems and hasNewItems share pageNo and maxPage, and
 * maxPage is recomputed from the server's total count after each parsed page.
 */
package uk.co.peldevik.chopshop.views.loaders;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.ext.infiniterecycler.InfiniteItemsLoader;
import uk.co.peldevik.chopshop.models.CaptureSaleHistoryItem;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.StatsService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class CaptureSaleHistoryInfiniteLoader implements InfiniteItemsLoader<CaptureSaleHistoryItem>
{
    private int pageNo = 0;
    /**
     * Starts at 1 so the first page is requested before any count is known.
     */
    private int maxPage = 1;
    private int pageSize;

    private Activity activity;

    public CaptureSaleHistoryInfiniteLoader ( int pageSize, Activity ctx )
    {
        this.pageSize = pageSize;
        this.activity = ctx;
    }

    @Override
    public List<CaptureSaleHistoryItem> getNewItems ()
    {
        // Null here means all pages are loaded. Null also follows a failed request, a missing
        // "history" key or a JSON error, and then pageNo stays put so the next call retries the
        // same page.
        if ( pageNo >= maxPage ) {
            return null;
        }

        ArrayList<CaptureSaleHistoryItem> results = null;
        // The offset is pageNo times pageSize, so page 2 with size 20 starts at item 40.
        NetworkCurator.Callback callback = StatsService.getCaptureSaleHistory( pageNo * pageSize, pageSize, activity );

        if ( callback.successful && callback.response.has( "history" ) ) {
            try {
                JSONArray results_list = callback.response.getJSONArray( "history" );
                results = new ArrayList<>();

                for ( int i = 0; i < results_list.length(); i++ ) {
                    JSONObject resultBlob = results_list.getJSONObject( i );
                    CaptureSaleHistoryItem result = CaptureSaleHistoryItem.fromServerResponse( activity.getResources(), resultBlob );
                    results.add( result );
                }

                // handle page counting
                int count = callback.response.getInt( "count" );
                pageNo++;
                // Example: count 45 with pageSize 20 gives ceil(2.25) = 3 pages, while count 0
                // gives 0 and ends loading at once.
                maxPage = (int) Math.ceil( (float) count / (float) pageSize );
            }
            catch ( JSONException jsonEx ) {
                ChopshopUtils.reportException( jsonEx );
                return null;
            }
        }

        return results;
    }

    @Override
    public boolean hasNewItems ()
    {
        return (pageNo < maxPage);
    }
}
