/*
 * Reports a Play services client error to the server as a request with a null callback, so the
 * caller gets no result back. The form carries the error type's enum name, the exception text and
 * the compile-time Play services version constant. It also carries fixed client model, build and
 * API values.
 */
package uk.co.peldevik.chopshop.network;

import android.app.Activity;

import com.google.android.gms.common.GoogleApiAvailability;

import okhttp3.MultipartBody;
import okhttp3.Request;

import uk.co.peldevik.chopshop.views.enums.SharedError;

public class LoggingService {
    public static void logPlayClientError(SharedError.Type type, String exception, Activity context) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        Request req = nc.getBaseAPIRequest("report/playClientException");

        // type.name() sends the enum constant's declared name, so renaming a SharedError.Type
        // constant changes the reported value. The three CLIENT_ fields are fixed literals in this
        // call.
        MultipartBody bd = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("error", type.name())
                .addFormDataPart("exception", exception)
                .addFormDataPart("play_services_version", Integer.toString(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE))

                .addFormDataPart("CLIENT_MODEL", "android")
                .addFormDataPart("CLIENT_BUILD", Integer.toString(1629131162))
                .addFormDataPart("CLIENT_API", Integer.toString(4))

                .build();

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().post(bd).build(), null, false);
    }
}
