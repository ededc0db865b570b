/*
 * Finds, stores and downloads a player's capture images on disk under a per-player root, with
 * local, remote, placeholder and raw subfolders keyed by capture UUID. Lookups go through
 * getImage, which checks a small-thumbnail cache, then the local, remote and placeholder folders,
 * and finally CaptureService when downloading is allowed; the async and optimistic variants wrap
 * it in threads. Ingestion writes three JPEG scales for a capture, and prepareRawCapture writes a
 * reduced copy for upload. initialiseProviderFromStorage registers one instance per player. That
 * instance reports its stored capture IDs on the next poll after onStateSetup, and purgeCapture
 * removes a capture's files, its cache entry and its upload-queue item.
 */
package uk.co.peldevik.chopshop.managers.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;

import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.managers.sync.PollSender;
import uk.co.peldevik.chopshop.network.CaptureService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.DownsampleUtil;
import uk.co.peldevik.chopshop.utils.FileUtils;

/**
 * Per-player provider of captured images, stored locally or downloaded from the server.
 * This class is the mechanism by which images get loaded into the UI/view layer.
 */
public class ImageProvider implements PollSender {

    private static final String IMAGE_NAME_ORIGINAL = "original";
    private static final String IMAGE_NAME_FULLSIZE = "fullsize";
    private static final String IMAGE_NAME_LARGE = "large";
    private static final String IMAGE_NAME_SMALL = "small";
    private static final String TAG = "CS:ImageProvider";
    /**
     * Compression quality for all three scales written by ingestCaptureDownsampled;
     * prepareRawCapture uses its own value.
     */
    private static final int processAtJpegQuality = 60; // JPEG quality
    /**
     * Holds one provider per playerID; a later initialiseProviderFromStorage call for the same ID
     * replaces the earlier entry.
     */
    private static SparseArrayCompat<ImageProvider> providerSparseArray = new SparseArrayCompat<>();

    /**
     * Quality at which images are requested from the server.
     */
    public enum MediaQuality {
        ORIGINAL,
        HIGH,
        MEDIUM,
        LOW
    }
    /**
     * Media can be saved in multiple scales.
     */
    public enum MediaScale {
        ORIGINAL,
        MAX,
        THUMBNAIL_SMALL,
        THUMBNAIL_LARGE
    }

    /**
     * Receives the result of a lookup; the image is null when nothing was found locally and no
     * download succeeded.
     */
    public interface Callback {
        void onGotImage(CSImage image);
    }

    public interface OnImageProvidedListener extends Callback {
        void onImageProvided(CSImage image);

        /**
         * Forwards to onImageProvided, so implementers only need to write that one method.
         */
        @Override
        default void onGotImage(CSImage image) {
            onImageProvided(image);
        }
    }

    /**
     * Media can come from multiple places. Mostly for internal purposes only
     */
    public enum MediaOrigin {
        PLACEHOLDER,
        PROCESSED_TEMPORARY,
        PROCESSED,            // User's locally processed media
        REMOTE,               // Downloaded from the server
        GALLERY

    }

    /**
     * Set through provideContext; purgeCapture returns without doing anything while it is null.
     */
    private Context context;
    /**
     * Keyed by capture UUID only, not by player, and shared by every provider. All access holds
     * the ImageProvider class lock, and initialiseProviderFromStorage swaps in a fresh empty map.
     */
    private static HashMap<UUID, CSImage> smallImagePathCache = new HashMap<>();
    private int playerID;
    private WeakReference<GameActivity> gameActivityReference;
    /**
     * Filled by onStateSetup with the capture folder names found on disk, then sent once and set
     * back to null by mutatePollFormData.
     */
    @Nullable
    private HashSet<String> localResourceList;    // Used to notify server what resources we have

    /**
     * @return the provider registered for the given playerID
     */
    static public ImageProvider getInstance(int playerID) {
        // Returns null when no provider has been initialised for that player.
        return providerSparseArray.get(playerID);
    }

