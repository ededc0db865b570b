package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.collection.SparseArrayCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.File;
import java.util.List;
import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * Read-only summary of one paddock: title, service status and six vehicle thumbnails, the sixth
 * being the 1v1 slot.
 */
public class PaddockPreview extends FrameLayout
{
  @BindView(R.id.title)
  protected EuroTextView titleLabel;
  @BindView(R.id.statusLabel)
  protected EuroTextView statusLabel;
  @BindView(R.id.statusReadout)
  protected EuroTextView statusReadoutLabel;
  @BindView(R.id.statusReadoutContainer)
  protected ViewGroup statusReadoutContainer;
  @BindViews({ R.id.slot1, R.id.slot2, R.id.slot3, R.id.slot4, R.id.slot5, R.id.slot6 })
  protected List<ImageView> slots;

  @BindView(R.id.slot6Blocked)
  protected IconTextView slot6Blocked;
  @BindView(R.id.slot6Label)
  protected EuroTextView slot1v1Label;

  protected SparseArrayCompat<UUID> slotUuidCache = new SparseArrayCompat<>();

  private boolean is3v3 = false;
  /**
   * Zero-based index of the sixth slot (R.id.slot6), which holds the 1v1 vehicle.
   */
  private static final int slotIndex1v1 = 5;

  public PaddockPreview(Context context)
  {
    this(context, null);
  }

  public PaddockPreview(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public PaddockPreview(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);

    // Inflate the XML layout.
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.lineup_paddock_preview, this);

    // Wire up butterknife.
    ButterKnife.bind(this);

