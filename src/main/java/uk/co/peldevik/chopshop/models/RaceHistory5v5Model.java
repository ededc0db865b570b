/*
 * Turns one server JSON object describing a finished 5v5 or 3v3 outcome into a flat display model
 * through the static fromServer factory, which fills the public fields in a single pass. Keys read
 * with getInt, getString or getBoolean are required, and a missing one throws JSONException. The
 * xp, versus and daily_reward sections are optional: when they are absent or JSON null, their
 * fields keep their defaults. Each element of the races array goes through
 * RaceHistory5v5TrackModel.fromServer, and the resulting list keeps the server's order.
 */
package uk.co.peldevik.chopshop.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.RacingState;

/**
 * Holds everything about a 5v5 outcome: the participants, the versus vehicle,
 * rewards and xp, and an
 * ArrayList<RaceHistory5v5TrackModel>, one for each race that was run.
 */
public class RaceHistory5v5Model {

  public Date   eventDate;

  public String versusVehicleDriveType;
  public String versusVehicleDisplayName;
  public UUID   versusVehicleUuid;
  public int    versusVehicleUpgradeCount;

  public String charName;
  public String rank;
  public String viewpointCharName;
  public String viewpointAvatarUrl;   // avatar URL

  public boolean viewpointIsExternal;
  public boolean viewpointIsSender;
  public boolean requiresViewCallback;

  public RacingState.DailyReward.Type rewardType;
  public int rewardQuantity;
  public int rewardWinNo;

  public boolean is3v3;
  public boolean isWin;
  public boolean maySendChallenge;
  public String  maySendChallengeStringKey;
  public boolean isInShareWindow;

  public int cid;
  public int tierNo;
  public int winCount;
  public int lossCount;
  public int skillLevel;

  public int repChange;
  public int moneyChange;
  public int moneyValue;

  public int xpGainedForWins;
  public int xpGainedForDifficulty;
  public int xpGainedForDoubleXp;
  public int xpTotalPost;
  public int xpForNextRank;
  public boolean xpDidRankUp;
  public boolean isDisplayingXpVersus;

  public String avatarUrl = null;
  public int viewpointCid;

  /**
   * Set only at the end of fromServer, in the order of the server's races array. An empty array
   * gives an empty list, not null.
   */
  public List<RaceHistory5v5TrackModel> races;

  public int raceId;

  static public RaceHistory5v5Model fromServer(JSONObject json) throws JSONException {
    RaceHistory5v5Model outcome = new RaceHistory5v5Model();

    outcome.raceId = json.getInt("race_id");

    outcome.viewpointIsSender = json.getBoolean("viewpoint_sender");
    outcome.viewpointIsExternal = json.getBoolean("viewpoint_external");

    outcome.tierNo = json.getInt("tier_no");

    outcome.is3v3 = json.getBoolean("is_3v3");
    outcome.charName = json.getString("char_name");
    outcome.cid = json.getInt("cid");
    outcome.avatarUrl = json.getString("avatar_url");

    outcome.skillLevel = json.getInt("skill_level");
    outcome.rank = json.getString("rank");

    outcome.isWin = json.getBoolean("is_win");
    outcome.winCount = json.getInt("win_count");
    outcome.lossCount = json.getInt("loss_count");

    outcome.moneyChange = json.getInt("money_change");
    outcome.moneyValue = json.getInt("money_value");

    // time_sent is in seconds and Date takes milliseconds, so the value is multiplied by 1000 as a
    // long; for example, 1,700 seconds becomes 1,700,000 ms.
    outcome.eventDate = new Date(json.getLong("time_sent") * 1000);

    outcome.requiresViewCallback = json.getBoolean("view_callback");

    outcome.repChange = json.getInt("rep_change");

    outcome.viewpointCharName = json.getString("viewpoint_char_name");
    outcome.viewpointAvatarUrl = json.getString("viewpoint_avatar_url");
    outcome.viewpointCid = json.getInt("viewpoint_cid");

    // Both checks are needed because the key may be missing or present as JSON null. In either
    // case the xp fields stay at 0 and false.
    if (json.has("xp") && !json.isNull("xp")) {
      JSONObject xpJson = json.getJSONObject("xp");

      outcome.xpGainedForWins = xpJson.getInt("xp_for_wins");
      outcome.xpGainedForDifficulty = xpJson.getInt("xp_for_difficulty");
      outcome.xpGainedForDoubleXp = xpJson.getInt("xp_for_dxp");
      outcome.xpTotalPost = xpJson.getInt("xp_total");
      outcome.xpForNextRank = xpJson.getInt("xp_next_rank");
      outcome.xpDidRankUp = xpJson.getBoolean("xp_ranked_up");
    }

    outcome.isInShareWindow = json.getBoolean("in_share_window");

    // When a versus section is present, the xp versus display is switched on even without a
    // target_vehicle. In that case the vehicle fields stay null or 0.
    if (json.has("versus") && !json.isNull("versus")) {
      JSONObject versusJson = json.getJSONObject("versus");
      outcome.maySendChallenge = versusJson.getBoolean("may_send_challenge");
      outcome.maySendChallengeStringKey = versusJson.getString("may_send_challenge_message");

      if (versusJson.has("target_vehicle") && !versusJson.isNull("target_vehicle")) {
        JSONObject vehicleJson = versusJson.getJSONObject("target_vehicle");

        // A malformed uuid string throws IllegalArgumentException rather than JSONException.
        outcome.versusVehicleUuid = UUID.fromString(vehicleJson.getString("uuid"));
        outcome.versusVehicleDriveType = vehicleJson.getString("drive_type");
        outcome.versusVehicleUpgradeCount = vehicleJson.getInt("upgrade_count");
        outcome.versusVehicleDisplayName = vehicleJson.getString("name");
      }

      outcome.isDisplayingXpVersus = true;
    }
    else {
      outcome.maySendChallenge = false;
      outcome.maySendChallengeStringKey = null;
      outcome.isDisplayingXpVersus = false;
    }

    if (json.has("daily_reward") && !json.isNull("daily_reward")) {
      // daily_reward is a positional array: index 0 is a type code passed to fromInt, index 1 is
      // the quantity and index 2 is the win number. An array with fewer than three elements throws
      // JSONException.
      JSONArray rewardData = json.getJSONArray("daily_reward");
      outcome.rewardType = RacingState.DailyReward.Type.fromInt(rewardData.getInt(0));
      outcome.rewardQuantity = rewardData.getInt(1);
      outcome.rewardWinNo = rewardData.getInt(2);
    }

    List<RaceHistory5v5TrackModel> trackModels = new ArrayList<RaceHistory5v5TrackModel>();

    // races is required, unlike the optional sections above.
    JSONArray races = json.getJSONArray("races");
    for (int i = 0; i < races.length(); i++) {
      trackModels.add(RaceHistory5v5TrackModel.fromServer(races.getJSONObject(i)));
    }

    outcome.races = trackModels;

    return outcome;
  }
}
