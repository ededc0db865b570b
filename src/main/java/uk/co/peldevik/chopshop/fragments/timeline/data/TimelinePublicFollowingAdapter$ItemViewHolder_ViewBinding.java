/*
 * Puts the views of a followed-player row into the holder's fields and sends menu button clicks to
 * the holder's onMenuButtonClicked. unbind undoes both steps. The constructor finds each view by
 * id inside the inflated row and fails if a view is missing or has the wrong type, so the row
 * layout must contain every bound id. unbind may run only once, because a second call throws.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class TimelinePublicFollowingAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and that null is how a repeated unbind is detected.
     */
    private TimelinePublicFollowingAdapter.ItemViewHolder target;

    /**
     * Keeps the menu button apart from the holder so that unbind can still detach its click
     * listener after the holder's fields are cleared.
     */
    private View view2131297299;

    public TimelinePublicFollowingAdapter$ItemViewHolder_ViewBinding(final TimelinePublicFollowingAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatarImageView, "field 'avatarImageView'", ImageView.class);
        target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameLabel'", EuroTextView.class);
        target.levelLabel = Utils.findRequiredViewAsType(source, R.id.level, "field 'levelLabel'", EuroTextView.class);
        target.rankLabel = Utils.findRequiredViewAsType(source, R.id.rank, "field 'rankLabel'", EuroTextView.class);
        target.reciprocalIcon = Utils.findRequiredViewAsType(source, R.id.reciprocalIcon, "field 'reciprocalIcon'", ImageView.class);
        target.activityLabel = Utils.findRequiredViewAsType(source, R.id.lastActivity, "field 'activityLabel'", EuroTextView.class);
        target.activityCountLabel = Utils.findRequiredViewAsType(source, R.id.lastActivityCount, "field 'activityCountLabel'", EuroTextView.class);
        View view;
        // The lookup and the cast are separate steps so that the same view can be stored on the
        // holder and in view2131297299.
        view = Utils.findRequiredView(source, R.id.menuButton, "field 'menuButton' and method 'onMenuButtonClicked'");
        target.menuButton = Utils.castView(view, R.id.menuButton, "field 'menuButton'", Button.class);
        view2131297299 = view;
        // The debouncing listener drops quick repeated taps, so a burst of taps does not call
        // onMenuButtonClicked once per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMenuButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        TimelinePublicFollowingAdapter.ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarImageView = null;
        target.nameLabel = null;
        target.levelLabel = null;
        target.rankLabel = null;
        target.reciprocalIcon = null;
        target.activityLabel = null;
        target.activityCountLabel = null;
        target.menuButton = null;

        // Removing the listener stops the button from holding a reference to the holder after
        // unbinding.
        view2131297299.setOnClickListener(null);
        view2131297299 = null;
    }
}
