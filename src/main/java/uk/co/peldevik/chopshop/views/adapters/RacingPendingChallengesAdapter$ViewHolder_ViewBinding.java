/*
 * Binds the views of one pending-challenge row onto RacingPendingChallengesAdapter.ViewHolder,
 * wires four click handlers, and undoes both on unbind. The constructor looks up each view by id
 * in source, casts it to the field's type and assigns it to the holder. The avatar and three
 * buttons also get a debouncing click listener that forwards to a holder method. Those four views
 * are kept in this object's own fields so unbind can detach their listeners later. unbind may be
 * called only once per binding, because it clears target and throws on a second call.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingPendingChallengesAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled in; it is set to null by unbind, which is how a repeated unbind is
     * detected.
     */
    private RacingPendingChallengesAdapter.ViewHolder target;

    /**
     * These views carry listeners that capture the holder, so they are remembered here for unbind
     * to detach.
     */
    private View avatarClickTarget;
    private View positiveClickTarget;
    private View negativeClickTarget;
    private View dismissClickTarget;

    public RacingPendingChallengesAdapter$ViewHolder_ViewBinding(final RacingPendingChallengesAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent from source or the view has the wrong
        // class, and the quoted string names the field in that error message.
        target.rootView = Utils.findRequiredViewAsType(
                source,
                R.id.rootView,
                "field 'rootView'",
                ConstraintLayout.class);

        target.tierBadgeLabel = Utils.findRequiredViewAsType(
                source,
                R.id.tierBadgeLabel,
                "field 'tierBadgeLabel'",
                EuroTextView.class);

        // No class is given, so this field receives a plain View.
        target.tierBadgeBackground = Utils.findRequiredView(
                source,
                R.id.tierBadgeBackground,
                "field 'tierBadgeBackground'");

        target.directionIcon = Utils.findRequiredViewAsType(
                source,
                R.id.directionIcon,
                "field 'directionIcon'",
                IconTextView.class);

        // The avatar is looked up once as a plain View so the same instance can be cast into the
        // field and also given a listener; the description names both uses for the error message.
        View avatarMirror = Utils.findRequiredView(
                source,
                R.id.avatarImageView,
                "field 'avatarImage' and method 'onAvatarClicked'");

        target.avatarImage = Utils.castView(
                avatarMirror,
                R.id.avatarImageView,
                "field 'avatarImage'",
                ImageView.class);

        avatarClickTarget = avatarMirror;

        // DebouncingOnClickListener collapses rapid repeated taps, so onAvatarClicked is not fired
        // several times by one burst of taps.
        avatarMirror.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onAvatarClicked();
            }
        });

        target.vehicleImage = Utils.findRequiredViewAsType(
                source,
                R.id.imageViewOther,
                "field 'vehicleImage'",
                ImageView.class);

        target.vehicleTitle = Utils.findRequiredViewAsType(
                source,
                R.id.title,
                "field 'vehicleTitle'",
                EuroTextView.class);

        target.vehicleDriveLabel = Utils.findRequiredViewAsType(
                source,
                R.id.driveTypeLabelOther,
                "field 'vehicleDriveLabel'",
                EuroTextView.class);

        target.vehicleUpgradeLabel = Utils.findRequiredViewAsType(
                source,
                R.id.upgradeLabelOther,
                "field 'vehicleUpgradeLabel'",
                EuroTextView.class);

        // The avatar's sequence of lookup, cast, store and listen is repeated here, forwarding to
        // onPositiveButtonClicked, and again below for the negative and dismiss buttons.
        View positiveMirror = Utils.findRequiredView(
                source,
                R.id.positiveButton,
                "field 'positiveButton' and method 'onPositiveButtonClicked'");

        target.positiveButton = Utils.castView(
                positiveMirror,
                R.id.positiveButton,
                "field 'positiveButton'",
                EuroButton.class);

        positiveClickTarget = positiveMirror;

        positiveMirror.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onPositiveButtonClicked();
            }
        });

        target.positiveButtonLabel = Utils.findRequiredViewAsType(
                source,
                R.id.positiveButtonLabel,
                "field 'positiveButtonLabel'",
                IconTextView.class);

        View negativeMirror = Utils.findRequiredView(
                source,
                R.id.negativeButton,
                "field 'negativeButton' and method 'onNegativeButtonClicked'");

        target.negativeButton = Utils.castView(
                negativeMirror,
                R.id.negativeButton,
                "field 'negativeButton'",
                EuroButton.class);

        negativeClickTarget = negativeMirror;

        negativeMirror.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onNegativeButtonClicked();
            }
        });

        target.negativeButtonLabel = Utils.findRequiredViewAsType(
                source,
                R.id.negativeButtonLabel,
                "field 'negativeButtonLabel'",
                IconTextView.class);

        View dismissMirror = Utils.findRequiredView(
                source,
                R.id.dismissButton,
                "field 'dismissButton' and method 'onDismissButtonClicked'");

        target.dismissButton = Utils.castView(
                dismissMirror,
                R.id.dismissButton,
                "field 'dismissButton'",
                EuroButton.class);

        dismissClickTarget = dismissMirror;

        dismissMirror.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onDismissButtonClicked();
            }
        });

        // Group is a ConstraintLayout helper that sets the visibility of all the views it
        // references, so the holder can show or hide the info block as one unit.
        target.infoGroup = Utils.findRequiredViewAsType(
                source,
                R.id.infoContainerGroup,
                "field 'infoGroup'",
                Group.class);

        target.infoLabel = Utils.findRequiredViewAsType(
                source,
                R.id.infoLabel,
                "field 'infoLabel'",
                EuroTextView.class);

        target.loadingOverlay = Utils.findRequiredView(
                source,
                R.id.loadingOverlay,
                "field 'loadingOverlay'");
    }

    @Override
    public void unbind() {
        // Copied to a local so the holder's fields can still be cleared after this.target is set
        // to null.
        RacingPendingChallengesAdapter.ViewHolder target = this.target;

        // A second call finds target null and fails here rather than later on a view that has
        // already been nulled.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        // Nulling every bound field drops the holder's references to the row's views.
        target.rootView = null;
        target.tierBadgeLabel = null;
        target.tierBadgeBackground = null;
        target.directionIcon = null;

        target.avatarImage = null;

        target.vehicleImage = null;
        target.vehicleTitle = null;
        target.vehicleDriveLabel = null;
        target.vehicleUpgradeLabel = null;

        target.positiveButton = null;
        target.positiveButtonLabel = null;

        target.negativeButton = null;
        target.negativeButtonLabel = null;

        target.dismissButton = null;

        target.infoGroup = null;
        target.infoLabel = null;

        target.loadingOverlay = null;

        // Removing each listener releases the anonymous listener, which captures the holder, from
        // its view; the stored view reference is then nulled.
        avatarClickTarget.setOnClickListener(null);
        avatarClickTarget = null;
        positiveClickTarget.setOnClickListener(null);
        positiveClickTarget = null;
        negativeClickTarget.setOnClickListener(null);
        negativeClickTarget = null;
        dismissClickTarget.setOnClickListener(null);
        dismissClickTarget = null;
    }
}
