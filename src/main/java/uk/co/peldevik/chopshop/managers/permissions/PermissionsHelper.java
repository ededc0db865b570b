package uk.co.peldevik.chopshop.managers.permissions;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

public class PermissionsHelper {

    /**
     * @param action the action to check
     * @return boolean whether this action requires the app to have permissions for this environment.
     */
    public static boolean environmentRequiresGrantedPermissionForAction(Context context, Action action) {
        // A null action throws here, since switching on an enum dereferences it. The false below
        // is only reached by an Action with no case.
        switch (action) {
            case STORE_ORIGINAL_PHOTO:
                return environmentRequiresGrantedPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            case TAKE_PHOTO:
                return environmentRequiresGrantedPermission(context, Manifest.permission.CAMERA);
            case GET_LOCATION:
                return environmentRequiresGrantedPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        }

        return false;
    }

    /**
     * @param permission global permission (as defined in Manifest.permission)
     * @return boolean whether this permission requires the app to have permissions for this environment.
     */
    public static boolean environmentRequiresGrantedPermission(Context context, String permission) {
        // Runtime grants exist from M (API 23). Storage permissions are required only from M up to
        // but not including Q (API 29), so on API 30 STORE_ORIGINAL_PHOTO needs no grant.
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
            case Manifest.permission.CAMERA:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }

        // In all other cases, return true
        return true;
    }

    /**
     * Can check whether we can store original photos.
     *
     * @param context the context
     * @return boolean
     */
    public static boolean canStoreOriginalPhoto(Context context) {
        // The short-circuit matters: checkSelfPermission is only reached when a grant is required,
        // and for these permissions that implies API 23 or later.
        return !environmentRequiresGrantedPermissionForAction(context, Action.STORE_ORIGINAL_PHOTO) || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check whether, based on user preference, we should attempt to store the original photo that was taken.
     *
     * @param context the context
     * @return boolean
     */
    public static boolean shouldStoreOriginalPhoto(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset preference counts as false, so original photos are not stored by default.
        return preferences.getBoolean("saveOriginalImages", false);
    }

    /**
     * Check whether we can take a photo.
     *
     * @param context the context
     * @return whether we have enough permissions in this environment to take the photo
     */
    public static boolean canTakePhoto(Context context) {
        return !environmentRequiresGrantedPermissionForAction(context, Action.TAKE_PHOTO) || context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check whether we can get the device's location.
     *
     * @param context the context
     * @return whether we have enough permissions in this environment to get the device's location
     */
    public static boolean canGetLocation(Context context) {
        return !environmentRequiresGrantedPermissionForAction(context, Action.GET_LOCATION) || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public enum Action {
        STORE_ORIGINAL_PHOTO,
        TAKE_PHOTO,
        GET_LOCATION
    }
}
