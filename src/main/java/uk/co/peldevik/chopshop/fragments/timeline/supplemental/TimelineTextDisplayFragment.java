/*
 * Shows one string in a full-screen, frameless dialog whose text can scroll. newInstance stores
 * the string in the arguments bundle under "text", and onCreateView inflates the layout and binds
 * textView. onViewCreated then copies the argument into textView, so the binding must already
 * exist by that point. Tapping the background closes the modal in a way that depends on the parent
 * fragment, while the back key always dismisses it directly. The binding made in onCreateView is
 * released again in onDestroyView.
 */
package uk.co.peldevik.chopshop.fragments.timeline.supplemental;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.timeline.TimelineDialogFragment;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class TimelineTextDisplayFragment extends DialogFragment {

    public TimelineTextDisplayFragment() {
    }

    private Unbinder unbinder;

    /**
     * The text is carried in the arguments bundle rather than in a field, so a fragment recreated
     * by the framework through the empty constructor still finds it.
     */
    public static TimelineTextDisplayFragment newInstance(String text) {
        TimelineTextDisplayFragment timelineTextDisplayFragment = new TimelineTextDisplayFragment();

        Bundle args = new Bundle();
        args.putString("text", text);
        timelineTextDisplayFragment.setArguments(args);

        return timelineTextDisplayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.timeline_public_text_modal, container, false);

        unbinder = ButterKnife.bind(this, view);

        // A background tap dismisses the modal inside a ProfileFragment and defers to the parent's
        // back handling inside a TimelineDialogFragment. With any other parent, or none, the tap
        // does nothing.
        view.setOnClickListener(v -> {
            Fragment parent = getParentFragment();
            if (parent instanceof ProfileFragment) {
                this.dismiss();
            } else if (parent instanceof TimelineDialogFragment) {
                ((TimelineDialogFragment) getParentFragment()).handleBackAction();
            }
        });

        // Swallow clicks on the text so they don't close the modal
        textView.setOnClickListener(v -> {});

        // Lets the text scroll within its own view when it is longer than the visible area.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, for example when the fragment is built by the constructor instead of
        // newInstance, the text view keeps whatever the layout set.
        if (bundle != null) {
            String text = bundle.getString("text");
            textView.setText(text);
        }
    }

    @BindView(R.id.contentContainer) EuroTextView textView;

    @Override
    public void onDestroyView() {
        // After the first call the field is nulled, so a second onDestroyView skips unbind instead
        // of calling it on a binding that has already been cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {

            // The dialog reacts only to the key-up of a first, unrepeated press, so one back press
            // dismisses it once; returning true consumes that event.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                this.dismiss();
                return true;
            }
            return false;
        });

        return dialog;
    }
}
