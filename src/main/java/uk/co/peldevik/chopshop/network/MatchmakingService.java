/*
 * Drives matchmaking races against the server: the nitrous preference, fetching a tier's opponent
 * list, opening and cancelling a session, and starting a race against chosen challengers. It also
 * marks a finished race as read or shared. Every method posts a multipart form built step by step
 * and reports back only through its callback. startSession, cancelSession and startRace all send
 * the same tier and "cid" fields, taken from their tierNo and capId arguments.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.List;
import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.Request;

public class MatchmakingService {

    public static void setUseNitrousForIncomingMatchmakingRaces(boolean useNitrous, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("race/matchmaking/setUseNitrousIn");

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // This flag is sent as "on" or "off", not as "1"/"0" like refresh below, and each
        // endpoint's format must be kept.
        mpb.addFormDataPart("use_nitrous", (useNitrous) ? "on" : "off");

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);
    }

    public static void getListForTier(int tierNo, boolean refresh, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("race/matchmaking/get");

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        mpb.addFormDataPart("tier", Integer.toString(tierNo));
        // refresh=true sends "1" and false sends "0".
        mpb.addFormDataPart("refresh", (refresh) ? "1" : "0");

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);
    }

    public static void startSession(int tierNo, int capId, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("race/matchmaking/session/get");

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        mpb.addFormDataPart("tier", Integer.toString(tierNo));
        // capId travels under the short key "cid", which has to match the key the server reads.
        mpb.addFormDataPart("cid", Integer.toString(capId));

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);

    }

    public static void cancelSession(int tierNo, int capId, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("race/matchmaking/session/cancel");

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        mpb.addFormDataPart("tier", Integer.toString(tierNo));
        mpb.addFormDataPart("cid", Integer.toString(capId));

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);

    }

    public static void startRace(int tierNo, int capId, List<UUID> challengerUUIDs, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("race/matchmaking/race/start");

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        mpb.addFormDataPart("tier", Integer.toString(tierNo));
        mpb.addFormDataPart("cid", Integer.toString(capId));
        // A list of a, null and b gives three uuids[] entries, with the middle one the literal
        // text "NULL", so list positions are preserved in the form. An empty list sends only tier
        // and cid.
        for (UUID uuid : challengerUUIDs) {
            mpb.addFormDataPart("uuids[]", uuid != null ? uuid.toString() : "NULL");
        }

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);

    }

    public static void markRaceRead(int raceId, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("race/matchmaking/race/markRead");

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // markRaceRead and shareRace both post only race_id and differ only in endpoint path.
        mpb.addFormDataPart("race_id", Integer.toString(raceId));

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);

    }

    public static void shareRace(int raceId, Context context, NetworkCurator.Callback cb) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("race/matchmaking/race/share");

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        mpb.addFormDataPart("race_id", Integer.toString(raceId));

        // Perform the request
        nc.doRequestAsynchronous(req.newBuilder().post(mpb.build()).build(), cb, true);

    }

}
