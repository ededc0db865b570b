/*
 * Shows one paddock as a card with six vehicle slots, a status readout, a star rating and a power
 * bar, and passes button and slot events to a weakly held Delegate. updateTo fills the whole card
 * from a Paddock and a race day, and stores the paddock id, the 3v3 flag and the day so that later
 * rebuilds can use them. updateTransients refills the slots and the power bar and also runs again
 * whenever GarageState notifies this view, which it registers for on construction. Slots are held
 * in canonical order, slot1 to slot6, and in 3v3 mode their indices are remapped to logical
 * paddock positions before being used to read paddock.vehicles or being handed to the delegate.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.joanzapata.iconify.widget.IconTextView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * Acts as the delegate for each of its six slots and as a GarageState holder, so it receives both
 * per-slot clicks and garage-wide change notifications.
 */
public class PaddockManagementView extends ConstraintLayout implements PaddockManagementViewSlot.Delegate,
        GarageState.GarageStateChangeHolder {
   
   /**
    * Canonical index of slot6, the 1v1 slot. The 3v3 remap never touches it, so it is the same
    * canonical and logical index. Its release and versus flags follow the paddock's versus state,
    * it never shows the tip, and its vehicle supplies the base power for the power limit.
    */
   private static final int slotIndex1v1 = 5;
   
   /**
    * Weak, so this view does not keep its delegate alive. getDelegate yields null when it is unset
    * or has been collected, and each event handler then drops the event or returns 0.
    */
   protected WeakReference<Delegate> delegate;
   
   /**
    * Set by updateTo. It decides whether canonicalIndexToLogicalIndex remaps indices and which
    * fullness rule updateServiceStatus passes to Paddock.isFull.
    */
   protected boolean isDisplaying3v3Slots;
   /**
    * Kept so that onUndefinedStateChange can rebuild the transients for the same day that updateTo
    * last used.
    */
   RaceDay.Name     lastRaceDay;
   
   /**
    * Id of the paddock last shown by updateTo, used to look the paddock up again in PaddockState
    * after a garage change.
    */
   protected int paddockId;
   
   @BindView(R.id.title)               protected EuroTextView titleLabel;
   @BindView(R.id.statusLabel)         protected EuroTextView statusLabel;
   @BindView(R.id.statusReadout)       protected EuroTextView statusReadoutLabel;
   @BindView(R.id.switchTierButton)    protected EuroButton   switchTierButton;
   @BindView(R.id.progressBarLabel)    protected EuroTextView progressBarLabel;
   @BindView(R.id.powerStarLabel)      protected IconTextView powerStarsLabel;
   @BindView(R.id.clearPaddockButton)  protected EuroButton   clearPaddockButton;
   @BindView(R.id.progressBar)         protected View         progressBarBlackout;
   /**
    * Hidden entirely in 3v3 mode; the slots inside it stay in the slots list and are still
    * updated.
    */
   @BindView(R.id.row2Group)           protected Group        row2Group;
   @BindView(R.id.collapseActionView)  protected LinearLayout collapseActionContainer;
   @BindView(R.id.collapseTopArea)     protected View         collapseAreaTop;
   @BindView(R.id.statusReadoutGroup)  protected Group        statusGroup;
   /**
    * The position in this list is the canonical slot index used throughout: slot1 is 0 and slot6
    * is 5.
    */
   @BindViews({R.id.slot1, R.id.slot2, R.id.slot3, R.id.slot4, R.id.slot5, R.id.slot6}) protected List<PaddockManagementViewSlot> slots;
   
   @SuppressWarnings("UnusedDeclaration")
   public PaddockManagementView(Context context) {
      
      this(context, null);
      
   }
   
   @SuppressWarnings("UnusedDeclaration")
   public PaddockManagementView(Context context, AttributeSet attrs) {
      
      this(context, attrs, 0);
      
   }
   
   public PaddockManagementView(Context context, AttributeSet attrs, int defStyleAttr) {
      
      super(context, attrs, defStyleAttr);
      
      LayoutInflater inflater = LayoutInflater.from(context);
      // Inflating into this view must happen before ButterKnife.bind, because binding looks up the
      // ids inside the inflated layout.
      inflater.inflate(R.layout.lineup_paddock_view, this);
      ButterKnife.bind(this);
      
      TypedArray styleSet = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PaddockManagementView, 0, 0);
      
      // Style the elements in the view.
      
      int slotIndex = 0;
      // Each slot reports back to this view. Odd canonical indices 1, 3 and 5 take the right-side
      // layout, so the 1v1 slot at 5 is right-sided as well.
      for (PaddockManagementViewSlot slot : this.slots) {
         
         // Assign delegate.
         
         slot.setDelegate(this);
         
         // Every second slot uses the right-side layout.
         
         if (slotIndex % 2 != 0) {
            
            slot.transformToRightSideLayout();
            
         }
         
         // Mark the 1v1 slot.
         
         slot.setIs1v1Slot(slotIndex == PaddockManagementView.slotIndex1v1);
         
         slotIndex++;
         
      }
      
      // Returns the TypedArray to the framework. The GarageState registration that follows means
      // garage changes can trigger updateTransients even before updateTo has set paddockId.
      styleSet.recycle();
      
      // Add the background.
      
      this.setBackgroundResource(R.drawable.lineup_paddock_background);
      
      // Request updates on state changes.
      
      GarageState.getInstance().registerHolder(this);
   
   }
   
   public int getPaddockId() {
   
      return this.paddockId;
   
   }
   
   // Externals.
   
   public void setDelegate(PaddockManagementView.Delegate delegate) {
   
      this.delegate = new WeakReference<>(delegate);
   
   }
   
   /**
    * Passes the same dimension values to every slot unchanged.
    */
   public void setResponsiveDimension(int status, int bitsPerPixel, int pixels) {
      
      for (PaddockManagementViewSlot slot : this.slots) {
         
         slot.setResponsiveDimension(status, bitsPerPixel, pixels);
         
      }
      
   }
   
   /**
    * Used only for the current day. The readout is turned into a status together with the
    * paddock's fullness, which depends on isDisplaying3v3Slots, so that flag must be set first;
    * updateTo sets it before calling here.
    */
   public void updateServiceStatus(Paddock paddock) {
      
      Resources res = this.getResources();
      
      int serviceReadout = paddock.getServiceReadout();
      
      Paddock.Status status = Paddock.serviceReadoutToStatus(serviceReadout, paddock.isFull(this.isDisplaying3v3Slots));
      
      this.statusReadoutLabel.setText(res.getString(R.string.paddock_status_readout, serviceReadout));
      
      int statusLabel;
      int statusColour = Color.WHITE;
      
      // Mandatory repairs are shown in red, extensive repairs in orange and light repairs in light
      // grey. Needing cars and any other status keep the white readout.
      switch (status) {
         
         case NEEDS_CARS:
            statusLabel = R.string.paddock_status_not_full;
            break;
         
         case MANDATORY_REPAIRS:
            statusLabel = R.string.paddock_status_mandatory_repairs;
            statusColour = 0xffed0202;
            break;
         
         case EXTENSIVE_REPAIRS:
            statusLabel = R.string.paddock_status_extensive_repairs;
            statusColour = 0xffee9202;
            break;
         
         case LIGHT_REPAIRS:
            statusLabel = R.string.paddock_status_light_repairs;
            statusColour = 0xffeeeeee;
            break;
         
         default:
            statusLabel = R.string.paddock_status_ready;
            break;
      
      }
      
      this.statusLabel.setText(statusLabel);
      this.statusReadoutLabel.setTextColor(statusColour);
      
      // Switching tier is allowed only once the readout reaches 100. For example, 99 leaves the
      // button disabled and 100 enables it.
      this.switchTierButton.setEnabledTouchable(serviceReadout >= 100);
      
   }
   
   public void updateTo(Paddock paddock, int collapseMode, RaceDay.Name day,
                        boolean displayAsThreeVersusThree, boolean showAngieTip) {
      
      Resources res = this.getResources();
      
      // Show/hide the switch tier button.
      
      this.switchTierButton.setVisibility((collapseMode < 5) ? View.VISIBLE : View.INVISIBLE);
      
      this.paddockId = paddock.id;
      this.isDisplaying3v3Slots = displayAsThreeVersusThree;
      this.lastRaceDay = day;
      
      // Base the header colour on the tier.
      int headerColour;
      // Tiers 2 to 5 each get their own dark header tint. Any other tier falls back to dark grey.
      switch (paddock.tier) {
         
         case 2:
            headerColour = 0xff062608;
            break;
         
         case 3:
            headerColour = 0xff07102e;
            break;
         
         case 4:
            headerColour = 0xff25072b;
            break;
         
         case 5:
            headerColour = 0xff26230a;
            break;
         
         default:
            headerColour = 0xff212121;
            break;
         
      }
      
      for (PaddockManagementViewSlot slot : this.slots) {
         
         slot.setHeaderColour(headerColour);
         // Each slot's day comes from paddock.isToday(), not from the day argument passed to this
         // method.
         slot.setRaceDay((paddock.isToday()) ? RaceDay.Name.TODAY : RaceDay.Name.TOMORROW);
         
      }
      
      this.row2Group.setVisibility((displayAsThreeVersusThree) ? View.GONE : View.VISIBLE);
      
      // Set UI state, and remove visibility depending on the day.
      
      this.titleLabel.setText(res.getString(R.string.paddock_title, paddock.tier));
      
      // Only today's paddock runs the status update. For any other day the switch tier button is
      // simply enabled, whatever the readout.
      if (day == RaceDay.Name.TODAY) {
         
         this.updateServiceStatus(paddock);
         
      } else {
         
         this.switchTierButton.setEnabledTouchable(true);
         
      }
      
      // The star count is the level plus one, built from repeated icon tokens. For example, level
      // 2 gives three {fa-star} tokens, so three stars.
      this.powerStarsLabel.setText(TextUtils.join("", Collections.nCopies(paddock.getLevel() + 1, "{fa-star}")));
      
      // Runs after the visibility of switchTierButton is set, because it reads that visibility to
      // choose whether the clear button is shown.
      this.updateTransients(paddock, day, showAngieTip);
      
      // Collapse mode 1 removes both collapse controls; every other mode shows them.
      this.collapseActionContainer.setVisibility((collapseMode == 1) ? View.GONE : View.VISIBLE);
      this.collapseAreaTop.setVisibility((collapseMode == 1) ? View.GONE : View.VISIBLE);
      
      // INVISIBLE rather than GONE, so the header keeps its layout whether or not the status is
      // shown.
      this.statusGroup.setVisibility((day == RaceDay.Name.TODAY) ? View.VISIBLE : View.INVISIBLE);
      
   }
   
   public void onRaceDayChanged() {
      
      for (PaddockManagementViewSlot slot : this.slots) {
         
         slot.onRaceDayChanged();
         
      }
      
   }
   
   /**
    * Walks the six slots in canonical order. It fills each slot from the vehicle at that slot's
    * logical position, adds up the vehicles' stats into usedPower, and then sizes the power bar
    * against the paddock's limit and decides whether the clear button is shown.
    */
   protected void updateTransients(Paddock paddock, RaceDay.Name day, boolean showAngieTip) {
      
      RacingState racingState = RacingState.getInstance();
      Resources res = this.getResources();
      
      // Update power bar.
      
      BigDecimal usedPower = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_EVEN);
      boolean hasAnyCars = false;
      GarageItem centreVehicle = null;
      
      for (int slotIndex = 0; slotIndex < 6; slotIndex++) {
         
         // In 3v3 mode, for example, canonical slot 4 reads paddock.vehicles.get(2), while slots
         // 0, 1 and 5 read their own positions.
         int logicalSlot = this.canonicalIndexToLogicalIndex(slotIndex);
         UUID uuid = paddock.vehicles.get(logicalSlot);
         GarageItem item = null;
         
         if (uuid != null) {
            
            hasAnyCars = true;
            
            // A non-null uuid is taken to resolve to a garage item; the result is used without a
            // null check.
            item = GarageState.getInstance().getItem(uuid);
            
            // Vehicles with versus-exchanged gained stats count only their base stats.
   
            if (item.isVersusExchangedGained(RaceDay.Name.TODAY)) {
               
               usedPower = usedPower.add(item.getSpec().accelerationBaseStat)
                                  .add(item.getSpec().topSpeedBaseStat)
                                  .add(item.getSpec().handlingBaseStat);
               
            } else {
               
               usedPower = usedPower.add(item.getSpec().getAccelerationStat())
                                  .add(item.getSpec().getSpeedStat())
                                  .add(item.getSpec().getHandlingStat());
               
            }
            
         }
         
         // Fetch flags for showing versus stuff.
   
         boolean showRelease, showVersusLabel;
         
         // For the 1v1 slot exactly one of release and the versus label is shown, chosen by
         // whether versus is disabled that day. Every other slot always shows release and never
         // the label.
         if (slotIndex == PaddockManagementView.slotIndex1v1) {
            
            showRelease = !paddock.isVersusDisabled(day);
            showVersusLabel = paddock.isVersusDisabled(day);
            
         } else {
            
            showRelease = true;
            showVersusLabel = false;
            
         }
         
         this.updateSlot(slotIndex,
                         item,
                         true,
                         showRelease,
                         showVersusLabel,
                         showAngieTip && slotIndex != PaddockManagementView.slotIndex1v1 && item == null);
         
         if (slotIndex == PaddockManagementView.slotIndex1v1) {
            
            centreVehicle = item;
            
         }
         
      }
      
      BigDecimal basePower;
      
      // With no vehicle in the 1v1 slot, zero is passed as the base power to the limit
      // calculation.
      if (centreVehicle != null) {
         
         basePower = centreVehicle.getSpec().getBasePower();
         
      } else {
         
         basePower = BigDecimal.ZERO;
         
      }
      
      BigDecimal availPower = racingState.getPaddockPowerLimit(paddock.tier, paddock.getLevel(), basePower);
      // percent is the share of the bar still blacked out. For example, 30 used of 120 available
      // gives 1 - 0.25 = 0.75 of the width covered.
      float percent = 1f - (usedPower.floatValue() / availPower.floatValue());
      
      // Cast to the ConstraintLayout params so that the percent width can be set. Setting the
      // params again makes the bar lay itself out anew.
      ConstraintLayout.LayoutParams params = (LayoutParams) this.progressBarBlackout.getLayoutParams();
      params.matchConstraintPercentWidth = percent;
      this.progressBarBlackout.setLayoutParams(params);
      
      // usedPower starts at scale 2, and BigDecimal.add keeps the larger scale, so the label shows
      // at least two decimals, for example "0.00" when the paddock is empty.
      this.progressBarLabel.setText(res.getString(R.string.paddock_power_label,
                                                  usedPower.toString(),
                                                  availPower.toString()));
      
      // Hide the clear button while the switch tier button is shown.
      
      if (this.switchTierButton.getVisibility() == View.VISIBLE) {
         
         this.clearPaddockButton.setVisibility(View.GONE);
         
      } else {
         
         this.clearPaddockButton.setVisibility((hasAnyCars) ? View.VISIBLE : View.GONE);
         
      }
      
   }
   
   /**
    * slot is a canonical index into slots. Returns without touching the slot when no activity is
    * found from the view's context.
    */
   protected void updateSlot(int slot, GarageItem item, boolean allowThumbnail, boolean showRelease, boolean showVersusLabel, boolean angieHasButtonNext) {
      
      GameActivity activity = (GameActivity) ChopshopUtils.getActivityFromContext(this.getContext());
      if (activity == null) {
         
         return;
         
      }
      
      PaddockManagementViewSlot viewSlot = this.slots.get(slot);
      viewSlot.updateTo(item, allowThumbnail, showRelease, showVersusLabel, angieHasButtonNext);
      // Nitrous is refreshed after the slot's content, so it reflects the item just set.
      viewSlot.updateNitrous();
      
   }
   
   /**
    * Refreshes nitrous on every slot without reading the paddock again.
    */
   public void onNitrousInvalidated() {
      
      for (PaddockManagementViewSlot slot : this.slots) {
         
         slot.updateNitrous();
         
      }
      
   }
   
   // Event handling.
   
   @OnClick(R.id.switchTierButton)
   protected void onSwitchTierButtonClicked() {
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         delegate.managementViewSwitchTierClicked(this);
         
      }
      
   }
   
   @OnClick(R.id.clearPaddockButton)
   protected void onClearTierButtonClicked() {
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         delegate.managementViewClearTierClicked(this);
         
      }
      
   }
   
   /**
    * Both the collapse action view and the top area lead to the same shrink event.
    */
   @OnClick({R.id.collapseActionView, R.id.collapseTopArea})
   protected void onShrinkViewButtonClicked() {
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         delegate.managementViewShrinkButtonClicked(this);
         
      }
      
   }
   
   // Housekeeping.
   
   private Delegate getDelegate() {
      
      if (this.delegate != null) {
         
         return this.delegate.get();
         
      }
      
      return null;
      
   }
   
   private int slotViewToIndex(PaddockManagementViewSlot view) {
      
      // indexOf gives the canonical position (-1 for a view not in the list, which then passes
      // through unchanged), which is then turned into the logical index the delegate expects.
      return this.canonicalIndexToLogicalIndex(this.slots.indexOf(view));
      
   }
   
   private int canonicalIndexToLogicalIndex(int index) {
      
      // Outside 3v3 mode every index maps to itself. Inside it only 2, 3 and 4 move, so 0, 1 and 5
      // stay fixed.
      if (this.isDisplaying3v3Slots) {
         
         // Displaying on a 3v3 layout is conceptual: The slots will still be there, even if they don't show on
         // the UI. The remapped indices are as follows:
         //
         // Canonical Index 4 -> Logical Index 2
         // Canonical Index 2 -> Logical Index 3
         // Canonical Index 3 -> Logical Index 4
         
         if (index == 4) {
            
            return 2;
            
         } else if (index == 2) {
            
            return 3;
            
         } else if (index == 3) {
            
            return 4;
            
         }
         
      }
      
      return index;
      
   }
   
   // Implementation of PaddockManagementViewSlot delegate methods.
   
   public void paddockSlotAddVehicleClicked(PaddockManagementViewSlot slot) {
      
      // Every slot callback converts the slot view into a logical index before calling the
      // delegate, so the delegate always works in paddock positions rather than view order.
      int index = this.slotViewToIndex(slot);
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         delegate.managementViewAddVehicleClicked(this, index);
         
      }
      
   }
   
   public void paddockSlotSwitchVehicleClicked(PaddockManagementViewSlot slot) {
      
      int index = this.slotViewToIndex(slot);
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         delegate.managementViewSwitchVehicleClicked(this, index);
         
      }
      
   }
   
   public void paddockSlotSwitchTyresClicked(PaddockManagementViewSlot slot) {
      
      int index = this.slotViewToIndex(slot);
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         delegate.managementViewSwitchTyresClicked(this, index);
         
      }
      
   }
   
   public void paddockSlotDidIncrementNitrous(PaddockManagementViewSlot slot) {
      
      int index = this.slotViewToIndex(slot);
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         delegate.managementViewDidIncrementNitrous(this, index);
         
      }
      
   }
   
   public void paddockSlotDidDecrementNitrous(PaddockManagementViewSlot slot) {
      
      int index= this.slotViewToIndex(slot);
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         delegate.managementViewDidDecrementNitrous(this, index);
         
      }
      
   }
   
   /**
    * Without a delegate the count falls back to 0, and so do the maximum and minimum below.
    */
   public int paddockSlotNitrousCountForIndex(PaddockManagementViewSlot slot) {
      
      int index = this.slotViewToIndex(slot);
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         return delegate.managementViewNitrousCountForIndex(this, index);
         
      }
      
      return 0;
      
   }
   
   public int paddockSlotNitrousMaximumForIndex(PaddockManagementViewSlot slot) {
      
      int index = this.slotViewToIndex(slot);
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         return delegate.managementViewNitrousMaximumForIndex(this, index);
         
      }
      
      return 0;
      
   }
   
   public int paddockSlotNitrousMinimumForIndex(PaddockManagementViewSlot slot) {
      
      int index = this.slotViewToIndex(slot);
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         return delegate.managementViewNitrousMinimumForIndex(this, index);
         
      }
      
      return 0;
      
   }
   
   public void paddockSlotThumbnailClicked(PaddockManagementViewSlot slot, View view) {
      
      int index = this.slotViewToIndex(slot);
      
      Delegate delegate = this.getDelegate();
      if (delegate != null) {
         
         delegate.managementViewThumbnailClicked(this, index, view);
         
      }
      
   }
   
   // Housekeeping.
   
   @Override
   public void onUndefinedStateChange() {
      
      // Rebuild the transient state on garage state changes.
      
      this.post(() -> {
         
         // Runs later from the view's message queue and reads paddockId and lastRaceDay as they
         // are at that time. If the paddock is no longer found, nothing is rebuilt.
         Paddock paddock = PaddockState.getInstance().getPaddockById(paddockId);
         if (paddock != null) {
            
            TutorialState tutorialState = TutorialState.getInstance();
            // Here the tip flag is worked out from the tutorial instead of being passed in: it is
            // on while a tutorial exists and its matchmaking race step is not complete.
            boolean overlayUpgrade =
                    tutorialState.tutorialIsPresent() && !tutorialState.isTutorialStepComplete(TutorialState.TutorialStep.MATCHMAKING_RACE);
            
            // Only the slots, the power bar and the clear button are rebuilt. The title, header
            // colour, stars and status keep the values from the last updateTo.
            this.updateTransients(paddock, this.lastRaceDay, overlayUpgrade);
            
         }
         
      });
      
   }
   
   // Interface.
   
   public interface Delegate {
      
      /**
       * Each index argument below is a logical paddock position, already remapped when the view
       * shows the 3v3 layout.
       */
      void managementViewSwitchTierClicked(PaddockManagementView view);
      void managementViewClearTierClicked(PaddockManagementView view);
      void managementViewShrinkButtonClicked(PaddockManagementView view);
      void managementViewAddVehicleClicked(PaddockManagementView view, int index);
      void managementViewSwitchVehicleClicked(PaddockManagementView view, int index);
      void managementViewSwitchTyresClicked(PaddockManagementView view, int index);
      void managementViewDidIncrementNitrous(PaddockManagementView view, int index);
      void managementViewDidDecrementNitrous(PaddockManagementView view, int index);
      int managementViewNitrousCountForIndex(PaddockManagementView view, int index);
      int managementViewNitrousMaximumForIndex(PaddockManagementView view, int index);
      int managementViewNitrousMinimumForIndex(PaddockManagementView view, int index);
      void managementViewThumbnailClicked(PaddockManagementView view, int index, View sender);
      
   }
   
}
