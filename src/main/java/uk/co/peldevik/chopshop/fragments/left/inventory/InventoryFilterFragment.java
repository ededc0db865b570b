/*
 * Shows a full-screen filter overlay where the user toggles item tiers 1–5 and part categories,
 * keeping the choices in an InventoryFilterDefinition taken from the fragment arguments. onCreate
 * recovers that definition or starts an empty one. onCreateView binds the views, sets up the
 * blurred backdrop, enables tier buttons by what the target InventoryFragment currently lists, and
 * paints the controls from the definition. Tier and category clicks edit that one definition in
 * place. Apply and Clear hand it to the target through receiveFilterUpdate and pop the back stack,
 * while tapping the overlay pops without reporting anything.
 */
package uk.co.peldevik.chopshop.fragments.left.inventory;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.List;
import java.util.Set;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.models.InventoryFilterDefinition;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroCheckBox;
import uk.co.peldevik.chopshop.views.elements.FilterTierButton;

/**
 * Filter dialog for the {@link InventoryFragment}.
 */
public class InventoryFilterFragment extends Fragment implements AsyncFlowAwareFragment {

  /**
   * For each tier button, the activated state shows whether its tier is in the definition and the
   * enabled state shows whether the inventory holds that tier; all bound views turn null after
   * unbinding, hence the null checks throughout.
   */
  @BindView(R.id.inventoryFilterButtonTier1)
  protected FilterTierButton tier1Button;
  @BindView(R.id.inventoryFilterButtonTier2)
  protected FilterTierButton tier2Button;
  @BindView(R.id.inventoryFilterButtonTier3)
  protected FilterTierButton tier3Button;
  @BindView(R.id.inventoryFilterButtonTier4)
  protected FilterTierButton tier4Button;
  @BindView(R.id.inventoryFilterButtonTier5)
  protected FilterTierButton tier5Button;
  @BindView(R.id.inventoryFilterButtonApply)
  protected EuroButton applyButton;
  @BindView(R.id.inventoryFilterButtonClear)
  protected EuroButton clearButton;
  @BindView(R.id.inventoryFilterCheckBoltons)
  protected EuroCheckBox boltOnsCheckbox;
  @BindView(R.id.inventoryFilterCheckTurbo)
  protected EuroCheckBox turboCheckbox;
  @BindView(R.id.inventoryFilterCheckEngine)
  protected EuroCheckBox engineCheckbox;
  @BindView(R.id.inventoryFilterCheckDrivetrain)
  protected EuroCheckBox drivetrainCheckbox;
  @BindView(R.id.inventoryFilterCheckBody)
  protected EuroCheckBox bodyCheckbox;
  @BindView(R.id.inventoryFilterCheckSuspension)
  protected EuroCheckBox suspensionCheckbox;
  @BindView(R.id.inventoryFilterCheckBrakes)
  protected EuroCheckBox brakesCheckbox;
  @BindView(R.id.inventoryFilterCheckEV)
  protected EuroCheckBox evCheckbox;
  @BindView(R.id.blurLayer)
  protected BlurView blurView;

  /**
   * Working filter that the click handlers edit directly; onCreate guarantees it is non-null from
   * then on.
   */
  private InventoryFilterDefinition definition;
  /**
   * Held so onDestroyView can release the ButterKnife bindings.
   */
  private Unbinder unbinder;

  /**
   * The "definition" key must match the one onCreate reads, or the fragment falls back to an empty
   * filter.
   */
  public static InventoryFilterFragment newInstance(InventoryFilterDefinition definition) {
    InventoryFilterFragment fragment = new InventoryFilterFragment();
    Bundle args = new Bundle();
    args.putSerializable("definition", definition);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // A missing argument and a null stored value are both treated as "no filter", giving a fresh
    // empty definition.
    if (args != null && args.containsKey("definition")) {
      this.definition =
          (InventoryFilterDefinition) args.getSerializable("definition");
    }
    if (definition == null) {
      definition = new InventoryFilterDefinition();
    }
  }

  /**
   * Scans the target's current UI list and sets a tier's flag once any item has that tier; tiers
   * outside 1–5 are ignored. For example, items with tiers 2, 2 and 5 enable only buttons 2 and 5,
   * and an empty list disables all five. If the target is not an InventoryFragment, the buttons
   * are left as they are.
   */
  private void refreshHintStatus() {
    Fragment caller = getTargetFragment();
    if (caller instanceof InventoryFragment) {
      boolean tierNo1Enabled = false;
      boolean tierNo2Enabled = false;
      boolean tierNo3Enabled = false;
      boolean tierNo4Enabled = false;
      boolean tierNo5Enabled = false;
      List<InventoryItem> inventory = ((InventoryFragment) caller).getUiInventoryList();
      for (InventoryItem inventoryItem : inventory) {
        switch (inventoryItem.tier) {
          case 1: {
            tierNo1Enabled = true;
            break;
          }
          case 2: {
            tierNo2Enabled = true;
            break;
          }
          case 3: {
            tierNo3Enabled = true;
            break;
          }
          case 4: {
            tierNo4Enabled = true;
            break;
          }
          case 5: {
            tierNo5Enabled = true;
            break;
          }
        }
      }
      renderHintStatus(tierNo1Enabled, tierNo2Enabled, tierNo3Enabled, tierNo4Enabled,
          tierNo5Enabled);
    }
  }

