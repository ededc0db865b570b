/*
 * Connects EditProfileFragment to its layout. The constructor looks up each view by id, casts it
 * and stores it in the fragment's fields. It then routes the bio field's text changes to
 * updateBioLength and the pick, clear and save buttons to their click handlers. unbind undoes
 * this, setting those fields to null and detaching the listeners, which is why the fragment's
 * callbacks check views for null. It works once per construction; a second unbind throws.
 */
package uk.co.peldevik.chopshop.fragments.profiles;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;

public class EditProfileFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private EditProfileFragment target;

  /**
   * Views that carry listeners are kept so unbind can detach exactly what was attached.
   */
  private View bioInputView;
  private TextWatcher bioInputTextWatcher;
  private View avatarPickView;
  private View avatarClearView;
  private View saveChangesView;

  @UiThread
  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    this.target = target;

    View view;
    target.toggleDisplayRegion = Utils.findRequiredViewAsType(source, R.id.profileEditToggleDisplayArea, "field 'toggleDisplayRegion'", SwitchCompat.class);
    // The description string is used in the error raised when the id is missing from the layout or
    // the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.profileEditBio, "field 'bioInput' and method 'updateBioLength'");
    target.bioInput = Utils.castView(view, R.id.profileEditBio, "field 'bioInput'", EditText.class);
    bioInputView = view;
    // Only onTextChanged forwards, so every change, including setText from the fragment,
    // recomputes the length counter and the save state.
    bioInputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.updateBioLength();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(bioInputTextWatcher);
    target.bioLength = Utils.findRequiredViewAsType(source, R.id.profileEditBioLength, "field 'bioLength'", TextView.class);
    target.avatarPreview = Utils.findRequiredViewAsType(source, R.id.profileEditAvatarPreview, "field 'avatarPreview'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.profileEditPickAvatar, "field 'avatarPickButton' and method 'onPickImageClicked'");
    target.avatarPickButton = Utils.castView(view, R.id.profileEditPickAvatar, "field 'avatarPickButton'", Button.class);
    avatarPickView = view;
    // The debouncing listener drops a burst of rapid repeated clicks, so a double tap does not
    // reach the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickImageClicked();
      }
    });
    target.avatarLoader = Utils.findRequiredViewAsType(source, R.id.profileEditAvatarLoader, "field 'avatarLoader'", MaterialProgressBar.class);
    view = Utils.findRequiredView(source, R.id.profileEditAvatarClear, "field 'avatarClear' and method 'onClearAvatarClicked'");
    target.avatarClear = Utils.castView(view, R.id.profileEditAvatarClear, "field 'avatarClear'", Button.class);
    avatarClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearAvatarClicked();
      }
    });
    target.defaultTierSpinner = Utils.findRequiredViewAsType(source, R.id.profileEditDefaultTierSpinner, "field 'defaultTierSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.profileEditSaveChanges, "field 'saveChanges' and method 'onSaveChangesClicked'");
    target.saveChanges = Utils.castView(view, R.id.profileEditSaveChanges, "field 'saveChanges'", EuroButton.class);
    saveChangesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveChangesClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileFragment target = this.target;
    // A second call throws rather than silently doing nothing; target is cleared first so that
    // this check trips next time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is what lets the fragment's late network callbacks detect that its view
    // is gone.
    target.toggleDisplayRegion = null;
    target.bioInput = null;
    target.bioLength = null;
    target.avatarPreview = null;
    target.avatarPickButton = null;
    target.avatarLoader = null;
    target.avatarClear = null;
    target.defaultTierSpinner = null;
    target.saveChanges = null;

    ((TextView)bioInputView).removeTextChangedListener(bioInputTextWatcher);
    bioInputTextWatcher = null;
    bioInputView = null;
    avatarPickView.setOnClickListener(null);
    avatarPickView = null;
    avatarClearView.setOnClickListener(null);
    avatarClearView = null;
    saveChangesView.setOnClickListener(null);
    saveChangesView = null;
  }
}
