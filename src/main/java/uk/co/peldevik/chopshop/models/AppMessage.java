package uk.co.peldevik.chopshop.models;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

/**
 * A model class encapsulating a message to display in the App with associated text and styling.
 */
public class AppMessage
	implements PersistableState
{
	/**
	 * An enum containing the possible styles which an AppMessage may be displayed in.
	 */
	public enum Style {
		INFO,
		WARNING,
		ERROR
	}

	/**
	 * The AppMessage.Style to display the message in.
	 */
	public AppMessage.Style style;

	/**
	 * The main text to display in the message.
	 */
	public String text;

	/**
	 * An optional url to which the AppMessage will link should that link be invoked.
	 */
	public String url;



	/**
	 * Create a new AppMessage of the correct type from supplied JSON.
	 * @param eventResponse The JSON response from the server representing the AppMessage.
	 * @return The AppMessage representing the data in the given JSON.
	 * @throws JSONException Thrown if any of the requisite data fields don't exist in the JSON.
	 */
	public static AppMessage fromServerResponse(JSONObject eventResponse)
		throws JSONException
	{
		AppMessage message = new AppMessage();
		message.receiveJsonStore(eventResponse);

		return message;
	}



	/**
	 * Build a JSON representation of the data in the current message.
	 * @return A JSON representation of the current message.
	 */
	@Override
	public JSONObject getJsonStore()
		throws JSONException
	{
		JSONObject json = new JSONObject();

		// The style is written in lowercase, which the case-insensitive switch in receiveJsonStore
		// reads back; a null style throws NullPointerException here.
		json.put("style", this.style.name().toLowerCase(Locale.ROOT));
		json.put("text", this.text);
		json.put("url", this.url);

		return json;
	}



	/**
	 * Repopulate the message with the data stored in a given JSON.
	 * @param json The JSON containing the data needed to repopulate the message.
	 * @throws JSONException Thrown if any of the requisite fields aren't present in the given JSON.
	 */
	@Override
	public void receiveJsonStore(JSONObject json)
		throws JSONException
	{
		// Only "info" and "error" are matched, so "warning" and any unknown style fall through to
		// WARNING. A missing "style" key throws JSONException.
		switch (json.getString("style").toLowerCase(Locale.ROOT)) {
		case "info":
			this.style = Style.INFO;
			break;

		case "error":
			this.style = Style.ERROR;
			break;

		default:
			this.style = Style.WARNING;
			break;
		}

		this.text = json.getString("text");

		// A missing or JSON-null "url" leaves the field as it was instead of throwing, so a new
		// message keeps a null url.
		if (!json.isNull("url")) {
			this.url = json.getString("url");
		}
	}
}
