/*
 * Connects StatBar's view fields and click handlers to views found in a source view, and undoes
 * that in unbind. The constructor looks up each required id, casts it, stores it in the StatBar's
 * package-visible fields and attaches listeners that forward clicks and long clicks to StatBar's
 * handler methods. The views carrying listeners are kept in fields so that unbind can detach them.
 * unbind clears everything and works only once.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class StatBar_ViewBinding implements Unbinder
{
    /**
     * Held until unbind, which uses null here to detect a second call.
     */
    private StatBar target;

    /**
     * Views carrying listeners, kept only so unbind can remove those listeners.
     */
    private View displayNameClickable;
    private View leftButton;
    private View rightButton;

    public StatBar_ViewBinding(StatBar target)
    {
        // The StatBar is both target and source, so ids are searched for within its own inflated
        // views.
        this(target, target);
    }

    public StatBar_ViewBinding(StatBar target, View source)
    {
        this.target = target;

        View view;
        target.levelView = Utils.findRequiredViewAsType(source, R.id.statbarLevel, "field 'levelView'", TextView.class);
        // Fetched once as a plain View, then cast for the field and reused for the long-click
        // listener, so the field and the listener share one view.
        view = Utils.findRequiredView(source, R.id.statbarDisplayName, "field 'displayNameView' and method 'onNameViewLongClicked'");
        target.displayNameView = Utils.castView(view, R.id.statbarDisplayName, "field 'displayNameView'", TextView.class);
        displayNameClickable = view;
        view.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View p0)
            {
                // The handler's result becomes the listener's, so returning true consumes the long
                // press.
                return target.onNameViewLongClicked();
            }
        });
        target.moneyView = Utils.findRequiredViewAsType(source, R.id.statbarMoney, "field 'moneyView'", TextView.class);
        target.heatView = Utils.findRequiredViewAsType(source, R.id.statbarHeat, "field 'heatView'", TextView.class);
        target.leftButtonContainer = Utils.findRequiredViewAsType(source, R.id.statbarLeftContainer, "field 'leftButtonContainer'", LinearLayout.class);
        target.rightButtonContainer = Utils.findRequiredViewAsType(source, R.id.statbarRightContainer, "field 'rightButtonContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.statbarLeftButton, "method 'onLeftButtonClicked'");
        leftButton = view;
        // ButterKnife's debouncing listener ignores clicks arriving in quick succession, then
        // calls the StatBar handler.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onLeftButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.statbarRightButton, "method 'onRightButtonClicked'");
        rightButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onRightButtonClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        StatBar target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.levelView = null;
        target.displayNameView = null;
        target.moneyView = null;
        target.heatView = null;
        target.leftButtonContainer = null;
        target.rightButtonContainer = null;

        // Listeners are removed before the references are dropped, so the views stop calling back
        // into the StatBar.
        displayNameClickable.setOnLongClickListener(null);
        displayNameClickable = null;

        leftButton.setOnClickListener(null);
        leftButton = null;
        rightButton.setOnClickListener(null);
        rightButton = null;

    }
}
