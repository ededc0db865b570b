/*
 * Connects a VersusSummaryFragment to its inflated layout. The constructor looks up each view by
 * id, stores typed references in the fragment's fields and attaches five click handlers that call
 * fragment methods; unbind() undoes all of it. The binding's own state is the target plus the five
 * clickable views. The constructor must run first, and unbind() may run only once. A view that is
 * both a field and a click target is found once as a plain View, then cast, so one lookup serves
 * both.
 */
package uk.co.peldevik.chopshop.fragments.racing.versus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.GarageThumbnail;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * Binds the summary fragment's view fields and click handlers from the inflated layout; unbind()
 * reverses both. Every lookup is required, so a missing id or a view of the wrong type throws.
 */
public class VersusSummaryFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind() sets it to null; that null is what marks
   * the binding as cleared.
   */
  private VersusSummaryFragment target;

  /**
   * The clickable views are kept here so unbind() can detach their listeners after the target's
   * fields have been nulled.
   */
  private View shareButtonView;

  private View selfAvatarView;

  private View otherAvatarView;

  private View backButtonView;

  private View nextButtonView;

  /**
   * source is the root view searched for every id. Lookups run top to bottom, so if one throws,
   * the fields assigned before it stay set on target and no later listener is attached.
   */
  public VersusSummaryFragment_ViewBinding(final VersusSummaryFragment target, View source) {
    this.target = target;

    // Reused for each clickable view; after each lookup its value is copied into the matching
    // field below before the next lookup overwrites it.
    View view;
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", GarageThumbnail.class);
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconImageView'", ImageView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderView.class);
    target.outcomeLabel = Utils.findRequiredViewAsType(source, R.id.outcomeLabel, "field 'outcomeLabel'", EuroTextView.class);
    target.selfCharacterNameLabel = Utils.findRequiredViewAsType(source, R.id.selfName, "field 'selfCharacterNameLabel'", EuroTextView.class);
    target.otherCharacterNameLabel = Utils.findRequiredViewAsType(source, R.id.otherName, "field 'otherCharacterNameLabel'", EuroTextView.class);
    target.hintLabel = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hintLabel'", EuroTextView.class);
    target.vehicleModelLabel = Utils.findRequiredViewAsType(source, R.id.vehicleModelLabel, "field 'vehicleModelLabel'", EuroTextView.class);
    target.tierBadge = Utils.findRequiredViewAsType(source, R.id.tierBadge, "field 'tierBadge'", EuroTextView.class);
    target.accelerationLabel = Utils.findRequiredViewAsType(source, R.id.labelAcceleration, "field 'accelerationLabel'", EuroTextView.class);
    target.speedLabel = Utils.findRequiredViewAsType(source, R.id.labelSpeed, "field 'speedLabel'", EuroTextView.class);
    target.handlingLabel = Utils.findRequiredViewAsType(source, R.id.labelHandling, "field 'handlingLabel'", EuroTextView.class);
    // The description names both the field and the handler, so the exception for a missing id says
    // what needed the view.
    view = Utils.findRequiredView(source, R.id.shareButton, "field 'shareButton' and method 'onShareButtonClicked'");
    // castView throws if the view found is not a EuroButton, naming the field in the message.
    target.shareButton = Utils.castView(view, R.id.shareButton, "field 'shareButton'", EuroButton.class);
    shareButtonView = view;
    // A debouncing listener drops taps that arrive before ButterKnife re-enables clicks, so a
    // quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls through the final constructor parameter, not the field that unbind() clears.
        target.onShareButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.selfAvatar, "field 'selfAvatarImageView' and method 'onSelfAvatarClicked'");
    target.selfAvatarImageView = Utils.castView(view, R.id.selfAvatar, "field 'selfAvatarImageView'", ImageView.class);
    selfAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelfAvatarClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.otherAvatar, "field 'otherAvatarImageView' and method 'onOtherAvatarClicked'");
    target.otherAvatarImageView = Utils.castView(view, R.id.otherAvatar, "field 'otherAvatarImageView'", ImageView.class);
    otherAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOtherAvatarClicked();
      }
    });
    // The XP and rep views have no handlers, so each takes a single typed lookup.
    target.xpContainer = Utils.findRequiredViewAsType(source, R.id.xpBox, "field 'xpContainer'", LinearLayout.class);
    target.xpSection = Utils.findRequiredViewAsType(source, R.id.xpSection, "field 'xpSection'", LinearLayout.class);
    target.repSection = Utils.findRequiredViewAsType(source, R.id.repSection, "field 'repSection'", LinearLayout.class);
    target.repChangeLabel = Utils.findRequiredViewAsType(source, R.id.repChange, "field 'repChangeLabel'", EuroTextView.class);
    target.xpRankUpLabel = Utils.findRequiredViewAsType(source, R.id.xpRankUp, "field 'xpRankUpLabel'", EuroTextView.class);
    target.xpNextRankContainer = Utils.findRequiredViewAsType(source, R.id.xpNextRankContainer, "field 'xpNextRankContainer'", LinearLayout.class);
    target.breakdownSummaryXpLabel = Utils.findRequiredViewAsType(source, R.id.xpSummary, "field 'breakdownSummaryXpLabel'", EuroTextView.class);
    target.breakdownWinsXpTitleLabel = Utils.findRequiredViewAsType(source, R.id.xpRacesWonTitle, "field 'breakdownWinsXpTitleLabel'", EuroTextView.class);
    target.breakdownWinsXpLabel = Utils.findRequiredViewAsType(source, R.id.xpRacesWon, "field 'breakdownWinsXpLabel'", EuroTextView.class);
    // backButton and nextButton are bound for their clicks only and have no field.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'onBackButtonClicked'");
    // Kept only so unbind() can clear this listener.
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nextButton, "method 'onNextButtonClicked'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is read into a local before it is cleared, so the rest of the method still reaches
    // the fragment while the binding already counts as cleared.
    VersusSummaryFragment target = this.target;
    // A second unbind() throws. Callers must unbind exactly once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These lines null the same fields the constructor assigned. Any field added to the
    // constructor needs a matching line here, or the fragment keeps a reference to its old view.
    target.thumbnail = null;
    target.iconImageView = null;
    target.headerView = null;
    target.outcomeLabel = null;
    target.selfCharacterNameLabel = null;
    target.otherCharacterNameLabel = null;
    target.hintLabel = null;
    target.vehicleModelLabel = null;
    target.tierBadge = null;
    target.accelerationLabel = null;
    target.speedLabel = null;
    target.handlingLabel = null;
    target.shareButton = null;
    target.selfAvatarImageView = null;
    target.otherAvatarImageView = null;
    target.xpContainer = null;
    target.xpSection = null;
    target.repSection = null;
    target.repChangeLabel = null;
    target.xpRankUpLabel = null;
    target.xpNextRankContainer = null;
    target.breakdownSummaryXpLabel = null;
    target.breakdownWinsXpTitleLabel = null;
    target.breakdownWinsXpLabel = null;

    // Listeners are detached so the retained views no longer reach the fragment.
    shareButtonView.setOnClickListener(null);
    // Nulling the reference also drops this binding's own hold on the view.
    shareButtonView = null;
    selfAvatarView.setOnClickListener(null);
    selfAvatarView = null;
    otherAvatarView.setOnClickListener(null);
    otherAvatarView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
