/*
 * Sends the poll request through doRequestSynchronous and returns the Callback that call gives
 * back. Every other service here takes a callback instead. The rationales are joined into one
 * comma-separated field first. Then each non-null PollSender, in list order, works on the shared
 * form builder before the body is built.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.Request;

import uk.co.peldevik.chopshop.managers.sync.PollSender;

/* PollService
 * Lets every poll sender add its form data to a single synchronous poll request.
 */
public class PollService {

    public static NetworkCurator.Callback poll(List<String> relevantRationales, List<PollSender> pollSenders, Context context) {
        NetworkCurator nc = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Build the request
        Request req = nc.getBaseAPIRequest("poll");

        MultipartBody.Builder mpb = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The rationales "timer" and "resume" become "timer,resume". An empty list sends an empty
        // value. The list itself must not be null.
        mpb.addFormDataPart("rationale", TextUtils.join(",", relevantRationales));

        if (pollSenders != null && pollSenders.size() > 0) {
            for (PollSender pollSender : pollSenders) {
                if (pollSender != null) {
                    // The returned builder replaces mpb, so a sender may hand back a different
                    // builder, and later senders and the final build use that one.
                    mpb = pollSender.mutatePollFormData(mpb);
                }
            }
        }

        // Perform the request
        return nc.doRequestSynchronous(req.newBuilder().post(mpb.build()).build(), true);
    }

}
