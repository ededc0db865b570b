/*
 * Connects the activity's view fields to its layout. The two-argument constructor finds each
 * required view by id under the source view, checks its type and assigns it to the activity's
 * field. It also routes clicks on the character name view to onCharacterNameClicked. unbind
 * reverses this by setting every field to null and removing that click listener, and it may run
 * only once. The activity's ButterKnife.bind(this) call supplies the Unbinder that onDestroy later
 * calls.
 */
package uk.co.peldevik.chopshop.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class InspectStaffPickActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. Null afterwards marks the bindings as cleared.
     */
    private InspectStaffPickActivity target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View characterNameClickableView;

    public InspectStaffPickActivity_ViewBinding(InspectStaffPickActivity target) {
        // Uses the window's decor view as the root, so every lookup searches the whole content
        // hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    public InspectStaffPickActivity_ViewBinding(final InspectStaffPickActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong class. The
        // description string names the field in that error.
        target.capturedImage =
                Utils.findRequiredViewAsType(source, R.id.inspectCaptureImage,
                        "field 'capturedImage'", PhotoView.class);
        target.capturedImageFixed =
                Utils.findRequiredViewAsType(source, R.id.inspectCaptureImageFixed,
                        "field 'capturedImageFixed'", ImageView.class);
        target.headerView = Utils.findRequiredViewAsType(source, R.id.inspectCaptureHeader,
                "field 'headerView'", HeaderView.class);
        target.tagContainer = Utils.findRequiredViewAsType(source,
                R.id.inspectCaptureTagContainer, "field 'tagContainer'", LinearLayout.class);
        target.bodyTypeIcon = Utils.findRequiredViewAsType(source,
                R.id.inspectCaptureBodyTypeIcon, "field 'bodyTypeIcon'", ImageView.class);
        target.bodyTypeView =
                Utils.findRequiredViewAsType(source, R.id.inspectCaptureBodyType,
                        "field 'bodyTypeView'", TextView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.inspectCaptureTime,
                "field 'timeView'", TextView.class);
        // One lookup serves both the field and the click handler. That is why it uses a plain find
        // followed by castView.
        View view = Utils.findRequiredView(source, R.id.inspectCaptureCharacterName,
                "field 'characterNameView' and method 'onCharacterNameClicked'");
        target.characterNameView = Utils.castView(view, R.id.inspectCaptureCharacterName,
                "field 'characterNameView'", TextView.class);
        characterNameClickableView = view;
        // The debouncing listener ignores clicks that follow a handled one too quickly. This stops
        // onCharacterNameClicked, which finishes the activity, from running twice on a fast double
        // tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCharacterNameClicked();
            }
        });
        target.characterIconView = Utils.findRequiredViewAsType(source,
                R.id.inspectCaptureCharacterIcon, "field 'characterIconView'",
                ImageView.class);
        target.infoIconView =
                Utils.findRequiredViewAsType(source, R.id.inspectCaptureInfoIcon,
                        "field 'infoIconView'", TextView.class);
        target.infoLabelView =
                Utils.findRequiredViewAsType(source, R.id.inspectCaptureInfo, "field 'infoLabelView'",
                        TextView.class);
        target.debugGem =
                Utils.findRequiredViewAsType(source, R.id.inspectCaptureDebugGem, "field 'debugGem'",
                        TextView.class);
        target.debugSize =
                Utils.findRequiredViewAsType(source, R.id.inspectCaptureDebugSize, "field 'debugSize'",
                        TextView.class);
        target.loaderSpinner =
                Utils.findRequiredViewAsType(source, R.id.inspectCaptureLoader, "field 'loaderSpinner'",
                        MaterialProgressBar.class);
        target.loaderIcon = Utils.findRequiredViewAsType(source,
                R.id.inspectCaptureLoaderIcon, "field 'loaderIcon'", TextView.class);
        target.storyContainer = Utils.findRequiredViewAsType(source,
                R.id.inspectCaptureStoryContainer, "field 'storyContainer'",
                NestedScrollView.class);
        target.storyTextView = Utils.findRequiredViewAsType(source,
                R.id.inspectCaptureStoryTextView, "field 'storyTextView'",
                HtmlTextView.class);
    }

    @Override
    public void unbind() {
        InspectStaffPickActivity target = this.target;
        // A second call to unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so the bindings are already marked released before the fields are reset.
        this.target = null;

        // From here on, any activity code that reads these fields sees null.
        target.capturedImage = null;
        target.capturedImageFixed = null;
        target.headerView = null;
        target.tagContainer = null;
        target.bodyTypeIcon = null;
        target.bodyTypeView = null;
        target.timeView = null;
        target.characterNameView = null;
        target.characterIconView = null;
        target.infoIconView = null;
        target.infoLabelView = null;
        target.debugGem = null;
        target.debugSize = null;
        target.loaderSpinner = null;
        target.loaderIcon = null;
        target.storyContainer = null;
        target.storyTextView = null;

        // Removing the listener stops the view from keeping a reference to the activity through
        // the click callback.
        characterNameClickableView.setOnClickListener(null);
        characterNameClickableView = null;
    }
}
