/*
 * Holds a nation's id, name and the ids of its areas. It converts them to and from a JSONObject
 * with the keys id, name and areaIds, so PersistableState code can save and restore it. toString
 * returns the name.
 */
package uk.co.peldevik.chopshop.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class DisplayNation
	implements PersistableState
{
	public int id;
	public String name;
	public int[] areaIds;



	/**
	 * The empty constructor lets an instance be created first and filled later through
	 * receiveJsonStore.
	 */
	public DisplayNation() {}



	public DisplayNation(int id, String name, int[] areaIds)
	{
		this.id = id;
		this.name = name;
		this.areaIds = areaIds;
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
		JSONArray areaIdsJson = new JSONArray();
		// Throws a NullPointerException if areaIds was never set, as after the empty constructor
		// with no receiveJsonStore call.
		for (int areaId : this.areaIds) {
			areaIdsJson.put(areaId);
		}
		json.put("areaIds", areaIdsJson);

		return json;
	}

	@Override
	public void receiveJsonStore(JSONObject json)
		throws JSONException
	{
		this.id = json.getInt("id");
		this.name = json.getString("name");
		JSONArray areaIdsJson = json.getJSONArray("areaIds");
		// Replaces the array rather than filling the old one. A missing key or a non-integer entry
		// throws JSONException.
		this.areaIds = new int[areaIdsJson.length()];
		for (int i = 0; i < areaIdsJson.length(); i++) {
			this.areaIds[i] = areaIdsJson.getInt(i);
		}
	}
}
