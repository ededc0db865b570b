/*
 * Turns a server JSON object into one timeline entry's details and its likes for the inspect list.
 * fromServer reads each field by key and parses every element of the likes array through
 * Like.fromServer; a missing required key aborts with a JSONException. Both classes are
 * Serializable, so the whole object, likes included, can be serialized together.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineInspectData implements Serializable {

	public int entryId;
	public int entryCaptureId;
	public UUID captureUuid;
	public String playerName;
	public String name;
	public String makeName;
	public String modelYears;
	public int likeCount;
	public boolean viewpointHasLiked;
	public boolean isViewpoint;
	public boolean isHidden;
	public int value;
	public List<Like> likes = new ArrayList<>();

	public static class Like implements Serializable {
		public int id;
		public int cid;
		public String charName;
		public Date date;

		public static Like fromServer(JSONObject json) throws JSONException {
			Like like = new Like();
			like.id = json.getInt("id");
			like.cid = json.getInt("cid");
			like.charName = json.getString("charName");
			// The value is in seconds; multiplying the long by 1000 gives the milliseconds Date
			// expects, e.g. 1,000 seconds becomes 1,000,000 ms.
			long timestampSeconds = json.getLong("timestamp");
			like.date = new Date(timestampSeconds * 1000);
			return like;
		}
	}

	public static TimelineInspectData fromServer(JSONObject json) throws JSONException {
		TimelineInspectData data = new TimelineInspectData();

		data.entryId = json.getInt("entry_id");
		data.entryCaptureId = json.getInt("capture_id");
		// A malformed uuid string makes UUID.fromString throw IllegalArgumentException rather than
		// JSONException.
		data.captureUuid = UUID.fromString(json.getString("uuid"));
		data.playerName = json.getString("charName");
		data.name = json.getString("name");
		// Unlike the other keys, make_name is optional; optString returns an empty string when it
		// is missing.
		data.makeName = json.optString("make_name");
		data.modelYears = json.getString("model_years");
		data.likeCount = json.getInt("like_count");
		data.viewpointHasLiked = json.getBoolean("viewpoint_liked");
		data.isViewpoint = json.getBoolean("is_viewpoint");
		data.isHidden = json.getBoolean("hidden");
		data.value = json.getInt("value");

		JSONArray likes = json.getJSONArray("likes");
		for (int i = 0; i < likes.length(); i++) {
			JSONObject likeJson = likes.getJSONObject(i);
			data.likes.add(Like.fromServer(likeJson));
		}

		return data;
	}
}
