/*
 * Holds one garage's id, owner, name, price, capacity, car counts and expiry data, and reads and
 * writes them as a JSONObject with matching keys. fromRequest builds an instance through
 * receiveJsonStore. updateFromModel then copies a newer instance's fields onto an existing one,
 * leaving id, owner and the local action state untouched. Free space is capacity minus the logical
 * car count, and invalidate and invalidateChildren hand the object to the GarageState singleton.
 */
package uk.co.peldevik.chopshop.models;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class Garage implements PersistableState {

	public static final String TYPE_FREE = "free";
	public static final String TYPE_PERMANENT = "permanent";
	public static final String TYPE_SUBSCRIPTION = "subscription";
	public static final String TYPE_BRAND = "brand";
	public static final String TYPE_ONE_OFF = "one-off";
	public static final String TYPE_FREE_UPGRADE = "free+";

	// Client/Local Use

	protected ActionState actionState = ActionState.IDLE;

	// Meta

	protected int id;
	protected int owner;
	protected String name;
	protected boolean isDefault;

	// Price

	protected Long value;

	// Capacity

	protected int capacity;
	/**
	 * Two counts are kept side by side; getCarCount chooses between them, and getAvailableSpace
	 * always uses carCountLogical.
	 */
	protected int carCountReal;
	protected int carCountLogical;

	// Offer Info

	protected String type;
	protected boolean isExpired;
	/**
	 * Kept as the raw number received under has_expired_timer; getExpiryHint passes it to
	 * ChopshopUtils.until_time instead of returning the number itself.
	 */
	protected long expiryHint;

	public ActionState getActionState() {
		return actionState;
	}

	public void setActionState(ActionState actionState) {
		this.actionState = actionState;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public int getId() {
		return id;
	}

	public int getOwner() {
		return owner;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public String getExpiryHint() {
		return ChopshopUtils.until_time(this.expiryHint);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getValue() {
		return this.value;
	}

	public int getCapacity() {
		return this.capacity;
	}

	/**
	 * Uses the logical count and floors the result at zero, so capacity 10 with 12 logical cars
	 * gives 0, not -2.
	 */
	public int getAvailableSpace() {
		return Math.max(getCapacity() - getCarCount(false), 0);
	}

	/**
	 * Passing true returns carCountReal and passing false returns carCountLogical.
	 */
	public int getCarCount(boolean includingPending) {
		return (includingPending ? this.carCountReal : this.carCountLogical);
	}

	public String getType() {
		return this.type;
	}


	// Manage our data state

	public static Garage fromRequest(JSONObject data) throws JSONException {
		Garage model = new Garage();
		model.receiveJsonStore(data);
		return model;
	}

	/**
	 * Each field is compared before it is assigned, so the net effect is a copy of every field
	 * except id, owner and actionState. model.name, model.value and model.type must be non-null,
	 * because equals is called on them.
	 */
	public void updateFromModel(Garage model) {
		if (model.isDefault != this.isDefault)
			this.isDefault = model.isDefault;
		if (!model.name.equals(this.name))
			this.name = model.name;

		if (model.capacity != this.capacity)
			this.capacity = model.capacity;
		if (!model.value.equals(this.value))
			this.value = model.value;
		if (model.carCountLogical != this.carCountLogical)
			this.carCountLogical = model.carCountLogical;
		if (model.carCountReal != this.carCountReal)
			this.carCountReal = model.carCountReal;

		if (!model.type.equals(this.type))
			this.type = model.type;

		if (model.isExpired != this.isExpired)
			this.isExpired = model.isExpired;
		if (model.expiryHint != this.expiryHint)
			this.expiryHint = model.expiryHint;
	}

	public void invalidate() {
		GarageState.getInstance().garageDidInvalidate(this);
	}

	public void invalidateChildren() {
		GarageState.getInstance().garageChildrenDidInvalidate(this);
	}

	@Override
	public JSONObject getJsonStore() throws JSONException {
		JSONObject scheme = new JSONObject();

		scheme.put("garage_id", this.id);
		scheme.put("cid", this.owner);

		scheme.put("default", this.isDefault);

		scheme.put("name", this.name);

		scheme.put("capacity", this.capacity);
		scheme.put("value", this.value);
		scheme.put("type", this.type);

		scheme.put("has_expired", this.isExpired);
		scheme.put("has_expired_timer", this.expiryHint);

		scheme.put("capture_count_logical", this.carCountLogical);
		scheme.put("capture_count_real", this.carCountReal);

		return scheme;
	}

	@Override
	public void receiveJsonStore(JSONObject scheme) throws JSONException {
		// getInt, getBoolean, getString and getLong throw JSONException when a key is missing, so
		// every key here is required except the two expiry keys.
		this.id = scheme.getInt("garage_id");
		this.owner = scheme.getInt("cid");

		this.isDefault = scheme.getBoolean("default");

		this.name = scheme.getString("name");

		this.capacity = scheme.getInt("capacity");
		this.value = scheme.getLong("value");
		this.type = scheme.getString("type");

		// Both expiry keys are optional and default to not expired with a hint of 0.
		this.isExpired = scheme.optBoolean("has_expired", false);
		this.expiryHint = scheme.optLong("has_expired_timer", 0);

		this.carCountReal = scheme.getInt("capture_count_real");
		this.carCountLogical = scheme.getInt("capture_count_logical");
	}
}
