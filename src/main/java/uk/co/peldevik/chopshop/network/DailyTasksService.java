/*
 * Claims a daily task reward by posting its id as the form field task_id to dailytask/claim. The
 * request runs asynchronously through NetworkCurator, and the server's reply goes to the caller's
 * callback.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import okhttp3.MultipartBody;
import okhttp3.Request;

/**
 * Service that deals with Daily Task reward claiming.
 */
public class DailyTasksService {

    public static void claimReward(int task_id, Context context, final NetworkCurator.Callback callback) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request initRequest = curator.getBaseAPIRequest("dailytask/claim");

        // The id is sent as given; nothing here checks whether the task can be claimed.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("task_id", Integer.toString(task_id))
                .build();

        Request callRequest = initRequest.newBuilder().post(body).build();
        curator.doRequestAsynchronous(callRequest, callback, true);
    }

}
