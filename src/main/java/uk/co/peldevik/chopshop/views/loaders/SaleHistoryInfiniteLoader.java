/*
 * Loads sale history a page at a time for an infinite list, using a filter picked from the list
 * view's id, and turns each "transactions" entry into a SaleHistoryItem. getNewItems and
 * hasNewItems share pageNo and maxPage, and maxPage is recomputed from the server's total count
 * after each parsed page.
 */
package uk.co.peldevik.chopshop.views.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.infiniterecycler.InfiniteItemsLoader;
import uk.co.peldevik.chopshop.models.SaleHistoryItem;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.SaleHistoryService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class SaleHistoryInfiniteLoader implements InfiniteItemsLoader<SaleHistoryItem>
{
    private int pageNo = 0;
    /**
     * Starts at 1 so the first page is requested before any count is known.
     */
    private int maxPage = 1;
    private int pageSize;

    private int filter;
    private Context activity;

    public SaleHistoryInfiniteLoader ( int listId, int pageSize, Context ctx )
    {
        this.pageSize = pageSize;
        this.activity = ctx;
        // the list view id selects the history filter sent to the server
        switch ( listId ) {
            // An id matching none of these cases leaves filter at its default 0, the same as
            // saleHistoryList.
            case R.id.saleHistoryList:
                filter = 0;
                break;
            case R.id.saleHistoryListGarages:
                filter = 1;
                break;
            case R.id.saleHistoryListWantedLists:
                filter = 2;
                break;
            case R.id.saleHistoryListDealerships:
                filter = 12;
                break;
        }
    }

    @Override
    public List<SaleHistoryItem> getNewItems ()
    {
        // Null here means all pages are loaded. Null is also returned after a failed request, a
        // missing key or a JSON error, and then pageNo stays put so the next call retries the same
        // page.
        if ( pageNo >= maxPage ) {
            return null;
        }

        ArrayList<SaleHistoryItem> results = null;
        // The offset is pageNo times pageSize, so page 3 with size 15 starts at 45.
        NetworkCurator.Callback callback = SaleHistoryService.getHistory( filter, pageNo * pageSize, pageSize, activity );

        if ( callback.successful && callback.response.has( "transactions" ) ) {
            try {
                JSONArray results_list = callback.response.getJSONArray( "transactions" );
                results = new ArrayList<>();

                for ( int i = 0; i < results_list.length(); i++ ) {
                    JSONObject resultBlob = results_list.getJSONObject( i );
                    SaleHistoryItem result = SaleHistoryItem.fromServerResponse( activity.getResources(), resultBlob );
                    results.add( result );
                }

                // handle page counting
                int count = callback.response.getInt( "count" );
                pageNo++;
                // Example: count 31 with pageSize 15 gives ceil(2.07) = 3 pages.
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
