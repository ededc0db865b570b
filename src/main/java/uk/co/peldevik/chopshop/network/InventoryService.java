/*
 * Sells one inventory item by posting its numeric id as the "item_id" form field through the
 * shared NetworkCurator. The outcome is reported only through the given callback.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.MultipartBody;
import okhttp3.Request;

public class InventoryService {
    public static void sellItem(
            int itemId,
            Context context,
            NetworkCurator.Callback cb
    ) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("inventory/sellItem");

        MultipartBody bd = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("item_id", Integer.toString(itemId))
                .build();

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().post(bd).build(), cb, true);

    }
}