    /**
     * Use initialiseProviderFromStorage to create instances.
     */
    private ImageProvider() {
    }

    /**
     * Gets the directory under which all of a player's image data is stored.
     */
    public static File getImageStorageRoot(Context context, int playerID) {

        // Example: player 7 resolves to <files dir>/7/, and the local, remote, raw and placeholder
        // folders all sit beneath it.
        return new File(context.getFilesDir(), "/" + playerID + "/");
    }

    public static String getImageNameForScale(MediaScale scale) {
        String imageName = null;
        // Maps each scale to the base file name used on disk, for example THUMBNAIL_LARGE to
        // large.jpg. Every enum value has a case, so a non-null scale never yields null.
        switch (scale) {
            case ORIGINAL:
                imageName = ImageProvider.IMAGE_NAME_ORIGINAL;
                break;
            case MAX:
                imageName = ImageProvider.IMAGE_NAME_FULLSIZE;
                break;
            case THUMBNAIL_LARGE:
                imageName = ImageProvider.IMAGE_NAME_LARGE;
                break;
            case THUMBNAIL_SMALL:
                imageName = ImageProvider.IMAGE_NAME_SMALL;
                break;
        }

        return imageName;
    }

    public static void getImageAsync(Context context, int playerID, UUID id, MediaScale scale, boolean allowDownload, Callback cb) {
        // The lookup, including any download, runs on a new thread. The callback is invoked on
        // that same background thread, not on the caller's.
        new Thread(() -> {
            CSImage image = ImageProvider.getImage(context, playerID, id, scale, allowDownload);
            cb.onGotImage(image);
        }).start();
    }

    public static void getImageOptimistic(Context context, int playerID, UUID id, MediaScale scale, boolean allowDownload, Callback cb) {
        // Tries the locally available image synchronously first; if none is found and
        // downloading is allowed, falls back to fetching it on a background thread.
        CSImage image = ImageProvider.getImage(context, playerID, id, scale, false);
        // When a local copy is found, or downloads are not allowed, the callback runs
        // synchronously on the calling thread with the image or null; otherwise it runs later on a
        // background thread.
        if (image != null || !allowDownload) {
            cb.onGotImage(image);
        }
        else {
            ImageProvider.getImageAsync(context, playerID, id, scale, true, cb);
        }
    }

    public void purgePlaceholders() {
        Log.e(ImageProvider.TAG,"Purging placeholders");
        // Placeholders are wiped as a whole folder; purgeCapture does not touch them.
        File placeholderDir =  new File(ImageProvider.getImageStorageRoot(this.context, this.playerID), "/remote/placeholder");
        FileUtils.deleteRecursive(placeholderDir);
    }

    public void purgeCapture(UUID captureID, boolean wipePhotos) {
        if (this.context == null) {
            return;
        }
        // Each of the three locations is deleted only if it exists, so a capture with nothing
        // stored simply falls through each check.
        File localDir =  new File(ImageProvider.getImageStorageRoot(this.context, this.playerID), "/local/" + captureID.toString());
        if (localDir.exists()) {
            Log.d(ImageProvider.TAG, "Purging local directory for " + captureID);
            FileUtils.deleteRecursive(localDir);
        }
        File remoteDir = new File(ImageProvider.getImageStorageRoot(this.context, this.playerID), "/remote/" + captureID.toString());
        if (remoteDir.exists()) {
            Log.d(ImageProvider.TAG, "Purging remote directory for " + captureID);
            FileUtils.deleteRecursive(remoteDir);
        }
        File rawCaptureFile = new File(ImageProvider.getImageStorageRoot(this.context, this.playerID), "/raw/" + captureID.toString() + ".jpg");
        if (rawCaptureFile.exists()) {
            FileUtils.deleteRecursive(rawCaptureFile);
        }
        // Without this, the cached small-thumbnail entry would still point at the deleted file.
        synchronized (ImageProvider.class) {
            ImageProvider.smallImagePathCache.remove(captureID);
        }
        // The activity is held weakly. If it has been collected, or has no upload queue, the queue
        // step is skipped.
        if (this.gameActivityReference != null) {
            GameActivity activity = this.gameActivityReference.get();
            if (activity != null) {
                if (activity.uploadQueue != null) {
                    activity.uploadQueue.removeQueueItem(captureID, true);
                }
            }
        }
    }

