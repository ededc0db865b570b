package uk.co.peldevik.chopshop.state.management;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This interface describes a class that has serialized properties.
 */
public interface PersistableState
{
	/**
	 * Serializes the fields on this class into a JSONObject.
	 *
	 * @return json  A JSONObject with fields inside
	 * @throws JSONException
	 */
	JSONObject getJsonStore() throws JSONException;

	/**
	 * Takes a JSONObject as an argument, and sets the fields on this class from it.
	 *
	 * @param data A JSONObject with fields inside
	 * @throws JSONException
	 */
	void receiveJsonStore(JSONObject data) throws JSONException;
}
