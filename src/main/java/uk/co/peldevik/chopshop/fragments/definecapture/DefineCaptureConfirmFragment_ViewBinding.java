/*
 * Connects each view field of DefineCaptureConfirmFragment to its view in the inflated layout, and
 * later clears those fields. The constructor looks up every view by ID under the given root,
 * requiring that it exists and, for typed fields, that it matches the field's type. unbind then
 * drops the fragment reference and sets every field back to null. The fragment binds through
 * ButterKnife in onCreateView and calls unbind from onDestroyView; a second unbind throws.
 */
package uk.co.peldevik.chopshop.fragments.definecapture;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DefineCaptureConfirmFragment_ViewBinding implements Unbinder
{
   /**
    * Null after unbind, which marks the binding as cleared.
    */
   private DefineCaptureConfirmFragment target;

   /**
    * source is the root view inflated in onCreateView; each lookup searches below it.
    */
   public DefineCaptureConfirmFragment_ViewBinding(DefineCaptureConfirmFragment target,
                                                   View source)
   {
      this.target = target;

      // Each quoted field description names the field in the error raised when its view is missing
      // or of the wrong type, so a layout without one of these IDs fails here rather than later.
      target.headerView = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmHeaderView, "field 'headerView'", HeaderView.class);

      target.previewView = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmPreview, "field 'previewView'", ImageView.class);

      // previewPendingView and definitionBar are plain View fields, so they are looked up without
      // a type check.
      target.previewPendingView = Utils.findRequiredView(
            source, R.id.defineCaptureConfirmPreviewPending, "field 'previewPendingView'");

      target.definitionBar = Utils.findRequiredView(
            source, R.id.defineCaptureConfirmDefinitionBar, "field 'definitionBar'");

      target.confirmButton = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmButton, "field 'confirmButton'", LinearLayout.class);

      target.confirmButtonText = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmButtonText, "field 'confirmButtonText'", TextView.class);

      target.makeImageView = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmMakeImageView, "field 'makeImageView'", ImageView.class);

      target.bodyTypeImageView = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmBodyTypeImageView, "field 'bodyTypeImageView'", ImageView.class);

      target.noteTextInputLayout = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmNoteTextLayout, "field 'noteTextInputLayout'", TextInputLayout.class);

      target.noteTextInputTextView = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmNoteTextView, "field 'noteTextInputTextView'", TextInputEditText.class);

      target.actionContainer = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmActionContainer, "field 'actionContainer'", ViewGroup.class);

      target.waitingSpinner = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmPreviewWaiting, "field 'waitingSpinner'", ProgressBar.class);

      target.failedIcon = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmPreviewFailed, "field 'failedIcon'", TextView.class);

      target.highValueWarning = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmHighValueWarning, "field 'highValueWarning'", LinearLayout.class);

      target.privacyContainer = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmPrivacy, "field 'privacyContainer'", LinearLayout.class);

      target.privacyHintLabel = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmPrivacyHint, "field 'privacyHintLabel'", EuroTextView.class);

      target.privacySpinner = Utils.findRequiredViewAsType(
            source, R.id.defineCaptureConfirmPrivacySpinner, "field 'privacySpinner'", Spinner.class);
   }

   @Override
   public void unbind()
   {
      DefineCaptureConfirmFragment target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      }
      // Clearing target before the fields makes a second call hit the exception above, so each
      // binding is released only once.
      this.target = null;

      // Nulling every field lets the fragment drop its views after onDestroyView, and is why the
      // fragment's late callbacks check them for null.
      target.headerView = null;
      target.previewView = null;
      target.previewPendingView = null;
      target.definitionBar = null;
      target.confirmButton = null;
      target.confirmButtonText = null;
      target.makeImageView = null;
      target.bodyTypeImageView = null;
      target.noteTextInputLayout = null;
      target.noteTextInputTextView = null;
      target.actionContainer = null;
      target.waitingSpinner = null;
      target.failedIcon = null;
      target.highValueWarning = null;
      target.privacyContainer = null;
      target.privacyHintLabel = null;
      target.privacySpinner = null;
   }
}
