/*
 * Parses and presents one race from a 5v5 outcome. fromServer reads the self and other vehicle
 * details, the track, the weather and the result, all of which are required. It reads the optional
 * advantages object into OutcomeFacets, which decodes a bit-flag state for each facet into
 * visibility, significance and direction. The getters hand back the result, the times and the
 * margin as they arrived, plus the resources chosen by win or loss.
 */
package uk.co.peldevik.chopshop.models;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;

/**
 * Models a single track race inside a 5v5 outcome.
 */
public class RaceHistory5v5TrackModel {

  public int raceNo;

  public UUID   selfVehicleUuid;
  public String selfVehicleTitle;
  public String selfVehicleDriveType;
  public String selfVehicleTyreTag;

  public UUID otherVehicleUuid;
  public String otherVehicleTitle;
  public String otherVehicleDriveType;
  public String otherVehicleTyreTag;

  public boolean selfWon;
  public RaceDay.Track    track;
  public RaceDay.Weather  weather;
  public int              otherVehicleUpgradeCount;
  public int              selfVehicleUpgradeCount;
  public boolean          otherVehicleHasNitrous;
  public boolean          selfVehicleHasNitrous;

  public OutcomeFacets    outcomeFacets;
  public String           selfTimeString;
  public String           otherTimeString;
  public String           marginString;

  /**
   * fromServer passes 0 here and then overwrites raceNo with race_no.
   */
  public RaceHistory5v5TrackModel(int raceNo) {
    this.raceNo = raceNo;
  }

  public boolean isWin() {
    return selfWon;
  }

  public String getSelfTime() {
    // Times and margin are stored exactly as the server formatted them; no formatting happens on
    // the client.
    return selfTimeString;
  }

  public String getOtherTime() {
    return otherTimeString;
  }

  public String getTimeMargin() {
    return marginString;
  }

  public int getResultStringResId() {
    // Picks the win or lose string resource from selfWon alone.
    return selfWon
      ? R.string.win
        : R.string.lose;
  }

  public int getTrackDrawableResource() {
    // Uses the green theme for a win and the red theme for a loss, always passing true as the
    // third argument.
    return RaceDay.getTrackDrawableResource(track, isWin() ? RaceDay.TrackTheme.GREEN : RaceDay.TrackTheme.RED, true);
  }

  static public RaceHistory5v5TrackModel fromServer(JSONObject json) throws JSONException {
    RaceHistory5v5TrackModel track = new RaceHistory5v5TrackModel(0);
    track.raceNo = json.getInt("race_no");

    // Names are upper-cased with Locale.ROOT, so for example "rain" becomes "RAIN" whatever the
    // device locale. A name that matches no constant throws IllegalArgumentException.
    track.track = RaceDay.Track.valueOf(json.getString("track").toUpperCase(Locale.ROOT));
    track.weather = RaceDay.Weather.valueOf(json.getString("weather").toUpperCase(Locale.ROOT));

    track.selfWon = json.getBoolean("self_win");

    track.selfVehicleUuid = UUID.fromString(json.getString("self_vehicle_uuid"));
    track.otherVehicleUuid = UUID.fromString(json.getString("other_vehicle_uuid"));

    track.selfTimeString = json.getString("self_time_str");
    track.otherTimeString = json.getString("other_time_str");
    track.marginString = json.getString("self_margin_str");

    track.selfVehicleTitle = json.getString("self_vehicle_title");
    track.otherVehicleTitle = json.getString("other_vehicle_title");
    track.selfVehicleDriveType= json.getString("self_vehicle_drivetype");
    track.otherVehicleDriveType= json.getString("other_vehicle_drivetype");
    track.selfVehicleTyreTag = json.getString("self_vehicle_tyre_abbr");
    track.otherVehicleTyreTag = json.getString("other_vehicle_tyre_abbr");
    track.selfVehicleUpgradeCount = json.getInt("self_vehicle_upgrade_count");
    track.otherVehicleUpgradeCount = json.getInt("other_vehicle_upgrade_count");

    track.selfVehicleHasNitrous = json.getBoolean("self_nitrous");
    track.otherVehicleHasNitrous = json.getBoolean("other_nitrous");

    // outcomeFacets is null when advantages is missing or JSON null, so callers must check it
    // before asking about facets.
    if (json.has("advantages") && !json.isNull("advantages")) {
      track.outcomeFacets = new OutcomeFacets(json.getJSONObject("advantages"));
    } else {
      track.outcomeFacets = null;
    }

    return track;
  }

