/*
 * Describes one vehicle spec: its identity and tier, engine and drivetrain details held as
 * strings, three performance stats each split into a base part and an added part, counts of
 * applied upgrades per kind, and counts of other specs. The stat getters sum these parts in
 * BigDecimal arithmetic. getJsonStore and receiveJsonStore round-trip the spec through JSON, with
 * stats and upgrade counts stored as arrays read by position. On read, the stat and upgrade block
 * is loaded only when "upgrade_performance" is present; otherwise every stat and count is set to
 * zero.
 */
package uk.co.peldevik.chopshop.models;

import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class GarageItemSpec implements Serializable, PersistableState
{
	public enum EngineType
	{
		PETROL, DIESEL, ELECTRIC
	};

	private static final long serialVersionUID = 5991091365666845835L;
	public int id;
	public String specName;
	public String specShortName;
	public int specTier;
	public boolean isReward;

	public EngineType engineType;
	public String engineTag;
	public String enginePower;
	public String engineTorque;
	public String driveType;
	public String weight;

	public String upgradePerformance;
	public String tyreConfig;

	/**
	 * Each stat is the sum of a base and an added value; receiveJsonStore sets all six in both of
	 * its branches, so the getters below don't meet null after a load.
	 */
	public BigDecimal accelerationBaseStat;
	public BigDecimal handlingBaseStat;
	public BigDecimal topSpeedBaseStat;
	public BigDecimal accelerationAddedStat;
	public BigDecimal handlingAddedStat;
	public BigDecimal topSpeedAddedStat;

	public int accelerationAppliedUpgradeCount;
	public int handlingAppliedUpgradeCount;
	public int topSpeedAppliedUpgradeCount;
	public int evAppliedUpgradeCount;

	public int otherUpgradedSpecCount;
	public int otherSpecCount;

	/**
	 * Sums all four per-kind counts, the EV count included; e.g. 2 + 1 + 0 + 3 = 6.
	 */
	public int getAppliedUpgradeCount()
	{
		return accelerationAppliedUpgradeCount
				+ handlingAppliedUpgradeCount
				+ topSpeedAppliedUpgradeCount
				+ evAppliedUpgradeCount;
	}

	/**
	 * Copies every field. The BigDecimal values are immutable, so sharing them between both
	 * instances leaves neither able to change the other's stats.
	 */
	public void updateFromModel(GarageItemSpec model)
	{
		id = model.id;
		specName = model.specName;
		specShortName = model.specShortName;
		specTier = model.specTier;
		isReward = model.isReward;

		engineTag = model.engineTag;
		enginePower = model.enginePower;
		engineTorque = model.engineTorque;
		engineType = model.engineType;
		driveType = model.driveType;
		weight = model.weight;

		upgradePerformance = model.upgradePerformance;
		tyreConfig = model.tyreConfig;

		accelerationBaseStat = model.accelerationBaseStat;
		handlingBaseStat = model.handlingBaseStat;
		topSpeedBaseStat = model.topSpeedBaseStat;
		accelerationAddedStat = model.accelerationAddedStat;
		handlingAddedStat = model.handlingAddedStat;
		topSpeedAddedStat = model.topSpeedAddedStat;

		accelerationAppliedUpgradeCount = model.accelerationAppliedUpgradeCount;
		handlingAppliedUpgradeCount = model.handlingAppliedUpgradeCount;
		topSpeedAppliedUpgradeCount = model.topSpeedAppliedUpgradeCount;
		evAppliedUpgradeCount = model.evAppliedUpgradeCount;

		otherUpgradedSpecCount = model.otherUpgradedSpecCount;
		otherSpecCount = model.otherSpecCount;
	}

	/**
	 * For example, a base of 12.5 plus an added value of 1.5 gives 14.0.
	 */
	public BigDecimal getAccelerationStat()
	{
		return accelerationBaseStat.add(accelerationAddedStat);
	}

	public BigDecimal getSpeedStat()
	{
		return topSpeedBaseStat.add(topSpeedAddedStat);
	}

	public BigDecimal getHandlingStat()
	{
		return handlingBaseStat.add(handlingAddedStat);
	}

	/**
	 * Sums the three base stats only, e.g. 10 + 20 + 30 = 60.
	 */
	public BigDecimal getBasePower()
	{
		return accelerationBaseStat.add(topSpeedBaseStat).add(handlingBaseStat);
	}

	public BigDecimal getUpgradePower()
	{
		return accelerationAddedStat.add(topSpeedAddedStat).add(handlingAddedStat);
	}

	/**
	 * Equals the sum of all six stat fields.
	 */
	public BigDecimal getTotalPower()
	{
		return getBasePower().add(getUpgradePower());
	}

	public GarageItemSpec() { }

	@Override
	public JSONObject getJsonStore() throws JSONException
	{
		JSONObject o = new JSONObject();

		o.put("id", id);
		o.put("spec_name", specName);
		o.put("spec_short_name", specShortName);
		o.put("spec_tier", specTier);
		o.put("is_reward", isReward);

		// Written in lower case; receiveJsonStore compares the name ignoring case.
		o.put("engine_type", engineType.name().toLowerCase());
		o.put("engine_tag", engineTag);
		o.put("engine_power", enginePower);
		o.put("engine_torque", engineTorque);

		o.put("drive_type", driveType);
		o.put("weight", weight);

		o.put("upgrade_performance", upgradePerformance);
		o.put("tyre_config", tyreConfig);

		// The order is acceleration, top speed, handling, which differs from the order of the
		// field declarations; receiveJsonStore reads indexes 0 to 2 in this same order. Values are
		// written as strings, so each BigDecimal keeps its exact digits and scale.
		JSONObject stats = new JSONObject();
		JSONArray baseStats = new JSONArray();
		JSONArray addedStats = new JSONArray();
		baseStats.put(this.accelerationBaseStat.toString());
		baseStats.put(this.topSpeedBaseStat.toString());
		baseStats.put(this.handlingBaseStat.toString());
		addedStats.put(this.accelerationAddedStat.toString());
		addedStats.put(this.topSpeedAddedStat.toString());
		addedStats.put(this.handlingAddedStat.toString());
		stats.put("base", baseStats);
		stats.put("added", addedStats);
		o.put("stats", stats);

		JSONObject upgrades = new JSONObject();
		// The order is acceleration, top speed, handling, EV, and receiveJsonStore reads indexes 0
		// to 3 in this same order.
		JSONArray appliedStats = new JSONArray();
		appliedStats.put(this.accelerationAppliedUpgradeCount);
		appliedStats.put(this.topSpeedAppliedUpgradeCount);
		appliedStats.put(this.handlingAppliedUpgradeCount);
		appliedStats.put(this.evAppliedUpgradeCount);
		upgrades.put("applied", appliedStats);
		o.put("upgrades", upgrades);

		o.put("other_upgraded_specs", otherUpgradedSpecCount);
		o.put("other_specs", otherSpecCount);

		return o;
	}

	@Override
	public void receiveJsonStore(JSONObject data) throws JSONException
	{
		// A missing id falls back to 0, while each of the getX calls below throws JSONException
		// when its key is absent.
		this.id = data.optInt("id", 0);
		this.specName = data.getString("spec_name");
		this.specShortName = data.getString("spec_short_name");
		this.specTier = data.getInt("spec_tier");
		this.isReward = data.getBoolean("is_reward");

		String engineTypeName = data.getString("engine_type");
		// Any name other than "diesel" or "electric", in any case, becomes PETROL, unknown names
		// included.
		if (engineTypeName.equalsIgnoreCase("diesel"))
			this.engineType = EngineType.DIESEL;
		else if (engineTypeName.equalsIgnoreCase("electric"))
			this.engineType = EngineType.ELECTRIC;
		else
			this.engineType = EngineType.PETROL;

		this.engineTag = data.getString("engine_tag");
		this.enginePower = data.getString("engine_power");
		this.engineTorque = data.getString("engine_torque");

		this.driveType = data.getString("drive_type");
		this.weight = data.getString("weight");

		this.tyreConfig = data.getString("tyre_config");

		// The presence of "upgrade_performance" alone decides whether stats, upgrades and the
		// other-spec counts are read; once it is present, all of those keys are required.
		if (data.has("upgrade_performance") == true)
		{
			this.upgradePerformance = data.getString("upgrade_performance");
			JSONObject statsObj = data.getJSONObject("stats");
			JSONArray baseStats = statsObj.getJSONArray("base");
			JSONArray addedStats = statsObj.getJSONArray("added");

			this.accelerationBaseStat = new BigDecimal(baseStats.getString(0));
			this.topSpeedBaseStat = new BigDecimal(baseStats.getString(1));
			this.handlingBaseStat = new BigDecimal(baseStats.getString(2));

			this.accelerationAddedStat = new BigDecimal(addedStats.getString(0));
			this.topSpeedAddedStat = new BigDecimal(addedStats.getString(1));
			this.handlingAddedStat = new BigDecimal(addedStats.getString(2));

			JSONObject upgradesObj = data.getJSONObject("upgrades");
			JSONArray counts = upgradesObj.getJSONArray("applied");

			this.accelerationAppliedUpgradeCount = counts.getInt(0);
			this.topSpeedAppliedUpgradeCount = counts.getInt(1);
			this.handlingAppliedUpgradeCount = counts.getInt(2);
			this.evAppliedUpgradeCount = counts.getInt(3);

			this.otherUpgradedSpecCount = data.getInt("other_upgraded_specs");
			this.otherSpecCount = data.getInt("other_specs");
		}
		else
		{
			// With no upgrade data, the performance text becomes empty and every stat becomes
			// zero, so getTotalPower returns 0.
			this.upgradePerformance = "";

			this.accelerationBaseStat = BigDecimal.ZERO;
			this.topSpeedBaseStat = BigDecimal.ZERO;
			this.handlingBaseStat = BigDecimal.ZERO;

			this.accelerationAddedStat = BigDecimal.ZERO;
			this.topSpeedAddedStat = BigDecimal.ZERO;
			this.handlingAddedStat = BigDecimal.ZERO;

			this.accelerationAppliedUpgradeCount = 0;
			this.topSpeedAppliedUpgradeCount = 0;
			this.handlingAppliedUpgradeCount = 0;
			this.evAppliedUpgradeCount = 0;

			this.otherUpgradedSpecCount = 0;
			this.otherSpecCount = 0;
		}
		
		// A tier of 0 is logged as an error, but the spec is still accepted with that tier.
		if(this.specTier == 0)
		{
			Log.e("ROBIN", "Received spec " + this.specName + " with tier: " + this.specTier);
		}
	}
}