    public void onStateSetup(Context context) {
        new Thread(() -> {
            // The scan runs off the calling thread and replaces any earlier set. It uses the
            // context passed in, not the stored one.
            this.localResourceList = new HashSet<>();

            //1. Scan local directory
            File localParentDir = new File(ImageProvider.getImageStorageRoot(context, this.playerID), "/local/");
            if (localParentDir.exists()) {
                for (final File fileEntry : localParentDir.listFiles()) {
                    if (fileEntry.isDirectory()) {
                        // Each capture's folder is named by its UUID, so the folder name is the
                        // resource ID reported to the server.
                        this.localResourceList.add(fileEntry.getName());
                    }
                }
            }

            //2. Scan remote directory, skipping placeholders
            File remoteParentDir = new File(ImageProvider.getImageStorageRoot(context, this.playerID), "/remote/");
            if (remoteParentDir.exists()) {
                for (final File fileEntry : remoteParentDir.listFiles()) {
                    if (fileEntry.isDirectory()) {
                        // placeholder is itself a subfolder of remote that holds other captures,
                        // so it is left out rather than reported as an ID.
                        if (!fileEntry.getName().equals("placeholder")) {
                            this.localResourceList.add(fileEntry.getName());
                        }
                    }
                }
            }
            // The sender is queued only when at least one capture folder was found.
            if (this.localResourceList.size() > 0) {
                PollJobService.queueSender(this, true);
            }
        }).start();
    }

    @Override
    public MultipartBody.Builder mutatePollFormData(MultipartBody.Builder request) {
        // Example: two stored captures add the form parts local_resources[0] and
        // local_resources[1]; the HashSet's iteration order decides which ID gets which index.
        if (this.localResourceList != null) {
            int i = 0;
            for (String resource_id : this.localResourceList) {
                request.addFormDataPart("local_resources[" + i + "]", resource_id);
                i++;
            }
            // Clearing the set means the IDs go out with one poll only. Later polls leave the form
            // unchanged until onStateSetup runs again.
            this.localResourceList = null;
        }
        return request;
    }

