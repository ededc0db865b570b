/*
 * Holds one past capture that can be offered as a choice: its capture id and image uuid, built
 * from a server JSON object.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.overlaypicker.data;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LogbookPhotoChoiceItem
{

	public int captureId;
	public UUID uuid;


	private LogbookPhotoChoiceItem(int captureId, UUID uuid) {
		this.captureId = captureId;
		this.uuid = uuid;
	}


	/**
	 * Throws JSONException when "capture_id" or "uuid" is missing; UUID.fromString throws
	 * IllegalArgumentException on a badly formed uuid string.
	 */
	public static LogbookPhotoChoiceItem fromServer(JSONObject json) throws JSONException {
		final int captureId = json.getInt("capture_id");
		final String uuid = json.getString("uuid");

		return new LogbookPhotoChoiceItem(captureId, UUID.fromString(uuid));
	}
}
