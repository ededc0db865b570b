package uk.co.peldevik.chopshop.models;

import android.content.res.Resources;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

/**
 * A simple model representing a Vehicle which has been recently sold, built from JSON received from the
 * server and holding formatted values for display.
 */
public class CaptureSaleHistoryItem
{
	public UUID uuid;

	public String makeName;
	public String modelName;
	public String makeTransformedName;
	public String date;
	public String time;
	public String value;



	/**
	 * Private constructor to allow instantiation of a sale from a static context (and prevent the
	 * instantiation of empty objects).
	 * @param uuid The universally unique ID for the sold vehicle.
	 * @param makeName The name of the manufacturer of the sold vehicle.
	 * @param makeTransformedName An alternate representation of the manufacturer's name for use in keys.
	 * @param modelName The name of the sold vehicle's model.
	 * @param timestamp The epoch timestamp of when the sale occurred.
	 * @param value The value of the sale.
	 */
	private CaptureSaleHistoryItem(UUID uuid, String makeName, String makeTransformedName, String modelName, long timestamp, String value)
	{
		// The timestamp is in epoch seconds and is scaled to milliseconds for Date, e.g.
		// 1500000000 becomes 1500000000000.
		this.uuid = uuid;
		this.modelName = modelName;
		this.makeName = makeName;
		this.makeTransformedName = makeTransformedName;
		this.value = value;

		// Date and Time
		Date dateTime = new Date(timestamp * 1000);

		Locale locale = Locale.getDefault();
		Locale dateLocale = locale;

		// getISO3Country throws MissingResourceException when the locale has no three-letter
		// country; the default locale is then kept for the date.
		try {
			if (locale.getISO3Country().equals("GBR")) {
				// For the UK, the date (but not the time) is formatted using the French locale.
				dateLocale = Locale.FRENCH;
			}
		}
		catch (MissingResourceException mre) {
			// Nothing to do.
		}

		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, dateLocale);
		// The time always uses the device locale in MEDIUM style, whatever locale was chosen for
		// the date.
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);

		this.date = dateFormat.format(dateTime);
		this.time = timeFormat.format(dateTime);
	}



	/**
	 * Create a new CaptureSaleHistory item from the data in a server response.
	 * @param eventResponse The JSON object in which the data in the CaptureSaleHistoryItem is served.
	 * @return A fully constructed CaptureSaleHistoryItem based on the data in the given JSON.
	 * @throws JSONException Thrown if any of the requisite data fields aren't present in the supplied JSON.
	 */
	public static CaptureSaleHistoryItem fromServerResponse(Resources resources, JSONObject eventResponse)
		throws JSONException
	{
		String uuid = eventResponse.getString("uuid");
		long value = eventResponse.getLong("value");
		long timestamp = eventResponse.getLong("timestamp");
		int makeId = eventResponse.getInt("make_id");
		String modelName = eventResponse.getString("model");

		// Only the magnitude is formatted, so -2500 and 2500 produce the same text.
		String formattedValue = ChopshopUtils.number_format(Math.abs(value));

		VehicleState vs = VehicleState.getInstance();
		// The make is dereferenced on the next line, so make_id must resolve to a non-null
		// VehicleMake.
		VehicleMake make = vs.getMakeByID(makeId);

		// UUID.fromString throws IllegalArgumentException for a malformed uuid, not JSONException.
		return new CaptureSaleHistoryItem(UUID.fromString(uuid), make.name, make.getTransformedName(), modelName, timestamp, formattedValue);
	}
}
