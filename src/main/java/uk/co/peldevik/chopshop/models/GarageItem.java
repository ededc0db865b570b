/*
 * Models one captured vehicle in a garage: its identity, make and model, value, visibility flags,
 * reward, exchange and sleeper state, plus optional spec, racing and process sub-objects. Items
 * come from server JSON through fromServerCapture or receiveJsonStore, which derives the capture
 * state from the hidden flag and whether a value is present. getJsonStore writes the same keys
 * back, so a stored item round-trips. updateFromModel refreshes an existing item in place from a
 * newer copy. canSell and mayShareToTimeline combine local fields with the PaddockState and
 * RacingState singletons, so their answers can change while this object stays the same.
 */
package uk.co.peldevik.chopshop.models;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.state.management.PersistableState;

public class GarageItem implements Serializable, PersistableState {

	private static final long serialVersionUID = 7350939833899759702L;

	// Client/Local Use

	private ActionState actionState = ActionState.IDLE;
	/**
	 * Local UI state, like actionState; getJsonStore does not write it and updateFromModel does
	 * not copy it.
	 */
	private PreloadState preloadState = PreloadState.IDLE;
	
	// Base

	private int garageID;
	private int playerID;
	
	/**
	 * updateFromModel never changes captureID or uuid; uuid is also the key for image lookups and
	 * the paddock check.
	 */
	private long captureID;
	private UUID uuid;
	private int makeID, bodyTypeId, altBodyTypeId;

	// Model

	private int gModelId;
	private String modelName;

	// Value

	private Long value;

	/**
	 * Held in milliseconds but written to JSON as whole seconds, so the sub-second part is dropped
	 * on write.
	 */
	private Date date,
			valuedDate;

	// State / Meta

	private CaptureState captureState;
	
	private boolean delegated;
	private String delegatedReason;
	private boolean hidden;
	private String hiddenReason;

	/**
	 * Together with rewardTaskId, this flag decides isUnclaimedReward.
	 */
	private boolean unread;
	
	private boolean locked;
	
	// Tasks

	private int rewardTaskId;

	// Model years

	private Integer modelYearStart,
			modelYearEnd;

	// Sleeper state

	private int sleeperState;

	// Storage status

	private int exchangeState;
	/**
	 * When exchangeState is 0, isVersusExchanged returns false; the values 2 and 1 select the
	 * gained and lost variants, and exchangeEnd is compared with race-day ids.
	 */
	private int exchangeEnd;

	// Utils

	private boolean requiresSaleConfirmation;
	private boolean hasRequestedRecheck;

	// Sale Information

	private int refundCreditsValue;

	// Specs

	private int tuningStage;
	private GarageItemSpec spec;
	private GarageItemRacing racing;

	// Process

	private GarageItemProcessState processState;

	// Empty constructor
	public GarageItem() {
		
	}

	/**
	 * Sets only the core fields; gModelId, the sleeper, exchange and sale fields, and spec, racing
	 * and process keep their defaults of zero, false or null.
	 */
	public GarageItem(int garageId, int ownerId, long captureId, UUID uuid, int modelMakeId, int modelTypeId, int modelAltTypeId, String modelName, Long value, Date captureDate, Date valuedDate, CaptureState captureState, boolean delegated, String delegationReason, boolean hidden, String hiddenReason, boolean unread, boolean locked, int rewardTaskId, Integer modelYearStart, Integer modelYearEnd) {
		this();
		this.garageID = garageId;
		this.playerID = ownerId;

		this.captureID = captureId;
		this.uuid = uuid;

		this.makeID = modelMakeId;
		this.bodyTypeId = modelTypeId;
		this.altBodyTypeId = modelAltTypeId;
		this.modelName = modelName;

		this.value = value;
		this.date = captureDate;
		this.valuedDate = valuedDate;

		this.captureState = captureState;

		this.delegated = delegated;
		this.delegatedReason = delegationReason;
		this.hidden = hidden;
		this.hiddenReason = hiddenReason;
		this.unread = unread;

		this.locked = locked;
		
		this.rewardTaskId = rewardTaskId;
		
		this.modelYearStart = modelYearStart;
		this.modelYearEnd = modelYearEnd;
	}

	/**
	 * The last argument is true only for CAPTURED_PRICED and CAPTURED_UNPRICED; CAPTURED_HIDDEN
	 * and any other state pass false.
	 */
	public CSImage getImage(Context context, ImageProvider.MediaScale scale) {
		return ImageProvider.getImage(context, this.playerID, this.uuid, scale, this.captureState == CaptureState.CAPTURED_PRICED || this.captureState == CaptureState.CAPTURED_UNPRICED);
	}
	
