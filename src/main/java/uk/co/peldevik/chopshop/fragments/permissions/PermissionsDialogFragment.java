/*
 * Lists every permission that PermissionUtil reports as used by the app in the current
 * environment, each as a row with a title, description, icon and granted mark. The user can either
 * skip or request all of them at once. setupPermissionLayout is static and works on any view
 * holding a permissionContainer; onCreateView calls it with this dialog's own layout. The grant
 * button makes one batch requestPermissions call on the host activity with
 * BATCH_PERMISSION_REQUEST. The constructor makes the dialog non-cancelable, so the skip and grant
 * buttons are the only ways to close it.
 */
package uk.co.peldevik.chopshop.fragments.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.PermissionUtil;

public class PermissionsDialogFragment extends DialogFragment implements AsyncFlowAwareFragment {

    public PermissionsDialogFragment() {
        super();
        // Because it is set in the no-argument constructor, non-cancelable mode also applies to
        // instances the framework re-creates through this constructor.
        setCancelable(false);
    }

    @NonNull
    public static PermissionsDialogFragment newInstance()
    {
        // No arguments are stored, because the permission list is computed anew each time the view
        // is created.
        return new PermissionsDialogFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_manage_permissions, container);
        // The rows show grant state as it was when the view was built; nothing here refreshes them
        // after the batch request.
        setupPermissionLayout(inflater, getActivity(), view);

        /*
         -------------------------------------------------------------+
           This dialog actually doesn't offer many opportunities for
           interaction, so just set the click listeners directly here.
         -------------------------------------------------------------+
         */
        view.findViewById(R.id.permissionSkipButton).setOnClickListener(v -> dismiss());

        view.findViewById(R.id.permissionGrantButton).setOnClickListener(v -> {
            FragmentActivity activity = getActivity();

            // When the fragment is detached, the click does nothing and the dialog stays open.
            if (activity == null)
                return;

            // All listed permissions are requested in one call. The activity receives the result
            // with request code BATCH_PERMISSION_REQUEST.
            getActivity().requestPermissions(
                    PermissionUtil.getPermissionsUsedByAppInEnvironment(activity),
                    Chopshop.BATCH_PERMISSION_REQUEST);

            // Dismisses immediately after issuing the request, without waiting for the result.
            dismiss();
        });

        return view;
    }

    @SuppressWarnings("ConstantConditions")
    public static void setupPermissionLayout(@NonNull LayoutInflater inflater,
                                              @NonNull Activity activity,
                                              ViewGroup view) {
        // Rows are only appended, so calling this twice on the same view adds a second set of
        // rows.
        ViewGroup permissionContainer = view.findViewById(R.id.permissionContainer);

        PackageManager packageManager = activity.getPackageManager();

        // The permission list comes from the inflater's context, while labels, icons and grant
        // checks use the activity; the array's order becomes the row order.
        String[] permissions = PermissionUtil.getPermissionsUsedByAppInEnvironment(inflater.getContext());

        for (String permission : permissions) {
            // The fallbacks are set first so each row keeps a title and description even when the
            // manifest lookups below fail.
            String permissionTitle = PermissionUtil.getFallbackPermissionName(activity, permission);
            String permissionDescription = PermissionUtil.getPermissionDescription(activity, permission);
            Drawable permissionDrawable = null;

            /*
             -------------------------------------------------------------+
               Try to override the default values with ones specified in
               the manifest
             -------------------------------------------------------------+
             */
            try {
                PermissionInfo pInfo = packageManager.getPermissionInfo(permission, 0);

                // A labelRes of 0 means there is no label resource; otherwise the label comes from
                // the "android" package, and its first letter is then upper-cased, e.g. "camera"
                // becomes "Camera".
                if (pInfo.labelRes != 0) {
                    //noinspection ConstantConditions
                    permissionTitle = packageManager
                            .getResourcesForApplication("android")
                            .getString(pInfo.labelRes);

                    permissionTitle = permissionTitle.substring(0, 1).toUpperCase() + permissionTitle.substring(1);
                }

                if (pInfo.icon != 0) {
                    // The permission's own icon wins; ResourcesCompat loads it from the "android"
                    // package's resources with no theme.
                    permissionDrawable = ResourcesCompat.getDrawable(packageManager
                            .getResourcesForApplication("android"),
                            pInfo.icon,

                            // TODO: Set theme
                            null);
                } else if (pInfo.group != null) {
                    // The group lookup runs only when the permission names a group; with neither
                    // an icon nor a group, the fallback drawable is used below.
                    PermissionGroupInfo pGroup = packageManager.getPermissionGroupInfo(pInfo.group, 0);
                    if (pGroup.icon != 0)
                        permissionDrawable = ResourcesCompat.getDrawable(packageManager
                                        .getResourcesForApplication("android"),
                                pGroup.icon,

                                // TODO: Set theme
                                null);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The catch sits inside the loop, so a failed lookup affects only this row and the
                // remaining permissions are still listed.
                ChopshopUtils.reportException(e);
            }

            // Inflated with attachToRoot false so the row can be filled in before it is appended
            // to permissionContainer.
            RelativeLayout element = (RelativeLayout) inflater.inflate(R.layout.permission_element, view, false);

            ((TextView) element.findViewById(R.id.permissionTitle))
                    .setText(permissionTitle);

            ((TextView) element.findViewById(R.id.permissionDescription))
                    .setText(permissionDescription);

            ((ImageView) element.findViewById(R.id.permissionIcon))
                    .setImageDrawable(permissionDrawable != null ? permissionDrawable
                            : PermissionUtil.getFallbackPermissionDrawable(activity, permission));

            // A granted permission gets the "{fa-check}" text; any other status leaves the field
            // as inflated.
            int permissionStatus = activity.checkSelfPermission(permission);
            if (permissionStatus == PackageManager.PERMISSION_GRANTED)
                ((TextView) element.findViewById(R.id.permissionGranted))
                        .setText("{fa-check}");

            permissionContainer.addView(element);
        }
    }

    @Override
    public boolean doesAllowAsyncFlowPresentation() {
        // Returns false for every instance, so this dialog never allows async flow presentation.
        return false;
    }
}
