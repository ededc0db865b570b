/*
 * Holds a vehicle's timed process, made of a Key plus start and end dates, and turns it into a
 * display int and a progress fraction from 0 to 1. JSON stores the key name in lower case and the
 * times in whole seconds.
 */
package uk.co.peldevik.chopshop.models;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class GarageItemProcessState implements Serializable, PersistableState {

	public static enum Key {
		WAITING,
		DELEGATED,
		DEALERSHIPS,
		TUTORIAL
	}

	private static final long serialVersionUID = -5755551565407966276L;

	public Key key;
	public Date startDate, endDate;

	/**
	 * DEALERSHIPS and TUTORIAL share one value; the final return is reached only if no case
	 * matches.
	 */
	public int getColourInt() {
		switch (this.key) {
			case WAITING:
				return 0xFF8E0101;
			case DELEGATED:
				return 0xFF8F5801;
			case DEALERSHIPS:
			case TUTORIAL:
				return 0xFF0D8E01;
		}
		return 0xFFFFC0CB;
	}

	/**
	 * Works in whole seconds: start 100, end 200 and now 150 give 50 / 100 = 0.5. The result is
	 * clamped to 0..1, so times outside the window yield 0 or 1.
	 */
	public float getProgressPercentage() {
		long start = (this.startDate.getTime() / 1000);
		long duration = ((this.endDate.getTime() / 1000) - start);
		float elapsed = ((System.currentTimeMillis() / 1000) - start);
		return ChopshopUtils.clamp(elapsed / duration, 0.0F, 1.0F);
	}

	@Override
	public JSONObject getJsonStore() throws JSONException {
		JSONObject scheme = new JSONObject();

		scheme.put("state", this.key.name().toLowerCase(Locale.ROOT));
		scheme.put("start_time", this.startDate.getTime() / 1000);
		scheme.put("end_time", this.endDate.getTime() / 1000);

		return scheme;
	}

	@Override
	public void receiveJsonStore(JSONObject scheme) throws JSONException {
		String stateYearly = scheme.getString("state");
		long start = scheme.getLong("start_time");
		long end = scheme.getLong("end_time");

		// Upper-casing with Locale.ROOT maps "tutorial" to TUTORIAL; an unknown name makes valueOf
		// throw IllegalArgumentException.
		this.key = GarageItemProcessState.Key.valueOf(stateYearly.toUpperCase(Locale.ROOT));
		this.startDate = new Date(start * 1000);
		this.endDate = new Date(end * 1000);
	}
}
