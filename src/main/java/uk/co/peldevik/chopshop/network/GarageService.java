/*
 * Sends garage commands to the game server as asynchronous requests. The single-garage commands
 * are rename, default, autofill, brand and removal. The bulk commands move, sell, remove or
 * dismiss a list of vehicles. Each method fetches the shared NetworkCurator and takes the base API
 * request for its endpoint path. It then copies that request with a multipart form body and hands
 * it off together with the caller's callback. Sale confirmation is the one exception: it adds a
 * query parameter and no body. Nothing is kept between calls, so the methods can be called in any
 * order, and results arrive only through the callback.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;

import uk.co.peldevik.chopshop.models.GarageItem;

public final class GarageService {
    public static void rename(int garageId, String name, Context context, NetworkCurator.Callback cb) {
        // The application context is passed, not the caller's own. The curator lookup therefore
        // uses a context that lives as long as the app, and every service method here does the
        // same.
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        Request req = nc.getBaseAPIRequest("garages/rename");

        MultipartBody bd = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("garage_id",  Integer.toString(garageId))
                .addFormDataPart("garage_name", name)
                .build();

        // OkHttp requests are immutable, so newBuilder copies the base request with its URL and
        // headers. post(bd) then makes that copy a POST that carries the form, and the base
        // request itself is left unchanged.
        nc.doRequestAsynchronous(req.newBuilder().post(bd).build(), cb, true);
    }

    public static void setDefault(int garageId, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        Request req = nc.getBaseAPIRequest("garages/setDefault");

        MultipartBody bd = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("garage_id",  Integer.toString(garageId))
                .build();

        nc.doRequestAsynchronous(req.newBuilder().post(bd).build(), cb, true);
    }

    public static void setAutofill(int garageId, boolean autofill, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        Request req = nc.getBaseAPIRequest("garages/setAutofill");

        MultipartBody bd = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("garage_id",  Integer.toString(garageId))
                .addFormDataPart("autofill", Integer.toString(autofill ? 1 : 0))
                .build();

        nc.doRequestAsynchronous(req.newBuilder().post(bd).build(), cb, true);
    }

    public static void move(int sourceGarage, int destinationGarage, List<GarageItem> vehicles, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Each vehicle adds one repeated "moveUUIDs[]" part, in list order, so two vehicles
        // produce two moveUUIDs[] entries. An empty list sends only the two garage ids. Every item
        // needs a UUID, because toString() is called on it.
        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sourceGarage", Integer.toString(sourceGarage))
                .addFormDataPart("destinationGarage", Integer.toString(destinationGarage));

        for (GarageItem v : vehicles) {
            mpb.addFormDataPart("moveUUIDs[]", v.getUuid().toString());
        }

        Request req = nc.getBaseAPIRequest("garages/moveCars");

        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);
    }

    /**
     * Follows move exactly, except for the endpoint path and that no destination garage is sent.
     */
    public static void moveToBrands(int sourceGarage, List<GarageItem> vehicles, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sourceGarage", Integer.toString(sourceGarage));

        for (GarageItem v : vehicles) {
            mpb.addFormDataPart("moveUUIDs[]", v.getUuid().toString());
        }

        Request req = nc.getBaseAPIRequest("garages/moveCarsToBrands");

        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);
    }

    public static void confirmSellItems(GarageItem item, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        Request req = nc.getBaseAPIRequest("garages/confirmSellCars");

        // Unlike the other garage calls, this one puts the UUID in the URL's query string and
        // attaches no body. The request method is therefore whatever the base request uses.
        // addEncodedQueryParameter does no percent-encoding, which a UUID's hex digits and hyphens
        // do not need.
        HttpUrl.Builder urlBuilder = req.url().newBuilder();
        urlBuilder.addEncodedQueryParameter("sellUUID", item.getUuid().toString());

        // Uses the two-argument doRequestAsynchronous overload, so the third argument passed
        // everywhere else is left to that overload.
        nc.doRequestAsynchronous(req.newBuilder().url(urlBuilder.build()).build(), cb);
    }

    public static void sellItems(int sourceGarage, List<GarageItem> vehicles, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sourceGarage", Integer.toString(sourceGarage));

        // Same pattern as move, with each vehicle sent under the "sellUUIDs[]" key.
        for (GarageItem v : vehicles) {
            mpb.addFormDataPart("sellUUIDs[]", v.getUuid().toString());
        }

        Request req = nc.getBaseAPIRequest("garages/sellCars");

        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);
    }

    public static void rebrand(int garageId, int makeId, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("garage_id", Integer.toString(garageId))
                .addFormDataPart("make_id", Integer.toString(makeId));
        // The form is built only when post(mpb.build()) is called below. Both ids are sent as
        // decimal text.
        Request req = nc.getBaseAPIRequest("garages/setMake");

        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);
    }

    public static void remove(int garageId, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("garage_id", Integer.toString(garageId));
        Request req = nc.getBaseAPIRequest("garages/remove");

        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);
    }

    /**
     * removeItems and dismissItems both repeat sellItems' pattern. Only the endpoint path and the
     * array key change: "removeUUIDs[]" in one and "dismissUUIDs[]" in the other.
     */
    public static void removeItems(int sourceGarage, List<GarageItem> vehicles, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sourceGarage", Integer.toString(sourceGarage));

        for (GarageItem v : vehicles) {
            mpb.addFormDataPart("removeUUIDs[]", v.getUuid().toString());
        }

        Request req = nc.getBaseAPIRequest("garages/removeCars");

        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);
    }

    public static void dismissItems(int sourceGarage, List<GarageItem> vehicles, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sourceGarage", Integer.toString(sourceGarage));

        for (GarageItem v : vehicles) {
            mpb.addFormDataPart("dismissUUIDs[]", v.getUuid().toString());
        }

        Request req = nc.getBaseAPIRequest("garages/dismissCars");

        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);
    }

}
