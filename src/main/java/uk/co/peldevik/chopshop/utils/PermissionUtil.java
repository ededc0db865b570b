/*
 * Handles the app's three runtime permissions. It filters them by what the current environment
 * requires, through PermissionsHelper, and checks whether they are granted. It also records in the
 * default SharedPreferences whether the user has reviewed them, either all together or one at a
 * time. Per-permission review keys are "permissionsReviewed" followed by the permission string.
 * Marking the batch as reviewed also sets every per-permission key, so later per-permission checks
 * return true. It also maps each of the three permissions to a display name, a description and a
 * drawable; any other permission gets an empty string or a placeholder drawable.
 */
package uk.co.peldevik.chopshop.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.permissions.PermissionsHelper;

public class PermissionUtil {
    /**
     * This order is kept in the array returned by getPermissionsUsedByAppInEnvironment and is the
     * order in which hasAllPermissions checks.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static String[] getPermissionsUsedByAppInEnvironment(Context context) {
        List<String> environmentPermissions = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Keeps only the permissions for which PermissionsHelper reports the environment needs
            // a grant.
            if (PermissionsHelper.environmentRequiresGrantedPermission(context, permission)) {
                environmentPermissions.add(permission);
            }
        }

        return environmentPermissions.toArray(new String[0]);
    }

    public static boolean hasReviewedBatchPermissions(Context context) {
        // False until setReviewedBatchPermissions has run.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("permissionsReviewed", false);
    }

    public static void setReviewedBatchPermissions(Context context) {
        // apply() writes to disk asynchronously, but the new values are visible to reads straight
        // away.
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean("permissionsReviewed", true);

        for (String permission : PERMISSIONS) {
            // E.g. the camera key is "permissionsReviewed" + "android.permission.CAMERA".
            preferences.putBoolean("permissionsReviewed" + permission, true);
        }
        preferences.apply();
    }

    public static void setReviewedInteractivePermission(Context context, String permission) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Sets only this permission's key; the batch flag is left unchanged.
        preferences.putBoolean("permissionsReviewed" + permission, true);
        preferences.apply();
    }

    public static boolean hasReviewedInteractivePermission(Context context, String permission) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("permissionsReviewed" + permission, false);
    }

    /**
     * Checks all three permissions, not only the environment-filtered set, and returns false at
     * the first one not granted.
     */
    public static boolean hasAllPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Any permission outside the three gives an empty string.
     */
    public static String getFallbackPermissionName(Context context, String permission) {
        switch (permission) {
            case android.Manifest.permission.CAMERA: return context.getString(R.string.permission_camera_name);
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE: return context.getString(R.string.permission_storage_name);
            case android.Manifest.permission.ACCESS_FINE_LOCATION: return context.getString(R.string.permission_location_name);
        }

        return "";
    }

    public static String getPermissionDescription(Context context, String permission) {
        switch (permission) {
            case android.Manifest.permission.CAMERA: return context.getString(R.string.permission_camera_description);
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE: return context.getString(R.string.permission_storage_description);
            case android.Manifest.permission.ACCESS_FINE_LOCATION: return context.getString(R.string.permission_location_description);
        }

        return "";
    }

    /**
     * Any permission outside the three gives the placeholder drawable.
     */
    public static Drawable getFallbackPermissionDrawable(Context context, String permission) {
        switch (permission) {
            case android.Manifest.permission.CAMERA: return ContextCompat.getDrawable(context, R.drawable.camera_permission_fallback);
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE: return ContextCompat.getDrawable(context, R.drawable.storage_permission_fallback);
            case android.Manifest.permission.ACCESS_FINE_LOCATION: return ContextCompat.getDrawable(context, R.drawable.location_permission_fallback);
        }

        return context.getResources().getDrawable(R.drawable.placeholder);
    }
}
