/*
 * Moves capture images between the device and the API. upload sends a photo and its metadata
 * synchronously and reduces the reply to a StepResult for UploadQueue. download fetches one image
 * scale, writes it under the local image store and returns its path. requestRecheck and
 * shareToTimeline post forms asynchronously without a callback, so their outcome is not passed
 * back to the caller. closeQuietly lets download close its streams on every exit path without
 * throwing.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.managers.uploads.ImageAttributes;
import uk.co.peldevik.chopshop.managers.uploads.UploadQueue;
import uk.co.peldevik.chopshop.models.LocationDefinition;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

/**
 * Service that deals with all the Captures data
 */
public final class CaptureService {

    /**
     * Waits for the reply, since the result is read from the callback that doRequestSynchronous
     * returns. The result is SUCCESS only when the reply has success set to true. It is FAILURE
     * when a reply arrived but success is missing or false, and RETRY when the request failed or
     * its JSON could not be read.
     */
    public static UploadQueue.StepResult upload(UUID uuid, File file, File rawFile, int cid, int make_id, int body_id, LocationDefinition loc, String note, String plate, ImageAttributes attributes, Context context) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        // Upload
        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("metadata[uuid]", uuid.toString())
                .addFormDataPart("metadata[cid]", ((Integer) cid).toString())
                .addFormDataPart("metadata[make]", ((Integer) make_id).toString())
                .addFormDataPart("metadata[body]", ((Integer) body_id).toString())
                .addFormDataPart("metadata[note]", note)
                .addFormDataPart("file", uuid.toString() + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), file));

        // Optional parts are added only when present: the raw image, the plate, both coordinates
        // together, and the attributes JSON.
        if(rawFile != null) formBuilder.addFormDataPart("rawFile", uuid.toString() + "_raw.jpg", RequestBody.create(MediaType.parse("image/jpeg"), rawFile));
        if(plate != null) formBuilder.addFormDataPart("metadata[plate]", plate);

        if(loc != null) formBuilder.addFormDataPart("location[latitude]", Double.toString(loc.latitude)).addFormDataPart("location[longitude]", Double.toString(loc.longitude));

        if(attributes != null){
            try {
                formBuilder.addFormDataPart("attributes", attributes.asJson().toString());
            } catch (JSONException e) {
                // If the attributes cannot be serialized, the error is reported and the upload
                // goes ahead without them.
                ChopshopUtils.reportException(e);
            }
        }

        MultipartBody formBody = formBuilder.build();
        Request uploadRequest = curator.getBaseAPIRequest("captures/upload_image").newBuilder().post(formBody).build();

        NetworkCurator.Callback responseCallback = curator.doRequestSynchronous(uploadRequest, true, false);

        if(responseCallback.successful) {
            // See what was returned
            try {
                JSONObject responseObject = responseCallback.response;

                if(responseObject.has("success") && responseObject.getBoolean("success")) return UploadQueue.StepResult.SUCCESS;
                else return UploadQueue.StepResult.FAILURE;
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }
        }

        // Reached when the request was not successful or reading the reply threw JSONException;
        // both cases return RETRY.
        return UploadQueue.StepResult.RETRY; // If we haven't managed to successfully finish, we must treat it as a retry
    }

    /**
     * Returns the absolute path of the stored JPEG. It returns null when the request fails,
     * neither storage header is present, the body is missing, the folder cannot be created, or the
     * copy throws.
     */
    public static String download(int radius, UUID capUuid, ImageProvider.MediaScale scale, Context context){
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request curatorRequest = curator.getBaseAPIRequest(ImageProvider.getServerPathForImage(context, capUuid, scale, ImageProvider.MediaQuality.MEDIUM, true));

        NetworkCurator.Callback callback = curator.doRequestSynchronous(curatorRequest, false, false);

        if(callback.successful && callback.responseRaw != null){
            // Pick the storage folder from the response headers
            String uuidFolder = null;
            // Only the presence of the header matters; its value is never read.
            String uuidHeader = callback.responseRaw.header("X-Chopshop-UUID", null);

            if(uuidHeader != null){
                uuidFolder = "/remote/" + capUuid.toString();
            }

            String placeholderHeader = callback.responseRaw.header("X-Chopshop-Placeholder", null);

            // Checked after the UUID header, so a reply carrying both headers is stored under
            // remote/placeholder/<uuid> rather than remote/<uuid>.
            if(placeholderHeader != null){
                uuidFolder = "/remote/placeholder/" + capUuid.toString();
            }

            if (uuidFolder != null) {
                ResponseBody responseBody = callback.responseRaw.body();

                if(responseBody != null) {
                    InputStream responseStream = responseBody.byteStream();

                    // Create the storage directory
                    File placeholderDir = new File(ImageProvider.getImageStorageRoot(context, radius), uuidFolder);

                    // An existing folder is reused; mkdirs also creates any missing parent
                    // folders.
                    if(placeholderDir.exists() || placeholderDir.mkdirs()) {
                        String storedFile = placeholderDir.getAbsolutePath() + "/" + ImageProvider.getImageNameForScale(scale) + ".jpg";
                        OutputStream outputStream = null;

                        try {
                            outputStream = new FileOutputStream(storedFile);
                            byte data[] = new byte[2048];
                            int count;

                            // Copies the body in 2048-byte chunks until read returns -1 at the end
                            // of the stream.
                            while ((count = responseStream.read(data)) != -1) {
                                outputStream.write(data, 0, count);
                            }

                            responseStream.close();
                            outputStream.close();

                            return storedFile;
                        } catch (IOException e) {
                            closeQuietly(outputStream);
                            // Removes the partly written file before the method falls through to
                            // return null.
                            new File(storedFile).delete();
                            ChopshopUtils.reportException(e);
                        } finally {
                            // Runs on every exit from the try, so the response stream is also
                            // closed on the error path.
                            closeQuietly(responseStream);
                            closeQuietly(outputStream);
                        }
                    }
                }
            }
        }

        return null;
    }

    public static void requestRecheck(UUID uuid, String message, Context context){
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid.toString())
                .addFormDataPart("message", message)
                .addFormDataPart("platform", "android");

        MultipartBody formBody = formBuilder.build();
        Request uploadRequest = curator.getBaseAPIRequest("captures/requestRecheck").newBuilder().post(formBody).build();

        // No callback is passed, so the caller gets no result back from this request.
        curator.doRequestAsynchronous(uploadRequest, null, true);
    }

    public static void shareToTimeline(UUID uuid, Context context){
        NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid.toString());

        MultipartBody formBody = formBuilder.build();
        Request uploadRequest = curator.getBaseAPIRequest("captures/share").newBuilder().post(formBody).build();

        curator.doRequestAsynchronous(uploadRequest, null, true);
    }

    /**
     * Null-safe close that swallows IOException, for cleanup where a failed close should not
     * replace the earlier outcome.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

}
