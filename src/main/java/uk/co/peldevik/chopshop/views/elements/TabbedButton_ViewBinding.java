/*
 * Finds the required label and line views in a source view and stores them in a TabbedButton's
 * fields; unbind nulls both fields and the held target, and throws if called a second time.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class TabbedButton_ViewBinding implements Unbinder
{
    private TabbedButton target;

    public TabbedButton_ViewBinding(TabbedButton target)
    {
        // The button itself is the source of its views.
        this(target, target);
    }

    public TabbedButton_ViewBinding(TabbedButton target, View source)
    {
        this.target = target;

        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", EuroTextView.class);
        target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        TabbedButton target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.label = null;
        target.line = null;
    }
}
