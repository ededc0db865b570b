/*
 * Reports the player's position and chosen display area to the server. provide and update post the
 * same latitude/longitude form and differ only in endpoint path. chooseDisplayArea posts a single
 * area id. Every call goes asynchronously through NetworkCurator, and no state is kept here.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.MultipartBody;
import okhttp3.Request;

import uk.co.peldevik.chopshop.models.LocationDefinition;

public class LocationService {
    public static void provide(
            LocationDefinition ld,
            Context context,
            NetworkCurator.Callback cb
    ) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build up the request
        Request req = nc.getBaseAPIRequest("location/provide");

        MultipartBody bd = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("latitude", Double.toString(ld.latitude))
                .addFormDataPart("longitude", Double.toString(ld.longitude))
                .build();

        nc.doRequestAsynchronous(req.newBuilder().post(bd).build(), cb, true);

    }

    public static void update(
            LocationDefinition ld,
            Context context,
            NetworkCurator.Callback cb
    ) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build up the request
        Request req = nc.getBaseAPIRequest("location/update");

        // Builds the same body as provide, so any field added to one should be added to the other
        // to keep them in step.
        MultipartBody bd = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("latitude", Double.toString(ld.latitude))
                .addFormDataPart("longitude", Double.toString(ld.longitude))
                .build();

        nc.doRequestAsynchronous(req.newBuilder().post(bd).build(), cb, true);

    }

    public static void chooseDisplayArea(
            int displayAreaId,
            Context context,
            NetworkCurator.Callback cb
    ) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build up the request
        Request req = nc.getBaseAPIRequest("location/set");

        MultipartBody bd = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("display_area_id", Integer.toString(displayAreaId))
                .build();

        nc.doRequestAsynchronous(req.newBuilder().post(bd).build(), cb, true);
    }
}
