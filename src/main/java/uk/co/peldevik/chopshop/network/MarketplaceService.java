/*
 * Marks marketplace offers as read by posting each id as a repeated "market_ids[]" form field. For
 * example, ids 3 and 8 give two entries.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.Request;

public class MarketplaceService {

    public static void markOffersRead(
            List<Integer> marketIds,
            Context context,
            NetworkCurator.Callback cb
    ) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("marketplace/offers/markRead");

        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // An empty list leaves the form with no parts, and OkHttp's MultipartBody.Builder.build()
        // throws IllegalStateException in that case. At least one id is therefore required, and a
        // null element would fail on toString().
        for (Integer id : marketIds) {
            formBuilder.addFormDataPart("market_ids[]", id.toString());
        }

        MultipartBody bd = formBuilder.build();

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().post(bd).build(), cb, true);
    }

}