	public void getImageAsync(Context context, ImageProvider.MediaScale scale, ImageProvider.Callback callback) {
		ImageProvider.getImageAsync(context, this.playerID, this.uuid, scale, this.captureState == CaptureState.CAPTURED_PRICED || this.captureState == CaptureState.CAPTURED_UNPRICED, callback);
	}

	/**
	 * garageId and ownerId are set first, and receiveJsonStore overwrites them only when the JSON
	 * has non-null garageId or playerId keys, because isNull is also true for absent keys.
	 */
	public static GarageItem fromServerCapture(int garageId, int ownerId, JSONObject captureData) throws JSONException {
		GarageItem model = new GarageItem();
		model.garageID = garageId;
		model.playerID = ownerId;
		model.receiveJsonStore(captureData);

		return model;
	}

	/**
	 * Copies every server-derived field but keeps captureID, uuid, playerID, the capture date and
	 * the local action and preload states. spec and racing are updated in place when both sides
	 * have one, created when only the model has one, and dropped when only this item has one.
	 */
	public void updateFromModel(GarageItem model) {
		this.garageID = model.garageID;
		this.makeID = model.makeID;
		this.bodyTypeId = model.bodyTypeId;
		this.altBodyTypeId = model.altBodyTypeId;

		this.gModelId = model.gModelId;
		this.modelName = model.modelName;

		this.valuedDate = model.valuedDate;
		this.value = model.value;

		this.captureState = model.captureState;

		this.delegated = model.delegated;
		this.delegatedReason = model.delegatedReason;
		this.hidden = model.hidden;
		this.hiddenReason = model.hiddenReason;
		this.unread = model.unread;

		this.locked = model.locked;

		this.rewardTaskId = model.rewardTaskId;

		this.modelYearStart = model.modelYearStart;
		this.modelYearEnd = model.modelYearEnd;

		this.sleeperState = model.sleeperState;

		this.exchangeState = model.exchangeState;
		this.exchangeEnd = model.exchangeEnd;

		this.requiresSaleConfirmation = model.requiresSaleConfirmation;
		this.hasRequestedRecheck = model.hasRequestedRecheck;

		this.refundCreditsValue = model.refundCreditsValue;
		this.tuningStage = model.tuningStage;

		if (this.spec != null && model.spec != null) this.spec.updateFromModel(model.spec);
		else if (this.spec == null && model.spec != null) {
			this.spec = new GarageItemSpec();
			this.spec.updateFromModel(model.spec);
		} else if (this.spec != null && model.spec == null) this.spec = null;

		if (this.racing != null && model.racing != null) this.racing.updateFromModel(model.racing);
		else if (this.racing == null && model.racing != null) {
			this.racing = new GarageItemRacing();
			this.racing.updateFromModel(model.racing);
		} else if (this.racing != null && model.racing == null) this.racing = null;

		this.processState = model.processState;
	}

	public void invalidate() {
		GarageState.getInstance().itemDidInvalidate(this);
	}

	public UUID getUuid() {
		return this.uuid;
	}

	public long getCaptureID() {
		return this.captureID;
	}

	public int getGlobalModelId() {
		return this.gModelId;
	}
	
	public String getModelName() {
		return this.modelName;
	}
	
	public int getMakeId() {
		return this.makeID;
	}

	public boolean isUnread() {
		return this.unread;
	}

	public GarageItem setUnread(boolean unread) {
		this.unread = unread;
		return this;
	}

	public Long getValue() {
		return this.value;
	}

	public CaptureState getCaptureState() {
		return this.captureState;
	}

	/**
	 * CAPTURED_HIDDEN counts as server-backed here, although getImage passes false for it.
	 */
	public boolean hasServerBacking() {
		return (this.captureState == CaptureState.CAPTURED_PRICED || this.captureState == CaptureState.CAPTURED_UNPRICED || this.captureState == CaptureState.CAPTURED_HIDDEN);
	}

	public String getDelegatedReason() {
		return this.delegatedReason;
	}

	public String getHiddenReason() {
		return this.hiddenReason;
	}

	public int getOwner() {
		return this.playerID;
	}

	public Date getDate() {
		return this.date;
	}

	public Date getValuedDate() {
		return this.valuedDate;
	}

	public ActionState getActionState() {
		return this.actionState;
	}
	
