/*
 * Finds the LinearLayout with id uploadQueueItemList under source and stores it in the target's
 * itemList. unbind nulls itemList and throws on a second call.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class UploadQueueView_ViewBinding implements Unbinder {
  private UploadQueueView target;

  /**
   * Searches within the view's own hierarchy.
   */
  public UploadQueueView_ViewBinding(UploadQueueView target) {
    this(target, target);
  }

  public UploadQueueView_ViewBinding(UploadQueueView target, View source) {
    this.target = target;

    target.itemList = Utils.findRequiredViewAsType(source, R.id.uploadQueueItemList, "field 'itemList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UploadQueueView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemList = null;
  }
}
