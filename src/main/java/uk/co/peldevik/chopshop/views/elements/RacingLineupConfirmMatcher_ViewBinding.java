/*
 * Connects RacingLineupConfirmMatcher's annotated fields and click methods to the views of its
 * inflated layout, and undoes that in unbind. The constructor looks up each id in the source view,
 * failing at once if a view is missing or of the wrong type, and writes it into the target's
 * fields. The three track views and the self image also get click listeners that call the target's
 * handlers. Those four clickable views are kept so unbind can remove their listeners, and clearing
 * the target reference makes a second unbind fail.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingLineupConfirmMatcher_ViewBinding implements Unbinder
{
    /**
     * Non-null from construction until unbind, which uses null as its already-cleared marker.
     */
    private RacingLineupConfirmMatcher target;

    /**
     * These four are kept only so unbind can detach the click listeners set on them.
     */
    private View raceLabelView;
    private View raceWeatherView;
    private View raceTypeView;
    private View imageViewSelfView;

    public RacingLineupConfirmMatcher_ViewBinding(RacingLineupConfirmMatcher target)
    {
        // Used when the target is itself the root to search, as for a view that inflated its own
        // layout into itself.
        this(target, target);
    }

    public RacingLineupConfirmMatcher_ViewBinding(final RacingLineupConfirmMatcher target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws with the quoted description if the id is absent or the
        // view has another class, so a layout mismatch shows up at bind time rather than as a
        // later null.
        target.slotLabel = Utils.findRequiredViewAsType(source, R.id.slotLabel, "field 'slotLabel'", EuroTextView.class);

        View view;
        // A view that is both a field and a click source is found once, cast, stored and given a
        // listener; the description names both uses for the error message.
        view = Utils.findRequiredView(source, R.id.raceTypeLabel, "field 'raceLabel' and method 'onTrackDetailProviderClicked'");
        target.raceLabel = Utils.castView(view, R.id.raceTypeLabel, "field 'raceLabel'", EuroTextView.class);
        raceLabelView = view;
        // DebouncingOnClickListener drops taps that come in quick succession, so a burst of taps
        // runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                // Passes the clicked view on, and the target hands it to its shared track
                // listener.
                target.onTrackDetailProviderClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.raceWeatherImageView, "field 'raceWeatherImageView' and method 'onTrackDetailProviderClicked'");
        target.raceWeatherImageView = Utils.castView(view, R.id.raceWeatherImageView, "field 'raceWeatherImageView'", ImageView.class);
        raceWeatherView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onTrackDetailProviderClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.raceTypeImageView, "field 'raceTypeImageView' and method 'onTrackDetailProviderClicked'");
        target.raceTypeImageView = Utils.castView(view, R.id.raceTypeImageView, "field 'raceTypeImageView'", ImageView.class);
        raceTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onTrackDetailProviderClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.imageViewSelf, "field 'imageViewSelf' and method 'onImageViewSelfClicked'");
        target.imageViewSelf = Utils.castView(view, R.id.imageViewSelf, "field 'imageViewSelf'", ImageView.class);
        imageViewSelfView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                // The self-image handler takes no argument, so the clicked view is not passed on.
                target.onImageViewSelfClicked();
            }
        });

        // The remaining views are display-only and get no listener.
        target.titleLabelSelf = Utils.findRequiredViewAsType(source, R.id.selfTitle, "field 'titleLabelSelf'", EuroTextView.class);
        target.driveTypeLabelSelf = Utils.findRequiredViewAsType(source, R.id.driveTypeLabelSelf, "field 'driveTypeLabelSelf'", EuroTextView.class);
        target.tyreLabelSelf = Utils.findRequiredViewAsType(source, R.id.tyreLabelSelf, "field 'tyreLabelSelf'", EuroTextView.class);
        target.upgradeLabelContainerSelf = Utils.findRequiredViewAsType(source, R.id.upgradeLabelContainerSelf, "field 'upgradeLabelContainerSelf'", LinearLayout.class);
        target.upgradeLabelSelf = Utils.findRequiredViewAsType(source, R.id.upgradeLabelSelf, "field 'upgradeLabelSelf'", EuroTextView.class);
        target.nitrousIconSelf = Utils.findRequiredViewAsType(source, R.id.nitrousIcon, "field 'nitrousIconSelf'", ImageView.class);
        target.imageViewOther = Utils.findRequiredViewAsType(source, R.id.imageViewOther, "field 'imageViewOther'", ImageView.class);
        target.titleLabelOther = Utils.findRequiredViewAsType(source, R.id.otherTitle, "field 'titleLabelOther'", EuroTextView.class);
        target.driveTypeLabelOther = Utils.findRequiredViewAsType(source, R.id.driveTypeLabelOther, "field 'driveTypeLabelOther'", EuroTextView.class);
        target.tyreLabelOther = Utils.findRequiredViewAsType(source, R.id.tyreLabelOther, "field 'tyreLabelOther'", EuroTextView.class);
        target.upgradeLabelContainerOther = Utils.findRequiredViewAsType(source, R.id.upgradeLabelContainerOther, "field 'upgradeLabelContainerOther'", LinearLayout.class);
        target.upgradeLabelOther = Utils.findRequiredViewAsType(source, R.id.upgradeLabelOther, "field 'upgradeLabelOther'", EuroTextView.class);
        target.dropHintImageView = Utils.findRequiredViewAsType(source, R.id.dropHint, "field 'dropHintImageView'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        RacingLineupConfirmMatcher target = this.target;
        // A second call throws, because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared first so this binding no longer refers to the target.
        this.target = null;

        target.slotLabel = null;

        target.raceLabel = null;
        target.raceWeatherImageView = null;
        target.raceTypeImageView = null;

        target.imageViewSelf = null;
        target.titleLabelSelf = null;
        target.driveTypeLabelSelf = null;
        target.tyreLabelSelf = null;
        target.upgradeLabelContainerSelf = null;
        target.upgradeLabelSelf = null;
        target.nitrousIconSelf = null;

        target.imageViewOther = null;
        target.titleLabelOther = null;
        target.driveTypeLabelOther = null;
        target.tyreLabelOther = null;
        target.upgradeLabelContainerOther = null;
        target.upgradeLabelOther = null;

        target.dropHintImageView = null;

        // Removing the listeners detaches the anonymous listeners, which hold the target, from the
        // views.
        raceLabelView.setOnClickListener(null);
        raceLabelView = null;
        raceWeatherView.setOnClickListener(null);
        raceWeatherView = null;
        raceTypeView.setOnClickListener(null);
        raceTypeView = null;
        imageViewSelfView.setOnClickListener(null);
        imageViewSelfView = null;
    }
}
