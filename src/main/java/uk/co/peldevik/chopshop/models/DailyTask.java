package uk.co.peldevik.chopshop.models;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.DailyTaskState;
import uk.co.peldevik.chopshop.state.management.PersistableState;

/**
 * A daily task and the player's progress on it. Server data and restored state share one set of
 * keys, so fromServer and restoration both go through receiveJsonStore.
 */
public class DailyTask
	implements PersistableState
{
	/**
	 * Defines types of daily task rewards
	 */
	public static enum RewardType {
		CAPTURE,
		PART
	}

	/**
	 * Defines types of daily task requirements
	 */
	public static enum Requirement {
		NONE,
		TIMEPERIOD,
		BODYTYPE,
		MAKE,
		VALUE,
		UNDEFINED
	}

	public int id;
	public int rewardId;
	public RewardType rewardType;
	public int requirementQuantity;
	public int requirementParameter;
	public int completedQuantity;
	public boolean completed;
	public boolean rewarded;
	public Date expiryDate;

	public String definitionTitle;
	public String objectiveText;
	public String bannerName;

	public Requirement requirementType;



	/**
	 * @see PersistableState#getJsonStore()
	 */
	@Override
	public JSONObject getJsonStore()
		throws JSONException
	{
		JSONObject json = new JSONObject();

		json.put("id", this.id);
		// reward_type is stored as the enum ordinal, so reordering or inserting RewardType values
		// changes how saved and served values are read back.
		json.put("reward_type", this.rewardType.ordinal());
		json.put("reward_id", this.rewardId);
		json.put("requirement_quantity", this.requirementQuantity);
		json.put("requirement_parameter", this.requirementParameter);
		json.put("completed_quantity", this.completedQuantity);
		json.put("completed", this.completed);
		json.put("rewarded", this.rewarded);
		json.put("title", this.definitionTitle);
		json.put("objective", this.objectiveText);
		json.put("banner_name", this.bannerName);
		// The expiry is stored in whole seconds, so milliseconds are dropped, e.g. 1500000000999
		// becomes 1500000000.
		json.put("expiry_date", this.expiryDate.getTime()/1000);
		json.put("requirement_type", this.requirementType.toString());

		return json;
	}



	/**
	 * @see PersistableState#receiveJsonStore(JSONObject)
	 */
	@Override
	public void receiveJsonStore(JSONObject json)
		throws JSONException
	{
		this.id = json.getInt("id");
		this.rewardId = json.getInt("reward_id");
		// An ordinal outside RewardType's range throws ArrayIndexOutOfBoundsException rather than
		// JSONException.
		this.rewardType = RewardType.values()[json.getInt("reward_type")];
		this.requirementQuantity = json.getInt("requirement_quantity");
		// requirement_parameter is the only optional number here; a missing value reads as 0.
		this.requirementParameter = json.optInt("requirement_parameter", 0);
		this.completedQuantity = json.getInt("completed_quantity");
		this.completed = json.getBoolean("completed");
		this.rewarded = json.getBoolean("rewarded");
		this.definitionTitle = json.getString("title");
		this.objectiveText = json.getString("objective");
		this.bannerName = json.getString("banner_name");

		long expiryUnixTimestamp = json.getLong("expiry_date");
		this.expiryDate = new Date();
		this.expiryDate.setTime(expiryUnixTimestamp * 1000);

		String type = json.getString("requirement_type");
		try {
			// Matching ignores case against the enum names, which getJsonStore writes, so stored
			// values round-trip. Any unrecognised type becomes UNDEFINED instead of failing.
			this.requirementType = Requirement.valueOf(type.toUpperCase(Locale.ROOT));
		}
		catch (IllegalArgumentException e) {
			this.requirementType = Requirement.UNDEFINED;
		}
	}



	/**
	 * Create a new DailyTask from a JSON object.
	 * @param json The JSON containing the data from which the new DailyTask should be constructed.
	 * @return A DailyTask populated using the data in the given JSON object.
	 * @throws JSONException Thrown if any of the requisite data fields aren't present in the given JSON.
	 */
	public static DailyTask fromServer(JSONObject json)
		throws JSONException
	{
		DailyTask t = new DailyTask();
		t.receiveJsonStore(json);
		return t;
	}



	/**
	 * Get the path to the corresponding reward's image.
	 * @param index The index of the image to fetch.
	 * @return The path to the requested image for this DailyTask.
	 */
	public String getImagePath(int index)
	{
		// Only CAPTURE rewards have served images; every other reward type gets null.
		if (this.rewardType == RewardType.CAPTURE) {
			return NetworkCurator.API_URL + "media/dailytask/image/" + this.rewardId + "/" + index + ".jpg";
		}

		return null;
	}



	/**
	 * Get the resource ID for the image of the reward for the current DailyTask.
	 * @param large True if the requested image resource should be for the large image; Otherwise False if
	 * the smaller image is required.
	 * @return The resource ID of the requested image.
	 */
	public int getImageResourceId(boolean large)
	{
		if (this.rewardType == RewardType.PART) {
			return large ? R.drawable.parts_collage_large : R.drawable.parts_collage;
		}

		// 0 is returned for every non-PART reward to signal that there is no drawable.
		return 0;
	}



	public String getBannerName()
	{
		// An empty banner name is returned as null, matching getBannerPath.
		if (this.bannerName.length() > 0) { return this.bannerName; }

		return null;
	}



	/**
	 * Get the path to the current DailyTask's banner image.
	 * @return The path to the DailyTask's banner image, or null if there's no image available.
	 */
	public String getBannerPath()
	{
		if (this.bannerName.length() > 0) {
			return NetworkCurator.API_URL + "media/dailytask/banner/" + this.bannerName + ".png";
		}

		return null;
	}



	/**
	 * Update the current model's values to mirror the state of the given DailyTask.
	 * @param source The DailyTask from which to update the current DailyTask's values.
	 */
	public void updateFromModel(DailyTask source)
	{
		this.id = source.id;
		this.rewardId = source.rewardId;
		this.rewardType = source.rewardType;
		this.requirementType = source.requirementType;
		this.requirementParameter = source.requirementParameter;
		this.requirementQuantity = source.requirementQuantity;
		this.completedQuantity = source.completedQuantity;
		this.completed = source.completed;
		this.rewarded = source.rewarded;
		// The same Date instance is shared with source, so mutating one changes both.
		this.expiryDate = source.expiryDate;
		this.definitionTitle = source.definitionTitle;
		this.objectiveText = source.objectiveText;
		this.bannerName = source.bannerName;
	}



	/**
	 * Call this method if you're actively aware that the current DailyTask may be invalidated i.e. that it
	 * may have a canonical representation cached elsewhere in the application, which must be invalidated
	 * (removed) in order to force a new fetch from the backend server on subsequent lookups.
	 *
	 * It _is_ assumed that the current object has been updated in some capacity.  Expect unexpected
	 * results if you call this method but don't actually change anything about the object.
	 */
	public void invalidate()
	{
		// The DailyTaskState is notified so that its cached copy is dropped.
		DailyTaskState.getInstance().taskDidInvalidate(this);
	}
}