	public PreloadState getPreloadState() {
		return this.preloadState;
	}

	public boolean isDelegated() {
		return this.delegated;
	}

	public boolean isLocked() {
		return this.locked;
	}
	
	// A priced vehicle without a spec is never in the paddock; otherwise the paddock state decides
	public boolean isInPaddock() {
		if (this.spec == null && this.value != null) return false; // Priced, no spec
		return PaddockState.getInstance().vehicleIsInPaddock(this.uuid);
	}

	public boolean requiresSaleConfirmation() {
		return this.requiresSaleConfirmation;
	}

	public GarageItemProcessState getProcessState() {
		return this.processState;
	}

	public int getRefundMarketOfferCreditValue() {
		return this.refundCreditsValue;
	}

	/**
	 * Returns false when there is no process state at all.
	 */
	public boolean isInTutorialDelay() {
		return (this.processState != null && this.processState.key == GarageItemProcessState.Key.TUTORIAL);
	}
	
	public boolean mayShareToTimeline() {
		if (this.getCaptureState() != CaptureState.CAPTURED_PRICED) return false; // Cant share this item
		if (this.isUnclaimedReward()) return false; // We have an unclaimed reward attached to this item
		if (this.isVersusExchanged(RaceDay.Name.TODAY)) return false; // This item has been exchanged away
		// A valuedDate that is null or has a time of zero or less is treated as unset.
		Date itemDate = this.getValuedDate();
		if (itemDate == null || itemDate.getTime() <= 0) itemDate = this.getDate(); // Fall back to the capture date
		// The cutoff is now minus 43200 seconds, so an item valued 11 hours ago passes and one
		// valued 13 hours ago does not.
		return itemDate.after(GarageItem.getTimelineShareDateCutoff()); // The item was valued less than 12 hours ago
	}
	
	/**
	 * Every check runs before any early return, so the paddock and racing-state lookups happen
	 * even for unpriced items. The item can be sold only when it is priced, unlocked, not an
	 * unclaimed reward, not in the paddock and not exchanged for today.
	 */
	public boolean canSell() {
		boolean priced = (this.getCaptureState() == CaptureState.CAPTURED_PRICED);
		boolean locked = this.isLocked();
		boolean unclaimedReward = this.isUnclaimedReward();
		boolean inVehicles = this.isInPaddock();
		boolean isVersusExchanged = this.isVersusExchanged(RaceDay.Name.TODAY);
		
		if (!priced) return false;
		if (locked) return false;
		// Unclaimed reward - don't allow sale
		if (unclaimedReward) return false;
		if (inVehicles) return false;
		if (isVersusExchanged) return false;
		
		return true;
	}
	
	public int getRewardTaskId() {
		return this.rewardTaskId;
	}
	
    public boolean isUnreadSleeper() {
        return this.sleeperState == 1;
    }

    /**
     * Sets sleeperState to 2, so isUnreadSleeper, which tests for 1, now returns false; returns
     * this for chaining.
     */
    public GarageItem markReadSleeper() {
        this.sleeperState = 2;
        return this;
    }

    /**
     * A null day is treated as TODAY, and TOMORROW compares against the active race-day id plus
     * one. With active day 40 and exchangeEnd 40, TODAY gives true and TOMORROW gives false,
     * because 40 < 41.
     */
    public boolean isVersusExchanged(RaceDay.Name targetDay) {
		if (this.exchangeState == 0) return false;
        RaceDay.Name actualDay = (targetDay != null ? targetDay : RaceDay.Name.TODAY);
        
        RacingState state = RacingState.getInstance();
        int activeRaceDay = state.getActiveRaceDayId();
        int targetDayId = (actualDay == RaceDay.Name.TOMORROW ? activeRaceDay + 1 : activeRaceDay);
        
        return (this.exchangeEnd >= targetDayId);
    }

    public boolean isVersusExchangedGained(RaceDay.Name targetDay) {
        return (this.isVersusExchanged(targetDay) && this.exchangeState == 2);
    }

    public boolean isVersusExchangedLost(RaceDay.Name targetDay) {
        return (this.isVersusExchanged(targetDay) && this.exchangeState == 1);
    }

    /**
     * An item exchanged for today does not count toward garage capacity.
     */
    public boolean consumesSpaceInGarages() {
        return !this.isVersusExchanged(RaceDay.Name.TODAY);
    }

    public Integer getModelYearEnd() {
    	return this.modelYearEnd;
    }

