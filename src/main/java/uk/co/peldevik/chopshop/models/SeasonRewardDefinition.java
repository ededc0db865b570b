/*
 * Holds one season reward definition read from JSON in the constructor: the tier, the spec, the
 * model and engine names, and the current and required xp. It is Serializable so that it can be
 * passed as a whole object.
 */
package uk.co.peldevik.chopshop.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SeasonRewardDefinition implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
   * compatible.
   */
  private static final long serialVersionUID = -564007333182470748L;
  public int rewardTier;
  public int specTier;

  public String seasonName;
  public String modelString;
  public String specName;
  public String engineString;
  public String engineAbbr;

  public int currentXp;
  public int rewardXp;

  public boolean isOld;

  /**
   * Every key is required. A missing key throws JSONException, leaving the fields read so far set
   * and the rest at their defaults.
   */
  public SeasonRewardDefinition(JSONObject json) throws JSONException {

    this.rewardTier = json.getInt("tier_no");

    this.modelString = json.getString("model_string");
    this.specName = json.getString("spec_name");
    this.engineString = json.getString("engine_string");

    this.specTier = json.getInt("spec_tier");
    this.currentXp = json.getInt("current_xp");
    this.rewardXp = json.getInt("reward_xp");
    this.engineAbbr = json.getString("engine_abbr");
    this.isOld = json.getBoolean("is_old");

    this.seasonName = json.getString("season_name");
  }

}
