/*
 * Claims a racing pursuit reward by posting its id and extra id as form fields to
 * "pursuits/claim", with the result delivered asynchronously to the callback.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RacingPursuitsService {
    public static void claimReward(int id, long extraId, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("pursuits/claim");

        RequestBody body = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("id", String.valueOf(id))
            .addFormDataPart("extra_id", String.valueOf(extraId))
            .build();
        request = request.newBuilder().post(body).build();

        api.doRequestAsynchronous(request, callback, true);
    }
}
