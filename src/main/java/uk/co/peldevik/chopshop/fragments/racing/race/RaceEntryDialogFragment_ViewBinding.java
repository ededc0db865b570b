/*
 * Binds RaceEntryDialogFragment's fragmentHost and loadingOverlay to the ViewGroups with those ids
 * in source, and clears them in unbind. Because unbind nulls the target first, calling it a second
 * time throws IllegalStateException.
 */
package uk.co.peldevik.chopshop.fragments.racing.race;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class RaceEntryDialogFragment_ViewBinding implements Unbinder {
    private RaceEntryDialogFragment target;

    public RaceEntryDialogFragment_ViewBinding(RaceEntryDialogFragment target, View source) {
        this.target = target;
        target.fragmentHost = Utils.findRequiredViewAsType(source, R.id.fragmentHost, "field 'fragmentHost'", ViewGroup.class);
        target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loadingOverlay, "field 'loadingOverlay'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        RaceEntryDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before its fields, so a repeated unbind reaches the guard above.
        this.target = null;
        target.fragmentHost = null;
        target.loadingOverlay = null;
    }
}
