/*
 * Shows a dialog for one permission, passed in through the arguments bundle by newInstance, as a
 * single row with a title, description, icon and granted mark. It also offers a button that opens
 * this app's system settings page. onCreateView first fills the row from PermissionUtil fallbacks,
 * then replaces them with the platform's own label and icon wherever PackageManager can resolve
 * them. Both buttons dismiss the dialog, and the grant button first launches the settings screen
 * under EXTERNAL_PERMISSION_REQUEST.
 */
package uk.co.peldevik.chopshop.fragments.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.PermissionUtil;

public class PermissionsBlockedDialogFragment extends DialogFragment implements AsyncFlowAwareFragment {

    /**
     * Stores the permission name under the "permission" key, which onCreateView reads back.
     * Keeping it in the arguments bundle lets it survive when the framework re-creates the
     * fragment.
     */
    public static PermissionsBlockedDialogFragment newInstance(String permission) {
        PermissionsBlockedDialogFragment fragment = new PermissionsBlockedDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("permission", permission);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_direct_external_permissions, container);

        ViewGroup directContainer = view.findViewById(R.id.permissionDirectContainer);

        Bundle arguments = getArguments();
        // Without arguments the bare layout is returned before any row is added and before either
        // button gets a listener.
        if (arguments == null)
            return view;

        final Context context = inflater.getContext();

        String permission = arguments.getString("permission");

        /*
         -------------------------------------------------------------+
          Generate the specified permission in the viewgroup
         -------------------------------------------------------------+
         */
        if (permission != null) {
            PackageManager packageManager = context.getPackageManager();

            // The fallbacks are set first so the row still has a title and description when the
            // PackageManager lookups below throw.
            String permissionTitle = PermissionUtil.getFallbackPermissionName(context, permission);
            String permissionDescription = PermissionUtil.getPermissionDescription(context, permission);
            Drawable permissionDrawable = null;

            /*
             -------------------------------------------------------------+
               Try to override the default values with ones specified in
               the manifest
             -------------------------------------------------------------+
             */
            try {
                PermissionInfo pInfo = packageManager.getPermissionInfo(permission, 0);

                // A labelRes of 0 means the permission has no label resource; otherwise the label
                // is read from the resources of the "android" package rather than from this app.
                if (pInfo.labelRes != 0) {
                    permissionTitle = packageManager
                            .getResourcesForApplication("android")
                            .getString(pInfo.labelRes);

                    // Upper-cases only the first character, so "read contacts" becomes "Read
                    // contacts".
                    permissionTitle = permissionTitle.substring(0, 1).toUpperCase() + permissionTitle.substring(1);
                }

                // When the permission has no icon of its own, the icon of its permission group is
                // tried instead.
                if (pInfo.icon != 0) {
                    permissionDrawable = packageManager
                            .getResourcesForApplication("android")
                            .getDrawable(pInfo.icon, null);
                } else {
                    PermissionGroupInfo pGroup = packageManager.getPermissionGroupInfo(pInfo.group, 0);
                    if (pGroup.icon != 0)
                        permissionDrawable = packageManager
                                .getResourcesForApplication("android")
                                .getDrawable(pGroup.icon, null);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Any NameNotFoundException ends the lookups early. The row keeps whatever was set
                // before the throw, for example a resolved title with the fallback icon.
                ChopshopUtils.reportException(e);
            }

            // The row is inflated with attachToRoot false so it takes layout params from the root,
            // but it is added only to directContainer further down.
            RelativeLayout element = (RelativeLayout) inflater.inflate(R.layout.permission_element, view, false);
            ((TextView) element.findViewById(R.id.permissionTitle)).setText(permissionTitle);
            ((TextView) element.findViewById(R.id.permissionDescription)).setText(permissionDescription);
            ((ImageView) element.findViewById(R.id.permissionIcon))
                    .setImageDrawable(permissionDrawable != null ? permissionDrawable
                            : PermissionUtil.getFallbackPermissionDrawable(context, permission));

            // If the fragment is detached, getActivity returns null and the granted mark is left
            // as inflated.
            Activity activity = getActivity();
            if (activity != null) {
                int permissionStatus = activity.checkSelfPermission(permission);

                // Only a granted permission gets the "{fa-check}" text; a denied one leaves the
                // field unchanged.
                if (permissionStatus == PackageManager.PERMISSION_GRANTED)
                    ((TextView) element.findViewById(R.id.permissionGranted))
                            .setText("{fa-check}");
            }

            directContainer.addView(element);
        }

        // The dialog never requests the permission itself. Instead it opens the application
        // details settings for this package, addressed by a "package" URI built from
        // context.getPackageName().
        view.findViewById(R.id.permissionDirectGrantButton).setOnClickListener(v -> {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, Chopshop.EXTERNAL_PERMISSION_REQUEST);

            // Dismisses right after launching settings, without waiting for the activity result.
            dismiss();
        });

        view.findViewById(R.id.permissionDirectDismissButton).setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public boolean doesAllowAsyncFlowPresentation() {
        // Returns false for every instance, so this dialog always reports that it does not allow
        // async flow presentation.
        return false;
    }
}
