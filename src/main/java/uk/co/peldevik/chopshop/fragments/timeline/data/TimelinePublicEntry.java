/*
 * Parses one public timeline post from server JSON: the poster, posting time, message and flags,
 * plus a list of items that are either captures or races. fromServer builds each item with the
 * matching subclass's fromServer and records which kind it made in type; getRaces and getCaptures
 * then return the list cast to that subclass, or an empty list for the other kind. Item holds the
 * fields both kinds share, so code needing only names or likes can use itemList directly.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelinePublicEntry {
	public int id;
	public int cid;
	public String charName;
	public String avatarToken;
	public Date postedDate;
	public String message;
	public Type type;
	public boolean isViewpoint;
	public boolean isReversed;
	public boolean canReorder;
	public List<Item> itemList;

	public int scrollListToIndexOnce = -1;

	public static class Capture extends Item {

		public String imageIdentifier;
		public String imageScope;
		public boolean isFeatured;

		public static Capture fromServer(JSONObject json) throws JSONException {
			Capture item = new Capture();
			item.id = json.getInt("id");
			item.imageIdentifier = json.getString("image_token");
			item.imageScope = json.getString("image_scope");
			item.name = json.getString("name");
			item.likeCount = json.getInt("like_count");
			item.viewpointHasLiked = json.getBoolean("viewpoint_liked");
			item.isFeatured = json.getBoolean("featured");
			item.isHidden = json.getBoolean("hidden");
			return item;
		}
	}

	public static class Race extends Item {

		public enum Type {
			MATCHMAKING,
			VERSUS,
		}

		public int raceId;
		public Type type;
		public List<String> imageIdentifiers;
		public String imageScope;
		
		public static Race fromServer(JSONObject json) throws JSONException {
			Race item = new Race();
			item.id = json.getInt("id");
			item.raceId = json.getInt("race_id");
			// Uppercasing with Locale.ROOT keeps the name match independent of the device
			// language; a type other than MATCHMAKING or VERSUS makes valueOf throw
			// IllegalArgumentException. Inside Race, Type means Race.Type, not the outer enum.
			item.type = Type.valueOf(json.getString("type").toUpperCase(Locale.ROOT));
			
			JSONArray imageIdentifiers = json.getJSONArray("image_identifiers");
			item.imageIdentifiers = new ArrayList<>();
			for (int i=0; i<imageIdentifiers.length(); i++) {
				item.imageIdentifiers.add(imageIdentifiers.getString(i));
			}
			item.imageScope = json.getString("image_scope");
			item.name = json.getString("name");
			item.likeCount = json.getInt("like_count");
			item.viewpointHasLiked = json.getBoolean("viewpoint_liked");
			item.isHidden = json.getBoolean("hidden");
			return item;
		}

	}

	public enum Type {
		RACE,
		CAPTURE,
	}

	public static class Item {
		public int id;
		public String name;
		public boolean viewpointHasLiked;
		public int likeCount;
		public boolean isHidden;
	}

	public static TimelinePublicEntry fromServer(JSONObject json) throws JSONException {

		TimelinePublicEntry entry = new TimelinePublicEntry();
		entry.id = json.getInt("id");
		entry.cid = json.getInt("cid");
		entry.charName = json.getString("char_name");
		entry.avatarToken = json.getString("avatar");
		long timestampSeconds = json.getLong("timestamp");
		// Seconds times 1000 as a long gives milliseconds.
		entry.postedDate = new Date(timestampSeconds * 1000);
		entry.message = json.getString("message");
		entry.isViewpoint = json.getBoolean("is_viewpoint");
		entry.isReversed = json.getBoolean("reversed");
		entry.canReorder = json.getBoolean("can_reorder");

		// captures wins if both keys are present; with neither, itemList and type stay null.
		if (json.has("captures")) {
			List<Item> items = new ArrayList<>();
			JSONArray captures = json.getJSONArray("captures");
			for (int i=0; i<captures.length(); i++) {
				items.add(Capture.fromServer(captures.getJSONObject(i)));
			}
			entry.itemList = items;
			entry.type = Type.CAPTURE;
		} else if (json.has("races")) {
			List<Item> items = new ArrayList<>();
			JSONArray races = json.getJSONArray("races");
			for (int i=0; i<races.length(); i++) {
				items.add(Race.fromServer(races.getJSONObject(i)));
			}
			entry.itemList = items;
			entry.type = Type.RACE;
		}

		return entry;
	}

	public Type getType() {
		return type;
	}

	public List<Race> getRaces() {
		// The unchecked cast holds because fromServer puts only Race objects in a list it marks
		// RACE; for any other type the returned empty list cannot be modified.
		return type == Type.RACE
				? (List) itemList
				: Collections.<Race>emptyList();
	}

	public List<Capture> getCaptures() {
		return type == Type.CAPTURE
				? (List) itemList
				: Collections.<Capture>emptyList();
	}

}
