/*
 * Static helpers for files: resolving a MediaStore content path to a file-system path, deleting
 * and sizing directory trees recursively, and formatting byte counts as text. The path lookup
 * returns null when nothing is found or the query throws; failures are logged to Crashlytics and
 * passed to ChopshopUtils.reportException.
 */
package uk.co.peldevik.chopshop.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    private static final String TAG = "CS:FileUtils";

    public static String getRealPathFromContentPath(Context context, String contentPath) {
        Cursor cursor = null;
        String result = null;
        String fullContentPath = "content://media" + contentPath;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(Uri.parse(fullContentPath),  projection, null, null, null);
            if (cursor != null) {
                // Only the first row is read; an empty cursor leaves the result null.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    result = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("W/CS-FileUtils: getRealPathFromContentPath failed for: " + fullContentPath);
            ChopshopUtils.reportException(e);
        } finally {
            // Runs on both the success and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (fileOrDirectory.isDirectory()) {
            if (fileOrDirectory.exists()) {
                File[] files = fileOrDirectory.listFiles();
                if (null != files) {
                    for (File f : files) {
                        deleteRecursive(f);
                    }
                }
            }
        }
        // The boolean result of delete is ignored.
        fileOrDirectory.delete();
    }

    public static long directorySize(File dir) {
        long result = 0;
        if (dir.exists()) {
            // Sums the lengths of regular files at every depth below dir.
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    result += directorySize(f);
                } else {
                    result += f.length();
                }
            }
        }
        return result;
    }

    public static String bytesToHumanReadable(long bytes, boolean useSIUnitConversionRatio) {
        int kilobyte = useSIUnitConversionRatio ? 1000 : 1024;
        // Values below one unit are returned as whole bytes, e.g. 999 gives "999 B".
        if(bytes < kilobyte){
            return bytes + " B";
        }
        // Floor of the log in the chosen base, e.g. 1536 in binary gives 1.05, so exp is 1 and the
        // result is "1.5 KiB". In SI, 1500000 gives exp 2 and "1.5 MB".
        int exp = (int) (Math.log(bytes) / Math.log(kilobyte));
        String prefixes = useSIUnitConversionRatio ? "kMGTPE" : "KMGTPE";
        // exp is at least 1 here, so exp-1 indexes the prefix string from the start.
        String prefix = prefixes.charAt(exp-1) + (useSIUnitConversionRatio ? "" : "i");
        return String.format(Locale.getDefault(),"%.1f %sB", bytes/Math.pow(kilobyte, exp), prefix);
    }
}
