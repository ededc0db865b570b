/*
 * Fetches public one-versus-one race results in two directions. getOlderItems pages back through
 * history by an offset from an anchor race, and getNewItems asks for races after earliestRaceId.
 * Both parse the "races" array into VersusResultsFragment.DataModel entries and share
 * earliestRaceId. hasOlderItems reports the server's last "load_more" flag.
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

public class PublicRaceInfiniteLoader
{
    private boolean mayLoadMore = true;
    private int pageSize = 10;

    private int earliestRaceId = 0;
    /**
     * Anchor race taken from the first entry of the first older page; 0 means it is not yet set.
     */
    private int startRaceId = 0;
    /**
     * Counts every race received by getOlderItems, so the next request skips them; after two pages
     * of 10 it is 20.
     */
    private int currentOffset = 0;


    protected Context activity;

    public PublicRaceInfiniteLoader(Context c)
    {
        activity = c;
    }

    public List<VersusResultsFragment.DataModel> getNewItems ()
    {
        // Never returns null. A failed request, a missing key or a JSON error gives an empty or
        // partly filled list.
        List<VersusResultsFragment.DataModel> results = new ArrayList<>();

        NetworkCurator.Callback callback = RaceHistoryService.getNew1v1PublicHistory( earliestRaceId, activity );

        if ( callback.successful && callback.response.has( "races" ) ) {
            try {
                JSONArray results_list = callback.response.getJSONArray( "races" );

                for ( int i = 0; i < results_list.length(); i++ ) {
                    JSONObject resultBlob = results_list.getJSONObject( i );
                    VersusResultsFragment.DataModel result = VersusResultsFragment.DataModel.fromServer( resultBlob );
                    if ( i == 0 ) {
                        // Only the first entry of each batch updates earliestRaceId, so it tracks
                        // whichever race the server lists first.
                        earliestRaceId = result.raceId;
                    }
                    results.add( result );
                }

            }
            catch ( JSONException jsonEx ) {
                ChopshopUtils.reportException( jsonEx );
            }
        }

        return results;

    }

    public List<VersusResultsFragment.DataModel> getOlderItems ()
    {
        List<VersusResultsFragment.DataModel> results = new ArrayList<>();

        NetworkCurator.Callback callback = RaceHistoryService.get1v1PublicHistory( startRaceId, currentOffset, pageSize, activity );

        if ( callback.successful ) {
            if ( callback.response.has( "races" ) ) {
                try {
                    JSONArray results_list = callback.response.getJSONArray( "races" );
                    for ( int i = 0; i < results_list.length(); i++ ) {
                        JSONObject resultBlob = results_list.getJSONObject( i );
                        VersusResultsFragment.DataModel result = VersusResultsFragment.DataModel.fromServer( resultBlob );
                        // This also sets earliestRaceId, overwriting any value an earlier
                        // getNewItems call stored.
                        if ( startRaceId == 0 ) {
                            startRaceId = result.raceId;
                            earliestRaceId = result.raceId;
                        }
                        results.add( result );
                        currentOffset++;
                    }
                }
                catch ( JSONException jsonEx ) {
                    ChopshopUtils.reportException( jsonEx );
                    // Returning here skips reading "load_more". Races parsed before the error are
                    // kept, and currentOffset has already advanced for them.
                    return results;
                }
            }
            if ( callback.response.has( "load_more" ) ) {
                try {
                    // Left unchanged when the request fails or the key is absent, so a failed
                    // request still reports more to load.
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
