/*
 * Talks to the sponsor endpoints: one posts a claim for a tier's sponsor money, the other sends
 * the base activity request unchanged.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.MultipartBody;
import okhttp3.Request;

public class SponsorsService {
    public static void claimSponsorMoney(int tierNo, final Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("sponsors/claim");

        MultipartBody body = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("tier_no", Integer.toString(tierNo))
                .build();

        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), callback, true);
    }

    public static void getSponsorActivity(final Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Uses the two-argument overload with no extra flag, unlike the claim post.
        curator.doRequestAsynchronous(curator.getBaseAPIRequest("sponsors/activity"), callback);
    }
}