    public static CSImage getImage(Context context, int playerID, UUID id, MediaScale scale, boolean allowDownload) {

        CSImage image = null;
        // The rewritten MAX scale is also what the returned image records.
        if (scale == MediaScale.ORIGINAL) {
            // We don't return originals, we return the "max" scale
            scale = MediaScale.MAX;
        } else if (scale == MediaScale.THUMBNAIL_SMALL) {
            // Only small thumbnails are cached, so a repeat lookup for one skips the disk checks.
            synchronized (ImageProvider.class) {
                image = ImageProvider.smallImagePathCache.get(id);
            }
        }
        if (image == null) {

            // The search order is local (PROCESSED), then remote (REMOTE), then placeholder
            // (PLACEHOLDER); the first existing <name>.jpg wins.
            String imageName = ImageProvider.getImageNameForScale(scale);
            File localDir = new File(ImageProvider.getImageStorageRoot(context, playerID), "/local/" + id.toString());
            if (localDir.exists()) {
                File imageFile = new File(localDir, imageName + ".jpg");
                if (imageFile.exists()) {
                    image = new CSImage(imageFile.getAbsolutePath(), MediaOrigin.PROCESSED, scale);
                }
            }
            if (image == null) {
                localDir = new File(ImageProvider.getImageStorageRoot(context, playerID), "/remote/" + id.toString());
                if (localDir.exists()) {
                    File imageFile = new File(localDir, imageName + ".jpg");
                    if (imageFile.exists()) {
                        image = new CSImage(imageFile.getAbsolutePath(), MediaOrigin.REMOTE, scale);
                    }
                }
            }
            if (image == null) {
                localDir = new File(ImageProvider.getImageStorageRoot(context, playerID), "/remote/placeholder/" + id.toString());
                if (localDir.exists()) {
                    File imageFile = new File(localDir, imageName + ".jpg");
                    if (imageFile.exists()) {
                        image = new CSImage(imageFile.getAbsolutePath(), MediaOrigin.PLACEHOLDER, scale);
                    }
                }
            }
        }
        if (image == null) {
            // Attempt download
            if (allowDownload) {
                // CaptureService returns the saved file's path, or null when the download fails.
                String localDownloadResourcePath = CaptureService.download(playerID, id, scale, context);
                if (localDownloadResourcePath != null) {
                    Log.e(ImageProvider.TAG, "Remote downloaded to " + localDownloadResourcePath);
                    image = new CSImage(localDownloadResourcePath, MediaOrigin.REMOTE, scale);
                }
                else {
                    Log.e(ImageProvider.TAG, "Remote download failed");
                }
            }
            else {
                Log.i(ImageProvider.TAG,"Remote download not permitted for " + id.toString());
            }
        }
        // Small thumbnails found on disk or downloaded are cached. A null result is never cached,
        // so a later call searches again.
        if (image != null && scale == MediaScale.THUMBNAIL_SMALL) {
            synchronized (ImageProvider.class) {
                ImageProvider.smallImagePathCache.put(id,image);
            }
        }
        return image;
    }

    public static String getServerPathForImage(Context context, UUID id, MediaScale scale, MediaQuality quality, boolean isPrivate) {
        // The MDPI size for the scale is multiplied by the screen density, rounded, and capped at
        // the MAX size. Example: THUMBNAIL_LARGE at density 3.0 gives 140*3+0.5 = 420.5, cast to
        // 420; MAX at 3.0 gives 3240.5, capped to 1080.
        float scalingFactor = context.getResources().getDisplayMetrics().density;
        int density = (int) Math.min(ImageProvider.getMdpiForScale(scale) * scalingFactor + 0.5f, ImageProvider.getMdpiForScale(MediaScale.MAX)); // Cap down to the max scale
        return ImageProvider.getServerPathForImage(id, density, quality, isPrivate);
    }

    public static String getServerPathForImage(UUID id, int density, MediaQuality quality, boolean isPrivate) {
        // Example: a private HIGH request at density 420 builds
        // media/private/capture/get/square/420/high/<id>.jpg, with no host prefix.
        String imagePath = "media/";
        if (isPrivate) {
            imagePath += "private/";
        }
        imagePath += "capture/get/square/";
        imagePath += String.valueOf(density) + "/";
        imagePath += quality.name().toLowerCase(Locale.ROOT) + "/";
        imagePath += id.toString() + ".jpg";
        return imagePath;
    }

    public static GlideUrl getServerUriForPublicImageOfSize(Context context, String imageGUID, MediaScale scale, boolean isPrivate) {
        // Uses the same density rounding and cap as the capture-path variant.
        float scalingFactor = context.getResources().getDisplayMetrics().density;
        int density = (int) Math.min(ImageProvider.getMdpiForScale(scale) * scalingFactor + 0.5f, ImageProvider.getMdpiForScale(MediaScale.MAX)); // Cap down to the max scale
        return ImageProvider.getServerUriForPublicImageOfSize(imageGUID, density, isPrivate);
    }

