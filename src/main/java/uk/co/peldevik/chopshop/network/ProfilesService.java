/*
 * Reads and changes player profile data on the server. Lookup methods add query parameters to the
 * URL of the base "profiles/..." request and keep the HTTP method that getBaseAPIRequest gave it.
 * Update methods replace the request with a POST carrying a multipart form. Every request goes
 * through the shared NetworkCurator and runs asynchronously, with results delivered to the
 * caller's callback. getAbsoluteAvatarUrl is the one member that sends nothing: it only builds an
 * image URL string.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.io.File;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ProfilesService {

    public static void getProfile(int cid, boolean includeVersusWins, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/get");
        // addEncodedQueryParameter adds values without percent-encoding them. The values here are
        // integer strings and the fixed words "true" or "false", which contain no characters that
        // need encoding.
        HttpUrl url = request.url().newBuilder()
            .addEncodedQueryParameter("cid", Integer.toString(cid))
            .addEncodedQueryParameter("include_versus_wins", includeVersusWins ? "true" : "false")
            .build();
        request = request.newBuilder().url(url).build();

        api.doRequestAsynchronous(request, callback, true);
    }

    /**
     * Asks for one player's versus wins, narrowed by season id and tier number.
     */
    public static void getProfileVersusVictories(int cid, int seasonId, int tierNumber, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/getVersusWins");
        HttpUrl url = request.url().newBuilder()
                .addEncodedQueryParameter("cid", Integer.toString(cid))
                .addEncodedQueryParameter("season_id", Integer.toString(seasonId))
                .addEncodedQueryParameter("tier_no", Integer.toString(tierNumber))
                .build();
        request = request.newBuilder().url(url).build();

        api.doRequestAsynchronous(request, callback, true);
    }

    /**
     * Looks up a single versus race result by its race id alone.
     */
    public static void getProfileVersusResult(int raceId, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/getVersusResult");
        HttpUrl url = request.url().newBuilder()
                .addEncodedQueryParameter("race_id", Integer.toString(raceId))
                .build();
        request = request.newBuilder().url(url).build();

        api.doRequestAsynchronous(request, callback, true);
    }

    public static void setDisplayRegion(boolean doDisplay, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/setDisplayRegion");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("display_region", Integer.toString(doDisplay ? 1 : 0))
                .build();
        request = request.newBuilder().post(body).build();

        api.doRequestAsynchronous(request, callback, true);
    }

    public static void setDefaultRaceTier(int defaultRaceTier, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
            Request request = api.getBaseAPIRequest("profiles/setDefaultRaceTier");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("tier_no", Integer.toString(defaultRaceTier))
                .build();
        request = request.newBuilder().post(body).build();

        api.doRequestAsynchronous(request, callback, true);
    }

    /**
     * The bio text is sent exactly as given, and any trimming or length limits are left to the
     * server.
     */
    public static void setBio(String raw, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/setBio");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("bio", raw)
                .build();
        request = request.newBuilder().post(body).build();

        api.doRequestAsynchronous(request, callback, true);
    }

    /**
     * Uploads the file at the given path as the new avatar. The multipart part is always named
     * "file", with the filename "upload.jpg" and type image/jpeg, whatever the file really is.
     * OkHttp reads a File body only when it writes the request, so a missing or unreadable file is
     * not caught in this method.
     */
    public static void setAvatar(String filename, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        File f = new File(filename);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "upload.jpg", RequestBody.create(MediaType.parse("image/jpeg"), f));

        Request request = api.getBaseAPIRequest("profiles/setAvatar");
        request = request.newBuilder().post(bodyBuilder.build()).build();

        // This call uses the two-argument overload, unlike the other calls in this class.
        api.doRequestAsynchronous(request, callback);
    }

    public static void clearAvatar(Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/clearAvatar");

        // The empty body exists only because the POST needs one; the four-argument overload with
        // false matches buyExtraGarage.
        RequestBody body = RequestBody.create(null, new byte[]{});
        request = request.newBuilder().post(body).build();

        api.doRequestAsynchronous(request, callback, true, false);
    }

    public static void setFeaturedCapture(UUID captureId, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/setFeaturedCapture");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", captureId.toString())
                .build();
        request = request.newBuilder().post(body).build();

        api.doRequestAsynchronous(request, callback, true);
    }

    public static void unsetFeaturedCapture(UUID captureId, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/unsetFeaturedCapture");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", captureId.toString())
                .build();
        request = request.newBuilder().post(body).build();

        api.doRequestAsynchronous(request, callback, true);
    }

    /**
     * Although this method fetches a share, it sends the id as a POST form field rather than as a
     * query parameter.
     */
    public static void getSharedCapture(UUID captureId, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/getShare");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", captureId.toString())
                .build();
        request = request.newBuilder().post(body).build();

        api.doRequestAsynchronous(request, callback, true);
    }

    public static void reportProfile(int cid, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/report");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("cid", Integer.toString(cid))
                .build();
        request = request.newBuilder().post(body).build();

        api.doRequestAsynchronous(request, callback, true);
    }

    /**
     * The path is joined directly onto API_URL with no separator added. For example, a hash of
     * "abc" and a size of 128 give API_URL + "media/avatar/get/square/128/medium/abc.jpg".
     */
    public static String getAbsoluteAvatarUrl(String hash, int size) { return NetworkCurator.API_URL + "media/avatar/get/square/" + size + "/medium/" + hash + ".jpg"; }

    public static void setProfileAwardVisibility(int awardId, boolean hidden, Context context, NetworkCurator.Callback callback) {
        NetworkCurator api = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request request = api.getBaseAPIRequest("profiles/awards/setVisibility");

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("award_id", String.valueOf(awardId))
                .addFormDataPart("hidden", String.valueOf(hidden))
                .build();
        request = request.newBuilder().post(body).build();

        api.doRequestAsynchronous(request, callback, true);
    }
}
