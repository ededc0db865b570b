/*
 * Sends premium shop and in-app purchase requests to the game server. Each static method takes the
 * base request that NetworkCurator builds for a "premium/..." path and turns it into a POST with a
 * body made from its arguments. It then hands the request to the curator to run asynchronously,
 * and the outcome reaches the caller's callback. Google Play billing objects supply the SKU,
 * purchase token, original JSON and signature that the server receives. No state is kept between
 * calls, so the methods can be called in any order.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class PremiumService {
    /**
     * Posts the chosen product's SKU with the caller's metadata string, passed through unchanged,
     * so the server can create a purchase intent before billing starts.
     */
    public static void getPurchaseIntent(SkuDetails pack, String metadata, Context context, NetworkCurator.Callback cb) {
        // Fetches the curator with the application context rather than the caller's context.
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request purchaseRequest = curator.getBaseAPIRequest("premium/createIntent/google");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sku", pack.getSku())
                .addFormDataPart("metadata", metadata)
                .build();
        // OkHttp requests are immutable, so newBuilder copies the base request's URL and headers
        // and swaps in this POST body.
        purchaseRequest = purchaseRequest.newBuilder().post(body).build();

        curator.doRequestAsynchronous(purchaseRequest, cb, true);
    }

    /**
     * Redeems a whole set of consumable purchases in one request by packing them into a JSON
     * array. That array is sent as text in the single form field "purchases". An empty set still
     * sends a request, with "[]" as the value.
     */
    public static void redeemPurchases(Set<Purchase> purchases, Context context, NetworkCurator.Callback cb) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request redeemRequest = curator.getBaseAPIRequest("premium/redeemConsumable/google");

        JSONArray purchaseData = new JSONArray();
        for (Purchase purchase: purchases) {
            JSONObject record = new JSONObject();

            try {
                record.put("sku", purchase.getSku());
                record.put("token", purchase.getPurchaseToken());
                // The original purchase JSON is stored as a string value, not parsed, so it is
                // escaped inside the array text rather than nested as an object.
                record.put("purchase", purchase.getOriginalJson());
                record.put("signature", purchase.getSignature());
                // The record is added only after all four puts succeed, so a record that throws is
                // left out and the remaining purchases are still sent.
                purchaseData.put(record);
            } catch (JSONException e) {
                // Should NEVER happen -- only thrown for null keys
                ChopshopUtils.reportException(e);
            }
        }

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("purchases", purchaseData.toString())
                .build();
        redeemRequest = redeemRequest.newBuilder().post(body).build();

        curator.doRequestAsynchronous(redeemRequest, cb, true);
    }

    /**
     * Sends one subscription purchase as separate form fields rather than a JSON array. The
     * caller's order string goes in the "source" field.
     */
    public static void redeemSubscription(String order, Purchase purchase, Context context, NetworkCurator.Callback cb) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request redeemRequest = curator.getBaseAPIRequest("premium/redeemSubscription/google");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("source", order)
                .addFormDataPart("sku", purchase.getSku())
                .addFormDataPart("token", purchase.getPurchaseToken())
                .addFormDataPart("purchase", purchase.getOriginalJson())
                .addFormDataPart("signature", purchase.getSignature())
                .build();
        redeemRequest = redeemRequest.newBuilder().post(body).build();

        curator.doRequestAsynchronous(redeemRequest, cb, true);
    }

    public static void buyExtraGarage(Context context, NetworkCurator.Callback cb) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = curator.getBaseAPIRequest("premium/purchaseExtraGarage");

        // OkHttp will not build a POST without a body, so an empty byte array with no media type
        // is used because this endpoint takes no parameters.
        RequestBody body = RequestBody.create(null, new byte[]{});
        request = request.newBuilder().post(body).build();

        // Unlike the other calls here, this one uses the four-argument overload and passes false
        // as the extra flag.
        curator.doRequestAsynchronous(request, cb, true, false);
    }

    public static void buyVehicleCredits(int quantity, Context context, NetworkCurator.Callback cb) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = curator.getBaseAPIRequest("premium/purchaseVehicleCredit");

        // The quantity is sent as its decimal string, for example 3 becomes "3", and this method
        // applies no range check.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("quantity", Integer.toString(quantity))
                .build();
        request = request.newBuilder().post(body).build();

        curator.doRequestAsynchronous(request, cb, true);
    }

    public static void buyNitrousTanks(int quantity, Context context, NetworkCurator.Callback cb) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = curator.getBaseAPIRequest("premium/purchaseNitrous");

        // Same body shape as the vehicle credit purchase; only the endpoint differs.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("quantity", Integer.toString(quantity))
                .build();
        request = request.newBuilder().post(body).build();

        curator.doRequestAsynchronous(request, cb, true);
    }
}