  /**
   * Holds one Integer state per facet. Null means the facet is not shown; otherwise the value is a
   * combination of the four flags below.
   */
  public static class OutcomeFacets {

    /**
     * Flag values are 1, 2, 4 and 8, so for example a state of 5 means sender positive and sender
     * significant.
     */
    private final static int STATE_SENDER_POSITIVE     = 1 << 0;
    private final static int STATE_TARGET_POSITIVE     = 1 << 1;
    private final static int STATE_SENDER_SIGNIFICANT  = 1 << 2;
    private final static int STATE_TARGET_SIGNIFICANT  = 1 << 3;

    private Integer speedStatState;
    private Integer accelerationStatState;
    private Integer handlingStatState;
    private Integer tyreModState;
    private Integer nitrousState;

    OutcomeFacets(JSONObject json) throws JSONException {
      // In org.json, isNull is true both for a missing key and for JSON null, so either case
      // leaves the facet state null.
      if (!json.isNull("acceleration")) {
        accelerationStatState = json.getInt("acceleration");
      } else {
        accelerationStatState = null;
      }

      if (!json.isNull("speed")) {
        speedStatState = json.getInt("speed");
      } else {
        speedStatState = null;
      }

      if (!json.isNull("handling")) {
        handlingStatState = json.getInt("handling");
      } else {
        handlingStatState = null;
      }

      if (!json.isNull("tyres")) {
        tyreModState = json.getInt("tyres");
      } else {
        tyreModState = null;
      }

      if (!json.isNull("nitrous")) {
        nitrousState = json.getInt("nitrous");
      } else {
        nitrousState = null;
      }
    }

    /**
     * Covers all five Facet constants, so the default branch is reached only if a new constant is
     * added without a case here.
     */
    private Integer stateForFacet(Facet facet) {
      switch (facet) {
        case ACCEL:
          return accelerationStatState;
        case HANDL:
          return handlingStatState;
        case SPEED:
          return speedStatState;
        case TYRE:
          return tyreModState;
        case NOS:
          return nitrousState;
        default:
          throw new RuntimeException("Invalid facet for matchmaking outcome.");
      }
    }

    public boolean isDisplayingFacet(Facet facet) {
      // A facet is displayed exactly when the server supplied a state for it.
      return stateForFacet(facet) != null;
    }

    public boolean facetIsSignificant(Facet facet, boolean sender) {
      // Expects isDisplayingFacet(facet) to be true, because the Integer state is unboxed for the
      // bit test. For example, state 5 (1|4) is significant for the sender but not for the target.
      return (stateForFacet(facet) & (sender
          ? STATE_SENDER_SIGNIFICANT
          : STATE_TARGET_SIGNIFICANT)) != 0;
    }

    /**
     * Returns an integer direction for a facet. The sender is a positive
     * integer, while the target result is always the opposite sign.
     */
    public int getFacetDirection(Facet facet, boolean sender) {
      Integer state = stateForFacet(facet);
      // A facet with no state has no direction, so the result is 0.
      if (state == null) {
        return 0;
      }

      boolean senderPositive = ((state & STATE_SENDER_POSITIVE) != 0);
      boolean targetPositive = ((state & STATE_TARGET_POSITIVE) != 0);

      // The sender-positive bit takes priority when both positive bits are set. State 3 gives 1,
      // state 2 gives -1, and states 0 or 4 give 0.
      int base;
      if (senderPositive) {
        base = 1;
      } else {
        if (targetPositive) {
          base = -1;
        } else {
          base = 0;
        }
      }

      // The target's view is the negation: state 2 asked with sender false gives 1.
      return sender ? base : -1 * base;
    }

    public enum Facet {
      ACCEL,
      HANDL,
      SPEED,
      TYRE,
      NOS
    }
  }

}
