/*
 * Fetches pages of race history for matchmaking and versus races. Unlike the other services, each
 * method calls doRequestSynchronous and returns its NetworkCurator.Callback, so the caller waits
 * for the result instead of passing a callback in. Paging is done with "limit" set to the page
 * size and "offset" set to how many entries to skip.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RaceHistoryService {
    public static NetworkCurator.Callback get5v5History(int tier, boolean outgoing, int seasonId, int offset, int pageSize, Context context) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("race/matchmaking/history");

        // The URL builder is kept in a variable rather than chained, but the query string comes
        // out the same, with parameters in the order they are added.
        HttpUrl.Builder requestBuilder = request.url().newBuilder();
        requestBuilder.addEncodedQueryParameter("tier", String.valueOf(tier));
        requestBuilder.addEncodedQueryParameter("outgoing", String.valueOf(outgoing));
        // The season id goes out under the name "start". For example, seasonId 4, pageSize 20 and
        // offset 40 add "start=4&limit=20&offset=40" after the tier and outgoing values.
        requestBuilder.addEncodedQueryParameter("start", String.valueOf(seasonId));
        requestBuilder.addEncodedQueryParameter("limit", String.valueOf(pageSize));
        requestBuilder.addEncodedQueryParameter("offset", String.valueOf(offset));

        request = request.newBuilder().url(requestBuilder.build()).build();

        return api.doRequestSynchronous(request, true);
    }

    public static NetworkCurator.Callback get1v1History(int tier, int seasonId, int offset, int pageSize, Context context) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("race/versus/history");
        HttpUrl url = request.url().newBuilder()
                .addEncodedQueryParameter("tier", Integer.toString(tier))
                .addEncodedQueryParameter("start", Integer.toString(seasonId))
                .addEncodedQueryParameter("limit", Integer.toString(pageSize))
                .addEncodedQueryParameter("offset", Integer.toString(offset))
                .build();
        request = request.newBuilder().url(url).build();

        return api.doRequestSynchronous(request, true);
    }

    /**
     * This is the public feed, so it takes no tier, but it is paged the same way as the player's
     * own history.
     */
    public static NetworkCurator.Callback get1v1PublicHistory(int seasonId, int offset, int pageSize, Context context) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("race/versus/public_history");
        HttpUrl url = request.url().newBuilder()
                .addEncodedQueryParameter("start", Integer.toString(seasonId))
                .addEncodedQueryParameter("limit", Integer.toString(pageSize))
                .addEncodedQueryParameter("offset", Integer.toString(offset))
                .build();
        request = request.newBuilder().url(url).build();

        return api.doRequestSynchronous(request, true);
    }

    /**
     * Uses the same public history endpoint but sends only "after", with no start, limit or
     * offset, to ask for entries newer than that value.
     */
    public static NetworkCurator.Callback getNew1v1PublicHistory(int after, Context context) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("race/versus/public_history");
        HttpUrl url = request.url().newBuilder()
                .addEncodedQueryParameter("after", Integer.toString(after))
                .build();
        request = request.newBuilder().url(url).build();

        return api.doRequestSynchronous(request, true);
    }
}