    public Integer getModelYearStart() {
    	return this.modelYearStart;
    }

    public GarageItem setCaptureState(CaptureState state) {
    	this.captureState = state;
    	return this;
    }
    
    public GarageItem setPreloadState(PreloadState state) {
    	this.preloadState = state;
    	return this;
    }
    
    /**
     * Boxes the primitive, so getValue returns a non-null value after this call.
     */
    public GarageItem setValue(long newValue) {
    	this.value = new Long(newValue);
    	return this;
    }
    
    public GarageItem setActionState(ActionState actionState) {
    	this.actionState = actionState;
    	return this;
    }

    public int getGarageID() {
        return this.garageID;
    }

    public GarageItem setGarageID(int id) {
        this.garageID = id;
        return this;
    }

    public int getBodyTypeId() {
        return this.bodyTypeId;
    }

    public int getAltBodyTypeId()
    {
        return this.altBodyTypeId;
    }

    // Shortcuts

    public VehicleMake getMake() {
        return VehicleState.getInstance().getMakeByID(this.makeID);
    }
    
    /**
     * Calling setUnread(false) ends the unclaimed state, which also lifts this particular block in
     * canSell and mayShareToTimeline.
     */
    public boolean isUnclaimedReward() {
    	return (this.rewardTaskId > 0 && this.unread);
    }
    
    public GarageItemSpec getSpec() {
        return this.spec;
    }
    
    public GarageItemRacing getRacing() {
        return this.racing;
    }
    
    public boolean hasRequestedRecheck() {
    	return this.hasRequestedRecheck;
    }

    public int getTuningStage() {
        return this.tuningStage;
    }

    // Information, for use elsewhere

	public static Date getRecheckDateCutoff() {
		Calendar now = Calendar.getInstance();
		int seconds = 2628000;
		now.add(Calendar.SECOND, -seconds);
		return now.getTime();
	}

	/**
	 * The cutoff is 12 * 60 * 60 = 43200 seconds before now.
	 */
	public static Date getTimelineShareDateCutoff() {
		Calendar now = Calendar.getInstance();
		int half_day = (12 * 60 * 60);
		now.add(Calendar.SECOND, -half_day);
		return now.getTime();
	}

	// Manage our data state

	@Override
	public JSONObject getJsonStore() throws JSONException {
		// uuid and date must be set, because toString and getTime are called on them
		// unconditionally.
		JSONObject scheme = new JSONObject();

		scheme.put("id", this.captureID);
		scheme.put("uuid", this.uuid.toString());
		scheme.put("make_id", this.makeID);
		scheme.put("gmodel_id", this.gModelId);
		scheme.put("model", this.modelName);
		scheme.put("body_type_id", this.bodyTypeId);
		scheme.put("alt_body_type_id", this.altBodyTypeId);
		// A null value is left out entirely, so receiveJsonStore reads the item back as unpriced.
		if (this.value != null) scheme.put("value", this.value);
		scheme.put("delegated", this.delegated);
		scheme.put("hidden", this.hidden);
		scheme.put("hidden_reason", this.hiddenReason);
		scheme.put("delegated_reason", this.delegatedReason);
		scheme.put("unread", this.unread);
		scheme.put("locked", this.locked);
		scheme.put("reward_task_id", this.rewardTaskId);

		// putOpt skips null model years, and receiveJsonStore restores them as null.
		scheme.putOpt("model_yr_start", this.modelYearStart);
		scheme.putOpt("model_yr_end", this.modelYearEnd);

		scheme.put("sleeper_state", this.sleeperState);
		scheme.put("exchange_state", this.exchangeState);
		scheme.put("exchange_end", this.exchangeEnd);

		// Milliseconds are divided down to whole seconds and receiveJsonStore multiplies by 1000,
		// so 1500 ms is written as 1 and read back as 1000 ms.
		scheme.put("timestamp", this.date.getTime() / 1000);
		if (this.valuedDate != null) scheme.put("valued_timestamp", this.valuedDate.getTime() / 1000);
		
		scheme.put("playerId", this.playerID);
		scheme.put("garageId", this.garageID);

		if (this.spec != null) scheme.put("spec", this.spec.getJsonStore());
		if (this.racing != null) scheme.put("racing", this.racing.getJsonStore());

		scheme.put("requiresSellConfirm", this.requiresSaleConfirmation);
		scheme.put("has_requested_recheck", this.hasRequestedRecheck);
		
		if (this.processState != null) scheme.put("process_info", this.processState.getJsonStore());
		
		// Zero is not written; on read, an absent credits object leaves refundCreditsValue
		// unchanged.
		if (this.refundCreditsValue != 0) {
			JSONObject credits = new JSONObject();
			credits.put("refund_value", this.refundCreditsValue);
			scheme.put("credits", credits);
		}

		scheme.put("tuning_stage", this.tuningStage);

		return scheme;
	}

