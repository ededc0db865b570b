/*
 * Fetches one page of the player's transaction history by adding filter, limit and offset as query
 * parameters to the base request and running it synchronously, returning the Callback that holds
 * the result.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class SaleHistoryService {
    public static NetworkCurator.Callback getHistory(final int filter, final int offset, final int limit, final Context context) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        Request getSaleHistoryRequest = curator.getBaseAPIRequest("transactions/get");
        HttpUrl builtUrl = getSaleHistoryRequest.url();
        HttpUrl.Builder actualUrlBuilder = builtUrl.newBuilder();
        // The values are plain integers, so they need no escaping and can be added as already
        // encoded.
        actualUrlBuilder.addEncodedQueryParameter("filter", Integer.toString(filter));
        actualUrlBuilder.addEncodedQueryParameter("limit", Integer.toString(limit));
        actualUrlBuilder.addEncodedQueryParameter("offset", Integer.toString(offset));

        return curator.doRequestSynchronous(getSaleHistoryRequest.newBuilder().url(actualUrlBuilder.build()).build(), true);
    }
}
