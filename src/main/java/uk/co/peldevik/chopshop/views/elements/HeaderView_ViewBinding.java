/*
 * Fills HeaderView's five annotated fields from the source view and nulls them again on unbind.
 * Every lookup is required, so a missing id or a wrong type throws during binding. The
 * one-argument form searches the header itself, and unbind works once, throwing if called again.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class HeaderView_ViewBinding implements Unbinder {
    private HeaderView target;

    @UiThread
    public HeaderView_ViewBinding(HeaderView target) {
        this(target, target);
    }

    @UiThread
    public HeaderView_ViewBinding(HeaderView target, View source) {
        this.target = target;

        target.titleLeftSpacer = Utils.findRequiredView(source, R.id.headerViewTitleSpacerLeft, "field 'titleLeftSpacer'");
        target.titleRightSpacer = Utils.findRequiredView(source, R.id.headerViewTitleSpacerRight, "field 'titleRightSpacer'");
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.headerViewTitle, "field 'txtTitle'", TextView.class);
        // Both button ids must resolve to HeaderButton instances, so the layout has to use that
        // class for each of them.
        target.leftButton = Utils.findRequiredViewAsType(source, R.id.headerViewLeftButton, "field 'leftButton'", HeaderButton.class);
        target.rightButton = Utils.findRequiredViewAsType(source, R.id.headerViewRightButton, "field 'rightButton'", HeaderButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HeaderView target = this.target;
        // target doubles as the bound flag: null means the bindings were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleLeftSpacer = null;
        target.titleRightSpacer = null;
        target.txtTitle = null;
        target.leftButton = null;
        target.rightButton = null;
    }
}
