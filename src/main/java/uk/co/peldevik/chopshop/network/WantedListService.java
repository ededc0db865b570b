/*
 * Builds wanted-list API requests and sends them through the shared NetworkCurator. Each method
 * fetches the curator with the application context and asks it for a base request on a path under
 * "wanted_list/". Depending on the method, it then adds a multipart form POST body or limit/offset
 * query parameters before handing the request over. Four methods send asynchronously and report to
 * the caller's callback. getHistory instead makes a synchronous call and returns a Callback object
 * itself.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class WantedListService {

    public static void get(Context context, NetworkCurator.Callback callback)
    {
        // Passing the application context, not the caller's, means the curator is never handed an
        // activity or another short-lived context.
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = networkCurator.getBaseAPIRequest("wanted_list/get");
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    public static void handInCapture(int capturedCarId, UUID capturedCarPersistedUuid, Context context, NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request baseRequest = networkCurator.getBaseAPIRequest("wanted_list/hand_in");
        // capturedCarPersistedUuid must be non-null because toString is called on it; both values
        // travel as plain text form fields.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("wanted_list_id", Integer.toString(capturedCarId))
                .addFormDataPart("uuid", capturedCarPersistedUuid.toString())
                .build();
        // newBuilder starts from a copy of the base request (URL and headers), and post() turns it
        // into a POST that carries the form body.
        Request request = baseRequest.newBuilder().post(requestBody).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    public static void complete(int gameId, Context context, NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request baseRequest = networkCurator.getBaseAPIRequest("wanted_list/complete");
        // The gameId argument goes out under the same wanted_list_id field name that handInCapture
        // uses for the car id.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("wanted_list_id", Integer.toString(gameId))
                .build();
        Request request = baseRequest.newBuilder().post(requestBody).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    public static void skip(int gameId, Context context, NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        // The form matches complete exactly; only the endpoint path differs.
        Request baseRequest = networkCurator.getBaseAPIRequest("wanted_list/pass");
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("wanted_list_id", Integer.toString(gameId))
                .build();
        Request request = baseRequest.newBuilder().post(requestBody).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    public static NetworkCurator.Callback getHistory(int offset, int amount, Context context)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = networkCurator.getBaseAPIRequest("wanted_list/get_history");

        // Integer.toString yields only digits and a minus sign, so the encoded variant needs no
        // escaping; offset 20 with amount 10 appends limit=10&offset=20 to the base URL.
        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        urlBuilder.addEncodedQueryParameter("limit", Integer.toString(amount));
        urlBuilder.addEncodedQueryParameter("offset", Integer.toString(offset));
        request = request.newBuilder().url(urlBuilder.build()).build();

        // No callback is passed in here; the result comes back as the Callback returned by the
        // synchronous call.
        return networkCurator.doRequestSynchronous(request, true);
    }
}
