/*
 * Holds one reason for reporting a dealership: an id, a description and an optional question.
 * fromServer fills a new instance through receiveJsonStore, and getJsonStore writes the same three
 * keys back, so a stored copy reloads with the same values.
 */
package uk.co.peldevik.chopshop.models;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class DealershipReportReason
	implements PersistableState
{
	public int id;
	public String description;
	public String question;



	/**
	 * Create a DealershipReportReason from the specified server JSON response.
	 */
	public static DealershipReportReason fromServer(JSONObject json)
		throws JSONException
	{
		DealershipReportReason reason = new DealershipReportReason();
		reason.receiveJsonStore(json);

		return reason;
	}



	/**
	 * @see PersistableState#getJsonStore()
	 */
	@Override
	public JSONObject getJsonStore() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("id", this.id);
		json.put("description", this.description);
		json.put("question", this.question);

		return json;
	}



	/**
	 * @see PersistableState#receiveJsonStore(JSONObject)
	 */
	@Override
	public void receiveJsonStore(JSONObject json) throws JSONException {
		this.id = json.getInt("id");
		this.description = json.getString("description");
		// A missing question key gives an empty string here, while a missing id or description
		// throws a JSONException.
		this.question = json.optString("question", "");
	}
}
