/*
 * Connects RacingVersusResultRow's @BindView fields and its tap handler to the views found under a
 * source view, and undoes that wiring in unbind. The title and the track icon are also kept in
 * view7f090774 and view7f090796 so unbind can remove the click listeners set on them. Both
 * listeners forward taps to onTrackInfoProviderClicked.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingVersusResultRow_ViewBinding implements Unbinder {

    private RacingVersusResultRow target;

    private View view7f090774;

    private View view7f090796;

    /**
     * Searches the row itself, which works because the row inflated its layout into itself.
     */
    public RacingVersusResultRow_ViewBinding(RacingVersusResultRow target) {
        this(target, target);
    }

    /**
     * Each lookup fails at once, quoting the field description, when the id is missing or the view
     * has the wrong type, so a layout mismatch shows up at bind time rather than on first use.
     */
    public RacingVersusResultRow_ViewBinding(final RacingVersusResultRow target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.title, "field 'titleLabel' and method 'onTrackInfoProviderClicked'");
        target.titleLabel = Utils.castView(view, R.id.title, "field 'titleLabel'", EuroTextView.class);
        view7f090774 = view;
        // DebouncingOnClickListener ignores repeat clicks that arrive before the current one has
        // been handled, so a quick double tap opens one dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTrackInfoProviderClicked(clickedView);
            }
        });

        target.counterLabel = Utils.findRequiredViewAsType(source, R.id.counter, "field 'counterLabel'", EuroTextView.class);
        target.conditionLabel = Utils.findRequiredViewAsType(source, R.id.raceWeather, "field 'conditionLabel'", EuroTextView.class);
        view = Utils.findRequiredView(source, R.id.trackIcon, "field 'trackIcon' and method 'onTrackInfoProviderClicked'");
        target.trackIcon = Utils.castView(view, R.id.trackIcon, "field 'trackIcon'", ImageView.class);
        view7f090796 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTrackInfoProviderClicked(clickedView);
            }
        });

        target.selfTimeLabel = Utils.findRequiredViewAsType(source, R.id.selfTime, "field 'selfTimeLabel'", EuroTextView.class);
        target.selfIconLabel = Utils.findRequiredViewAsType(source, R.id.selfIcon, "field 'selfIconLabel'", IconTextView.class);
        target.otherTimeLabel = Utils.findRequiredViewAsType(source, R.id.otherTime, "field 'otherTimeLabel'", EuroTextView.class);
        target.otherIconLabel = Utils.findRequiredViewAsType(source, R.id.otherIcon, "field 'otherIconLabel'", IconTextView.class);
        target.backgroundProvider = Utils.findRequiredView(source, R.id.backgroundProvider, "field 'backgroundProvider'");
    }

    @Override
    public void unbind() {
        // A second call throws because target was already cleared. The first call nulls every
        // bound field and detaches both click listeners, so the views no longer reach the row.
        RacingVersusResultRow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleLabel = null;
        target.counterLabel = null;
        target.conditionLabel = null;
        target.trackIcon = null;
        target.selfTimeLabel = null;
        target.selfIconLabel = null;
        target.otherTimeLabel = null;
        target.otherIconLabel = null;
        target.backgroundProvider = null;

        view7f090774.setOnClickListener(null);
        view7f090774 = null;
        view7f090796.setOnClickListener(null);
        view7f090796 = null;
    }
}