  /**
   * Posts the enabled states to the UI thread and does nothing without an activity; the per-button
   * null checks cover views already unbound by the time the runnable runs.
   */
  private void renderHintStatus(boolean tier1Enabled, boolean tier2Enabled,
                                boolean tier3Enabled, boolean tier4Enabled,
                                boolean tier5Enabled) {
    Activity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> {
        if (tier1Button != null) {
          tier1Button.setEnabled(tier1Enabled);
        }
        if (tier2Button != null) {
          tier2Button.setEnabled(tier2Enabled);
        }
        if (tier3Button != null) {
          tier3Button.setEnabled(tier3Enabled);
        }
        if (tier4Button != null) {
          tier4Button.setEnabled(tier4Enabled);
        }
        if (tier5Button != null) {
          tier5Button.setEnabled(tier5Enabled);
        }
      });
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Activity activity = getActivity();
    View view = inflater.inflate(R.layout.dialog_filter_inventory, container, false);
    this.unbinder = ButterKnife.bind(this, view);
    if (savedInstanceState != null) {
      // When restored from saved state, pop this frame and nothing else will happen
      androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
      if (fragmentManager != null) {
        fragmentManager.popBackStack();
      }
      return view;
    }
    // On API 17 and above, the activity's racingFragmentHost container is blurred behind the
    // dialog at radius 8; older devices get a plain storeBackground colour instead. The activity
    // is dereferenced here without a null check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      ViewGroup blurTarget =
          (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView())
              .findViewById(R.id.racingFragmentHost);
      blurView.setupWith(blurTarget)
          .setBlurAlgorithm(new RenderScriptBlur(getContext()))
          .setBlurRadius(8f)
          .setHasFixedTransformationMatrix(true);
    } else {
      blurView.setBackgroundColor(ContextCompat
          .getColor(inflater.getContext(), R.color.storeBackground));
    }
    // Enabled states come from the inventory and activated or checked states come from the filter,
    // so the two calls touch separate properties and neither undoes the other.
    refreshHintStatus();
    updateUiFromDefinition(definition);
    return view;
  }

  /**
   * Replaces the filter with an empty one, repaints, and sends the empty filter to the target.
   * When the target is not an InventoryFragment, the dialog stays open showing cleared controls.
   */
  @OnClick(R.id.inventoryFilterButtonClear)
  protected void onClearButtonPressed() {
    definition = new InventoryFilterDefinition();
    updateUiFromDefinition(definition);
    Fragment targetFragment = getTargetFragment();
    if (targetFragment instanceof InventoryFragment) {
      ((InventoryFragment) targetFragment).receiveFilterUpdate(definition);
      androidx.fragment.app.FragmentManager fragmentManager = this.getFragmentManager();
      if (fragmentManager != null) {
        fragmentManager.popBackStack();
      }
    }
  }

  /**
   * Sends the same definition object this fragment has been editing; no copy is made here.
   */
  @OnClick(R.id.inventoryFilterButtonApply)
  protected void onApplyButtonPressed() {
    Fragment targetFragment = getTargetFragment();
    if (targetFragment instanceof InventoryFragment) {
      ((InventoryFragment) targetFragment).receiveFilterUpdate(definition);
      androidx.fragment.app.FragmentManager fragmentManager = this.getFragmentManager();
      if (fragmentManager != null) {
        fragmentManager.popBackStack();
      }
    }
  }

  /**
   * Maps the clicked view's id to tier 1–5, or 0 for an unknown id, which changes nothing. The
   * activated state before the click decides the toggle. For example, an inactive tier 3 button
   * calls addTierNo(3), and the repaint then marks it activated. The button's own state is
   * therefore never flipped directly; it always follows the definition.
   */
  @OnClick({R.id.inventoryFilterButtonTier1, R.id.inventoryFilterButtonTier2,
      R.id.inventoryFilterButtonTier3, R.id.inventoryFilterButtonTier4,
      R.id.inventoryFilterButtonTier5})
  protected void onTierButtonPressed(FilterTierButton which) {
    int tierNo =
        which.getId() == R.id.inventoryFilterButtonTier1
            ? 1
            : which.getId() == R.id.inventoryFilterButtonTier2
                ? 2
                : which.getId() == R.id.inventoryFilterButtonTier3
                    ? 3
                    : which.getId() == R.id.inventoryFilterButtonTier4
                        ? 4
                        : which.getId() == R.id.inventoryFilterButtonTier5 ? 5 : 0;
    if (tierNo != 0) {
      if (which.isActivated()) {
        definition.removeTierNo(tierNo);
      } else {
        definition.addTierNo(tierNo);
      }
    }
    Activity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> updateUiFromDefinition(definition));
    }
  }

  /**
   * A CheckBox toggles itself before its click handler runs, so isChecked here is the new state:
   * true adds the category and false removes it. The checkbox already shows the new state, so no
   * repaint is needed afterwards.
   */
  @OnClick({R.id.inventoryFilterCheckBoltons, R.id.inventoryFilterCheckTurbo,
      R.id.inventoryFilterCheckEngine, R.id.inventoryFilterCheckDrivetrain,
      R.id.inventoryFilterCheckBody, R.id.inventoryFilterCheckSuspension,
      R.id.inventoryFilterCheckBrakes, R.id.inventoryFilterCheckEV})
  protected void onCategoryCheckPressed(CheckBox which) {
    InventoryItem.Category category =
        which.getId() == R.id.inventoryFilterCheckBoltons
            ? InventoryItem.Category.BOLTON
            : which.getId() == R.id.inventoryFilterCheckTurbo
                ? InventoryItem.Category.TURBO
                : which.getId() == R.id.inventoryFilterCheckEngine
                    ? InventoryItem.Category.ENGINE
                    : which.getId() == R.id.inventoryFilterCheckDrivetrain
                        ? InventoryItem.Category.DRIVETRAIN
                        : which.getId() == R.id.inventoryFilterCheckBody
                            ? InventoryItem.Category.BODY
                            : which.getId() == R.id.inventoryFilterCheckSuspension
                                ? InventoryItem.Category.SUSPENSION
                                : which.getId() == R.id.inventoryFilterCheckBrakes
                                    ? InventoryItem.Category.BRAKES
                                    : which.getId() == R.id.inventoryFilterCheckEV
                                        ? InventoryItem.Category.EV : null;
    if (category != null) {
      if (which.isChecked()) {
        definition.addCategory(category);
      } else {
        definition.removeCategory(category);
      }
    }
  }

  private void updateUiFromDefinition(InventoryFilterDefinition definition) {
    Set<Integer> tierNos = definition.getTierNos();
    if (tier1Button != null) {
      tier1Button.setActivated(tierNos.contains(1));
    }
    if (tier2Button != null) {
      tier2Button.setActivated(tierNos.contains(2));
    }
    if (tier3Button != null) {
      tier3Button.setActivated(tierNos.contains(3));
    }
    if (tier4Button != null) {
      tier4Button.setActivated(tierNos.contains(4));
    }
    if (tier5Button != null) {
      tier5Button.setActivated(tierNos.contains(5));
    }
    Set<InventoryItem.Category> categories = definition.getCategories();
    if (boltOnsCheckbox != null) {
      boltOnsCheckbox.setChecked(categories.contains(InventoryItem.Category.BOLTON));
    }
    if (turboCheckbox != null) {
      turboCheckbox.setChecked(categories.contains(InventoryItem.Category.TURBO));
    }
    if (engineCheckbox != null) {
      engineCheckbox.setChecked(categories.contains(InventoryItem.Category.ENGINE));
    }
    if (drivetrainCheckbox != null) {
      drivetrainCheckbox.setChecked(categories.contains(InventoryItem.Category.DRIVETRAIN));
    }
    if (bodyCheckbox != null) {
      bodyCheckbox.setChecked(categories.contains(InventoryItem.Category.BODY));
    }
    if (suspensionCheckbox != null) {
      suspensionCheckbox.setChecked(categories.contains(InventoryItem.Category.SUSPENSION));
    }
    if (brakesCheckbox != null) {
      brakesCheckbox.setChecked(categories.contains(InventoryItem.Category.BRAKES));
    }
    if (evCheckbox != null) {
      evCheckbox.setChecked(categories.contains(InventoryItem.Category.EV));
    }
  }

  /**
   * Having a click handler makes the content panel consume its own taps, so they do nothing here.
   */
  @OnClick(R.id.inventoryFilterContentContainer)
  protected void onContentContainerClicked() {
    /* SINK INPUT */
  }

  /**
   * Tapping outside the panel dismisses the dialog without calling receiveFilterUpdate, so the
   * target is not told about any edits.
   */
  @OnClick(R.id.blurOverlay)
  protected void onBlurOverlayClicked() {
    androidx.fragment.app.FragmentManager fragmentManager = this.getFragmentManager();
    if (fragmentManager != null) {
      fragmentManager.popBackStack();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      unbinder.unbind();
    }
  }

  /**
   * Always answers false to the AsyncFlowAwareFragment query, opting this dialog out of async flow
   * presentation.
   */
  @Override
  public boolean doesAllowAsyncFlowPresentation() {
    return false;
  }
}
