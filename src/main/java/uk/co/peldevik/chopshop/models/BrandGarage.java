package uk.co.peldevik.chopshop.models;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

/**
 * A Garage tied to one VehicleMake through makeID, adding the consumed and autofill flags to the
 * Garage JSON store.
 */
public class BrandGarage
	extends Garage
	implements PersistableState
{
	protected int makeID;
	protected boolean consumed;
	protected boolean autoFill;



	/**
	 * Construct a BrandGarage object from vehicle JSON structured according to the server's Garage model.
	 * @param garageDataJson A JSON object containing the data to use to construct and populate a BrandGarage.
	 * @return A BrandGarage populated using the data in the given JSON.
	 * @throws JSONException Thrown if any of the required fields aren't present in the given JSON object.
	 */
	public static BrandGarage fromRequest(JSONObject garageDataJson)
		throws JSONException
	{
		// A missing key throws before this returns, so a partly filled garage is never handed out.
		BrandGarage garage = new BrandGarage();

		garage.receiveJsonStore(garageDataJson);

		return garage;
	}



	/**
	 * Populate the BrandGarage model to mirror the data in a second BrandGarage.
	 * @param dataSource A second BrandGarage from which to populate the current object.
	 */
	public void updateFromModel(BrandGarage dataSource)
	{
		// The cast selects the Garage overload; without it this call would resolve to this method
		// and recurse without end.
		this.updateFromModel((Garage)dataSource);

		// Once all the values common to basic Garages are up-to-date, just the BrandGarage-specific fields.
		if (dataSource.makeID != this.makeID) {
			this.makeID = dataSource.makeID;
		}

		if (dataSource.consumed != this.consumed) {
			this.consumed = dataSource.consumed;
		}

		if (dataSource.autoFill != this.autoFill) {
			this.autoFill = dataSource.autoFill;
		}
	}



	/**
	 * Fetch the integer corresponding to the ID of the VehicleMake for which the current BrandGarage stores
	 * Vehicles.
	 * @return The integer corresponding to the ID of the VehicleMake for which the current BrandGarage stores
	 * Vehicles.
	 */
	public int getMakeID()
	{
		return this.makeID;
	}



	/**
	 * Get a Boolean value indicating whether or not the current BrandGarage is the Garage which is currently
	 * being consumed into by the parent Dealership.
	 * @return A Boolean value indicating whether or not the current BrandGarage is the Garage which is
	 * currently being consumed into by the parent Dealership.
	 */
	public boolean isConsumed()
	{
		return this.consumed;
	}



	/**
	 * Get a Boolean value indicating whether or not the current BrandGarage will receive interdealership
	 * transfers of (private) Vehicles from other Garages or Warehouses in the parent Dealership.
	 * @return A Boolean value indicating whether or not the current BrandGarage will receive interdealership
	 * transfers of (private) Vehicles from other Garages or Warehouses in the parent Dealership.
	 */
	public boolean isAutoFill()
	{
		return this.autoFill;
	}



	/**
	 * Set a Boolean value to dictate whether or not the current BrandGarage will receive Vehicles from other
	 * Garages or Warehouses within its parent Dealership.
	 * @param value True if the Garage should receive Vehicle transfers from others in order to keep it full;
	 * Otherwise False if it should not receive any additional automatic transfers.
	 */
	public void setAutoFill(boolean value)
	{
		this.autoFill = value;
	}



	/**
	 * Build JSON to store in user preferences or in Activity state to support restoration of modified
	 * BrandGarage data after an app gets backgrounded or the user rotates their device.
	 * @return A JSON representation of the data stored by the current model.
	 */
	@Override
	public JSONObject getJsonStore()
		throws JSONException
	{
		// The base Garage fields are written first, and the keys below overwrite any same-named
		// key Garage wrote.
		JSONObject json = super.getJsonStore();

		json.put("make_id", this.makeID);
		json.put("consumed", this.consumed);
		json.put("autofill", this.autoFill);

		return json;
	}



	/**
	 * Repopulate the model's data from a JSON containing JSON data previously stored to preferences or
	 * Activity state.
	 * @param json The JSON containing the BrandGarage data to repopulate the current model with.
	 * @throws JSONException Thrown if any of the requisite data fields aren't present in the given JSON.
	 */
	@Override
	public void receiveJsonStore(JSONObject json)
		throws JSONException
	{
		// The Garage fields are applied before these three required keys are read, so a missing
		// key throws after the base fields have already changed.
		super.receiveJsonStore(json);

		this.makeID = json.getInt("make_id");
		this.consumed = json.getBoolean("consumed");
		this.autoFill = json.getBoolean("autofill");
	}
}
