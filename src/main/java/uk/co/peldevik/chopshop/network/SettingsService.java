/*
 * Posts account and preference changes to the settings endpoints as multipart forms, each method
 * building its form and passing it to the network curator asynchronously with the caller's
 * callback. No method reads local state or depends on another. The form layouts differ: a fixed
 * pair of fields, one field per map entry, a key/value pair on a generic keyed endpoint, and a
 * repeated array field.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.Request;

import uk.co.peldevik.chopshop.state.GameConfigurationState;

public class SettingsService {

    /**
     * approveThirdParty is sent as the literal string true or false in thirdParty.
     */
    public static void changeName(String newName, boolean approveThirdParty, Context context, NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("settings/rename_character");

        MultipartBody body = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("charName", newName)
                .addFormDataPart("thirdParty", approveThirdParty ? "true" : "false")
                .build();

        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), callback, true);
    }

    /**
     * Each map entry becomes its own field named after the notification type ID, so key 3 with
     * true gives notificationId_3=true. An empty map leaves the form with no parts, which OkHttp's
     * multipart builder rejects at build.
     */
    public static void setNotificationPermission(HashMap<Integer, Boolean> types, Context context, NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("settings/push_type");


        MultipartBody.Builder formBuilder = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM);

        for (Map.Entry<Integer, Boolean> thisEntry : types.entrySet()) {
            formBuilder.addFormDataPart("notificationId_" + thisEntry.getKey(), thisEntry.getValue().toString());
        }

        MultipartBody body = formBuilder.build();
        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), callback, true);
    }

    /**
     * Uses the generic keyed setting endpoint with a fixed key; the boolean is sent as true or
     * false.
     */
    public static void setAutoShareCapturesToTimeline(boolean state, Context context, NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("settings/keyed");

        MultipartBody.Builder formBuilder = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("key", "timeline_share_captures")
                .addFormDataPart("val", String.valueOf(state));

        MultipartBody body = formBuilder.build();
        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), callback, true);
    }

    /**
     * Sends each policy type's toString() under the repeated consent[] field, in list order; an
     * empty list leaves no parts to build.
     */
    public static void notifyTermsConsent(List<GameConfigurationState.PolicyType> consentTypes, Context context, NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("settings/policy_consent");

        MultipartBody.Builder formBuilder = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM);

        for (GameConfigurationState.PolicyType thisEntry : consentTypes) {
            formBuilder.addFormDataPart("consent[]", thisEntry.toString());
        }

        MultipartBody body = formBuilder.build();
        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), callback, true);
    }
}
