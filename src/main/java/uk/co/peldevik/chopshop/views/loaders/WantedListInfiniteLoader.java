/*
 * Loads wanted lists a page at a time for an infinite list, parsing the "wanted_lists" array into
 * WantedList entries. getNewItems and hasNewItems share pageNo and maxPage, and maxPage is
 * recomputed from the server's count after each parsed page. An optional listener is told when the
 * first page has been parsed. The fields are protected, so subclasses see the same paging state.
 */
package uk.co.peldevik.chopshop.views.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.ext.infiniterecycler.InfiniteItemsLoader;
import uk.co.peldevik.chopshop.models.WantedList;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.WantedListService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class WantedListInfiniteLoader implements InfiniteItemsLoader<WantedList>
{
    protected int pageNo = 0;
    /**
     * Starts at 1 so the first request is made before the total is known.
     */
    protected int maxPage = 1;
    protected int pageSize;

    protected FirstItemsLoadedListener firstItemsLoadedListener;
    protected Context activity;

    public WantedListInfiniteLoader ( int pageSize, Context ctx, FirstItemsLoadedListener listener )
    {
        this.pageSize = pageSize;
        this.activity = ctx;
        this.firstItemsLoadedListener = listener;
    }

    @Override
    public List<WantedList> getNewItems ()
    {
        // Returns null when every page is loaded, and also on a failed request or a JSON error.
        // pageNo then stays unchanged, so the same page is retried.
        if ( pageNo >= maxPage ) {
            return null;
        }

        ArrayList<WantedList> results = null;

        NetworkCurator.Callback callback = WantedListService.getHistory( pageNo * pageSize, pageSize, activity );

        if ( callback.successful && callback.response.has( "wanted_lists" ) ) {
            try {
                JSONArray results_list = callback.response.getJSONArray( "wanted_lists" );
                results = new ArrayList<>();

                for ( int i = 0; i < results_list.length(); i++ ) {
                    JSONObject resultBlob = results_list.getJSONObject( i );
                    WantedList result = WantedList.fromServerResponse( resultBlob );
                    results.add( result );
                }


                // handle page counting
                int count = callback.response.getInt( "count" );
                pageNo++;
                // Example: count 10 with pageSize 10 gives one page, so hasNewItems turns false
                // right after this first load.
                maxPage = (int) Math.ceil( (float) count / (float) pageSize );
                // True only right after the first successful page, so the listener fires then,
                // with maxPage already updated; a null listener is skipped.
                if ( pageNo == 1 ) {
                    if ( firstItemsLoadedListener != null ) {
                        firstItemsLoadedListener.onFirstItemsLoaded();
                    }
                }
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

    public interface FirstItemsLoadedListener
    {
        void onFirstItemsLoaded ();
    }
}