    // Handle custom attributes.
    context.getTheme().obtainStyledAttributes(attrs, R.styleable.PaddockPreview, 0, 0).recycle();
  }

  /**
   * NEEDS_CARS and ready keep the readout white; any status not listed shows as ready.
   */
  public void updateServiceStatus(Paddock paddock)
  {
    Resources resources = getResources();

    int serviceReadout = paddock.getServiceReadout();
    // is3v3 must already be set, since whether the paddock counts as full depends on it.
    Paddock.Status serviceStatus =
        Paddock.serviceReadoutToStatus(serviceReadout, paddock.isFull(is3v3));

    statusReadoutLabel.setText(
        resources.getString(R.string.paddock_status_readout, serviceReadout));

    // Convert the paddock status to string + color.
    int text;
    int color = 0xFFFFFFFF;

    switch (serviceStatus) {
      case NEEDS_CARS:
        text = R.string.paddock_status_not_full;
        break;
      case LIGHT_REPAIRS:
        text = R.string.paddock_status_light_repairs;
        color = 0xFFEEEEEE; // light grey
        break;
      case EXTENSIVE_REPAIRS:
        text = R.string.paddock_status_extensive_repairs;
        color = 0xFFEE9202; // orange
        break;
      case MANDATORY_REPAIRS:
        text = R.string.paddock_status_mandatory_repairs;
        color = 0xFFED0202; // red
        break;
      default:
        text = R.string.paddock_status_ready;
    }

    statusLabel.setText(text);
    statusReadoutLabel.setTextColor(color);
  }

  /**
   * paddock.vehicles needs at least six entries, one per slot; a null entry leaves that slot
   * empty. is3v3 is stored first because both updateServiceStatus and the slot mapping read it.
   */
  public void updateTo(Paddock paddock, RaceDay.Name whichDay, boolean is3v3)
  {
    Resources resources = getResources();

    // Assign 3v3 status before updating the slots below.
    this.is3v3 = is3v3;

    // Update the paddock title.
    titleLabel.setText(resources.getString(R.string.paddock_title, paddock.tier));

    // Update the paddock service status.
    updateServiceStatus(paddock);

    // Update the vehicle slots.
    for (int idx = 0; idx < 6; ++idx) {
      // A vehicle in slot 4 or 5 is hidden if this is 3v3 mode.
      boolean hidden = (is3v3 && (idx == 3 || idx == 4));

      // Handle the special 1v1 slot.
      boolean enabled = true;
      boolean blocked = false;
      // Slot 5 is updated last in this loop, so its blocked state is the one that sticks (see
      // updateSlot).
      if (idx == slotIndex1v1) {
        enabled = !paddock.isVersusDisabled(whichDay);
        blocked = !enabled;
      }

      // In 3v3, slot 2 shows vehicle 3; slots 3 and 4 map to vehicles 4 and 2 but are hidden.
      int canonicalIndex = canonicalIndexToLogicalIndex(is3v3, idx);
      updateSlot(idx, paddock.vehicles.get(canonicalIndex), true, enabled, blocked, hidden);
    }

    // Update visibility of the status labels.
    statusLabel.setVisibility(whichDay == RaceDay.Name.TODAY ? VISIBLE : INVISIBLE);
    // The status readout only applies to today, so other days hide it while keeping its space in
    // the layout.
    statusReadoutContainer.setVisibility(whichDay == RaceDay.Name.TODAY ? VISIBLE : INVISIBLE);
  }

  /**
   * avail is always true from updateTo. Without a GameActivity the slot is left untouched.
   */
  protected void updateSlot(int idx, UUID uuid, boolean avail, boolean enabled, boolean blocked,
      boolean hidden)
  {
    final GameActivity activityFinal = (GameActivity) ChopshopUtils.getActivityFromContext(getContext());
    if (activityFinal == null) {
      return;
    }

    // Update the slot.
    final ImageView slotView = slots.get(idx);

    // Handle hidden views.
    if (hidden) {
      // Returns before the 1v1 label and blocked icon are touched; only slots 3 and 4 can be
      // hidden.
      slotView.setVisibility(GONE);
      return;
    }
    slotView.setVisibility(VISIBLE);

    // Pick the slot background for a filled or empty slot.
    int bg;

    if (uuid != null) {
      // Note: the 1v1 slot has a different background.
      bg = (idx == slotIndex1v1 ?
          R.drawable.lineup_vehicle_slot_1v1_filled_background :
          R.drawable.lineup_vehicle_slot_filled_background);
    }
    else {
      bg = (idx == slotIndex1v1 ?
          R.drawable.lineup_vehicle_slot_1v1_empty_background :
          R.drawable.lineup_vehicle_slot_empty_background);
    }

    // If this is our 1v1 slot, fade its label based on whether the slot is disabled or not.
    if (idx == slotIndex1v1) {
      slot1v1Label.setAlpha(enabled && avail ? 1.0f : 0.5f);

      slot6Blocked.setVisibility(blocked ? VISIBLE : GONE);
      if (blocked) {
        // A blocked 1v1 slot always uses the filled background under the blocked icon, even when
        // empty.
        bg = R.drawable.lineup_vehicle_slot_1v1_filled_background;
      }
    }
    else {
      // Every other slot hides the shared blocked icon, so updating any slot after slot 5 would
      // clear it.
      slot6Blocked.setVisibility(GONE);
    }

    slotView.setBackgroundResource(bg);
    // Disabled, unavailable or blocked slots are drawn at half opacity.
    slotView.setAlpha(!enabled || !avail || blocked ? 0.5f : 1.0f);

    // A null media UUID means load nothing.
    if (uuid == null) {
      // Forgetting the UUID makes the next non-null UUID load again.
      slotUuidCache.remove(idx);
      slotView.setImageResource(0);
    }
    else if (!uuid.equals(slotUuidCache.get(idx))) {
      // Load the appropriate image.
      ServerPlayer player = activityFinal.getActivePlayer();
      // Without a player the cache is left unchanged, so the next call tries again.
      if (player == null) {
        return;
      }

      // Save an entry for this image in our UUID cache.
      slotUuidCache.put(idx, uuid);

      // Load the thumbnail asynchronously.
      ImageProvider.getImageAsync(activityFinal, player.cid, uuid, ImageProvider.MediaScale.THUMBNAIL_SMALL,
          true, (CSImage image) -> {
            // Nothing loaded, or the activity can no longer be used by Glide.
            if (image == null || !ChopshopUtils.validGlideActivityContext(activityFinal)) {
              // The UUID stays cached even when nothing loads, so it is not requested again until
              // the slot gets a different UUID.
              return;
            }

            // The callback may arrive off the main thread, while Glide must start the load on it.
            activityFinal.runOnUiThread(() -> {
              // Skip the image if the slot has since been given another vehicle or emptied.
              if (!uuid.equals(slotUuidCache.get(idx))) {
                return;
              }
              // NOTE: We're using bitmaps (hardware bitmaps on P+!) so don't allow the GPU to mess with them.
              final RequestOptions options = new RequestOptions().disallowHardwareConfig();
              Glide.with(activityFinal).load(new File(image.mediaPath)).apply(options).into(slotView);
            });
          });
    }
  }

  /**
   * Maps a slot position to an index in paddock.vehicles. Only 3v3 changes anything: 2 to 3, 3 to
   * 4, 4 to 2; slots 0, 1 and 5 map to themselves.
   */
  private int canonicalIndexToLogicalIndex(boolean is3v3, int canonicalIndex)
  {
    int logicalIndex = canonicalIndex;
    if (is3v3) {
      if (canonicalIndex == 4) {
        logicalIndex = 2;
      }
      else if (canonicalIndex == 2) {
        logicalIndex = 3;
      }
      else if (canonicalIndex == 3) {
        logicalIndex = 4;
      }
    }
    return logicalIndex;
  }
}
