package uk.co.peldevik.chopshop.models;

import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.views.elements.DealershipPreviewView;

/**
 * A Dealership as served by the server, plus actionState and makePosition, which are client-only:
 * they are neither persisted nor copied by updateFromModel.
 */
public class Dealership
	implements PersistableState
{
	protected int id;
	protected int owner;
	protected int salesCount;
	protected long earningsToday;
	protected long earningsTotal;
	protected int successRate;
	protected String successRateColor;
	protected boolean pinned;

	/**
	 * The make ID for the make of the Dealership.
	 */
	protected int makeId;

	/**
	 * The Dealership's pending Capture count.
	 */
	protected int pendingCount;

	/**
	 * The Dealership's sell price.
	 */
	protected long salePrice;

	/**
	 * The date until which the current Dealership is snoozed.
	 */
	protected Date snoozedUntil;

	/**
	 * An ActionState representing the current state of the Dealership.
	 */
	private ActionState actionState = ActionState.IDLE;

	/**
	 * The display position of the Dealership's make in its preview view.
	 */
	private DealershipPreviewView.Position makePosition = DealershipPreviewView.Position.CLOSED;



	/**
	 * Construct a Dealership object from vehicle JSON structured according to the server's Dealership model.
	 * @param dealershipDataJson A JSON object containing the data to use to construct and populate a
	 * Dealership.
	 * @return A Dealership populated using the data in the given JSON.
	 * @throws JSONException Thrown if any of the required fields aren't present in the given JSON object.
	 */
	public static Dealership fromRequest(JSONObject dealershipDataJson)
		throws JSONException
	{
		Dealership dealership = new Dealership();

		dealership.receiveJsonStore(dealershipDataJson);

		return dealership;
	}




	/**
	 * Update a dealership's values to reflect those from a newer instance of the same Dealership.
	 *
	 * @param dataSource Another Dealership object with the same `id` as the current one, containing the same
	 * makeID, but possibly updated value in terms of other properties.
	 *
	 * @return True if any update has changed value for the Dealership; Otherwise False if the object hasn't
	 * changed from its initial/previous state.
	 */
	public boolean updateFromModel(Dealership dataSource)
	{
		// id, owner and makeId are never copied, so the source must describe the same dealership.
		// actionState and makePosition keep their current values.
		boolean updated = false;

		if (dataSource.salesCount != this.salesCount) { this.salesCount = dataSource.salesCount; updated = true; }
		if (dataSource.earningsToday != this.earningsToday) { this.earningsToday = dataSource.earningsToday; updated = true; }
		if (dataSource.earningsTotal != this.earningsTotal) { this.earningsTotal = dataSource.earningsTotal; updated = true; }
		if (dataSource.successRate != this.successRate) { this.successRate = dataSource.successRate; updated = true; }
		// dataSource.successRateColor must be non-null here. Parsed models always set it, because
		// getString requires the key.
		if (!dataSource.successRateColor.equals(this.successRateColor)) { this.successRateColor = dataSource.successRateColor; updated = true; }
		if (dataSource.pinned != this.pinned) { this.pinned = dataSource.pinned; updated = true; }
		if (dataSource.pendingCount != this.pendingCount) { this.pendingCount = dataSource.pendingCount; updated = true; }
		if (dataSource.salePrice != this.salePrice) { this.salePrice = dataSource.salePrice; updated = true; }
		if (!Objects.equals(dataSource.snoozedUntil, this.snoozedUntil)) { this.snoozedUntil = dataSource.snoozedUntil; updated = true; }

		return updated;
	}



	public int getId()
	{
		return this.id;
	}



	public int getSalesCount()
	{
		return this.salesCount;
	}



	public long getEarningsToday()
	{
		return this.earningsToday;
	}



	public long getEarningsTotal()
	{
		return this.earningsTotal;
	}



	public int getSuccessRate()
	{
		return this.successRate;
	}





	public String getSuccessRateColor()
	{
		return this.successRateColor;
	}




	public boolean isPinned()
	{
		return this.pinned;
	}


	/**
	 * The make is looked up through VehicleState on every call rather than held on the model.
	 */
	public VehicleMake getMake()
	{
		VehicleState vs = VehicleState.getInstance();

		return vs.getMakeByID(this.makeId);
	}



	public int getOwner()
	{
		return this.owner;
	}



	public int getPendingCount()
	{
		return this.pendingCount;
	}



	public long getSalePrice()
	{
		return this.salePrice;
	}




	/**
	 * Getter for the Dealership's current ActionState.
	 *
	 * @return The ActionState describing the current state of the Dealership.
	 */
	public ActionState getActionState()
	{
		return this.actionState;
	}



	/**
	 * Get a Boolean value indicating whether or not the current Dealership is snoozed.
	 *
	 * @return A Boolean value indicating whether or not the current Dealership is snoozed.
	 */
	public boolean isSnoozed()
	{
		// Snoozing depends only on a date being present, not on whether that date has already
		// passed.
		return (this.snoozedUntil != null);
	}



	/**
	 * Get the date until which the current Dealership is snoozed.
	 *
	 * @return The date until which the current Dealership is snoozed, or null if the Dealership is not
	 * snoozed.
	 */
	public Date getSnoozedUntil()
	{
		return (this.snoozedUntil != null) ? this.snoozedUntil : null;
	}



	/**
	 * Setter for the Dealership's current ActionState.
	 *
	 * @param newState The new ActionState representing the new state of the Dealership.
	 *
	 * @return The current (updated) Dealership, for chaining.
	 */
	public Dealership setActionState(ActionState newState)
	{
		this.actionState = newState;

		return this;
	}



	/**
	 * Getter for the Dealership's current make display position.
	 *
	 * @return The Position value describing how the Dealership's make is currently displayed.
	 */
	public DealershipPreviewView.Position getMakePosition()
	{
		return this.makePosition;
	}



	/**
	 * Setter for the Dealership's current make display position.
	 *
	 * @param newPosition The Position value describing how to display the Dealership's make.
	 */
	public void setMakePosition(DealershipPreviewView.Position newPosition)
	{
		 this.makePosition = newPosition;
	}



	/**
	 * @see uk.co.peldevik.chopshop.state.management.PersistableState#getJsonStore()
	 */
	@Override
	public JSONObject getJsonStore()
		throws JSONException
	{
		JSONObject json = new JSONObject();

		json.put("id", this.id);
		// The owner is stored under the "cid" key.
		json.put("cid", this.owner);
		json.put("sales_count", this.salesCount);
		json.put("earnings_today", this.earningsToday);
		json.put("earnings_total", this.earningsTotal);
		json.put("success_rate", this.successRate);
		json.put("success_rate_colour", this.successRateColor);
		json.put("pinned", this.pinned);
		json.put("make_id", this.makeId);
		json.put("pending_now", this.pendingCount);
		json.put("sell_price", this.salePrice);

		// An unsnoozed dealership omits the key, which receiveJsonStore reads back as 0 and
		// therefore null.
		if (this.snoozedUntil != null) {
			json.put("snoozed_until", (this.snoozedUntil.getTime() / 1000));
		}

		return json;
	}



	/**
	 * @see uk.co.peldevik.chopshop.state.management.PersistableState#receiveJsonStore(JSONObject)
	 */
	@Override
	public void receiveJsonStore(JSONObject json)
		throws JSONException
	{
		this.id = json.getInt("id");
		this.owner = json.getInt("cid");
		this.salesCount = json.getInt("sales_count");
		this.earningsToday = json.getLong("earnings_today");
		this.earningsTotal = json.getLong("earnings_total");
		this.successRate = json.getInt("success_rate");
		this.successRateColor = json.getString("success_rate_colour");
		this.pinned = json.getBoolean("pinned");
		this.makeId = json.getInt("make_id");
		// pending_now and sell_price are optional and default to 0. Every earlier key is required
		// and throws JSONException when missing.
		this.pendingCount = json.optInt("pending_now", 0);
		this.salePrice = json.optLong("sell_price", 0);

		long snoozedUntilValue = json.optLong("snoozed_until", 0L);

		// Only a positive number of seconds counts as snoozed, so 0, a negative value or a missing
		// key all mean not snoozed. For example, 1700000000 becomes a Date at 1700000000000 ms.
		this.snoozedUntil = (snoozedUntilValue > 0L) ? (new Date(snoozedUntilValue * 1000L)) : null;
	}
}
