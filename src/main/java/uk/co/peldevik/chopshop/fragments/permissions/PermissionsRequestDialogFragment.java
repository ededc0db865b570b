/*
 * Shows one permission as a row, together with caller-supplied instructions text. The user can
 * grant it either through a runtime request made from a target fragment or, when direct requests
 * no longer work, by opening the app's settings page. newInstance stores the permission and
 * message in the arguments and the receiver as the target fragment, and onCreateView reads all
 * three back. Whether the grant button requests the permission directly is decided once, when the
 * view is built, and captured in the click listener. The runtime request is made on the target
 * fragment with INTERACTIVE_PERMISSION_REQUEST, so the result is delivered to that fragment rather
 * than to this dialog.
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
import android.os.Build;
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
import androidx.fragment.app.Fragment;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.PermissionUtil;

public class PermissionsRequestDialogFragment extends DialogFragment implements AsyncFlowAwareFragment {

    /**
     * The permission is stored under the key "permission" and the message under "message". The
     * receiver is set as the target fragment with request code 0, and only the fragment reference
     * is read back later.
     */
    public static PermissionsRequestDialogFragment newInstance(String permission, String message, Fragment resultReceiver) {
        PermissionsRequestDialogFragment fragment = new PermissionsRequestDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("permission", permission);
        bundle.putString("message", message);

        fragment.setArguments(bundle);
        fragment.setTargetFragment(resultReceiver, 0);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_direct_external_permissions, container);

        ViewGroup directContainer = view.findViewById(R.id.permissionDirectContainer);

        Bundle arguments = getArguments();
        // Without arguments, the layout is returned with no row, no instructions and no button
        // listeners.
        if (arguments == null)
            return view;

        final Context context = inflater.getContext();

        String permission = arguments.getString("permission");
        String summary = arguments.getString("message");

        // Defaults to true, so a permission that has not been reviewed is always requested
        // directly.
        boolean canRequestPermission = true;

        /*
         -------------------------------------------------------------+
          Generate the specified permission in the viewgroup
         -------------------------------------------------------------+
         */
        if (permission != null) {
            PackageManager packageManager = context.getPackageManager();

            // These fallbacks stay in place whenever the PackageManager lookups below fail or find
            // no label or icon.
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

                // A labelRes of 0 means there is no label; otherwise the label comes from the
                // "android" package, and its first letter is upper-cased.
                if (pInfo.labelRes != 0) {
                    permissionTitle = packageManager
                            .getResourcesForApplication("android")
                            .getString(pInfo.labelRes);

                    permissionTitle = permissionTitle.substring(0, 1).toUpperCase() + permissionTitle.substring(1);
                }

                // The permission's own icon is preferred; the group icon is tried only when the
                // permission names a group.
                if (pInfo.icon != 0) {
                    permissionDrawable = packageManager
                            .getResourcesForApplication("android")
                            .getDrawable(pInfo.icon, null);
                } else if (pInfo.group != null) {
                    PermissionGroupInfo pGroup = packageManager.getPermissionGroupInfo(pInfo.group, 0);
                    if (pGroup.icon != 0)
                        permissionDrawable = packageManager
                                .getResourcesForApplication("android")
                                .getDrawable(pGroup.icon, null);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup is reported, and the row is built from whichever values were set
                // before the throw.
                ChopshopUtils.reportException(e);
            }

            // The row is not attached on inflation; it is added to directContainer once its fields
            // are set.
            RelativeLayout element = (RelativeLayout) inflater.inflate(R.layout.permission_element, view, false);
            ((TextView) element.findViewById(R.id.permissionTitle)).setText(permissionTitle);
            ((TextView) element.findViewById(R.id.permissionDescription)).setText(permissionDescription);
            ((ImageView) element.findViewById(R.id.permissionIcon))
                    .setImageDrawable(permissionDrawable != null ? permissionDrawable
                            : PermissionUtil.getFallbackPermissionDrawable(context, permission));

            // A null activity here only skips the granted mark, since the row is still added.
            Activity activity = getActivity();
            if (activity != null) {
                int permissionStatus = activity.checkSelfPermission(permission);

                if (permissionStatus == PackageManager.PERMISSION_GRANTED)
                    ((TextView) element.findViewById(R.id.permissionGranted))
                            .setText("{fa-check}");
            }

            directContainer.addView(element);
        }

        // Set up the very personalised instructions
        ((TextView) view.findViewById(R.id.permissionDirectInstructions)).setText(summary);

        // Both the activity and the target fragment are needed to wire the buttons. If either is
        // missing, the view is returned with its row and instructions, but neither button
        // responds.
        Activity activity = getActivity();
        Fragment resultReceiver = getTargetFragment();

        if (activity == null || resultReceiver == null)
            return view;

        /*
         -------------------------------------------------------------+
           Once the permission has been reviewed and the system no
           longer shows a rationale for it, it can't be requested
           directly, so the user is sent to the app settings instead.
         -------------------------------------------------------------+
         */
        if (PermissionUtil.hasReviewedInteractivePermission(getContext(), permission)) {
            // Both this check and the request below use the permission the row shows.
            canRequestPermission = activity.shouldShowRequestPermissionRationale(permission);
        }

        // The lambda needs an effectively final copy. If reviewed and the rationale is shown, it
        // requests directly; if reviewed and no rationale is shown, it opens settings; if not
        // reviewed, it requests directly.
        final boolean fCanRequestPermission = canRequestPermission;
        // Below Marshmallow neither branch runs, so the button leaves the dialog open.
        view.findViewById(R.id.permissionDirectGrantButton).setOnClickListener(v -> {
            // Permissions can only be requested on Marshmallow and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (fCanRequestPermission) {
                    //noinspection ConstantConditions
                    resultReceiver.requestPermissions(new String[] { permission }, Chopshop.INTERACTIVE_PERMISSION_REQUEST);
                    // Dismisses right after the request; the permission result goes to
                    // resultReceiver, not to this dialog.
                    dismiss();

                    return;
                }

                // Opens the application details settings for this package, using a "package" URI
                // built from context.getPackageName().
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, Chopshop.EXTERNAL_PERMISSION_REQUEST);

                dismiss();
            }
        });

        // The dismiss button only closes the dialog, without requesting anything or opening
        // settings.
        view.findViewById(R.id.permissionDirectDismissButton).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public boolean doesAllowAsyncFlowPresentation() {
        // Returns false for every instance, so this dialog never allows async flow presentation.
        return false;
    }
}
