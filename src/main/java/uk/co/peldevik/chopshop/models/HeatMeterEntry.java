/*
 * Holds an integer value with an expiry time and converts it to and from JSON, storing the expiry
 * as whole seconds since the epoch. fromServerResponse builds an instance by reading the same keys
 * that getJsonStore writes.
 */
package uk.co.peldevik.chopshop.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class HeatMeterEntry implements PersistableState
{
	public Date expiry;
	public int value;
	
	public static HeatMeterEntry fromServerResponse(JSONObject json) throws JSONException
	{
		HeatMeterEntry e = new HeatMeterEntry();
		e.receiveJsonStore(json);
		return e;
	}
	
	@Override
	public JSONObject getJsonStore() throws JSONException
	{
		JSONObject o = new JSONObject();
		// Integer division drops the milliseconds, so a round trip truncates the expiry to the
		// second.
		o.put("expiry_time", expiry.getTime() / 1000L);
		o.put("value", value);
		
		return o;
	}
	
	@Override
	public void receiveJsonStore(JSONObject data) throws JSONException
	{
		expiry = new Date(data.getLong("expiry_time") * 1000L);
		value = data.getInt("value");
	}

}
