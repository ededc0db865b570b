/*
 * Pages backwards through one-versus-one race history for a given tier, parsing the "races" array
 * into VersusResultsFragment.DataModel entries. The first race seen becomes the anchor
 * startRaceId, and every race received advances currentOffset; both are sent with each request.
 * hasOlderItems echoes the server's latest "load_more" flag.
 */
package uk.co.peldevik.chopshop.views.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.RaceHistoryService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class RaceHistory1v1InfiniteLoader
{
    private boolean mayLoadMore = true;
    private int pageSize = 10;

    private int tierNo;
    private int startRaceId = 0;
    private int currentOffset = 0;

    protected Context activity;

    public RaceHistory1v1InfiniteLoader ( Context activity, int tierNo, int pageSize )
    {
        this.activity = activity;
        this.tierNo = tierNo;
        // The page size is at least 10, so a requested 5 becomes 10 while 25 stays 25; this
        // overrides the field's initial 10.
        this.pageSize = Math.max( 10, pageSize );
    }

    /**
     * Always returns a list, empty when the request fails or has no "races", and in that case the
     * paging state is untouched.
     */
    public List<VersusResultsFragment.DataModel> getOlderItems ()
    {
        List<VersusResultsFragment.DataModel> results = new ArrayList<>();

        NetworkCurator.Callback callback = RaceHistoryService.get1v1History( tierNo, startRaceId, currentOffset, pageSize, activity );

        if ( callback.successful ) {
            if ( callback.response.has( "races" ) ) {
                try {
                    JSONArray results_list = callback.response.getJSONArray( "races" );
                    for ( int i = 0; i < results_list.length(); i++ ) {
                        JSONObject resultBlob = results_list.getJSONObject( i );
                        VersusResultsFragment.DataModel result = VersusResultsFragment.DataModel.fromServer( resultBlob );
                        if ( startRaceId == 0 ) {
                            startRaceId = result.raceId;
                        }
                        results.add( result );
                        currentOffset++;
                    }
                }
                catch ( JSONException jsonEx ) {
                    ChopshopUtils.reportException( jsonEx );
                    // The early return skips the "load_more" read. Races parsed before the error
                    // stay in the list and are already counted in currentOffset.
                    return results;
                }
            }
            if ( callback.response.has( "load_more" ) ) {
                try {
                    // Kept at its old value when the key is absent or the request fails, so it
                    // stays true until the server says otherwise.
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
