/*
 * Spends skill points through two server calls, one unlocking an extra paddock slot within a tier
 * and one raising a tier's level. Each posts a small form asynchronously to the caller's callback.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.MultipartBody;
import okhttp3.Request;

public class SkillpointsService {
    /**
     * slotId is sent under paddock_number, and the tier under tier_no.
     */
    public static void unlockAdditionalPaddock(final int slotId, final int tierNo, Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("skillpoints/unlockPaddock");

        MultipartBody body = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("paddock_number", Integer.toString(slotId))
                .addFormDataPart("tier_no", Integer.toString(tierNo))
                .build();

        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), callback, true);
    }

    /**
     * tierId goes out as tier_no, the same field name unlockAdditionalPaddock uses for its tier.
     */
    public static void unlockTierLevel(final int tierId, final int level, Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("skillpoints/unlockTier");

        MultipartBody body = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("tier_no", Integer.toString(tierId))
                .addFormDataPart("level", Integer.toString(level))
                .build();

        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), callback, true);
    }
}
