/*
 * Holds a named area with its country name and two numeric ids. toString shows it by name in
 * lists, and getJsonStore and receiveJsonStore persist it.
 */
package uk.co.peldevik.chopshop.models;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class DisplayArea
	implements PersistableState
{
	public int id;
	public String name;
	public String countryName;
	public int nationId;
	public int countryId;



	/**
	 * Lets an instance be created empty and then filled by receiveJsonStore.
	 */
	public DisplayArea() {}



	public DisplayArea(int id, String name, String countryName, int nationId, int countryId)
	{
		this.id = id;
		this.name = name;
		this.countryName = countryName;
		this.nationId = nationId;
		this.countryId = countryId;
	}



	@Override
	public String toString()
	{
		return this.name;
	}


	@Override
	public JSONObject getJsonStore()
		throws JSONException
	{
		JSONObject json = new JSONObject();

		json.put("id", this.id);
		json.put("name", this.name);
		// These keys are camelCase, unlike the snake_case keys in Dealership. receiveJsonStore
		// must read exactly the same spellings.
		json.put("countryName", this.countryName);
		json.put("nationId", this.nationId);
		json.put("countryId", this.countryId);

		return json;
	}

	@Override
	public void receiveJsonStore(JSONObject json)
		throws JSONException
	{
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.countryName = json.getString("countryName");
		this.nationId = json.getInt("nationId");
		this.countryId = json.getInt("countryId");
	}
}
