/*
 * Adds fields to a poll request's multipart form and returns the builder.
 */
package uk.co.peldevik.chopshop.managers.sync;

import okhttp3.MultipartBody;

public interface PollSender {
    MultipartBody.Builder mutatePollFormData(MultipartBody.Builder multipart);
}
