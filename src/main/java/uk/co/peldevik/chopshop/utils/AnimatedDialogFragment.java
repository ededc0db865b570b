/*
 * Gives every subclass a full-screen themed dialog that uses the DialogAnimation window
 * animations.
 */
package uk.co.peldevik.chopshop.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import uk.co.peldevik.chopshop.R;

/**
 * Full screen dialog that slides in and out.
 */
public class AnimatedDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run before super.onCreateDialog so the theme is in place when the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return dialog;
    }
}
