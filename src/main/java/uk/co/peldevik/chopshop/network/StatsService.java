/*
 * Reads player statistics and logbook data from the stats endpoints and records one photo choice.
 * The read calls add their paging or filter values as query parameters to the base request. Two of
 * them run synchronously and return the Callback holding the response instead of taking one, so
 * their caller has the result on return. Only setPhotoChoiceForLogbookEntry posts a form.
 */
package uk.co.peldevik.chopshop.network;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;

public class StatsService {
    /**
     * page and per_page are passed through with no range check.
     */
    public static void getLeaderboard(Context context, int page, int perPage, final NetworkCurator.Callback callback) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        Request getLeaderboardRequest = curator.getBaseAPIRequest("stats/leaderboard/get");
        HttpUrl builtUrl = getLeaderboardRequest.url();
        HttpUrl.Builder actualUrlBuilder = builtUrl.newBuilder();
        actualUrlBuilder.addEncodedQueryParameter("page", String.valueOf(page));
        actualUrlBuilder.addEncodedQueryParameter("per_page", String.valueOf(perPage));

        curator.doRequestAsynchronous(getLeaderboardRequest.newBuilder().url(actualUrlBuilder.build()).build(), callback);
    }

    public static void get(final Context context, final NetworkCurator.Callback callback) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request getStatsRequest = curator.getBaseAPIRequest("stats/get");
        // Uses the single-flag form of the asynchronous call, unlike the leaderboard and make
        // history requests.
        curator.doRequestAsynchronous(getStatsRequest, callback, true);
    }

    public static void getMakeHistory(final int makeId, final Activity activity, final NetworkCurator.Callback callback) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(activity.getApplicationContext());

        Request getHistoryRequest = curator.getBaseAPIRequest("stats/get_make_history");
        HttpUrl builtUrl = getHistoryRequest.url();
        HttpUrl.Builder actualUrlBuilder = builtUrl.newBuilder();
        actualUrlBuilder.addEncodedQueryParameter("makeId", Integer.toString(makeId));

        curator.doRequestAsynchronous(getHistoryRequest.newBuilder().url(actualUrlBuilder.build()).build(), callback);
    }

    /**
     * Blocking read; limit and offset choose the window, and the returned Callback carries the
     * outcome.
     */
    public static NetworkCurator.Callback getCaptureSaleHistory(final int offset, final int limit, final Activity activity) {

        NetworkCurator curator = NetworkCurator.getNetworkCurator(activity.getApplicationContext());

        Request getSaleHistoryRequest = curator.getBaseAPIRequest("stats/get_sale_history");
        HttpUrl builtUrl = getSaleHistoryRequest.url();
        HttpUrl.Builder actualUrlBuilder = builtUrl.newBuilder();
        actualUrlBuilder.addEncodedQueryParameter("limit", Integer.toString(limit));
        actualUrlBuilder.addEncodedQueryParameter("offset", Integer.toString(offset));

        return curator.doRequestSynchronous(getSaleHistoryRequest.newBuilder().url(actualUrlBuilder.build()).build(), true);
    }

    /**
     * Maps perPage to the limit parameter and page to page; the logbook item is named by its type
     * string and numeric ID.
     */
    public static NetworkCurator.Callback getPhotoChoiceListPage(final String logbookItemType, final int logbookItemId, final int page, final int perPage, final Activity activity) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(activity.getApplicationContext());

        Request getPhotoChoiceListRequest = curator.getBaseAPIRequest("stats/get_photo_choices");
        HttpUrl builtUrl = getPhotoChoiceListRequest.url();
        HttpUrl.Builder actualUrlBuilder = builtUrl.newBuilder();
        // The type string is added as already encoded, so it must hold only characters valid in a
        // URL query or be escaped by the caller.
        actualUrlBuilder.addEncodedQueryParameter("type", logbookItemType);
        actualUrlBuilder.addEncodedQueryParameter("type_id", Integer.toString(logbookItemId));
        actualUrlBuilder.addEncodedQueryParameter("limit", Integer.toString(perPage));
        actualUrlBuilder.addEncodedQueryParameter("page", Integer.toString(page));

        return curator.doRequestSynchronous(getPhotoChoiceListRequest.newBuilder().url(actualUrlBuilder.build()).build(), true);
    }

    /**
     * Posts the chosen item's UUID for one logbook entry, naming the entry by type and type_id as
     * getPhotoChoiceListPage does, but in the form body rather than the query.
     */
    public static void setPhotoChoiceForLogbookEntry(final String logbookItemType, final int logbookItemId, final UUID itemChosenUuid, final Activity activity, final NetworkCurator.Callback callback) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(activity.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("stats/set_photo_choice");

        MultipartBody body = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", logbookItemType)
                .addFormDataPart("type_id", Integer.toString(logbookItemId))
                .addFormDataPart("uuid", itemChosenUuid.toString())
                .build();

        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), callback);
    }
}
