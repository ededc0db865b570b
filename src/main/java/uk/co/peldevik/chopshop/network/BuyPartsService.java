/*
 * Sends pack shop requests to the API through NetworkCurator, asynchronously, with each reply
 * going to the caller's callback. getDropRatesForPack passes the pack type as a query parameter.
 * buyPack posts the pack type and tier as form fields.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;

import uk.co.peldevik.chopshop.fragments.left.parts.BuyPartsFragment;

/**
 * Service that deals with the buy parts network requests.
 */
public class BuyPartsService {

    public static void getDropRatesForPack(BuyPartsFragment.PackType packType, Context context,
                                           final NetworkCurator.Callback callback) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request initRequest = curator.getBaseAPIRequest("packs/getDropChances");

        // Locale.ROOT keeps the lower-cased enum name the same on every device locale, so the
        // server always sees one spelling.
        HttpUrl url = initRequest.url().newBuilder()
                .addEncodedQueryParameter("focus", packType.name().toLowerCase(Locale.ROOT))
                .build();

        Request callRequest = initRequest.newBuilder().url(url).build();
        curator.doRequestAsynchronous(callRequest, callback, true);
    }

    public static void buyPack(BuyPartsFragment.PackType packType, int tier, Context context,
                               final NetworkCurator.Callback callback) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request initRequest = curator.getBaseAPIRequest("packs/buy");

        // The tier number is sent exactly as given; nothing here checks its range.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("focus", packType.name().toLowerCase(Locale.ROOT))
                .addFormDataPart("tier_no", Integer.toString(tier))
                .build();

        Request callRequest = initRequest.newBuilder().post(body).build();
        curator.doRequestAsynchronous(callRequest, callback, true);
    }

}
