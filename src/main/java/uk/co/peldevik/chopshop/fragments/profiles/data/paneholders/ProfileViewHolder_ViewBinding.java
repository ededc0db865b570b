/*
 * Fills the nine view fields of a ProfileViewHolder from the views in its layout, and clears them
 * again on unbind. There are no click handlers here, so binding is only field assignment by id and
 * type. All of this must finish before the holder's constructor goes on, because it sets shadows
 * on the stat text views and configures the award list right after binding returns.
 */
package uk.co.peldevik.chopshop.fragments.profiles.data.paneholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class ProfileViewHolder_ViewBinding implements Unbinder {
  private ProfileViewHolder target;

  public ProfileViewHolder_ViewBinding(ProfileViewHolder target, View source) {
    this.target = target;

    target.statLevelTextView = Utils.findRequiredViewAsType(source, R.id.profileStatLevelTextView, "field 'statLevelTextView'", TextView.class);
    target.statRankTextView = Utils.findRequiredViewAsType(source, R.id.profileStatRankTextView, "field 'statRankTextView'", TextView.class);
    target.statCapturesTextView = Utils.findRequiredViewAsType(source, R.id.profileStatCapturesTextView, "field 'statCapturesTextView'", TextView.class);
    target.statDealsTextView = Utils.findRequiredViewAsType(source, R.id.profileStatDealsTextView, "field 'statDealsTextView'", TextView.class);
    target.bioTextView = Utils.findRequiredViewAsType(source, R.id.profileBioTextView, "field 'bioTextView'", TextView.class);
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.profileLocationTextView, "field 'locationTextView'", TextView.class);
    target.awardContainer = Utils.findRequiredViewAsType(source, R.id.profileAwardContainer, "field 'awardContainer'", LinearLayout.class);
    // awardList must be a RecyclerView, because the holder gives it a horizontal layout manager
    // and a snap helper as soon as binding is done.
    target.awardList = Utils.findRequiredViewAsType(source, R.id.profileAwardRecyclerView, "field 'awardList'", RecyclerView.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.profileAvatarImageView, "field 'avatarImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProfileViewHolder target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any updateTo or display call on the holder would find null fields, so unbind
    // belongs after the holder is finished with.
    target.statLevelTextView = null;
    target.statRankTextView = null;
    target.statCapturesTextView = null;
    target.statDealsTextView = null;
    target.bioTextView = null;
    target.locationTextView = null;
    target.awardContainer = null;
    target.awardList = null;
    target.avatarImageView = null;
  }
}
