/*
 * Shows a bottom sheet with one button per dealership report reason and returns the choice to the
 * fragment passed to newInstance by calling its onActivityResult with request code 3. A tapped
 * reason sends RESULT_OK with the reason id in the "reasonID" extra and then dismisses. Any other
 * dismissal, including the one forced on pause, sends RESULT_CANCELED with no data. The resultSent
 * flag, set in the click handler and read in onDismiss, keeps a tap from also producing a cancel.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership.definedealership;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.DealershipReportReason;
import uk.co.peldevik.chopshop.state.DealershipState;
import uk.co.peldevik.chopshop.utils.EuroButton;

public class DefineDealershipReportFragment extends BottomSheetDialogFragment {
    // Request code passed back to the target fragment.
    private static final int REPORT_REQUEST_CODE = 3;
    // Set once a reason has been delivered, so onDismiss does not also report a cancel.
    private boolean resultSent = false;

    public static DefineDealershipReportFragment newInstance(Fragment target) {
        DefineDealershipReportFragment fragment = new DefineDealershipReportFragment();
        // Both results are delivered to this target fragment, so a null target means no result is
        // ever sent.
        fragment.setTargetFragment(target, REPORT_REQUEST_CODE);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        Context context = getContext();

        // Without a context or a window, the default sheet background is kept.
        if (context != null && window != null) {
            // Draw the dialog transparently.
            window.getDecorView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorTransparent));
        }

        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_define_report, container, false);
        LinearLayout reasonList = view.findViewById(R.id.reportReasonList);

        View.OnClickListener clickHandler = view1 -> {
            // The tag is the boxed reason id set in the loop below.
            Integer id = (Integer) view1.getTag();

            Fragment fragment = getTargetFragment();
            // With no target, nothing is sent and resultSent stays false; onDismiss then also
            // finds no target and sends nothing.
            if (fragment != null) {
                Intent data = new Intent();
                data.putExtra("reasonID", id);
                // Delivered before dismiss. onDismiss below then skips RESULT_CANCELED.
                fragment.onActivityResult(REPORT_REQUEST_CODE, Activity.RESULT_OK, data);
                resultSent = true;
            }

            dismiss();
        };

        // Create a button for each reason and add it to the list.
        for (DealershipReportReason reason : DealershipState.getInstance().getReportReasons()) {
            // The id is boxed so that the click handler can cast the tag straight back to Integer.
            // An empty reason list leaves a sheet with no buttons.
            Integer value = reason.id;
            String text = reason.description;
            EuroButton btn = new EuroButton(getContext());
            btn.setTag(value);
            btn.setText(text);
            btn.setOnClickListener(clickHandler);
            reasonList.addView(btn);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here runs onDismiss, so leaving the screen reports a cancel unless a reason
        // was already sent.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        Fragment fragment = getTargetFragment();
        // Only the first path that delivers a result counts: after a tap, this cancel is skipped.
        if (fragment != null && !resultSent) {
            fragment.onActivityResult(REPORT_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }
}