	@Override
	public void receiveJsonStore(JSONObject scheme) throws JSONException {
		// Computed once and used for both value and captureState; isNull is true for a missing key
		// as well as for a JSON null.
		boolean hasValue = !scheme.isNull("value");
		
		this.captureID = scheme.getLong("id");
		this.uuid = UUID.fromString(scheme.getString("uuid"));
		this.makeID = scheme.getInt("make_id");
		this.gModelId = scheme.getInt("gmodel_id");
		this.modelName = scheme.getString("model");
		this.bodyTypeId = scheme.getInt("body_type_id");
		this.altBodyTypeId = scheme.getInt("alt_body_type_id");

		this.value = (hasValue ? scheme.getLong("value") : null);
		this.delegated = scheme.getBoolean("delegated");
		this.hidden = scheme.getBoolean("hidden");
		this.hiddenReason = (scheme.isNull("hidden_reason") ? null : scheme.getString("hidden_reason"));
		this.delegatedReason = (scheme.isNull("delegated_reason") ? null : scheme.getString("delegated_reason"));
		this.unread = scheme.getBoolean("unread");
		// locked and reward_task_id are optional, with defaults false and 0; most other keys here
		// use get* and throw JSONException when absent.
		this.locked = scheme.optBoolean("locked", false);
		this.rewardTaskId = scheme.optInt("reward_task_id", 0);

		this.sleeperState = scheme.getInt("sleeper_state");
		this.exchangeState = scheme.getInt("exchange_state");
		this.exchangeEnd = scheme.getInt("exchange_end");

		if (scheme.has("model_yr_start") && !scheme.isNull("model_yr_start")) this.modelYearStart = scheme.getInt("model_yr_start");
		else this.modelYearStart = null;

		if (scheme.has("model_yr_end") && !scheme.isNull("model_yr_end")) this.modelYearEnd = scheme.getInt("model_yr_end");
		else this.modelYearEnd = null;

		// hidden takes precedence over value: a hidden item with a value is still CAPTURED_HIDDEN,
		// and a non-hidden item is priced only when value is non-null.
		if (this.hidden) this.captureState = CaptureState.CAPTURED_HIDDEN;
		else if (hasValue) this.captureState = CaptureState.CAPTURED_PRICED;
		else this.captureState = CaptureState.CAPTURED_UNPRICED;

		long timestamp = scheme.getLong("timestamp");
		this.date = new Date(timestamp * 1000);
		// When valued_timestamp is absent, the previous valuedDate is kept, which is null on a
		// fresh item.
		if (scheme.has("valued_timestamp")) {
			long valuedTimestamp = scheme.getLong("valued_timestamp");
			this.valuedDate = new Date(valuedTimestamp * 1000);
		}
		
		if (!scheme.isNull("playerId")) this.playerID = scheme.getInt("playerId");
		if (!scheme.isNull("garageId")) this.garageID = scheme.getInt("garageId");

		// spec, racing, process_info and credits are assigned only when present; an absent key
		// leaves the existing object in place instead of clearing it.
		if (!scheme.isNull("spec")) {
			this.spec = new GarageItemSpec();
			this.spec.receiveJsonStore(scheme.getJSONObject("spec"));
		}
		
		if (!scheme.isNull("racing")) {
			this.racing = new GarageItemRacing();
			this.racing.receiveJsonStore(scheme.getJSONObject("racing"));
		}

		if (scheme.has("process_info") && !scheme.isNull("process_info")) {
			this.processState = new GarageItemProcessState();
			this.processState.receiveJsonStore(scheme.getJSONObject("process_info"));
		}

		if (scheme.has("credits") && !scheme.isNull("credits")) {
			this.refundCreditsValue = scheme.getJSONObject("credits").getInt("refund_value");
		}

		// These trailing keys are required. A missing one throws after earlier fields have already
		// been assigned, leaving the item partly updated.
		this.requiresSaleConfirmation = scheme.getBoolean("requiresSellConfirm");
		this.hasRequestedRecheck = scheme.getBoolean("has_requested_recheck");

		this.tuningStage = scheme.getInt("tuning_stage");
	}
}
