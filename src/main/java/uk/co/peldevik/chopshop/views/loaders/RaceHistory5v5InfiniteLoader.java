/*
 * Pages backwards through five-versus-five race history for a tier, in the direction chosen by
 * isOutgoing, parsing "races" into RaceHistory5v5Model entries. startRaceId anchors the paging to
 * the first race seen, and currentOffset counts every race received; both go with each request.
 * hasOlderItems returns the latest "load_more" flag.
 */
package uk.co.peldevik.chopshop.views.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.RaceHistoryService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class RaceHistory5v5InfiniteLoader
{
    private boolean mayLoadMore = true;
    private int pageSize = 10;

    private int tierNo;
    private int startRaceId = 0;
    private int currentOffset = 0;

    /**
     * Fixed at construction and sent with every request.
     */
    private boolean isOutgoing;

    protected Context activity;

    public RaceHistory5v5InfiniteLoader ( Context activity, int tierNo, int pageSize, boolean isOutgoing )
    {
        this.activity = activity;
        this.tierNo = tierNo;
        this.isOutgoing = isOutgoing;
        // For example, a requested 0 or 5 becomes 10.
        this.pageSize = Math.max( 10, pageSize );
    }

    /**
     * Returns the clamped size, which can differ from the size given to the constructor.
     */
    public int getPageSize ()
    {
        return this.pageSize;
    }

    /**
     * Never null. A failed request or a missing "races" key gives an empty list and leaves the
     * paging state and mayLoadMore untouched.
     */
    public List<RaceHistory5v5Model> getOlderItems ()
    {
        List<RaceHistory5v5Model> results = new ArrayList<>();

        NetworkCurator.Callback callback = RaceHistoryService.get5v5History( tierNo, isOutgoing, startRaceId, currentOffset, pageSize, activity );

        if ( callback.successful ) {
            if ( callback.response.has( "races" ) ) {
                try {
                    JSONArray results_list = callback.response.getJSONArray( "races" );
                    for ( int i = 0; i < results_list.length(); i++ ) {
                        JSONObject resultBlob = results_list.getJSONObject( i );
                        RaceHistory5v5Model result = RaceHistory5v5Model.fromServer( resultBlob );
                        if ( startRaceId == 0 ) {
                            startRaceId = result.raceId;
                        }
                        results.add( result );
                        currentOffset++;
                    }
                }
                catch ( JSONException jsonEx ) {
                    ChopshopUtils.reportException( jsonEx );
                    // Returning here skips the "load_more" read, keeping the partly parsed races
                    // and the offset already advanced for them.
                    return results;
                }
            }
            if ( callback.response.has( "load_more" ) ) {
                try {
                    mayLoadMore = callback.response.getBoolean( "load_more" );
                }
                catch ( JSONException ex ) {
                    ChopshopUtils.reportException( ex );
                }
            }
        }
        return results;
    }

    public boolean hasOlderItems ()
    {
        return mayLoadMore;
    }
}
