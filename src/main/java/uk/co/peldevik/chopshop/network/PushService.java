/*
 * Registers this device's push token with the server under the platform name "android", using a
 * POST that no callback waits on.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PushService {
    public static void sendToken(String token, Context context) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("push/register");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("platform", "android")
                .addFormDataPart("registration_token", token)
                .build();
        request = request.newBuilder().post(body).build();

        // A null callback is passed, so nothing here sees the server's reply.
        api.doRequestAsynchronous(request, null, true);
    }
}