    public static GlideUrl getServerUriForPublicImageOfSize(String imageGUID, int density, boolean isPrivate) {
        LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
        // Unlike the capture path, this URL is absolute, starts with the API root, and uses the
        // timeline route.
        String url = NetworkCurator.API_URL + "media/";
        if (isPrivate) {
            url += "private/";
        }
        url += "timeline/";
        url += String.valueOf(density) + "/";
        url += imageGUID + ".jpg";
        HttpUrl httpUrl = HttpUrl.parse(url);
        // The cookies the shared jar holds for this URL are attached as Cookie headers, one header
        // per cookie, so the Glide request carries them. With no jar, the request goes out without
        // them.
        PersistentCookieJar sharedCookieJar = NetworkCurator.getSharedCookieJar();
        if (sharedCookieJar != null) {
            List<Cookie> cookies = sharedCookieJar.loadForRequest(httpUrl);
            for (Cookie cookie : cookies) {
                headersBuilder.addHeader("Cookie", cookie.toString());
            }
        }
        return new GlideUrl(httpUrl.url(), headersBuilder.build());
    }

    private static BitmapFactory.Options getDefaultBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning inScaled off keeps the decoded pixel size independent of screen density, and
        // ARGB_8888 keeps full 32-bit colour.
        options.inScaled = false;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPreferQualityOverSpeed = true;
        return options;
    }

    /**
     * Saves the given capture at the full size and the large and small thumbnail scales
     * @return true if ingestion is all oK, false otherwise
     */
    private static boolean ingestCaptureDownsampled(Context context, UUID id, String imagePath, int playerID, ExifParcel exifData) {

        // Check if our target directory exists and create if it does not
        File baseDir = ImageProvider.getImageStorageRoot(context, playerID);
        File targetDir = new File(baseDir, "/local/" + id);

        float scalingFactor = context.getResources().getDisplayMetrics().density;
        // Thumbnail targets depend on screen density. Example: at density 2.0 the large size is
        // 140*2+0.5 = 280.5, cast to 280, and the small size is 60*2+0.5, cast to 120.
        int targetDensityLarge = (int) (ImageProvider.getMdpiForScale(MediaScale.THUMBNAIL_LARGE) * scalingFactor + 0.5f);
        int targetDensitySmall = (int) (ImageProvider.getMdpiForScale(MediaScale.THUMBNAIL_SMALL) * scalingFactor + 0.5f);

        // Each of the three scales below follows the same steps: decode the source with a sample
        // size for that target, shrink to a square of the target size if it is still wider, write
        // a JPEG at processAtJpegQuality, then recycle.
        if ((targetDir.exists() && targetDir.isDirectory()) || targetDir.mkdirs()) {
            try {
                PreferenceManager.getDefaultSharedPreferences(context);

                BitmapFactory.Options decodeBounds = ImageProvider.getDefaultBitmapOptions();
                decodeBounds.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only the source dimensions are read into
                // decodeBounds and no pixels are decoded. Those bounds are reused for all three
                // sample sizes.
                BitmapFactory.decodeFile(imagePath, decodeBounds);
                int sampleSize = DownsampleUtil.calculateInSampleSize(decodeBounds, 1080, 1080);
                File dest = new File(targetDir, ImageProvider.getImageNameForScale(MediaScale.MAX) + ".jpg");
                BitmapFactory.Options opts = ImageProvider.getDefaultBitmapOptions();
                opts.inSampleSize = sampleSize;
                Bitmap tempBitmap = BitmapFactory.decodeFile(imagePath,opts);

                if (tempBitmap.getWidth() > 1080) {
                    Bitmap originalBitmap = tempBitmap;
                    // The resize goes to exactly 1080 by 1080 whatever the source aspect, and the
                    // larger bitmap is recycled right after.
                    tempBitmap = Bitmap.createScaledBitmap(tempBitmap, 1080, 1080, true);
                    originalBitmap.recycle();
                }
                try (FileOutputStream out = new FileOutputStream(dest)) {
                    tempBitmap.compress(Bitmap.CompressFormat.JPEG, ImageProvider.processAtJpegQuality, out);
                }
                tempBitmap.recycle();

                int sampleSizeBig = DownsampleUtil.calculateInSampleSize(decodeBounds, targetDensityLarge, targetDensityLarge);
                File destLarge = new File(targetDir, ImageProvider.getImageNameForScale(MediaScale.THUMBNAIL_LARGE) + ".jpg");
                BitmapFactory.Options optsLarge = ImageProvider.getDefaultBitmapOptions();
                optsLarge.inSampleSize = sampleSizeBig;
                Bitmap tempBitmapBig = BitmapFactory.decodeFile(imagePath,optsLarge);

                if (tempBitmapBig.getWidth() > targetDensityLarge) {
                    Bitmap originalBitmap = tempBitmapBig;
                    tempBitmapBig = Bitmap.createScaledBitmap(tempBitmapBig, targetDensityLarge, targetDensityLarge, true);
                    originalBitmap.recycle();
                }
                try (FileOutputStream out = new FileOutputStream(destLarge)) {
                    tempBitmapBig.compress(Bitmap.CompressFormat.JPEG, ImageProvider.processAtJpegQuality, out);
                }
                tempBitmapBig.recycle();

                int sampleSizeSmall = DownsampleUtil.calculateInSampleSize(decodeBounds, targetDensitySmall, targetDensitySmall);
                File destSmall = new File(targetDir, ImageProvider.getImageNameForScale(MediaScale.THUMBNAIL_SMALL) + ".jpg");
                BitmapFactory.Options optsSmall = ImageProvider.getDefaultBitmapOptions();
                optsSmall.inSampleSize = sampleSizeSmall;
                Bitmap tempBitmapSmall = BitmapFactory.decodeFile(imagePath,optsSmall);

                if (tempBitmapSmall.getWidth() > targetDensitySmall) {
                    Bitmap originalBitmap = tempBitmapSmall;
                    tempBitmapSmall = Bitmap.createScaledBitmap(tempBitmapSmall, targetDensitySmall, targetDensitySmall, true);
                    originalBitmap.recycle();
                }
                try (FileOutputStream out = new FileOutputStream(destSmall)) {
                    tempBitmapSmall.compress(Bitmap.CompressFormat.JPEG, ImageProvider.processAtJpegQuality, out);
                }
                tempBitmapSmall.recycle();

                return true;
            } catch (IOException ex) {
                // A write failure returns false; files already written for earlier scales stay on
                // disk.
                Log.e(ImageProvider.TAG, ex.toString());
            }
        }

        // Reached when the target folder neither exists nor can be created, or after an
        // IOException.
        return false;
    }

    private static Bitmap CreateScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean scaleup) {
        Matrix m = new Matrix();
        // x and y are scaled separately, so the result fills dstWidth by dstHeight exactly;
        // scaleup only turns bitmap filtering on or off.
        m.setScale(((float) dstWidth / src.getWidth()), ((float) dstHeight / src.getHeight()));
        Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, src.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(scaleup);
        canvas.drawBitmap(src, m, paint);
        return result;
    }

    /**
     * Saves the given capture at various scales
     * @return true if ingestion is all oK, false otherwise
     */
    public static boolean ingestCapture(Context context, UUID id, String imagePath, int playerID, ExifParcel exifData) {
        // Writes the fullsize, large and small JPEGs under local/<id>, the same names getImage
        // looks for.
        return ImageProvider.ingestCaptureDownsampled(context, id, imagePath, playerID, exifData);
    }

    public static boolean prepareRawCapture(Context context, UUID id, String imagePath, int playerID) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Check if our target directory exists and create if it does not
            File baseDir = ImageProvider.getImageStorageRoot(context, playerID);
            File targetDir = new File(baseDir, "/raw/");
            File fullImageOut = new File(targetDir, id + ".jpg");
            if ((targetDir.exists() && targetDir.isDirectory()) || targetDir.mkdirs()) {

                // Downsample to at most 1080px
                parcelFileDescriptor =
                        context.getContentResolver().openFileDescriptor(Uri.parse(imagePath), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                BitmapFactory.Options decodeBounds = ImageProvider.getDefaultBitmapOptions();
                decodeBounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, decodeBounds);
                int sampleSize = DownsampleUtil.calculateInSampleSize(decodeBounds, 1080, 1080);

                // The same options object is reused for the real decode, now with the computed
                // sample size.
                decodeBounds.inJustDecodeBounds = false;
                decodeBounds.inSampleSize = sampleSize;
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, decodeBounds);

                // Scale it exactly as needed
                int exactWidth = bitmap.getWidth();
                int exactHeight = bitmap.getHeight();

                // The longer side is capped at 1080 and the aspect ratio is kept. Example: 2000 by
                // 1000 gives ratio 2.0, so the result is 1080 by 540; 1000 by 2000 gives ratio
                // 0.5, so the result is 540 by 1080.
                if (exactWidth > 1080 || exactHeight > 1080) {
                    int targetWidth;
                    int targetHeight;
                    float xyRatio = (float)exactWidth / exactHeight;
                    if (1 > xyRatio) { // Portrait: height is capped at 1080px
                        targetWidth = (int)(1080 * xyRatio);
                        targetHeight = 1080;
                    } else {
                        targetHeight = (int)(1080 / xyRatio);
                        targetWidth = 1080;
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                }

                try (FileOutputStream out = new FileOutputStream(fullImageOut)) {
                    // The raw copy is written at JPEG quality 10, well below the quality used for
                    // the ingested scales.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, out);
                }
                bitmap.recycle();
                return true;
            }
        }
        catch (Exception ex) {
            // Any failure, such as the descriptor failing to open or a failed decode or write, is
            // reported and the method returns false.
            ChopshopUtils.reportException(ex);
        }
        finally {
            // Closed on every path, including a failed decode or write.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                }
                catch (IOException ignored) {
                }
            }
        }
        // Also reached when the raw folder cannot be created.
        return false;
    }

    /**
     * Returns the file prepareRawCapture wrote at raw/<id>.jpg, or null when it does not exist.
     */
    public static File getRawCaptureForUpload(Context context, UUID id, int playerID) {
        try {
            File baseDir = ImageProvider.getImageStorageRoot(context, playerID);
            File targetFile = new File(baseDir, "/raw/" + id + ".jpg");
            if (targetFile.exists()) {
                return targetFile;
            }
        }
        catch (Exception ex) {
            ChopshopUtils.reportException(ex);
        }
        return null;
    }

    public static int getMdpiForScale(MediaScale scale) {
        // ORIGINAL has no case and returns 0.
        int mdpi = 0;
        switch (scale) {
            case MAX:
                mdpi = 1080;
                break;
            case THUMBNAIL_LARGE:
                mdpi = 140;
                break;
            case THUMBNAIL_SMALL:
                mdpi = 60;
                break;
        }
        return mdpi;
    }

    public static ImageProvider initialiseProviderFromStorage(Context context, int playerID, GameActivity activity) {
        ImageProvider capturedMediaProvider = new ImageProvider();
        capturedMediaProvider.playerID = playerID;
        capturedMediaProvider.provideContext(context);
        // The weak reference lets the activity be collected; purgeCapture checks for that.
        capturedMediaProvider.gameActivityReference = new WeakReference<>(activity);
        // Registration replaces any provider already held for this player. Because the thumbnail
        // cache is shared, it is reset for every player.
        ImageProvider.providerSparseArray.put(playerID, capturedMediaProvider);
        synchronized (ImageProvider.class) {
            ImageProvider.smallImagePathCache = new HashMap<>();
        }
        return capturedMediaProvider;
    }

    public void serializeToStorage() {
        ImageProvider.serializeProviderToStorage(this,this.context);
    }

    private static void serializeProviderToStorage(ImageProvider provider, Context context) {
        // Currently does nothing
    }

    public void provideContext(Context context) {
        this.context = context;
    }

}
