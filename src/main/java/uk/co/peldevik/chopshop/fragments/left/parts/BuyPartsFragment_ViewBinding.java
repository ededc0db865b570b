/*
 * Binds the views of a parts-buying screen to a BuyPartsFragment and routes their taps to the
 * fragment's handler methods, using ButterKnife. The constructor looks up each view by resource ID
 * inside the inflated source view. It stores the view in a field of the target, or only in this
 * binding when the view just needs a click handler. It then attaches a debouncing click listener
 * that calls the matching target method. unbind reverses all of this once: it nulls the target's
 * view fields, then detaches every listener through the references kept here.
 */
package uk.co.peldevik.chopshop.fragments.left.parts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * Holds the fragment being bound plus its own reference to every view that got a click listener,
 * because unbind needs those views after the target's fields are already nulled.
 */
public class BuyPartsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind runs; unbind uses null here to tell that the bindings
   * were already cleared.
   */
  private BuyPartsFragment target;

  /**
   * The nine filter-button references duplicate fields on the target. They are kept here because
   * unbind sets the target fields to null before it detaches the listeners.
   */
  private View filterTurboButtonView;

  private View filterEngineButtonView;

  private View filterBrakesButtonView;

  private View filterAllButtonView;

  private View filterTier5ButtonView;

  private View filterTier1ButtonView;

  private View filterTier2ButtonView;

  private View filterTier3ButtonView;

  private View filterTier4ButtonView;

  /**
   * Buy-button view, kept here so unbind can remove its listener.
   */
  private View buyPackButtonView;

  /**
   * The card views have no matching target field, so these references are the only way unbind can
   * reach them to detach their listeners.
   */
  private View turboCardView;

  private View engineCardView;

  private View brakesCardView;

  private View allCardView;

  private View tier1CardView;

  private View tier2CardView;

  private View tier3CardView;

  private View tier4CardView;

  private View tier5CardView;

  /**
   * Clickable view for the drop-rate chances; it has a listener but no field on the target.
   */
  private View dropRateChancesView;

  /**
   * source must already contain every ID looked up below; ButterKnife's findRequiredView throws
   * IllegalStateException naming the description string when an ID is missing, so a layout change
   * that drops a view fails here rather than later.
   */
  public BuyPartsFragment_ViewBinding(final BuyPartsFragment target, View source) {
    this.target = target;

    // Reused as scratch for each clickable view, so it can be both cast into a target field and
    // kept in a binding field.
    View view;
    // Finds the view and casts it to the given class in one step, failing with the description if
    // the class does not match.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.buyPartsHeader, "field 'headerView'", HeaderView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.buyPartsScrollLayer, "field 'scrollView'", NestedScrollView.class);
    // The three panes are bound as plain View with no cast, so any view type in the layout is
    // accepted.
    target.focusPane = Utils.findRequiredView(source, R.id.buyPartsPaneChooseFocus, "field 'focusPane'");
    target.packagePane = Utils.findRequiredView(source, R.id.buyPartsPaneChoosePackage, "field 'packagePane'");
    target.packPane = Utils.findRequiredView(source, R.id.buyPartsPaneBuyPack, "field 'packPane'");
    // The description names both the field and the handler, so a lookup failure reports both
    // bindings at once.
    view = Utils.findRequiredView(source, R.id.buyPartsFilterTurbo, "field 'filterButtonTurbo' and method 'onFilterTurboPressed'");
    // castView checks the already-found view against ImageButton without a second lookup.
    target.filterButtonTurbo = Utils.castView(view, R.id.buyPartsFilterTurbo, "field 'filterButtonTurbo'", ImageButton.class);
    // Kept so unbind can clear this listener after target.filterButtonTurbo is nulled.
    filterTurboButtonView = view;
    // ButterKnife's DebouncingOnClickListener shares one enabled flag across all its instances and
    // posts the reset to the view. A second tap on any bound view before that reset runs is
    // dropped, so a double tap fires one handler only.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The filter handlers receive the tapped view, unlike the card and buy handlers further
        // down, which take no argument.
        target.onFilterTurboPressed(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsFilterEngine, "field 'filterButtonEngine' and method 'onFilterEnginePressed'");
    target.filterButtonEngine = Utils.castView(view, R.id.buyPartsFilterEngine, "field 'filterButtonEngine'", ImageButton.class);
    filterEngineButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterEnginePressed(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsFilterBrakes, "field 'filterButtonBrakes' and method 'onFilterBrakesPressed'");
    target.filterButtonBrakes = Utils.castView(view, R.id.buyPartsFilterBrakes, "field 'filterButtonBrakes'", ImageButton.class);
    filterBrakesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterBrakesPressed(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsFilterAll, "field 'filterButtonAll' and method 'onFilterAllPressed'");
    target.filterButtonAll = Utils.castView(view, R.id.buyPartsFilterAll, "field 'filterButtonAll'", ImageButton.class);
    filterAllButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterAllPressed(clickedView);
      }
    });
    // The five tier filters are cast to EuroButton, not ImageButton like the category filters
    // above. A layout swap between the two kinds would fail the castView check.
    view = Utils.findRequiredView(source, R.id.buyPartsFilterTier1, "field 'filterButtonTier1' and method 'onFilterTier1Pressed'");
    target.filterButtonTier1 = Utils.castView(view, R.id.buyPartsFilterTier1, "field 'filterButtonTier1'", EuroButton.class);
    filterTier1ButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterTier1Pressed(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsFilterTier2, "field 'filterButtonTier2' and method 'onFilterTier2Pressed'");
    target.filterButtonTier2 = Utils.castView(view, R.id.buyPartsFilterTier2, "field 'filterButtonTier2'", EuroButton.class);
    filterTier2ButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterTier2Pressed(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsFilterTier3, "field 'filterButtonTier3' and method 'onFilterTier3Pressed'");
    target.filterButtonTier3 = Utils.castView(view, R.id.buyPartsFilterTier3, "field 'filterButtonTier3'", EuroButton.class);
    filterTier3ButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterTier3Pressed(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsFilterTier4, "field 'filterButtonTier4' and method 'onFilterTier4Pressed'");
    target.filterButtonTier4 = Utils.castView(view, R.id.buyPartsFilterTier4, "field 'filterButtonTier4'", EuroButton.class);
    filterTier4ButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterTier4Pressed(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsFilterTier5, "field 'filterButtonTier5' and method 'onFilterTier5Pressed'");
    target.filterButtonTier5 = Utils.castView(view, R.id.buyPartsFilterTier5, "field 'filterButtonTier5'", EuroButton.class);
    filterTier5ButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterTier5Pressed(clickedView);
      }
    });
    // The pack detail views need no click handling, so no binding-side reference is kept for them.
    target.packBackgroundImageView = Utils.findRequiredViewAsType(source, R.id.buyPartsPackBackground, "field 'packBackgroundImageView'", ImageView.class);
    target.packTitleLabel = Utils.findRequiredViewAsType(source, R.id.buyPartsPackTitle, "field 'packTitleLabel'", EuroTextView.class);
    target.packIconImageView = Utils.findRequiredViewAsType(source, R.id.buyPartsPackIcon, "field 'packIconImageView'", ImageView.class);
    target.packContentsLabel = Utils.findRequiredViewAsType(source, R.id.buyPartsPackContentLabel, "field 'packContentsLabel'", EuroTextView.class);
    target.packTierTitleLabel = Utils.findRequiredViewAsType(source, R.id.buyPartsPackTierTitleLabel, "field 'packTierTitleLabel'", EuroTextView.class);
    target.packTierImageView = Utils.findRequiredViewAsType(source, R.id.buyPartsPackTierImage, "field 'packTierImageView'", ImageView.class);
    target.packHintTextView = Utils.findRequiredViewAsType(source, R.id.buyPartsPanePackHint, "field 'packHintTextView'", EuroTextView.class);
    // Same pattern as the filters: lookup, cast into the target field, keep a local reference,
    // attach a listener.
    view = Utils.findRequiredView(source, R.id.buyPartsBuyButton, "field 'buyPackButton' and method 'onBuyPackClicked'");
    target.buyPackButton = Utils.castView(view, R.id.buyPartsBuyButton, "field 'buyPackButton'", EuroButton.class);
    buyPackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Called without the clicked view; onBuyPackClicked takes no parameter.
        target.onBuyPackClicked();
      }
    });
    // Bound as a plain View with no listener; whatever the target does with it happens in the
    // target.
    target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
    // Only the method appears in the description because the card is never stored on the target;
    // the binding field below is its sole holder.
    view = Utils.findRequiredView(source, R.id.buyPartsCardTurbo, "method 'onFilterTurboCardPressed'");
    turboCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All card handlers are called with no argument, while the filter buttons pass the clicked
        // view.
        target.onFilterTurboCardPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsCardEngine, "method 'onFilterEngineCardPressed'");
    engineCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterEngineCardPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsCardBrakes, "method 'onFilterBrakesCardPressed'");
    brakesCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterBrakesCardPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsCardAll, "method 'onFilterAllCardPressed'");
    allCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterAllCardPressed();
      }
    });
    // The five tier cards follow the same pattern as the category cards, one listener per card
    // calling its own handler.
    view = Utils.findRequiredView(source, R.id.buyPartsCardTier1, "method 'onFilterTier1CardPressed'");
    tier1CardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterTier1CardPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsCardTier2, "method 'onFilterTier2CardPressed'");
    tier2CardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterTier2CardPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsCardTier3, "method 'onFilterTier3CardPressed'");
    tier3CardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterTier3CardPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsCardTier4, "method 'onFilterTier4CardPressed'");
    tier4CardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterTier4CardPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.buyPartsCardTier5, "method 'onFilterTier5CardPressed'");
    tier5CardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilterTier5CardPressed();
      }
    });
    // The drop-rate view is handled like the cards: no target field, listener only.
    view = Utils.findRequiredView(source, R.id.dropRateChances, "method 'onDropRateChancesClicked'");
    dropRateChancesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDropRateChancesClicked();
      }
    });
  }

  /**
   * Must run at most once per binding, typically when the fragment's view is torn down.
   */
  @Override
  public void unbind() {
    BuyPartsFragment target = this.target;
    // A second call fails fast instead of dereferencing fields that were already set to null
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of the teardown, so this binding no longer holds the fragment; the
    // local copy keeps it reachable until the method ends.
    this.target = null;

    // Nulls every view field the constructor set on the target, so the fragment keeps no views of
    // a discarded layout.
    target.headerView = null;
    target.scrollView = null;
    target.focusPane = null;
    target.packagePane = null;
    target.packPane = null;
    target.filterButtonTurbo = null;
    target.filterButtonEngine = null;
    target.filterButtonBrakes = null;
    target.filterButtonAll = null;
    target.filterButtonTier1 = null;
    target.filterButtonTier2 = null;
    target.filterButtonTier3 = null;
    target.filterButtonTier4 = null;
    target.filterButtonTier5 = null;
    target.packBackgroundImageView = null;
    target.packTitleLabel = null;
    target.packIconImageView = null;
    target.packContentsLabel = null;
    target.packTierTitleLabel = null;
    target.packTierImageView = null;
    target.packHintTextView = null;
    target.buyPackButton = null;
    target.loadingOverlay = null;

    // Each anonymous listener captures target, so detaching it frees the views from the fragment;
    // the view reference is then dropped. These fields are set only in the constructor, so they
    // are non-null here on the first call.
    filterTurboButtonView.setOnClickListener(null);
    filterTurboButtonView = null;
    filterEngineButtonView.setOnClickListener(null);
    filterEngineButtonView = null;
    filterBrakesButtonView.setOnClickListener(null);
    filterBrakesButtonView = null;
    filterAllButtonView.setOnClickListener(null);
    filterAllButtonView = null;
    filterTier1ButtonView.setOnClickListener(null);
    filterTier1ButtonView = null;
    filterTier2ButtonView.setOnClickListener(null);
    filterTier2ButtonView = null;
    filterTier3ButtonView.setOnClickListener(null);
    filterTier3ButtonView = null;
    filterTier4ButtonView.setOnClickListener(null);
    filterTier4ButtonView = null;
    filterTier5ButtonView.setOnClickListener(null);
    filterTier5ButtonView = null;
    buyPackButtonView.setOnClickListener(null);
    buyPackButtonView = null;
    // Card and drop-rate listeners are only reachable through these binding fields, which is why
    // they are kept at all.
    turboCardView.setOnClickListener(null);
    turboCardView = null;
    engineCardView.setOnClickListener(null);
    engineCardView = null;
    brakesCardView.setOnClickListener(null);
    brakesCardView = null;
    allCardView.setOnClickListener(null);
    allCardView = null;
    tier1CardView.setOnClickListener(null);
    tier1CardView = null;
    tier2CardView.setOnClickListener(null);
    tier2CardView = null;
    tier3CardView.setOnClickListener(null);
    tier3CardView = null;
    tier4CardView.setOnClickListener(null);
    tier4CardView = null;
    tier5CardView.setOnClickListener(null);
    tier5CardView = null;
    // Last listener removed; after this the binding references no views and no fragment.
    dropRateChancesView.setOnClickListener(null);
    dropRateChancesView = null;
  }
}
